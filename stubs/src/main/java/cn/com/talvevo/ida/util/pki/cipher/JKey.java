// Stand-in for the PKI toolkit's key holder (cn.com.talvevo.ida.util.pki.cipher.JKey), a vendor
// class no registry serves: a key type name and the key's bytes. Public keys ("RSA_Public",
// "SM2_Public", "ECDSA_Public") hold the DER SubjectPublicKeyInfo, "RSA_Private" the PKCS#8 DER,
// "SM2_Private" the 32-byte private value d; symmetric keys ("SM4", "DESede", ...) the raw key.
package cn.com.talvevo.ida.util.pki.cipher;

public class JKey {

    private final String keyType;
    private final byte[] key;

    public JKey(String keyType, byte[] key) {
        this.keyType = keyType;
        this.key = key;
    }

    public String getKeyType() {
        return keyType;
    }

    public byte[] getKey() {
        return key;
    }
}
