package util;

import android.content.Context;

/**
 * dp to pixels with the display metrics of the given context.
 */
public class DensityUtils {

    public static int dipToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
