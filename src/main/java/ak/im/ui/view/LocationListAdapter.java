/*
 * Shows an array of location strings as a list, one text row per entry, reusing recycled rows
 * through a holder kept in the view tag.
 */
package ak.im.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import carrot.chat.com.R;

public class LocationListAdapter extends BaseAdapter {
    private Context context;
    private String[] locations;

    public LocationListAdapter(Context context, String[] locations) {
        this.context = context;
        this.locations = locations;
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so the list reports no rows.
        return locations == null ? 0 : locations.length;
    }

    @Override
    public Object getItem(int position) {
        return locations[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String location = locations[position];
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent; the holder is attached as the tag so later recycled rows
            // skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.location_list_item, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.location_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(location);


        return convertView;
    }

    public class ViewHolder {
        TextView text;
    }
}
