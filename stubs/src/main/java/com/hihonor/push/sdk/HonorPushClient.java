// Stand-in for the Honor push SDK's HonorPushClient (com.hihonor.push.sdk), a vendor SDK no registry serves.
package com.hihonor.push.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import standin.LocalPushToken;

/**
 * No Honor push service is reached. checkSupportHonorPush answers false, as on a device without Honor's
 * push service. After init, getPushToken answers on the main thread with a token generated once per
 * install; before init it answers onFailure. deliverDataMessage is how a test or a run hands a data message
 * to the app's HonorMessageService.
 */
public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private Context context;

    private HonorPushClient() {
    }

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return false;
    }

    public void init(Context context, boolean autoInitEnabled) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        Context ctx = context;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ctx == null) {
                callback.onFailure(-1, "HonorPushClient is not initialized");
            } else {
                callback.onSuccess(LocalPushToken.get(ctx, "honor"));
            }
        });
    }

    public void deliverDataMessage(Context context, String data) {
        context.startService(new Intent(HonorMessageService.ACTION).setPackage(context.getPackageName())
                .putExtra(HonorMessageService.EXTRA_DATA, data));
    }
}
