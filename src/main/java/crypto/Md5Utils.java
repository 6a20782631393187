package crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public final class Md5Utils {

    private Md5Utils() {
    }

    /**
     * The MD5 of the UTF-8 bytes of s, e.g. "" gives "d41d8cd98f00b204e9800998ecf8427e"; no text
     * (null, as the sign-up of BeepInputDataActivity gives for its unset security passcode) gives "".
     */
    public static String MD5Encode(String s) {
        if (s == null) return "";
        MessageDigest md = newDigest();
        return toHex(md.digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The MD5 of the file's content; null when the file cannot be read.
     */
    public static String calculateMD5(File file) {
        MessageDigest md = newDigest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return toHex(md.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
