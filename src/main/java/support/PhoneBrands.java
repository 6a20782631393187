package support;

import android.os.Build;

import java.util.Locale;

/**
 * Tells the phone's maker from Build.MANUFACTURER and Build.BRAND (both lower-cased), which is
 * how the push platform is chosen.
 */
public class PhoneBrands {

    private static String manufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }

    private static String brand() {
        return Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
    }

    private static boolean is(String... names) {
        String m = manufacturer();
        String b = brand();
        for (String name : names) {
            if (m.contains(name) || b.contains(name)) {
                return true;
            }
        }
        return false;
    }

    /** Xiaomi, including its Redmi and POCO brands. */
    public static boolean isXiaomi() {
        return is("xiaomi", "redmi", "poco");
    }

    /** Huawei (Honor devices report their own maker and are not counted here). */
    public static boolean isHuawei() {
        return is("huawei");
    }

    public static boolean isVivo() {
        return is("vivo", "iqoo");
    }

    /** OPPO and its sister makers OnePlus and realme, which use the same push service. */
    public static boolean isOppo() {
        return is("oppo", "oneplus", "realme");
    }

    public static boolean isMeizu() {
        return is("meizu");
    }
}
