// Stand-in for the vivo push SDK's OpenClientPushMessageReceiver (com.vivo.push.sdk), a vendor SDK no registry serves.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

/**
 * Base of the app's vivo receiver. com.vivo.push.PushClient sends its events as broadcasts with action
 * ACTION to the app's own package; the manifest must register the subclass for that action.
 */
public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.vivo.push.standin.EVENT";
    public static final String EXTRA_REG_ID = "reg_id";
    public static final String EXTRA_CLICKED = "clicked";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(EXTRA_REG_ID)) {
            onReceiveRegId(context, intent.getStringExtra(EXTRA_REG_ID));
        } else if (intent.hasExtra(EXTRA_CLICKED)) {
            onNotificationMessageClicked(context, (UPSNotificationMessage) intent.getSerializableExtra(EXTRA_CLICKED));
        }
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
