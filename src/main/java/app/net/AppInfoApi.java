/*
 * Retrofit endpoint that fetches info for one app_id and emits it as a single ThirdAppInfo through
 * an RxJava Observable.
 */
package app.net;

import ak.im.module.ThirdAppInfo;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AppInfoApi {
    @GET("app/query_appinfo")
    Observable<ThirdAppInfo> queryInfo(@Query("app_id") String appId);
}
