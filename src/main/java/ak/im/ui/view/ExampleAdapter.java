/*
 * Supplies rows for an animated expandable list whose headers are ItemSection titles and whose
 * children are User or Group objects taken from each section's items list. The list must be set
 * through setData or refreshlist before the view asks for counts, since every lookup indexes
 * groups directly. Child and header rows recycle their views through holder objects stored as view
 * tags, and each bind overwrites the shared fields that hold the current row, holder and bound
 * item. Swipe-menu clicks arrive through onItemClick and are passed on, with the row position, to
 * the listener given to setOnSwipeItemClickListener.
 */
package ak.im.ui.view;

import ak.im.module.Group;
import ak.im.module.User;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import carrot.chat.com.R;

import java.util.List;

public class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements SwipeMenuBridge.SwipeItemClickListener {

    private List<ItemSection> groups;
    private LayoutInflater inflater;
    private Context context;
    private User currentUser;
    private Group currentGroup;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener clickListener;
    private AnimatedExpandableListView.OnMenuItemClickListener swipeItemClickListener;
    /**
     * Last child bound by getRealChildView; currentUser and currentGroup hold the same object cast
     * to its type, and all three are replaced on every bind.
     */
    private Object currentChild = null;
    View childView = null;
    ChildViewHolder childHolder = null;
    DisplayUtil itemMenu = null;
    View groupView = null;
    GroupViewHolder groupHolder = null;

    private int getKeyIconRes(User user) {
        if (user == null) {
            Log.w("ExampleAdapter", "user is null");
            return 0;
        }
        if (user.getBindingID() != null && user.getBindingID().contains("akey.bt")) {
            return R.drawable.bkey_gray;
        } else if (user.getBindingID() != null && user.getBindingID().contains("akey.tf"))
            return R.drawable.tkey_gray;
        else if (user.getBindingID() != null && user.getBindingID().contains("akey.sw"))
            return R.drawable.skey_gray;
        else if (user.getBindingID() != null && user.getBindingID().contains("@") || user.getBindingID() != null && user.getBindingID().contains("akey.usb"))
            return R.drawable.ukey_gray;
        return 0;
    }

    public ExampleAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setOnSwipeItemClickListener(AnimatedExpandableListView.OnMenuItemClickListener swipeItemClickListener) {
        this.swipeItemClickListener = swipeItemClickListener;
    }

    @Override
    public void onItemClick(SwipeMenuBridge closeable, SwipeMenu menu, int index) {
        if (null != swipeItemClickListener) {
            // The swipe bridge supplies the row position; the menu and the button index pass
            // through unchanged.
            swipeItemClickListener.onMenuItemClick(closeable.getPosition(), menu, index);
        }
    }

    public void refreshlist(List<ItemSection> sectionList) {
        // Replaces the whole list and redraws every visible row.
        groups = sectionList;
        notifyDataSetChanged();
    }

    public void setData(List<ItemSection> group) {
        // Swaps the list without notifying the view, so the change appears only after
        // notifyDataSetChanged or refreshlist is called.
        groups = group;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the position within its section, so children in different sections can share
        // an id.
        return childPosition;
    }


    /**
     * Read only when a child row is first inflated, so it must be set before rows are created;
     * rows already built keep the listener they got.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Applied on every child bind, so a new listener reaches each User row the next time it is
     * bound.
     */
    public void setOnLongClickListener(View.OnLongClickListener dlisten) {
        longClickListener = dlisten;
    }

    static private class ChildViewHolder {
        TextView nameText;
        ImageView dividerImage;
        ImageView avatarImage;
        ImageView securityImage;
        TextView remarkText;
        TextView memberCountText;
    }

    static private class GroupViewHolder {
        TextView text;
        ImageView indicator;
    }


    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        currentChild = getChild(groupPosition, childPosition);

        if (convertView == null) {
            childHolder = new ChildViewHolder();
            //child item layout
            childView = inflater.inflate(R.layout.contact_expand_item, null);
            childHolder.nameText = (TextView) childView.findViewById(R.id.contact_name_txt);
            childHolder.dividerImage = (ImageView) childView.findViewById(R.id.alphabetic_divide_img);
            childHolder.remarkText = (TextView) childView.findViewById(R.id.contact_remark_txt);
            childHolder.avatarImage = (ImageView) childView.findViewById(R.id.contact_head_img);
            childHolder.securityImage = (ImageView) childView.findViewById(R.id.security_img);
            childHolder.memberCountText = (TextView) childView.findViewById(R.id.group_user_number);
            childView.setOnClickListener(clickListener);
            childView.setTag(childHolder);
        } else {
            childView = convertView;
            childHolder = (ChildViewHolder) convertView.getTag();
        }
        // The long-click listener is set on every bind, because a reused row may switch between a
        // User and a Group.
        if (currentChild instanceof User) {
            childView.setOnLongClickListener(longClickListener);
        } else {
            childView.setOnLongClickListener(null);
            childView.setLongClickable(false);
        }
        if (currentChild instanceof User) {
            currentUser = (User) currentChild;
            // The assistant account always shows its display name, even if null; other users fall
            // back to getName when no display name is set.
            if (AkeyChatUtils.isAKeyAssistant(currentUser.getJID())) {
                childHolder.nameText.setText(currentUser.getDisplayName());
            } else {
                if (currentUser.getDisplayName() != null) {
                    childHolder.nameText.setText(currentUser.getDisplayName());
                } else {
                    childHolder.nameText.setText(currentUser.getName());
                }
            }

            GlideImageManager.getInstance().displayUserAvatar(currentUser, childHolder.avatarImage);
            // The key badge shows only for a non-empty binding ID that getKeyIconRes maps to an
            // icon; otherwise it is hidden so a recycled row does not keep an earlier badge.
            if (currentUser.getBindingID() != null && currentUser.getBindingID().length() > 0) {
                int icon = getKeyIconRes(currentUser);
                if (icon != 0) {
                    childHolder.securityImage.setImageResource(icon);
                    childHolder.securityImage.setVisibility(View.VISIBLE);
                } else {
                    childHolder.securityImage.setVisibility(View.GONE);
                }
            } else {
                childHolder.securityImage.setVisibility(View.GONE);
            }
            // A remark of only spaces counts as empty, so "  " hides the remark line just like
            // null.
            if (currentUser.getRemark() == null || currentUser.getRemark().trim().length() == 0) {
                childHolder.remarkText.setVisibility(View.GONE);
            } else {
                childHolder.remarkText.setText(currentUser.getRemark());
                childHolder.remarkText.setVisibility(View.VISIBLE);
            }
            // Each view set for one type is reset for the other, because the same recycled row may
            // later show a Group or a User.
            childHolder.memberCountText.setVisibility(View.GONE);
        } else if (currentChild instanceof Group) {
            currentGroup = (Group) currentChild;
            childHolder.nameText.setText(currentGroup.getNickName());
            // Secure groups show the same icon that a User gets for an "akey.sw" binding.
            if (currentGroup.isSecurity()) {
                childHolder.securityImage.setImageResource(R.drawable.skey_gray);
                childHolder.securityImage.setVisibility(View.VISIBLE);
            } else {
                childHolder.securityImage.setVisibility(View.GONE);
            }
            childHolder.remarkText.setVisibility(View.GONE);
            // The member count is the size of the member name list followed by the character 人, so
            // twelve names show as "12人".
            childHolder.memberCountText.setText(currentGroup.getMemberListName().size() + "人");
            childHolder.memberCountText.setVisibility(View.VISIBLE);
            GlideImageManager.getInstance().displayGroupAvatar(currentGroup, childHolder.avatarImage);
        }
        // Leaves the bound User or Group on the name view's tag, where it can be read back from
        // the row.
        childHolder.nameText.setTag(currentChild);
        return childView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return groups.get(groupPosition).items.size();
    }

    @Override
    public ItemSection getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ItemSection section = getGroup(groupPosition);
        if (convertView == null) {
            groupHolder = new GroupViewHolder();

            // Header rows inflate with the parent for layout parameters but without attaching,
            // because the list attaches the returned view itself.
            groupView = inflater.inflate(R.layout.contact_list_item, parent, false);
            groupHolder.indicator = (ImageView) groupView.findViewById(R.id.indicator);
            groupHolder.text = (TextView) groupView.findViewById(R.id.text);
            groupView.setTag(groupHolder);
        } else {
            groupView = convertView;
            groupHolder = (GroupViewHolder) convertView.getTag();
        }
        groupHolder.text.setText(section.title);
        // The indicator follows the expanded flag passed on each call: a downward arrow when open,
        // a right chevron when closed.
        if (isExpanded) {
            groupHolder.indicator.setImageResource(R.drawable.ic_expand_more_black_24dp);
        } else {
            groupHolder.indicator.setImageResource(R.drawable.ic_chevron_right_black_24dp);
        }
        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setMenuClickOperation() {
    }
}
