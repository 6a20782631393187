/*
 * Retrofit endpoints for content screening: images and nicknames are posted to api/open with
 * signature headers, get_sign fetches a signature for a detection type and body, and getServerList
 * looks up acceleration server ids for an enterprise.
 */
package app.net;

import ak.im.module.CheckImgResult;
import ak.im.module.ImageTokenResult;
import ak.im.module.ServerListBean;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import okhttp3.RequestBody;

/**
 * The caller supplies the X-sign and X-sign-ts values on each api/open call. checkNickName also
 * sends the access token and a raw request body, while checkImage sends multipart parts.
 */
public interface ImageCheckApi {
    /**
     * 对图片进行不良检测
     */
    @Multipart
    @POST("api/open")
    Observable<CheckImgResult> checkImage(@Header("X-sign") String sign,@Header("X-sign-ts") String ts, @Part List<okhttp3.MultipartBody.Part> bodies);

    /**
     * 对昵称进行不良检测
     */
    @POST("api/open")
    Observable<CheckImgResult> checkNickName(@Header("X-Access-Token") String accessToken, @Header("X-sign") String sign, @Header("X-sign-ts") String ts, @Body RequestBody bodies);

    /**
     * 获取token
     */
    @GET("app/image_check/get_sign")
    Observable<ImageTokenResult> getImageToken(@Header("X-Access-Token") String accessToken, @Query("detection_type") String type, @Query("sign_for_body") String body);

    /**
     * 获取加速服务器
     */
    @GET("app/acceleration_server_management/get_acceleration_server_id")
    Observable<ServerListBean> getServerList(@Query("enterprise_id") String enterprise);
}
