/*
 * Handles Xiaomi push SDK callbacks. Notification arrivals and clicks go to the shared PushHelper
 * callback with the message text and extras, guarded by a null check. Command results update
 * per-instance fields, and a successful register delivers the reg id through onSuccess. Only a
 * failed register on a device typed xiaomi reports onError. Data messages from onReceiveMessage
 * are stored in fields but not forwarded.
 */
package push;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XMMessageReceiver extends PushMessageReceiver {
    /**
     * These fields hold the values last seen by this receiver instance. Apart from log lines, only
     * mRegId leaves the class, through onSuccess.
     */
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mStartTime;
    private String mEndTime;
    private static String logTag = "XMMessageReceiver";
    private String content;

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        super.onReceiveMessage(context, message);
        this.content = message.getContent();
        // A message with a topic records the topic; otherwise its alias is recorded.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        if (PushHelper.getInstance().callback != null) {
            PushHelper.getInstance().callback.onNotificationMessageClicked(context, message.toString(), message.getExtra());
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        // The callback receives the message's toString output as content, not getContent.
        String content = message.toString();
        if (PushHelper.getInstance().callback != null) {
            PushHelper.getInstance().callback.onLog(logTag, "on recv one msg:" + content);
            PushHelper.getInstance().callback.onNotificationMessageArrived(context, content, message.getExtra());
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing arguments become null; for example, an accept-time result with a single argument
        // leaves mEndTime null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Each command is acted on only when its result code is 0. Failures of commands other than
        // register are dropped silently.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                PushHelper.getInstance().callback.onSuccess(mRegId);
                PushHelper.getInstance().callback.onLog(logTag, "mRegId=" + mRegId);

            } else {
                // The failure is reported only when getPushType still yields xiaomi, so other
                // devices stay silent.
                if (PushHelper.xiaomiType.equals(PushHelper.getPushType())) {
                    PushHelper.getInstance().callback.onError("xiaomi-code:" + message.getResultCode() + ",reason:" + message.getReason());
                }
            }

        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                PushHelper.getInstance().callback.onLog(logTag, "mAlias=" + mAlias);
            }

        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                PushHelper.getInstance().callback.onLog(logTag, "mAlias=" + mAlias);
            }

        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                PushHelper.getInstance().callback.onLog(logTag, "mTopic=" + mTopic);
            }

        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                PushHelper.getInstance().callback.onLog(logTag, "mTopic=" + mTopic);
            }

        } else if ("accept-time".equals(command)) {
            // accept-time carries a start value and an end value as its first two arguments.
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                PushHelper.getInstance().callback.onLog(logTag, "mStartTime=" + mStartTime + " ,mEndTime=" + mEndTime);
            }
        }

    }
}
