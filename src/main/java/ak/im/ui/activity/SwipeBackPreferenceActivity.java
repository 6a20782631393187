/*
 * PreferenceActivity with swipe-back support: a SwipeBackHelper created in onCreate provides the
 * swipe layout, and findViewById falls back to it.
 */
package ak.im.ui.activity;

import ak.im.ui.view.SwipeBackLayout;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

public class SwipeBackPreferenceActivity extends PreferenceActivity implements SwipeBackInterface {
    private SwipeBackHelper swipeBackHelper;

    @Override
    public View findViewById(int viewId) {
        View view = super.findViewById(viewId);
        // Views not found in the preference content are looked up in the helper; before onCreate
        // the helper is null, so only the normal lookup runs.
        if (view == null && swipeBackHelper != null) {
            view = swipeBackHelper.findViewById(viewId);
        }
        return view;
    }


    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        // Needs onCreate to have run first, because the helper is null until then.
        return swipeBackHelper.getSwipeBackLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate; onPostCreate then completes the helper's setup.
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.onPostCreate();
    }

    @Override
    public void scrollToFinishActivity() {
        getSwipeBackLayout().scrollToFinishActivity();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }
}
