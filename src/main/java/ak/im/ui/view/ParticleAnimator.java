/*
 * Runs a particle burst over a rectangle. The constructor samples a 20×20 grid of pixel colours
 * from a bitmap and turns each into a particle with a random size, speed, arc and timing, starting
 * near the rectangle's centre. The animator moves its value from 0 to 1.4 over duration ms through
 * an accelerating interpolator. The host view must call draw(canvas) from its own drawing pass;
 * draw advances every particle to the current value and paints it as a circle, star or triangle
 * chosen by its index. drawStar and drawTriangle overwrite the shared outerPoints and innerPoints
 * scratch arrays, so only one shape can be built at a time.
 */
package ak.im.ui.view;

import ak.im.utils.AkeyChatUtils;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Random;

/**
 * Particle Animator - a ValueAnimator whose draw calls paint the particles
 * onto a canvas and keep invalidating the View that was passed to the constructor.
 */
public class ParticleAnimator extends ValueAnimator {

    /**
     * Static and read in the constructor, so changing it affects only animators created
     * afterwards.
     */
    static long duration = 527;
    private View view;

    // global particle tuning
    private static final Interpolator interpolator = new AccelerateInterpolator(0.6f);
    /**
     * Sizes in pixels, converted from dp once when the class loads.
     */
    private static final float maxSize = AkeyChatUtils.dp2Px(5);
    private static final float spread = AkeyChatUtils.dp2Px(20);
    private static final float baseSize = AkeyChatUtils.dp2Px(2);
    private static final float minSize = AkeyChatUtils.dp2Px(1);
    /**
     * draw has branches only for remainders 0, 1 and 2 of the particle index, so the index cycles
     * circle, star, triangle.
     */
    private int shapeCount = 3; // 当前只支持三种形状

    /**
     * 400 particles, stored at index tx + ty * 20 of the sampling grid.
     */
    private Particle particles[]; // active particles

    /**
     * Builds a five-pointed star with outer radius r and inner radius r2 = r·sin18/cos36, about
     * 0.38r; for r = 5, r2 ≈ 1.9. Points are computed around the origin, then shifted to (x, y),
     * and the path alternates outer and inner vertices, each inner vertex lying midway in angle
     * between two outer ones. A new Path is allocated on every call.
     */
    private void drawStar(Canvas canvas,Paint paint,float x, float y, float r) {
        float[] p1 = outerPoints[0], p2 = outerPoints[1], p3 = outerPoints[2], p4 = outerPoints[3], p5 = outerPoints[4];
        float[] q1 = innerPoints[0], q2 = innerPoints[1], q3 = innerPoints[2], q4 = innerPoints[3], q5 = innerPoints[4];
        float r2;

        r2 = r * sin18 / cos36;

        p1[0] = 0;
        p1[1] = r;
        p2[0] = r*cos18;
        p2[1] = r*sin18;
        p3[0] = r*sin36;
        p3[1] = -r*cos36;
        p4[0] = -p3[0];
        p4[1] = p3[1];
        p5[0] = -p2[0];
        p5[1] = p2[1];
        q1[0] = 0;
        q1[1] = -r2;
        q2[0] = q1[1]*cos18;
        q2[1] = q1[1]*sin18;
        q3[0] = q1[1]*sin36;
        q3[1] = r2*cos36;
        q4[0] = r2*sin36;
        q4[1] = q3[1];
        q5[0] = -q2[0];
        q5[1] = q2[1];

        for(int i=0;i<5;i++){
            float[] p = outerPoints[i];
            p[0]+=x;
            p[1]+=y;
            p = innerPoints[i];
            p[0]+=x;
            p[1]+=y;
        }

        paint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        path.moveTo(p1[0], p1[1]);
        path.lineTo(q4[0], q4[1]);
        path.lineTo(p2[0], p2[1]);
        path.lineTo(q5[0], q5[1]);
        path.lineTo(p3[0], p3[1]);
        path.lineTo(q1[0], q1[1]);
        path.lineTo(p4[0], p4[1]);
        path.lineTo(q2[0], q2[1]);
        path.lineTo(p5[0], p5[1]);
        path.lineTo(q3[0], q3[1]);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Equilateral triangle with its vertices at distance r from (x, y), at 90°, −30° and 210°.
     */
    private void drawTriangle(Canvas canvas, float x, float y, float r, Paint paint) {
        float[] p1 = outerPoints[0], p2 = outerPoints[1], p3 = outerPoints[2];
        p1[0] = 0;
        p1[1] = r;
        p2[0] = cos30 * r;
        p2[1] = -r * sin30;
        p3[0] = -p2[0];
        p3[1] = p2[1];

        for(int i=0;i<3;i++){
            float[] p = outerPoints[i];
            p[0]+=x;
            p[1]+=y;
        }

        paint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        path.moveTo(p1[0], p1[1]);
        path.lineTo(p2[0], p2[1]);
        path.lineTo(p3[0], p3[1]);
        path.close();
        canvas.drawPath(path, paint);
    }

    private float cos18 = (float) Math.cos(toRadians(18f));
    private float sin18 = (float) Math.sin(toRadians(18f));
    private float cos36 = (float) Math.cos(toRadians(36f));
    private float sin36 = (float) Math.sin(toRadians(36f));
    private float sin30 = (float) Math.sin(toRadians(30f));
    private float cos30 = (float) Math.cos(toRadians(30f));
    private float[][] outerPoints = new float[5][2];
    private float[][] innerPoints = new float[5][2];

    /**
     * Multiplies by an approximation of π/180.
     */
    private float toRadians(float degree) {
        return degree * 0.017453289f;
    }

    private class Particle {
        int color;

        float curvature;
        float curvatureRate;

        float x, y;
        float originX, originY;
        float size;
        float alpha;
        float peakSize;

        float verticalSpeed, horizontalSpeed;

        float delayFraction;
        float fadeFraction;

        /**
         * t runs from 0 to 1.4, so localTime runs from 0 to 1. The particle is hidden before
         * delayFraction and after 1 − fadeFraction; in between, time is rescaled to 0..1. Example:
         * delay 0.1, fade 0.2, t = 0.7 gives localTime 0.5, rescaled to 0.4/0.7 ≈ 0.571, so alpha
         * = 1 and scaledTime = 0.8. Alpha stays 1 until 0.7, then falls linearly to 0 at 1.
         */
        public void advance(float t) {
            float localTime = t / 1.4f;

            if (localTime < delayFraction || localTime > (1f - fadeFraction)) {
                // particle waiting to animate, or completed animating
                this.alpha = 0;
            } else {
                localTime = (localTime - delayFraction) / (1f - delayFraction - fadeFraction);

                float scaledTime = 1.4f * localTime;
                this.alpha = 1f - (localTime < 0.7f ? 0 : (localTime - 0.7f) / 0.3f);

                float dx = horizontalSpeed * scaledTime;
                this.x = originX + dx;
                // With the constructor's curvature terms this reduces to y = originY + 4v(s² − s),
                // where s = dx/horizontalSpeed. The particle is highest (v above its origin) at s
                // = 0.5, back level at s = 1, and 2.24v below its origin at s = 1.4.
                this.y = (float) (originY - curvatureRate * (Math.pow(dx,2))) - dx * curvature;

                this.size = baseSize + (peakSize - baseSize) * scaledTime;
            }
        }
    }

    /**
     * bounds is assigned first because createParticle reads it. Samples land at multiples of 1/22
     * of the bitmap's width and height, from step 1 to step 20. A bitmap narrower or shorter than
     * 22 px makes the step 0, so every sample reads the edge pixel.
     */
    public ParticleAnimator(View view, Bitmap bitmap, Rect rect) {
        this.bounds = new Rect(rect);
        particles = new Particle[20 * 20];

        Random random = new Random(System.currentTimeMillis());

        final int bw = bitmap.getWidth();
        final int bh = bitmap.getHeight();
        final int bpw = bw / 22; // skip over the ninepatch line
        final int bph = bh / 22; // skip over the ninepatch line

        for (int ty = 0; ty < 20; ty++) {
            for (int tx = 0; tx < 20; tx++) {
                particles[tx + ty * 20] = createParticle(
                        bitmap.getPixel(
                                (tx + 1) * bpw,
                                (ty + 1) * bph), random
                );
            }
        }

        this.view = view;
        this.paint = new Paint();
        // The range 0 to 1.4 matches the division by 1.4 in Particle.advance.
        this.setFloatValues(0f, 1.4f);
        this.setInterpolator(interpolator);
        this.setDuration(duration);
    }

    private Paint paint;
    private Rect bounds;

    /**
     * One particle in five gets a peak size between baseSize and maxSize and grows; the rest get a
     * peak between minSize and baseSize and shrink. Launch speed is 0.2 to 0.38 of the bounds
     * height; for a height of 100 px and a draw of 0.5, it is 29 px. a selects the speed class:
     * below 0.2 keeps the base vertical speed and full sideways speed, 0.2 to 0.8 adds up to 20%
     * vertically and scales sideways speed by 0.6, and 0.8 and above scales it by 0.3.
     */
    private Particle createParticle(int pixel, Random random) {
        Particle particle = new Particle();

        // pick color
        particle.color = pixel;

        // particle size
        particle.size = baseSize;
        if (random.nextFloat() < 0.2f) {
            // large particles
            particle.peakSize = baseSize + (maxSize - baseSize) * random.nextFloat();
        } else {
            // small particles
            particle.peakSize = minSize + (baseSize - minSize) * random.nextFloat();
        }

        float a = random.nextFloat();

        // speed
        float cannonSpeed = bounds.height() * (random.nextFloat() * 0.18f + 0.2f);
        particle.verticalSpeed = cannonSpeed;
        if (!(a < 0.2f)) particle.verticalSpeed += 0.2f * cannonSpeed * random.nextFloat();

        // Before scaling, the sideways speed lies within ±0.9 of the bounds height, so particles
        // fly both left and right.
        particle.horizontalSpeed = bounds.height() * (random.nextFloat() - 0.5f) * 1.8f;
        if (!(a < 0.2f)) particle.horizontalSpeed *= a < 0.8f ? 0.6f : 0.3f;

        particle.curvature = particle.verticalSpeed * 4 / particle.horizontalSpeed;
        particle.curvatureRate = -particle.curvature / particle.horizontalSpeed;

        // position
        particle.x = particle.originX = bounds.centerX() + (random.nextFloat() - 0.5f) * spread;
        particle.y = particle.originY = bounds.centerY() + (random.nextFloat() - 0.5f) * spread;

        // delay
        particle.delayFraction = random.nextFloat() * 0.14f;
        particle.fadeFraction = random.nextFloat() * 0.4f;

        particle.alpha = 1.f;

        return particle;
    }

    /**
     * Returns false once the animation is not running, which ends the redraw loop that
     * postInvalidateDelayed keeps going. If isStarted is missing at runtime, the error is logged
     * and drawing proceeds.
     */
    @SuppressLint("NewApi")
    public boolean draw(Canvas canvas) {
        // wrap with try as isStarted may be unavailable
        try {
            if (!isStarted()) return false; // nothing to draw
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        int i=0;
        for (Particle p : particles) {
            p.advance((Float) getAnimatedValue());
            if (p.alpha > 0) {
                paint.setColor(p.color);
                paint.setAntiAlias(true);
                // The particle's fade scales the sampled pixel's own alpha, so a transparent
                // source pixel gives an invisible particle.
                paint.setAlpha((int) (Color.alpha(p.color) * p.alpha));
                if (i % shapeCount == 0) {
                    canvas.drawCircle(p.x, p.y, p.size * 1.F, paint);
                } else if (i % shapeCount == 1) {
                    drawStar(canvas, paint, p.x, p.y, p.size * 1.F);
                } else if (i % shapeCount == 2) {
                    drawTriangle(canvas, p.x, p.y, p.size * 1.F, paint);
                }
            }
            i++;
        }

        // keep redrawing
        view.postInvalidateDelayed(20);
        return true;
    }

    /**
     * Invalidating the bounds triggers the host's first draw pass, which then calls draw and keeps
     * redrawing.
     */
    @Override
    public void start() {
        super.start();
        view.invalidate(bounds);
    }

}
