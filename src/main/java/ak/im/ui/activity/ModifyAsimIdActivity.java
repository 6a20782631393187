/*
 * Builds a one-field form on the shared people input layout, adds a share checkbox in code, and
 * sends the trimmed id to the server on a background thread. onConfirm validates the input and
 * starts the request. onResult runs on the main thread and either shows the server's error text in
 * place or returns the id and the checkbox state to the caller and closes.
 */
package ak.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;
import carrot.chat.com.R;

/**
 * Sets the account id (asim id) of the user user_jid, once, while it is unset. The id is stored on
 * the server through UserManager; the result goes back as modify_asim_id, with share_asim_id when
 * the user asked to share the new id.
 */
public class ModifyAsimIdActivity extends SwipeBackActivity {
    private static final String TAG = "ModifyAsimIdActivity";
    private EditText input;
    private CheckBox share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView adds content to the
        // window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_input_layout);
        Log.i(TAG, "set asim id of " + getIntent().getStringExtra("user_jid"));
        TextView title = findViewById(R.id.people_title);
        title.setText(R.string.people_asim_id);
        title.setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.people_hint)).setText(R.string.people_asim_id_hint);
        input = findViewById(R.id.people_input);
        // The checkbox is created in code and appended to the layout's container rather than found
        // by id.
        share = new CheckBox(this);
        share.setText(R.string.people_share);
        ((LinearLayout) findViewById(R.id.people_container)).addView(share);
        TextView confirm = findViewById(R.id.people_primary);
        confirm.setText(R.string.people_confirm);
        confirm.setOnClickListener(this::onConfirm);
    }

    private void onConfirm(View v) {
        final String asimId = input.getText().toString().trim();
        // An id of only spaces trims to empty, so the hint is reused as the error text and nothing
        // is sent.
        if (TextUtils.isEmpty(asimId)) {
            ((TextView) findViewById(R.id.people_error)).setText(R.string.people_asim_id_hint);
            return;
        }
        getIBaseActivity().closeInput();
        getIBaseActivity().showPGDialog(R.string.people_submitting);
        // The server call blocks, so it runs on a named plain thread. runOnUiThread hands the
        // result back because onResult touches views and the progress dialog.
        new Thread(() -> {
            String error = UserManager.getInstance().setAkeyIdToServer(asimId);
            runOnUiThread(() -> onResult(asimId, error));
        }, "set-asim-id").start();
    }

    /** error is null when the server took the id. */
    private void onResult(String asimId, String error) {
        getIBaseActivity().dismissPGDialog();
        // On failure the screen stays open with the dialog dismissed, so the user can edit the id
        // and submit again.
        if (error != null) {
            ((TextView) findViewById(R.id.people_error)).setText(error);
            return;
        }
        Intent result = new Intent();
        result.putExtra("modify_asim_id", asimId);
        result.putExtra("share_asim_id", share.isChecked());
        setResult(RESULT_OK, result);
        finish();
    }
}
