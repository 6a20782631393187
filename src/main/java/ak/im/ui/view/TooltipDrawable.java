/*
 * Draws a black rounded rectangle with a 20-pixel-wide, 25-pixel-tall arrow hanging from its
 * bottom edge, positioned from the right by the constructor's offset. The bottom 25 pixels of the
 * bounds are reserved for the arrow, and the outline is traced clockwise from the top-left into a
 * reused path.
 */
package ak.im.ui.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

/**
 * 带底部箭头的气泡
 */
public class TooltipDrawable extends Drawable {

    private Paint paint;
    private Path path;
    private int offset = 0;

    public TooltipDrawable(int offset) {
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        path = new Path();
        this.offset = offset;

    }

    @Override
    public void draw(Canvas canvas) {
        int width = getBounds().width();
        int height = getBounds().height() - 25;
        // Corners are 4 dp at the system display density.
        float r = Resources.getSystem().getDisplayMetrics().density * 4;
        float diameter = 2 * r;
        path.reset();
        path.moveTo(r, 0);
        path.lineTo(width - r, 0);
        path.arcTo(new RectF(width - diameter, 0, width, diameter), -90, 90);
        path.lineTo(width, r);
        path.lineTo(width, height - r);
        path.arcTo(new RectF(width - diameter, height - diameter, width, height), 0, 90);

        // The arrow's left edge sits offset pixels in from the right. Width 300 and offset 100 put
        // it at 200 with the tip at 210; offset 0 gives 300, which fails the range check, so the
        // arrow is centered at (300-20)/2 = 140 with its tip at 150.
        int offset = width - this.offset;
        // 计算气泡箭头的具体位置，要在气泡范围以内
        if (offset < (width - 20) && offset > 0) {
            path.lineTo(20 + offset, height);
            path.lineTo(10 + offset, height + 25);
            path.lineTo(offset, height);
        } else {
            path.lineTo(20 + (width - 20) / 2, height);
            path.lineTo(10 + (width - 20) / 2, height + 25);
            path.lineTo((width - 20) / 2, height);
        }

        path.lineTo(r, height);
        path.arcTo(new RectF(0, height - diameter, diameter, height), 90, 90);
        path.lineTo(0, r);
        path.arcTo(new RectF(0, 0, diameter, diameter), 180, 90);

        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
