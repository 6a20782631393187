/*
 * Lets the owner activate a box by entering its password. A click on the button sends the password
 * through BoxApi.checkBoxMaster on an IO thread and shows a progress dialog while it waits. Back
 * on the main thread, return code 0 shows a success toast and closes the screen; any other code
 * writes the server's description into the hint view and leaves the screen open for another try.
 */
package ak.im.ui.activity;

import ak.im.module.BoxInfoBean;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import app.net.BoxApi;

import carrot.chat.com.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import observer.ResultObserver;

/**
 * The box (own server) found is not activated yet: its owner activates it with the box password
 * (check_box_owner). "isScan" tells that the box came from a scanned code.
 */
public class BoxTalkActivitedActivity extends SwipeBackActivity {
    private static final String TAG = "BoxTalkActivitedActivity";
    private EditText pwdView;
    private TextView hintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_box_activate);
        // The isScan flag is only logged; the activation flow is the same either way.
        Log.i(TAG, "activate box, from scan:" + getIntent().getBooleanExtra("isScan", false));
        findViewById(R.id.chat_box_activate_title).setOnClickListener(v -> finish());
        pwdView = findViewById(R.id.chat_box_activate_pwd);
        hintView = findViewById(R.id.chat_box_activate_hint);
        findViewById(R.id.chat_box_activate_btn).setOnClickListener(this::onActivateClick);
    }

    private void onActivateClick(View v) {
        String pwd = pwdView.getText().toString();
        // An empty password sends nothing and shows no message.
        if (TextUtils.isEmpty(pwd)) {
            return;
        }
        getIBaseActivity().showPGDialog(R.string.please_wait);
        // The request runs on an IO thread and is observed on the main thread, where the views may
        // be touched; bindAutoDispose ties the subscription to this activity's lifecycle.
        AkeyChatUtils.boxtalkBaseApi().create(BoxApi.class).checkBoxMaster(pwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new ResultObserver<BoxInfoBean>() {
                    @Override
                    public void onNext(BoxInfoBean bean) {
                        // The dialog is dismissed on both paths, here and in onError.
                        getIBaseActivity().dismissPGDialog();
                        if (bean.getReturnCode() == 0) {
                            getIBaseActivity().showToast(ResourceUtils.getString(BoxTalkActivitedActivity.this, R.string.success));
                            finish();
                        } else {
                            hintView.setText(bean.getDescription());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request shows a generic failure text, because there is no
                        // server description to show.
                        super.onError(e);
                        getIBaseActivity().dismissPGDialog();
                        hintView.setText(R.string.failed);
                    }
                });
    }
}
