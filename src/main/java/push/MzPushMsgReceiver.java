/*
 * Turns Meizu push SDK events into calls on the shared PushHelper callback. For notification
 * arrivals and clicks, it first waits briefly for init to set the callback, then passes the
 * message's self-defined content string with an empty extras map. A registration result becomes
 * onSuccess with the push id, or onError with the code and message. Tag, alias, unregister and
 * switch-status results are ignored.
 */
package push;

import android.content.Context;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import java.util.HashMap;

public class MzPushMsgReceiver extends MzPushMessageReceiver {
    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        //通知到达的回调
        if (PushHelper.getInstance().callback == null) {
            // Polls up to 30 times at 100 ms, about three seconds in all, for PushHelper.init to
            // supply the callback. An interrupted sleep does not count toward the 30.
            int i = 0;
            while (i < 30 && PushHelper.getInstance().callback == null) {
                try {
                    Thread.sleep(100);
                    i++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        PushHelper.getInstance().callback.onNotificationMessageArrived(context, mzPushMessage.getSelfDefineContentString(), new HashMap<>());
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        //通知栏的回调
        if (PushHelper.getInstance().callback == null) {
            // Uses the same bounded wait as onNotificationArrived.
            int i = 0;
            while (i < 30 && PushHelper.getInstance().callback == null) {
                try {
                    Thread.sleep(100);
                    i++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        PushHelper.getInstance().callback.onNotificationMessageClicked(context, mzPushMessage.getSelfDefineContentString(), new HashMap<>());
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        //检测是否注册
        if ("200".equals(registerStatus.code)) {
            PushHelper.getInstance().callback.onSuccess(registerStatus.getPushId());
        } else {
            PushHelper.getInstance().callback.onError("meizu-code:" + registerStatus.code + ",reason:" + registerStatus.message);
        }
        PushHelper.getInstance().callback.onLog("MyPushMsgReceiver", "check register code:" + registerStatus.code + ",push id:" + registerStatus.getPushId());

    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        //设置标签的返回
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        //设置别名的返回
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        //取消订阅关系
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        //检测推送状态
    }
}
