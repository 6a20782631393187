package ak.im.ui.activity;

import ak.im.module.User;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.StringResUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import app.StringRes2;

import carrot.chat.com.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import observer.ResultObserver;

/**
 * The friend request to "aim_user" (a JID): the user writes the words that go with it, and the
 * request is sent (AkeyChatUtils.addUser). RESULT_OK goes back when it was sent.
 */
public class TipsInputActivity extends SwipeBackActivity {
    private static final String TAG = "TipsInputActivity";
    private String aimUser;
    private EditText inputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_tips_input);
        aimUser = getIntent().getStringExtra("aim_user");
        TextView title = findViewById(R.id.chat_tips_title);
        title.setOnClickListener(v -> finish());
        inputView = findViewById(R.id.chat_tips_input);
        findViewById(R.id.chat_tips_send_btn).setOnClickListener(this::onSendClick);
    }

    private void onSendClick(View v) {
        String tips = inputView.getText().toString();
        getIBaseActivity().showPGDialog(StringRes2.please_wait);
        Observable.fromCallable(() -> {
                    User user = UserManager.getInstance().getUserInfoByName(StringResUtils.getUserNameByJid(aimUser));
                    if (user == null) {
                        Log.w(TAG, "unknown user " + aimUser);
                        return -1;
                    }
                    return AkeyChatUtils.addUser(user, tips, true);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new ResultObserver<Integer>() {
                    @Override
                    public void onNext(Integer res) {
                        getIBaseActivity().dismissPGDialog();
                        if (res == 0) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                });
    }
}
