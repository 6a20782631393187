package observer;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * The app's base observer: subclasses override only the callbacks they need. The subscription
 * is kept so that dispose() can end it; an error that a subclass does not handle is logged.
 */
public abstract class ResultObserver<T> implements Observer<T>, Disposable {

    private volatile Disposable upstream;
    private volatile boolean disposed;

    @Override
    public void onSubscribe(Disposable d) {
        upstream = d;
        // dispose() may have been called before the subscription arrived.
        if (disposed) {
            d.dispose();
        }
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        Log.w("ResultObserver", "error: " + e.getMessage(), e);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void dispose() {
        disposed = true;
        Disposable d = upstream;
        if (d != null) {
            d.dispose();
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
