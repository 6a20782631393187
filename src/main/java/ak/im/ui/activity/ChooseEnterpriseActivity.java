package ak.im.ui.activity;

import ak.im.module.EnterpriseInfo;
import ak.im.module.Server;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.utils.Log;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import carrot.chat.com.R;

/**
 * Joins the server (enterprise) whose configuration came from a scanned code: "ak-data" is the
 * server's JSON; the screen shows its name and description and, on confirm, chooses it.
 * "purpose" says which scan led here.
 */
public class ChooseEnterpriseActivity extends SwipeBackActivity {
    private static final String TAG = "ChooseEnterpriseActivity";
    private EnterpriseInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_choose_enterprise);
        Log.i(TAG, "choose enterprise for " + getIntent().getStringExtra("purpose"));
        info = EnterpriseManager.getInstance().parseEnterpriseInfo(Server.loads(getIntent().getStringExtra("ak-data")));
        if (info == null) {
            mAbnormalStart = true;
            finish();
            return;
        }
        findViewById(R.id.chat_enterprise_title).setOnClickListener(v -> finish());
        findViewById(R.id.chat_enterprise_key).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.chat_enterprise_info)).setText(info.enterpriseName + "\n" + info.enterpriseDescription);
        findViewById(R.id.chat_enterprise_confirm_btn).setOnClickListener(v -> {
            EnterpriseManager.getInstance().chooseEnterprise(info);
            finish();
        });
    }
}
