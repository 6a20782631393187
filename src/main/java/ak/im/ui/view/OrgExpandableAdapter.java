/*
 * Supplies group rows to an expandable list from a mixed items list whose element types depend on
 * mode. In mode 3 the items are organization departments, shown as indented rows with a member
 * count and an expand arrow, or users, shown as contact rows. In modes 0 and 1 they are chat
 * groups, shown with an avatar and an optional member count. In other modes, child counts come
 * from childMap, which maps an organization's mId to an ArrayList of its children. Rows built in
 * modes 0, 1 and 3 get the shared click listener and carry their model as a tag;
 * notifyGroupAvatarChanged uses the ContactViewHolder tag to refresh one group's avatar in place.
 */
package ak.im.ui.view;

import ak.im.module.Group;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.DensityUtils;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import carrot.chat.com.R;

import common.EmptyTextProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 显示第二级分组
 */
public class OrgExpandableAdapter extends BaseExpandableListAdapter {
    private String logTag = "SecondLevelOrgAdapter";
    /**
     * Holds OrganizationBean, User or Group objects; the code casts them by mode and instanceof,
     * so the contents must match the mode.
     */
    List<Object> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Maps an organization's mId to an ArrayList of its child items; getChild and getChildrenCount
     * cast the value to that type.
     */
    private ConcurrentHashMap<String, Object> childMap;
    private View.OnClickListener clickListener;


    /**
     * 0 and 1 show Group items, and 3 shows organizations and users; modes 0, 1 and 3 never report
     * children.
     */
    int mode;

    /**
     * Display width in pixels, read once at construction and applied to the root of each group row
     * in modes 0 and 1.
     */
    private int screenWidth;


    /**
     * Picks which of the two User display-name getters a user row uses.
     */
    boolean showFullName;

    public OrgExpandableAdapter(Context context, List<Object> items, int mode,
                                ConcurrentHashMap<String, Object> childMap, boolean showFullName) {
        this.items = items;
        this.mode = mode;
        this.childMap = childMap;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.showFullName = showFullName;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Assumes the group is an OrganizationBean; when childMap has no entry for it, logs a
        // warning and returns a boxed 0.
        OrganizationBean parent = (OrganizationBean) items.get(groupPosition);
        Object obj = childMap.get(parent.mId);
        if (obj != null) {
            List childList = (ArrayList) obj;
            return childList.get(childPosition);
        } else {
            Log.w(logTag, "error state,pls check it");
        }
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Groups in these modes never expand into child rows.
        if (mode == 1 || mode == 0 || mode == 3) {
            return 0;
        }
        Object object = items.get(groupPosition);
        if (object instanceof User) {
            return 0;
        }
        // Any item that is not a User is cast to OrganizationBean here; a missing childMap entry
        // gives 0 children and a warning.
        OrganizationBean parent = (OrganizationBean) object;
        Object obj = childMap.get(parent.mId);
        if (obj != null) {
            return ((ArrayList) obj).size();
        } else {
            Log.w(logTag, "error data,in child count,pls check it");
        }
        return 0;
    }


    @Override
    public OrgExpandableAdapterBean getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // In mode 3, users get type 0 and everything else type 1. With two types the list only
        // hands back a convertView built for the same type, so the recycling branch below can cast
        // the tag by the item's class.
        if (mode == 3 && items.get(groupPosition) instanceof User) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (mode == 3) {
            Object obj = items.get(groupPosition);
            View v = null;
            OrgGroupViewHolder holder = null;
            OrgArchRootAdapter.ContactItemViewHolder itemHolder = null;
            // First use of a row: inflate the layout that matches the item and keep its child
            // views in a holder stored as the tag.
            if (convertView == null) {
                if (!(obj instanceof User)) {
                    v = inflater.inflate(R.layout.select_org_item, null);
                    holder = new OrgGroupViewHolder();
                    holder.nameView = v.findViewById(R.id.name);
                    holder.countView = v.findViewById(R.id.count);
                    v.setTag(holder);
                } else {
                    v = inflater.inflate(R.layout.contact_expand_item, null);
                    itemHolder = new OrgArchRootAdapter.ContactItemViewHolder();
                    itemHolder.nameView = v.findViewById(R.id.contact_name_txt);
                    itemHolder.dividerView = v.findViewById(R.id.alphabetic_divide_img);
                    itemHolder.remarkView = v.findViewById(R.id.contact_remark_txt);
                    itemHolder.headView = v.findViewById(R.id.contact_head_img);
                    itemHolder.securityView = v.findViewById(R.id.security_img);
                    itemHolder.numberView = v.findViewById(R.id.group_user_number);
                    v.setTag(itemHolder);
                }
            } else {
                if (!(obj instanceof User)) {
                    holder = (OrgGroupViewHolder) convertView.getTag();
                    v = convertView;
                } else {
                    itemHolder = (OrgArchRootAdapter.ContactItemViewHolder) convertView.getTag();
                    v = convertView;
                }
            }
            if (obj instanceof User) {
                User user = (User) obj;
                // A user who is already a contact gets the friend flag appended to the name. The
                // local String named context hides the field, so the field is reached here as
                // this.context.
                boolean isContact = UserManager.getInstance().contactersContainsKey(user.getName());
                String context = EmptyTextProvider.getEmptyString();
                if (isContact) {
                    context = ResourceUtils.getString(this.context, R.string.friend_flag);
                }
                if (showFullName) {
                    itemHolder.nameView.setText(user.getDisplayName() + context);
                } else
                    itemHolder.nameView.setText(user.getDisplayNameWithoutOrgAndGroup() + context);
                // Putting the user on the name view lets the click listener find the person
                // tapped.
                itemHolder.nameView.setTag(user);
                GlideImageManager.getInstance().displayUserAvatar(user, itemHolder.headView);
                itemHolder.securityView.setVisibility(View.GONE);
                // The remark line shows the user's group only when it is non-blank; otherwise the
                // line is removed from the layout.
                if (user.getmGroup() != null && user.getmGroup().trim().length() != 0) {
                    itemHolder.remarkView.setText(user.getmGroup());
                    itemHolder.remarkView.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.remarkView.setVisibility(View.GONE);
                }
                v.setOnClickListener(clickListener);
                itemHolder.numberView.setVisibility(View.GONE);
            } else {

                OrganizationBean organization = (OrganizationBean) obj;
                // An empty department name falls back to the org_un_set string.
                if (!TextUtils.isEmpty(organization.mDepartment)) {
                    holder.nameView.setText(organization.mDepartment);
                } else {
                    holder.nameView.setText(ResourceUtils.getString(context, R.string.org_un_set));
                }
                holder.countView.setText(String.valueOf(organization.mCount));
                Drawable leftD = null;
                // The arrow points down when the organization is expanded and right when it is
                // not. setBounds is needed because setCompoundDrawables draws with the bounds the
                // drawable already has.
                if (organization.isExpanded()) {
                    leftD = context.getResources().getDrawable(R.drawable.arrow_down, null);
                } else {
                    leftD = context.getResources().getDrawable(R.drawable.arrow_right, null);
                }
                leftD.setBounds(0, 0, leftD.getMinimumWidth(), leftD.getMinimumHeight());
                holder.countView.setCompoundDrawables(null, null, leftD, null);
                // Indents by level: level 2 gets a left padding of 2 × dip2px(27), so deeper
                // departments sit further right.
                v.setPadding(organization.getLevel() * DensityUtils.dip2px(27.0F), 0, 0, 0);
                holder.nameView.setTag(organization);
                v.setOnClickListener(clickListener);
            }

            return v;
        } else if (mode == 0 || mode == 1) {
            Group g = (Group) items.get(groupPosition);
            ContactViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contact_expand_item, null);
                holder = new ContactViewHolder();
                convertView.setTag(holder);
                holder.nameView = convertView.findViewById(R.id.contact_name_txt);
                holder.remarkView = convertView.findViewById(R.id.contact_remark_txt);
                holder.headView = convertView.findViewById(R.id.contact_head_img);
                holder.securityView = convertView.findViewById(R.id.security_img);
                holder.numberView = convertView.findViewById(R.id.group_user_number);
                holder.rootView = convertView.findViewById(R.id.root);
                // The width is set to the screen width only when the row is inflated; recycled
                // rows keep it.
                ViewGroup.LayoutParams lp = holder.rootView.getLayoutParams();
                lp.width = screenWidth;
                holder.rootView.setLayoutParams(lp);
            } else {
                holder = (ContactViewHolder) convertView.getTag();
            }
            holder.nameView.setText(g.getNickName());
            g.isSecurity();
            // INVISIBLE keeps the icon's space, so names line up across rows.
            holder.securityView.setVisibility(View.INVISIBLE);
            holder.nameView.setTag(g);
            holder.remarkView.setVisibility(View.GONE);
            // The member count, followed by the x_p string, is shown only when the app config
            // allows public room counts.
            if (!AppConfigManager.getInstance().isPublicDisplayMucroomCount()) {
                holder.numberView.setVisibility(View.GONE);
            } else {
                holder.numberView.setText(g.getRealGroupMemberCount() + ResourceUtils.getString(context, R.string.x_p));
                holder.numberView.setVisibility(View.VISIBLE);
            }
            convertView.setOnClickListener(clickListener);
            // notifyGroupAvatarChanged finds the row to refresh by this group's name.
            holder.group = g;
            GlideImageManager.getInstance().displayGroupAvatar(g, holder.headView);
            return convertView;
        }
        // Other modes get no view of their own; convertView is returned as passed in.
        Log.w(logTag, "should not be here");
        return convertView;

    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Users and groups have child type 0. Organizations have type 1 when their childMap value
        // is an ArrayList and 0 otherwise, and any other object defers to the base class.
        Object obj = items.get(groupPosition);
        if (obj instanceof User) {
            return 0;
        }
        if (obj instanceof Group) {
            return 0;
        }
        if (obj instanceof OrganizationBean) {
            OrganizationBean groupInfo = (OrganizationBean) obj;
            Object superClazz = childMap.get(groupInfo.mId);
            if (superClazz instanceof ArrayList) {
                return 1;
            }
            return 0;
        }
        return super.getChildType(groupPosition, childPosition);
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public static class ContactViewHolder {
        TextView nameView, remarkView, numberView;
        ImageView headView;
        ImageView securityView;
        Group group;
        LinearLayout rootView;

    }

    public static class OrgGroupViewHolder {
        TextView nameView;
        TextView countView;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
    }

    /**
     * 刷新当前item view
     *
     * @param g       group
     * @param listView item view的容器
     */
    public void notifyGroupAvatarChanged(Group g, ScrollableExpandableListView listView) {
        // A null group or one without a name only logs a warning.
        if (g == null || g.getName() == null) {
            Log.w(logTag, "g is null or name is null:" + g);
            return;
        }
        // Checks only rows now attached to the list and tagged with a ContactViewHolder, which
        // only modes 0 and 1 create. The first row whose group name matches reloads its avatar,
        // and the loop stops; rows off screen get the new avatar when they are next bound.
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View groupItem = listView.getChildAt(i);
            Object tag = groupItem.getTag();
            if (tag instanceof ContactViewHolder) {
                ContactViewHolder holder = (ContactViewHolder) tag;
                if (holder.group.getName().equals(g.getName())) {
                    GlideImageManager.getInstance().displayGroupAvatar(g, holder.headView);
                    break;
                }
            }
        }
    }
}
