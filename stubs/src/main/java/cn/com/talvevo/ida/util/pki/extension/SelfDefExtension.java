// Stand-in for the PKI toolkit's self-defined extension (cn.com.talvevo.ida.util.pki.extension.
// SelfDefExtension), a vendor class no registry serves: the value and the type name X509Cert gives
// it ("Printable String", "Integer", ..., "User Defined").
package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Primitive;

public class SelfDefExtension extends AbstractExtension {

    private final String type;

    public SelfDefExtension(ASN1Primitive value, String type) {
        super(value);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
