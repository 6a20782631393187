package ak.im.ui.view;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of one list row: the item views shown (left to right) when the row is swiped left,
 * the row's content view, and a view type that tells menus of different kinds apart.
 */
public class SwipeMenu {
    private final Context context;
    private final List<View> menuItems = new ArrayList<>();
    private int viewType;
    private View contentView;

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(View item) {
        menuItems.add(item);
    }

    public List<View> getMenuItems() {
        return menuItems;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }
}
