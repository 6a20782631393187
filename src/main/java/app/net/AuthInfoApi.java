/*
 * Retrofit declarations for two auth calls. The first is a POST that carries all its parameters as
 * URL query values and returns a RestfulResult. The second is a JSON POST whose map body and
 * explicit Host header go to the risk white-server check, and it returns a NewAuthInfoResult.
 */
package app.net;

import ak.im.module.NewAuthInfoResult;
import ak.im.module.RestfulResult;

import java.util.HashMap;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AuthInfoApi {

    @POST("app/get_auth_info")
    Observable<RestfulResult> getAuthInfo(@Query("id") String id,
                                          @Query("xmpp_host") String xmppHost,
                                          @Query("discovery_server_address") String discoveryServerAddress,
                                          @Query("device_resource") String deviceResource,
                                          @Query("app_version") String appVersion);

    /**
     * Each call passes its own Host header value, which takes the place of the host normally
     * derived from the base URL.
     */
    @Headers({"Content-Type: application/json"})
    @POST("openapi/mixin/risk/checkWhiteServer")
    Observable<NewAuthInfoResult> checkWhiteServer(@Body HashMap<String, String> body, @Header("Host") String host);
}
