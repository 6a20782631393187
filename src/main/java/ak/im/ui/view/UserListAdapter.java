/*
 * Adapts a list of User objects into address-book rows, each showing a nickname, an optional
 * department line, a gender icon and an avatar, and recycles rows through a view holder kept in
 * the view tag. mode sets the row form. Value 7 shows a selection icon whose state comes from
 * isDisabled and from UserManager's selection. Any other value, including the default 3, hides
 * that icon and shows the group-and-nickname text instead. Names in the actives set, and the
 * logged-in user, count as disabled. Each row view also carries its User under a tag keyed by
 * viewTagKey's hash code.
 */
package ak.im.ui.view;

import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.UserManager;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import carrot.chat.com.R;

import java.util.List;
import java.util.Set;

public class UserListAdapter extends BaseAdapter {
    /**
     * currentView, currentUser and holder are overwritten on each getView call, so they describe
     * only the row bound most recently.
     */
    View currentView = null;
    private User currentUser;
    UserViewHolder holder = null;
    public static String viewTagKey = "view_tag_key";
    private List<User> users;
    private LayoutInflater inflater;
    private Context context;
    /**
     * May be null, in which case only the logged-in user is disabled.
     */
    private Set<String> selectedNames;

    private int mode = 3;

    public UserListAdapter(Context context, List<User> users, Set<String> actives) {
        this.users = users;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.selectedNames = actives;
    }

    @Override
    public int getCount() {
        // The list must be non-null; there is no null check here.
        return this.users.size();
    }

    @Override
    public User getItem(int itemId) {
        return this.users.get(itemId);
    }

    @Override
    public long getItemId(int itemId) {
        return itemId;
    }

    class UserViewHolder {
        TextView nickname;
        TextView akeyIdText;
        TextView remarkText;
        TextView dutyText;
        ImageView avatar;
        ImageView genderIcon;
        ImageView selectIcon;
        View remarkLayout;
        View akeyIdLayout;
    }

    /**
     * Returns true for the logged-in user and for any name in selectedNames, so users already
     * chosen elsewhere cannot be picked again.
     */
    private boolean isDisabled(User user){
        if(AppConfigManager.getInstance().getUsername().equals(user.getName())) {
            return true;
        }
        // if select one, disable
        if(selectedNames == null){
            return false;
        }
        else {
            if(selectedNames.contains(user.getName())){
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup group) {
        currentUser = getItem(pos);
        // Views are looked up only when a row is first inflated; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            currentView = inflater.inflate(R.layout.address_book_item, null);
            holder = new UserViewHolder();
            holder.nickname = (TextView) currentView
                    .findViewById(R.id.address_book_nickname_txt);
            holder.akeyIdText = (TextView) currentView
                    .findViewById(R.id.address_book_akeyid_txt);
            holder.akeyIdLayout = currentView
                    .findViewById(R.id.address_book_akeyid_layout);
            holder.remarkText = (TextView) currentView.findViewById(R.id.address_book_remark_txt);
            holder.dutyText = (TextView) currentView.findViewById(R.id.tv_2);
            holder.remarkLayout = currentView.findViewById(R.id.address_book_remark_layout);
            holder.avatar = (ImageView) currentView.findViewById(R.id.address_book_avatar);
            holder.genderIcon = (ImageView) currentView.findViewById(R.id.address_book_gender);
            holder.selectIcon = (ImageView) currentView.findViewById(R.id.address_is_select_view);
            currentView.setTag(holder);
        } else {
            currentView = convertView;
            holder = (UserViewHolder) currentView.getTag();
        }
        holder.nickname.setTag(currentUser);
        String remark = currentUser.getRemark();
        // Both the ID row and the remark row are hidden on every bind, so a recycled row never
        // shows stale values there.
        holder.akeyIdLayout.setVisibility(View.GONE);
        holder.remarkLayout.setVisibility(View.GONE);

        String duty = currentUser.getDutyDepart();
        if (TextUtils.isEmpty(duty)) {
            holder.dutyText.setVisibility(View.GONE);
        } else {
            holder.dutyText.setVisibility(View.VISIBLE);
            holder.dutyText.setText(duty);
        }
        String gender = currentUser.getGender();
        // Exact, case-sensitive match; any other value, including null, hides the icon.
        if ("Female".equals(gender)) {
            holder.genderIcon.setVisibility(View.VISIBLE);
            holder.genderIcon.setImageResource(R.drawable.sex_woman_icon);
        } else if ("Male".equals(gender)) {
            holder.genderIcon.setVisibility(View.VISIBLE);
            holder.genderIcon.setImageResource(R.drawable.sex_man_icon);
        } else {
            holder.genderIcon.setVisibility(View.GONE);
        }
        // select mode
        if (7 == mode) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            if(isDisabled(currentUser)){
                holder.selectIcon.setImageResource(R.drawable.ic_user_forbidden);
                holder.selectIcon.setTag("forbidden");
            }else if(UserManager.getInstance().isUserSelected(currentUser)){
                holder.selectIcon.setTag("ic_user_selected");
                holder.selectIcon.setImageResource(R.drawable.ic_user_selected);
            }else{
                holder.selectIcon.setTag("ic_user_unselect");
                holder.selectIcon.setImageResource(R.drawable.ic_user_unselect);
            }
            holder.nickname.setText(currentUser.getDisplayNickName());
        }else {
            holder.nickname.setText(currentUser.getGroupAndNickName());
            holder.selectIcon.setVisibility(View.GONE);
        }
        // Stores the user under the hash of viewTagKey, separate from the holder kept in the plain
        // tag.
        currentView.setTag(viewTagKey.hashCode(), currentUser);
        /**
         * 获取用户头像
         */
        GlideImageManager.getInstance().displayUserAvatar(currentUser, holder.avatar);
        return currentView;
    }

    /**
     * Only stores the value; rows already on screen change only once the adapter is redrawn.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
