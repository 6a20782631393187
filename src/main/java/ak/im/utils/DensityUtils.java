package ak.im.utils;

import android.content.res.Resources;

/**
 * dp and sp to pixels with the device's display metrics (those of the system resources, so no
 * context is needed; static fields may use it at class load).
 */
public class DensityUtils {

    public static int dip2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static float sp2px(float spValue) {
        return spValue * Resources.getSystem().getDisplayMetrics().scaledDensity;
    }
}
