/*
 * Looks up the group by the aim_group extra and closes if GroupManager does not hold it. Otherwise
 * it fills the name, member count, owner line and member grid. The three entries are shown or
 * hidden by comparing the group's roles with the logged-in username.
 */
package ak.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.ui.view.GroupElementAdapter;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import carrot.chat.com.R;

/**
 * Shows a group the user belongs to (extra aim_group, its simple name or JID) from GroupManager:
 * name, member count and owner, the members' avatars (GroupElementAdapter; a tap opens the
 * member's info); the button opens the group chat, the entries the member list, for the owner and
 * managers the group's permissions, and for the owner the dissolving of the group.
 */
public class GroupInfoActivity extends SwipeBackActivity {
    private static final String TAG = "GroupInfoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_info_layout);
        String aimGroup = getIntent().getStringExtra("aim_group");
        // The extra is passed unchanged to getGroupBySimpleName.
        final Group group = GroupManager.getInstance().getGroupBySimpleName(aimGroup);
        if (group == null) {
            Log.w(TAG, "group not exist:" + aimGroup);
            finish();
            return;
        }
        TextView title = findViewById(R.id.people_title);
        title.setText(R.string.people_group_info);
        title.setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.people_name)).setText(TextUtils.isEmpty(group.getNickName()) ? group.getSimpleName() : group.getNickName());
        String detail = getString(R.string.people_member_count, group.getMemberCount());
        // The owner line is added only when the group names an owner.
        if (!TextUtils.isEmpty(group.getOwner())) {
            detail += "\n" + getString(R.string.people_group_owner, group.getOwner());
        }
        ((TextView) findViewById(R.id.people_detail)).setText(detail);
        GridView members = findViewById(R.id.people_members);
        // The grid gets a copy of the member map's values taken now, so later member changes are
        // not shown while the screen is open.
        GroupElementAdapter memberAdapter = new GroupElementAdapter(new ArrayList<>(group.getMemberMap().values()), group);
        // The adapter is expected to tag each cell with its GroupUser under
        // cfragment_group_user_key. A tap opens that member's info by JID.
        memberAdapter.clickListener = v -> AkeyChatUtils.startUserInfoActivity(this,
                ((GroupUser) v.getTag(R.id.cfragment_group_user_key)).getJID());
        members.setAdapter(memberAdapter);
        members.setVisibility(View.VISIBLE);
        Button primary = findViewById(R.id.people_primary);
        primary.setVisibility(View.VISIBLE);
        primary.setText(R.string.people_send_message);
        // The chat is opened by the group's full name as a "group" chat.
        primary.setOnClickListener(v -> AkeyChatUtils.startChatActivity(this, group.getName(), null, "group", null, null));
        // The logged-in username decides which of the entries below are shown.
        String me = AppConfigManager.getInstance().getUsername();
        // The member list entry is shown to every member.
        showEntry(R.id.group_info_members, true, v -> startActivity(new Intent(this, NewGroupMemberListActivity.class)
                .putExtra("aim_group", group.getName())));
        showEntry(R.id.group_info_permission, group.isOwnerOrManager(me), v -> startActivity(
                new Intent(this, GroupPermissionActivity.class).putExtra("aim_group", group.getName())));
        // Only the owner sees the dissolve entry, and it passes the owner's own member record and
        // the group's full name to the dialog.
        showEntry(R.id.group_info_dissolve, group.isOwner(me),
                v -> AkeyChatUtils.showKickOwnerDialog(group.getMemberByName(me), getIBaseActivity(), group.getName()));
    }

    /**
     * The listener is set even on a hidden entry, but a view set to GONE receives no taps.
     */
    private void showEntry(int id, boolean shown, View.OnClickListener listener) {
        View entry = findViewById(id);
        entry.setVisibility(shown ? View.VISIBLE : View.GONE);
        entry.setOnClickListener(listener);
    }
}
