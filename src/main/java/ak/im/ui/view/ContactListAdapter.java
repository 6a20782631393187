/*
 * Renders a phone-contact list that mixes group title rows with contact rows in one flat list of
 * User objects, where each entry's contacFriend value marks its kind. getItemType maps that value
 * to a view type, and getView builds the matching row, using unAddCount in the waiting-to-add
 * title. deleteOneFriend and addOneFriend move one contact between the waiting-to-add group and
 * the added group by editing the held list in place, create the group title when it is missing,
 * then redraw. The list passed in is held and modified directly, not copied.
 */
package ak.im.ui.view;

import ak.im.module.User;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.ResourceUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.ActionRes;
import carrot.chat.com.R;

import java.util.Iterator;
import java.util.List;

public class ContactListAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    private LayoutInflater inflater;
    private List<User> users;
    private View.OnClickListener clickListener;
    /**
     * Shown in the waiting-to-add title. It is read only when that title row is built, so a new
     * value appears after the next redraw.
     */
    private int unAddCount;

    public ContactListAdapter(Context context, List<User> users,
                              View.OnClickListener clickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.users = users;
        this.clickListener = clickListener;
    }

    /**
     * Moves the contact whose name equals user's name into the waiting-to-add group. The loop
     * removes every entry with that name and keeps the last one removed. If the group title
     * exists, the contact goes right after it; otherwise a title is added at the top with the
     * contact below it. If no entry matches, the list is unchanged apart from the redraw.
     */
    public void deleteOneFriend(User user) {
        User addedUser = null;
        User addedUserTitle = null;
        Iterator<User> iterable = users.iterator();
        while (iterable.hasNext()) {
            User u = iterable.next();
            if (ActionRes.CONTACT_WAIT_ADD_TITLE.equals(u.getContacFriend())) {
                addedUserTitle = u;
            }
            if (user.getName().equals(u.getName())) {
                iterable.remove();
                addedUser = u;
            }
        }
        if (addedUserTitle != null) {
            // Looked up after removal, so the index reflects the shortened list; for example, a
            // title at index 0 gives insertion at 1.
            int indexOf = users.indexOf(addedUserTitle);
            if (addedUser != null) {
                addedUser.setContacFriend(ActionRes.CONTACT_WAIT_ADD);
                users.add(indexOf + 1, addedUser);
            }
        } else if (addedUser != null) {
            User title = new User();
            title.setContacFriend(ActionRes.CONTACT_WAIT_ADD_TITLE);
            users.add(0, title);
            // The phone number is derived only in this branch, as the name minus its first
            // character, so the name must have at least one character; for example, "x123" gives
            // "123".
            addedUser.setPhoneNumber(addedUser.getName().substring(1));
            addedUser.setContacFriend(ActionRes.CONTACT_WAIT_ADD);
            users.add(1, addedUser);
        }
        notifyDataSetChanged();
    }

    /**
     * Mirrors deleteOneFriend for the added group and marks the contact CONTACT_ADDED. Unlike
     * there, a missing title and the contact are appended at the end of the list rather than
     * inserted at the top.
     */
    public void addOneFriend(User user) {
        User addedUser = null;
        User unAddedUserTitle = null;
        Iterator<User> iterable = users.iterator();
        while (iterable.hasNext()) {
            User u = iterable.next();
            if (ActionRes.CONTACT_ADDED_TITLE.equals(u.getContacFriend())) {
                unAddedUserTitle = u;
            }
            if (user.getName().equals(u.getName())) {
                iterable.remove();
                addedUser = u;
            }
        }
        if (unAddedUserTitle != null) {
            int indexOf = users.indexOf(unAddedUserTitle);
            if (addedUser != null) {
                addedUser.setContacFriend(ActionRes.CONTACT_ADDED);
                users.add(indexOf + 1, addedUser);
            }
        } else if (addedUser != null) {
            User title = new User();
            title.setContacFriend(ActionRes.CONTACT_ADDED_TITLE);
            users.add(title);
            addedUser.setPhoneNumber(addedUser.getName().substring(1));
            addedUser.setContacFriend(ActionRes.CONTACT_ADDED);
            users.add(addedUser);
        }
        notifyDataSetChanged();
    }

    public void setUnAddCount(int unAddCount) {
        this.unAddCount = unAddCount;
    }

    /**
     * Replaces the held list by reference and redraws; a null list shows as empty because getCount
     * checks for null.
     */
    public void setUserList(List<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The type comes from the entry's contacFriend value through getItemType, so the same values
     * that place entries in groups also choose their layout.
     */
    @Override
    public int getItemViewType(int position) {
        User user = users.get(position);
        return getItemType(user);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User user = users.get(position);
        FriendViewHolder addViewHolder = null;
        TitleViewHolder titleViewHolder = null;
        FriendViewHolder hadAddedViewHolder = null;
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            titleViewHolder = new TitleViewHolder();
            convertView = inflater.inflate(R.layout.phone_content_title_item, null);
            titleViewHolder.titleView = (TextView) convertView.findViewById(R.id.content_title);
            // unAddCount fills the format argument of the waiting-to-add title.
            titleViewHolder.titleView.setText(ResourceUtils.getString(context, R.string.x_contact_wait_for_add, unAddCount));
            convertView.setTag(titleViewHolder);
        } else if (viewType == 2) {
            titleViewHolder = new TitleViewHolder();
            convertView = inflater.inflate(R.layout.phone_content_title_item, null);
            titleViewHolder.titleView = (TextView) convertView.findViewById(R.id.content_title);
            titleViewHolder.titleView.setText(ResourceUtils.getString(context, R.string.no_registered_users));
            convertView.setTag(titleViewHolder);
        } else if (viewType == 3) {
            titleViewHolder = new TitleViewHolder();
            convertView = inflater.inflate(R.layout.phone_content_title_item, null);
            titleViewHolder.titleView = (TextView) convertView.findViewById(R.id.content_title);
            titleViewHolder.titleView.setText(ResourceUtils.getString(context, R.string.has_been_added));
            convertView.setTag(titleViewHolder);
        } else if (viewType == 5) {
            addViewHolder = new FriendViewHolder();
            convertView = inflater.inflate(R.layout.add_contact_item, null);
            addViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_1);
            addViewHolder.phoneView = (TextView) convertView.findViewById(R.id.tv_2);
            addViewHolder.addedButton = (TextView) convertView.findViewById(R.id.have_added_btn);
            addViewHolder.addButton = (TextView) convertView.findViewById(R.id.request_btn);
            convertView.setTag(addViewHolder);
        } else if (viewType == 7) {
            hadAddedViewHolder = new FriendViewHolder();
            convertView = inflater.inflate(R.layout.add_contact_item, null);
            hadAddedViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_1);
            hadAddedViewHolder.phoneView = (TextView) convertView.findViewById(R.id.tv_2);
            hadAddedViewHolder.addedButton = (TextView) convertView.findViewById(R.id.have_added_btn);
            hadAddedViewHolder.addButton = (TextView) convertView.findViewById(R.id.request_btn);
            convertView.setTag(hadAddedViewHolder);
        }
        // Only contact rows need data here, because title rows were fully set up above; any other
        // type falls through.
        switch (viewType) {
            case 5:
                addViewHolder.nameView.setText(user.getDisplayName());
                addViewHolder.phoneView.setText(ResourceUtils.getString(context, R.string.new_user_name_string, user.getPhoneName(), user.getPhoneNumber()));
                addViewHolder.addedButton.setVisibility(View.GONE);
                addViewHolder.addButton.setVisibility(View.VISIBLE);
                // The add button carries the user as its tag, so the shared click listener can
                // tell which contact was tapped.
                addViewHolder.addButton.setTag(user);
                addViewHolder.addButton.setOnClickListener(clickListener);
                // A contact that UserManager already reports as added gets the add-again label
                // instead of add.
                if (UserManager.getInstance().isAddedUser(user.getName()))
                    addViewHolder.addButton.setText(ResourceUtils.getString(context, R.string.add_again));
                else
                    addViewHolder.addButton.setText(ResourceUtils.getString(context, R.string.add));
                break;
            case 7:
                hadAddedViewHolder.nameView.setText(user.getDisplayName());
                hadAddedViewHolder.phoneView.setText(ResourceUtils.getString(context, R.string.new_user_name_string, user.getPhoneName(), user.getPhoneNumber()));
                hadAddedViewHolder.addedButton.setVisibility(View.VISIBLE);
                // Rows already added show only the added marker and get no click listener.
                hadAddedViewHolder.addButton.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

    // 1, 2, 3: group titles; 5: contact waiting to be added; 7: any other contact
    private int getItemType(User user) {
        String contacFriend = user.getContacFriend();
        if (ActionRes.CONTACT_WAIT_ADD_TITLE.equals(contacFriend))
            return 1;
        if (ActionRes.CONTACT_NO_REG_TITLE.equals(contacFriend))
            return 2;
        if (ActionRes.CONTACT_ADDED_TITLE.equals(contacFriend))
            return 3;
        if (ActionRes.CONTACT_WAIT_ADD.equals(contacFriend))
            return 5;
        return 7;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = users.get(i).getSortLetters();
            if (sortStr != null && sortStr.toUpperCase().charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the first sort letter's char code, not upper-cased here; the entry at
        // position must have non-empty sort letters.
        return users.get(position).getSortLetters().charAt(0);
    }

    class TitleViewHolder {
        TextView titleView;
    }

    class FriendViewHolder {
        TextView nameView;
        TextView phoneView;
        TextView addedButton;
        TextView addButton;
    }
}
