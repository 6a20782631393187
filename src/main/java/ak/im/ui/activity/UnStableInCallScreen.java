package ak.im.ui.activity;

import ak.im.module.User;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.ResourceUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import carrot.chat.com.R;

/**
 * The screen of the unstable chat in progress: who it is with, and a way back into that chat.
 * With no unstable chat going on it closes at once.
 */
public class UnStableInCallScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        String jid = UnstableChatManager.getIntance().getmActiveUnstableChatJID();
        if (TextUtils.isEmpty(jid)) {
            finish();
            return;
        }
        setContentView(R.layout.chat_unstable_in_call);
        User u = UserManager.getInstance().getUserIncontacters(jid);
        TextView peer = findViewById(R.id.chat_unstable_peer);
        peer.setText(ResourceUtils.getString(this, R.string.chat_unstable_with, u != null ? u.getDisplayName() : jid));
        findViewById(R.id.chat_unstable_back_btn).setOnClickListener(v -> {
            AkeyChatUtils.startChatActivity(this, jid, null, "unstable", null, null);
            finish();
        });
    }
}
