// Stand-in for the Honor push SDK's HonorMessageService (com.hihonor.push.sdk), a vendor SDK no registry serves.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's Honor push service. HonorPushClient starts it with action ACTION in the app's own
 * package (the manifest must declare the subclass for that action); each start carries a new token or a
 * data message, handed to onNewToken or onMessageReceived.
 */
public abstract class HonorMessageService extends Service {
    public static final String ACTION = "com.hihonor.push.sdk.standin.EVENT";
    static final String EXTRA_TOKEN = "token";
    static final String EXTRA_DATA = "data";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_TOKEN)) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        } else if (intent != null && intent.hasExtra(EXTRA_DATA)) {
            onMessageReceived(new HonorPushDataMsg(intent.getStringExtra(EXTRA_DATA)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String pushToken) {
    }

    public void onMessageReceived(HonorPushDataMsg message) {
    }
}
