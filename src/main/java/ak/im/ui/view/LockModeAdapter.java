/*
 * Lists lock mode choices, each a label paired with an integer mode, as text rows in which the
 * second-to-last row is drawn red and the rest gray when there are more than two rows. Rows are
 * recycled through a holder stored as the view tag, and the text color is set on every bind so a
 * reused row does not keep the wrong color.
 */
package ak.im.ui.view;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import carrot.chat.com.R;

import java.util.List;

public class LockModeAdapter extends BaseAdapter {
    private List<LockModeItem> items;
    private Context context;

    public LockModeAdapter(List<LockModeItem> items, Context context) {
        this.items = items;
        this.context = context;
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LockModeItem item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lock_mode_item, null);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.lock_mode_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.label.setText(item.label);

        // Example: with four items position 2 is red; with two or fewer items every row is gray.
        if (getCount() > 2 && position == getCount() - 2) {
            // Context.getColor exists from API 23; older versions go through Resources.getColor,
            // which takes no theme.
            if (Build.VERSION.SDK_INT >= 23) {
                holder.label.setTextColor(context.getColor(R.color.akc_color_button_red));
            } else {
                holder.label.setTextColor(context.getResources().getColor(R.color.akc_color_button_red));
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                holder.label.setTextColor(context.getColor(R.color.gray));
            } else {
                holder.label.setTextColor(context.getResources().getColor(R.color.gray));
            }
        }


        return convertView;
    }

    @Override
    public LockModeItem getItem(int position) {
        // Returns null when there is no list, which getCount reports as zero rows.
        return items == null ? null : items.get(position);
    }

    private static class ViewHolder {
        TextView label;
    }

    /**
     * The MODE_ constants are 1 to 4; mode holds whatever value the caller passes and the adapter
     * itself never reads it.
     */
    public static class LockModeItem {
        public String label;
        public int mode;

        public static int MODE_FIRST = 1;
        public static int MODE_SECOND = 2;
        public static int MODE_THIRD = 3;
        public static int MODE_FOURTH = 4;

        public LockModeItem(int mode, String label) {
            this.label = label;
            this.mode = mode;
        }
    }
}
