/*
 * An ExpandableListView meant to sit inside another scrolling container. It stops the parent from
 * taking touches while the finger is on it, and hands scrolling back once the list is at its top
 * and the finger drags downward. Its measured height comes from the display height when the mode
 * given to the two-argument constructor exceeds 50. Otherwise it measures all children against an
 * effectively unlimited height bound.
 */
package ak.im.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import androidx.annotation.RequiresApi;

public class ScrollableExpandableListView extends ExpandableListView {
    private float lastY;
    Context context;
    /**
     * Only the Context-and-mode constructor sets this and context; the XML constructors leave mode
     * at 0, so onMeasure never reaches the branch that needs context.
     */
    int mode;

    public ScrollableExpandableListView(Context context,int mode) {
        super(context);
        this.context = context;
        this.mode =mode;
    }

    public ScrollableExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableExpandableListView(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);
    }
    private void setParentScrollAble(boolean flag) {
        // Passing true lets the parent intercept touches again, and false blocks it.
        getParent().requestDisallowInterceptTouchEvent(!flag);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setParentScrollAble(false);
                // Only the down event records lastY, so each move is compared against where the
                // gesture started, not against the previous move.
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving down while canScrollList(-1) is false means the list is at its
                // top, so the parent may take over the gesture.
                if (lastY < ev.getY()) {
                    if (!canScrollList(-1)) {
                        setParentScrollAble(true);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both end the gesture and release the parent.
                setParentScrollAble(true);
                break;
            case MotionEvent.ACTION_UP:
                setParentScrollAble(true);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        if (mode> 50)
        {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int tempwidthMeasureSpec = widthMeasureSpec;
            int tempheightMeasureSpec = heightMeasureSpec;
            Display display = wm.getDefaultDisplay();
            // The height is the raw display height in pixels rather than a MeasureSpec, and the
            // width keeps only the size part of the incoming spec.
            tempheightMeasureSpec = display.getHeight();
            setMeasuredDimension(View.MeasureSpec.getSize(tempwidthMeasureSpec), tempheightMeasureSpec);
        }
        else
        {
            // With AT_MOST and the largest size a MeasureSpec can hold, the list measures every
            // child and reports its full content height instead of scrolling within a bounded
            // height.
            int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,View.MeasureSpec.AT_MOST); //Integer.MAX_VALUE >> 2为二进制的第二高位为1的所有数字
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }
}
