package ak.im.ui.activity;

import ak.im.module.Group;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

import app.smack.MucVoteCreateIQ;
import carrot.chat.com.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Starts a vote in the group "aim_group": a subject, the options (one a line), single or multiple
 * choice, and whether every member or only the owner and managers see who voted what. Sent with
 * MucVoteCreateIQ; the vote list reloads when this screen closes.
 */
public class LaunchVoteActivity extends SwipeBackActivity {
    private static final String TAG = "LaunchVoteActivity";
    private Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rest_a_launch_vote);
        group = GroupManager.getInstance().getGroupBySimpleName(
                GroupManager.getInstance().getSimpleNameByGroupname(getIntent().getStringExtra("aim_group")));
        if (group == null) {
            Log.w(TAG, "group is null finish activity.");
            finish();
            return;
        }
        findViewById(R.id.rest_a_launch_vote_title).setOnClickListener(v -> finish());
        findViewById(R.id.rest_a_launch_vote_submit).setOnClickListener(v -> launch());
    }

    private void launch() {
        String subject = ((EditText) findViewById(R.id.rest_a_launch_vote_subject)).getText().toString().trim();
        List<String> options = new ArrayList<>();
        for (String line : ((EditText) findViewById(R.id.rest_a_launch_vote_options)).getText().toString().split("\n")) {
            if (!TextUtils.isEmpty(line.trim())) {
                options.add(line.trim());
            }
        }
        if (TextUtils.isEmpty(subject) || options.size() < 2) {
            getIBaseActivity().showToast(R.string.rest_a_vote_incomplete);
            return;
        }
        int maxChoices = ((CheckBox) findViewById(R.id.rest_a_launch_vote_multi)).isChecked() ? options.size() : 1;
        Akeychat.VisiblePersonnel visible = ((CheckBox) findViewById(R.id.rest_a_launch_vote_visible_all)).isChecked()
                ? Akeychat.VisiblePersonnel.ALL : Akeychat.VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR;
        getIBaseActivity().showPGDialog(null, getString(R.string.people_submitting));
        XMPPConnectionManager.Companion.getInstance()
                .sendIQWithRx(new MucVoteCreateIQ(group.getSimpleName(), subject, options, maxChoices, null, visible))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(s -> {
                    getIBaseActivity().dismissPGDialog();
                    finish();
                }, e -> {
                    getIBaseActivity().dismissPGDialog();
                    getIBaseActivity().showToast(e.getMessage());
                });
    }
}
