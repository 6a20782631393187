package ak.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import ak.im.handler.SecurityExitThread;
import ak.im.utils.Log;
import carrot.chat.com.R;

/**
 * Tells the user that the account signed in elsewhere (extra "reason", 901) with the server's text
 * (extra "description"; the local hint when empty). Confirming signs out here and restarts the
 * sign-in, as the login-result dialogs of MainActivity do.
 */
public class UserConflictActivity extends BaseActivity {
    private static final String TAG = "UserConflictActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_conflict);
        int reason = getIntent().getIntExtra("reason", 0);
        String description = getIntent().getStringExtra("description");
        Log.i(TAG, "conflict reason:" + reason);
        TextView hintView = findViewById(R.id.conflict_hint);
        hintView.setText(TextUtils.isEmpty(description) ? getString(R.string.your_account_is_logged_in_other_device) : description);
        findViewById(R.id.conflict_confirm).setOnClickListener(v -> {
            SecurityExitThread securityExitThread = new SecurityExitThread(this, 8, false, true, true);
            securityExitThread.setNeedRestart(true);
            securityExitThread.start();
        });
    }
}
