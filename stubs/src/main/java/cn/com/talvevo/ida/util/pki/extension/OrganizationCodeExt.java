// Stand-in for the PKI toolkit's organisation code extension (cn.com.talvevo.ida.util.pki.extension.OrganizationCodeExt,
// GM/T 0015), a vendor class no registry serves: a printable string.
package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.DERPrintableString;

public class OrganizationCodeExt extends AbstractExtension {

    public OrganizationCodeExt(DERPrintableString value) {
        super(value);
    }

    public String getStringValue() {
        return ((DERPrintableString) value).getString();
    }
}
