package ak.im.ui.activity;

import android.os.Bundle;
import android.view.View;

import ak.im.ui.view.SwipeBackLayout;

/**
 * The base of the screens that close with a swipe from the left edge. It also keeps the screen
 * width for subclasses and two flags they set: doNotRefreshTitle (the screen styles its own title
 * bar) and mAbnormalStart (onCreate gave up, e.g. on a restore, so onDestroy skips its cleanup).
 */
public class SwipeBackActivity extends BaseActivity implements SwipeBackInterface {
    public int mScreenWidth;
    protected boolean doNotRefreshTitle;
    protected boolean mAbnormalStart;
    private SwipeBackHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.onPostCreate();
    }

    @Override
    public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        if (view == null && swipeBackHelper != null) {
            @SuppressWarnings("unchecked") T fromLayout = (T) swipeBackHelper.findViewById(id);
            view = fromLayout;
        }
        return view;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
