/*
 * Binds contacts or group members into list rows in one of two modes, chosen by the low two bits
 * of the flag word: a contact mode with org remark, role badge and optional read or burn time, and
 * a select mode with a selection icon and read-only hint. getView asks getSectionCode and
 * getPositionForSection whether a row is the first of its letter group, and shows the header only
 * there. Selection state lives in the UserManager singleton, keyed by item object; selectAll,
 * deselectAll and updateSelection change it and then redraw. Setters such as
 * setSplitGroupOwnerAndManager, setBroadCast and initTimeMap change later binding, so they take
 * effect at the next redraw.
 */
package ak.im.ui.view;

import carrot.chat.com.R;

import ak.im.module.AKSessionBean;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.ReadOnlyInfo;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.modules.display_name.OrgDepartmentManger;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.ContextStringUtils;
import ak.im.utils.Log;
import ak.im.utils.StringResUtils;
import ak.im.utils.TimeUtils2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import display.UserDisplayUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 类说明： 用于显示联系人或群成员列表，支持选择模式
 */
public class ContactAdapter extends BaseAdapter {
    /**
     * Mode values compared with displayFlags & 0x03; any other value makes getView return null.
     */
    private static final int SHOW_TYPE_CONTACT = 1;
    private static final int SHOW_TYPE_SELECT = 2;

    private LayoutInflater inflater;
    private List<Object> items;
    /**
     * Bits 8 to 10 (0x100, 0x200, 0x400) are read in contact mode to pick the remark and name
     * text.
     */
    private int displayFlags;// 标志位：低两位为显示类型，高位为显示选项
    /**
     * Set once in the constructor; in contact mode groupMemberLongClickListener, when set,
     * replaces it on the row.
     */
    private final View.OnLongClickListener longClickListener;
    private View.OnLongClickListener groupMemberLongClickListener;
    private View.OnClickListener itemClickListener = null;
    /**
     * When true, owner and manager rows get their own headers at positions 0 and 1 instead of
     * letter headers, so the list must be ordered owner, managers, then the rest.
     */
    private boolean splitOwnerAndManager = false;
    /**
     * Names shown with the banned icon, drawn with the forbidden icon in select mode, and skipped
     * by selectAll; matching is by exact name.
     */
    private List<String> excludedNames;
    private Group group;
    /**
     * Shared between getView calls and overwritten on each bind; it holds the User of the row
     * being drawn, taken from the GroupUser for member rows.
     */
    private User currentUser;
    private GroupUser currentGroupUser;
    /**
     * Only select mode reads this; when false the read-only hint is always hidden.
     */
    private boolean needShowOnlyRead = false;

    /**
     * @param dataList 用户列表
     */
    public ContactAdapter(Context context, List<Object> dataList, int flag, View.OnLongClickListener longClickListener,
                          List<String> users, Group group) {
        // The list is held by reference, so a caller that changes it must call
        // notifyDataSetChanged or refreshList.
        this.items = dataList;
        this.longClickListener = longClickListener;
        inflater = LayoutInflater.from(context);
        displayFlags = flag;
        excludedNames = users;
        this.group = group;
    }

    /**
     * Keeps only the low two bits; for example a flag of 0x101 gives 1, contact mode, with the
     * read-time option bit set.
     */
    private int getViewType() {
        return displayFlags & 0x03;
    }

    /**
     * Maps user name to a millisecond time; until initTimeMap is called getTimeText returns null
     * and the time remark is hidden.
     */
    private HashMap<String, Long> timeMap;

    /**
     * Formats the stored time and the current time with the same calc format and compares the two
     * strings; if they match, the time counts as today and is formatted with the today pattern,
     * otherwise with the last-day pattern.
     */
    private String getTimeText(Context context, String item) {
        if (timeMap == null) return null;
        Long time = timeMap.get(item);
        if (time == null) return null;
        long localTime = TimeUtils2.getRightTime();
        Long destatime = time;
        String tc = TimeUtils2.getFormatedTime(destatime, ContextStringUtils.getString(context, R.string.sesstion_date_format_for_calc));
        String nc = TimeUtils2.getFormatedTime(localTime, ContextStringUtils.getString(context, R.string.sesstion_date_format_for_calc));
        if (tc.equals(nc)) {
            String diffc = TimeUtils2.getFormatedTime(time, ContextStringUtils.getString(context, R.string.read_burn_time_today_format));
            return diffc;//今天
        } else {
            String diffc = TimeUtils2.getFormatedTime(time, ContextStringUtils.getString(context, R.string.read_burn_time_last_day_format));
            return diffc;//非今天
        }
    }

    /**
     * 获取当前列表项目所属字符的顺序位置，用来放置字母分类条
     *
     * @param position
     * @return
     */
    private int getSectionCode(int position) {
        // Returns the char code of the first sort letter without upper-casing, -2 for the owner
        // and -1 for managers when splitting, and 27 for any other item type; for example sort
        // letters "B" give 66.
        Object item = items.get(position);
        if (item instanceof User)
            return ((User) item).getSortLetters().charAt(0);
        else if (item instanceof GroupUser) {
            // Negative codes never equal a character, so getPositionForSection can never match
            // them and the split branch in getView handles them by position.
            if (splitOwnerAndManager) {
                GroupUser groupUser = (GroupUser) item;
                if ("group_owner".equals(groupUser.getGroupRole())) {
                    return -2;
                } else if ("group_manager".equals(groupUser.getGroupRole())) {
                    return -1;
                } else {
                    return groupUser.getSortLetters().charAt(0);
                }
            } else
                return ((GroupUser) item).getSortLetters().charAt(0);
        }

        return 27;
    }

    private boolean isSelected(Object item) {
        return UserManager.getInstance().isUserSelected(item);
    }

    /**
     * @Description: (判断指定的用户是否是不可选择的)
     */
    private boolean isForbidden(User mTempUser) {
        // A null list or null user means nothing is forbidden; the scan stops at the first name
        // match.
        if (excludedNames == null || mTempUser == null) {
            return false;
        }
        int totalSize = excludedNames.size();
        for (int i = 0; i < totalSize; i++) {
            String tempName = this.excludedNames.get(i);
            if (mTempUser.getName().equals(tempName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes each item of this adapter from the shared selection, so selections of items not in
     * this list stay as they are.
     */
    public void deselectAll(boolean needNotify) {
        for (Object item : this.items) {
            UserManager.getInstance().removeSelectedUser(item);
        }
        if (needNotify) this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取指定分类字符首次出现的位置
     *
     * @param section
     * @return
     */
    public int getPositionForSection(int section) {
        // Scans from the top and returns the index of the first row whose upper-cased first sort
        // letter equals section, or -1; items that are neither User nor GroupUser count as '#'.
        for (int i = 0; i < getCount(); i++) {
            String sortStr;
            Object item = items.get(i);
            if (item instanceof User)
                sortStr = ((User) item).getSortLetters();
            else if (item instanceof GroupUser) {
                GroupUser groupUser = (GroupUser) item;
                // Owner and manager rows are skipped when splitting, so a letter header lands on
                // the first regular member with that letter.
                if (splitOwnerAndManager && ("group_owner".equals(groupUser.getGroupRole())
                        || "group_manager".equals(groupUser.getGroupRole())))
                    continue;
                sortStr = groupUser.getSortLetters();
            } else
                sortStr = null;

            int firstChar = '#';
            if (sortStr != null)
                firstChar = sortStr.toUpperCase().charAt(0);
            // For example, with rows sorted "A","B","B", section 66 returns 1, so only row 1 of
            // the two B rows gets the header.
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Instance fields rather than locals: contact mode keeps the last inflated row and its holder
     * here between calls.
     */
    View currentView = null;
    ContactViewHolder viewHolder = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object mContent = getItem(position);
        switch (getViewType()) {
            case SHOW_TYPE_CONTACT: {
                // A recycled row already carries its holder as a tag, so views are looked up only
                // when a row is first inflated.
                if (convertView == null) {
                    currentView = inflater.inflate(R.layout.contact_item, null);
                    viewHolder = new ContactViewHolder();
                    viewHolder.bannedView = (ImageView) currentView.findViewById(R.id.img_chat_banned);
                    viewHolder.nameView = (TextView) currentView.findViewById(R.id.contact_name_txt);
                    viewHolder.alphabeticView = (TextView) currentView.findViewById(R.id.alphabetic_txt);
                    viewHolder.alphabeticLayout = (LinearLayout) currentView.findViewById(R.id.ll_alphabetic);
                    viewHolder.remarkView = (TextView) currentView.findViewById(R.id.contact_remark_txt);
                    viewHolder.headView = (ImageView) currentView.findViewById(R.id.contact_head_img);
                    viewHolder.identificationText = (TextView) currentView.findViewById(R.id.identification_txt);
                    viewHolder.identificationIcon = (ImageView) currentView.findViewById(R.id.identification_icon);
                    currentView.setTag(viewHolder);
                } else {
                    currentView = convertView;
                    viewHolder = (ContactViewHolder) currentView.getTag();
                }
                if (longClickListener != null)
                    currentView.setOnLongClickListener(longClickListener);
                // Set after the plain listener so that, when both exist, the group-member listener
                // wins.
                if (groupMemberLongClickListener != null)
                    currentView.setOnLongClickListener(groupMemberLongClickListener);
                if (mContent instanceof User) {
                    currentUser = (User) mContent;
                    // The assistant account gets only its nickname; its remark and banned icon
                    // keep whatever the recycled row last showed.
                    if (AkeyChatUtils.isAKeyAssistant(currentUser.getJID())) {//AKEY客服账号特殊处理
                        viewHolder.nameView.setText(currentUser.getNickName());
                    } else {
                        viewHolder.nameView.setText(currentUser.getNickName());
                        viewHolder.remarkView.setText(OrgDepartmentManger.getUserSimpleOrgName(currentUser));
                        viewHolder.bannedView.setVisibility(isForbidden(currentUser) ? View.VISIBLE : View.GONE);
                    }
                    viewHolder.nameView.setTag(currentUser);
                } else if (mContent instanceof GroupUser) {
                    currentGroupUser = (GroupUser) mContent;
                    currentUser = currentGroupUser.getUser();
                    viewHolder.nameView.setText(UserDisplayUtils.getUserDisplayNameWithGroupProhibit(currentGroupUser, group));
                    viewHolder.remarkView.setText(OrgDepartmentManger.getGroupUserSimpleOrgName(currentGroupUser));//设置机构信息
                    viewHolder.nameView.setTag(R.id.cfragment_group_user_key, currentGroupUser);
                    // Member rows test the banned icon with contains on the GroupUser name, while
                    // User rows use isForbidden.
                    viewHolder.bannedView.setVisibility(excludedNames != null && excludedNames.contains(currentGroupUser.getName()) ?
                            View.VISIBLE : View.GONE);
                }

                // The role badge is shown only when the user has a role id, the role resolves and
                // identification is on for it; INVISIBLE in the other cases keeps the badge's
                // space in the row.
                if (!(TextUtils.isEmpty(currentUser.getUser_role_id()))) {
                    Role role = RoleManager.getInstance().getRoleByIdFromDam(currentUser.getUser_role_id());
                    if (role != null) {
                        if (RoleManager.getInstance().isOpenIdentification(role)) {
                            GlideImageManager.getInstance().displayUserIdentification(role, viewHolder.identificationIcon);
                            viewHolder.identificationText.setText(!TextUtils.isEmpty(role.getHead_shot_name()) ? role.getHead_shot_name() : "");
                            viewHolder.identificationText.setVisibility(View.VISIBLE);
                            viewHolder.identificationIcon.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.identificationText.setVisibility(View.INVISIBLE);
                            viewHolder.identificationIcon.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        viewHolder.identificationText.setVisibility(View.INVISIBLE);
                        viewHolder.identificationIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolder.identificationText.setVisibility(View.INVISIBLE);
                    viewHolder.identificationIcon.setVisibility(View.INVISIBLE);
                }
                GlideImageManager.getInstance().displayUserAvatar(currentUser, viewHolder.headView);
                // Keeps bits 8 to 15 of the flags; each boolean below tests its mask, so 0x300 is
                // true only when both the read bit and the burn bit are set.
                int showFlag = displayFlags & 0x0ff00;
                boolean showReadTime = ((showFlag & 0x100) == 0x100);
                boolean showBurnTime = ((showFlag & 0x200) == 0x200);
                boolean showRealName = ((showFlag & 0x300) == 0x300);
                boolean showNickName = ((showFlag & 0x400) == 0x400);

                // With no time option the remark is the org name, hidden when empty; with a name
                // option the name includes the org and the remark is hidden.
                if (!showReadTime && !showBurnTime) {
                    if (showRealName || showNickName) {
                        viewHolder.nameView.setText(UserDisplayUtils.getUserDisplayNameWithOrg(currentUser));
                        viewHolder.remarkView.setVisibility(View.GONE);
                    } else {
                        String remark = OrgDepartmentManger.getUserSimpleOrgName(currentUser);
                        if (TextUtils.isEmpty(remark)) {
                            viewHolder.remarkView.setVisibility(View.GONE);
                        } else {
                            viewHolder.remarkView.setVisibility(View.VISIBLE);
                            viewHolder.remarkView.setText(remark);
                        }
                    }
                } else {
                    // Burn time wins over read time when both bits are set; the remark is hidden
                    // when no time is stored for this user name.
                    String timeText = getTimeText(viewHolder.remarkView.getContext(), currentUser.getName());
                    int stringid = showBurnTime ? R.string.burn_time_x : R.string.read_time_x;
                    if (timeText != null) {
                        viewHolder.remarkView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.remarkView.setVisibility(View.GONE);
                    }
                    viewHolder.nameView.setText(UserDisplayUtils.getUserDisplayNameWithOrg(currentUser));
                    viewHolder.remarkView.setText(ContextStringUtils.getString(viewHolder.remarkView.getContext(), stringid, timeText));
                }

                // Cross-server names replace the remark with the server id text; for example
                // "alice#srv" splits into two parts and qualifies, while "alice#" splits into one
                // part and does not.
                if (currentUser != null && currentUser.getName().contains("#")
                        && currentUser.getName().split("#").length > 1) {
                    viewHolder.remarkView.setVisibility(View.VISIBLE);
                    viewHolder.remarkView.setText(UserManager.getInstance().
                            getShowServerIdWithAkeyIdByUserName(currentUser));
                }
                // Header text is the row's own sort letters, so every row in a group must share
                // the same first letter for the header to match.
                if (!splitOwnerAndManager) {//不拆分群主和管理员时按字母分组
                    if (position == getPositionForSection(getSectionCode(position))) {
                        viewHolder.alphabeticLayout.setVisibility(View.VISIBLE);
                        if (mContent instanceof User)
                            viewHolder.alphabeticView.setText(currentUser.getSortLetters());
                        else if (mContent instanceof GroupUser)
                            viewHolder.alphabeticView.setText(currentGroupUser.getSortLetters());
                    } else
                        viewHolder.alphabeticLayout.setVisibility(View.GONE);
                } else {
                    int sectionCode = getSectionCode(position);
                    if (sectionCode == -1) {
                        // The managers header is tied to position 1, so it appears only when one
                        // owner row sits at position 0 and the first manager right after it.
                        if (position == 1) {
                            viewHolder.alphabeticLayout.setVisibility(View.VISIBLE);
                            viewHolder.alphabeticView.setText(StringResUtils.getStrByResId(R.string.group_manager));
                        } else
                            viewHolder.alphabeticLayout.setVisibility(View.GONE);
                    } else if (sectionCode == -2) {
                        if (position == 0) {
                            viewHolder.alphabeticLayout.setVisibility(View.VISIBLE);
                            viewHolder.alphabeticView.setText(StringResUtils.getStrByResId(R.string.group_owner));
                        } else
                            viewHolder.alphabeticLayout.setVisibility(View.GONE);
                    } else {
                        if (position == getPositionForSection(sectionCode)) {
                            viewHolder.alphabeticLayout.setVisibility(View.VISIBLE);
                            if (mContent instanceof User)
                                viewHolder.alphabeticView.setText(currentUser.getSortLetters());
                            else if (mContent instanceof GroupUser)
                                viewHolder.alphabeticView.setText(currentGroupUser.getSortLetters());
                        } else {
                            viewHolder.alphabeticLayout.setVisibility(View.GONE);
                        }
                    }
                }

                // The click listener is set last and only when present, so a recycled row keeps
                // any listener it already had.
                if (itemClickListener != null)
                    currentView.setOnClickListener(itemClickListener);
                return currentView;
            }
            // Select mode uses the same layout but its own holder, so convertView must come from
            // this mode.
            case SHOW_TYPE_SELECT: {
                SelectViewHolder selectHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.contact_item, null);

                    selectHolder = new SelectViewHolder();
                    selectHolder.nameView = (TextView) convertView.findViewById(R.id.contact_name_txt);
                    selectHolder.alphabeticView = (TextView) convertView.findViewById(R.id.alphabetic_txt);
                    selectHolder.alphabeticLayout = (LinearLayout) convertView.findViewById(R.id.ll_alphabetic);
                    selectHolder.remarkView = (TextView) convertView.findViewById(R.id.contact_remark_txt);
                    selectHolder.headView = (ImageView) convertView.findViewById(R.id.contact_head_img);
                    selectHolder.selectView = (ImageView) convertView.findViewById(R.id.is_select_img);
                    selectHolder.readOnlyView = (TextView) convertView.findViewById(R.id.only_read_status);
                    selectHolder.otherServerView = (TextView) convertView.findViewById(R.id.other_server_hint);
                    convertView.setTag(selectHolder);
                } else {
                    selectHolder = (SelectViewHolder) convertView.getTag();
                }
                // Only the group-member long-click listener is attached in this mode; the
                // constructor's listener is never used here.
                if (groupMemberLongClickListener != null)
                    convertView.setOnLongClickListener(groupMemberLongClickListener);
                if (mContent instanceof User) {
                    currentUser = (User) mContent;
                    if (AkeyChatUtils.isAKeyAssistant(currentUser.getJID())) {//AKEY客服账号特殊处理
                        selectHolder.nameView.setText(currentUser.getNickName());
                    } else {
                        selectHolder.nameView.setText(UserDisplayUtils.getUserDisplayNameWithoutOrgGroup(currentUser));
                    }
                } else if (mContent instanceof GroupUser) {
                    currentGroupUser = (GroupUser) mContent;
                    currentUser = currentGroupUser.getUser();
                    selectHolder.nameView.setText(UserDisplayUtils.getGroupUserDisplayNameWithoutOrgGroup(currentGroupUser));
                }
                selectHolder.nameView.setTag(currentUser);
                GlideImageManager.getInstance().displayUserAvatar(currentUser, selectHolder.headView);

                final String organization = OrgDepartmentManger.getUserSimpleOrgName(currentUser);
                if (TextUtils.isEmpty(organization)) {
                    selectHolder.remarkView.setVisibility(View.GONE);
                } else {
                    selectHolder.remarkView.setVisibility(View.VISIBLE);
                    selectHolder.remarkView.setText(organization);
                }
                // Cross-server rows show the server id and the other-server hint and hide the
                // select icon, except in a broadcast group where they stay selectable.
                if (currentUser != null && currentUser.getName().contains("#")
                        && currentUser.getName().split("#").length > 1 && !isBroadCast) { // 跨服蒙版人
                    selectHolder.remarkView.setVisibility(View.VISIBLE);
                    selectHolder.remarkView.setText(UserManager.getInstance().
                            getShowServerIdWithAkeyIdByUserName(currentUser));
                    selectHolder.otherServerView.setVisibility(View.VISIBLE);
                    selectHolder.selectView.setVisibility(View.GONE);
                } else {
                    selectHolder.selectView.setVisibility(View.VISIBLE);
                    selectHolder.otherServerView.setVisibility(View.GONE);
                }
                // The string tags on the select icon record its state next to the drawable, so
                // code reading the view can tell forbidden, selected and unselected rows apart.
                if (isForbidden(currentUser)) {
                    selectHolder.selectView.setImageResource(R.drawable.ic_user_forbidden);
                    selectHolder.selectView.setTag("forbidden");
                } else {
                    if (isSelected(mContent)) {
                        selectHolder.selectView.setTag("ic_user_selected");
                        selectHolder.selectView.setImageResource(R.drawable.ic_user_selected);
                    } else {
                        selectHolder.selectView.setTag("ic_user_unselect");
                        selectHolder.selectView.setImageResource(R.drawable.ic_user_unselect);
                    }
                }
                // Uses letter grouping even when owner and manager splitting is on.
                if (position == getPositionForSection(getSectionCode(position))) {
                    selectHolder.alphabeticLayout.setVisibility(View.VISIBLE);
                    if (mContent instanceof User)
                        selectHolder.alphabeticView.setText(currentUser.getSortLetters());
                    else if (mContent instanceof GroupUser)
                        selectHolder.alphabeticView.setText(currentGroupUser.getSortLetters());
                } else {
                    selectHolder.alphabeticLayout.setVisibility(View.GONE);
                }

                // Shown when the feature is both open and forced; otherwise it follows the
                // session's read status, and a missing JID or session hides it.
                boolean showOnlyRead = true;
                if (needShowOnlyRead) {
                    ReadOnlyInfo readOnlyInfo = AppConfigManager.getInstance().getReadOnlyInfo();
                    // 功能开启且强制使用时始终显示，否则按会话状态决定
                    if (readOnlyInfo == null || !readOnlyInfo.isFunc_open()
                            || !readOnlyInfo.isForceUse()) {
                        if (currentUser != null && !TextUtils.isEmpty(currentUser.getJID())) {
                            AKSessionBean session = SessionManager.getInstance().getAKSession(currentUser.getJID());
                            if (session != null) {
                                showOnlyRead = session.isReadStatus();
                            } else {
                                showOnlyRead = false;
                                Log.i("ContactsAdapter", "akSession is null and jid is " + currentUser.getJID());
                            }
                        } else {
                            showOnlyRead = false;
                            Log.i("ContactsAdapter", "mTempUser is null or jid is empty");
                        }
                    }
                } else {
                    showOnlyRead = false;
                    Log.i("ContactsAdapter", "dont need to show onlyRead icon");
                }
                selectHolder.readOnlyView.setVisibility(showOnlyRead ? View.VISIBLE : View.GONE);
                return convertView;
            }
        }
        return null;
    }

    /**
     * Replaces the time map used by getTimeText; it takes effect at the next redraw.
     */
    public void initTimeMap(HashMap<String, Long> map) {
        this.timeMap = map;
    }

    /**
     * Swaps the backing list by reference and redraws at once.
     */
    public void refreshList(List<Object> list) {
        this.items = list;
        this.notifyDataSetChanged();
    }

    /**
     * Adds every item to the shared selection except User items whose name is in excludedNames;
     * GroupUser items are added without that check. The flag only decides whether to redraw.
     */
    public void selectAll(boolean broadcast) {
        for (Object item : this.items) {
            if (excludedNames != null && !excludedNames.isEmpty() && item instanceof User && excludedNames.contains(((User) item).getName()))
                continue;
            UserManager.getInstance().addSelectedUserIntoList(item);
        }
        if (broadcast) this.notifyDataSetChanged();
    }

    /**
     * 群组设置是否为广播类型
     *
     * @param broadCast true：是 false：否
     */
    public void setBroadCast(boolean broadCast) {
        // Read in select mode; when true, cross-server users stay selectable and keep the select
        // icon.
        isBroadCast = broadCast;
    }

    private boolean isBroadCast = false;

    public void setGroupMemberLongClickListener(View.OnLongClickListener l) {
        this.groupMemberLongClickListener = l;
    }

    public void setNeedShowOnlyRead(boolean needShow) {
        this.needShowOnlyRead = needShow;
    }

    public void setOnClickListener(View.OnClickListener l) {
        this.itemClickListener = l;
    }

    /**
     * Changes both section codes and header placement, so call it before the list is drawn.
     */
    public void setSplitGroupOwnerAndManager(boolean f) {
        splitOwnerAndManager = f;
    }

    //刷新某项数据的选择状态时调用
    public void updateSelection(Object user, boolean isSelect) {
        // Changes the shared selection for this one item, then redraws the whole list.
        if (isSelect) {
            UserManager.getInstance().addSelectedUserIntoList(user);
        } else {
            UserManager.getInstance().removeSelectedUser(user);
        }
        notifyDataSetChanged();
    }

    //刷新某项数据的选择状态时调用
    public void updateSelection(int position, boolean isSelect) {
        // Looks up the item at position and hands it to the object version; an out-of-range
        // position fails in the list lookup.
        Object user = getItem(position);
        updateSelection(user, isSelect);
    }

    /**
     * Holder for contact mode, kept as the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    class ContactViewHolder {
        TextView nameView;
        TextView alphabeticView;
        LinearLayout alphabeticLayout;
        TextView remarkView;
        ImageView headView;
        ImageView bannedView;
        ImageView identificationIcon;
        TextView identificationText;
    }

    /**
     * Holder for select mode, with the select icon, read-only hint and other-server hint that
     * contact mode does not use.
     */
    class SelectViewHolder {
        TextView nameView;
        TextView alphabeticView;
        LinearLayout alphabeticLayout;
        TextView remarkView;
        ImageView headView;
        ImageView selectView;
        TextView readOnlyView;
        TextView otherServerView;
    }
}
