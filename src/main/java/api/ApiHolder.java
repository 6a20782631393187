package api;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.HttpURLTools;
import app.net.FileUploadUtil;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Builds the clients of the side services that are reached with the user's access token.
 */
public final class ApiHolder {

    private ApiHolder() {
    }

    /**
     * The wealth ledger client on the server's red packet (wallet) base URL.
     */
    public static WealedgerAPI getWealedgerAPI() {
        return build(AppConfigManager.getInstance().getServer().getRedPacketBaseUrl()).create(WealedgerAPI.class);
    }

    /**
     * The approval lists on the app server's base URL (where the workflow details are read too).
     */
    public static ApprovalListAPI getApprovalListAPI() {
        return build(AppConfigManager.getInstance().getBaseURL()).create(ApprovalListAPI.class);
    }

    private static Retrofit build(String url) {
        String baseUrl = url.endsWith("/") ? url : url + "/";
        OkHttpClient.Builder client = HttpURLTools.getOkHttpClientBuilder(baseUrl, AppConfigManager.getInstance().getAccessToken(), false);
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(FileUploadUtil.getAKGsonConvertFactory())
                .build();
    }
}
