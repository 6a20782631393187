// Stand-in for the Bluetooth token SDK's debug log switch (lib.mtoken.core.util.log.DebugLog), a
// vendor class no registry serves.
package lib.mtoken.core.util.log;

import android.util.Log;

public class DebugLog {

    private static boolean debug = false;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void d(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }
}
