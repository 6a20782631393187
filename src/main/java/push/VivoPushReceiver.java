/*
 * Forwards vivo notification clicks, with the message text and its params, to the shared
 * PushHelper callback, and logs received registration ids. Each call is skipped when init has not
 * set the callback.
 */
package push;

import android.content.Context;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        super.onNotificationMessageClicked(context, upsNotificationMessage);
        if (PushHelper.getInstance().callback != null) {
            PushHelper.getInstance().callback.onNotificationMessageClicked(context, upsNotificationMessage.toString(), upsNotificationMessage.getParams());
        }

    }

    @Override
    public void onReceiveRegId(Context context, String s) {
        super.onReceiveRegId(context, s);
        // The reg id here is only logged; PushHelper reports the vivo token after turnOnPush.
        if (PushHelper.getInstance().callback != null) {
            PushHelper.getInstance().callback.onLog("VivoPushReceiver", "check reg id:" + s);
        }


    }
}
