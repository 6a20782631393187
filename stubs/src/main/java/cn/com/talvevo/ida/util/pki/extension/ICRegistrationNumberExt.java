// Stand-in for the PKI toolkit's business registration number extension (cn.com.talvevo.ida.util.pki.extension.ICRegistrationNumberExt,
// GM/T 0015), a vendor class no registry serves: a printable string.
package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.DERPrintableString;

public class ICRegistrationNumberExt extends AbstractExtension {

    public ICRegistrationNumberExt(DERPrintableString value) {
        super(value);
    }

    public String getStringValue() {
        return ((DERPrintableString) value).getString();
    }
}
