package ak.im.ui.view;

/**
 * A list adapter that decides row by row whether the row can be swiped open.
 */
public interface SwipeEnableAdapter {
    boolean getSwipEnableByPosition(int position);
}
