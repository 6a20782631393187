/*
 * Draws an unread badge after the button's normal drawing. setBadgeNumber stores the number and
 * redraws only when it changes, and onDraw sizes and places the pill from the text width and the
 * screen density.
 */
package ak.im.ui.view.BadgeRadioButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

/**
 * A tab button with an unread badge: a red pill with the number (99+ above 99) at its top right
 * corner. A number of 0 or less hides the badge.
 */
public class BadgeRadioButton extends RadioButton {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badgeRect = new RectF();
    private int badgeNumber;

    public BadgeRadioButton(Context context) {
        // Delegates so that both constructors set up the paints.
        this(context, null);
    }

    public BadgeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(Color.parseColor("#F5454B"));
        textPaint.setColor(Color.WHITE);
        // The text size is in sp, so the number follows the user's font scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBadgeNumber(int number) {
        // An unchanged number skips invalidate, so repeated updates with the same count cost no
        // redraw.
        if (badgeNumber != number) {
            badgeNumber = number;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeNumber <= 0) {
            return;
        }
        String text = badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
        float density = getResources().getDisplayMetrics().density;
        float height = 16 * density;
        // The pill is 16dp high and never narrower than it is high, so one digit gives a circle.
        // Longer text such as "99+" adds 4dp of padding on each side.
        float width = Math.max(height, textPaint.measureText(text) + 8 * density);
        // The pill starts just right of the centre and is clamped to the right edge. For example,
        // at density 2 on a 100px-wide button with a 32px pill: right = 50 + 32 + 8 = 90, so the
        // pill spans x 58 to 90 and y 4 to 36.
        float right = getWidth() / 2f + width + 4 * density;
        if (right > getWidth()) {
            right = getWidth();
        }
        float top = 2 * density;
        badgeRect.set(right - width, top, right, top + height);
        canvas.drawRoundRect(badgeRect, height / 2, height / 2, badgePaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative, so this baseline centres the glyphs vertically inside the pill.
        float baseline = badgeRect.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, badgeRect.centerX(), baseline, textPaint);
    }
}
