/*
 * Shows a list of bitmaps on a SurfaceView and cycles through them on a background thread, drawing
 * a logo bitmap near the bottom of each frame. Zoom and pan state is kept in scale and in
 * offsetX/offsetY, which mark the centre of the visible window in bitmap pixels. computeRects
 * turns that state into srcRect, the part of the bitmap shown, and dstRect, where it lands in the
 * view; clampOffset keeps srcRect inside the bitmap. Touch events on the UI thread change this
 * state by dragging and pinching, and the loop thread started in surfaceCreated reads it on every
 * frame.
 */
package ak.im.ui.view;

import ak.im.utils.ScreenUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class BitmapPreviewView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Used as two pixel thresholds: the smallest finger spacing that starts a pinch, and the
     * smallest movement on either axis that counts as a drag step.
     */
    private static final float CLIP_DIFFIDS = 10.0F;
    /**
     * Written from the UI thread and read by the loop thread, hence volatile; while it is false,
     * drawFrame skips the bitmap and draws only the logo.
     */
    private volatile boolean running = true;
    private Thread loopThread;
    private int index = 0;
    private List<Bitmap> bitmaps;
    private Bitmap currentBitmap;
    private SurfaceHolder holder;
    private int offsetX, offsetY;
    private int bitmapWidth, bitmapHeight;
    private int viewWidth, viewHeight;
    /**
     * 0 means no gesture, 1 a one-finger drag and 2 a two-finger pinch.
     */
    private int touchMode = 0;

    private static final float MIN_SCALE = 1.0f;
    private float maxScale = 4f;
    private float scale = 1.0f;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private boolean fitOnStart;
    private Rect bitmapRect = new Rect();
    private Rect drawRect = new Rect();
    private PointF lastTouch = new PointF();
    private float lastDistance = 0.0F;
    private Bitmap logoBitmap;
    /**
     * Lets fitOnStart apply only to the first surfaceChanged.
     */
    private boolean firstSize;

    public BitmapPreviewView(Context context, List<Bitmap> bitmaps, boolean fitOnStart, Bitmap logoBitmap) {
        super(context);
        holder = getHolder();
        holder.addCallback(this);
        this.bitmaps = bitmaps;
        this.logoBitmap = logoBitmap;
        this.fitOnStart = fitOnStart;
        firstSize = true;
        // Sets the bitmap size and the rectangles before the surface exists; the list needs at
        // least one element, or get(0) throws.
        setBitmap(this.bitmaps.get(0));
    }

    /**
     * limit offset within image
     */
    private void clampOffset() {
        int srcWidth = srcRect.right - srcRect.left;
        int srcHeight = srcRect.bottom - srcRect.top;
        // Keeps srcRect's size but slides it back inside the bitmap and recentres the offset on
        // it. With bitmapWidth 1000, srcWidth 400 and offsetX 100, the test 100 - 200 < 0 holds,
        // so offsetX becomes 200 and srcRect spans 0..400; offsetX 900 gives 800 and a span of
        // 600..1000.
        if (offsetX - srcWidth / 2 < 0) {
            offsetX = srcWidth / 2;
            srcRect.left = 0;
            srcRect.right = srcWidth;
        } else if (offsetX + srcWidth / 2 >= bitmapWidth) {
            offsetX = bitmapWidth - srcWidth / 2;
            srcRect.right = bitmapWidth;
            srcRect.left = bitmapWidth - srcWidth;
        } else {
            srcRect.left = offsetX - srcWidth / 2;
            srcRect.right = srcRect.left + srcWidth;

        }
        if (offsetY - srcHeight / 2 < 0) {
            offsetY = srcHeight / 2;
            srcRect.top = 0;
            srcRect.bottom = srcHeight;
        } else if (offsetY + srcHeight / 2 >= bitmapHeight) {
            offsetY = bitmapHeight - srcHeight / 2;
            srcRect.bottom = bitmapHeight;
            srcRect.top = bitmapHeight - srcHeight;
        } else {
            srcRect.top = offsetY - srcHeight / 2;
            srcRect.bottom = srcRect.top + srcHeight;
        }
    }

    /**
     * Fits the bitmap's aspect ratio into the view and enlarges that area by scale, up to the view
     * bounds. It then sizes a source window with the destination's aspect ratio, centred on the
     * offset. It does not clamp, so callers that move the offset run clampOffset afterwards.
     */
    private void computeRects() {
        final float bitmapRatio = (float) bitmapWidth / bitmapHeight;
        final float screenRatio = (float) viewWidth / viewHeight;
        int dstW, dstH;
        // A 1000x2000 bitmap in a 1080x1920 view has ratio 0.5, below 0.5625, so height is the
        // limit: dstH is 1920 and dstW is 960.
        if (bitmapRatio < screenRatio) {
            dstH = viewHeight;
            dstW = (int) (dstH * bitmapRatio);
        } else {
            dstW = viewWidth;
            dstH = (int) (dstW / bitmapRatio);
        }
        // At scale 2 the example gives dstW min(1080, 1920) = 1080 and dstH 1920, so a zoomed
        // image fills the view instead of overflowing it.
        if (scale > MIN_SCALE) {
            dstW = Math.min(viewWidth, (int) (dstW * scale));
            dstH = Math.min(viewHeight, (int) (dstH * scale));
        } else {
            scale = MIN_SCALE;
        }
        dstRect.left = (viewWidth - dstW) / 2;
        dstRect.top = (viewHeight - dstH) / 2;
        dstRect.right = dstRect.left + dstW;
        dstRect.bottom = dstRect.top + dstH;
        final float dstRatio = (float) dstW / dstH;
        int srcW, srcH;
        // For the example, dstRatio 0.5625 is above 0.5, so srcH is 2000 / 2 = 1000 and srcW is
        // 562; at scale 1 the else branch selects the whole bitmap.
        if (dstRatio > bitmapRatio) {
            srcH = (int) (bitmapHeight / scale);
            srcW = (int) (srcH * dstRatio);
        } else {
            srcW = (int) (bitmapWidth / scale);
            srcH = (int) (srcW / dstRatio);
        }
        srcRect.left = offsetX - srcW / 2;
        srcRect.top = offsetY - srcH / 2;
        srcRect.right = srcRect.left + srcW;
        srcRect.bottom = srcRect.top + srcH;

        // The logo takes the middle third of the view width, keeps its aspect ratio and sits 20
        // pixels above dstRect's bottom; a 300x100 logo in a 1080-wide view spans 360..720 and is
        // 120 high.
        drawRect.left = viewWidth / 3;
        drawRect.top = dstRect.bottom - (logoBitmap.getHeight()*viewWidth/3 / logoBitmap.getWidth())-20;
        drawRect.right = drawRect.left*2;
        drawRect.bottom = drawRect.top + (logoBitmap.getHeight()*viewWidth/3 / logoBitmap.getWidth());
    }

    /**
     * Once bitmaps is null, getNextBitmap throws and the run loop returns through its catch.
     */
    public void bitmapRecycle() {
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.size(); i++) {
                if (bitmaps.get(i) != null) {
                    bitmaps.get(i).recycle();
                }
            }
            bitmaps = null;
        }
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }

    }

    private void drawCurrent() {
        Canvas canvas = getHolder().lockCanvas();
        if (canvas != null && currentBitmap != null) {
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(currentBitmap, srcRect, dstRect, null);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }


    /**
     * Returns the bitmap at index, then advances index with wrap-around; with three bitmaps and
     * index 2 it returns the third and sets index to 0.
     */
    private Bitmap getNextBitmap() {
        int current = index;
        if (current + 1 < bitmaps.size()) {
            index++;
        } else {
            index = 0;
        }
        return bitmaps.get(current);
    }

    public boolean isRun() {
        return running;
    }

    /**
     * Subtracts the finger's movement from the offset, so dragging right moves the window left and
     * the image follows the finger; the compound assignment truncates the delta to int.
     */
    private void panBy(MotionEvent event) {
        PointF currentTouch = new PointF();
        currentTouch.set(event.getX(), event.getY());
        float dx = currentTouch.x - lastTouch.x;
        float dy = currentTouch.y - lastTouch.y;
        lastTouch = currentTouch;
        offsetX -= dx;
        offsetY -= dy;
        clampOffset();
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Multiplies scale by bitmap height over screen height, so a 4000-pixel bitmap on a 2000-pixel
     * screen goes from scale 1 to 2, within [1, maxScale].
     */
    private void zoomToFit() {
        float zoomAmount = (float) bitmapHeight / ScreenUtils.screenHeight();
        scale *= zoomAmount;
        scale = Math.max(MIN_SCALE, Math.min(scale, maxScale));
        computeRects();
        // set offsetY to the middle
        offsetY = viewHeight / 2;
        clampOffset();
    }

    /**
     * Scales by new spacing over old spacing, so a change from 200 to 300 multiplies scale by 1.5.
     */
    private void pinchZoom(MotionEvent event) {
        float newDist = spacing(event);
        float zoomAmount = newDist / lastDistance;
        lastDistance = newDist;
        scale *= zoomAmount;
        scale = Math.max(MIN_SCALE, Math.min(scale, maxScale));
        computeRects();
        clampOffset();
    }

    /**
     * Because the logo is always drawn, the last call after the loop ends leaves only the logo
     * visible.
     */
    private void drawFrame() {
        Canvas canvas = holder.lockCanvas();
        if (holder != null && canvas != null) {
            try {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                if (isRun()) {
                    canvas.drawBitmap(currentBitmap, srcRect, dstRect, null);
                }
                canvas.drawBitmap(logoBitmap, bitmapRect, drawRect, null);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // The locked canvas is still posted in its own try, even when a draw call has thrown.
            try {
                holder.unlockCanvasAndPost(canvas);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    private void resetZoom() {
        // Four times the smaller bitmap-to-view ratio, never below 1: a 2160x3840 bitmap in a
        // 1080x1920 view gives 8.
        maxScale = Math.max(MIN_SCALE, Math.min((float) bitmapHeight / viewHeight, (float) bitmapWidth / viewWidth) * 4.0F);
        scale = MIN_SCALE;
        offsetX = bitmapWidth / 2;
        offsetY = bitmapHeight / 2;
        bitmapRect.set(0,0,logoBitmap.getWidth(),logoBitmap.getHeight());
        computeRects();
    }

    private void setBitmap(Bitmap bitmap) {
        if (null == bitmap) {
            return;
        }
        currentBitmap = bitmap;
        /**
         * set bitmap, scale and offset will adjust automatically
         */
        if (bitmapHeight != currentBitmap.getHeight() || bitmapWidth != currentBitmap.getWidth()) {
            bitmapHeight = currentBitmap.getHeight();
            bitmapWidth = currentBitmap.getWidth();
            resetZoom();
        }
        drawCurrent();
    }

    public void setRun(boolean run) {
        running = run;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                //single touch event
                lastTouch.set(event.getX(), event.getY());
                touchMode = 1;
                break;
            // After any finger lifts, the finger left down does not pan until a new ACTION_DOWN,
            // because one-pointer moves in mode 0 reach the break.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                float newDist = spacing(event);
                // This also keeps lastDistance, the divisor in pinchZoom, from being near zero.
                if (newDist > CLIP_DIFFIDS) {
                    touchMode = 2;
                    lastDistance = newDist;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                        /*
                         * if the move is extremely low, and don't execute it.
                         */
                    if (Math.abs(event.getX() - lastTouch.x) < CLIP_DIFFIDS && Math.abs(event.getY() - lastTouch.y) < CLIP_DIFFIDS)
                        break;
                    // Skipped moves leave lastTouch unchanged, so small movements add up until one
                    // axis passes the threshold.
                    panBy(event);
                } else {
                    if (event.getPointerCount() == 1) {
                        break;
                    }
                    pinchZoom(event);
                }
                break;
        }
        // Returning true keeps the following MOVE and UP events coming to this view.
        return true;
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                currentBitmap = getNextBitmap();
            } catch (Exception e) {
                // This ends the thread without the final draw.
                return;
            }
            drawFrame();
        }
        drawFrame();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        dstRect.set(0, 0, width, height);
        viewHeight = height;
        viewWidth = width;
        if (fitOnStart && firstSize) {
            resetZoom();
            zoomToFit();
            firstSize = false;
        } else {
            resetZoom();
        }
        if (currentBitmap != null) {
            drawCurrent();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        running = true;
        // Each surface creation starts a new loop thread. surfaceDestroyed ends it by clearing
        // running and waits for it to finish.
        loopThread = new Thread(this);
        loopThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
        if (loopThread != null) {
            try {
                // Blocks the caller until run has drawn its last frame.
                loopThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            loopThread = null;
        }
    }
}
