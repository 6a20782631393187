// Stand-in for the PKI toolkit's certificate policies extension (cn.com.talvevo.ida.util.pki.extension.CertificatePoliciesExt),
// a vendor class no registry serves: the value read through Bouncy Castle's CertificatePolicies.
package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.CertificatePolicies;

public class CertificatePoliciesExt extends AbstractExtension {

    public CertificatePoliciesExt(ASN1Sequence seq) {
        super(seq);
    }

    public CertificatePolicies getCertificatePolicies() {
        return CertificatePolicies.getInstance(value);
    }
}
