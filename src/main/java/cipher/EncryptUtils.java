package cipher;

import com.view.akcencrypt.api.AKCEncryptWrapper;

import java.nio.charset.StandardCharsets;

import codec.Base64Codec;

/**
 * Encrypts sensitive values (phone numbers) sent to the checking service with the given key and IV,
 * through the app's own cipher (AKCEncryptWrapper), the cipher text as Base64.
 */
public final class EncryptUtils {

    private EncryptUtils() {
    }

    /** The Base64 cipher text of the UTF-8 text; null for null text or a key/IV the cipher refuses. */
    public static String encrypt(String text, byte[] rawKey, byte[] iv) {
        if (text == null) {
            return null;
        }
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = AKCEncryptWrapper.getInstance().NativeEncryptData(data, data.length, rawKey, iv);
        return encrypted == null ? null : Base64Codec.encodeBytes(encrypted);
    }
}
