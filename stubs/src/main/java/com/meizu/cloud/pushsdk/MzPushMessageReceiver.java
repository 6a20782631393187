// Stand-in for the Meizu push SDK's MzPushMessageReceiver (com.meizu.cloud.pushsdk), a vendor SDK no registry serves.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/**
 * Base of the app's Meizu receiver. PushManager sends its events as broadcasts with action ACTION to the
 * app's own package; the manifest must register the subclass for that action.
 */
public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.meizu.cloud.pushsdk.standin.EVENT";
    static final String EXTRA_REGISTER = "register";
    static final String EXTRA_ARRIVED = "arrived";
    static final String EXTRA_CLICKED = "clicked";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(EXTRA_REGISTER)) {
            onRegisterStatus(context, (RegisterStatus) intent.getSerializableExtra(EXTRA_REGISTER));
        } else if (intent.hasExtra(EXTRA_ARRIVED)) {
            onNotificationArrived(context, (MzPushMessage) intent.getSerializableExtra(EXTRA_ARRIVED));
        } else if (intent.hasExtra(EXTRA_CLICKED)) {
            onNotificationClicked(context, (MzPushMessage) intent.getSerializableExtra(EXTRA_CLICKED));
        }
    }

    public void onNotificationArrived(Context context, MzPushMessage message) {
    }

    public void onNotificationClicked(Context context, MzPushMessage message) {
    }

    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
    }

    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    }

    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    }

    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
    }

    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }
}
