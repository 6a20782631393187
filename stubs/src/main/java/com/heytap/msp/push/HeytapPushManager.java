// Stand-in for the Heytap (OPPO) push SDK's HeytapPushManager (com.heytap.msp.push), a vendor SDK no registry serves.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.callback.ICallBackResultService;

import standin.LocalPushToken;

/**
 * No Heytap push service is reached. isSupportPush answers false, as on a device without Heytap's push
 * service. register answers onRegister(0, token) on the main thread with a token generated once per
 * install; getRegister answers the last registered callback the same way.
 */
public class HeytapPushManager {
    private static Context appContext;
    private static ICallBackResultService callback;

    private HeytapPushManager() {
    }

    public static void init(Context context, boolean debug) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        HeytapPushManager.callback = callback;
        getRegister();
    }

    public static void getRegister() {
        ICallBackResultService target = callback;
        Context context = appContext;
        if (target == null || context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> target.onRegister(0, LocalPushToken.get(context, "heytap")));
    }
}
