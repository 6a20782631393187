package ak.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import carrot.chat.com.R;

/**
 * Shows another user (extra aim_user, a JID). A friend gets a chat button, a stranger an
 * add-friend button that sends the roster subscription. Extras from the callers: is_scan_add
 * (opened from the QR scanner: the off-server check is skipped when adding), group_mode and
 * group_name_key (opened from a group's member list: the group is shown under the name).
 */
public class UserInfoActivity extends SwipeBackActivity {
    private static final String TAG = "UserInfoActivity";
    private String aimUser;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_info_layout);
        aimUser = getIntent().getStringExtra("aim_user");
        if (TextUtils.isEmpty(aimUser)) {
            Log.w(TAG, "aim user is empty");
            finish();
            return;
        }
        TextView title = findViewById(R.id.people_title);
        title.setText(R.string.people_user_info);
        title.setOnClickListener(v -> finish());
        // A stranger may have to be read from the server, so the lookup runs off the main thread.
        new Thread(() -> {
            User u = UserManager.getInstance().getUserInfoByJid(aimUser);
            runOnUiThread(() -> showUser(u));
        }, "user-info").start();
    }

    private void showUser(User u) {
        if (isFinishing()) {
            return;
        }
        user = u;
        if (u == null) {
            getIBaseActivity().showToast(R.string.people_not_found);
            finish();
            return;
        }
        ((TextView) findViewById(R.id.people_name)).setText(u.getDisplayName());
        StringBuilder detail = new StringBuilder();
        if (!TextUtils.isEmpty(u.getAkeyId())) {
            detail.append(getString(R.string.people_akey_id, u.getAkeyId()));
        }
        String groupName = getIntent().getStringExtra("group_name_key");
        if (getIntent().getIntExtra("group_mode", 0) != 0 && !TextUtils.isEmpty(groupName)) {
            detail.append('\n').append(getString(R.string.people_from_group, groupName));
        }
        ((TextView) findViewById(R.id.people_detail)).setText(detail);
        Button primary = findViewById(R.id.people_primary);
        primary.setVisibility(View.VISIBLE);
        if (UserManager.getInstance().isMyFriend(u.getJID())) {
            primary.setText(R.string.people_send_message);
            primary.setOnClickListener(v -> AkeyChatUtils.startChatActivity(this, u.getJID(), null, "single", null, null));
        } else {
            primary.setText(R.string.people_add_friend);
            primary.setOnClickListener(v -> addFriend());
        }
    }

    private void addFriend() {
        if (!getIntent().getBooleanExtra("is_scan_add", false) && AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        if (UserManager.getInstance().isAddedUser(user.getName())) {
            getIBaseActivity().showToast(R.string.people_request_sent);
            return;
        }
        new Thread(() -> {
            boolean sent;
            try {
                UserManager.getInstance().createSubscriber(user.getJID(), user.getDisplayName(), null);
                sent = true;
            } catch (Exception e) {
                Log.w(TAG, "add friend failed:" + e.getMessage());
                sent = false;
            }
            final int tip = sent ? R.string.people_request_sent : R.string.people_request_failed;
            runOnUiThread(() -> getIBaseActivity().showToast(tip));
        }, "add-friend").start();
    }
}
