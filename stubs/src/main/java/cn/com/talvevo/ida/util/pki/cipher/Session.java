// Stand-in for the PKI toolkit's crypto session (cn.com.talvevo.ida.util.pki.cipher.Session), a
// vendor interface no registry serves: the operations a crypto library (software or a hard card)
// offers the toolkit.
package cn.com.talvevo.ida.util.pki.cipher;

import cn.com.talvevo.ida.util.pki.PKIException;

public interface Session {

    JKey generateKey(Mechanism mechanism, int keyLength) throws PKIException;

    byte[] encrypt(Mechanism mechanism, JKey key, byte[] data) throws PKIException;

    byte[] decrypt(Mechanism mechanism, JKey key, byte[] data) throws PKIException;

    byte[] sign(Mechanism mechanism, JKey privateKey, byte[] data) throws PKIException;

    boolean verifySign(Mechanism mechanism, JKey publicKey, byte[] data, byte[] signature) throws PKIException;
}
