/*
 * Backs a group picker list whose items mix Group rows and plain String rows, each inflated from
 * its own layout. Each Group row shows name, member count, avatar and status icons, and greys out
 * and disables groups where the current user can't send. When selectMode is nonzero, a selection
 * icon reflects membership in selectedGroups. That map is created and seeded only by refreshList
 * in mode 1, so the selection methods depend on refreshList having run in that mode. Click
 * listeners and the read-only hint flag are read when rows are bound.
 */
package ak.im.ui.view;

import ak.im.module.AKSessionBean;
import ak.im.module.Group;
import ak.im.module.ReadOnlyInfo;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import ak.view.CircleImageView;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import carrot.chat.com.R;

import java.util.ArrayList;

/**
 * group list dialog custom adapter
 *
 */
public class GroupsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Object> items;
    private View.OnClickListener clickListener = null;
    private View.OnLongClickListener longClickListener = null;
    /**
     * 0 hides selection icons; any other value shows them, and 1 also makes refreshList seed the
     * current selection.
     */
    private short selectMode = 0;
    /**
     * When true, only groups the current user owns or manages can be selected; other groups show a
     * cant-select label instead of the icon.
     */
    private boolean restrictSelect = false;//是否需要筛选selectable属性

    /**
     * Selected groups keyed by the hash code of each group's simple name, so lookups, inserts and
     * removals must all derive the key the same way.
     */
    private SparseArray<Group> selectedGroups;

    private boolean showOnlyRead=false;//是否显示“仅可读”的提示

    public GroupsAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public GroupsAdapter(Context context, ArrayList<Object> items, short selectMode, boolean restrictSelect) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.selectMode = selectMode;
        this.restrictSelect = restrictSelect;
    }

    // 1: not selected, 2: selected
    private short getSelectState(Group g){
        if(g == null){
            return 1;
        }
        // Returns only 1 or 2; 2 means a group whose simple name has the same hash is in the map.
        if(this.selectedGroups.get(g.getSimpleName().hashCode()) == null){
            return 1;
        }else{
            return 2;
        }
    }

    /**
     * Removes every selection and redraws so all icons return to the unselected image.
     */
    public void deselectAll(){
        this.selectedGroups.clear();
        notifyDataSetChanged();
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

    @Override
    public int getItemViewType(int position) {
        // Group rows are type 0 and every other item is type 1, matching the two layouts so a
        // recycled view always carries the holder its branch expects.
        String type = getItem(position) instanceof Group ? "0":"1";
            return Integer.parseInt(type);
            }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, so recycling never
        // hands a text row to a group bind.
        return 2;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object o = getItem(position);
        boolean isGroup = o instanceof Group;
        GroupViewHolder groupHolder = null;
        TextViewHolder txtHolder = null;
        if (convertView == null) {
            if (isGroup) {
                convertView = inflater.inflate(R.layout.group_item, null);
                groupHolder = new GroupViewHolder();
                groupHolder.name = (TextView) convertView.findViewById(R.id.group_name);
                groupHolder.memberCount = (TextView) convertView.findViewById(R.id.group_member_num);
                groupHolder.avatar = (CircleImageView) convertView.findViewById(R.id.group_avatar_img);
                groupHolder.selectIcon = (ImageView)convertView.findViewById(R.id.iv_select);
                groupHolder.pureVoiceIcon = (ImageView)convertView.findViewById(R.id.iv_pure_voice);
                groupHolder.disableSendIcon = (ImageView)convertView.findViewById(R.id.iv_disable_send_msg);
                groupHolder.onlyReadStatus = (TextView)convertView.findViewById(R.id.only_read_status);
                groupHolder.cantSelect = (TextView)convertView.findViewById(R.id.cant_select);
                convertView.setTag(groupHolder);
            } else {
                convertView = inflater.inflate(R.layout.txt_item, null);
                txtHolder = new TextViewHolder();
                txtHolder.text = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(txtHolder);
            }
        } else {
            if(isGroup) {
                groupHolder = (GroupViewHolder)convertView.getTag();
            } else {
                txtHolder = (TextViewHolder) convertView.getTag();
            }
        }

        if(isGroup) {
            Group g = (Group) o;
            String groupNameText = g.getNickName();
            // Sending is disabled when the current user is banned in the group. Otherwise owners
            // and managers are always enabled, and any other member is disabled only if the group
            // lets just the owner speak. For example, a manager in an owner-voice-only group stays
            // enabled.
            boolean isDisable = false;
            if(g.isMemberBanSpeak(AppConfigManager.getInstance().getUsername())){
                isDisable = true;
            }else if(g.isOwnerOrManager(AppConfigManager.getInstance().getUsername())){
                isDisable = false;
            }else{
                isDisable = g.isOnlyOwnerVoice();
            }
            // Reset on every bind because a recycled row may still show the label from an earlier
            // restricted group.
            groupHolder.cantSelect.setVisibility(View.GONE);
            groupHolder.name.setText(groupNameText);
            groupHolder.name.setTextColor(context.getResources().getColor(isDisable?R.color.lightgray:R.color.darkgray));
            // The member count is hidden for groups whose member-hide setting limits the current
            // user; otherwise it shows the size of the member map.
            if(GroupManager.getInstance().isLimitedByMemberHideProperty(g.getSimpleName())){
                groupHolder.memberCount.setVisibility(View.GONE);
            }else {
                int memberCount = g.getMemberMap().size();
                groupHolder.memberCount.setText(String.format(ResourceUtils.getString(context, R.string.people), memberCount));
                groupHolder.memberCount.setVisibility(View.VISIBLE);
            }
            if(selectMode == 0){
                groupHolder.selectIcon.setVisibility(View.INVISIBLE);
            }else{
                // Ownership here is checked against the logged-in user's name from the user
                // manager, while the ban and enable checks above use the configured username.
                boolean isOwner = g.isOwnerOrManager(UserManager.getInstance().getUserMe().getName());
                // In restricted mode, a group the user doesn't own or manage gets the cant-select
                // label in place of the icon and skips the state image.
                if(restrictSelect && (!isOwner)){
                    groupHolder.selectIcon.setVisibility(View.GONE);
                    groupHolder.cantSelect.setVisibility(View.VISIBLE);
                }else {
                    //select icon is hidden when sending is disabled.
                    groupHolder.selectIcon.setVisibility(isDisable?View.INVISIBLE:View.VISIBLE);
                    //set state image.
                    short s = getSelectState(g);
                    // Any state other than 2 shows the unselected image.
                    if(s == 1){
                        groupHolder.selectIcon.setImageResource(R.drawable.ic_user_unselect);
                    }else if(s == 2){
                        groupHolder.selectIcon.setImageResource(R.drawable.ic_user_selected);
                    }else{
                        groupHolder.selectIcon.setImageResource(R.drawable.ic_user_unselect);
                    }
                }
            }
            //sending is disabled: banned member, or only owner may speak.
            if(isDisable){
                groupHolder.disableSendIcon.setVisibility(View.VISIBLE);
            }else{
                groupHolder.disableSendIcon.setVisibility(View.GONE);
            }
            // The long-click listener is attached only when one is set and is never cleared from a
            // recycled row.
            if(this.longClickListener != null){
                convertView.setOnLongClickListener(this.longClickListener);
            }
            groupHolder.name.setTag(g);
            GlideImageManager.getInstance().displayGroupAvatar(g,groupHolder.avatar);
            if(clickListener != null)convertView.setOnClickListener(clickListener);
            // Comes after attaching the click listener because setting a click listener makes the
            // view clickable; this line then turns disabled groups back to unclickable.
            convertView.setClickable(!isDisable);
            // Audio-only groups lose the selection icon in every mode, and become unclickable
            // whenever a select mode is on, overriding the clickable flag set just above.
            if(g.isOnlyAudio()){
                groupHolder.pureVoiceIcon.setVisibility(View.VISIBLE);
                //audio-only groups can't be selected
                if(selectMode != 0){
                    convertView.setClickable(false);
                }
                groupHolder.selectIcon.setVisibility(View.INVISIBLE);
            }else{
                groupHolder.pureVoiceIcon.setVisibility(View.GONE);
            }
            AKSessionBean akSession =
                    SessionManager.getInstance().getAKSession(g.getName());
            // When the hint is requested it starts visible and stays on only if the read-only
            // feature is both open and forced. Otherwise it follows the session's read status, and
            // a group with no session shows no hint. With the hint turned off, it is always
            // hidden.
            boolean isOnlyReadVisible=true;
            if(showOnlyRead){
                ReadOnlyInfo roinfo=AppConfigManager.getInstance().getReadOnlyInfo();
                if(roinfo==null || !roinfo.isFunc_open() || !roinfo.isForceUse()){
                    isOnlyReadVisible=akSession!=null?akSession.isReadStatus():false;
                }
            }else{
                Log.i("GroupsAdapter","akSession is null and group is "+g.getName());
                isOnlyReadVisible=false;
            }
            groupHolder.onlyReadStatus.setVisibility(isOnlyReadVisible?View.VISIBLE:View.GONE);
        } else {
            // Non-group items are cast to String and shown as plain text.
            txtHolder.text.setText((String) o);
        }
        return convertView;
    }

    /**
     * Toggles the group's membership in the selection map. Returns true when the group has just
     * become selected, and false when it was deselected or is null.
     */
    public boolean switchSelectedState(Group g){
        if(g == null) {
            Log.w("GroupsAdapter"," g is null");
            return false;
        }
        short state = getSelectState(g);
        if(state == 1){
            this.selectedGroups.put(g.getSimpleName().hashCode(),g);
        }else{
            this.selectedGroups.remove(g.getSimpleName().hashCode());
        }
        notifyDataSetChanged();
        return state == 1;
    }

    public void refreshList(ArrayList<Object> list) {
        this.items = list;
        // Only mode 1 creates the map and merges in groups already chosen elsewhere. Existing
        // entries are kept, so repeated refreshes add to the selection without removing any.
        if(selectMode == 1){
            if(this.selectedGroups == null){
                this.selectedGroups = new SparseArray<>();
            }
            for(Object o : UserManager.getInstance().getSelectedUserList()){
                if(o instanceof  Group){
                    Group g = (Group) o;
                    this.selectedGroups.put(g.getSimpleName().hashCode(),g);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only String rows and groups where the current user is banned are skipped; every other group,
     * including owner-voice-only and audio-only ones, is added.
     */
    public void selectAll(){
        for(Object o : this.items){
            if(o instanceof String)
                continue;
            Group g = (Group)o;
            if(g.isMemberBanSpeak(AppConfigManager.getInstance().getUsername()))
                continue;
            this.selectedGroups.put(g.getSimpleName().hashCode(),g);
        }
        notifyDataSetChanged();
    }

    /**
     * Takes effect on the next bind; no redraw is triggered here.
     */
    public void setNeedShowOnlyRead(boolean isNeed){
        this.showOnlyRead=isNeed;
    }

    /**
     * Listeners are attached to each group row as it is bound, so set them before the list is
     * shown or before a redraw.
     */
    public void setOnClickListener(View.OnClickListener listener){
        this.clickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener){
        this.longClickListener = listener;
    }

    class GroupViewHolder {
        private TextView name;


        private TextView memberCount;
        private CircleImageView avatar;
        private ImageView selectIcon,pureVoiceIcon,disableSendIcon;
        private TextView onlyReadStatus;
        private TextView cantSelect;
    }

    public class TextViewHolder {
        TextView text;
    }
}
