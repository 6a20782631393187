/*
 * Verifies the SMS code for the pending sign-up request. The hint shows the request's phone. On
 * confirm, the trimmed code and the request id go to AppConfigManager.verifySMSCodeForSignUp on an
 * IO thread. Return code 0 opens the password screen with the incoming "purpose" extra. Any other
 * code, or an error, shows its description or message, and every path dismisses the progress
 * dialog. Event-bus registration from onCreate to onDestroy lets a FinishEvent close the screen.
 */
package ak.im.ui.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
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
 * Second sign-up step: the SMS code sent to the phone of the pending sign-up request is verified
 * with the server, then the password screen follows (purpose goes on).
 */
public class InputSMSCodeActivity extends SwipeBackActivity {
    private static final String TAG = "InputSMSCodeActivity";
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_input_layout);
        EventBusHelper.register(this);
        TextView title = findViewById(R.id.people_title);
        title.setText(R.string.people_sign_up);
        title.setOnClickListener(v -> finish());
        RequestSignUpResult req = AppConfigManager.getInstance().getReqSignUpResult();
        ((TextView) findViewById(R.id.people_hint)).setText(getString(R.string.people_sms_code_hint, req == null ? "" : req.getPhone()));
        input = findViewById(R.id.people_input);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        TextView next = findViewById(R.id.people_primary);
        next.setText(R.string.people_next);
        next.setOnClickListener(v -> verify());
    }

    private void verify() {
        RequestSignUpResult req = AppConfigManager.getInstance().getReqSignUpResult();
        String code = input.getText().toString().trim();
        // A missing request or empty code returns silently. Nothing is shown and, unlike the other
        // steps, the screen stays open.
        if (req == null || TextUtils.isEmpty(code)) {
            return;
        }
        getIBaseActivity().showPGDialog(R.string.people_submitting);
        AppConfigManager.getInstance().verifySMSCodeForSignUp(req.getReqId(), code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(res -> {
                    getIBaseActivity().dismissPGDialog();
                    if (res.getReturnCode() == 0) {
                        // The purpose is read from this screen's intent when the code is accepted
                        // and passed on unchanged.
                        AkeyChatUtils.startInputPasswordActivity(getIBaseActivity(), getIntent().getStringExtra("purpose"));
                    } else {
                        ((TextView) findViewById(R.id.people_error)).setText(res.getDescription());
                    }
                }, e -> {
                    getIBaseActivity().dismissPGDialog();
                    Log.w(TAG, "verify sms code failed:" + e.getMessage());
                    ((TextView) findViewById(R.id.people_error)).setText(e.getMessage());
                });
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
