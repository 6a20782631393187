// Stand-in for the PKI toolkit's authority key identifier extension (cn.com.talvevo.ida.util.pki.extension.AuthorityKeyIdentifierExt),
// a vendor class no registry serves: the value read through Bouncy Castle's AuthorityKeyIdentifier.
package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;

public class AuthorityKeyIdentifierExt extends AbstractExtension {

    public AuthorityKeyIdentifierExt(ASN1Sequence seq) {
        super(seq);
    }

    public AuthorityKeyIdentifier getAuthorityKeyIdentifier() {
        return AuthorityKeyIdentifier.getInstance(value);
    }
}
