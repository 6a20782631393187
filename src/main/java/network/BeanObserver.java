package network;

import ak.im.ui.activity.IBaseActivity;

import carrot.chat.com.R;

import io.reactivex.disposables.Disposable;

import observer.ResultObserver;

/**
 * Observes one answer of the app server's HTTP API for a screen: while the request runs the
 * screen shows a progress dialog (when asked to), the answer goes to onHandleSuccess, and a failed
 * request ends with a toast.
 */
public abstract class BeanObserver<T> extends ResultObserver<T> {

    protected final IBaseActivity activity;
    private final boolean showProgress;

    public BeanObserver(IBaseActivity activity, boolean showProgress) {
        this.activity = activity;
        this.showProgress = showProgress;
    }

    protected abstract void onHandleSuccess(T t);

    @Override
    public void onSubscribe(Disposable d) {
        super.onSubscribe(d);
        if (showProgress && activity != null) {
            activity.showPGDialog(R.string.please_wait);
        }
    }

    @Override
    public void onNext(T t) {
        onHandleSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        if (activity != null) {
            if (showProgress) {
                activity.dismissPGDialog();
            }
            activity.showToast(R.string.net_err_op_failed);
        }
    }

    @Override
    public void onComplete() {
        if (showProgress && activity != null) {
            activity.dismissPGDialog();
        }
    }
}
