/*
 * RxJava retryWhen handler: each error from the source becomes either a timer that triggers a
 * resubscription after a delay, or the error itself once the retry budget is spent. The defaults
 * are 3 retries, 3000 ms apart.
 */
package app.net;

import ak.im.utils.Log;

import java.util.concurrent.TimeUnit;

import io.reactivex.ObservableSource;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class RetryWithDelay implements Function<Observable<? extends Throwable>, Observable<?>> {

    private int maxRetries = 3;
    /**
     * The count lives on the instance and is never reset, so an instance shared between streams,
     * or reused after a success, spends a single budget across all of them.
     */
    private int retryCount = 0;
    private int delayMillis = 3000;

    public RetryWithDelay() {
    }

    public RetryWithDelay(int maxRetries, int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    @Override
    public Observable<?> apply(Observable<? extends Throwable> attempts) throws Exception {
        return attempts.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                // Example with the defaults: errors 1 to 3 each resubscribe after 3 seconds, and
                // the 4th error is passed on and ends the stream.
                if (++retryCount <= maxRetries) {
                    Log.w("RetryWithDelay", "get error, it will try after " + delayMillis
                            + " millisecond, retry count " + retryCount);
                    return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
                }
                // Max retries hit. Just pass the error along.
                return Observable.error(throwable);
            }
        });
    }
}
