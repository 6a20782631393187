/*
 * Retrofit GET that fetches the members for a call id from app/get_openmcu_members and parses the
 * reply as an ErrorPayload.
 */
package app.net;

import app.smack.ErrorPayload;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MucMemberApi {
    @GET("app/get_openmcu_members")
    Observable<ErrorPayload> getMUCMembers(@Query("callId") String callId);
}
