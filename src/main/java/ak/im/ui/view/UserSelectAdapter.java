/*
 * Shows a list of user names as selectable rows whose checked state lives in a boolean array that
 * runs parallel to names and is indexed by position. Both the list and the array are the objects
 * the caller passed in, kept by reference. Each row's root carries its position as a tag along
 * with the listener set through setClickListener. handleItemClick flips the flag at a position and
 * rebinds that row, and getSelectedCount and getSelectedNameList read the flags back.
 */
package ak.im.ui.view;

import ak.im.module.User;
import ak.im.modules.display_name.OrgDepartmentManger;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.UserManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import carrot.chat.com.R;

import display.UserDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class UserSelectAdapter extends RecyclerView.Adapter {
    private List<String> names;
    private LayoutInflater inflater;
    private boolean[] selectedFlags;
    private Context context;
    private View.OnClickListener clickListener;
    public UserSelectAdapter(Context context, ArrayList<String> names, boolean[] selectedFlags){
        this.context=context;
        this.names=names;
        this.selectedFlags=selectedFlags;
        this.inflater=LayoutInflater.from(context);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout params on the root of simple_user_item are dropped when
        // it is inflated.
        return new UserViewHolder(inflater.inflate(R.layout.simple_user_item,null));
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserViewHolder uh=(UserViewHolder)holder;
        String name=names.get(position);
        User u = UserManager.getInstance().getUserInfoByName(name);
        // An unknown user shows blank texts, but the avatar is still requested by name below.
        if (u != null) {
            uh.nickName.setText(UserDisplayUtils.getUserDisplayNameWithoutOrgGroup(u));
            uh.orgName.setText(OrgDepartmentManger.getUserSimpleOrgName(u));
        } else {
            uh.nickName.setText("");
            uh.orgName.setText("");
        }
        GlideImageManager.getInstance().displayUserAvatar(name, uh.avatar);
        if (isSelected(position)) {
            uh.selectIcon.setImageResource(R.drawable.ic_user_selected);
        } else uh.selectIcon.setImageResource(R.drawable.ic_user_unselect);
        uh.selectIcon.setVisibility(View.VISIBLE);
        // The position tag lets the shared click listener tell which row was clicked.
        uh.itemRoot.setTag(position);
        uh.itemRoot.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return names==null?0:names.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Always 1 for positions inside the list; 2 is returned only for a position past the end.
        if (position<names.size())
            return 1;
        return 2;
    }

    public int getSelectedCount(){
        if (selectedFlags==null) return 0;
        // Counts over the whole flag array, whose length may differ from the size of names.
        int c=selectedFlags.length,sum=0;
        for (int i=0;i<c;i++){
            if (selectedFlags[i])
                sum++;
        }
        return sum;
    }

    public ArrayList<String> getSelectedNameList(){
        ArrayList<String> list=new ArrayList<>();
        if (selectedFlags==null) return list;
        int c=selectedFlags.length;
        // Each set flag is mapped to the name at the same index, so a set flag beyond the end of
        // names makes names.get throw IndexOutOfBoundsException.
        for (int i=0;i<c;i++){
            if (selectedFlags[i])
                list.add(names.get(i));
        }
        return list;
    }

    public void handleItemClick(int position){
        if (names!=null&&names.size()>position) {
            // The current user's own row is never toggled; the whole name must equal the
            // configured username.
            if (names.get(position).equals(AppConfigManager.getInstance().getUsername()))
                return;
        }
        // An out-of-range position leaves the flags untouched, but that row is still told to
        // rebind.
        if (selectedFlags!=null&&selectedFlags.length>position)
            selectedFlags[position]=!selectedFlags[position];
        notifyItemChanged(position);
    }

    public boolean isSelected(int position){
        if (selectedFlags==null) return false;
        // Positions past the end of the flag array count as unselected.
        if (selectedFlags.length<=position) return false;
        return selectedFlags[position];
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder{
        TextView nickName,orgName;
        ImageView avatar,selectIcon;
        View itemRoot;
        public UserViewHolder(View itemRoot) {
            super(itemRoot);
            nickName=itemRoot.findViewById(R.id.tv_nick);
            orgName=itemRoot.findViewById(R.id.tv_org);
            avatar=itemRoot.findViewById(R.id.iv_avatar);
            selectIcon=itemRoot.findViewById(R.id.iv_select);
            this.itemRoot=itemRoot;
        }
    }
}
