// Stand-in base for the PKI toolkit's certificate extensions (cn.com.talvevo.ida.util.pki.extension),
// vendor classes no registry serves: the extension's value and whether it is marked critical.
package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Encodable;

public abstract class AbstractExtension {

    private boolean critical;
    protected final ASN1Encodable value;

    protected AbstractExtension(ASN1Encodable value) {
        this.value = value;
    }

    public boolean isCritical() {
        return critical;
    }

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    /** The extension's value as read from the certificate. */
    public ASN1Encodable getValue() {
        return value;
    }
}
