package ak.im.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import app.AppContextHolder;

/**
 * Strings from the app's resources, formatted with the given arguments like Context.getString.
 */
public class ResourceUtils {

    /**
     * The string with this id in the context's resources, formatted with args when there are any.
     */
    public static String getString(Context context, int resId, Object... args) {
        return getString(context.getResources(), resId, args);
    }

    public static String getString(Resources resources, int resId, Object... args) {
        if (args == null || args.length == 0) {
            return resources.getString(resId);
        }
        return resources.getString(resId, args);
    }

    /**
     * The string resource named key (e.g. "lng_error_6") from the application's resources; null
     * when there is no such resource.
     */
    public static String getStringByKey(String key) {
        Context context = AppContextHolder.getResource();
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (id == 0) {
            return null;
        }
        return context.getString(id);
    }

    /**
     * Whether the context's layout runs right to left (its locale is Arabic, Hebrew, ...).
     */
    public static boolean isRtl(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
