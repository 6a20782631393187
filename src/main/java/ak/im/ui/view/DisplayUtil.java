/*
 * Slides a row's content and its menu together by one shared offset, which stays between minus the
 * menu's width (fully open) and 0 (closed). SwipeMenuListView calls swipeStart, swipeMove and
 * swipeEnd for a drag; swipeEnd picks open or closed and animateTo animates there, telling the
 * list first so it can track the open row. Layout puts the menu just past the right edge, so the
 * negative offset reveals it.
 */
package ak.im.ui.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * One row of a SwipeMenuListView: the row's content with its SwipeMenuView hidden at its right.
 * Dragging it left (SwipeMenuListView passes the drag on) moves both, uncovering the menu; on
 * release the row opens fully if it was dragged past half the menu's width or flung left, and
 * closes otherwise (with the given interpolators). Swiping can be turned off per row.
 */
public class DisplayUtil extends FrameLayout {
    private static final int ANIMATION_MS = 250;

    private final View contentView;
    private final Interpolator closeInterpolator;
    private final Interpolator openInterpolator;
    /**
     * Four times the system minimum, so only a clear fling overrides the half-width rule.
     */
    private final int minFlingVelocity;
    private SwipeMenuView menuView;
    private boolean swipeEnable = true;
    /**
     * Both children's translationX; 0 is closed.
     */
    private float offset;
    /**
     * The offset when the drag began, so moves are measured from there.
     */
    private float downOffset;
    private ValueAnimator animator;

    public DisplayUtil(View contentView, SwipeMenuView menuView, Interpolator closeInterpolator,
                       Interpolator openInterpolator) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.closeInterpolator = closeInterpolator;
        this.openInterpolator = openInterpolator;
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Adding the menu after the content draws it above the content where they overlap.
        setMenuView(menuView);
    }

    public View getContentView() {
        return contentView;
    }

    public SwipeMenuView getMenuView() {
        return menuView;
    }

    /** Puts in a new menu (the row closes). */
    public void setMenuView(SwipeMenuView menuView) {
        if (this.menuView != null) {
            removeView(this.menuView);
        }
        this.menuView = menuView;
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // A new menu always starts closed, without animation.
        setOffset(0);
    }

    public void setPosition(int position) {
        menuView.setPosition(position);
    }

    public void setSwipEnable(boolean enable) {
        swipeEnable = enable;
        if (!enable) {
            // Turning swiping off snaps the row shut without animation and without telling the
            // list.
            setOffset(0);
        }
    }

    public boolean isOpen() {
        // True for a partly dragged row too, not only a fully open one.
        return offset < 0;
    }

    /** Slides the row closed. */
    public void closeMenu() {
        animateTo(0, closeInterpolator);
    }

    private void openMenu() {
        animateTo(-menuView.getWidth(), openInterpolator);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = contentView.getMeasuredWidth();
        }
        int height = contentView.getMeasuredHeight();
        // The menu takes its own width but exactly the content's height.
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        contentView.layout(0, 0, width, contentView.getMeasuredHeight());
        // The menu sits just past the right edge, so an offset of minus its width shows all of it.
        menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
        // Reapplied after each layout so the offset survives relayout.
        applyOffset();
    }

    private void setOffset(float value) {
        offset = value;
        applyOffset();
    }

    private void applyOffset() {
        contentView.setTranslationX(offset);
        menuView.setTranslationX(offset);
    }

    private void animateTo(float target, Interpolator interpolator) {
        if (animator != null) {
            animator.cancel();
        }
        // The list is told before the animation runs, so it knows the target state even if the
        // animation is cut short.
        if (target < 0 && getParent() instanceof SwipeMenuListView) {
            ((SwipeMenuListView) getParent()).onRowOpened(this);
        } else if (target == 0 && getParent() instanceof SwipeMenuListView) {
            ((SwipeMenuListView) getParent()).onRowClosed(this);
        }
        // A detached row, or one already at the target, is set at once with no animation.
        if (!isAttachedToWindow() || offset == target) {
            setOffset(target);
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIMATION_MS);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> setOffset((float) a.getAnimatedValue()));
        animator.start();
    }

    // ---- swiping, driven by SwipeMenuListView ----

    boolean isSwipeEnable() {
        return swipeEnable;
    }

    void swipeStart() {
        if (animator != null) {
            animator.cancel();
        }
        downOffset = offset;
    }

    /** dx: the finger's move since swipeStart. */
    void swipeMove(float dx) {
        // E.g. menu 300, start at -300, finger +100 gives -200; -50 would give -350, held at -300.
        setOffset(Math.max(-menuView.getWidth(), Math.min(0, downOffset + dx)));
    }

    /** velocity: the finger's horizontal speed at release, in px/s. */
    void swipeEnd(float velocity) {
        // With a 200 px/s threshold: -500 opens, +300 closes wherever the row is, and 0 opens only
        // if more than half the menu shows, e.g. offset -160 of a 300 menu.
        boolean open = velocity < -minFlingVelocity
                || (velocity <= minFlingVelocity && -offset > menuView.getWidth() / 2f);
        if (open) {
            openMenu();
        } else {
            closeMenu();
        }
    }
}
