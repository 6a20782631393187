/*
 * Starts sign-up from a phone number. The number is joined to "00" and the chosen dial code and
 * sent to AppConfigManager.getRequestIdBeforeSign on an IO thread, and the result is handled on
 * the main thread. A successful result gets the phone set on it and is stored in AppConfigManager
 * as the pending request that later steps read. When SMS service is supported, the SMS-code screen
 * opens. Otherwise the request is verified at once with the code "1024" and the password screen
 * opens. Non-zero return codes and errors from either call are shown in the error view, and a
 * FinishEvent closes the screen.
 */
package ak.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ak.im.module.RequestSignUpResult;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Log;
import carrot.chat.com.R;
import event.FinishEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * First sign-up step: the phone number (with the country dial code picked in
 * SelectCountryActivity, 86 until then) asks the server for a sign-up request id, which
 * AppConfigManager keeps for the next steps. With SMS service the code screen follows; without it
 * the request is verified with the fixed code 1024 and the password screen follows. purpose goes on
 * to each step.
 */
public class InputPhoneActivity extends SwipeBackActivity {
    private static final String TAG = "InputPhoneActivity";
    private String purpose;
    /**
     * This is the default dial code, shown with a plus sign until the country picker returns
     * another.
     */
    private String countryCode = "86";
    /**
     * Counts the sign-up presses made on this screen. It is incremented before each call and
     * passed along, so the first request sends 1.
     */
    private int requestCount;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_input_layout);
        EventBusHelper.register(this);
        purpose = getIntent().getStringExtra("purpose");
        TextView title = findViewById(R.id.people_title);
        title.setText(R.string.people_sign_up);
        title.setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.people_hint)).setText(R.string.people_phone_hint);
        TextView country = findViewById(R.id.people_secondary);
        country.setVisibility(View.VISIBLE);
        country.setText("+" + countryCode);
        country.setOnClickListener(v -> AkeyChatUtils.startSelectCountry(this));
        input = findViewById(R.id.people_input);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        TextView next = findViewById(R.id.people_primary);
        next.setText(R.string.people_next);
        next.setOnClickListener(v -> requestSignUp());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply to request code 25 that carries data is used. Its
        // "countryNumber" replaces the dial code used in later requests, and the label shows the
        // country name with that code.
        if (requestCode == 25 && resultCode == RESULT_OK && data != null) {
            countryCode = data.getStringExtra("countryNumber");
            ((TextView) findViewById(R.id.people_secondary)).setText(data.getStringExtra("countryName") + " +" + countryCode);
        }
    }

    private void requestSignUp() {
        String number = input.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            ((TextView) findViewById(R.id.people_error)).setText(R.string.people_phone_hint);
            return;
        }
        // The parts are joined with no separator. For example, dial code 86 and input 12345 give
        // "008612345".
        final String phone = "00" + countryCode + number;
        requestCount++;
        // Every path of onRequestId and onError dismisses this dialog, including the nested verify
        // call.
        getIBaseActivity().showPGDialog(R.string.people_submitting);
        // The call runs on an IO thread, and the result comes back on the main thread because both
        // handlers touch views.
        AppConfigManager.getInstance().getRequestIdBeforeSign(phone, requestCount, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(result -> onRequestId(phone, result), this::onError);
    }

    private void onRequestId(String phone, RequestSignUpResult result) {
        // Any non-zero code is a failure, and its description goes to the error view without
        // storing anything.
        if (result.getReturnCode() != 0) {
            getIBaseActivity().dismissPGDialog();
            ((TextView) findViewById(R.id.people_error)).setText(result.getDescription());
            return;
        }
        // The full "00"-prefixed number is kept on the request. The SMS hint, the saved phone and
        // the login key all read it from there.
        result.setPhone(phone);
        AppConfigManager.getInstance().setReqSignUpResult(result);
        // On the SMS path the dialog closes here. On the other path it stays open through the
        // second request.
        if (AppConfigManager.isSupportSmsService()) {
            getIBaseActivity().dismissPGDialog();
            AkeyChatUtils.startInputSMSCodeActivity(getIBaseActivity(), purpose);
            return;
        }
        // Without SMS service the request is verified straight away with the fixed code, so the
        // SMS screen is skipped.
        AppConfigManager.getInstance().verifySMSCodeForSignUp(result.getReqId(), "1024")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(res -> {
                    getIBaseActivity().dismissPGDialog();
                    if (res.getReturnCode() == 0) {
                        AkeyChatUtils.startInputPasswordActivity(getIBaseActivity(), purpose);
                    } else {
                        ((TextView) findViewById(R.id.people_error)).setText(res.getDescription());
                    }
                }, this::onError);
    }

    /**
     * Shared by both requests. The exception message is logged and also shown to the user.
     */
    private void onError(Throwable e) {
        getIBaseActivity().dismissPGDialog();
        Log.w(TAG, "sign up request failed:" + e.getMessage());
        ((TextView) findViewById(R.id.people_error)).setText(e.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishEvent e) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        super.onDestroy();
    }
}
