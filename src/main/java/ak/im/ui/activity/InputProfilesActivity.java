/*
 * Finishes sign-up with a nickname. After checking the input and the physical network, it fills a
 * SignUpBuilder from the pending RequestSignUpResult (request id, user name, password) and from
 * the key data and serial that AKeyManager.bindingAkeyWhenSignUp returns. It then sends the
 * builder through doRealSignUp off the main thread. On return code 0 it saves the account details,
 * makes the phone the login key, posts FinishEvent to close the earlier sign-up screens and posts
 * a LoginTypeHolder asking for auto login. Unlike the earlier steps it is not registered for
 * FinishEvent, so it closes itself with finish.
 */
package ak.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import ak.im.module.RequestSignUpResult;
import ak.im.module.SignUpBuilder;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Log;
import app.event.LoginTypeHolder;
import app.util.NetworkUtils;
import carrot.chat.com.R;
import crypto.Md5Utils;
import event.FinishEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import network.BaseResponse;

/**
 * Last sign-up step: the nickname completes the pending sign-up request, which is sent with the
 * key bound for sign-up. On success the account (user name, phone, password) is stored, the
 * sign-up screens close and the app signs in ("auto_login_after_sign_up").
 */
public class InputProfilesActivity extends SwipeBackActivity {
    private static final String TAG = "InputProfilesActivity";
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_input_layout);
        TextView title = findViewById(R.id.people_title);
        title.setText(R.string.people_sign_up);
        title.setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.people_hint)).setText(R.string.people_nickname_hint);
        input = findViewById(R.id.people_input);
        TextView done = findViewById(R.id.people_primary);
        done.setText(R.string.people_sign_up);
        done.setOnClickListener(v -> signUp());
    }

    private void signUp() {
        String nickname = input.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ((TextView) findViewById(R.id.people_error)).setText(R.string.people_nickname_hint);
            return;
        }
        // The network check comes before bindingAkeyWhenSignUp, so no key is bound while the
        // device is offline.
        if (!NetworkUtils.isNetWorkAvailableInPhysical()) {
            ((TextView) findViewById(R.id.people_error)).setText(R.string.people_no_network);
            return;
        }
        RequestSignUpResult req = AppConfigManager.getInstance().getReqSignUpResult();
        // Without the request built by the earlier steps there is no request id or password to
        // send, so the screen closes.
        if (req == null) {
            finish();
            return;
        }
        // The nickname is also kept on the pending request, not only on the builder.
        req.setNickname(nickname);
        SignUpBuilder builder = new SignUpBuilder();
        builder.setReqId(req.getReqId());
        builder.setUserName(req.getUserName());
        builder.setPassword(req.getPassword());
        builder.setNickname(nickname);
        // Index 0 is used as the key data and index 1 as the serial, so the returned array must
        // hold at least two entries.
        String[] akey = AKeyManager.getInstance().bindingAkeyWhenSignUp();
        builder.setKeydata(akey[0]);
        builder.setSn(akey[1]);
        getIBaseActivity().showPGDialog(R.string.people_submitting);
        AppConfigManager.getInstance().doRealSignUp(builder)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(this::onSignUpResult, e -> {
                    getIBaseActivity().dismissPGDialog();
                    Log.w(TAG, "sign up failed:" + e.getMessage());
                    // Beyond the log line, the exception is passed to AkeyChatUtils.logException,
                    // and its message is shown in the error view.
                    AkeyChatUtils.logException(e);
                    ((TextView) findViewById(R.id.people_error)).setText(e.getMessage());
                });
    }

    private void onSignUpResult(BaseResponse response) {
        getIBaseActivity().dismissPGDialog();
        // A non-zero code leaves the pending request and stored account untouched, so the user can
        // try again.
        if (response.getReturnCode() != 0) {
            ((TextView) findViewById(R.id.people_error)).setText(response.getDescription());
            return;
        }
        // The request is read again from AppConfigManager when the reply arrives, not captured
        // when the call was made.
        RequestSignUpResult req = AppConfigManager.getInstance().getReqSignUpResult();
        AppConfigManager.getInstance().setUsername(req.getUserName());
        AppConfigManager.getInstance().setPhone(req.getPhone());
        // Two forms of the password are saved: its MD5 hash and the plain password encrypted with
        // the public key.
        AppConfigManager.getInstance().savePassword(Md5Utils.MD5Encode(req.getPassword()),
                AKeyManager.getInstance().encryptPasswordByPublicKey(req.getPassword()));
        AppConfigManager.getInstance().setLoginKey(req.getPhone());
        // FinishEvent is posted first so the earlier sign-up screens close, then the login type
        // asks for auto login. This screen then finishes on its own.
        EventBusHelper.sendEvent(new FinishEvent());
        EventBusHelper.sendEvent(new LoginTypeHolder("auto_login_after_sign_up"));
        finish();
    }
}
