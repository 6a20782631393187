// Stand-in for baoyz's PullRefreshLayout (com.baoyz.widget), which no registry serves as a jar.
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps one scrolling content view. Pulling the content down past a threshold while it is at its top starts
 * a refresh: the refreshing state is set, a spinner shows above the content and the listener's onRefresh
 * runs. setRefreshing(false) ends it. setRefreshing(true) from code shows the state without calling the
 * listener. The refresh style only selects the indicator's look in the library; here it is kept.
 */
public class PullRefreshLayout extends FrameLayout {
    public static final int STYLE_SMARTISAN = 4;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private int refreshStyle;
    private ProgressBar indicator;
    private final int touchSlop;
    private final int triggerDistance;
    private float downY;
    private boolean dragging;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * The stored style is never read, so every style shows the same platform ProgressBar spinner;
     * the library instead swaps in a different indicator drawing for each style.
     */
    public void setRefreshStyle(int type) {
        refreshStyle = type;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        View target = getTarget();
        if (target != null) {
            // The content jumps straight to or from its refresh offset, with no animation, whereas
            // the library animates the content back into place.
            target.setTranslationY(refreshing ? triggerDistance : 0);
        }
        if (refreshing) {
            ensureIndicator().setVisibility(VISIBLE);
        } else if (indicator != null) {
            indicator.setVisibility(GONE);
        }
    }

    private ProgressBar ensureIndicator() {
        if (indicator == null) {
            indicator = new ProgressBar(getContext());
            indicator.setIndeterminate(true);
            indicator.setVisibility(GONE);
            addView(indicator, new LayoutParams(triggerDistance * 2 / 3, triggerDistance * 2 / 3,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        return indicator;
    }

    /** The content: the first child that is not the indicator. */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != indicator) {
                return child;
            }
        }
        return null;
    }

    private boolean canPull() {
        View target = getTarget();
        return isEnabled() && !refreshing && target != null && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (canPull() && ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View target = getTarget();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!canPull()) {
                    return false;
                }
                dragging = true;
                if (target != null) {
                    target.setTranslationY(Math.max(0, (ev.getY() - downY) / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging && !refreshing) {
                    dragging = false;
                    if ((ev.getY() - downY) / 2 >= triggerDistance) {
                        setRefreshing(true);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else if (target != null) {
                        target.setTranslationY(0);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (target != null && !refreshing) {
                    target.setTranslationY(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
