package ak.im.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

public class RomUtils {
    private static final String TAG = "RomUtils";

    /**
     * Meizu's Flyme: its build display id names it ("Flyme 9.2...") and older builds keep the
     * version under ro.build.flyme.version.
     */
    public static boolean isMeizuFlymeOS() {
        String display = Build.DISPLAY == null ? "" : Build.DISPLAY.toLowerCase(Locale.ROOT);
        if (display.contains("flyme")) {
            return true;
        }
        return !TextUtils.isEmpty(getSystemProperty("ro.build.flyme.version"));
    }

    /**
     * A system property read through android.os.SystemProperties; "" when absent or unreadable.
     */
    static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, "");
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            android.util.Log.w(TAG, "read property " + key + " failed: " + e.getMessage());
            return "";
        }
    }
}
