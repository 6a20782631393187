/*
 * OkHttp interceptor that copies each outgoing request, appends an X-Access-Token header holding
 * the stored token, and passes the copy down the chain.
 */
package app.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AccessTokenInterceptor implements Interceptor {

    private static volatile AccessTokenInterceptor instance;
    private String interceptorName = "AccessTokenInterceptor";
    /**
     * Public and read on every intercept call, so assigning a new value changes the header sent by
     * later requests through this instance.
     */
    public String accessToken;

    public AccessTokenInterceptor(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Double-checked lazy singleton: only the first call's token is stored, and later calls get
     * that same instance with their argument ignored. The lock taken is LanguageInterceptor's
     * class object.
     */
    public static AccessTokenInterceptor getAccessTokenInterceptor(String accessToken) {
        if (instance == null) {
            synchronized (LanguageInterceptor.class) {
                if (instance == null) {
                    instance = new AccessTokenInterceptor(accessToken);
                }
            }
        }
        return instance;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder ongoing = chain.request().newBuilder();
        ongoing.addHeader("X-Access-Token", accessToken);
        return chain.proceed(ongoing.build());
    }
}
