package logger;

import ak.im.utils.Log;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Hands OkHttp's request and response log lines to the app's log.
 */
public class HttpLogger implements HttpLoggingInterceptor.Logger {
    private static final String TAG = "HttpLogger";

    @Override
    public void log(String message) {
        Log.d(TAG, message);
    }
}
