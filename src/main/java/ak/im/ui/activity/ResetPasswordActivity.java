/*
 * Drives a two-step password reset by phone: the user asks for an SMS code, then submits that code
 * with a new password. Requesting a code validates the number and runs RequestSmsCodeTask. That
 * task obtains a reqid from the app server and posts it with the phone number. On success a
 * once-per-second countdown locks the get-code view. Submitting validates number, code and
 * password, then SubmitResetTask posts reqid, SMS code and encoded password and finishes the
 * activity on success. Both steps share the reqId, returnCode and phoneNumber fields, and one
 * lazily built AKeyDialog that swaps between a progress view and a result view.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.ui.view.ClearEditText;
import ak.im.ui.view.CountryRelativeLayout;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.HttpURLTools;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import ak.im.utils.StringResUtils;
import ak.view.AKeyDialog;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import carrot.chat.com.R;

import app.event.ToastEventFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import listener.ClearTextWatcher;
import listener.SafeClickListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import observer.ResultObserver;

/**
 * Relies on the context field and getIBaseActivity() inherited from its base class for strings and
 * toasts.
 */
public class ResetPasswordActivity extends SwipeBackActivity {

    /**
     * Progress content of alertDialog, shown while either task runs; initDialogs builds it
     * together with progressTitle.
     */
    private View progressView;
    private Context appContext;
    // 进度字
    private TextView progressTitle;
    // 信息框
    private AKeyDialog alertDialog;
    /**
     * Log tag; onCreate replaces this simple name with the fully qualified class name.
     */
    private String tag = ResetPasswordActivity.class.getSimpleName();
    private ClearEditText phoneEdit, verifyCodeEdit, passwordEdit, confirmPasswordEdit;
    private TextView getSmsCodeView;

    private Button submitButton = null;

    // 显示验证码倒计时
    private int countdownSeconds = 60;
    // 验证码返回值，用来辨别号码是否注册过
    private int returnCode = -1;
    /**
     * Request id from the server's first reset reply. It stays null until a code request gets one,
     * which isSmsCodeValid checks, and it is sent again in the submit body.
     */
    private String reqId = null;
    /**
     * Number with all whitespace removed, refreshed by each isPhoneNumberValid call and read by
     * requestSmsCode right after it.
     */
    private String phoneNumber;
    private CountryRelativeLayout countryLayout;
    /**
     * Result content of alertDialog, swapped in after a code is sent or a reset succeeds;
     * dialogTotal holds its message text.
     */
    private View clearCacheView;
    private ImageView dialogImage;
    private TextView dialogTotal;
    /**
     * Handle of the running countdown, stored on subscribe so onDestroy can stop it.
     */
    private Disposable countdownDisposable;

    /**
     * Also stores the stripped number as a side effect, so "138 0000 0000" becomes "13800000000".
     * Country code 86 uses the mainland number check and any other code the international one.
     * Both checks read the edit field itself, not the stripped copy.
     */
    private boolean isPhoneNumberValid() {
        phoneNumber = phoneEdit.getText().toString().replaceAll("\\s*", "");
        if ("86".equals(countryLayout.getCountryCode())) {
            return AkeyChatUtils.isMobileNumber(phoneEdit);
        } else {
            return AkeyChatUtils.isCountryMobileNumber(phoneEdit);
        }
    }

    private boolean isSmsCodeValid() {
        if (AppConfigManager.isSupportSmsService()) {
            if (TextUtils.isEmpty(reqId)) {
                showVerifyCodeError(StringResUtils.getStrByResId(R.string.pls_get_sms_ver_code));
                return false;
            } else if (returnCode == 65544) {
                phoneEdit.setFocusable(true);
                phoneEdit.requestFocus();
                phoneEdit.setError(StringResUtils.getStrByResId(R.string.pls_check_your_username));
                return false;
            }
            if (TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
                showVerifyCodeError(StringResUtils.getStrByResId(R.string.sms_ver_code_not_null));
                return false;
            }
            // Only a minimum of 4 characters is enforced here; content and upper length are left
            // to the server.
            if (verifyCodeEdit.getText().toString().length() < 4) {
                showVerifyCodeError(StringResUtils.getStrByResId(R.string.sms_ver_code_is_illegal));
                return false;
            }
            return true;
        } else {
            //不支持短信则直接返回失败状态
            return false;
        }
    }

    /**
     * Builds the dialog and both content views without showing anything; init calls it, and
     * getAlertDialog calls it again if the dialog is still null.
     */
    private void initDialogs() {
        alertDialog = new AKeyDialog(this);
        alertDialog.setCanceledOnTouchOutside(true);
        progressView = LayoutInflater.from(this).inflate(R.layout.dialog_progressbar_hor, null);
        progressTitle = (TextView) progressView.findViewById(R.id.progressbar_title);
        clearCacheView = LayoutInflater.from(context).inflate(R.layout.dialog_clearcache, null);
        dialogImage = (ImageView) clearCacheView.findViewById(R.id.dialog_img);
        dialogTotal = (TextView) clearCacheView.findViewById(R.id.dialog_total);
    }

    private void onSelectCountry(View v) {
        AkeyChatUtils.startSelectCountry(this);
    }

    private void onBackClick(View v) {
        this.finish();
    }

    /**
     * Emits countdownSeconds down to 0 inclusive, so 61 values for 60, sleeping one second after
     * each before completing. It stops early once the subscriber disposes, checked before each
     * emission. An interrupt is only logged and the loop goes on.
     */
    private void runCountdown(ObservableEmitter<Integer> emitter) throws Exception {
        for (int count = countdownSeconds; count >= 0 && !emitter.isDisposed(); count--) {
            emitter.onNext(count);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        emitter.onComplete();
    }

    /**
     * Nothing happens on an invalid number, and a toast event is sent when no enterprise is
     * selected. Country 86 sends the bare number; others prefix 00 and the code, so code 44 with
     * 7700900000 gives 00447700900000. The submit button and phone field stay locked until
     * RequestSmsCodeTask.onPostExecute unlocks them.
     */
    private void requestSmsCode() {
        if (isPhoneNumberValid()) {
            if (AppConfigManager.getInstance().getmEnterpriseCfg().getCurrentEnterpriseInfo() == null) {
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getString(context, R.string.pls_choose_a_server)));
                return;
            }
            String verCode = countryLayout.getCountryCode();
            new RequestSmsCodeTask().execute("86".equals(verCode) ? phoneNumber : "00" + verCode + phoneNumber);
            submitButton.setBackgroundResource(R.drawable.btn_positive_pressed);
            submitButton.setClickable(false);
            phoneEdit.setEnabled(false);
            phoneEdit.setClearDrawableVisible(false);
        }
    }

    /**
     * Puts focus and the given error message on the code field.
     */
    private void showVerifyCodeError(String error) {
        verifyCodeEdit.setFocusable(true);
        verifyCodeEdit.requestFocus();
        verifyCodeEdit.setError(error);
    }

    /**
     * subscribeOn runs the emitter loop on an io thread, while observeOn delivers each tick on the
     * main thread, where views may be touched. At the second tick (59 when countdownSeconds is 60)
     * the success dialog is dismissed, so it stays up about one second. Every tick, the first
     * included, updates the get-code view.
     */
    private void startCountdown() {
        ResultObserver<Integer> observer = new ResultObserver<Integer>() {
            @Override
            public void onNext(Integer integer) {
                if (integer == countdownSeconds - 1) {
                    getAlertDialog().dismiss();
                }
                updateGetSmsCodeText(integer);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }
        };
        Observable.create((ObservableEmitter<Integer> emitter) -> runCountdown(emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(d -> countdownDisposable = d)
                .subscribe(observer);
    }

    /**
     * Returns the shared dialog, building the dialogs first if they do not exist yet.
     */
    private AKeyDialog getAlertDialog() {
        if (alertDialog == null) {
            initDialogs();
        }
        return alertDialog;
    }

    /**
     * Above zero, the view shows the remaining seconds, dimmed and disabled. At 0, the last tick,
     * it returns to the get-code text and becomes clickable again.
     */
    private void updateGetSmsCodeText(int count) {
        if (count > 0) {
            getSmsCodeView.setText(String.format(ResourceUtils.getString(context, R.string.x_s_resend), count));
            getSmsCodeView.setEnabled(false);
            getSmsCodeView.setAlpha(0.6f);
        } else {
            getSmsCodeView.setText(ResourceUtils.getString(context, R.string.get_verify_code));
            getSmsCodeView.setEnabled(true);
            getSmsCodeView.setAlpha(1f);
        }
    }

    /**
     * Takes the formatted phone number as its only parameter and yields a code: 0 sent, 1 refused
     * by the server, 2 connection error, 3 empty reply to the post, anything else a failure, -1
     * included. description carries a server or local message from doInBackground to
     * onPostExecute.
     */
    private class RequestSmsCodeTask extends AsyncTask<String, Integer, Integer> {

        String description = null;

        /**
         * Runs on the creating thread, the main one in requestSmsCode, so the progress view is set
         * before onPreExecute shows the dialog.
         */
        private RequestSmsCodeTask() {
            progressTitle.setText(ResourceUtils.getString(context, R.string.load_group_ing));
            getAlertDialog().setView(progressView);
        }

        @Override
        protected Integer doInBackground(String... params) {
            int ret_code = -1;
            String result = null;
            Server srv = AppConfigManager.getInstance().getServer();
            // A missing or non-effective server starts discovery for the current enterprise's
            // discover address. A null observable ends the task with -1 and the cannot-access
            // message.
            if (srv == null || !srv.isEffective()) {
                Observable<Server> serverObservable = AppConfigManager.getInstance()
                        .startDiscover(EnterpriseManager.getInstance()
                                .getCurrentEnterpriseInfo().discoverServerIP, true, true);
                if (serverObservable == null) {
                    description = ResourceUtils.getString(context, R.string.server_cant_access);
                    return ret_code;
                }
                serverObservable.subscribe();
            }
            //向服务器请求获得reqid
            String req_url = getReqIdUrl();
            Log.i(tag, "send http resqust socket:" + req_url + ",params[0]:" + params[0]);
            if (req_url.startsWith("https")) {
                byte[] data = HttpURLTools.getBytesFromHttpsUrl(req_url,
                        5000,
                        AppConfigManager.getInstance().getAccessToken(), null);
                if (data == null) {
                    description = ResourceUtils.getString(context, R.string.server_cant_access);
                    return ret_code;
                }
                result = new String(data);
            }
            Log.i(tag, "get request id result:" + result);
            JSONTokener jsonTokener = new JSONTokener(result);
            try {
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                // Fields are read in order, so a reply lacking reqid keeps ret_code but leaves
                // reqId and description unchanged; any parse failure is only logged.
                ret_code = jsonObject.getInt("return_code");
                reqId = jsonObject.getString("reqid");
                description = jsonObject.getString("description");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only a 0 reply leads to the second request. It posts reqid and phone number, e.g.
            // "reqid=r1&phonenumber=13800000000", to reset_pwd_req using the server's own URL
            // scheme. An empty reply maps to 3 and the "conn_excp" marker to 2. An exception
            // leaves "exception", which fails the parse below and yields -1.
            if (ret_code == 0) {
                StringBuilder buf = new StringBuilder();
                buf.append("reqid=")
                        .append(reqId)
                        .append("&")
                        .append("phonenumber=")
                        .append(params[0]);
                String host = AppConfigManager.getInstance().getServer().getAppSrvHost();
                int port = AppConfigManager.getInstance().getServer().getAppSrvPort();
                StringBuilder url = new StringBuilder();
                url.append(AppConfigManager.getInstance().getServer().getSvrUrltype())
                        .append(host)
                        .append(":")
                        .append(port)
                        .append("/app/reset_pwd_req");

                try {
                    Log.i(tag, "send request id and user name:" + buf.toString() + " url :" + url);
                    result = HttpURLTools.sendHttpsPost(url.toString(), buf.toString());
                    if (TextUtils.isEmpty(result)) {
                        return 3;
                    }
                    if (result.equals("conn_excp")) {
                        return 2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "exception";
                }
                Log.i(tag, "send request id and user name, result:" + result);

            } else if (1 == ret_code) {
                // Toast 只能在主线程显示
                ResetPasswordActivity.this.runOnUiThread(() -> Toast.makeText(appContext,
                        ResourceUtils.getString(context, R.string.server_error_try_later), Toast.LENGTH_SHORT
                ).show());
            }

            // Re-parses whichever reply result now holds, the post's or the first one's.
            // returnCode is reset first so an unparsable reply returns -1, and the field keeps the
            // value for isSmsCodeValid.
            jsonTokener = new JSONTokener(result);
            returnCode = -1;
            try {
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                returnCode = jsonObject.getInt("return_code");
                description = jsonObject.getString("description");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return returnCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // On 0 the dialog switches to the success view and the countdown starts, which
            // dismisses it later; any other code dismisses it at once.
            if (result == 0) {
                dialogTotal.setText(ResourceUtils.getString(context, R.string.sms_verification_code_send_success));
                getAlertDialog().setView(clearCacheView);
                startCountdown();
            } else {
                getAlertDialog().dismiss();
                if (1 == result) {
                    if (description == null) {
                        Log.i(tag, "send fail,description is null");
                        getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.server_error_try_later));
                        return;
                    }
                    Log.i(tag, "send fail,description is:" + description);
                    // This English server text maps to a localized not-registered message; other
                    // descriptions are shown as sent. For example, code 1 with description "user
                    // is not registered" shows user_do_not_register.
                    if (description.contains("user is not registered")) {
                        getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.user_do_not_register));
                    } else {
                        getIBaseActivity().showToast(description);
                    }
                } else if (2 == result) {
                    getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.check_connection));
                } else if (3 == result) {
                    getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.varified_verf_code_fail));
                } else {
                    // Other codes, -1 included, show the server description if there is one, else
                    // the generic try-later message.
                    if (TextUtils.isEmpty(description)) {
                        getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.server_error_try_later));
                    } else if (description.contains("user is not registered")) {
                        getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.user_do_not_register));
                    } else {
                        if (!TextUtils.isEmpty(description)) {
                            getIBaseActivity().showToast(description);
                        }
                    }
                }
            }
            Log.i(tag, "send request id result:" + result);
            // Runs on every outcome, unlocking the submit button and phone field that
            // requestSmsCode locked; the phone field's clear icon stays hidden.
            submitButton.setBackgroundResource(R.drawable.btn_positive_unpress);
            submitButton.setClickable(true);
            phoneEdit.setEnabled(true);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getAlertDialog().show();
        }
    }

    /**
     * Takes the submit URL and the form body, and yields "ok" on return code 0, otherwise a
     * message to show.
     */
    private class SubmitResetTask extends AsyncTask<String, String, String> {

        SubmitResetTask() {
            getAlertDialog().setView(progressView);
        }

        @Override
        protected String doInBackground(String... params) {
            String description = "";
            int ret_code = -1;
            String result;
            try {
                Log.i(tag, "before send modify step 3");
                result = HttpURLTools.sendHttpsPost(params[0], params[1]);
                Log.i(tag, "after send modify step 3,result:" + result);
                // The connection marker returns the localized check-connection text directly. A
                // null or malformed reply falls into the catches, leaving description empty and
                // ret_code at -1.
                if (result != null && result.equals("conn_excp")) {
                    return ResourceUtils.getString(context, R.string.check_connection);
                }
                JSONTokener jsonTokener = new JSONTokener(result);
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                ret_code = jsonObject.getInt("return_code");
                description = jsonObject.getString("description");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ret_code == 0) {
                return "ok";
            }
            return description;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null or empty message becomes the generic try-later text, so a failed parse still
            // shows a toast.
            if (result == null || result.equals("")) {
                result = ResourceUtils.getString(context, R.string.server_error_try_later);
            }
            Log.i(tag, "reset password result:");
            if (result.equals("ok")) {
                getAlertDialog().setView(clearCacheView);
                getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.password_reset_success));
                // Marks the server non-effective, which is the state the check at the start of
                // RequestSmsCodeTask.doInBackground answers by running discovery.
                AppConfigManager.getInstance().getServer().setEffective(false);
                ResetPasswordActivity.this.finish();
            } else {
                getAlertDialog().dismiss();
                getIBaseActivity().showToast(result);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getAlertDialog().show();
        }
    }

    /**
     * Always uses https, unlike the two posts, which take their scheme from getSvrUrltype; host
     * and port come from the current server.
     */
    public String getReqIdUrl() {
        StringBuilder url = new StringBuilder();
        url.append("https://").append(AppConfigManager.getInstance().getServer().getAppSrvHost())
                .append(":").append(AppConfigManager.getInstance().getServer().getAppSrvPort())
                .append("/app/reset_pwd_req");
        return url.toString();
    }

    /**
     * Dialogs are built first because both task constructors use progressView and progressTitle.
     * The phone field is prefilled only when a username and country code are stored and the code
     * is 86. The country label uses the stored name, falling back to the first entry of
     * AKApplication.getCountryDate.
     */
    protected void init() {
        initDialogs();
        phoneEdit = (ClearEditText) findViewById(R.id.reset_user_name);
        verifyCodeEdit = (ClearEditText) findViewById(R.id.verify_code_edit_text);
        passwordEdit = (ClearEditText) findViewById(R.id.pwd_txt);
        confirmPasswordEdit = (ClearEditText) findViewById(R.id.pwd_txt_again);
        submitButton = (Button) findViewById(R.id.ensure_reset_psd_btn);
        getSmsCodeView = (TextView) findViewById(R.id.get_sms_code_txt);
        countryLayout = (CountryRelativeLayout) findViewById(R.id.country_relative_layout);

        phoneEdit.addTextChangedListener(new ClearTextWatcher(phoneEdit));
        String username = AppConfigManager.getInstance().getUsername();
        String phone = null;
        if (username != null && AppConfigManager.getInstance().getCountryCode() != null) {
            if ("86".equals(AppConfigManager.getInstance().getCountryCode())) {
                phone = AppConfigManager.getInstance().getPhone();
            }
            String countryCode = AppConfigManager.getInstance().getCountryCode();
            if (countryCode != null) {
                String countryName;
                if (!TextUtils.isEmpty(AppConfigManager.getInstance().getCountryName())) {
                    countryName = AppConfigManager.getInstance().getCountryName();
                } else {
                    countryName = AKApplication.getCountryDate(countryCode).get(0);
                }
                countryLayout.setmCountryCurrentText(countryName + "(+" + countryCode + ")");
            }
        }
        phoneEdit.setText(phone);

        getSmsCodeView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Focus moves to the code field before the request, ready for the incoming code.
                verifyCodeEdit.requestFocus();
                requestSmsCode();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, each putting its own error on
                // a field.
                if (isPhoneNumberValid() && isSmsCodeValid() && isPasswordValid()) {
                    // From code " 1234 " and password "a&b" this builds
                    // "reqid=r1&smscode=1234&password=a%26b": the code is trimmed, and only the
                    // password is URL-encoded.
                    StringBuilder buf = new StringBuilder();
                    buf.append("reqid=")
                            .append(reqId)
                            .append("&")
                            .append("smscode=")
                            .append(verifyCodeEdit.getText().toString().trim())
                            .append("&");
                    try {
                        buf.append("password=" + URLEncoder.encode(passwordEdit.getText().toString()
                                , "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.i(tag, "modify password data");
                    String host = AppConfigManager.getInstance().getServer().getAppSrvHost();
                    int port = AppConfigManager.getInstance().getServer().getAppSrvPort();
                    StringBuilder url = new StringBuilder();
                    url.append(AppConfigManager.getInstance().getServer().getSvrUrltype())
                            .append(host)
                            .append(":")
                            .append(port)
                            .append("/app/reset_pwd_submit");
                    // Posts the body to reset_pwd_submit, using the server's own scheme, host and
                    // port.
                    new SubmitResetTask().execute(url.toString(), buf.toString());
                }
            }
        });
        countryLayout.setOnClickListener(this::onSelectCountry);
        findViewById(R.id.tv_title_back).setOnClickListener(this::onBackClick);
    }

    /**
     * A mismatch puts the error on the confirm field; matching passwords are then judged by
     * AkeyChatUtils.checkAKPwd.
     */
    private boolean isPasswordValid() {
        String password = passwordEdit.getText().toString();
        String confirm = confirmPasswordEdit.getText().toString();
        if (!password.equals(confirm)) {
            confirmPasswordEdit.setFocusable(true);
            confirmPasswordEdit.requestFocus();
            confirmPasswordEdit.setError(ResourceUtils.getString(context, R.string.twice_password_is_different));
            return false;
        }
        return AkeyChatUtils.checkAKPwd(password);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result of the country picker (request code 25, as
        // AkeyChatUtils.startSelectCountry starts it) with data updates the country label.
        if (resultCode == RESULT_OK && requestCode == 25 && null != data) {
            String countryName = data.getStringExtra("countryName");
            String countryNumber = data.getStringExtra("countryNumber");
            countryLayout.setmCountryCurrentText(countryName + "(" + countryNumber + ")");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // appContext is what the request task's background thread hands to Toast through
        // runOnUiThread.
        appContext = this;
        setContentView(R.layout.reset_password_layout);
        tag = this.getClass().getName();
        init();
    }

    @Override
    protected void onDestroy() {
        // Disposing the countdown makes runCountdown leave its loop at the next check, so no later
        // tick reaches the views of the destroyed activity.
        getAlertDialog().dismiss();
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
