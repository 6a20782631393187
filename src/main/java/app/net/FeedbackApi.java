/*
 * Retrofit endpoint that reports an uploaded client log by sending enterprise, user, device,
 * product, module, resource, description and log URL as query parameters of a POST.
 */
package app.net;

import ak.im.module.RestfulResult;

import io.reactivex.Observable;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FeedbackApi {

    @POST("oss/server/upload_client_log")
    Observable<RestfulResult> sendFeedBack(@Query("enterprise_id") String companyId, @Query("username") String username
    , @Query("device_type") String device_type, @Query("product_type") String product_type, @Query("module") String module
    , @Query("resource") String resource, @Query("description") String description, @Query("log_url") String log_url);

}
