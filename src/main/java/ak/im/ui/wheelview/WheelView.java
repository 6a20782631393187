/*
 * Keeps one pixel offset at its centre: drawing places each item relative to it, getCurrentItem
 * rounds it to an index, and touch and the Scroller move it. A drag changes the offset directly,
 * clamped to the items' range. A release starts a fling whose end is snapped to a multiple of the
 * item height, and computeScroll copies the Scroller's position back into the offset each frame.
 */
package ak.im.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: a vertical list of text items of which five show, the middle one being the
 * selected one (dark, between two lines; the others grey). Dragging or flinging it scrolls, and
 * it always comes to rest with an item in the middle.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private final List<String> items = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final int itemHeight;
    private VelocityTracker velocityTracker;
    private float lastY;
    /** Scroll offset in pixels: item i is in the middle at offset i * itemHeight. */
    private int offset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Row height is 40 dp, so 120 px at density 3.
        itemHeight = (int) (40 * density);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#E0E0E0"));
        linePaint.setStrokeWidth(density);
        scroller = new Scroller(context);
    }

    public void setItems(List<String> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        // A new list starts with its first item in the middle.
        offset = 0;
        requestLayout();
        invalidate();
    }

    /** The index of the middle item (-1 without items). */
    public int getCurrentItem() {
        if (items.isEmpty()) {
            return -1;
        }
        // Rounds to the nearest item: with 120 px rows, offset 170 gives 1.42, so item 1.
        int index = Math.round((float) offset / itemHeight);
        return Math.max(0, Math.min(items.size() - 1, index));
    }

    public void setCurrentItem(int index) {
        if (items.isEmpty()) {
            return;
        }
        // Stops a running fling, which would otherwise overwrite the new offset in computeScroll.
        scroller.forceFinished(true);
        offset = Math.max(0, Math.min(items.size() - 1, index)) * itemHeight;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for room for five rows plus padding; for example, 600 px at 120 px rows.
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        int current = getCurrentItem();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Shifts the baseline so the text is centred vertically on y; with ascent -40 and descent
        // 10 the shift is 15.
        float textShift = -(fm.ascent + fm.descent) / 2;
        for (int i = 0; i < items.size(); i++) {
            float y = centerY + i * itemHeight - offset;
            // Items more than one row beyond the top or bottom are skipped.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            textPaint.setColor(i == current ? Color.parseColor("#141517") : Color.parseColor("#A0A4A8"));
            canvas.drawText(items.get(i), centerX, y + textShift, textPaint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }

    private int maxOffset() {
        // The offset that puts the last item in the middle: 10 items of 120 px give 1080.
        return Math.max(0, (items.size() - 1) * itemHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking the vertical drag away.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up lowers y and raises the offset, bringing later items to the
                // middle.
                offset = Math.max(0, Math.min(maxOffset(), offset + (int) (lastY - event.getY())));
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // Negated to match the offset: an upward fling has a negative y velocity but must
                // raise the offset.
                int velocity = (int) -velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                scroller.fling(0, offset, 0, velocity, 0, 0, 0, maxOffset());
                // Land on an item: aim the fling's end at the nearest item.
                int end = Math.round((float) scroller.getFinalY() / itemHeight) * itemHeight;
                // For example, with 120 px rows a fling ending at 350 is moved to 360 (item 3),
                // then clamped to the range.
                scroller.setFinalY(Math.max(0, Math.min(maxOffset(), end)));
                postInvalidateOnAnimation();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each frame copies the animated position into offset, which onDraw then reads.
            offset = scroller.getCurrY();
            postInvalidateOnAnimation();
        }
    }
}
