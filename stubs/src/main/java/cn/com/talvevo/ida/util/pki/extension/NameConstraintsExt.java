// Stand-in for the PKI toolkit's name constraints extension (cn.com.talvevo.ida.util.pki.extension.NameConstraintsExt),
// a vendor class no registry serves: the value read through Bouncy Castle's NameConstraints.
package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.NameConstraints;

public class NameConstraintsExt extends AbstractExtension {

    public NameConstraintsExt(ASN1Sequence seq) {
        super(seq);
    }

    public NameConstraints getNameConstraints() {
        return NameConstraints.getInstance(value);
    }
}
