/*
 * Tells whether a call came less than 500 ms after the previous one, through one static timestamp
 * shared by all callers; the first call returns false.
 */
package ak.im.utils;

public class DoubleClickUtils {

    private static long lastClickTime;

    public static boolean isFastDoubleClick(){
        long time = System.currentTimeMillis();
        if(lastClickTime == 0){
            lastClickTime = time;
            return false;
        }
        if ( time - lastClickTime < 500) {
            lastClickTime = time;
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
