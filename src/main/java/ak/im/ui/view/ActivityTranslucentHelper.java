/*
 * Switches an Activity window to and from translucent mode by invoking Activity methods looked up
 * by name through reflection, and formats byte counts as short size strings. Every reflective call
 * looks its method up, makes it accessible and invokes it inside a catch of Throwable, so where a
 * method or type is absent the call silently does nothing. The translucent paths first locate
 * Activity's nested listener class by simple name, because the method's parameter list needs that
 * type for the lookup, and then pass null as the listener.
 */
package ak.im.ui.view;

import android.app.Activity;
import android.app.ActivityOptions;

import java.lang.reflect.Method;
import java.text.DecimalFormat;

public class ActivityTranslucentHelper {

    private static void convertToTranslucentWithOptions(Activity activity) {
        try {
            // The Activity's current options are fetched here and handed to convertToTranslucent
            // below, so the conversion is given the options the Activity already holds.
            Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
            getActivityOptions.setAccessible(true);
            Object result = getActivityOptions.invoke(activity);

            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            // If several nested classes match, the last one in the array is kept.
            for (Class<?> clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }

            Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent",
                    translucentConversionListenerClazz, ActivityOptions.class);
            convertToTranslucent.setAccessible(true);
            convertToTranslucent.invoke(activity, null, result);
        } catch (Throwable t) {
        }
    }

    public static void convertActivityFromTranslucent(Activity activity) {
        try {
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(activity);
        } catch (Throwable t) {
        }
    }

    public static void convertActivityToTranslucent(Activity activity) {
        convertToTranslucentWithOptions(activity);
    }

    public static void convertActivityToTranslucentBeforeL(Activity activity) {
        try {
            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            for (Class<?> clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }
            Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent",
                    translucentConversionListenerClazz);
            convertToTranslucent.setAccessible(true);
            // The null is wrapped in an array so invoke receives exactly one null argument for the
            // listener; a bare null would be read as no arguments at all.
            convertToTranslucent.invoke(activity, new Object[]{
                    null
            });
        } catch (Throwable t) {
        }
    }

    /**
     * Picks a unit by threshold and formats one decimal place with the unit letter appended.
     * Traced: 500 gives 500.0B; 2048 is under a tenth of a megabyte, so it gives 2.0K; 200000
     * passes that tenth and gives 0.2M; 5242880 gives 5.0M; anything from 1024^3 up is shown in G.
     */
    public static String getShowCapacity(long capacity) {
        StringBuilder sb = new StringBuilder();
        Float f = 0.0f;
        if (capacity < 1024) {
            sb.append("B");
            f = Float.valueOf(capacity);
        } else if (capacity < 1024 * 1024) {
            float total = capacity / 1024f;
            if (capacity >= 1024 * 1024 * 0.1f) {
                total = capacity / (1024f * 1024f);
                sb.append("M");
            } else {
                sb.append("K");
            }
            f = total;
        } else if (capacity < 1024f * 1024f * 1024f) {
            f = capacity / (1024f * 1024f);
            sb.append("M");
        } else {
            f = capacity / (1024f * 1024f * 1024f);
            sb.append("G");
        }
        return new DecimalFormat("0.0").format(f) + sb.toString();
    }
}
