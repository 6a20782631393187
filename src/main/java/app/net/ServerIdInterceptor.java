/*
 * OkHttp interceptor, kept as a process-wide singleton, that adds an X-AK-Server-ID header with
 * the current server id to every request.
 */
package app.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ServerIdInterceptor implements Interceptor {
    private static volatile ServerIdInterceptor instance;

    private String interceptorName = "AKXServerIDInterceptor";

    public String serverId;

    public ServerIdInterceptor(String serverId) {
        this.serverId = serverId;
    }

    /**
     * Unlike the access token getter, each call sets the shared instance to the given id. The
     * latest caller's id is therefore what all later requests send, including those from clients
     * built earlier with this instance.
     */
    public static ServerIdInterceptor getXServerIDInterceptor(String serverId) {
        if (instance == null) {
            synchronized (ServerIdInterceptor.class) {
                if (instance == null) {
                    instance = new ServerIdInterceptor(serverId);
                } else {
                    instance.serverId = serverId;
                }
            }
        } else if (!serverId.equals(instance.serverId)) {
            instance.serverId = serverId;
        }
        return instance;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder ongoing = chain.request().newBuilder();
        // serverId is read on each request, so updates made through the getter take effect right
        // away.
        ongoing.addHeader("X-AK-Server-ID", serverId);
        return chain.proceed(ongoing.build());
    }
}
