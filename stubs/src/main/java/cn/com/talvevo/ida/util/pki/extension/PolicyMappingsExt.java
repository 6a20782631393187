// Stand-in for the PKI toolkit's policy mappings extension (cn.com.talvevo.ida.util.pki.extension.PolicyMappingsExt),
// a vendor class no registry serves: the value read through Bouncy Castle's PolicyMappings.
package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.PolicyMappings;

public class PolicyMappingsExt extends AbstractExtension {

    public PolicyMappingsExt(ASN1Sequence seq) {
        super(seq);
    }

    public PolicyMappings getPolicyMappings() {
        return PolicyMappings.getInstance(value);
    }
}
