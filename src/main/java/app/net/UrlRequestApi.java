/*
 * Retrofit multipart POST to a caller-given relative URL. With encoded=true the url value goes
 * into the path without escaping, so its slashes and query characters pass through unchanged.
 */
package app.net;

import ak.im.module.RestfulResult;

import java.util.Map;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

import okhttp3.RequestBody;

import io.reactivex.Observable;

public interface UrlRequestApi {
    @Multipart
    @POST("{url}")
    Observable<RestfulResult> apply(@Path(value = "url", encoded = true) String url, @PartMap Map<String, RequestBody> parts);
}
