// Stand-in for the PKI toolkit's personal identity code extension (cn.com.talvevo.ida.util.pki.
// extension.IdentifyCodeExt, GM/T 0015), a vendor class no registry serves: a set of codes.
package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Set;

public class IdentifyCodeExt extends AbstractExtension {

    public IdentifyCodeExt(ASN1Set codes) {
        super(codes);
    }

    public ASN1Set getCodes() {
        return (ASN1Set) value;
    }
}
