// Stand-in for the PKI toolkit's Android PKCS#7 (cn.com.talvevo.android.ida.util.pki.pkcs.PKCS7Android),
// a vendor class no registry serves: the PKCS#7 used with a hard-card session. The envelope format
// is PKCS7's; the session passed in does the cryptography.
package cn.com.talvevo.android.ida.util.pki.pkcs;

import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS7;

public class PKCS7Android extends PKCS7 {

    public PKCS7Android(Session session) {
        super(session);
    }
}
