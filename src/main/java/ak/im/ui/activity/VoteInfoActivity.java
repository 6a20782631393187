/*
 * onCreate resolves the group and closes if it is unknown. Otherwise it wires the title, close and
 * delete, starts with the feedback button disabled and the range hint hidden. onResume reloads the
 * vote on every return to the screen. showVote finds the vote by id, closes if it is gone, builds
 * a fresh VoteOperationAdapter, and shows close and delete by role and status. Closing reloads on
 * success; deleting posts a VoteIdHolder event and closes. The four public methods only toggle the
 * feedback button and range hint.
 */
package ak.im.ui.activity;

import ak.im.module.Group;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.view.VoteOperationAdapter;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Log;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import app.event.VoteIdHolder;
import app.smack.MucVoteCloseIQ;
import app.smack.MucVoteDeleteIQ;
import carrot.chat.com.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * One vote of a group ("aim_group", "vote_id"): its subject and options (VoteOperationAdapter,
 * where the options are picked or, for those who may see them, their voters opened). The
 * originator, the owner and the managers may close an open vote or delete it.
 */
public class VoteInfoActivity extends SwipeBackActivity {
    private static final String TAG = "VoteInfoActivity";
    private Group group;
    private long voteId;
    private Akeychat.MucVoteInfo voteInfo;
    private Button feedbackBtn;
    private TextView rangeHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rest_a_vote_info);
        // Defaults to -1 when missing.
        voteId = getIntent().getLongExtra("vote_id", -1);
        group = GroupManager.getInstance().getGroupBySimpleName(
                GroupManager.getInstance().getSimpleNameByGroupname(getIntent().getStringExtra("aim_group")));
        // Finishing in onCreate makes Android go straight to onDestroy, so onResume never reaches
        // loadVote with a null group.
        if (group == null) {
            Log.w(TAG, "group is null finish activity.");
            finish();
            return;
        }
        findViewById(R.id.rest_a_vote_info_title).setOnClickListener(v -> finish());
        feedbackBtn = findViewById(R.id.rest_a_vote_info_feedback);
        rangeHint = findViewById(R.id.rest_a_vote_info_range);
        findViewById(R.id.rest_a_vote_info_close).setOnClickListener(v -> closeVote());
        findViewById(R.id.rest_a_vote_info_delete).setOnClickListener(v -> deleteVote());
        // The initial state: the button stays disabled and the hint hidden until the public
        // methods change them.
        disableVoteFeedbackBtn();
        hideFeedbackVisibleRangeHint();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes options and results each time the screen
        // comes back to the front.
        loadVote();
    }

    private void loadVote() {
        GroupManager.getInstance().queryMucVoteList(group.getSimpleName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(this::showVote, e -> Log.w(TAG, "query votes failed:" + e.getMessage()));
    }

    private void showVote(Akeychat.MucVoteInfoListResponse response) {
        GroupManager.getInstance().generateVoteData(response.getMucVoteListList());
        // Reset first so a stale vote is not kept; if ids repeat, the last match wins.
        voteInfo = null;
        for (Akeychat.MucVoteInfo vote : response.getMucVoteListList()) {
            if (vote.getMucVoteId() == voteId) {
                voteInfo = vote;
            }
        }
        // A vote deleted or no longer listed by the server closes the screen instead of showing
        // old data.
        if (voteInfo == null) {
            Log.w(TAG, "vote " + voteId + " is gone");
            finish();
            return;
        }
        ((TextView) findViewById(R.id.rest_a_vote_info_subject)).setText(voteInfo.getSubject());
        String me = AppConfigManager.getInstance().getUsername();
        RecyclerView options = findViewById(R.id.rest_a_vote_info_options);
        // A new layout manager and adapter are set on every load, replacing the previous ones.
        options.setLayoutManager(new LinearLayoutManager(this));
        // The vote carries no limit of picks, so every option may be picked.
        options.setAdapter(new VoteOperationAdapter(this, voteInfo, voteInfo.getOptionListCount(), me, group));
        // The originator, the group owner or a manager counts here; anyone else sees neither
        // button.
        boolean manager = me.equals(voteInfo.getOriginator()) || group.isOwnerOrManager(me);
        // Any status other than Closed counts as open.
        boolean open = voteInfo.getStatus() != Akeychat.TaskStatus.Closed;
        // Close is offered only while the vote is open; delete is offered to the same people
        // whatever the status.
        findViewById(R.id.rest_a_vote_info_close).setVisibility(manager && open ? View.VISIBLE : View.GONE);
        findViewById(R.id.rest_a_vote_info_delete).setVisibility(manager ? View.VISIBLE : View.GONE);
    }

    public void enableVoteFeedbackBtn() {
        feedbackBtn.setEnabled(true);
    }

    public void disableVoteFeedbackBtn() {
        feedbackBtn.setEnabled(false);
    }

    /** Tells who will see the choice: the originator, the owner and managers, or every member. */
    public void displayFeedbackVisibleRangeHint() {
        // Before a vote is loaded voteInfo is null, so the managers text is shown.
        boolean all = voteInfo != null && voteInfo.getVisiblePersonnel() == Akeychat.VisiblePersonnel.ALL;
        rangeHint.setText(all ? R.string.rest_a_vote_visible_all : R.string.rest_a_vote_visible_managers);
        rangeHint.setVisibility(View.VISIBLE);
    }

    public void hideFeedbackVisibleRangeHint() {
        rangeHint.setVisibility(View.GONE);
    }

    private void closeVote() {
        // On success the reload sees the Closed status and hides the close button; a failure only
        // shows the error message.
        XMPPConnectionManager.Companion.getInstance().sendIQWithRx(new MucVoteCloseIQ(group.getSimpleName(), voteId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(s -> loadVote(), e -> getIBaseActivity().showToast(e.getMessage()));
    }

    private void deleteVote() {
        XMPPConnectionManager.Companion.getInstance().sendIQWithRx(new MucVoteDeleteIQ(group.getSimpleName(), voteId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(s -> {
                    // Posts the deleted id so subscribers can drop the vote before this screen
                    // closes.
                    EventBusHelper.sendEvent(new VoteIdHolder(voteId));
                    finish();
                }, e -> getIBaseActivity().showToast(e.getMessage()));
    }
}
