/*
 * Draws a filled speech-bubble shape with rounded corners and a triangular arrow on one side,
 * sized to the drawable's bounds. The constructors fix the fill color, the arrow side, the arrow's
 * placement along that side and its margin, length and width; one variant adds a shadow paint and
 * an inset. draw first shrinks the body by the arrow length along the arrow axis and computes
 * where the arrow starts on its edge, then traces the outline into a reused Path and paints it,
 * shadow first when present.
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

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

public class BubbleDrawable extends Drawable {
    /**
     * Arrow side codes; any value other than top, bottom or left is drawn as a right arrow.
     */
    public static int SHAPE_TOP = 0;
    public static int SHAPE_BOTTOM = 1;
    public static int SHAPE_LEFT = 2;
    public static int SHAPE_RIGHT = 3;

    /**
     * Arrow placement codes; any value other than start or end centers the arrow.
     */
    public static int ARROW_START = 4;
    public static int ARROW_END = 5;
    public static int ARROW_CENTER = 6;

    private Paint fillPaint;
    private Paint shadowPaint;
    private Path path;

    int direction = SHAPE_RIGHT;
    int arrowAlignment = ARROW_CENTER;
    /**
     * These pixel defaults take effect only with the no-argument constructor: a centered right
     * arrow 30 wide, 20 long, 20 from the edge.
     */
    int arrowMargin = 20;
    int arrowWidth = 30;
    int arrowLength = 20;
    /**
     * Pulls the outline in from the bounds; only the top-arrow outline reads it.
     */
    int inset = 0;

    public BubbleDrawable(String fillColor, int shape, int arrowAlign, int arrowMargin, int arrowLen, int arrowWidth) {
        this.fillPaint = new Paint();
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // color fails at construction.
        fillPaint.setColor(Color.parseColor(fillColor));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        this.path = new Path();
        this.direction = shape;
        this.arrowAlignment = arrowAlign;
        this.arrowMargin = arrowMargin;
        this.arrowWidth = arrowWidth;
        this.arrowLength = arrowLen;
    }

    /**
     * The fill is always white here; the given color goes to a separate shadow paint.
     */
    public BubbleDrawable(@ColorInt int shadowColor, int shape, int arrowAlign, int arrowMargin, int arrowLen, int arrowWidth) {
        this.shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        shadowPaint.setColor(shadowColor);

        // Blur radius 10, offset 5 right and 5 down; the white fill is painted over the same path,
        // so only the shadow beyond the outline shows.
        shadowPaint.setShadowLayer(10, 5, 5, shadowColor);

        this.path = new Path();
        this.direction = shape;
        this.arrowAlignment = arrowAlign;
        this.arrowMargin = arrowMargin;
        this.arrowWidth = arrowWidth;
        this.arrowLength = arrowLen;

        // Only this constructor sets a nonzero inset.
        this.inset = 4;

    }

    public BubbleDrawable() {
        this.fillPaint = new Paint();
        this.fillPaint.setColor(Color.parseColor("#D6F1FF"));
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setAntiAlias(true);

        this.path = new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        int localArrowWidth = arrowWidth;
        int localArrowLen = arrowLength;
        int width = getBounds().width();
        int height = getBounds().height();
        // The corner radius is 4 dp at the system display density, so a density of 2 gives 8-pixel
        // corners.
        float r = Resources.getSystem().getDisplayMetrics().density * 4;
        float arrowStart = 0.0f;
        int tmpHeight = height;
        int tmpWidth = width;
        // For top and bottom arrows the body loses arrowLength of height and arrowStart is an x
        // offset; for left and right it loses arrowLength of width and arrowStart is a y offset.
        // Example, centered right arrow, bounds 200x100, width 30, length 20: body 180x100,
        // arrowStart (100-30)/2 = 35, so the arrow spans y 35 to 65 with its tip at (200, 50).
        if (direction == SHAPE_TOP) {
            tmpHeight -= localArrowLen;
            if (arrowAlignment == ARROW_START) {
                arrowStart = arrowMargin;
            } else if (arrowAlignment == ARROW_END) {
                // End alignment measures the margin back from the far edge: edge 200, margin 20,
                // width 30 give a start of 150.
                arrowStart = tmpWidth - arrowMargin - localArrowWidth;
            } else {
                arrowStart = (tmpWidth - localArrowWidth) / 2f;
            }

        } else if (direction == SHAPE_BOTTOM) {
            tmpHeight -= localArrowLen;

            if (arrowAlignment == ARROW_START) {
                arrowStart = arrowMargin;
            } else if (arrowAlignment == ARROW_END) {
                arrowStart = tmpWidth - arrowMargin - localArrowWidth;
            } else {
                arrowStart = (tmpWidth - localArrowWidth) / 2f;
            }
        } else if (direction == SHAPE_LEFT) {
            tmpHeight = height;
            tmpWidth -= localArrowLen;
            if (arrowAlignment == ARROW_START) {
                arrowStart = arrowMargin;
            } else if (arrowAlignment == ARROW_END) {
                arrowStart = tmpHeight - arrowMargin - localArrowWidth;
            } else {
                arrowStart = (tmpHeight - localArrowWidth) / 2f;
            }

        } else {
            tmpHeight = height;
            tmpWidth -= localArrowLen;
            if (arrowAlignment == ARROW_START) {
                arrowStart = arrowMargin;
            } else if (arrowAlignment == ARROW_END) {
                arrowStart = tmpHeight - arrowMargin - localArrowWidth;
            } else {
                arrowStart = (tmpHeight - localArrowWidth) / 2f;
            }
        }

        path.reset();
        // Each outline is traced clockwise from the top-left corner, except the left-arrow one,
        // which runs counterclockwise. Every arcTo sweeps 90 degrees (-90 for the left arrow)
        // around one corner, in the outline's direction.
        if (direction == SHAPE_TOP) {
            // Top arrow: the body spans y from arrowLength down to the full height, and the tip
            // sits at y = inset above the middle of the arrow base.
            float diameter = r * 2;
            path.moveTo(r + inset, localArrowLen);
            path.lineTo(inset + arrowStart, localArrowLen);
            // Integer halving, so an odd arrow width puts the tip half a pixel toward the start.
            path.lineTo(arrowStart + localArrowWidth / 2, inset);
            path.lineTo(arrowStart + localArrowWidth - inset, localArrowLen);
            path.lineTo(tmpWidth - r - inset, localArrowLen);
            path.arcTo(new RectF(tmpWidth - diameter - inset, localArrowLen + inset, tmpWidth - inset,
                    localArrowLen + diameter + inset), -90, 90);
            path.lineTo(tmpWidth - inset, tmpHeight - r + localArrowLen - inset);
            path.arcTo(new RectF(tmpWidth - diameter - inset, localArrowLen + tmpHeight - diameter - inset,
                    tmpWidth - inset, tmpHeight + localArrowLen - inset), 0, 90);
            path.lineTo(inset + r, localArrowLen + tmpHeight - inset);
            path.arcTo(new RectF(inset, localArrowLen + tmpHeight - diameter - inset, diameter + inset,
                    localArrowLen + tmpHeight - inset), 90, 90);
            path.lineTo(inset, localArrowLen + r + inset);
            path.arcTo(new RectF(inset, localArrowLen + inset, diameter + inset, localArrowLen + diameter + inset), 180, 90);
        } else if (direction == SHAPE_BOTTOM) {
            float diameter = 2 * r;
            // Bottom arrow: the body occupies y 0 to tmpHeight and the arrow is inserted into the
            // bottom edge, traced right to left, with its tip at y = height.
            path.moveTo(r, 0);
            path.lineTo(tmpWidth - r, 0);
            path.arcTo(new RectF(tmpWidth - diameter, 0, tmpWidth, diameter), -90, 90);
            path.lineTo(tmpWidth, tmpHeight - r);
            path.arcTo(new RectF(tmpWidth - diameter, tmpHeight - diameter, tmpWidth, tmpHeight), 0, 90);
            path.lineTo(arrowStart + localArrowWidth, tmpHeight);
            path.lineTo(arrowStart + localArrowWidth / 2, tmpHeight + localArrowLen);
            path.lineTo(arrowStart, tmpHeight);
            path.lineTo(r, tmpHeight);
            path.arcTo(new RectF(0, tmpHeight - diameter, diameter, tmpHeight), 90, 90);
            path.lineTo(0, r);
            path.arcTo(new RectF(0, 0, diameter, diameter), 180, 90);

        } else if (direction == SHAPE_LEFT) {
            float diameter = r * 2;
            // Left arrow: the body is shifted right by arrowLength so the tip can sit at x = 0.
            path.moveTo(localArrowLen, r);
            path.lineTo(localArrowLen, arrowStart);
            path.lineTo(0, arrowStart + localArrowWidth / 2);
            path.lineTo(localArrowLen, arrowStart + localArrowWidth);
            path.lineTo(localArrowLen, tmpHeight - r);
            path.arcTo(new RectF(localArrowLen, tmpHeight - diameter, localArrowLen + diameter, tmpHeight), 180, -90);
            path.lineTo(tmpWidth - r + localArrowLen, tmpHeight);
            path.arcTo(new RectF(tmpWidth - diameter + localArrowLen, tmpHeight - diameter, tmpWidth + localArrowLen,
                    tmpHeight), 90, -90);
            path.lineTo(tmpWidth + localArrowLen, r);
            path.arcTo(new RectF(tmpWidth - diameter + localArrowLen, 0, tmpWidth + localArrowLen, diameter), 0, -90);
            path.lineTo(r + localArrowLen, 0);
            path.arcTo(new RectF(localArrowLen, 0, diameter + localArrowLen, diameter), -90, -90);
        } else {
            float diameter = 2 * r;
            // Right arrow, also used for any unrecognized direction: the body spans x 0 to
            // tmpWidth and the tip reaches x = width.
            path.moveTo(r, 0);
            path.lineTo(tmpWidth - r, 0);
            path.arcTo(new RectF(tmpWidth - diameter, 0, tmpWidth, diameter), -90, 90);
            path.lineTo(tmpWidth, r);
            path.lineTo(tmpWidth, arrowStart);
            path.lineTo(tmpWidth + localArrowLen, arrowStart + localArrowWidth / 2);
            path.lineTo(tmpWidth, arrowStart + localArrowWidth);
            path.lineTo(tmpWidth, tmpHeight - r);
            path.arcTo(new RectF(tmpWidth - diameter, tmpHeight - diameter, tmpWidth, tmpHeight), 0, 90);
            path.lineTo(r, tmpHeight);
            path.arcTo(new RectF(0, tmpHeight - diameter, diameter, tmpHeight), 90, 90);
            path.lineTo(0, r);
            path.arcTo(new RectF(0, 0, diameter, diameter), 180, 90);

        }

        // close joins the last arc back to the start; the shadow pass comes first so the fill is
        // painted over it.
        path.close();
        if (shadowPaint != null)
            canvas.drawPath(path, shadowPaint);
        canvas.drawPath(path, fillPaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    /**
     * Reported as translucent because the corners and the area beside the arrow stay unpainted.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
