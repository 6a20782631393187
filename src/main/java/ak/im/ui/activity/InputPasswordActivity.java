/*
 * Collects the sign-up password and moves on to the profile screen. The trimmed input is checked
 * by AKTools.checkAKPwd, then stored on the RequestSignUpResult that AppConfigManager holds from
 * the phone step, and the profile screen opens with the incoming "purpose" extra. The activity
 * registers with the event bus in onCreate and unregisters in onDestroy, so a FinishEvent posted
 * after a successful sign-up closes it together with the other sign-up screens.
 */
package ak.im.ui.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ak.im.module.RequestSignUpResult;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.uitls.AKTools;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusHelper;
import carrot.chat.com.R;
import event.FinishEvent;

/**
 * Third sign-up step: the password, checked by the app's password rule, is kept in the pending
 * sign-up request; the profile screen follows (purpose goes on).
 */
public class InputPasswordActivity extends SwipeBackActivity {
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
        ((TextView) findViewById(R.id.people_hint)).setText(R.string.people_password_hint);
        input = findViewById(R.id.people_input);
        // The password variation masks the characters as they are typed.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        TextView next = findViewById(R.id.people_primary);
        next.setText(R.string.people_next);
        next.setOnClickListener(v -> onNext());
    }

    private void onNext() {
        String pwd = input.getText().toString().trim();
        int check = AKTools.checkAKPwd(pwd);
        // A positive result is a string resource id for the failure, so setText(int) shows that
        // message. Zero or less means the password passes the rule.
        if (check > 0) {
            ((TextView) findViewById(R.id.people_error)).setText(check);
            return;
        }
        RequestSignUpResult req = AppConfigManager.getInstance().getReqSignUpResult();
        // Without the request kept by the phone step there is nowhere to store the password, so
        // the screen just closes.
        if (req == null) {
            finish();
            return;
        }
        // The password stays in memory on the request; InputProfilesActivity reads it back when it
        // builds the sign-up call.
        req.setPassword(pwd);
        AkeyChatUtils.startInputProfilesActivity(getIBaseActivity(), getIntent().getStringExtra("purpose"));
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
