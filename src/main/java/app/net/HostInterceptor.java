/*
 * OkHttp interceptor that appends a Host header, with the fixed value given at construction, to
 * every request before passing it on.
 */
package app.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HostInterceptor implements Interceptor {

    private String interceptorName = "AkHostInterceptor";
    private String host;


    public HostInterceptor(String host) {
        this.host = host;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder ongoing = chain.request().newBuilder();
        // addHeader appends rather than replaces, so a Host header already on the request is kept
        // alongside this one.
        ongoing.addHeader("Host", host);
        return chain.proceed(ongoing.build());
    }
}
