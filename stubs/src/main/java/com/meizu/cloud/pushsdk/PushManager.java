// Stand-in for the Meizu push SDK's PushManager (com.meizu.cloud.pushsdk), a vendor SDK no registry serves.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;

import java.io.Serializable;

import standin.LocalPushToken;

/**
 * No Meizu push service is reached. register answers the app's MzPushMessageReceiver with RegisterStatus
 * code "200" and a push id generated once per install. The deliver* methods are how a test or a run hands
 * a notification to the receiver.
 */
public class PushManager {
    private PushManager() {
    }

    public static void register(Context context, String appId, String appKey) {
        send(context, MzPushMessageReceiver.EXTRA_REGISTER,
                new RegisterStatus("200", "", LocalPushToken.get(context, "meizu")));
    }

    public static void deliverNotificationArrived(Context context, MzPushMessage message) {
        send(context, MzPushMessageReceiver.EXTRA_ARRIVED, message);
    }

    public static void deliverNotificationClicked(Context context, MzPushMessage message) {
        send(context, MzPushMessageReceiver.EXTRA_CLICKED, message);
    }

    private static void send(Context context, String kind, Serializable payload) {
        context.sendBroadcast(new Intent(MzPushMessageReceiver.ACTION)
                .setPackage(context.getPackageName()).putExtra(kind, payload));
    }
}
