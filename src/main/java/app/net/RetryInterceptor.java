/*
 * OkHttp interceptor that resends a request until it gets a successful response or runs out of
 * retries.
 */
package app.net;

import ak.im.utils.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

    private final int maxRetries;
    private String interceptorName = "RetryInterceptor";

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        int retryCount = 0;
        // With zero retries the request is sent once, and any exception propagates directly.
        if (maxRetries == 0) {
            response = chain.proceed(request);
        } else {
            // Allows up to maxRetries + 1 attempts; with maxRetries 2, attempts run at retryCount
            // 0, 1 and 2. The last response is returned even if it is unsuccessful.
            while ((response == null || !response.isSuccessful()) && retryCount <= maxRetries) {
                if (retryCount > 0) Log.i(interceptorName, "xyztest retry time:" + retryCount);
                // okhttp makes no new request while the failed one's response is open.
                if (response != null) response.close();
                try {
                    response = chain.proceed(request);
                } catch (IOException e) {
                    // IOExceptions from earlier attempts are dropped so the loop can try again;
                    // only the final attempt's exception reaches the caller.
                    if (maxRetries == retryCount) throw e;
                }
                retryCount++;
            }
        }
        return response;
    }
}
