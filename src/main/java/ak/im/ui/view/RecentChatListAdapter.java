/*
 * Renders recent chat history entries as list rows and, when multi-choice is on, shows whether
 * each contact or group is in the selection list held by UserManager. getView resolves each
 * ChatHisBean by its chat type: "single" (a contact, or the private cloud when both ends are the
 * current user), "feedback" or "group". It then fills in the name, avatar and badges, and finally
 * works out read-only status and the selection icon. updateSelection repeats the same lookup to
 * toggle an entry in that shared selection, which is capped at 50. Rows whose contact or group
 * can't be found are blanked by clearRow.
 */
package ak.im.ui.view;

import carrot.chat.com.R;

import ak.im.module.AKSessionBean;
import ak.im.module.ChatHisBean;
import ak.im.module.Group;
import ak.im.module.ReadOnlyInfo;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import ak.im.utils.StringResUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class RecentChatListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ChatHisBean> chatHisList;
    private boolean hideOnlyReadIcon;
    /**
     * Defaults to true, which hides every selection icon until setSingleChoose(false) is called.
     */
    private boolean singleChoose = true;

    public RecentChatListAdapter(Context context, List<ChatHisBean> chatHisList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.chatHisList = chatHisList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView, which indexes the list directly, is not
        // reached while the list is null.
        return this.chatHisList != null ? this.chatHisList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return this.chatHisList != null ? this.chatHisList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ChatHisBean chatBean = this.chatHisList.get(i);
        RecentChatViewHolder holder;
        // Views are reused through the holder stored in the tag, so each branch below has to reset
        // every widget it might have changed on an earlier row.
        if (view == null) {
            view = inflater.inflate(R.layout.recent_chat_list_item, null);
            holder = new RecentChatViewHolder();
            holder.contactName = view.findViewById(R.id.contact_name_txt);
            holder.avatarImg = view.findViewById(R.id.contact_avatar_img);
            holder.securityImg = view.findViewById(R.id.security_img);
            holder.pureVoiceImg = view.findViewById(R.id.iv_pure_voice);
            holder.disableSendImg = view.findViewById(R.id.iv_disable_send_msg);
            holder.groupMember = view.findViewById(R.id.group_member);
            holder.onlyReadStatus = view.findViewById(R.id.only_read_status);
            holder.serverId=view.findViewById(R.id.server_id);
            holder.selectImg = view.findViewById(R.id.is_select_img);
            holder.cantSelect = view.findViewById(R.id.cant_select);
            view.setTag(holder);
        } else {
            holder = (RecentChatViewHolder) view.getTag();
        }
        // These two views are reset for every row, because neither clearRow nor the group and
        // feedback branches touch them.
        holder.cantSelect.setVisibility(View.GONE);holder.serverId.setVisibility(View.GONE);
        User temp = null;
        String userName = chatBean.getWith();
        String myJid=chatBean.getFrom();
        String n = null;
        Group chatGroup = null;

        if ("single".equals(chatBean.getChatType())) {
            holder.groupMember.setVisibility(View.GONE);
            boolean isPrivateCloud=false;
            // A chat is shown as the private cloud only when both the sender and the peer are the
            // current user; it then gets a fixed title and drawable instead of contact data.
            if (UserManager.getInstance().isUserMebyJID(myJid)&&UserManager.getInstance().isUserMebyJID(userName)){
                temp = UserManager.getInstance().getPrivateCloud();
                isPrivateCloud=true;
            }else {
                temp = UserManager.getInstance().getUserIncontacters(userName);
            }
            // The contact is missing, so the row is blanked and returned before the read-only and
            // selection steps.
            if (temp == null) {
                Log.e("RecentChatListAdapter", "the user in chat his been does not exists:" + userName);
                clearRow(view, holder);
                return view;
            }
            n = temp.getDisplayName();
            if (isPrivateCloud)
                n= StringResUtils.getStrByResId(R.string.ak_cloud);

            holder.contactName.setText(n);
            if (!TextUtils.isEmpty(temp.getBindingID())) {
                holder.securityImg.setVisibility(View.VISIBLE);
            } else holder.securityImg.setVisibility(View.INVISIBLE);
            if (isPrivateCloud)
                GlideImageManager.getInstance().loadImageFromResource(holder.avatarImg,R.drawable.private_cloud);
            else
                GlideImageManager.getInstance().displayUserAvatar(temp, holder.avatarImg);
            // The server id label appears only when the name has text after a '#'. For example,
            // "alice#srv" splits into 2 parts and shows the label, while "alice#" splits into just
            // ["alice"] because split drops trailing empty strings.
            if (temp.getName().contains("#")){
                String[] sp=temp.getName().split("#");
                if (sp.length>1) {
                    holder.serverId.setVisibility(View.VISIBLE);
                    holder.serverId.setText(UserManager.getInstance().getShowServerIdWithAkeyIdByUserName(temp));
                }
            }

            holder.pureVoiceImg.setVisibility(View.GONE);
            holder.disableSendImg.setVisibility(View.GONE);
        } else if ("feedback".equals(chatBean.getChatType())) {
            holder.groupMember.setVisibility(View.GONE);
            temp = UserManager.getInstance().loadFeedBackUser();
            // The feedback master sees a fixed title from resources; everyone else sees the
            // feedback user's display name.
            String title = AppConfigManager.getInstance().isFeedBackMaster() ? ResourceUtils.getString(context, R.string.feedback_title) : temp.getDisplayName();
            n = title;
            holder.contactName.setText(n);
            GlideImageManager.getInstance().displayUserAvatar(temp, holder.avatarImg);
            holder.securityImg.setVisibility(View.INVISIBLE);

            holder.pureVoiceImg.setVisibility(View.GONE);
            holder.disableSendImg.setVisibility(View.GONE);
        } else if ("group".equals(chatBean.getChatType())) {
            // The stored peer name is turned into the group's simple name, and the group is looked
            // up by that simple name.
            String gname = GroupManager.getInstance().getSimpleNameByGroupname(userName);

            chatGroup = GroupManager.getInstance().getGroupBySimpleName(gname);
            if (chatGroup == null) {
                Log.e("RecentChatListAdapter", "the group in chat his been does not exists.");
                clearRow(view, holder);
                return view;
            }
            if (chatGroup.isSecurity()) {
                holder.securityImg.setVisibility(View.VISIBLE);
            } else holder.securityImg.setVisibility(View.INVISIBLE);
            if (chatGroup.isOnlyAudio()) {
                holder.pureVoiceImg.setVisibility(View.VISIBLE);
            } else holder.pureVoiceImg.setVisibility(View.GONE);
            if (chatGroup.isOnlyOwnerVoice()){
                holder.disableSendImg.setVisibility(View.VISIBLE);
            }else holder.disableSendImg.setVisibility(View.GONE);
            // The member count text is filled in, but the view is hidden on the next line, so it
            // never shows.
            holder.groupMember.setText(chatGroup.getMemberMap().size() + ResourceUtils.getString(context, R.string.x_p));
            holder.groupMember.setVisibility(View.GONE);
            n = chatGroup.getNickName();
            holder.contactName.setText(n);
            GlideImageManager.getInstance().displayGroupAvatar(chatGroup, holder.avatarImg);
        } else {
            holder.pureVoiceImg.setVisibility(View.GONE);
            holder.disableSendImg.setVisibility(View.GONE);
            Log.w("RecentChatListAdapter", "other chat typ1e:" + chatBean.getChatType());
        }
        boolean isOnlyRead = false;
        // Read-only state: the current user or the assistant is never read-only. Otherwise a
        // read-only configuration that is both open and forced marks every row read-only; if not,
        // the session's own flag decides, and a row with no session stays false.
        if (!TextUtils.isEmpty(userName)) {
            AKSessionBean aks = SessionManager.getInstance().getAKSession(userName);
            //是否为只读状态
            if (UserManager.getInstance().isMeOrAssistant(userName)) {
                isOnlyRead = false;
            } else {
                ReadOnlyInfo readOnlyInfo = AppConfigManager.getInstance().getReadOnlyInfo();
                if (readOnlyInfo != null && readOnlyInfo.isFunc_open() && readOnlyInfo.isForceUse()) {
                    isOnlyRead = true;
                }else{
                    if (aks!=null)
                        isOnlyRead = aks.isReadStatus();
                }
            }
        }
        // In multi-choice mode, contacts are selectable except the feedback master. Groups are
        // selectable only when the current user is owner or manager; otherwise the "can't select"
        // label replaces the icon. A row of unknown type has neither a user nor a group, so it
        // keeps a visible unselected icon.
        if (!singleChoose){
            holder.selectImg.setVisibility(View.VISIBLE);
            boolean select=false;
            if (temp!=null){
                if (!temp.isFeedBackMaster()){
                    select=isSelectedItem(temp);
                }else
                    holder.selectImg.setVisibility(View.GONE);
            }else{
                if(chatGroup!=null){
                    if (!chatGroup.isOwnerOrManager(UserManager.getInstance().getUserMe().getJID())){
                        holder.cantSelect.setVisibility(View.VISIBLE);
                        holder.selectImg.setVisibility(View.GONE);
                    }else
                        select=isSelectedItem(chatGroup);
                }
            }
            // The icon image is set even when the icon was hidden above; only its visibility
            // decides whether it appears.
            if (select)
                holder.selectImg.setImageResource(R.drawable.ic_user_selected);
            else
                holder.selectImg.setImageResource(R.drawable.ic_user_unselect);
        }else{
            holder.selectImg.setVisibility(View.GONE);
        }

        holder.onlyReadStatus.setVisibility(isOnlyRead && !hideOnlyReadIcon ? View.VISIBLE : View.GONE);
        // Every row ends with the security badge hidden, which overrides whatever the branches
        // above set.
        holder.securityImg.setVisibility(View.GONE);
        // The display name is stored under the transform_view tag so it can be read from the view
        // later; clearRow sets this tag to null.
        view.setTag(R.id.transform_view, n);
        return view;
    }

    public boolean isSingleChoose() {
        return singleChoose;
    }

    /**
     * The item may be a User or a Group; membership is checked in UserManager's shared selection.
     */
    private boolean isSelectedItem(Object item) {
        return UserManager.getInstance().isUserSelected(item);
    }

    /**
     * clearRow leaves serverId and cantSelect alone, because getView has already hidden both
     * before any early return.
     */
    private void clearRow(View view, RecentChatViewHolder holder) {
        holder.contactName.setText("");
        holder.avatarImg.setImageDrawable(null);
        holder.securityImg.setVisibility(View.INVISIBLE);
        holder.pureVoiceImg.setVisibility(View.GONE);
        holder.disableSendImg.setVisibility(View.GONE);
        holder.groupMember.setVisibility(View.GONE);
        holder.onlyReadStatus.setVisibility(View.GONE);
        holder.selectImg.setVisibility(View.GONE);
        view.setTag(R.id.transform_view, null);
    }

    /**
     * A null list is ignored; otherwise the caller's list replaces the current one by reference
     * and the view is refreshed.
     */
    public void refreshList(List<ChatHisBean> chatHisBeans) {
        if (chatHisBeans != null) {
            chatHisList = chatHisBeans;
            notifyDataSetChanged();
        }
    }

    public void setNeedHideOnlyReadIcon(boolean needHideOnlyReadIcon) {
        hideOnlyReadIcon = needHideOnlyReadIcon;
    }

    public void setSingleChoose(boolean singleChoose) {
        this.singleChoose = singleChoose;
    }

    /**
     * Returns true only when the entry's selection was actually toggled. It returns false for
     * feedback chats, unknown chat types, missing contacts, groups the current user doesn't own or
     * manage, and additions past the cap. It changes only UserManager's list and sends no
     * notification, so any redraw must be triggered by the caller.
     */
    public boolean updateSelection(ChatHisBean bean) {
        Object o = null;
        String userName = bean.getWith();
        UserManager userManager=UserManager.getInstance();
        if ("single".equals(bean.getChatType())) {
            if (userManager.isUserMebyJID(bean.getFrom()) && userManager.isUserMebyJID(userName)){
                o=userManager.getPrivateCloud();
            }else {
                o = userManager.getUserIncontacters(userName);
            }
        } else if ("feedback".equals(bean.getChatType())) {
            return false;
        }else if ("group".equals(bean.getChatType())){
            o= GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(userName));
            if (o==null||!((Group)o).isOwnerOrManager(userManager.getUserMe().getJID()))
                return false;
        }
        if (o == null) return false;
        if (!userManager.isUserSelected(o)) {
            // With 50 entries already selected, a new addition is refused, but deselecting still
            // works because removal skips this check.
            if (userManager.getSelectedUserList().size() >= 50) return false;
            userManager.addSelectedUserIntoList(o);
        } else {
            userManager.removeSelectedUser(o);
        }
        return true;
    }

    public class RecentChatViewHolder {
        public TextView groupMember;
        public TextView contactName;
        public TextView cantSelect;
        public TextView onlyReadStatus,serverId;
        public ImageView avatarImg;
        public ImageView securityImg;
        public ImageView pureVoiceImg;
        public ImageView disableSendImg;
        public ImageView selectImg;
    }
}
