// Stand-in for the SIM security card SDK's logger (com.jallanex.security.util.Logger), a vendor
// class no registry serves: debug logging behind a switch, hex helpers and the count of SIM cards
// that are ready in the phone.
package com.jallanex.security.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

public class Logger {

    private static final String TAG = "SafetyCard";

    /** Whether log() writes to the Android log. */
    public static boolean enabled = false;

    public static void log(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }

    public static String toHex(byte[] data) {
        return HexCodec.encode(data);
    }

    public static byte[] fromHex(String hex) {
        return HexCodec.decode(hex);
    }

    /** The number of SIM slots whose card is ready (TelephonyManager.SIM_STATE_READY). */
    public static int getSimCount(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return 0;
        }
        int count = 0;
        for (int slot = 0; slot < telephony.getPhoneCount(); slot++) {
            if (telephony.getSimState(slot) == TelephonyManager.SIM_STATE_READY) {
                count++;
            }
        }
        return count;
    }
}
