package ak.im.utils;

/**
 * The string helpers under the name the handlers use; the same answers as StringResUtils.
 */
public class ResourceHelper {

    public static String getStrByResId(int resId, Object... args) {
        return StringResUtils.getStrByResId(resId, args);
    }

    public static String getGroupNameBySimpleName(String simpleName) {
        return StringResUtils.getGroupNameBySimpleName(simpleName);
    }

    public static String genMessageUniqueId() {
        return StringResUtils.genMessageUniqueId();
    }
}
