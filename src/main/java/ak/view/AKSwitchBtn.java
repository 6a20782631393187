/*
 * Draws a toggle switch itself from a single float, progress, which sets both the knob position
 * and the track colour. setChecked moves progress with a short animation when the state really
 * changes, while setCheckedImmediatelyNoEvent jumps to the end value and keeps the listener quiet.
 * The listener is also kept in a field so it can be put back after being detached. onDraw fits the
 * track into the padded area at a fixed 51:31 shape.
 */
package ak.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track (blue when on, grey when off) with a white knob that slides
 * to the checked side. A tap toggles it and tells the OnCheckedChangeListener;
 * {@link #setCheckedImmediatelyNoEvent(boolean)} sets the state without animation and without
 * telling the listener.
 */
public class AKSwitchBtn extends CompoundButton {
    private static final int ON_COLOR = Color.parseColor("#3C7BF6");
    private static final int OFF_COLOR = Color.parseColor("#E0E0E0");
    /**
     * Alpha used for the track and the knob while disabled, about half of the full 0xFF.
     */
    private static final int DISABLED_ALPHA = 0x80;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    private OnCheckedChangeListener checkedChangeListener;
    private ValueAnimator animator;
    /** 0 = knob on the off side, 1 = on the on side. */
    private float progress;

    public AKSwitchBtn(Context context) {
        this(context, null);
    }

    public AKSwitchBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AKSwitchBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // CompoundButton's own button drawable is not used: this view draws itself.
        setButtonDrawable(null);
        setBackground(null);
        setClickable(true);
        setFocusable(true);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(dp(1.5f), 0, dp(0.5f), 0x33000000);
        // Starts with the knob already on the side that matches the checked state, with no
        // animation.
        progress = isChecked() ? 1f : 0f;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 51x31 dp plus padding; resolveSize lets an exact or smaller limit from the
        // parent win.
        int w = resolveSize((int) dp(51) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize((int) dp(31) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setChecked(boolean checked) {
        // Must be read before super.setChecked changes the state; setting the same value again
        // starts no animation.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed) {
            animateTo(checked ? 1f : 0f);
        }
    }

    /** Sets the state at once, without animation and without calling the listener. */
    public void setCheckedImmediatelyNoEvent(boolean checked) {
        OnCheckedChangeListener listener = checkedChangeListener;
        // Calling the super methods directly skips this class's setChecked, so nothing animates.
        // The listener is detached for the change and then restored.
        super.setOnCheckedChangeListener(null);
        super.setChecked(checked);
        super.setOnCheckedChangeListener(listener);
        if (animator != null) {
            // A running animation would otherwise keep overwriting progress after it is set below.
            animator.cancel();
        }
        progress = checked ? 1f : 0f;
        invalidate();
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        // Off screen there is nothing to animate, so the knob jumps straight to the target.
        if (!isAttachedToWindow()) {
            progress = target;
            invalidate();
            return;
        }
        // Starts from the current progress, so reversing mid-way (say at 0.4) moves back from
        // there instead of jumping.
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(200);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        float width = right - left;
        // Keep the track's proportions (51:31) inside whatever space the layout gives.
        if (width > height * 51f / 31f) {
            float extra = (width - height * 51f / 31f) / 2f;
            left += extra;
            right -= extra;
        } else {
            float extra = (height - width * 31f / 51f) / 2f;
            top += extra;
            bottom -= extra;
            height = bottom - top;
        }
        float radius = height / 2f;
        trackRect.set(left, top, right, bottom);
        trackPaint.setColor(blend(OFF_COLOR, ON_COLOR, progress));
        int alpha = isEnabled() ? 0xFF : DISABLED_ALPHA;
        // Alpha is set after setColor, because setColor would replace it with the opaque alpha of
        // the blended colour.
        trackPaint.setAlpha(alpha);
        thumbPaint.setAlpha(alpha);
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);
        float inset = dp(2);
        float thumbRadius = radius - inset;
        // The knob centre moves from left+radius at progress 0 to right-radius at 1, so at 0.5 it
        // sits in the middle.
        float cx = left + radius + (right - left - 2 * radius) * progress;
        canvas.drawCircle(cx, top + radius, thumbRadius, thumbPaint);
    }

    private static int blend(int from, int to, float t) {
        // Each channel is interpolated linearly and truncated: t of 0 gives from, t of 1 gives to,
        // and the result is always opaque.
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * t);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * t);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t);
        return Color.rgb(r, g, b);
    }
}
