package ak.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A button that shows a download's progress. In state 0 (normal) it is a filled rounded button
 * with its current text; in state 1 (downloading) the filled part grows with the progress
 * (0..100) over a light track and the text is the progress text followed by the percentage.
 */
public class AKDownloadButton extends TextView {
    private static final int STATE_NORMAL = 0;
    private static final int STATE_DOWNLOADING = 1;

    private static final int FILL_COLOR = Color.parseColor("#3C7BF6");
    private static final int TRACK_COLOR = Color.parseColor("#D6E4FD");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int state = STATE_NORMAL;
    private int progress;

    public AKDownloadButton(Context context) {
        this(context, null);
    }

    public AKDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        int pad = (int) dp(8);
        setPadding(pad, pad, pad, pad);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setCurrentText(CharSequence text) {
        setText(text);
    }

    /** Shows text + progress% and fills that share of the button; progress is clamped to 0..100. */
    public void setProgressText(String text, int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        setText((text == null ? "" : text) + this.progress + "%");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        if (state == STATE_DOWNLOADING) {
            paint.setColor(TRACK_COLOR);
            canvas.drawRoundRect(rect, radius, radius, paint);
            int save = canvas.save();
            canvas.clipRect(0, 0, getWidth() * progress / 100f, getHeight());
            paint.setColor(FILL_COLOR);
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.restoreToCount(save);
        } else {
            paint.setColor(FILL_COLOR);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        super.onDraw(canvas);
    }
}
