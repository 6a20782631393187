/*
 * Retrofit GET to app/get_publish_url with caller-chosen query parameters. Gson maps the reply's
 * return_code, description and nested publishinfo.publishurl onto the nested result classes.
 */
package app.net;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.google.gson.annotations.SerializedName;

public interface PublishUrlApi {
    @GET("app/get_publish_url")
    Observable<PublishUrlResult> getPublishUrl(@QueryMap Map<String, String> params);

    /**
     * Fields are public and filled by Gson through their SerializedName keys; a key missing from
     * the reply leaves the Java default of 0 or null.
     */
    class PublishUrlResult {
        @SerializedName("return_code")
        public int returnCode;

        @SerializedName("description")
        public String description;

        @SerializedName("publishinfo")
        public PublishInfo publishInfo;

    }

    class PublishInfo {
        @SerializedName("publishurl")
        public String publishUrl;
    }
}
