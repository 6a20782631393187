/*
 * Draws a bitmap onto a SurfaceView through an ImageScroller and maps touches to its pan and zoom
 * calls. setBackGround picks a fit scale, stored in the static scaleFactor, and creates the
 * ImageScroller that painting and zoom draw through, so it has to run before the surface is
 * created. onTouchEvent tracks a mode in touchMode: a first finger starts a drag, a second finger
 * more than 20px away starts a pinch, and lifting any extra finger ends both until the next
 * first-finger down. Every draw locks the holder's canvas, passes it to the ImageScroller and
 * posts it.
 */
package ak.im.ui.view;

import ak.im.utils.Log;
import ak.im.utils.ScreenUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows a bitmap on a surface through ImageScroller. A one-finger drag pans the image and a
 * two-finger pinch changes the zoom in 0.25 steps.
 */
public class ImagePreView extends SurfaceView implements SurfaceHolder.Callback {


    private ImageScroller imageDrawer;

    public ImagePreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = this.getHolder();
        holder.addCallback(this);
        this.context = context;


    }

    public ImagePreView(Context context) {
        super(context);
        holder = this.getHolder();
        holder.addCallback(this);
        this.context = context;
    }

    /**
     * Static, so one value is shared by every instance; besides the fit scale it sets the
     * pinch-out ceiling for zoomLevel: 2 when at least 1, 3 when above 0.4, otherwise 5.
     */
    public static float scaleFactor = 0.5f;
    private PointF lastTouchPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * 0 is idle, 1 a one-finger drag, 2 a pinch.
     */
    private int touchMode = 0;
    /**
     * Allows one shrink-and-restore bounce per pinch at the lowest zoom; cleared when a finger
     * lifts.
     */
    private boolean bounceGuard = false;

    /**
     * Distance between the first two pointers; (0,0) and (30,40) give 50.
     */
    private double computeSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    private void computeMidpoint(PointF point, MotionEvent event) {
        point.set(
                (event.getX(0) + event.getX(1)) / 2,
                (event.getY(0) + event.getY(1)) / 2
        );
    }

    /**
     * Set only on the second finger's down and never moved afterwards, so every later move event
     * more than 2px wider adds another 0.25 step until the ceiling.
     */
    double initialSpacing = 1.0;
    public float zoomLevel = 1.0f;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchPoint.set(event.getX(), event.getY());
                touchMode = 1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                bounceGuard = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                initialSpacing = computeSpacing(event);
                // Fingers 20px apart or closer leave touchMode at 1, so the gesture keeps panning.
                if (initialSpacing > 20) {
                    computeMidpoint(midPoint, event);
                    touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // The reference point is updated on every move even without a pan, so moves
                    // under 10px per event are dropped rather than added up.
                    if (Math.abs(event.getX() - lastTouchPoint.x) >= 10 || Math.abs(event.getY() - lastTouchPoint.y) >= 10) {
                        // Deltas are negated: a finger moving 15px right passes dx = -15.
                        painting(-(int) (event.getX() - lastTouchPoint.x), -(int) (event.getY() - lastTouchPoint.y), false);
                    }
                    lastTouchPoint.set(event.getX(), event.getY());
                } else if (touchMode == 2) {
                    double spacing = computeSpacing(event);
                    if (spacing > initialSpacing + 2) {
                        // With scaleFactor 0.8 the ceiling is 3, so zoomLevel 2.75 rises to 3.0
                        // and then stays there.
                        if (scaleFactor > 0.4) {
                            if (scaleFactor >= 1) {
                                if (zoomLevel < 2)
                                    zoom(zoomLevel += 0.25);
                            } else {
                                if (zoomLevel < 3)
                                    zoom(zoomLevel += 0.25);
                            }
                        } else {
                            if (zoomLevel < 5) {
                                zoom(zoomLevel += 0.25);
                            }
                        }
                    }
                    if (spacing < initialSpacing - 2) {
                        if (zoomLevel > 1) {
                            if (scaleFactor >= 1) {
                                zoom(zoomLevel -= 0.25);
                            } else {
                                // A step of 1 is used, but zoomLevel does not go below 1. For
                                // example, 1.5 becomes 1.
                                zoom(zoomLevel = Math.max(1f, zoomLevel - 1));
                            }
                        } else {
                            // At zoom 1 or less, one bounce per pinch: draw 0.25 lower, wait
                            // 100ms, then draw back at the original level.
                            if (!bounceGuard) {
                                bounceGuard = true;
                                zoom(zoomLevel -= 0.25);
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                zoom(zoomLevel += 0.25);
                            }
                        }
                    }
                }
                break;
        }
        // Returning true keeps the view receiving the rest of the gesture.
        return true;
    }

    private SurfaceHolder holder;
    private Context context;

    public void painting(int dx, int dy, boolean fromZoom) {
        Canvas canvas = holder.lockCanvas();
        // lockCanvas gives null while the surface is unavailable, and the frame is then skipped.
        if (canvas == null)
            return;
        imageDrawer.drawSelf(canvas, dx, dy, fromZoom);
        holder.unlockCanvasAndPost(canvas);
    }


    public void setBackGround(Bitmap bm) {
        float fScale;
        // A bitmap at least twice as tall as wide is fitted to 7/8 of the screen height, any other
        // to the screen width; a 540x800 bitmap on a 1080-wide screen gets 2.0.
        if (bm.getHeight() - bm.getWidth() >= bm.getWidth()) {
            fScale = (1.0f * ScreenUtils.screenHeight() * 7 / 8) / bm.getHeight();
        } else {
            fScale = (1.0f * ScreenUtils.screenWidth()) / bm.getWidth();
        }
        // The fit scale is clamped to the range 0.1 to 5.
        if (fScale > 5.0) {
            scaleFactor = 5.0f;
        } else if (fScale < 0.1) {
            scaleFactor = 0.1f;
        } else {
            scaleFactor = fScale;
        }
        Log.d("ImagePreView","initiaRlate :" + scaleFactor);
        imageDrawer = new ImageScroller(context, bm);
    }


    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
                               int arg3) {
        Log.i("MyView", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        Log.i("MyView", "surfaceCreated");
        // First frame once the surface exists, drawn with no offset.
        painting(0, 0, true);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        Log.i("MyView", "surfaceDestroyed");
    }

    /**
     * factor is the absolute zoomLevel, not a step.
     */
    public void zoom(float factor) {
        Canvas canvas = holder.lockCanvas();
        if (canvas == null)
            return;
        imageDrawer.zoom(canvas, factor);
        holder.unlockCanvasAndPost(canvas);
    }

}
