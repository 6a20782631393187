/*
 * Turns a ViewPager's own dragging on or off with one flag, while setCurrentItem still changes
 * pages.
 */
package ak.im.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping between pages can be turned off (setSwipe(false)); pages then change
 * only through setCurrentItem.
 */
public class NonSwipeableViewPager extends ViewPager {
    private boolean swipe = true;

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipe(boolean swipe) {
        this.swipe = swipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When off, the pager never takes the gesture, so touches reach the page's children.
        return swipe && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When off, the pager ignores touches it gets directly, so it never drags.
        return swipe && super.onTouchEvent(event);
    }
}
