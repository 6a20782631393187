package app.net;

import ak.im.module.BoxBean;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The whole relative path goes in {url}, so the caller picks the endpoint. Only the query
 * parameter differs between the calls.
 */
public interface ServerDiscoveryApi {
    @GET("{url}")
    Observable<String> discoverServer(@Path(value = "url", encoded = true) String url, @Query("server_domain") String serverDomain);

    @GET("{url}")
    Observable<BoxBean> discoverBox(@Path(value = "url", encoded = true) String url, @Query("serverId") String entityId);
}
