/*
 * A CommonDialog built on the dialog_more_options layout, whose list is filled by a MenuAdapter
 * and reports taps through the given item listener.
 */
package ak.im.ui.view;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListView;

import carrot.chat.com.R;

public class MenuDialog extends CommonDialog{

    private ListView listView;

    public MenuDialog(Context context) {
        super(context, R.layout.dialog_more_options);
        bindViews();
    }

    private void bindViews() {
        listView = findViewById(R.id.dialog_list);
    }

    public void setAdapter(MenuAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
