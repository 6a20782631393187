/*
 * Binds group-member avatars into grid cells, plus an "invite_member" string entry that shows an
 * invite icon. Each GroupUser cell shows the avatar, "me" or the display name, and a role badge.
 * The bound item is stored under cfragment_group_user_key on the avatar, and the public click and
 * long-click listeners are attached to it, so handlers read that tag to find the member or invite
 * entry.
 */
package ak.im.ui.view;

import carrot.chat.com.R;

import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;
import ak.im.utils.StringResUtils;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.AppContextHolder;
import display.UserDisplayUtils;

import java.util.ArrayList;

/**
 * 群成员头像列表适配器
 */
public class GroupElementAdapter extends BaseAdapter {
    /**
     * May be null; getCount and getItem then report an empty list.
     */
    private ArrayList<Object> items;
    public View.OnClickListener clickListener;
    public View.OnLongClickListener longClickListener;
    private Group group;


    public GroupElementAdapter(ArrayList<Object> list, Group g) {
        this.items = list;
        this.group = g;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null == items ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * 群成员头像项
     */
    private class GroupElementViewHolder {
        private ImageView avatarView;
        private TextView nicknameView;
        private ImageView identificationIcon;
        private TextView identificationText;
    }

    /**
     * Tag used for the warning logs when a row can't be bound.
     */
    private String logTag = "GroupElementAdapter";

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        // A null item or a member without a User returns the view unchanged, so a recycled cell
        // keeps its earlier content.
        if (item == null) {
            Log.w(logTag, "item is null return");
            return convertView;
        }
        GroupElementViewHolder viewHolder;
        // Inflates with the application context and parent but without attaching; the holder is
        // stored as the view tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(AppContextHolder.get()).inflate(R.layout.circle_avatar_layout, parent, false);
            viewHolder = new GroupElementViewHolder();
            viewHolder.avatarView = convertView.findViewById(R.id.group_element_avatar_img);
            viewHolder.nicknameView = convertView.findViewById(R.id.group_element_nickname);
            viewHolder.identificationIcon = convertView.findViewById(R.id.identification_icon);
            viewHolder.identificationText = convertView.findViewById(R.id.identification_txt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupElementViewHolder) convertView.getTag();
        }

        if (item instanceof GroupUser) {
            GroupUser groupUser = (GroupUser) item;
            User user = groupUser.getUser();
            if (user == null) {
                Log.w(logTag, "some err happened,user is null");
                return convertView;
            }
            GlideImageManager.getInstance().displayUserAvatar(user, viewHolder.avatarView);
            // Compares the JIDs of the logged-in user and the member; when they match, the
            // localized "me" string replaces the display name.
            if (UserManager.getInstance().getUserMe().getJID().equals(user.getJID())) {
                viewHolder.nicknameView.setText(StringResUtils.getStrByResId(R.string.me));
            } else {
                viewHolder.nicknameView.setText(UserDisplayUtils.getUserDisplayNameWithGroupProhibit(groupUser, group));
            }
            // Handlers use this tag to find the member that was tapped or long-pressed.
            viewHolder.avatarView.setTag(R.id.cfragment_group_user_key, groupUser);
            if (longClickListener != null)
                viewHolder.avatarView.setOnLongClickListener(longClickListener);
            // The badge shows only when the role id resolves to a role with identification on;
            // GONE removes the badge from the layout in the other cases.
            if (!TextUtils.isEmpty(user.getUser_role_id())) {
                Role role = RoleManager.getInstance().getRoleByIdFromDam(user.getUser_role_id());
                if (role != null) {
                    if (RoleManager.getInstance().isOpenIdentification(role)) {
                        GlideImageManager.getInstance().displayUserIdentification(role, viewHolder.identificationIcon);
                        viewHolder.identificationText.setText(!TextUtils.isEmpty(role.getHead_shot_name()) ? role.getHead_shot_name() : "");
                        viewHolder.identificationText.setVisibility(View.VISIBLE);
                        viewHolder.identificationIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.identificationText.setVisibility(View.GONE);
                        viewHolder.identificationIcon.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.identificationText.setVisibility(View.GONE);
                    viewHolder.identificationIcon.setVisibility(View.GONE);
                }
            } else {
                viewHolder.identificationText.setVisibility(View.GONE);
                viewHolder.identificationIcon.setVisibility(View.GONE);
            }
        } else if (item instanceof String) {
            String temp = (String) item;
            // Only this string gets the invite icon; other strings keep whatever avatar and name
            // the recycled cell last showed.
            if ("invite_member".equals(temp)) {
                GlideImageManager.getInstance().loadImageFromResource(viewHolder.avatarView, R.drawable.invite_group_member);
                viewHolder.nicknameView.setText(null);
                // Storing the string in place of a GroupUser lets click handlers tell the invite
                // cell apart from member cells.
                viewHolder.avatarView.setTag(R.id.cfragment_group_user_key, temp);
                convertView.setTag(viewHolder);
            }
            // Badges are always hidden for string entries, whatever the string is.
            viewHolder.identificationText.setVisibility(View.GONE);
            viewHolder.identificationIcon.setVisibility(View.GONE);
        }
        // The click listener goes on the avatar rather than the whole cell, so only avatar taps
        // reach it.
        if (clickListener != null) {
            viewHolder.avatarView.setOnClickListener(clickListener);
        }
        return convertView;
    }

    public void refreshList(ArrayList<Object> list) {
        if (list == null) {
            this.items = new ArrayList<>();
        }
        this.items = list;
        this.notifyDataSetChanged();
    }
}
