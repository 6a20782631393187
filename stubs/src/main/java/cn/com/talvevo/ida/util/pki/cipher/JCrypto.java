// Stand-in for the PKI toolkit's library registry (cn.com.talvevo.ida.util.pki.cipher.JCrypto), a
// vendor class no registry serves. It opens sessions on a crypto library by name; the software
// library "JSOFT_LIB" (Bouncy Castle here) is the one a phone without a hard card has.
package cn.com.talvevo.ida.util.pki.cipher;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;

public class JCrypto {

    public static final String JSOFT_LIB = "JSOFT_LIB";

    private static final JCrypto INSTANCE = new JCrypto();

    public static JCrypto getInstance() {
        return INSTANCE;
    }

    public boolean initialize(String libName, Object param) {
        return JSOFT_LIB.equals(libName);
    }

    /** A session on the named library; other libraries (hard cards) are not present. */
    public Session openSession(String libName, Object param) throws PKIException {
        if (JSOFT_LIB.equals(libName)) {
            return new JSoftLib();
        }
        throw new PKIException("8100", "crypto library not available: " + libName);
    }
}
