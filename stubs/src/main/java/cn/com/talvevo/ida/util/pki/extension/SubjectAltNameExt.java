// Stand-in for the PKI toolkit's subject alternative names extension (cn.com.talvevo.ida.util.pki.extension.SubjectAltNameExt),
// a vendor class no registry serves: the value read through Bouncy Castle's GeneralNames.
package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.GeneralNames;

public class SubjectAltNameExt extends AbstractExtension {

    public SubjectAltNameExt(ASN1Sequence seq) {
        super(seq);
    }

    public GeneralNames getGeneralNames() {
        return GeneralNames.getInstance(value);
    }
}
