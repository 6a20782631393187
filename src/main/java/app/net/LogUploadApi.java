/*
 * Retrofit GET that reports a log collection result, sending each entry of the map as a query
 * parameter.
 */
package app.net;

import ak.im.module.NotifyLogUploadResultBean;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface LogUploadApi {
    @GET("app/log/collect_result")
    Observable<NotifyLogUploadResultBean> notifyResult(@QueryMap Map<String, String> queries);
}
