/*
 * Draws a single bitmap, shrunk to 60 percent of its size, in the bottom-right corner of the view.
 * The bitmap comes from the drawable attribute when inflated through the two-argument constructor,
 * or later from setDrawable; until one is set nothing is drawn. setColor and setShadow only change
 * settings on paint and request a redraw.
 */
package ak.im.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import carrot.chat.com.R;

public class FloatActionButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private int color;

    public FloatActionButton(Context context) {
        super(context);
    }

    public FloatActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public FloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads the FloatingActionButton attributes, and the drawable must
        // be a BitmapDrawable because of the cast.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatingActionButton);
        Drawable drawable_pub;
        if ((drawable_pub = a.getDrawable(R.styleable.FloatingActionButton_drawable)) != null) {
            Bitmap drawable = ((BitmapDrawable) drawable_pub).getBitmap();
            Matrix matrix = new Matrix();
            int width = drawable.getWidth();
            int height = drawable.getHeight();
            // Scaling by 0.6 shrinks a 100×80 bitmap to 60×48, and createBitmap applies the matrix
            // with filtering.
            matrix.postScale(0.6f, 0.6f);
            bitmap = Bitmap.createBitmap(drawable, 0, 0, width, height, matrix, true);
        }
        // The TypedArray must be recycled once its values are read.
        a.recycle();
        setWillNotDraw(false);
        paint.setAntiAlias(true);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // The left and top offsets are the view size minus the bitmap size, so in a 200×200
            // view a 60×48 bitmap is drawn at (140, 152).
            canvas.drawBitmap(bitmap, getWidth() - bitmap.getWidth(), getHeight() - bitmap.getHeight(), bitmapPaint);
        }
    }

    public void setColor(int color) {
        this.color = color;
        this.paint.setColor(color);
        invalidate();
    }

    public void setDrawable(int id) {
        // Same 60 percent scaling as the constructor; the resource must be a BitmapDrawable.
        Bitmap drawable = ((BitmapDrawable) getResources().getDrawable(id)).getBitmap();
        Matrix matrix = new Matrix();
        int width = drawable.getWidth();
        int height = drawable.getHeight();
        matrix.postScale(0.6f, 0.6f);
        bitmap = Bitmap.createBitmap(drawable, 0, 0, width, height, matrix, true);
        invalidate();
    }

    public void setShadow(float radius, float dx, float dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
        invalidate();
    }
}
