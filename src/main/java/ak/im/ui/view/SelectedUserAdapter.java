/*
 * Shows the avatars of chosen chat targets, held as a mixed list of User, GroupUser and Group
 * objects. add, remove, clear and setmTargets change the backing list without redrawing, so
 * callers must call notifyDataSetChanged afterwards. getSelectedJids turns the same list into
 * identifiers.
 */
package ak.im.ui.view;

import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.im.sdk.manager.GlideImageManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import carrot.chat.com.R;

import java.util.ArrayList;

public class SelectedUserAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Object> data;
    private LayoutInflater inflater;

    private static class SelectedUserHolder {
        private ImageView avatar;
    }

    public SelectedUserAdapter(Context context, ArrayList<Object> data) {
        this.context = context;
        this.data = data;
        // The string matches Context.LAYOUT_INFLATER_SERVICE, so this yields the context's layout
        // inflater.
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    /**
     * Does nothing on a null list. Duplicates are not checked, so callers that want unique entries
     * should test contains first.
     */
    public void add(User u) {
        if (this.data == null) {
            return;
        }
        this.data.add(u);
    }

    public void clear() {
        if (this.data == null) {
            return;
        }
        this.data.clear();
    }

    /**
     * Matching uses the elements' equals method; a null list matches nothing.
     */
    public boolean contains(User time) {
        if (this.data == null) {
            return false;
        }
        return this.data.contains(time);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the live list, so changes made through it are seen by the adapter.
     */
    public ArrayList<Object> getData() {
        return data;
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Users and group users contribute their JID and groups their name. Other object types are
     * skipped, so the result can be shorter than the list.
     */
    public ArrayList<String> getSelectedJids() {
        ArrayList<String> selectedJids = new ArrayList<>(this.data.size());
        for (Object o : data) {
            if (o instanceof User)
                selectedJids.add(((User) o).getJID());
            else if (o instanceof GroupUser)
                selectedJids.add(((GroupUser) o).getJID());
            else if (o instanceof Group)
                selectedJids.add(((Group) o).getName());
        }
        return selectedJids;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object o = getItem(position);
        SelectedUserHolder holder = null;
        if (convertView == null) {
            holder = new SelectedUserHolder();
            convertView = inflater.inflate(R.layout.selected_user_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_img);
            convertView.setTag(holder);
        } else {
            holder = (SelectedUserHolder) convertView.getTag();
        }
        // The item is stored on the avatar view so code holding the view can recover which target
        // it shows.
        holder.avatar.setTag(o);
        if(o instanceof User){
            GlideImageManager.getInstance().displayUserAvatar(((User) o).getName(), holder.avatar);
        }else if(o instanceof GroupUser){
            GlideImageManager.getInstance().displayUserAvatar(((GroupUser) o).getName(), holder.avatar);
        }else {
            GlideImageManager.getInstance().displayGroupAvatar((Group) o, holder.avatar);
        }
        return convertView;
    }

    /**
     * Removes the first element equal to o and leaves the list unchanged if none matches.
     */
    public void remove(Object o) {
        if (this.data == null) {
            return;
        }
        this.data.remove(o);
    }

    /**
     * Replaces the backing list without redrawing.
     */
    public void setmTargets(ArrayList<Object> mTargets) {
        this.data = mTargets;
    }
}
