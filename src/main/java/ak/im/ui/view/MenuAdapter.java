/*
 * Shows each string of a MenuDialog as one row of the text_item layout, in list order, with the
 * position as its id.
 */
package ak.im.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import carrot.chat.com.R;

/**
 * The rows of a MenuDialog: one text option per row.
 */
public class MenuAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<String> options;

    public MenuAdapter(Context context, List<String> options) {
        this.inflater = LayoutInflater.from(context);
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public String getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text is replaced; the layout must hold tv_op_item.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.text_item, parent, false);
        TextView textView = view.findViewById(R.id.tv_op_item);
        textView.setText(options.get(position));
        return view;
    }
}
