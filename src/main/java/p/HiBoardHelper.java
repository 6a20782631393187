package p;

import android.content.Intent;
import android.content.pm.PackageManager;

import app.AppContextHolder;

/**
 * Checks for the HiBoard (jwmx) companion app, which this app opens with
 * HiBoardConstants.ACTION_HI_OPEN.
 */
public final class HiBoardHelper {

    private HiBoardHelper() {
    }

    /**
     * True when an installed app answers HiBoardConstants.ACTION_HI_OPEN.
     */
    public static boolean hiBoardInstalled() {
        PackageManager pm = AppContextHolder.get().getPackageManager();
        Intent intent = new Intent(HiBoardConstants.ACTION_HI_OPEN);
        return !pm.queryIntentActivities(intent, 0).isEmpty();
    }
}
