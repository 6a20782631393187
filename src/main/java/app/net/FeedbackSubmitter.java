/*
 * Sends feedback text and contact details to the OSS center host through a Retrofit client built
 * fresh on each call, and drives FeedBackActivity's UI from the result. The request runs on the IO
 * scheduler and the result is delivered on the main thread. If the call fails while a physical
 * network is available and the config manager can switch to another OSS center host, the whole
 * request is rebuilt and retried. Any response that arrives makes the current host choice be
 * saved.
 */
package app.net;

import ak.im.FeedBackActivity;
import ak.im.module.RestfulResult;
import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.HttpURLTools;
import ak.im.utils.ResourceUtils;

import carrot.chat.com.R;

import observer.ResultObserver;
import app.util.NetworkUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 反馈提交器
 */
public class FeedbackSubmitter {

    /**
     * Owns the progress dialog and receives the outcome. It is held for as long as this submitter
     * lives.
     */
    private FeedBackActivity feedbackActivity;

    public FeedbackSubmitter(FeedBackActivity feedbackActivity) {
        this.feedbackActivity = feedbackActivity;
    }

    /**
     * des and contact fill the last two feedback fields, and the same pair is reused for every
     * retry.
     */
    public void queryApplyInfo(String des, String contact){
        StringBuilder baseUrlBuilder = new StringBuilder();
        baseUrlBuilder.append("https://")
                .append(AppConfigManager.getInstance().getOssCenterHost());
        // The host and access token are read anew on every call, so a retry after a host change
        // targets the new host.
        OkHttpClient client = HttpURLTools.getOkHttpClientBuilder(
                baseUrlBuilder.toString(),
                AppConfigManager.getInstance().getAccessToken(),
                false).build();
        FeedbackApi api = new Retrofit.Builder()
                .baseUrl(baseUrlBuilder.toString()).client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(FeedbackApi.class);
        Server server = AppConfigManager.getInstance().getServer();
        String username = AppConfigManager.getInstance().getUsername();
        // A null server, enterprise ID or username is sent as an empty string rather than being
        // left out.
        String enterpriseId = server != null && server.getEnterpriseId() != null ? server.getEnterpriseId() : null;
        api.sendFeedBack(enterpriseId == null ? "" : enterpriseId, username == null ? "" : username, "Android",
                "luobo", "", AppConfigManager.getInstance().getResource(),
                des, contact).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<RestfulResult>() {
                    @Override
                    public void onComplete() {
                        feedbackActivity.getIBaseActivity().dismissPGDialog();
                    }

                    @Override
                    public void onError(Throwable e) {

                        // Each retry is a new recursive call with the same arguments. Retries stop
                        // once changeNewOssCenterHost reports false or the network is gone, and
                        // the failure message is then shown.
                        if(NetworkUtils.isNetWorkAvailableInPhysical()) {
                            if(AppConfigManager.getInstance().changeNewOssCenterHost()){
                                queryApplyInfo(des, contact);
                                return;
                            }
                        }

                        feedbackActivity.clear(ResourceUtils.getString(feedbackActivity,
                                R.string.submit_failed));
                        feedbackActivity.getIBaseActivity().dismissPGDialog();
                    }

                    @Override
                    public void onNext(RestfulResult result) {
                        feedbackActivity.getIBaseActivity().dismissPGDialog();
                        // A non-zero return code counts as a server-side failure: its description
                        // goes to clear() and the screen stays open. Code 0 shows a toast and
                        // closes the screen.
                        if (result.getReturnCode() != 0) {
                            feedbackActivity.clear(result.getDescription());
                        } else {
                            feedbackActivity.getIBaseActivity().showToast(ResourceUtils.getString(feedbackActivity,
                                    R.string.submit_success));
                            feedbackActivity.finish();
                        }

                        // This runs on both branches of a received response, not only on a
                        // successful code.
                        AppConfigManager.getInstance().saveNewOssCenterHost();
                    }
                });
    }
}
