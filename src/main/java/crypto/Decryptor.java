package crypto;

import codec.Base64Codec;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Reads values the app stored encrypted with a key of the Android key store (AES-GCM): the key is
 * named by its alias, and the stored text is Base64 of the 12-byte IV followed by the ciphertext
 * and its tag.
 */
public class Decryptor {
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LEN = 12;
    private static final int TAG_BITS = 128;

    private Decryptor() {
    }

    /**
     * The stored text in clear; null when it is empty, the key store holds no key of that alias,
     * or the data does not decrypt with it.
     */
    public static String decrypt(String alias, String encrypted) {
        if (alias == null || encrypted == null || encrypted.isEmpty()) {
            return null;
        }
        try {
            byte[] data = Base64Codec.decode(encrypted);
            if (data == null || data.length <= IV_LEN) {
                return null;
            }
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            keyStore.load(null);
            KeyStore.Entry entry = keyStore.getEntry(alias, null);
            if (!(entry instanceof KeyStore.SecretKeyEntry)) {
                return null;
            }
            SecretKey key = ((KeyStore.SecretKeyEntry) entry).getSecretKey();
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LEN));
            byte[] plain = cipher.doFinal(data, IV_LEN, data.length - IV_LEN);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
