/*
 * Builds the pick screen once in onCreate. It reads the extras and fills users through loadUsers
 * before ContactAdapter is built over that list. It then points the avatar grid at the same
 * UserManager selection. When the list adapter reports a change, a DataSetObserver calls
 * showSelected, which reloads the grid from the selection, so the list marks and the avatars
 * follow the same state. Taps change the pick through adapter.updateSelection. onConfirm reads the
 * selection back and branches on purpose.
 */
package ak.im.ui.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ak.im.module.Group;
import ak.im.module.User;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.task.CreateGroupTask;
import ak.im.ui.view.ContactAdapter;
import ak.im.ui.view.SelectedUserAdapter;
import ak.im.utils.Log;
import ak.im.utils.PinyinUtil;
import carrot.chat.com.R;
import org.pjsip.pjsua2.app.VoIpManager;

/**
 * Picks users: the members of aim_group when it names a known group, else the friends. Users in
 * forbidden_list are left out, EXTRA_INT_MAX_COUNT caps the pick, radioMode picks one. The picks
 * are kept in UserManager's selection (cleared first with EXTRA_BOOLEAN_CLEAR_SELECTED_USER): the
 * list (ContactAdapter in its select mode) marks them, and their avatars stand above it
 * (SelectedUserAdapter); a tap on an avatar takes the user out of the pick.
 * On confirm the purpose decides: "create_group" creates a group of them, "voip_call" and
 * "voip_invite" start or extend a call, anything else ("select_any_users", "broadcast" ...)
 * returns their JIDs under aim_user_list.
 */
public class UserListActivity extends SwipeBackActivity {
    private static final String TAG = "UserListActivity";
    private String purpose;
    private String aimGroup;
    private int maxCount;
    private boolean radioMode;
    /**
     * Holds only User objects, sorted by sort letters; onUserClick reads the tapped row by its
     * position in this list and casts it to User.
     */
    private final List<Object> users = new ArrayList<>();
    private ContactAdapter adapter;
    private SelectedUserAdapter selectedAdapter;
    private GridView selectedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_list_layout);
        Intent intent = getIntent();
        purpose = intent.getStringExtra("purpose");
        aimGroup = intent.getStringExtra("aim_group");
        // With no cap in the intent the limit is Integer.MAX_VALUE, so the count check in
        // onUserClick never fires.
        maxCount = intent.getIntExtra("EXTRA_INT_MAX_COUNT", Integer.MAX_VALUE);
        radioMode = intent.getBooleanExtra("radioMode", false);
        // The selection lives in UserManager and outlives this screen; without this flag, picks
        // from an earlier visit stay marked here and count toward maxCount.
        if (intent.getBooleanExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER", false)) {
            for (Object o : UserManager.getInstance().getSelectedUserList()) {
                UserManager.getInstance().removeSelectedUser(o);
            }
        }
        TextView title = findViewById(R.id.people_title);
        String backText = intent.getStringExtra("extra_back_text");
        title.setText(TextUtils.isEmpty(backText) ? getString(R.string.people_select_users) : backText);
        title.setOnClickListener(v -> finish());
        TextView confirm = findViewById(R.id.people_confirm);
        confirm.setVisibility(View.VISIBLE);
        confirm.setText(R.string.people_confirm);
        confirm.setOnClickListener(v -> onConfirm());
        String hintPrefix = intent.getStringExtra("hint_prefix");
        if (!TextUtils.isEmpty(hintPrefix)) {
            TextView empty = findViewById(R.id.people_empty);
            empty.setText(hintPrefix);
            empty.setVisibility(View.VISIBLE);
        }
        // Filled before the adapter is built over the same list, so the first layout already shows
        // every row without a notify.
        loadUsers(intent.getStringArrayListExtra("forbidden_list"));
        ListView listView = findViewById(R.id.people_list);
        adapter = new ContactAdapter(this, users, 2, null, null, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onUserClick(position));
        selectedView = findViewById(R.id.people_selected);
        selectedAdapter = new SelectedUserAdapter(this, UserManager.getInstance().getSelectedUserList());
        selectedView.setAdapter(selectedAdapter);
        // Unpicking from the grid goes through the list adapter rather than UserManager, so the
        // list mark clears and the observer refreshes the grid.
        selectedView.setOnItemClickListener((parent, view, position, id) ->
                adapter.updateSelection(selectedAdapter.getItem(position), false));
        // Keeps the avatar grid in step with the list: any adapter change re-reads the selection.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showSelected();
            }
        });
        // The selection may already hold users when it was not cleared, so the grid is shown once
        // before any tap.
        showSelected();
    }

    /** The avatars of the users picked so far. */
    private void showSelected() {
        // The grid is re-pointed at the selection list each time rather than keeping its own copy.
        selectedAdapter.setmTargets(UserManager.getInstance().getSelectedUserList());
        selectedAdapter.notifyDataSetChanged();
        // With no picks the grid is GONE, so the list takes its room.
        selectedView.setVisibility(selectedAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
    }

    private void loadUsers(List<String> forbidden) {
        // An empty aim_group, or one that names no known group, falls back to the whole friend
        // list.
        Group group = TextUtils.isEmpty(aimGroup) ? null : GroupManager.getInstance().getGroupBySimpleName(aimGroup);
        List<User> source = new ArrayList<>();
        if (group != null) {
            for (String name : group.getMemberListName()) {
                // Members with no user info are dropped rather than shown as blanks.
                User u = UserManager.getInstance().getUserInfoByName(name);
                if (u != null) {
                    source.add(u);
                }
            }
        } else {
            source.addAll(UserManager.getInstance().getContacters().values());
        }
        for (User u : source) {
            // The own account is never offered, whichever source the users came from.
            if (UserManager.getInstance().isUserMebyJID(u.getJID())) {
                continue;
            }
            // A forbidden entry matches either the JID or the user name; with ["alice"], the user
            // named alice is left out whatever its JID.
            if (forbidden != null && (forbidden.contains(u.getJID()) || forbidden.contains(u.getName()))) {
                continue;
            }
            // The sort letter is derived from the display name and stored on the User itself, for
            // the sort below.
            u.setSortLetters(PinyinUtil.getSortLetter(u.getDisplayName()));
            users.add(u);
        }
        // Orders rows by String comparison of the sort letters; List.sort is stable, so users with
        // equal letters keep their source order.
        users.sort((a, b) -> ((User) a).getSortLetters().compareTo(((User) b).getSortLetters()));
    }

    /**
     * In radio mode the whole selection is cleared and the tapped user picked, with no cap check;
     * tapping the picked user picks it again rather than unpicking it.
     */
    private void onUserClick(int position) {
        User u = (User) users.get(position);
        if (radioMode) {
            for (Object o : UserManager.getInstance().getSelectedUserList()) {
                UserManager.getInstance().removeSelectedUser(o);
            }
            adapter.updateSelection(u, true);
            return;
        }
        if (UserManager.getInstance().isUserSelected(u)) {
            adapter.updateSelection(u, false);
        } else if (UserManager.getInstance().getSelectedUserList().size() >= maxCount) {
            getIBaseActivity().showToast(getString(R.string.people_max_count, maxCount));
        } else {
            adapter.updateSelection(u, true);
        }
    }

    private void onConfirm() {
        ArrayList<String> jids = new ArrayList<>();
        // Only User entries of the selection yield JIDs; any other object in it is skipped.
        for (Object o : UserManager.getInstance().getSelectedUserList()) {
            if (o instanceof User) {
                jids.add(((User) o).getJID());
            }
        }
        // With nothing picked the toast shows and the screen stays open.
        if (jids.isEmpty()) {
            getIBaseActivity().showToast(R.string.people_select_users);
            return;
        }
        Log.i(TAG, "confirm " + purpose + " with " + jids.size() + " users");
        if ("create_group".equals(purpose)) {
            // Unlike the call branches, this branch does not call finish itself.
            new CreateGroupTask(getIBaseActivity(), jids, null, true, null).execute("CreateGroup");
        } else if ("voip_call".equals(purpose)) {
            VoIpManager.getInstance().launchAVConference(jids, null, getIntent().getBooleanExtra("is_video", false), false);
            finish();
        } else if ("voip_invite".equals(purpose)) {
            // Differs from voip_call only in passing aimGroup and true as the last argument.
            VoIpManager.getInstance().launchAVConference(jids, aimGroup, getIntent().getBooleanExtra("is_video", false), true);
            finish();
        } else {
            Intent result = new Intent();
            result.putExtra("purpose", purpose);
            result.putStringArrayListExtra("aim_user_list", jids);
            // Passes the two key_61_suo extras through from the starting intent unchanged, only
            // when its is_61_suo flag is set.
            if (getIntent().getBooleanExtra("is_61_suo", false)) {
                result.putExtra("key_61_suo_level", getIntent().getStringExtra("key_61_suo_level"));
                result.putExtra("key_61_suo_cur_user", getIntent().getStringExtra("key_61_suo_cur_user"));
            }
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
