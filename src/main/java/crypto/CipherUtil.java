package crypto;

import codec.Base64Codec;

import com.view.akcencrypt.api.AKCEncryptWrapper;

import java.nio.charset.StandardCharsets;

/**
 * Text encrypted for the app with a symmetric key and IV (AES-256-CBC, see AKCEncryptWrapper),
 * carried as Base64.
 */
public class CipherUtil {

    private CipherUtil() {
    }

    /**
     * The UTF-8 text inside the Base64 ciphertext; null when the key or IV is missing or the data
     * is not a ciphertext of them.
     */
    public static String decrypt(String base64Data, byte[] key, byte[] iv) {
        if (base64Data == null || key == null || iv == null) {
            return null;
        }
        byte[] data;
        try {
            data = Base64Codec.decode(base64Data.trim());
        } catch (IllegalArgumentException | java.io.IOException e) {
            return null;
        }
        byte[] plain = AKCEncryptWrapper.getInstance().NativeDecryptData(data, data.length, key, iv);
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }
}
