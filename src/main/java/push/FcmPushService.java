/*
 * Receives Firebase messages and passes each data payload to the shared PushHelper callback,
 * tagged with the fcm type. Refreshed tokens go only to the base class.
 */
package push;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FcmPushService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        PushHelper.getInstance().callback.onReceiveMessage(PushHelper.fcmType, remoteMessage.getData());
    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
    }
}
