package ak.im.utils;

/**
 * The older name of the time helpers; the same answers as TimeUtils2.
 */
public class TimeUtils {

    /** The app's corrected time (TimeUtils2.getRightTime). */
    public static long getRightTime() {
        return TimeUtils2.getRightTime();
    }

    /** A message time, "yyyy-MM-dd HH:mm:ss". */
    public static String getDate(long time) {
        return TimeUtils2.getDate(time);
    }

    /** A time shown in full, "yyyy-MM-dd HH:mm:ss". */
    public static String longToString(long time) {
        return TimeUtils2.getDate(time);
    }
}
