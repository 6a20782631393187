/*
 * Sets up the generic two-input form for a phone change and wires two buttons whose RxJava
 * requests run on the io scheduler and report on the main thread. The side button sends the old
 * and new numbers; on return code 0 it stores the request id in reqId and reveals the code field.
 * The submit button proceeds only once reqId is set and a code is typed, then sends reqId, the new
 * number, an empty string, the code and the old number. In both flows onNext and onError dismiss
 * the progress dialog first.
 */
package ak.im.ui.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.EventBusHelper;
import carrot.chat.com.R;
import event.MyInfoRefreshEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import observer.ResultObserver;

/**
 * Changes my phone number in two steps: the new number asks the server for an SMS code
 * (requestChangePhone; the request id comes back in the result's params), then the code confirms
 * the change (changePhone). On success my number is updated and the profile refreshed.
 */
public class ModifyPhoneActivity extends SwipeBackActivity {
    /**
     * Set only by a successful code request and null until then, which keeps submit inert.
     * Requesting a code again replaces it with the newer id.
     */
    private String reqId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kscreens_activity_form);
        TextView title = findViewById(R.id.kscreens_title);
        title.setText(R.string.kscreens_modify_phone);
        title.setOnClickListener(v -> finish());
        EditText phone = findViewById(R.id.kscreens_first_input);
        phone.setVisibility(View.VISIBLE);
        phone.setHint(R.string.kscreens_new_phone_hint);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        // The code field is not made visible here; it appears only after the server accepts a code
        // request.
        EditText code = findViewById(R.id.kscreens_second_input);
        code.setHint(R.string.kscreens_sms_code_hint);
        code.setInputType(InputType.TYPE_CLASS_NUMBER);
        TextView getCode = findViewById(R.id.kscreens_side_button);
        getCode.setVisibility(View.VISIBLE);
        getCode.setText(R.string.kscreens_get_sms_code);
        TextView submit = findViewById(R.id.kscreens_button);
        submit.setText(R.string.kscreens_submit);
        User me = UserManager.getInstance().getUserMe();
        // Read once when the screen opens. A missing userMe gives null, which is then passed as
        // the old number to both requests.
        String oldPhone = me == null ? null : me.getPhone();
        getCode.setOnClickListener(v -> {
            String newPhone = phone.getText().toString().trim();
            // An empty number sends nothing and shows no feedback.
            if (TextUtils.isEmpty(newPhone)) {
                return;
            }
            getIBaseActivity().showPGDialog(R.string.waiting);
            AppConfigManager.getInstance().requestChangePhone(oldPhone, newPhone)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver<Akeychat.PhoneNumberChangeReqResponse>() {
                        @Override
                        public void onNext(Akeychat.PhoneNumberChangeReqResponse response) {
                            getIBaseActivity().dismissPGDialog();
                            // Return code 0 means accepted. Any other code shows the server's
                            // description as a toast and leaves reqId as it was.
                            if (response.getResult().getReturnCode() == 0) {
                                reqId = response.getResult().getParams();
                                code.setVisibility(View.VISIBLE);
                            } else {
                                getIBaseActivity().showToast(response.getResult().getDescription());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            getIBaseActivity().dismissPGDialog();
                            getIBaseActivity().showToast(R.string.kscreens_request_failed);
                        }
                    });
        });
        submit.setOnClickListener(v -> {
            // The new number is read from the field again at submit time.
            String newPhone = phone.getText().toString().trim();
            String smsCode = code.getText().toString().trim();
            // Without a stored request id or a typed code, the tap does nothing.
            if (reqId == null || TextUtils.isEmpty(smsCode)) {
                return;
            }
            getIBaseActivity().showPGDialog(R.string.waiting);
            AppConfigManager.getInstance().changePhone(reqId, newPhone, "", smsCode, oldPhone)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver<Akeychat.PhoneNumberChangeSubResponse>() {
                        @Override
                        public void onNext(Akeychat.PhoneNumberChangeSubResponse response) {
                            getIBaseActivity().dismissPGDialog();
                            if (response.getResult().getReturnCode() == 0) {
                                // The cached userMe gets the new number before MyInfoRefreshEvent
                                // is posted, so anything reacting to the event reads the updated
                                // value.
                                User user = UserManager.getInstance().getUserMe();
                                if (user != null) {
                                    user.setPhone(newPhone);
                                }
                                EventBusHelper.sendEvent(new MyInfoRefreshEvent());
                                getIBaseActivity().showToast(R.string.kscreens_phone_changed);
                                finish();
                            } else {
                                getIBaseActivity().showToast(response.getResult().getDescription());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            getIBaseActivity().dismissPGDialog();
                            getIBaseActivity().showToast(R.string.kscreens_request_failed);
                        }
                    });
        });
    }
}
