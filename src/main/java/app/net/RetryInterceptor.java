package app.net;

import ak.im.utils.Log;

import java.io.IOException;

import okhttp3.l_2;
import okhttp3.o_2;
import okhttp3.p_2;

public class RetryInterceptor implements l_2 {

    private int retryCount = 0;
    private final int maxRetries;
    private String interceptorName = "RetryInterceptor";

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public p_2 intercept(a_2 chain) throws IOException {
        o_2 request = chain.request();
        p_2 response = null;
        if (maxRetries == 0) {
            response = chain.proceed(request);
        } else {
            // Allows at most maxRetries + 1 calls; for example, maxRetries 2 gives 3 attempts. An
            // IOException is swallowed except on the final attempt, which rethrows it.
            while ((response == null || !response.isSuccessful()) && retryCount <= maxRetries) {
                if (retryCount > 0) Log.i(interceptorName, "xyztest retry time:" + retryCount);
                try {
                    response = chain.proceed(request);
                } catch (IOException e) {
                    if (maxRetries == retryCount) throw e;
                }
                retryCount++;
            }
            // Resets the count so the next request starts again from zero.
            retryCount = 0;
        }
        return response;
    }
}
