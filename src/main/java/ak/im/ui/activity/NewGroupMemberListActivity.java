/*
 * Resolves the group from the intent's group name through its simple name and closes at once when
 * no group is found. showMembers rebuilds the list on every resume and whenever a GroupChangeEvent
 * names this group, so the list follows the group's member map; the adapter is also told whether
 * the current user is still a member. showMore is public and serves a row's more button: it builds
 * the operations allowed on that member and runs the one picked from a dialog.
 */
package ak.im.ui.activity;

import ak.im.module.AKeyMenuOperation;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Log;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.adapter.GroupMemberAdapter;
import carrot.chat.com.R;
import event.GroupChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The members of the group "aim_group" (GroupMemberAdapter). A row's "more" button offers what the
 * current user may do to that member (AkeyChatUtils.getGroupMemberHandleItem).
 */
public class NewGroupMemberListActivity extends SwipeBackActivity {
    private static final String TAG = "NewGroupMemberList";
    private Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rest_a_group_members);
        // The intent's name is mapped to its simple name before the group is looked up.
        group = GroupManager.getInstance().getGroupBySimpleName(
                GroupManager.getInstance().getSimpleNameByGroupname(getIntent().getStringExtra("aim_group")));
        if (group == null) {
            Log.w(TAG, "group is null finish activity.");
            finish();
            return;
        }
        findViewById(R.id.rest_a_group_members_title).setOnClickListener(v -> finish());
        // Registration happens only once the group is known, and onDestroy unregisters, so events
        // stop reaching a closed screen.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (group == null) {
            return;
        }
        showMembers();
    }

    /** A member was kicked (AkeyChatUtils.kickMemberFromGroup): the list shows who is left. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupChangeEvent event) {
        // Events for other groups are ignored; the match is on the group's full name.
        if (group != null && group.getName().equals(event.getName())) {
            showMembers();
        }
    }

    private void showMembers() {
        // The map's values are copied into a new list, so the adapter holds a snapshot, and later
        // map changes appear only after the next rebuild.
        ArrayList<GroupUser> members = new ArrayList<>(group.getMemberMap().values());
        ((TextView) findViewById(R.id.rest_a_group_members_title)).setText(
                getString(R.string.rest_a_group_members, members.size()));
        RecyclerView list = findViewById(R.id.rest_a_group_members_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // True when the current user's name is found among the members.
        boolean joined = group.getMemberByName(AppConfigManager.getInstance().getUsername()) != null;
        list.setAdapter(new GroupMemberAdapter(this, members, group, joined));
    }

    /** Offers what the current user may do to the member, as a menu. */
    public void showMore(GroupUser member) {
        // Owner or manager status is checked afresh each time the menu opens.
        boolean manager = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
        List<AKeyMenuOperation> operations = AkeyChatUtils.getGroupMemberHandleItem(member, group, getIBaseActivity(), manager);
        // When nothing is allowed on this member, no dialog is shown.
        if (operations.isEmpty()) {
            return;
        }
        String[] names = new String[operations.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = operations.get(i).getmName();
        }
        // The dialog's item index matches the operations list, because names was filled in the
        // same order.
        new AlertDialog.Builder(this)
                .setItems(names, (dialog, which) -> operations.get(which).doOperation())
                .show();
    }
}
