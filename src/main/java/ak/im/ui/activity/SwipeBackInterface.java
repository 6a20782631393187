package ak.im.ui.activity;

import ak.im.ui.view.SwipeBackLayout;

/**
 * An activity that the user can close by dragging it from the left edge.
 */
public interface SwipeBackInterface {
    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    /** Slides the activity out and finishes it. */
    void scrollToFinishActivity();
}
