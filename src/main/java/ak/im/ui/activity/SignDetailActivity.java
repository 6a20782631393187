/*
 * Shows and updates one user's check-in in one group over XMPP IQs. loadRecord queries the record
 * and puts the server's description into statusText. signIn sends the check-in and reloads the
 * record only when the server returns code 0. Both requests run on the io scheduler, deliver on
 * the main thread and are bound through bindAutoDispose to the activity's lifecycle. The progress
 * dialog that signIn shows is dismissed on both the result path and the error path.
 */
package ak.im.ui.activity;

import ak.im.module.Group;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import app.smack.MucSignInIQ;
import app.smack.MucSignInRecordIQ;
import carrot.chat.com.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The check-in of a group (opened from the chat's tool grid with the user's "name" and the group's
 * simple name "groupName"): shows what the server says of the user's check-in record in the group,
 * and checks the user in.
 */
public class SignDetailActivity extends SwipeBackActivity {
    private static final String TAG = "SignDetailActivity";

    private String name;
    private String groupName;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rest_b_sign_detail);
        name = getIntent().getStringExtra("name");
        groupName = getIntent().getStringExtra("groupName");
        // When the group is not known locally, the header shows the simple name instead of a
        // nickname.
        Group group = GroupManager.getInstance().getGroupBySimpleName(groupName);
        ((TextView) findViewById(R.id.rest_b_sign_group)).setText(group != null ? group.getNickName() : groupName);
        statusText = findViewById(R.id.rest_b_sign_status);
        findViewById(R.id.rest_b_sign_btn).setOnClickListener(this::signIn);
        // Called after statusText is assigned, since the subscriber writes into it.
        loadRecord();
    }

    private void loadRecord() {
        XMPPConnectionManager.Companion.getInstance().sendIQWithRx(new MucSignInRecordIQ(groupName, name))
                .map(stanza -> {
                    Akeychat.MucSignInRecordResponse response = ((MucSignInRecordIQ) stanza).getMResponse();
                    // A missing response maps to an empty string, which clears the status, because
                    // an Rx map may not return null.
                    return response == null ? "" : response.getResult().getDescription();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(statusText::setText, e -> Log.w(TAG, "query sign record failed:" + e.getMessage()));
    }

    private void signIn(View v) {
        getIBaseActivity().showPGDialog(R.string.please_wait);
        XMPPConnectionManager.Companion.getInstance().sendIQWithRx(new MucSignInIQ(groupName, false))
                .map(stanza -> {
                    Akeychat.MucSignInResponse response = ((MucSignInIQ) stanza).getMResponse();
                    // A missing response becomes a result with code -1 and no description, which
                    // leads to the generic failure toast below.
                    return response != null ? response.getResult() : Akeychat.OpBaseResult.newBuilder().setReturnCode(-1).build();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(result -> {
                    getIBaseActivity().dismissPGDialog();
                    boolean ok = result.getReturnCode() == 0;
                    // Code 0 shows the checked-in toast; a failure with an empty description shows
                    // the generic failure; a failure with text shows that text.
                    if (ok || TextUtils.isEmpty(result.getDescription())) {
                        getIBaseActivity().showToast(ok ? R.string.operate_had_sign : R.string.net_err_op_failed);
                    } else {
                        // A refusal (e.g. already checked in today) is told as the server words it.
                        getIBaseActivity().showToast(result.getDescription());
                    }
                    if (ok) {
                        // Reloaded only on success, so the status then reflects the new check-in.
                        loadRecord();
                    }
                }, e -> {
                    getIBaseActivity().dismissPGDialog();
                    Log.w(TAG, "sign in failed:" + e.getMessage());
                    getIBaseActivity().showToast(R.string.net_err_op_failed);
                });
    }
}
