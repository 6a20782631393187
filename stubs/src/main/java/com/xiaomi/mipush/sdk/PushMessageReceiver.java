// Stand-in for the Xiaomi MiPush SDK's PushMessageReceiver (com.xiaomi.mipush.sdk), a vendor SDK no registry serves.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's MiPush receiver. MiPushClient sends its events as broadcasts with action ACTION to the
 * app's own package; the manifest must register the subclass for that action. onReceive hands each event
 * to the matching callback.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.sdk.standin.EVENT";
    static final String EXTRA_KIND = "kind";
    static final String EXTRA_PAYLOAD = "payload";
    static final int KIND_PASS_THROUGH = 1;
    static final int KIND_NOTIFICATION_ARRIVED = 2;
    static final int KIND_NOTIFICATION_CLICKED = 3;
    static final int KIND_COMMAND_RESULT = 4;

    @Override
    public final void onReceive(Context context, Intent intent) {
        Object payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
        switch (intent.getIntExtra(EXTRA_KIND, 0)) {
            case KIND_PASS_THROUGH:
                onReceiveMessage(context, (MiPushMessage) payload);
                break;
            case KIND_NOTIFICATION_ARRIVED:
                onNotificationMessageArrived(context, (MiPushMessage) payload);
                break;
            case KIND_NOTIFICATION_CLICKED:
                onNotificationMessageClicked(context, (MiPushMessage) payload);
                break;
            case KIND_COMMAND_RESULT:
                onCommandResult(context, (MiPushCommandMessage) payload);
                break;
            default:
                break;
        }
    }

    /** A pass-through message (shown to no one, handed to the app). */
    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
