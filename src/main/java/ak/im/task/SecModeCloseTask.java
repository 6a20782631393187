package ak.im.task;

import android.content.Context;

import ak.im.sdk.manager.AKeyManager;
import ak.im.utils.Log;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Closes secure mode in the background (AKeyManager) and tells the caller on the main thread
 * whether it was stopped. byUser is false when the app closes it on its own (auto-close when the
 * app goes to the background).
 */
public class SecModeCloseTask {
    private static final String TAG = "SecModeCloseTask";

    public interface Callback {
        void onResult(boolean stopped);
    }

    private final Context context;
    private final Callback callback;
    private final boolean byUser;

    public SecModeCloseTask(Context context, Callback callback, boolean byUser) {
        this.context = context;
        this.callback = callback;
        this.byUser = byUser;
    }

    @SuppressWarnings("CheckResult")
    public void exec() {
        Log.i(TAG, "close sec mode,by user:" + byUser + ",from " + context);
        Observable.fromCallable(() -> AKeyManager.getInstance().closeSecModeNow() == AKeyManager.RESULT_CLOSED)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stopped -> callback.onResult(stopped), e -> {
                    Log.w(TAG, "close sec mode failed," + e.getMessage());
                    callback.onResult(false);
                });
    }
}
