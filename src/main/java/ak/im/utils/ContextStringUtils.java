package ak.im.utils;

import android.content.Context;

/**
 * A string resource read through a context, formatted with args when there are any (the same as
 * ResourceUtils.getString).
 */
public class ContextStringUtils {

    public static String getString(Context context, int resId, Object... args) {
        return ResourceUtils.getString(context, resId, args);
    }
}
