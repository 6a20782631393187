package ak.im.ui.activity;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.utils.Log;

import android.content.Intent;
import android.os.Bundle;

/**
 * The unstable (temporary) chat with "aim_user": its messages are not stored, so the screen shows
 * only the unstable messages sent and received while it is open. It is the open unstable chat
 * while the screen lives; closing it ends the chat. "unstable.key" names the owner (the one who
 * opened it).
 */
public class NewUnStableChatActivity extends BaseChatActivity {
    private String owner;

    @Override
    protected String readWith(Intent intent) {
        owner = intent.getStringExtra("unstable.key");
        return super.readWith(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!mAbnormalStart) {
            Log.i("NewUnStableChatActivity", "unstable chat with " + with + " owned by " + owner);
            UnstableChatManager.getIntance().setmActiveUnstableChatJID(with);
        }
    }

    @Override
    protected void onDestroy() {
        if (!mAbnormalStart) {
            UnstableChatManager.getIntance().endUnstableChat(with);
        }
        super.onDestroy();
    }

    @Override
    protected boolean shows(ChatMessage m) {
        return super.shows(m) && "unstable".equals(m.getChatType());
    }
}
