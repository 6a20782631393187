/*
 * A LinearLayout that paints its own rounded border: a sweep-gradient stroke rotated about the
 * view's center, with a white rounded fill drawn over the same rectangle, and a measured height
 * capped at a dp limit. Every constructor stores the context and then calls initPaints, which
 * builds the paints, the border rectangle, the rotation matrix and a looping animator.
 * onSizeChanged fits the rectangle to the new size. Each animator frame stores an angle and
 * invalidates, and onDraw rebuilds the gradient at that angle. The border turns only between
 * startRotationAnimation and stopRotationAnimation calls.
 */
package ak.im.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import util.DensityUtils;

public class GradientBorderRelativeLayout extends LinearLayout {

    /**
     * 外框画笔
     */
    private Paint strokePaint;
    private Paint fillPaint;
    /**
     * 外框圆角
     */
    private float cornerRadius;

    /**
     * 外框画笔宽度
     */
    float strokeWidth = 3f;

    /**
     * 旋转角度
     */
    private float rotation;

    /**
     * 外框
     */
    private RectF borderRect;

    /**
     * 旋转矩阵
     */
    private Matrix rotateMatrix;
    /**
     * 外框颜色
     */
    private static final int[] GRADIENT_COLORS = {
            Color.parseColor("#5C8AFF"),
            Color.parseColor("#40EDF8"),
            Color.parseColor("#66ACFF"),
            Color.parseColor("#38F3FF"),
            Color.parseColor("#2489FF"),
            Color.parseColor("#72B3FF")
    };

    ValueAnimator rotationAnimator;
    /**
     * Height limit in dp, converted to pixels in onMeasure; 400 is also the only value that lets
     * onMeasure update capped.
     */
    int maxHeight = 400;
    /**
     * Set in onMeasure, only while maxHeight is still 400, to whether the parent's offered height
     * exceeds 200dp.
     */
    public boolean capped = false;

    private void initPaints() {
        Context mContext = context;
        // 设置边框宽度为 3dp
        strokeWidth =
                DensityUtils.dipToPx(mContext, 3F);

        //设置边框圆角
        cornerRadius = DensityUtils.dipToPx(mContext, 12F);
        // A LinearLayout without a background skips its own onDraw unless this flag is cleared.
        setWillNotDraw(false);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        borderRect = new RectF();
        rotateMatrix = new Matrix();

        rotationAnimator = ValueAnimator.ofFloat(0f, 360f);
        rotationAnimator.setDuration(1000); // 创建旋转动画
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE); // 设置重复次数为无限
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART); // 设置重复模式为重新开始
        // One full turn per second: each frame stores the angle (0 to 360) and requests a redraw,
        // and onDraw reads that angle.
        rotationAnimator.addUpdateListener(animation -> {
            // 每个更新帧都被调用
            rotation = (float) animation.getAnimatedValue(); // 获取当前角度
            invalidate();
        });

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE); // 设置填充颜色为白色
    }

    private void updateBorderRect() {
        float halfStroke = strokePaint.getStrokeWidth() / 2;
        // Insetting by half the stroke keeps the whole stroke inside the view; with a 6px stroke
        // the rectangle runs from 3 to the width minus 3.
        borderRect.set(halfStroke, halfStroke, getWidth() - halfStroke, getHeight() - halfStroke);
    }

    private Context context;

    public GradientBorderRelativeLayout(Context context) {
        super(context);
        // Must come before initPaints, which reads this field for dp conversion.
        this.context = context;
        initPaints();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 设置渐变色和旋转角度
        SweepGradient gradient = new SweepGradient(
                getWidth() / 2, getHeight() / 2,
                GRADIENT_COLORS, null); // 设置为圆形渐变效果
        rotateMatrix.setRotate(rotation, getWidth() / 2f, getHeight() / 2f);
        gradient.setLocalMatrix(rotateMatrix);
        strokePaint.setShader(gradient);

        // 绘制圆角矩形
        float cornerRadius = this.cornerRadius / 2f; // 矩形圆角
        float[] radius = {cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius};

        // 绘制旋转矩形边框
        Path borderPath = new Path();
        borderPath.addRoundRect(borderRect, radius, Path.Direction.CW);
        canvas.drawPath(borderPath, strokePaint);
        // The fill is drawn after the stroke over the same rectangle, so it covers the stroke's
        // inner half.
        canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height mode is replaced with AT_MOST, so an exact height is treated as an
        // upper bound.
        int h = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.AT_MOST);
        // Both specs are AT_MOST, so their mode bits match and Math.min on the packed ints picks
        // the smaller size; at density 2, a 1200px offer becomes 800.
        int maxH = View.MeasureSpec.makeMeasureSpec(DensityUtils.dipToPx(context, maxHeight), View.MeasureSpec.AT_MOST);
        int maxW = View.MeasureSpec.makeMeasureSpec(DensityUtils.dipToPx(context, 200F), View.MeasureSpec.AT_MOST);
        // Also a comparison of two AT_MOST specs, which reduces to 200dp against the offered
        // height.
        if (maxHeight == 400) {
            capped = maxW < h;
        }
        super.onMeasure(widthMeasureSpec, Math.min(h, maxH));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBorderRect();
    }

    /**
     * Takes dp; the setter does not request a layout, so the new cap applies from the next measure
     * pass.
     */
    public void setMaxHeight(int h) {
        maxHeight = h;
    }

    public void startRotationAnimation() {
        rotationAnimator.start();
    }

    public void stopRotationAnimation() {
        rotationAnimator.cancel();
    }

    public GradientBorderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public GradientBorderRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }
}
