package ak.im.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen density helpers for screens whose density may have been adapted to the design width:
 * reports the metrics an activity draws with, and puts an activity back on the system's own
 * density (system dialogs and menus are laid out for it).
 */
public final class AutoSizeUtils2 {

    private AutoSizeUtils2() {
    }

    /**
     * The density, densityDpi, scaledDensity and pixel size the activity's resources use now.
     */
    public static String getScreenInfo(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return "density:" + dm.density + ",densityDpi:" + dm.densityDpi + ",scaledDensity:" + dm.scaledDensity
                + ",width:" + dm.widthPixels + ",height:" + dm.heightPixels;
    }

    /**
     * Gives the activity (and its application) the density values of the system again.
     */
    public static void cancelAutoSize(Activity activity) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        restore(activity.getResources().getDisplayMetrics(), system);
        restore(activity.getApplication().getResources().getDisplayMetrics(), system);
    }

    private static void restore(DisplayMetrics target, DisplayMetrics system) {
        target.density = system.density;
        target.densityDpi = system.densityDpi;
        target.scaledDensity = system.scaledDensity;
    }
}
