// Stand-in for the PKI toolkit's key usage extension (cn.com.talvevo.ida.util.pki.extension.
// KeyUsageExt), a vendor class no registry serves: the usage bits, as Bouncy Castle's KeyUsage
// numbers them (KeyUsage.digitalSignature, ...).
package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.KeyUsage;

public class KeyUsageExt extends AbstractExtension {

    public KeyUsageExt(DERBitString bits) {
        super(bits);
    }

    public boolean hasUsage(int usage) {
        return KeyUsage.getInstance(value).hasUsages(usage);
    }
}
