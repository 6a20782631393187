/*
 * Declares the app server's HTTP endpoints for Retrofit. Sign-up and password reset return
 * Flowable, and the workflow, statistics, upgrade and fraud-tip calls return Observable. Sign-up
 * and password reset each span several endpoints named req, verify and submit, and password reset
 * also has a GET of its req path. Form-encoded calls put their map into the request body, while
 * @Query and @QueryMap values go into the URL.
 */
package network;

import java.util.Map;

import ak.im.module.ApprovalDetailsBean;
import ak.im.module.ParallelApprovalPermission;
import ak.im.module.RequestSignUpResult;
import ak.im.module.ResetPwdData;
import ak.im.module.SystemFraudTipData;
import ak.im.module.WorkflowCreateResult;
import ak.im.module.WorkflowData;
import api.SignUpVerifyResult;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The app server's HTTP API (built by ApiClientBuilder). Form maps are sent as
 * application/x-www-form-urlencoded fields; replies are JSON read by the app's Gson converter.
 */
public interface AKAPI {

    // Sign-up

    @FormUrlEncoded
    @POST("app/signup_req")
    Flowable<RequestSignUpResult> signUp(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("app/signup_verify")
    Flowable<SignUpVerifyResult> verifySMSCodeForSignUp(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("app/signup_submit")
    Flowable<BaseResponse> doSignUp(@FieldMap Map<String, String> params);

    // Password reset (the same paths ResetPasswordActivity uses for the request and the submit)

    @GET("app/reset_pwd_req")
    Flowable<ResetPwdData> getReqIdForResetPassword();

    /**
     * This has the same path as the GET above. Retrofit tells the two apart by method, and this
     * one sends form fields.
     */
    @FormUrlEncoded
    @POST("app/reset_pwd_req")
    Flowable<ResetPwdData> getSMSCodeForResetPassword(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("app/reset_pwd_verify")
    Flowable<ResetPwdData> verifySMSCodeForResetPwd(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("app/reset_pwd_submit")
    Flowable<ResetPwdData> resetPwd(@FieldMap Map<String, String> params);

    // Workflows and approvals

    @GET("app/workflow/definitions")
    Observable<WorkflowData> getNewWorkflowData(@Query("md5") String md5);

    /**
     * Answers with WorkflowCreateResult rather than the common BaseResponse.
     */
    @FormUrlEncoded
    @POST("app/workflow/create")
    Observable<WorkflowCreateResult> createWorkflowData(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("app/workflow/operate")
    Observable<BaseResponse> operateForStepByStep(@FieldMap Map<String, String> params);

    /**
     * Retrofit writes withRecords into the URL as "true" or "false".
     */
    @GET("app/workflow/details")
    Observable<ApprovalDetailsBean> getApprovalDetails(@Query("workflowid") String workflowId, @Query("with_records") boolean withRecords);

    @GET("app/workflow/parallel/permission")
    Observable<ParallelApprovalPermission> checkSignPermission(@Query("workflowid") String workflowId);

    /**
     * Mixes the two kinds of parameters: workflowid and operate go in the URL, and the map goes in
     * the form body.
     */
    @FormUrlEncoded
    @POST("app/workflow/creator_progress")
    Observable<BaseResponse> creatorProgress(@Query("workflowid") String workflowId, @Query("operate") String operate, @FieldMap Map<String, String> params);

    /**
     * The body is sent as given, with the content type the RequestBody carries; the map only fills
     * the URL's query string.
     */
    @POST("app/workflow/parallel/signature")
    Observable<BaseResponse> submitSignatureData(@QueryMap Map<String, String> params, @Body RequestBody body);

    /**
     * Same shape as the parallel signature call above, on the step-by-step path.
     */
    @POST("app/workflow/signature")
    Observable<BaseResponse> submitStepByStepSignatureData(@QueryMap Map<String, String> params, @Body RequestBody body);

    // Statistics host

    @FormUrlEncoded
    @POST("app/statistics")
    Observable<BaseResponse> postStatistics(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("app/upgrade_strategy")
    Observable<UpdateRoleResponse> getUpdateRole(@FieldMap Map<String, String> params);

    // OSS center

    @POST("app/anti_fraud_tip")
    Observable<SystemFraudTipData> getSystemFraudTip(@Body Map<String, Object> params);
}
