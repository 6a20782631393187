/*
 * Scales a source bitmap by ImagePreView.scaleFactor and draws a screen-sized window of the scaled
 * copy at a scroll offset kept within the copy's size. drawSelf adds each drag delta to the offset
 * and clamps it. zoom rebuilds the scaled copy at scaleFactor times a ratio, recomputes the limits
 * and redraws with the image centred. The vertical limit is based on seven eighths of the screen
 * height, while the drawn window spans the full screen.
 */
package ak.im.ui.view;

import ak.im.utils.Log;
import ak.im.utils.ScreenUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageScroller {

    private Bitmap scaledBitmap;
    private Bitmap sourceBitmap;
    /**
     * Top-left of the drawn window within the scaled copy; this goes negative when the copy is
     * smaller than the screen area, which shifts the image right or down.
     */
    private int scrollX=0;
    private int scrollY=0;
    /**
     * Largest scroll offsets; these are negative when the copy is smaller than the screen width or
     * seven eighths of its height.
     */
    private int maxScrollX=0;
    private int maxScrollY=0;


    public ImageScroller(Context context , Bitmap sourceBitmap) {

        this.sourceBitmap = sourceBitmap;
        Matrix matrix = new Matrix();
        matrix.postScale(ImagePreView.scaleFactor,ImagePreView.scaleFactor);
        scaledBitmap = Bitmap.createBitmap(sourceBitmap,0,0,sourceBitmap.getWidth(),sourceBitmap.getHeight(),matrix,true);
        maxScrollY = scaledBitmap.getHeight() - ScreenUtils.screenHeight()*7/8;
        maxScrollX = scaledBitmap.getWidth() - ScreenUtils.screenWidth();
    }


    public void drawSelf(Canvas canvas, float dX, float dY , boolean isNeedAdjustPosition) {

        scrollY += dY;
        scrollX += dX;
        Paint bgPaint = new Paint();
        canvas.drawRect(0,0,ScreenUtils.screenWidth(),ScreenUtils.screenHeight(),bgPaint);
        // When the copy is narrower than the screen, maxScrollX is negative, so scrollX is held
        // between maxScrollX and 0.
        if(ScreenUtils.screenWidth()>= scaledBitmap.getWidth()) {
            if(scrollX >0)
                scrollX =0;
            if( scrollX < maxScrollX)
                scrollX =maxScrollX;
            if(isNeedAdjustPosition) {
                // Centres the copy: on a 1080 px screen a 680 px wide copy gives -200, so the
                // image starts 200 px in from the left edge.
                scrollX = -(ScreenUtils.screenWidth() - scaledBitmap.getWidth()) / 2;
            }
        } else  {
            if(scrollX < 0)
                scrollX =0;
            if( scrollX > maxScrollX)
                scrollX =maxScrollX;
        }
        if((ScreenUtils.screenHeight()*7/8)>= scaledBitmap.getHeight()) {
            if(scrollY >0)
                scrollY =0;
            if( scrollY < maxScrollY)
                scrollY =maxScrollY;
            if(isNeedAdjustPosition) {
                scrollY = -(ScreenUtils.screenHeight() - scaledBitmap.getHeight()) / 2;
            }
        } else  {
            if(scrollY < 0)
                scrollY =0;
            if(scrollY > maxScrollY)
                scrollY =maxScrollY;
        }

        // src and des have the same size, so the copy is drawn at its scaled size, shifted by the
        // scroll offset.
        Rect src = new Rect(scrollX,scrollY,ScreenUtils.screenWidth()+ scrollX ,ScreenUtils.screenHeight()+ scrollY);
        RectF des = new RectF(0,0,ScreenUtils.screenWidth(),ScreenUtils.screenHeight());
        canvas.drawBitmap(scaledBitmap,src,des,null);
    }

    public void zoom (Canvas canvas, float ratio){
        Matrix matrix = new Matrix();
        matrix.postScale(ImagePreView.scaleFactor*ratio,ImagePreView.scaleFactor*ratio);

        try {
            Log.d("ImageBackGround","width :" + sourceBitmap.getWidth() + " hight :"+ sourceBitmap.getHeight() + " matrix :" + matrix);
            // If this allocation fails, the assignment never happens, so the earlier copy and
            // limits stay in use.
            scaledBitmap = Bitmap.createBitmap(sourceBitmap,0,0,sourceBitmap.getWidth(),sourceBitmap.getHeight(),matrix,true);
            maxScrollY = scaledBitmap.getHeight() - ScreenUtils.screenHeight()*7/8;
            maxScrollX = scaledBitmap.getWidth() - ScreenUtils.screenWidth();
            drawSelf(canvas, 0,0,true);
        } catch (OutOfMemoryError e) {
            Log.d("ImageBackGround","OutOfMemoryError :",e);
        } catch (Exception e) {

        }
    }

}
