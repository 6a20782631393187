package app.net;

import ak.im.utils.Log;

import java.util.concurrent.TimeUnit;

import dc.e0_2;
import dc.z;
import kc.o_2;

/**
 * Each error waits delayMillis and then allows another attempt, up to maxRetries times, before the
 * error is passed on. Defaults are 3 retries and 3000 ms.
 */
public class RetryWithDelay implements o_2<z<? extends Throwable>, z<?>> {

    private int maxRetries = 3;
    private int retryCount = 0;
    private int delayMillis = 3000;

    public RetryWithDelay() {
    }

    public RetryWithDelay(int maxRetries, int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    @Override
    public z<?> apply(z<? extends Throwable> attempts) throws Exception {
        return attempts.flatMap(new o_2<Throwable, e0_2<?>>() {
            @Override
            public e0_2<?> apply(Throwable throwable) throws Exception {
                // The count lives on the instance, so reusing one instance shares a single retry
                // budget.
                if (++retryCount <= maxRetries) {
                    Log.w("RetryWithDelay", "get error, it will try after " + delayMillis
                            + " millisecond, retry count " + retryCount);
                    return z.timer(delayMillis, TimeUnit.MILLISECONDS);
                }
                // Max retries hit. Just pass the error along.
                return z.error(throwable);
            }
        });
    }
}
