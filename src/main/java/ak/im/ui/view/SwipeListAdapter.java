package ak.im.ui.view;

import android.widget.ListAdapter;

import java.util.List;

/**
 * A list adapter that SwipeMenuAdapter can wrap: it hands out its items, in list order.
 */
public interface SwipeListAdapter extends ListAdapter {
    List<Object> getBeans();
}
