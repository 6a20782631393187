/*
 * Retrofit declarations for a box server's HTTP endpoints: checking the box owner, reading box
 * info, managing box members, and applying for, answering, modifying, cancelling and deleting
 * connections between servers. Each method returns an RxJava Observable that emits the parsed
 * reply. Most methods pass the access token on each call in the X-Access-Token header rather than
 * through an interceptor; checkBoxMaster, getRecordInfo and clearReq send none.
 */
package app.net;

import ak.im.module.BoxBean;
import ak.im.module.BoxInfoBean;
import ak.im.module.BoxMemberListBean;
import ak.im.module.ServerInfoReturn;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * FormUrlEncoded methods send their values as an application/x-www-form-urlencoded body, while
 * boxInfo and the inter_connection calls put them in the URL query string. Retrofit converts each
 * FieldMap value with toString and rejects null values. In the inter_connection methods, the
 * parameter named type fills the X-Access-Token header.
 */
public interface BoxApi {

    /**
     * 检测注册盒子
     */
    @FormUrlEncoded
    @POST("app/check_box_owner")
    Observable<BoxInfoBean> checkBoxMaster(@Field("pwd") String pwd);

    /**
     * 获取盒子信息
     */
    @POST("app/box_info")
    Observable<BoxInfoBean> boxInfo(@Header("X-Access-Token") String token, @Query("last_connect_req_time") long time);

    /**
     * 盒子接口管理
     */
    @FormUrlEncoded
    @POST("app/box_usermanagement/{url}")
    Observable<BoxBean> boxMemberManagerBase(@Header("X-Access-Token") String token, @Path("url") String url, @FieldMap Map<String,Object> map);

    /**
     * Same endpoint, token header, path segment and form fields as boxMemberManagerBase. This
     * variant differs only in parsing the reply as a BoxMemberListBean instead of a BoxBean.
     */
    @FormUrlEncoded
    @POST("app/box_usermanagement/{url}")
    Observable<BoxMemberListBean> boxMemberManager(@Header("X-Access-Token") String token, @Path("url") String url, @FieldMap Map<String,Object> map);

    /**
     *  申请添加盒子
     *
     *  请求server/inter_connection/apply开始向server_id申请互相连接；
     *  server_id 是请求添加的目标ID
     *  reason，是添加的理由
     */
    @POST("server/inter_connection/apply")
    Observable<ServerInfoReturn> applyOtherBox(@Header("X-Access-Token") String type,
                                      @Query("server_id") String server_id,
                                      @Query("description") String reason,
                                      @Query("allow_self_add_friend") String allow_self_add_friend,
                                      @Query("allow_other_add_friend") String allow_other_add_friend
                                       );

    /**
     * 同意拒绝盒子添加
     */
    @POST("server/inter_connection/operate")
    Observable<ServerInfoReturn> operateOtherBox(@Header("X-Access-Token") String type,
                                        @Query("server_id")String server_id,
                                        @Query("type") String operate,
                                        @Query("allow_self_add_friend") String allow_self_add_friend,
                                        @Query("allow_other_add_friend") String allow_other_add_friend
                                        );

    /**
     * 解除连接
     */
    @POST("server/inter_connection/delete")
    Observable<ServerInfoReturn> deleteOtherBox(@Header("X-Access-Token") String type, @Query("server_id") String server_id);

    /**
     * 取消连接
     */
    @POST("server/inter_connection/cancel")
    Observable<ServerInfoReturn> cancelOtherBox(@Header("X-Access-Token") String type, @Query("server_id") String server_id);

    /**
     * 修改连接
     */
    @POST("server/inter_connection/mod")
    Observable<ServerInfoReturn> changeOtherBox(@Header("X-Access-Token") String type,
                                        @Query("server_id") String server_id,
                                        @Query("allow_self_add_friend") String allow_self_add_friend,
                                        @Query("allow_other_add_friend") String allow_other_add_friend
                                       );

    /**
     * 获取连接的记录信息
     */
    @POST("server/inter_connection/get_record_info")
    Observable<ServerInfoReturn> getRecordInfo();

    /**
     * 请求对方盒子信息
     */
    @POST("server/inter_connection/get_info")
    Observable<ServerInfoReturn> requestOtherBoxInfo(@Header("X-Access-Token") String token);

    /**
     * 清理req_count
     */
    @POST("server/inter_connection/clear/req_count")
    Observable<ServerInfoReturn> clearReq(@Query("server_id") String server_id);
}
