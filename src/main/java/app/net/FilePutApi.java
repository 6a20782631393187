/*
 * Retrofit PUT that uploads a RequestBody to a path with extra query parameters and returns the
 * raw Response so the status can be checked.
 */
package app.net;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface FilePutApi {
    @PUT("/{path}")
    Observable<Response<String>>  putBodyFile(@Path("path") String path, @QueryMap Map<String, String> options,@Body  RequestBody body);

}
