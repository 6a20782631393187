// Stand-in for the PKI toolkit's authority information access extension (cn.com.talvevo.ida.util.pki.extension.AuthorityInformationAccessExt),
// a vendor class no registry serves: the value read through Bouncy Castle's AuthorityInformationAccess.
package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;

public class AuthorityInformationAccessExt extends AbstractExtension {

    public AuthorityInformationAccessExt(ASN1Sequence seq) {
        super(seq);
    }

    public AuthorityInformationAccess getAuthorityInformationAccess() {
        return AuthorityInformationAccess.getInstance(value);
    }
}
