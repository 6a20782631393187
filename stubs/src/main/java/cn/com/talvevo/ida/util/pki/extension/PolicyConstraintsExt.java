// Stand-in for the PKI toolkit's policy constraints extension (cn.com.talvevo.ida.util.pki.extension.PolicyConstraintsExt),
// a vendor class no registry serves: the value read through Bouncy Castle's PolicyConstraints.
package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.PolicyConstraints;

public class PolicyConstraintsExt extends AbstractExtension {

    public PolicyConstraintsExt(ASN1Sequence seq) {
        super(seq);
    }

    public PolicyConstraints getPolicyConstraints() {
        return PolicyConstraints.getInstance(value);
    }
}
