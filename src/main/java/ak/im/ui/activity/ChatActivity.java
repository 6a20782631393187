package ak.im.ui.activity;

import ak.im.module.User;
import ak.im.sdk.manager.UserManager;

import android.content.Intent;

/**
 * The one-to-one chat, also used for channels, bots, the feedback (customer-service) chat and the
 * chat with my own other devices ("session_type_my_satellite", which names no peer: it is me).
 */
public class ChatActivity extends BaseChatActivity {

    @Override
    protected String readWith(Intent intent) {
        if ("session_type_my_satellite".equals(intent.getStringExtra("message.prop.chattype"))) {
            User me = UserManager.getInstance().getUserMe();
            return me == null ? null : me.getJID();
        }
        if ("feedback".equals(intent.getStringExtra("message.prop.chattype"))) {
            // The feedback chat's starters pass the feedback user's name or JID: it is with the JID.
            return UserManager.getJidByName(super.readWith(intent));
        }
        return super.readWith(intent);
    }
}
