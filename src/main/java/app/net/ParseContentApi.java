/*
 * Retrofit GET that asks the server to parse a content URL and returns the result as a
 * PureLinkInfo.
 */
package app.net;

import ak.im.module.PureLinkInfo;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ParseContentApi {
    @GET("app/parse_content_url")
    Observable<PureLinkInfo> getParseResult(@Query("content_url") String url);
}
