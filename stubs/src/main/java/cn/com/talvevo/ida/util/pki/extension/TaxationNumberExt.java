// Stand-in for the PKI toolkit's taxation number extension (cn.com.talvevo.ida.util.pki.extension.TaxationNumberExt,
// GM/T 0015), a vendor class no registry serves: a printable string.
package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.DERPrintableString;

public class TaxationNumberExt extends AbstractExtension {

    public TaxationNumberExt(DERPrintableString value) {
        super(value);
    }

    public String getStringValue() {
        return ((DERPrintableString) value).getString();
    }
}
