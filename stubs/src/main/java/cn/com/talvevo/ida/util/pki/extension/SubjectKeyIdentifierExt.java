// Stand-in for the PKI toolkit's subject key identifier extension (cn.com.talvevo.ida.util.pki.
// extension.SubjectKeyIdentifierExt), a vendor class no registry serves.
package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.DEROctetString;

public class SubjectKeyIdentifierExt extends AbstractExtension {

    public SubjectKeyIdentifierExt(DEROctetString keyIdentifier) {
        super(keyIdentifier);
    }

    public byte[] getKeyIdentifier() {
        return ((DEROctetString) value).getOctets();
    }
}
