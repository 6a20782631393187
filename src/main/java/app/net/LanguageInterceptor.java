/*
 * OkHttp interceptor, kept as a lazily created singleton, that adds an Accept-Language header to
 * every request.
 */
package app.net;

import ak.im.utils.AkeyChatUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LanguageInterceptor implements Interceptor {

    private String interceptorName = "AcceptLanguageInterceptor";
    private static volatile LanguageInterceptor instance;
    private int counter = 0;

    public LanguageInterceptor() {
    }

    /**
     * Double-checked locking on this class with a volatile field, so concurrent first calls still
     * create a single instance.
     */
    public static LanguageInterceptor getLanguageInterceptor() {
        if (instance == null) {
            synchronized (LanguageInterceptor.class) {
                if (instance == null) {
                    instance = new LanguageInterceptor();
                }
            }
        }
        return instance;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder ongoing = chain.request().newBuilder();
        // The value is looked up on each request, so a language change applies to later requests
        // without rebuilding the client.
        ongoing.addHeader("Accept-Language", AkeyChatUtils.getLan(true));
        return chain.proceed(ongoing.build());
    }
}
