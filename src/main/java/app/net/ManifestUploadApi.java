/*
 * Retrofit multipart POST that uploads one manifest part to a caller-supplied path, sends
 * channelId as the cm query value, and parses the reply as an UploadFileResult.
 */
package app.net;

import ak.im.module.UploadFileResult;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ManifestUploadApi {
    @Multipart
    @POST("{url}")
    Observable<UploadFileResult> uploadManifest(@Path("url") String url,
                                            @Part  MultipartBody.Part data,
                                            @Query("cm") String channelId);
}
