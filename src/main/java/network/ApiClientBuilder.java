package network;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.HttpURLTools;
import app.net.FileUploadUtil;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Builds the client of the app server's HTTP API (AKAPI) for one base URL: the same OkHttp
 * set-up as the app's other server clients (HttpURLTools), the app's Gson converter and RxJava
 * results. With withAccessToken the current access token is sent (X-Access-Token), for calls
 * made while logged in; sign-up and password reset go without it. verifyCertificate is what
 * AkeyChatUtils.isNeedVerifyCertificate says for the base URL (true for https); the TLS check
 * itself is HttpURLTools' part.
 */
public class ApiClientBuilder {

    private static final int DEFAULT_TIMEOUT_SECONDS = 30;

    private final String baseUrl;
    private final boolean withAccessToken;

    public ApiClientBuilder(String baseUrl, boolean withAccessToken, boolean verifyCertificate) {
        this.baseUrl = baseUrl;
        this.withAccessToken = withAccessToken;
    }

    public AKAPI getAKAPI() {
        return getAKAPI(DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * The API with the given connect, read and write timeouts, in seconds.
     */
    public AKAPI getAKAPI(int timeoutSeconds) {
        String token = withAccessToken ? AppConfigManager.getInstance().getAccessToken() : null;
        OkHttpClient.Builder client = HttpURLTools.getOkHttpClientBuilder(baseUrl, TextUtils.isEmpty(token) ? null : token, false)
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS);
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(FileUploadUtil.getAKGsonConvertFactory())
                .build()
                .create(AKAPI.class);
    }
}
