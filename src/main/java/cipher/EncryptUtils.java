package cipher;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts sensitive values (phone numbers) sent to the checking service: AES/CBC/PKCS5Padding
 * with the given raw key and IV, the cipher text as Base64.
 */
public final class EncryptUtils {

    private EncryptUtils() {
    }

    /** The Base64 cipher text of the UTF-8 text; null for null text. */
    public static String encrypt(String text, byte[] rawKey, byte[] iv) throws Exception {
        if (text == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(rawKey, "AES"), new IvParameterSpec(iv));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
