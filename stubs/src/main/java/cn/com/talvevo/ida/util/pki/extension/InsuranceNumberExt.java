// Stand-in for the PKI toolkit's social insurance number extension (cn.com.talvevo.ida.util.pki.extension.InsuranceNumberExt,
// GM/T 0015), a vendor class no registry serves: a printable string.
package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.DERPrintableString;

public class InsuranceNumberExt extends AbstractExtension {

    public InsuranceNumberExt(DERPrintableString value) {
        super(value);
    }

    public String getStringValue() {
        return ((DERPrintableString) value).getString();
    }
}
