/*
 * Edits a group's four check-in settings. The form is filled from the intent extras, not from the
 * Group object, and saving sends the values to the server as strings in KEYS order. Only after the
 * server answers "success" are the values copied onto the local Group and the screen closed, so
 * any other answer leaves the group unchanged. When "aim_group" names no known group, the activity
 * finishes before any view is touched.
 */
package ak.im.ui.activity;

import ak.im.module.Group;
import ak.im.sdk.manager.GroupManager;
import ak.im.utils.Log;

import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import carrot.chat.com.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The check-in settings of the group "aim_group" (its simple name): the check-in word
 * ("sign_in_message"), whether check-in is on ("sign_in_switch"), whether the records are public
 * ("sign_in_public") and whether members are checked in on their own ("sign_in_auto"). Saving
 * sets them on the server as group properties of the same names, then on the group.
 */
public class SignSettingActivity extends SwipeBackActivity {
    private static final String TAG = "SignSettingActivity";
    /**
     * Paired by index with the values array in save(), so a new setting needs an entry at the same
     * position in both.
     */
    private static final String[] KEYS = {"sign_in_message", "sign_in_switch", "sign_in_public", "sign_in_auto"};
    private Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rest_a_sign_setting);
        group = GroupManager.getInstance().getGroupBySimpleName(getIntent().getStringExtra("aim_group"));
        // Checked first because save() writes the settings back onto this group.
        if (group == null) {
            Log.w(TAG, "group is null finish activity.");
            finish();
            return;
        }
        findViewById(R.id.rest_a_sign_setting_title).setOnClickListener(v -> finish());
        ((EditText) findViewById(R.id.rest_a_sign_setting_message)).setText(getIntent().getStringExtra("sign_in_message"));
        ((CheckBox) findViewById(R.id.rest_a_sign_setting_switch)).setChecked(getIntent().getBooleanExtra("sign_in_switch", false));
        ((CheckBox) findViewById(R.id.rest_a_sign_setting_public)).setChecked(getIntent().getBooleanExtra("sign_in_public", false));
        ((CheckBox) findViewById(R.id.rest_a_sign_setting_auto)).setChecked(getIntent().getBooleanExtra("sign_in_auto", false));
        findViewById(R.id.rest_a_sign_setting_save).setOnClickListener(v -> save());
    }

    private void save() {
        // Surrounding spaces are dropped, so "  hi " is saved as "hi".
        String message = ((EditText) findViewById(R.id.rest_a_sign_setting_message)).getText().toString().trim();
        boolean open = ((CheckBox) findViewById(R.id.rest_a_sign_setting_switch)).isChecked();
        boolean isPublic = ((CheckBox) findViewById(R.id.rest_a_sign_setting_public)).isChecked();
        boolean auto = ((CheckBox) findViewById(R.id.rest_a_sign_setting_auto)).isChecked();
        // String concatenation turns each boolean into "true" or "false".
        String[] values = {message, open + "", isPublic + "", auto + ""};
        getIBaseActivity().showPGDialog(R.string.please_wait);
        GroupManager.getInstance().updateGroupInfoToServerWithRx(group, KEYS, values)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(result -> {
                    getIBaseActivity().dismissPGDialog();
                    // Any answer other than "success" keeps the screen open: "failed" shows the
                    // generic error, and any other string is shown as it came.
                    if (!"success".equals(result)) {
                        getIBaseActivity().showToast("failed".equals(result) ? getString(R.string.net_err_op_failed) : result);
                        return;
                    }
                    // The local group is updated only after the server accepted the values, so it
                    // matches what the server holds.
                    group.setPasswordOfSign(message);
                    group.setOpenOfSign(open);
                    group.setPublicOfSign(isPublic);
                    group.setAutoOfSign(auto);
                    finish();
                }, e -> {
                    getIBaseActivity().dismissPGDialog();
                    getIBaseActivity().showToast(R.string.net_err_op_failed);
                });
    }
}
