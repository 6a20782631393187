/*
 * Reports refreshed Honor push tokens to the shared PushHelper callback and ignores incoming data
 * messages.
 */
package push;

import android.text.TextUtils;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;

public class MyHonorMsgService extends HonorMessageService {

    @Override
    public void onNewToken(String pushToken) {
        PushHelper.getInstance().callback.onLog("MyHonorMsgService", "received refresh token:" + pushToken);
        // Every token is logged, but only a non-empty one is reported as success.
        if (!TextUtils.isEmpty(pushToken)) {
            PushHelper.getInstance().callback.onSuccess(pushToken);
        }
    }


    @Override
    public void onMessageReceived(HonorPushDataMsg message) {
    }
}
