// Stand-in for the PKI toolkit's extended key usage extension (cn.com.talvevo.ida.util.pki.extension.
// ExtendedKeyUsageExt), a vendor class no registry serves: the key purpose identifiers.
package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;

public class ExtendedKeyUsageExt extends AbstractExtension {

    public ExtendedKeyUsageExt(ASN1Sequence seq) {
        super(seq);
    }

    /** The dotted identifiers of the key purposes. */
    public String[] getKeyPurposeIds() {
        KeyPurposeId[] usages = ExtendedKeyUsage.getInstance(value).getUsages();
        String[] ids = new String[usages.length];
        for (int i = 0; i < usages.length; i++) {
            ids[i] = usages[i].getId();
        }
        return ids;
    }
}
