package support;

import android.content.Context;

import java.util.Map;

/**
 * What the push platforms report to the app: the registration token (with the platform type
 * when the platform is not the one chosen at init), errors, log lines, and the messages that
 * arrive, are tapped or come through FCM.
 */
public interface PushCallback {
    void onSuccess(String token);

    void onSuccess(String token, String type);

    void onError(String msg);

    void onLog(String tag, String logMsg);

    void onNotificationMessageArrived(Context context, String msg, Map<String, String> extra);

    void onNotificationMessageClicked(Context context, String msg, Map<String, String> extra);

    void onReceiveMessage(String pushType, Map<String, String> extra);
}
