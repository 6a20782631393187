package ak.im.receiver;

import ak.im.module.UnStableCallInfo;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.utils.Log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ActionRes;

/**
 * Receives the state broadcasts of the unstable (temporary) chats (ActionRes.UNSTABLE_CALL_STATUS,
 * the UnStableCallInfo under CALL_INFO_KEY). When a chat is destroyed ("callstate_destroy") it is
 * ended in UnstableChatManager.
 */
public class UnStableChatStatusReceiver extends BroadcastReceiver {
    public static final String CALL_INFO_KEY = "unstable_call_info";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ActionRes.UNSTABLE_CALL_STATUS.equals(intent.getAction())) {
            return;
        }
        UnStableCallInfo info = intent.getParcelableExtra(CALL_INFO_KEY);
        if (info == null) {
            return;
        }
        Log.i("UnStableChatStatusReceiver", "unstable chat with " + info.getWith() + " state:" + info.getState());
        if ("callstate_destroy".equals(info.getState())) {
            UnstableChatManager.getIntance().endUnstableChat(info.getWith());
        }
    }
}
