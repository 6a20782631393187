package common;

import java.nio.charset.StandardCharsets;

/**
 * The empty string, and the hex form the app uses to pass text (such as Base64 data) through
 * links and intents: two lower-case hex digits per UTF-8 byte.
 */
public final class EmptyTextProvider {

    private EmptyTextProvider() {
    }

    public static String getEmptyString() {
        return "";
    }

    /**
     * "AB" gives "4142".
     */
    public static String stringToHex(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * The reverse of stringToHex; upper- and lower-case digits are both read. An odd length or a
     * character that is no hex digit throws IllegalArgumentException.
     */
    public static String hexToString(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length " + hex.length());
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex at " + (2 * i));
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
