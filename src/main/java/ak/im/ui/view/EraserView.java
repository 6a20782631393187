/*
 * Shows a cover image that a finger can wipe away to reveal a picture under it, with each wiped
 * stroke fading back in later. Until the first touch, a background thread slides a brush image
 * back and forth over the cover and requests a redraw every 20 ms. Each finger move draws a stroke
 * into an off-screen mask, which onDraw XORs with the cover to cut holes in it, and schedules that
 * stroke in a timed cache. Two seconds later a daemon thread passes the stroke through pathQueue
 * to the main-thread handler, which redraws it at lower alpha step by step until it is cleared.
 */
package ak.im.ui.view;

import ak.im.utils.DelayedEntry;
import ak.im.utils.DensityUtils;
import ak.im.utils.PathItem;
import ak.im.utils.ScreenUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint({"ClickableViewAccessibility","HandlerLeak"})
public class EraserView extends View {

    // The picture under the cover; its size also sets the size of the erase mask.
    private Bitmap baseBitmap = null;
    private Bitmap topBitmap = null;
    // Mask of wiped strokes; where it is opaque, the XOR in onDraw removes the cover.
    private Bitmap eraseBitmap = null;
    private Paint erasePaint=null;
    private Paint drawPaint=null;
    private Paint xorPaint;
    // Last touch point in cover coordinates, so a move draws from it to the new point.
    private PointF lastPoint=new PointF() ;
    private Canvas eraseCanvas = null;
    // Cleared by setNoShotEraserStop; while false, onDraw draws nothing and the handler drops
    // strokes instead of fading them.
    private boolean eraserEnabled=true;
    // True until the first finger move; while true, the brush animation loop runs and the cover is
    // drawn whole.
    private boolean useTopLayer = true;
    private boolean movingRight = true;
    // Lets onMeasure start animThread only once, since a Java Thread cannot be started twice.
    private boolean needsLayout = true;
    // Strokes whose delay ran out, handed from the cache daemon to the handler under queueLock.
    private Queue<PathEntry> pathQueue = new LinkedList();
    private Lock queueLock = new ReentrantLock();
    private Condition queueNotEmpty = queueLock.newCondition();
    private Rect cursorSrcRect = new Rect();
    private Rect cursorDstRect = new Rect();
    private Rect brushSrcRect = new Rect();
    private Rect brushDstRect = new Rect();
    private int brushHeight;
    private int brushWidth;
    // Top-left corner where the cover is drawn; touch points have these subtracted to land in mask
    // coordinates.
    private int offsetX;
    private int offsetY;
    private int screenHeight;
    private int screenWidth;
    private int topHeight;
    private int topWidth;
    private int viewHeight;
    private int viewWidth;
    private TimedCache<String,PathEntry> pathCache ;
    private Bitmap brushBitmap;
    private Bitmap cursorBitmap;
    // Stroke width in pixels; the constructor always replaces this starting value.
    private int brushWidthPx=150;
    private RectF bounds;
    private int cursorHeight;
    private int cursorWidth;

    // Runs on the thread that created the view; arg1 1 means a stroke is due to fade a step, and
    // arg1 2 is a redraw request from the animation thread.
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.arg1) {
                case 1: // from pathCache event
                    PathEntry entry = getNextPath();
                    if (entry != null && eraserEnabled) {

                        // Each step lowers alpha by 10. A stroke starting at 255 fades through
                        // 245, 235 and so on down to 5 in 25 steps; at 5 the test is true and the
                        // stroke is cleared for good.
                        if(entry.getAlpha()-10<0){
                            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                            eraseCanvas.drawPath(entry.getPath(), erasePaint);
                        } else {
                            entry.setAlpha(entry.getAlpha()-10);

                            //先清除要画的path所在区域
                            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                            eraseCanvas.drawPath(entry.getPath(), erasePaint);
                            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                            erasePaint.setAlpha(entry.getAlpha());
                            eraseCanvas.drawPath(entry.getPath(), erasePaint);

                            // Rescheduled with an 800 ns delay, so the next fade step is queued
                            // almost at once and the pace is set by message handling.
                            pathCache.put("0", entry, 800, TimeUnit.NANOSECONDS);
                        }
                        postInvalidate();
                    }
                    break;
                case 2: // from animThread event
                    postInvalidate();
                    break;
            }
        }
    };

    // Moves the brush 5 px every 20 ms while useTopLayer is true; the first finger move ends the
    // loop and the thread.
    private Thread animThread = new Thread( new Runnable() {
        @Override
        public void run() {
            while(useTopLayer)
            {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (movingRight)
                {
                    // The brush bounces between offsetX/2 on the left and viewWidth-offsetX on the
                    // right, snapping to the limit when the next 5 px step would pass it.
                    if (brushDstRect.left+5 <viewWidth-offsetX)
                    {
                        brushDstRect.left+=5;
                        brushDstRect.right =brushDstRect.left+brushWidth;
                    } else {
                        movingRight =false;
                        brushDstRect.left=viewWidth-offsetX;
                        brushDstRect.right=brushDstRect.left+brushWidth;
                    }
                } else {
                    if (brushDstRect.left-5>offsetX/2) {
                        brushDstRect.left-=5;
                        brushDstRect.right=brushDstRect.left+brushWidth;
                    } else {
                        movingRight =true;
                        brushDstRect.left=offsetX/2;
                        brushDstRect.right=brushDstRect.left+brushWidth;
                    }
                }
                Message message = new Message();
                message.arg1=2;
                uiHandler.sendMessage(message);
            }
        }
    });


    // The four bitmaps are read at once, so none may be null. desiredHeight stands in for the
    // screen height when centring, and it picks the stroke width: above 1000 gives 60 dp, above
    // 600 gives 40 dp, so 800 gives 40 dp, and anything else gives 30 dp.
    public EraserView(Context context, Bitmap baseBitmap, Bitmap topBitmap, Bitmap animImg,Bitmap cursor
            ,int desiredHeight) {
        super(context);
        this.topBitmap = topBitmap;
        this.baseBitmap = baseBitmap;
        this.brushBitmap = animImg;
        this.cursorBitmap = cursor;
        bounds = new RectF(0.0F, 0.0F, (float)this.baseBitmap.getWidth(), (float)this.baseBitmap.getHeight());
        pathCache = new TimedCache<>();

        topHeight =topBitmap.getHeight();
        topWidth = topBitmap.getWidth();
        brushHeight = brushBitmap.getHeight();
        brushWidth = brushBitmap.getWidth();
        cursorHeight=cursorBitmap.getHeight();
        cursorWidth =cursorBitmap.getWidth();
        screenWidth = ScreenUtils.screenWidth();
        screenHeight = desiredHeight;
        if (desiredHeight > 1000)
        {
            brushWidthPx= DensityUtils.dip2px(60.0F);
        }
        else
        if (desiredHeight > 600)
        {
            this.brushWidthPx= DensityUtils.dip2px(40.0F);
        } else {
            brushWidthPx=DensityUtils.dip2px(30.0F);
        }
        // Offsets and brushWidthPx must be set before the paints are made, because configurePaint
        // reads the width.
        computeOffsetY();
        computeOffsetX();
        initEraseCanvas();
        initPaints();
    }

    // Waits on queueNotEmpty until addPath has queued a stroke. drainExpired calls addPath before
    // it posts each arg1 1 message, so a stroke is queued for every such message. Returns null if
    // the wait is interrupted.
    private PathEntry getNextPath() {
        queueLock.lock();
        try {
            PathEntry p = null;
            while (pathQueue.isEmpty()) {
                queueNotEmpty.await();
            }
            p = pathQueue.poll();
            return p;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            queueLock.unlock();
        }
        return null;
    }

    private void computeOffsetX() {
     // Centres the cover horizontally; for example, a 1080 px screen and a 900 px cover give 90.
     offsetX = (screenWidth - topWidth)/2;
    }

    private void computeCursorRects() {
        // The cursor takes the middle third of the screen width, with its height scaled to keep
        // its aspect. On a 1080 px screen a 200x100 cursor becomes 360x180, and its bottom sits 20
        // px above the cover's bottom edge.
        cursorDstRect.left = screenWidth /3;
        cursorDstRect.top = offsetY+topHeight-cursorHeight*screenWidth /3/cursorWidth-20;
        cursorDstRect.right=screenWidth *2/3;
        cursorDstRect.bottom= cursorDstRect.top + cursorHeight*screenWidth *1/3/cursorWidth;
        cursorSrcRect.left = 0;
        cursorSrcRect.top = 0;
        cursorSrcRect.right = (0 + cursorWidth);
        cursorSrcRect.bottom = (0 + cursorHeight);
    }

    private void computeBrushRects() {
        // The brush starts halfway into the left margin, three eighths of the way down the cover.
        brushDstRect.left = offsetX/2;
        brushDstRect.top=offsetY+topHeight*3/8;
        brushDstRect.right = (brushDstRect.left + brushWidth);
        brushDstRect.bottom = (brushDstRect.top+brushHeight);
        brushSrcRect.left= 0;
        brushSrcRect.top=0;
        brushSrcRect.right=(0+brushWidth);
        brushSrcRect.bottom=(0+brushHeight);
    }

    private void computeOffsetY() {
        offsetY = (screenHeight-topHeight)/2;
    }


    private void initEraseCanvas() {
        if(bounds != null) {
            int w = (int)bounds.width();
            int h = (int)bounds.height();
            // ARGB_8888 keeps per-pixel alpha, which the XOR and the fading both depend on; the
            // mask matches the size of baseBitmap.
            if(eraseBitmap == null){
                eraseBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
        }
        if (eraseBitmap != null) {
            eraseCanvas = new Canvas(eraseBitmap);
        }
        eraseCanvas.drawColor(Color.TRANSPARENT);
    }

    // Both stroke paints share these round caps and joins, so consecutive move segments join
    // without gaps.
    private Paint configurePaint(Paint p) {
        if (p == null) {
            p = new Paint();
        }
        p.setAntiAlias(true);
        p.setDither(true);
        p.setColor(Color.BLACK);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(this.brushWidthPx);
        return p;
    }

    private void initPaints() {
        erasePaint= new Paint();
        erasePaint = configurePaint(erasePaint);
        drawPaint = new Paint();
        drawPaint = configurePaint(drawPaint);
        xorPaint = new Paint();
        // XOR keeps only the pixels where just one of cover and mask is opaque, so mask strokes
        // become holes in the cover.
        xorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
    }

    // Signals even when pathEntry is null, which wakes a waiting getNextPath to check the queue
    // again.
    public void addPath(PathEntry pathEntry) {
        this.queueLock.lock();
        if (pathEntry != null) {
            this.pathQueue.add(pathEntry);
        }
        this.queueNotEmpty.signal();
        this.queueLock.unlock();
    }

    // Nulling topBitmap makes onDraw skip drawing afterwards, so no recycled bitmap is drawn.
    public void bitmapRecycle() {
        if (baseBitmap != null) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        if (topBitmap != null) {
            topBitmap.recycle();
            topBitmap = null;
        }
        if (eraseBitmap != null) {
            eraseBitmap.recycle();
            eraseBitmap=null;
        }
        if (brushBitmap != null) {
            brushBitmap.recycle();
            brushBitmap = null;
        }
        if (cursorBitmap != null) {
            cursorBitmap.recycle();
            cursorBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before any finger move, the whole cover and the moving brush are drawn; after a move,
        // the base picture is drawn and the cover is drawn with holes over it.
        if (topBitmap != null && eraserEnabled) {
            if (useTopLayer) {
                canvas.drawBitmap(topBitmap, offsetX, offsetY, null);
                canvas.drawBitmap(brushBitmap,brushSrcRect,brushDstRect,null);
            } else {
                canvas.drawBitmap(baseBitmap, offsetX, offsetY, null);
                // The separate layer confines the XOR to the cover and the mask, so the base
                // picture drawn beneath is untouched until the layer is merged back onto it.
                int count = canvas.saveLayer(offsetX, offsetY, offsetX + baseBitmap.getWidth(), offsetY + baseBitmap.getHeight(), null);
                canvas.drawBitmap(topBitmap, offsetX, offsetY, null);
                canvas.drawBitmap(eraseBitmap, offsetX, offsetY,xorPaint);
                canvas.restoreToCount(count);
            }
            // The cursor is drawn over both states.
            canvas.drawBitmap(cursorBitmap,cursorSrcRect,cursorDstRect,null);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Brush and cursor rects depend on offsets known by now, so they are computed just before
        // the animation starts on the first measure.
        if (!animThread.isAlive() && needsLayout) {
            needsLayout = false;
            computeBrushRects();
            computeCursorRects();
            animThread.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already starts a daemon thread, so this only restarts one after a detach
        // has stopped it.
        pathCache.startDaemon();
    }

    @Override
    protected void onDetachedFromWindow() {
        pathCache.stopDaemon();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                useTopLayer = false;
                Path mCurrentPath = new Path();
                mCurrentPath.moveTo(lastPoint.x, lastPoint.y);
                // The segment runs from the previous point to the current one in mask coordinates,
                // and it is drawn into the mask at once.
                mCurrentPath.lineTo(event.getX()-offsetX, event.getY()-offsetY);
                eraseCanvas.drawPath(mCurrentPath, drawPaint);
                // Each segment gets its own entry at full alpha, to begin fading two seconds
                // later.
                PathEntry pathEntry = new PathEntry( 255, mCurrentPath);
                pathCache.put("0",pathEntry,2,TimeUnit.SECONDS); //这里清除的路径是整个距离,包括了move的的距离
                lastPoint.set(event.getX()-offsetX, event.getY()-offsetY);
                invalidate();
                break;
            // Down only records the starting point; it falls through to the break.
            case MotionEvent.ACTION_DOWN:
                lastPoint.set(event.getX()-offsetX, event.getY()-offsetY);
            default:
                break;
        }
        // Returning true keeps the following move events of the gesture coming to this view.
        return true;
    }

    public void setNoShotEraserStop() {
        // Also ends the brush animation loop.
        eraserEnabled = false;
        this.useTopLayer = false;
    }

    // Delays each stroke with a DelayQueue, whose take blocks until the earliest entry's delay has
    // run out.
    private class TimedCache<K, V> {
        private DelayQueue<DelayedEntry> delayQueue = new DelayQueue();
        private Thread daemonThread = new Thread(new Runnable(){
            @Override
            public void run() {
                drainExpired();
            }
        });

        public TimedCache() {
            this.daemonThread.setDaemon(true);
            this.daemonThread.setName("Cache Daemon");
            this.daemonThread.start();
        }

        /**
         * Interrupting breaks drainExpired out of take; nulling the thread lets startDaemon make a
         * new one.
         */
        private void stopDaemon() {
            if (daemonThread != null) {
                daemonThread.interrupt();
                daemonThread = null;
            }
        }

        private void startDaemon() {
            if (daemonThread == null) {
                daemonThread = new Thread(new Runnable(){
                    @Override
                    public void run() {
                        drainExpired();
                    }
                });
                daemonThread.setDaemon(true);
                daemonThread.setName("Cache Daemon");
                daemonThread.start();
            }
        }

        /**
         * Loops until interrupted, moving each expired stroke into pathQueue and then posting a
         * fade message to the handler.
         */
        private void drainExpired() {
            try {
                while (true) {
                    DelayedEntry entry = delayQueue.take();
                    if (entry != null) {
                        PathItem pathItem = entry.getItem();
                        addPath((PathEntry)pathItem.getPathValue());
                        Message message = new Message();
                        message.arg1=1;
                        uiHandler.sendMessage(message);
                    }
                }
            } catch (InterruptedException e) {
                return;
            }
        }

        public void put(String key, PathEntry value, long ttl, TimeUnit unit) {
            // Converted to nanoseconds, so 2 seconds becomes 2,000,000,000.
            long ttlNanos = TimeUnit.NANOSECONDS.convert(ttl, unit);
            this.delayQueue.put(new DelayedEntry(new PathItem(key, value), ttlNanos));
        }
    }

    // A stroke and its current fade alpha, from 0 to 255.
    private class PathEntry {
        int alpha;
        Path path;
        public PathEntry(int alpha, Path path) {
            this.alpha = alpha;
            this.path = path;
        }
        public int getAlpha(){
            return alpha;
        }
        public Path getPath(){
            return path;
        }
        public void setAlpha(int alpha){
            this.alpha = alpha;
        }
        public void setPath(Path path){
            this.path = path;
        }
    }
}
