// Stand-in for the vivo push SDK's PushClient (com.vivo.push), a vendor SDK no registry serves.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import standin.LocalPushToken;

/**
 * No vivo push service is reached. turnOnPush answers state 0 on the main thread and sends the reg id, a
 * token generated once per install, to the app's OpenClientPushMessageReceiver; getRegId returns it after
 * that. deliverNotificationClicked is how a test or a run hands a tapped notification to the receiver.
 */
public class PushClient {
    private static PushClient instance;
    private final Context context;
    private boolean turnedOn;

    private PushClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            turnedOn = true;
            listener.onStateChanged(0);
            send(new Intent(OpenClientPushMessageReceiver.ACTION)
                    .putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, getRegId()));
        });
    }

    /** The reg id once push is turned on, null before. */
    public String getRegId() {
        return turnedOn ? LocalPushToken.get(context, "vivo") : null;
    }

    public void deliverNotificationClicked(UPSNotificationMessage message) {
        send(new Intent(OpenClientPushMessageReceiver.ACTION)
                .putExtra(OpenClientPushMessageReceiver.EXTRA_CLICKED, message));
    }

    private void send(Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
