/*
 * Decides in onInterceptTouchEvent who owns each gesture. A DOWN finds the row under the finger
 * and starts it, and a mostly sideways MOVE past touch slop on a swipe-enabled row takes the
 * gesture over. onTouchEvent then feeds the drag distance to that row and, on release, its
 * horizontal velocity. Rows report opening and closing through onRowOpened and onRowClosed, so
 * openedRow names the one open row.
 */
package ak.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ListView;

/**
 * A ListView whose rows (DisplayUtil, made by SwipeMenuAdapter) open a menu when swiped left.
 * The list passes a sideways drag on to the row under the finger. Only one row is open at a time:
 * opening a row, or touching elsewhere, closes the one open before.
 */
public class SwipeMenuListView extends ListView {
    private final Interpolator openInterpolator = new DecelerateInterpolator();
    private final Interpolator closeInterpolator = new DecelerateInterpolator();
    private final int touchSlop;
    private final int maxFlingVelocity;
    private DisplayUtil openedRow;
    private DisplayUtil touchRow;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * Set when a DOWN only closed an open row; onTouchEvent then swallows the rest of that
     * gesture.
     */
    private boolean closingTap;

    public interface OnMenuItemClickListener {
        /** position: the row; index: the item's place in the row's menu. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public SwipeMenuListView(Context context) {
        super(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    public Interpolator getOpenInterpolator() {
        return openInterpolator;
    }

    public Interpolator getCloseInterpolator() {
        return closeInterpolator;
    }

    /** Called by a row that opens: the row open before closes. */
    void onRowOpened(DisplayUtil row) {
        if (openedRow != null && openedRow != row) {
            openedRow.closeMenu();
        }
        openedRow = row;
    }

    void onRowClosed(DisplayUtil row) {
        // Only the row on record clears it, so a close reported by a row that was already replaced
        // does not forget the newer open row.
        if (openedRow == row) {
            openedRow = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                closingTap = false;
                startVelocity(event);
                touchRow = rowAt((int) downX, (int) downY);
                // A touch on the open row itself passes through, so that row can be dragged shut
                // or its menu clicked.
                if (openedRow != null && openedRow != touchRow && openedRow.isOpen()) {
                    // A touch elsewhere closes the open row and is used up doing so.
                    openedRow.closeMenu();
                    touchRow = null;
                    closingTap = true;
                    return true;
                }
                if (touchRow != null) {
                    touchRow.swipeStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // For example, with a slop of 24 px, dx 30 and dy 10 starts a swipe, while dx 30
                // and dy 40 stays with the list for vertical scrolling.
                if (touchRow != null && touchRow.isSwipeEnable() && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (closingTap) {
            return true;
        }
        if (!swiping) {
            // Without a swipe, the list scrolls and handles clicks as usual.
            return super.onTouchEvent(event);
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The row gets the total distance since DOWN, not the step since the last MOVE.
                touchRow.swipeMove(event.getX() - downX);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float velocity = 0;
                if (velocityTracker != null) {
                    // The speed is in pixels per second, capped at the system's maximum fling
                    // speed; a cancel also ends the swipe with this speed.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    velocity = velocityTracker.getXVelocity();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                touchRow.swipeEnd(velocity);
                swiping = false;
                return true;
            default:
                return true;
        }
    }

    private void startVelocity(MotionEvent event) {
        // A tracker left from an earlier gesture that never became a swipe is released before a
        // new one is obtained.
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
    }

    private DisplayUtil rowAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // ListView children hold only the visible rows, so the child index is the adapter position
        // minus the first visible one; for example, position 12 with 10 first visible is child 2.
        View child = getChildAt(position - getFirstVisiblePosition());
        // Headers or other non-row children give null, so no swipe starts on them.
        return child instanceof DisplayUtil ? (DisplayUtil) child : null;
    }

    /** Closes the open row, if any. */
    public void closeOpenedMenu() {
        if (openedRow != null) {
            openedRow.closeMenu();
        }
    }
}
