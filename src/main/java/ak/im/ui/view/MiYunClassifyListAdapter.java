/*
 * A BaseAdapter that lists classify items as rows of a title and a bracketed count. setData
 * replaces the adapter's own list, and getView inflates or reuses a row through a ViewHolder kept
 * in the row's tag, then binds the item. The click and long-click listeners stored on the adapter
 * are attached to each row's container at bind time, so rows bound after a setter call pick up the
 * new listener.
 */
package ak.im.ui.view;

import ak.im.module.AsimMiYunClassifyItem;
import ak.im.utils.ResourceUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import carrot.chat.com.R;

import java.util.ArrayList;
import java.util.List;

public class MiYunClassifyListAdapter extends BaseAdapter {

    /**
     * Owned by the adapter; setData copies into it rather than keeping the caller's list.
     */
    private List<AsimMiYunClassifyItem> items = new ArrayList<>();

    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    public MiYunClassifyListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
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
        // The position doubles as the id, so ids do not follow an item across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AsimMiYunClassifyItem item = (AsimMiYunClassifyItem) getItem(position);
        ViewHolder holder;
        View v;

        // A null convertView means a fresh row; a recycled row carries its holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.miyun_classify_item,parent, false);
            holder.container = v.findViewById(R.id.miyun_classify_item_view);
            holder.titleView = v.findViewById(R.id.miyun_classify_item_title);
            holder.countView = v.findViewById(R.id.miyun_classify_item_count);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        // Overwritten on each bind, so the title's tag matches the row's current item even after
        // recycling.
        holder.titleView.setTag(item);

        // Directory ids 0 and 1 show fixed localized names; every other id shows the item's own
        // name.
        if(item.getDirectoryId() == 0)
            holder.titleView.setText(ResourceUtils.getString(holder.titleView.getContext(), R.string.miyun_classify_default));
        else if(item.getDirectoryId() == 1)
            holder.titleView.setText(ResourceUtils.getString(holder.titleView.getContext(), R.string.miyun_classify_collection));
        else
            holder.titleView.setText(item.getName());

        holder.titleView.setSingleLine();
        // Same as TruncateAt.END.
        holder.titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        holder.countView.setText(ResourceUtils.getString(holder.countView.getContext(), R.string.left_bracket_number_right_bracket, item.getCount()));

        holder.container.setOnClickListener(clickListener);
        holder.container.setOnLongClickListener(longClickListener);
        return v;
    }

    private class ViewHolder {
        LinearLayout container;
        TextView titleView;
        TextView countView;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Does not call notifyDataSetChanged; callers must do so for the list to redraw.
     */
    public void setData(ArrayList<AsimMiYunClassifyItem> items){
        this.items.clear();
        this.items.addAll(items);
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }
}
