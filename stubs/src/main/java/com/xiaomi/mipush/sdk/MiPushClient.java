// Stand-in for the Xiaomi MiPush SDK's MiPushClient (com.xiaomi.mipush.sdk), a vendor SDK no registry serves.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Collections;

import standin.LocalPushToken;

/**
 * No Xiaomi push service is reached. registerPush answers, as the SDK does, with a "register" command
 * result to the app's PushMessageReceiver, carrying a token generated once per install; setAlias answers
 * with "set-alias". The deliver* methods are how a test or a run hands a push message to the receiver.
 */
public class MiPushClient {
    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        send(context, PushMessageReceiver.KIND_COMMAND_RESULT, new MiPushCommandMessage("register",
                Collections.singletonList(LocalPushToken.get(context, "xiaomi")), 0L, null));
    }

    public static void setAlias(Context context, String alias, String category) {
        send(context, PushMessageReceiver.KIND_COMMAND_RESULT,
                new MiPushCommandMessage("set-alias", Collections.singletonList(alias), 0L, null));
    }

    public static void deliverPassThroughMessage(Context context, MiPushMessage message) {
        send(context, PushMessageReceiver.KIND_PASS_THROUGH, message);
    }

    public static void deliverNotificationArrived(Context context, MiPushMessage message) {
        send(context, PushMessageReceiver.KIND_NOTIFICATION_ARRIVED, message);
    }

    public static void deliverNotificationClicked(Context context, MiPushMessage message) {
        send(context, PushMessageReceiver.KIND_NOTIFICATION_CLICKED, message);
    }

    private static void send(Context context, int kind, Serializable payload) {
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_KIND, kind)
                .putExtra(PushMessageReceiver.EXTRA_PAYLOAD, payload));
    }
}
