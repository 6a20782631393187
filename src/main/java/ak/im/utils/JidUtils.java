package ak.im.utils;

/**
 * JID helpers under the name the web screen uses; the same answers as StringResUtils.
 */
public class JidUtils {

    public static String getJidByName(String name) {
        return StringResUtils.getJidByName(name);
    }

    public static String getGroupNameBySimpleName(String simpleName) {
        return StringResUtils.getGroupNameBySimpleName(simpleName);
    }

    /** The bytes as upper-case hex. */
    public static String getHexString(byte[] bytes) {
        return StringResUtils.bytesToHexString(bytes);
    }
}
