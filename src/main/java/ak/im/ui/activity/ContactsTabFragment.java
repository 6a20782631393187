/*
 * Fills a ListView with the friends in UserManager's contacts map. Each friend gets a sort letter
 * from PinyinUtil, and the list is ordered by that letter and then by name. A head line shows how
 * many groups GroupManager holds. Every event handler either reloads the whole list or only
 * redraws the group count. Calls that arrive before onCreateView do nothing, because the adapter
 * and views are still null. Subclasses decide through showOwnTitle whether the fragment's own
 * title row is visible.
 */
package ak.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ak.im.module.User;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.view.ContactListAdapter2;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.PinyinUtil;
import app.event.AddUserResultEvent;
import app.event.ComposedGroupAvatarEvent;
import app.event.GroupChangedEvent;
import app.event.GroupRefreshEvent;
import app.event.RefreshContactsEvent;
import app.event.SyncFriendsFinishEvent;
import app.event.UserDeletedEvent;
import app.event.UserInfoChangedEvent;
import carrot.chat.com.R;

/**
 * The contacts list of the home screen's contacts tab (ContactFragment, and NewContactFragment
 * in the new layout): the user's friends from UserManager sorted by name under their letters
 * (ContactListAdapter2), under a head line with the number of groups. A tap opens the chat with
 * the friend.
 */
abstract class ContactsTabFragment extends BaseFragment {
    private static final String TAG = "ContactFragment";

    private ListView listView;
    private TextView emptyView;
    private TextView groupsView;
    private ContactListAdapter2 adapter;
    /**
     * The adapter is built on this same list. loadContacts clears and refills it in place rather
     * than replacing it, so notifyDataSetChanged is enough for the adapter to see new contents.
     */
    private final List<User> contacts = new ArrayList<>();

    /**
     * Whether the tab shows its own title (the new layout hides the home screen's title bar).
     */
    abstract boolean showOwnTitle();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_contact_fragment, container, false);
        view.findViewById(R.id.main_contact_title).setVisibility(showOwnTitle() ? View.VISIBLE : View.GONE);
        listView = view.findViewById(R.id.main_contact_list);
        emptyView = view.findViewById(R.id.main_contact_empty);
        groupsView = view.findViewById(R.id.main_contact_groups);
        adapter = new ContactListAdapter2(inflater.getContext(), contacts);
        // Each row's tap goes to onContactClick with the row view, whose tag the adapter is
        // expected to hold as the row's User.
        adapter.setItemClick(this::onContactClick);
        listView.setAdapter(adapter);
        // The head and the list are filled as soon as the views exist, before any event arrives.
        refreshHead();
        loadContacts("create-view");
        return view;
    }

    /**
     * Opens a "single" chat with the tapped friend's JID, read from the row view's tag.
     */
    private void onContactClick(View row) {
        AkeyChatUtils.startChatActivity(getActivity(), ((User) row.getTag()).getJID(), null, "single", null, null);
    }

    private void loadContacts(String from) {
        Log.i(TAG, "load contacts from " + from);
        // A guard for event handlers called before onCreateView. Once the adapter exists,
        // emptyView and listView are set too.
        if (adapter == null) return;
        contacts.clear();
        contacts.addAll(UserManager.getInstance().getContacters().values());
        for (User user : contacts) {
            // Sort letters must be set on every user before sorting, because the comparator reads
            // them. The name used is the display name, or the user name when that is empty.
            user.setSortLetters(PinyinUtil.getSortLetter(nameOf(user)));
        }
        // Friends are ordered by sort letter first, so "A" comes before "B". Within one letter,
        // names compare ignoring case: under "L", "Leo" sorts before "lily" because "leo" <
        // "lily".
        Collections.sort(contacts, (a, b) -> a.getSortLetters().equals(b.getSortLetters())
                ? nameOf(a).compareToIgnoreCase(nameOf(b)) : a.getSortLetters().compareTo(b.getSortLetters()));
        adapter.notifyDataSetChanged();
        // The empty text and the list are swapped, so exactly one of them shows.
        emptyView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(contacts.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private static String nameOf(User user) {
        String name = user.getDisplayName();
        // String.valueOf turns a null user name into the text "null" rather than throwing.
        return TextUtils.isEmpty(name) ? String.valueOf(user.getName()) : name;
    }

    /**
     * Shows the number of groups again.
     */
    public void refreshHead() {
        // Before the view is created, there is nothing to update.
        if (groupsView == null) return;
        groupsView.setText(getString(R.string.main_groups_count, GroupManager.getInstance().getAllGroup().size()));
    }

    public void scrollToHead() {
        if (listView != null) listView.smoothScrollToPosition(0);
    }

    /**
     * Brings the list back to view, from its first friend.
     */
    public void showContactsView() {
        loadContacts("show-contacts");
        // setSelection jumps to the first row at once, while scrollToHead animates the scroll.
        if (listView != null) listView.setSelection(0);
    }

    public void refreshContact(RefreshContactsEvent event) {
        loadContacts("refresh-" + event.getType());
    }

    public void handleAddUserEvent(AddUserResultEvent event) {
        loadContacts("add-user");
    }

    public void handleUserDeleteEvent(UserDeletedEvent event) {
        loadContacts("user-deleted");
    }

    public void handleUserInfoChangedEvent(UserInfoChangedEvent event) {
        loadContacts("user-info-changed");
    }

    public void handleFriendSyncFinishEvent(SyncFriendsFinishEvent event) {
        loadContacts("friend-sync-finish");
    }

    /**
     * Group events do not touch the friend list, so these three handlers only redraw the group
     * count.
     */
    public void handleGroupInfoChanged(GroupChangedEvent event) {
        refreshHead();
    }

    public void handleGroupRefreshEvent(GroupRefreshEvent event) {
        refreshHead();
    }

    public void handleComposedGroupAvatarEvent(ComposedGroupAvatarEvent event) {
        refreshHead();
    }
}
