/*
 * Retrofit POST to app/get_qr_code whose parameters go in the query string rather than the body;
 * Gson reads the reply's qr_code field into QrCodeResult.
 */
package app.net;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.google.gson.annotations.SerializedName;

public interface QrCodeApi {
    @POST("app/get_qr_code")
    Observable<QrCodeResult> getQRCode(@QueryMap Map<String, String> params);

    class QrCodeResult {
        @SerializedName("qr_code")
        public String qrCode;
    }
}
