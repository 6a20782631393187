/*
 * Starts a vote in a group. The group comes from the full name in the "aim_group" extra, and the
 * screen closes if it is unknown. Each edit of the options box re-reads the non-blank lines; when
 * their count changes, VoteTypeAdapter is rebuilt with single choice picked. Tapping a type stores
 * its index as the number of allowed choices. Submitting needs a subject and at least two options.
 * It sends a MucVoteCreateIQ with the group's simple name, the options, the choice count and who
 * may see the votes. Success closes the screen, and failure shows the error as a toast.
 */
package ak.im.ui.activity;

import ak.im.module.Group;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.view.VoteTypeAdapter;
import ak.im.utils.Log;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

import app.smack.MucVoteCreateIQ;
import carrot.chat.com.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Starts a vote in the group "aim_group": a subject, the options (one a line), the vote type
 * picked from VoteTypeAdapter's list for that many options (single, up to x, no limit), and
 * whether every member or only the owner and managers see who voted what. Sent with
 * MucVoteCreateIQ; the vote list reloads when this screen closes.
 */
public class LaunchVoteActivity extends SwipeBackActivity {
    private static final String TAG = "LaunchVoteActivity";
    private Group group;
    private RecyclerView voteTypes;
    private VoteTypeAdapter voteTypeAdapter;
    /** The number of options the vote types are listed for. */
    private int optionCount = -1;
    /** The picked vote type: how many options a member may pick. */
    private int voteType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rest_a_launch_vote);
        // The extra holds the group's full name. It is turned into the simple name before the
        // lookup.
        group = GroupManager.getInstance().getGroupBySimpleName(
                GroupManager.getInstance().getSimpleNameByGroupname(getIntent().getStringExtra("aim_group")));
        if (group == null) {
            Log.w(TAG, "group is null finish activity.");
            finish();
            return;
        }
        findViewById(R.id.rest_a_launch_vote_title).setOnClickListener(v -> finish());
        findViewById(R.id.rest_a_launch_vote_submit).setOnClickListener(v -> launch());
        voteTypes = findViewById(R.id.rest_a_launch_vote_types);
        voteTypes.setLayoutManager(new LinearLayoutManager(this));
        // This runs before the watcher is attached, so the initial list is built for the current
        // text, usually zero options.
        showVoteTypes();
        ((EditText) findViewById(R.id.rest_a_launch_vote_options)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every keystroke. showVoteTypes returns early unless the number of
                // options changed.
                showVoteTypes();
            }
        });
    }

    private List<String> readOptions() {
        List<String> options = new ArrayList<>();
        for (String line : ((EditText) findViewById(R.id.rest_a_launch_vote_options)).getText().toString().split("\n")) {
            // Blank lines are skipped and the rest are trimmed. For example, "a", an empty line
            // and " b " give the two options "a" and "b".
            if (!TextUtils.isEmpty(line.trim())) {
                options.add(line.trim());
            }
        }
        return options;
    }

    /** Lists the vote types anew, single choice picked, when the number of options changes. */
    private void showVoteTypes() {
        int count = readOptions().size();
        // With the same count, the current adapter and the user's pick are kept.
        if (count == optionCount) {
            return;
        }
        optionCount = count;
        // The pick is reset to single choice because an earlier pick may exceed the new number of
        // options.
        voteType = 1;
        // Fewer than two options pass -1 instead of the count. For example, 1 option gives -1 and
        // 3 options give 3.
        voteTypeAdapter = new VoteTypeAdapter(this, count < 2 ? -1 : count, voteType);
        voteTypeAdapter.setmClick(v -> {
            VoteTypeAdapter.VoteItem item = (VoteTypeAdapter.VoteItem) v.getTag();
            // The tapped item's index becomes the number of choices a member may make.
            voteType = item.index;
            voteTypeAdapter.selectOneItem(item.position);
            voteTypeAdapter.notifyDataSetChanged();
        });
        voteTypes.setAdapter(voteTypeAdapter);
    }

    private void launch() {
        String subject = ((EditText) findViewById(R.id.rest_a_launch_vote_subject)).getText().toString().trim();
        List<String> options = readOptions();
        // The check re-reads the options, so it uses the text as it is at submit time.
        if (TextUtils.isEmpty(subject) || options.size() < 2) {
            getIBaseActivity().showToast(R.string.rest_a_vote_incomplete);
            return;
        }
        int maxChoices = voteType;
        // When the box is unchecked, only the owner and administrators see the votes.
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
