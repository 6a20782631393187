/*
 * Retrofit multipart endpoints for submitting a user complaint, with file parts in bodies and
 * named text fields in the part map. apply posts to the app path and applyOther to the server
 * path; both replies are parsed as RestfulResult.
 */
package app.net;

import ak.im.module.RestfulResult;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import okhttp3.RequestBody;

public interface ComplaintApi {
    @Multipart
    @POST("app/usercomplain")
    Observable<RestfulResult> apply(@Part List<okhttp3.MultipartBody.Part> bodies, @PartMap HashMap<String, RequestBody> map);
    @Multipart
    @POST("server/usercomplainbyapp")
    Observable<RestfulResult> applyOther(@Part List<okhttp3.MultipartBody.Part> bodies, @PartMap HashMap<String, RequestBody> map);
}
