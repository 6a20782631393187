package ak.im.ui.view;

/**
 * The menu of a swiped row, as seen by whoever handles its item clicks: it knows its row.
 */
public interface SwipeMenuBridge {
    /** The list position of the row this menu belongs to. */
    int getPosition();

    interface SwipeItemClickListener {
        /** index is the clicked item's place in the menu. */
        void onItemClick(SwipeMenuBridge closeable, SwipeMenu menu, int index);
    }
}
