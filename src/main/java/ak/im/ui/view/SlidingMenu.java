package ak.im.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * A side menu under the screen's content: its first child is the menu, its second the content.
 * Showing the menu slides the content right by the menu's width (80% of this layout); while the
 * menu shows, a tap on the content hides it. setSlidingEnabled(false) keeps the menu closed.
 */
public class SlidingMenu extends FrameLayout {
    private static final long ANIMATION_MS = 250;
    private boolean slidingEnabled = true;
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View getMenuView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View getContentView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View menu = getMenuView();
        if (menu != null) {
            int menuWidth = (int) (getMeasuredWidth() * 0.8f);
            menu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View content = getContentView();
        if (content != null) {
            content.setTranslationX(menuShowing ? menuWidth() : 0);
        }
    }

    private int menuWidth() {
        View menu = getMenuView();
        return menu == null ? 0 : menu.getMeasuredWidth();
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
        if (!enabled && menuShowing) {
            toggle(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While the menu shows, touches on the uncovered content are taken to close it.
        if (menuShowing && event.getX() > menuWidth()) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (menuShowing) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getX() > menuWidth()) {
                toggle();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Shows the menu if it is hidden, hides it if it shows, with animation. */
    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        boolean show = !menuShowing && slidingEnabled;
        if (show == menuShowing) {
            return;
        }
        menuShowing = show;
        View content = getContentView();
        if (content == null) {
            return;
        }
        float target = show ? menuWidth() : 0;
        content.animate().cancel();
        if (animate) {
            content.animate().translationX(target).setDuration(ANIMATION_MS)
                    .setInterpolator(new DecelerateInterpolator()).start();
        } else {
            content.setTranslationX(target);
        }
    }
}
