package ak.im.utils;

/**
 * The date helper under the name the upload code uses; the same answers as TimeUtils2.
 */
public class DateUtils {

    /** The local clock as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurDateStr() {
        return TimeUtils2.getCurDateStr();
    }
}
