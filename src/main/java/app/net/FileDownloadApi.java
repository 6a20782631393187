/*
 * Retrofit downloads from a full URL with streamed bodies so large files are not buffered; the
 * ranged form returns the whole Response, headers included.
 */
package app.net;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface FileDownloadApi {
    // 带 RANGE 请求头的分段下载
    @GET
    @Streaming
    Observable<Response<ResponseBody>> downloadFile(@Header("RANGE")String rangeContent,@Url String url);

    @GET
    @Streaming
    Observable<ResponseBody> downloadFile(@Url String url);
}
