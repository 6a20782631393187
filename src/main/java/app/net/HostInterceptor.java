package app.net;

import java.io.IOException;

import okhttp3.l_2;
import okhttp3.o_2;
import okhttp3.p_2;

/**
 * This is not a singleton. Each instance sends the fixed host it was built with in the Host
 * header.
 */
public class HostInterceptor implements l_2 {

    private String interceptorName = "AkHostInterceptor";
    private String host;


    public HostInterceptor(String host) {
        this.host = host;
    }

    @Override
    public p_2 intercept(a_2 chain) throws IOException {
        o_2.a_2 ongoing = chain.request().newBuilder();
        ongoing.addHeader("Host", host);
        return chain.proceed(ongoing.build());
    }
}
