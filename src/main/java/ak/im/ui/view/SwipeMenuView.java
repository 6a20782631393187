/*
 * Lays a SwipeMenu's item views out side by side, each wired to report its index when clicked. The
 * owner sets the row position through setPosition, and getPosition hands it to whoever handles the
 * click.
 */
package ak.im.ui.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The menu part of a swipe row: the menu's item views side by side. A click on an item tells the
 * listener (with this view, the menu and the item's index) and closes the row.
 */
public class SwipeMenuView extends LinearLayout implements SwipeMenuBridge {
    private final SwipeMenu mMenu;
    private final SwipeMenuListView listView;
    private SwipeItemClickListener onItemClickListener;
    private int position;

    public interface SwipeItemClickListener {
        void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
    }

    public SwipeMenuView(SwipeMenu menu, SwipeMenuListView listView) {
        super(menu.getContext());
        this.mMenu = menu;
        this.listView = listView;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int index = 0;
        for (View item : menu.getMenuItems()) {
            final int itemIndex = index++;
            // An item view can have only one parent, so an item kept from a menu view built
            // earlier is detached before it is added here.
            if (item.getParent() instanceof ViewGroup) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            item.setOnClickListener(v -> onItemClick(itemIndex));
        }
    }

    private void onItemClick(int index) {
        // The listener is told before the row starts closing.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, mMenu, index);
        }
        // A row parent closes just itself; otherwise the list closes whichever row it has open.
        if (getParent() instanceof DisplayUtil) {
            ((DisplayUtil) getParent()).closeMenu();
        } else if (listView != null) {
            listView.closeOpenedMenu();
        }
    }

    public SwipeMenu getmMenu() {
        return mMenu;
    }

    @Override
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnSwipeItemClickListener(SwipeItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
