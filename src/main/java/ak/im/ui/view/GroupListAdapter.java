/*
 * Fills list rows for groups with avatar, nickname, a member badge when the logged-in user belongs
 * to the group, owner name, member count, a security icon and an id line. getView reuses a
 * recycled row through the ViewHolder stored as its tag, or inflates and caches one, then resets
 * each view's text or visibility so a reused row does not keep the previous group's values. The
 * fields rootView, holder and currentGroup are overwritten on each getView call and describe only
 * the row being bound at that moment.
 */
package ak.im.ui.view;

import ak.im.module.Group;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.utils.ResourceUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import carrot.chat.com.R;

import common.EmptyTextProvider;
import display.UserDisplayUtils;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Group> groups;

    /**
     * Its hashCode is the key under which each row view stores its Group.
     */
    public static String VIEW_TAG_KEY = "view_tag_key";
    View rootView = null;
    ViewHolder holder = null;
    private Group currentGroup;

    public GroupListAdapter(Context context, List<Group> list) {
        this.groups = list;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }


    @Override
    public int getCount() {
        // The list must not be null; it is read directly on every call.
        return groups.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        currentGroup = getItem(position);
        if (convertView == null) {
            // Inflated with a null parent, so layout params on the row's root in the XML are not
            // applied.
            rootView = inflater.inflate(R.layout.item_public_group_, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) rootView.findViewById(R.id.public_group_avatar);
            holder.nicknameText = (TextView) rootView.findViewById(R.id.public_group_nickname_txt);
            holder.memberStatusText = (TextView) rootView.findViewById(R.id.public_group_ismember_txt);
            holder.ownerNameText = (TextView) rootView.findViewById(R.id.public_group_owner_name);
            holder.totalNumText = (TextView) rootView.findViewById(R.id.public_group_total_num);
            holder.securityImage = (ImageView) rootView.findViewById(R.id.public_group_security_img);
            holder.asimIdText = (TextView) rootView.findViewById(R.id.public_group_asimid);
            holder.asimIdLayout = rootView.findViewById(R.id.asim_id_layout);
            // The holder is stored as the plain tag; a recycled convertView is expected to carry
            // one.
            rootView.setTag(holder);

        } else {
            rootView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        GlideImageManager.getInstance().displayGroupAvatar(currentGroup, holder.avatar);
        // Membership is checked for the logged-in username against the group name on every bind.
        boolean isMember = GroupManager.getInstance().isMemberInGroupByName(AppConfigManager.getInstance().getUsername(), currentGroup.getName());
        if (isMember) {
            holder.memberStatusText.setVisibility(View.VISIBLE);
            holder.memberStatusText.setText(ResourceUtils.getString(context, R.string.public_group_ismember));
        } else {
            // GONE removes the badge from the layout, unlike the security icon below, which keeps
            // its space when hidden.
            holder.memberStatusText.setVisibility(View.GONE);
            holder.memberStatusText.setText(EmptyTextProvider.getEmptyString());
        }
        if (currentGroup.getNickName() != null) {
            String currenNickname = currentGroup.getNickName();
            holder.nicknameText.setText(currenNickname);
        } else {
            holder.nicknameText.setText(EmptyTextProvider.getEmptyString());
        }
        User owner = currentGroup.getmOwner();
        if (owner != null) {
            holder.ownerNameText.setText(UserDisplayUtils.getUserDisplayNameWithOrg(owner));
        } else {
            holder.ownerNameText.setText(EmptyTextProvider.getEmptyString());
        }
        holder.totalNumText.setText(ResourceUtils.getString(context, R.string.left_bracket_x_people_right_bracket, currentGroup.getMemberCount()));

        if (currentGroup.isSecurity()) {
            holder.securityImage.setVisibility(View.VISIBLE);
            holder.securityImage.setImageResource(R.drawable.skey_gray);
        } else {
            // INVISIBLE hides the icon but keeps its slot, so row layout is the same whether or
            // not the group is secure.
            holder.securityImage.setVisibility(View.INVISIBLE);
        }
        // The id row shows only for a non-empty akey id; otherwise its whole layout is collapsed.
        if (!TextUtils.isEmpty(currentGroup.getAkeyId())) {
            holder.asimIdLayout.setVisibility(View.VISIBLE);
            holder.asimIdText.setText(currentGroup.getAkeyId());
        } else {
            holder.asimIdText.setText(EmptyTextProvider.getEmptyString());
            holder.asimIdLayout.setVisibility(View.GONE);
        }
        // Attaching the Group under a second, keyed tag lets code holding only the row view
        // recover which group it shows without disturbing the holder tag.
        rootView.setTag(VIEW_TAG_KEY.hashCode(), currentGroup);
        return rootView;
    }

    @Override
    public Group getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    class ViewHolder {
        ImageView avatar;
        TextView nicknameText;
        TextView memberStatusText;
        TextView ownerNameText;
        TextView totalNumText;
        ImageView securityImage;
        TextView asimIdText;
        View asimIdLayout;

    }

}
