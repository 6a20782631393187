package ak.im.ui.activity;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import ak.im.ui.view.AutoDisposeHost;

/**
 * The root of the app's activities. It owns the screen's IBaseActivity (toasts, dialogs,
 * permissions), keeps {@link #context} for subclasses, and binds Rx streams to its lifecycle.
 */
public class ActivitySupport extends FragmentActivity implements HostActivity, AutoDisposeHost {
    protected Context context = this;
    private IBaseActivityImpl iBaseActivity;

    public Context getContext() {
        return context;
    }

    @Override
    public IBaseActivity getIBaseActivity() {
        // Made on first use, so subclasses can use it before super.onCreate (e.g. for the window).
        if (iBaseActivity == null) {
            iBaseActivity = new IBaseActivityImpl(this);
        }
        return iBaseActivity;
    }

    /** Disposes a stream passed through {@code .as(bindAutoDispose())} when this activity is destroyed. */
    @Override
    public <X> AutoDisposeConverter<X> bindAutoDispose() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T find(int id) {
        return (T) findViewById(id);
    }

    @Override
    protected void onDestroy() {
        if (iBaseActivity != null) {
            iBaseActivity.onDestroy();
        }
        super.onDestroy();
    }
}
