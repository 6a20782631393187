/*
 * Renders an organization directory as one flat RecyclerView list that mixes department rows, user
 * rows and load-status rows. Each department's children follow it in order, and each row is
 * indented by its level. insertData and updateLoadStatus add rows when a department opens, and
 * closeOrgNode removes them when it closes, walking down through sub-departments recursively. The
 * child-count methods scan forward from a position and rely on this parent-before-children order
 * to find where a subtree ends. Binding picks one of three holder types by the object's class;
 * modeFlags bit 1 turns off indentation, and showMode 7 turns on selection icons.
 */
package ak.im.ui.view;

import ak.im.module.AddressLoadStatus;
import ak.im.module.OrgDepBean;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.EnterpriseManager;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import carrot.chat.com.R;

import common.EmptyTextProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AddressOrgAdapter extends RecyclerView.Adapter<AddressOrgAdapter.BaseViewHolder> {

    /**
     * Holds User, OrganizationBean and AddressLoadStatus objects. The list is the caller's own
     * object, not a copy, so changes made here and by the caller affect each other.
     */
    List<Object> items;
    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    private User selectedUser;
    /**
     * Names shown as forbidden in selection mode; null means only the logged-in account is
     * forbidden.
     */
    private Set<String> selectedNames;
    private String logTag = "AddressOrgAdapter";
    boolean showFullName = true;
    /**
     * Bit flags that setMode ORs in and never clears; bit 1 removes the indentation of user and
     * status rows.
     */
    int modeFlags = 0;
    /**
     * Selection icons appear only when this equals 7; any other value hides them.
     */
    private int showMode = 3;

    public static String viewTagKey = "view_tag_key";
    /**
     * Indent step in pixels for one tree level, converted from 23dp once when the class loads.
     */
    public static final int indentPerLevel = DensityUtils.dip2px(23.0f);

    public AddressOrgAdapter(Context cont, List<Object> datas, boolean showFullName, Set<String> slectedNames) {
        items = datas;
        context = cont;
        inflater = LayoutInflater.from(context);
        this.showFullName = showFullName;
        selectedNames = slectedNames;
    }

    /**
     * 是否禁止选中用户判断
     */
    private boolean isForbidden(User user) {
        // The logged-in account can never be picked.
        if (AppConfigManager.getInstance().getUsername().equals(user.getName())) {
            return true;
        }
        if (selectedNames == null) return false;
        return selectedNames.contains(user.getName());
    }


    /**
     * Removes every row beneath department p: its direct sub-departments, the users whose
     * department is p, and p's load-status row. It then recurses on each removed sub-department id
     * so that deeper rows go too. The row for p itself stays in the list.
     */
    public void closeOrgNode(String p) {
        if (items == null || p == null) return;
        List<String> needClose = null;
        Iterator<Object> iterator = items.iterator();
        while (iterator.hasNext()) {
            Object o = iterator.next();
            if (o instanceof OrganizationBean) {
                OrganizationBean bean = (OrganizationBean) o;
                if (bean.getmParentId().equals(p)) {
                    iterator.remove();
                    if (needClose == null) {
                        needClose = new ArrayList<>();
                    }
                    needClose.add(bean.getmId());
                }
            } else if (o instanceof User) {
                User user = (User) o;
                if ((user.getmDepartment() + EmptyTextProvider.getEmptyString()).equals(p)) {
                    iterator.remove();
                }
            } else if (o instanceof AddressLoadStatus) {
                AddressLoadStatus status = (AddressLoadStatus) o;
                if (status.getId().equals(p)) {
                    iterator.remove();
                }
            }
        }
        // The recursion waits until the iteration has finished, because a nested call changing the
        // list while this iterator is still open would make the iterator fail on its next step.
        if (needClose != null) {
            for (String id : needClose) {
                closeOrgNode(id);
            }
        }
        // Each level of the recursion calls notifyDataSetChanged again, so a deep close refreshes
        // several times.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    @Override
    public int getItemViewType(int position) {
        Object object = items.get(position);
        if (object instanceof User) {
            return 0;
        } else if (object instanceof OrganizationBean) {
            return 1;
        } else return 2;
    }

    /**
     * Returns null for any out-of-range position instead of throwing.
     */
    public Object getObject(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        } else return items.get(position);
    }

    /**
     * 返回指定组织节点的所有子节点个数（包括下级节点）
     */
    public int getOrgNodeChildCount(int position, OrganizationBean bean) {

        // A null bean at position 0 means the root, whose subtree is the whole list.
        if (position == 0 && bean == null) return items.size();
        int result = 0;//匹配的子节点数目
        Object object = null;
        boolean isFinish = false;
        // Scans from the row after the department. Each user in the department counts 1, and the
        // department's own status row counts 1. A sub-department counts itself plus its subtree,
        // which it gets by recursion, and i then jumps past that subtree. The scan stops at a user
        // of the parent department, at a sibling department, or at any other status row. Example:
        // for [D, U1(D), S(parent D), U2(S), E(sibling of D)], the call at 1 counts U1, adds S
        // plus U2 to reach 3, then stops at E.
        for (int i = position; i < items.size(); i++) {
            object = items.get(i);
            if (object instanceof User) {
                User user = (User) object;
                if ((user.getmDepartment() + EmptyTextProvider.getEmptyString()).equals(bean.mId)) {
                    result++;
                    continue;
                }
                if ((user.getmDepartment() + EmptyTextProvider.getEmptyString()).equals(bean.mParentId)) {
                    isFinish = true;
                }
            } else if (object instanceof OrganizationBean) {
                OrganizationBean temp = (OrganizationBean) object;
                if (temp.getmParentId().equals(bean.mId)) {
                    int sub = getOrgNodeChildCount(i + 1, temp);
                    result += sub + 1;
                    i += sub;
                    continue;
                }
                if (temp.getmParentId().equals(bean.getmParentId())) {
                    isFinish = true;
                }
            } else if (object instanceof AddressLoadStatus) {
                if (!((AddressLoadStatus) object).getId().equals(bean.getmId())) {
                    isFinish = true;
                } else {
                    result++;
                }
            }
            if (isFinish) {
                break;
            }
        }

        return result;

    }

    /**
     * 返回指定组织节点的直接子节点个数
     */
    public int getOrgNodeDirectChildCount(int position, OrganizationBean bean) {

        // Counts only direct children: users in the department, immediate sub-departments and its
        // own status row. Deeper rows are stepped over one by one, being neither counted nor a
        // reason to stop. The scan ends at a user of the parent department or at a sibling
        // department.
        if (position == 0 && bean == null) return items.size();
        int result = 0;//匹配的子节点数目
        Object object = null;
        for (int i = position; i < items.size(); i++) {
            object = items.get(i);
            if (object instanceof User) {
                User user = (User) object;
                if ((user.getmDepartment() + EmptyTextProvider.getEmptyString()).equals(bean.mId)) {
                    result++;
                } else if ((user.getmDepartment() + EmptyTextProvider.getEmptyString()).equals(bean.mParentId)) {
                    break;
                }
            } else if (object instanceof OrganizationBean) {
                OrganizationBean temp = (OrganizationBean) object;
                if (temp.getmParentId().equals(bean.mId)) {
                    result += 1;
                } else if (temp.getmParentId().equals(bean.getmParentId())) {
                    break;
                }
            } else if (object instanceof AddressLoadStatus) {
                if (((AddressLoadStatus) object).getId().equals(bean.getmId())) {
                    result++;
                }
            }
        }

        return result;

    }


    /**
     * First looks up the bean itself through indexOf, which uses equals. If that fails, it falls
     * back to the first department row with the same id, and returns -1 when there is none.
     */
    public int getOrgPosition(OrganizationBean bean) {
        int index = items.indexOf(bean);
        if (index != -1) {
            return index;
        }
        for (Object object : items) {
            if (object instanceof OrganizationBean) {
                OrganizationBean temp = (OrganizationBean) object;
                if (temp.getmId().equals(bean.getmId())) {
                    int i = items.indexOf(object);
                    return i;
                }
            }
        }
        return -1;
    }

    public int getShowMode() {
        return showMode;
    }

    /**
     * Inserts objects at p, shifting later rows down; p equal to the size appends. A null list, a
     * negative p, or a p beyond the size is logged and ignored. When there is no list yet, the
     * given list becomes the backing list itself.
     */
    public void insertData(List<Object> objects, int p) {
        if (objects == null || p < 0) {
            Log.w(logTag, "illegal p:" + p);
            return;
        }
        if (items == null) {
            items = objects;
            notifyItemRangeInserted(p, objects.size());
        } else {
            if (items.size() < p) {
                Log.w(logTag, "insert p is illegal:" + p + "," + items.size());
                return;
            }
            items.addAll(p, objects);
            notifyItemRangeInserted(p, objects.size());
        }

    }

    /**
     * Out-of-range positions are ignored, so the list and the notification never disagree.
     */
    public void remove(int p) {
        if (p < 0 || p >= getItemCount()) {
            return;
        }
        items.remove(p);
        notifyItemRemoved(p);
    }

    public void setMode(int mode) {
        // OR-ing means modes build up over calls; no call here can clear a bit.
        modeFlags = modeFlags | mode;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setShowMode(int mode) {
        showMode = mode;
    }


    /**
     * If the status object is already in the list (found by equals), only its row is refreshed.
     * Otherwise a new status row is added: the status with id "0" goes at the end, and any other
     * status goes right after its department's subtree. For example, a department at index 4 with
     * 3 counted rows below it puts the status at 4+1+3 = 8.
     */
    public void updateLoadStatus(AddressLoadStatus status, OrganizationBean bean) {
        if (status == null) {
            return;
        }
        String pid = status.getId();
        int index = items.indexOf(status);
        if (index == -1) {//列表中不存在pid的加载状态
            if ("0".equals(pid)) {//如果是根节点则直接加入尾部
                items.add(status);
                notifyItemInserted(items.size() - 1);
                return;
            }
            int i = getOrgPosition(bean);

            // Any other status row is inserted after the org's row plus the count
            // getOrgNodeChildCount returns from the position after it.
            int p = i + 1 + getOrgNodeChildCount(i + 1, bean);
            items.add(p, status);
            notifyItemInserted(p);

        } else {
            notifyItemChanged(index);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        // viewType was fixed when the holder was made from getItemViewType, so it matches the
        // class of the object cast below.
        Object object = items.get(position);
        if (baseViewHolder.viewType == 0) {//用户项
            UserViewHolder viewHolder = (UserViewHolder) baseViewHolder;
            User user = (User) object;
            // Always the same user as above. It is kept in a field because isForbidden and
            // isUserSelected use it, and it is stored as the row tag for the click listener.
            selectedUser = (User) getObject(position);
            // Contacts who are already friends get a marker string added after their name.
            boolean isFriend = UserManager.getInstance().contactersContainsKey(user.getName());
            String orgNameString = EmptyTextProvider.getEmptyString();
            if (isFriend) {
                orgNameString = ResourceUtils.getString(context, R.string.friend_flag);
            }
            if (showFullName) {
                viewHolder.nameView.setText(user.getDisplayName() + orgNameString);
            } else {
                viewHolder.nameView.setText(user.getDisplayNameWithoutOrgAndGroup() + orgNameString);
            }
            viewHolder.nameView.setTag(user);
            GlideImageManager.getInstance().displayUserAvatar(user, viewHolder.avatarView);
            viewHolder.securityView.setVisibility(View.GONE);//目录不显示保密标志
            String userRemark = "";
            if (user.getNewGroup().size() > 0) {// 从用户所属的多个组织中取当前部门对应的职务
                for (OrgDepBean orgDepBean : user.getNewGroup()) {
                    // The ids are compared as strings; if several groups match, the last one's
                    // duty wins.
                    if (String.valueOf(user.getmDepartment()).equals(String.valueOf(orgDepBean.getId()))) {
                        userRemark = orgDepBean.getDuty();
                    }
                }
            }
            if (TextUtils.isEmpty(userRemark)) {
                viewHolder.remarkView.setVisibility(View.GONE);
            } else {
                viewHolder.remarkView.setText(userRemark);
                viewHolder.remarkView.setVisibility(View.VISIBLE);
            }
            //this level
            OrganizationBean bean = EnterpriseManager.getInstance().getOrganizationById(user.getmDepartment() + EmptyTextProvider.getEmptyString());
            // A user sits one level deeper than its department. For a level-2 department, the
            // padding is (2+1)×23dp. The padding stays 0 when the department is unknown or
            // modeFlags bit 1 is set, and that 0 also resets a recycled row.
            int padding = 0;
            if (bean != null) {
                if ((modeFlags & 1) == 0) padding = (bean.getLevel() + 1) * indentPerLevel;
            }

            viewHolder.rowView.setPadding(padding, 0, 0, 0);
            viewHolder.rowView.setOnClickListener(clickListener);
            viewHolder.groupCountView.setVisibility(View.GONE);

            if (7 == showMode) {//是否显示选择框
                viewHolder.selectView.setVisibility(View.VISIBLE);
                // The tag strings record on the view which icon is showing: forbidden, selected or
                // unselected.
                if (isForbidden(selectedUser)) {
                    viewHolder.selectView.setImageResource(R.drawable.ic_user_forbidden);
                    viewHolder.selectView.setTag("forbidden");
                    viewHolder.rowView.setClickable(false);
                } else {
                    if (UserManager.getInstance().isUserSelected(selectedUser)) {
                        viewHolder.selectView.setTag("ic_user_selected");
                        viewHolder.selectView.setImageResource(R.drawable.ic_user_selected);
                    } else {
                        viewHolder.selectView.setTag("ic_user_unselect");
                        viewHolder.selectView.setImageResource(R.drawable.ic_user_unselect);
                    }
                }
            } else {
                viewHolder.selectView.setVisibility(View.GONE);
            }
            // The key is the hash of UserListAdapter's tag key, so listeners must read the tag
            // with that same key.
            viewHolder.rowView.setTag(UserListAdapter.viewTagKey.hashCode(), selectedUser);
        } else if (baseViewHolder.viewType == 1) {//组织机构项
            OrgViewHolder viewHolder = (OrgViewHolder) baseViewHolder;
            OrganizationBean bean = (OrganizationBean) object;
            if (!TextUtils.isEmpty(bean.mDepartment)) {
                viewHolder.nameView.setText(bean.mDepartment);
            } else {
                viewHolder.nameView.setText(ResourceUtils.getString(context, R.string.org_un_set));
            }
            // The count uses a format string, and the arrow points down when the department is
            // expanded and right when it is collapsed.
            viewHolder.countView.setText(ResourceUtils.getString(context, R.string.number, bean.mCount));
            Drawable drawable;
            if (bean.isExpanded()) {
                drawable = context.getResources().getDrawable(R.drawable.arrow_down, null);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.arrow_right, null);
            }
            // setCompoundDrawables draws using the bounds already on the drawable, so they must be
            // set first or the arrow will not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.countView.setCompoundDrawables(null, null, drawable, null);
            // A department is indented by its own level, one step less than the users below it.
            viewHolder.rowView.setPadding(bean.getLevel() * indentPerLevel, 0, 0, 0);
            viewHolder.nameView.setTag(bean);
            viewHolder.rowView.setOnClickListener(clickListener);
        } else {
            AddressLoadStatus status = (AddressLoadStatus) object;
            StatusViewHolder viewHolder = (StatusViewHolder) baseViewHolder;
            // Status 0 shows the load-on-click text, 2 shows load complete, and any other value
            // shows loading.
            switch (status.getStatus()) {
                case 0:
                    viewHolder.statusView.setText(ResourceUtils.getString(context, R.string.load_after_click));
                    break;
                case 2:
                    viewHolder.statusView.setText(ResourceUtils.getString(context, R.string.load_complete));
                    break;
                default:
                    viewHolder.statusView.setText(ResourceUtils.getString(context, R.string.loading));
            }
            // Status rows at level 0, or any status row when modeFlags bit 1 is set, get zero
            // padding.
            if ((modeFlags & 1) == 0 && status.getLevel() > 0) {
                viewHolder.rowView.setPadding((status.getLevel() + 1) * indentPerLevel, 0, 0, 0);
            } else {
                viewHolder.rowView.setPadding(0, 0, 0, 0);
            }
            viewHolder.rowView.setOnClickListener(clickListener);
            viewHolder.statusView.setTag(status);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Chooses the layout by view type; attachToRoot is false because RecyclerView attaches the
        // row itself.
        if (viewType == 1) {
            return new OrgViewHolder(inflater.inflate(R.layout.select_org_item, viewGroup, false), viewType);
        } else if (viewType == 0) {
            return new UserViewHolder(inflater.inflate(R.layout.contact_expand_item, viewGroup, false), viewType);
        } else return new StatusViewHolder(inflater.inflate(R.layout.address_load_status, viewGroup, false), viewType);
    }

    public static class UserViewHolder extends BaseViewHolder {

        View rowView;
        TextView nameView, remarkView, groupCountView;
        ImageView dividerView, avatarView, selectView, securityView;

        public UserViewHolder(View view, int type) {
            super(view, type);
            rowView = view;
            nameView = view.findViewById(R.id.contact_name_txt);
            dividerView = view.findViewById(R.id.alphabetic_divide_img);
            remarkView = view.findViewById(R.id.contact_remark_txt);
            avatarView = view.findViewById(R.id.contact_head_img);
            securityView = view.findViewById(R.id.security_img);
            groupCountView = view.findViewById(R.id.group_user_number);
            selectView = view.findViewById(R.id.address_is_select_view);
        }
    }

    /**
     * Keeps the view type on the holder so onBindViewHolder can branch on it.
     */
    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        int viewType;

        public BaseViewHolder(View view, int type) {
            super(view);
            viewType = type;
        }
    }

    public static class OrgViewHolder extends BaseViewHolder {

        View rowView;
        TextView nameView, countView;

        public OrgViewHolder(View view, int type) {
            super(view, type);
            rowView = view;
            nameView = view.findViewById(R.id.name);
            countView = view.findViewById(R.id.count);
        }
    }

    public static class StatusViewHolder extends BaseViewHolder {

        View rowView;
        TextView statusView;

        public StatusViewHolder(View view, int type) {
            super(view, type);
            rowView = view;
            statusView = view.findViewById(R.id.tv_status);
        }
    }
}
