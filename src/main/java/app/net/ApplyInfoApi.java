/*
 * Retrofit endpoint that queries apply-user requests by phone number and ID card and emits an
 * ApplyResult; the argument named userName is the one sent as id_card.
 */
package app.net;

import ak.im.module.ApplyResult;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApplyInfoApi {
    @GET("app/queryapplyuserrequest")
    Observable<ApplyResult> getApplyInfoList(@Query("phonenumber") String phoneNumber, @Query("id_card") String userName);
}
