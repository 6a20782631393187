// Stand-in for the PKI toolkit's CRL distribution points extension (cn.com.talvevo.ida.util.pki.extension.CRLDistributionPointsExt),
// a vendor class no registry serves: the value read through Bouncy Castle's CRLDistPoint.
package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.CRLDistPoint;

public class CRLDistributionPointsExt extends AbstractExtension {

    public CRLDistributionPointsExt(ASN1Sequence seq) {
        super(seq);
    }

    public CRLDistPoint getCRLDistPoint() {
        return CRLDistPoint.getInstance(value);
    }
}
