/*
 * One confirm button drives two states, held in found. While found is null, a tap runs
 * discoverServer with the typed key, turns the returned data into an EnterpriseInfo through
 * Server.loads and parseEnterpriseInfo off the main thread, and shows its name and description.
 * Once found is set, the next tap passes it to EnterpriseManager.chooseEnterprise and closes. An
 * error, or a stream that completes without emitting, leaves found null and shows the not-found
 * text.
 */
package ak.im.ui.activity;

import ak.im.module.EnterpriseInfo;
import ak.im.module.Server;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.utils.Log;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import carrot.chat.com.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import observer.ResultObserver;

/**
 * Finds a server (enterprise) by the key the user enters (an id, a host or an address) through
 * discovery, shows what was found, and chooses it on confirm. "purpose" says who asked.
 */
public class NewChooseEnterpriseActivity extends SwipeBackActivity {
    private static final String TAG = "NewChooseEnterpriseActivity";
    private EditText keyView;
    private TextView infoView;
    /**
     * Set only in onNext and never cleared here, so editing the key after a server was found does
     * not start a new lookup.
     */
    private EnterpriseInfo found;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_choose_enterprise);
        Log.i(TAG, "choose enterprise for " + getIntent().getStringExtra("purpose"));
        findViewById(R.id.chat_enterprise_title).setOnClickListener(v -> finish());
        keyView = findViewById(R.id.chat_enterprise_key);
        infoView = findViewById(R.id.chat_enterprise_info);
        findViewById(R.id.chat_enterprise_confirm_btn).setOnClickListener(this::onConfirmClick);
    }

    /** The first tap looks the key up; once a server was found, a tap chooses it. */
    private void onConfirmClick(View v) {
        if (found != null) {
            EnterpriseManager.getInstance().chooseEnterprise(found);
            finish();
            return;
        }
        String key = keyView.getText().toString().trim();
        // An empty key starts no lookup.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        getIBaseActivity().showPGDialog(R.string.chat_enterprise_finding);
        // Discovery and parsing both run on the io scheduler, so a parse failure reaches onError
        // just like a network failure.
        EnterpriseManager.getInstance().discoverServer(key)
                .map(data -> EnterpriseManager.getInstance().parseEnterpriseInfo(Server.loads(data)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new ResultObserver<EnterpriseInfo>() {
                    @Override
                    public void onNext(EnterpriseInfo info) {
                        getIBaseActivity().dismissPGDialog();
                        // If the stream emits more than once, the last server shown is the one
                        // that gets chosen.
                        found = info;
                        infoView.setText(info.enterpriseName + "\n" + info.enterpriseDescription);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        getIBaseActivity().dismissPGDialog();
                        infoView.setText(R.string.chat_enterprise_not_found);
                    }

                    @Override
                    public void onComplete() {
                        getIBaseActivity().dismissPGDialog();
                        if (found == null) {
                            infoView.setText(R.string.chat_enterprise_not_found);
                        }
                    }
                });
    }
}
