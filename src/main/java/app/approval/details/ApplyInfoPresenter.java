/*
 * Checks a phone number and an 18-character identity number, then asks the app server for matching
 * apply items and passes the result to an ApplyInfoView. Each query builds a fresh OkHttp client
 * and Retrofit instance from the current server config and access token. The request runs on an io
 * thread, and its callbacks run on the Android main thread, where they close the progress dialog
 * and refresh the view.
 */
package app.approval.details;

import ak.im.module.ApplyItem;
import ak.im.module.ApplyResult;
import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.HttpURLTools;

import android.text.TextUtils;

import io.reactivex.schedulers.Schedulers;

import view.ApplyInfoView;

import carrot.chat.com.R;

import java.util.ArrayList;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.Retrofit;

import app.net.ApplyInfoApi;

import observer.ResultObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

import ak.im.uitls.GsonUtil;
import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.OkHttpClient;

import contract.BasePresenter;

public class ApplyInfoPresenter implements BasePresenter {
    private ApplyInfoView view;

    /**
     * The view is initialised here, so it is ready before any query can reach it.
     */
    public ApplyInfoPresenter(ApplyInfoView view) {
        this.view = view;
        view.initView();
    }

    @Override
    public void queryApplyInfo(String phone, String idNo) {
        if (TextUtils.isEmpty(phone)) {
            view.getIBaseActivity().showToast(R.string.phone_should_not_be_null);
            return;
        }
        // Only strings shorter than 18 characters are caught here. Longer ones fail the
        // whole-string match below, so a 19-character value shows illegal_id_no rather than
        // illegal_id_no_len.
        if (idNo.length() <18){
            view.getIBaseActivity().showToast(R.string.illegal_id_no_len);
            return;
        }
        // 17 digits followed by a digit or X check character
        if (!idNo.matches("(\\d{17}[0-9xX])")){
            view.getIBaseActivity().showToast(R.string.illegal_id_no);
            return;
        }
        view.getIBaseActivity().showPGDialog(R.string.querying_pls_wait);
        Server appSrv = AppConfigManager.getInstance().getServer();
        String serverUrl = "https://" + appSrv.getAppSrvHost() + ":" + appSrv.getAppSrvPort() + "/";
        OkHttpClient okHttpClient = HttpURLTools.getOkHttpClientBuilder(serverUrl,
                AppConfigManager.getInstance().getAccessToken(), false).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonUtil.akGson()))
                .build();
        ApplyInfoApi infoApi = retrofit.create(ApplyInfoApi.class);
        // The map step unwraps the ApplyResult, so onNext receives only the item list.
        infoApi.getApplyInfoList(phone, idNo).map(ApplyInfoPresenter
                ::extractApplyItems)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<ArrayList<ApplyItem>>() {
                    @Override
                    public void onComplete() {
                        view.getIBaseActivity().dismissPGDialog();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Both completion and error close the dialog, so either ending leaves it
                        // dismissed.
                        view.getIBaseActivity().dismissPGDialog();
                        t.printStackTrace();
                        view.refreshUIAfterQueryFailed();
                    }

                    @Override
                    public void onNext(ArrayList<ApplyItem> applyItems) {
                        view.refreshUIAfterQuerySuccess(applyItems);
                    }
                });
    }

    /**
     * Target of the map method reference; it declares Exception to fit RxJava's Function
     * signature.
     */
    private static ArrayList<ApplyItem> extractApplyItems(ApplyResult result) throws Exception {
        return result.getApplyItems();
    }

    @Override
    public void destroy() {

    }
}
