/*
 * onCreate shows the member's display name, falling back to the raw name, then queries the group's
 * votes off the main thread. showVote runs on the main thread and builds one text for the matching
 * vote: the subject, then each picked option and any feedback on their own lines. For a vote
 * "Lunch" with options [A, B] and picks [1], the text is "Lunch\nB". A failed query only logs,
 * leaving the detail empty.
 */
package ak.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import ak.im.module.User;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;
import carrot.chat.com.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows how one member voted (aim_user, a user name) in one vote (vote_id) of a group
 * (aim_group): the group's votes are read from the server and the member's options and feedback
 * are listed.
 */
public class VoterActivity extends SwipeBackActivity {
    private static final String TAG = "VoterActivity";
    private String voter;
    private long voteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_info_layout);
        voter = getIntent().getStringExtra("aim_user");
        voteId = getIntent().getLongExtra("vote_id", -1);
        String aimGroup = getIntent().getStringExtra("aim_group");
        TextView title = findViewById(R.id.people_title);
        title.setText(R.string.people_vote);
        title.setOnClickListener(v -> finish());
        User user = UserManager.getInstance().getUserInfoByName(voter);
        ((TextView) findViewById(R.id.people_name)).setText(user == null ? voter : user.getDisplayName());
        GroupManager.getInstance().queryMucVoteList(GroupManager.getInstance().getSimpleNameByGroupname(aimGroup))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(this::showVote, e -> Log.w(TAG, "query votes failed:" + e.getMessage()));
    }

    private void showVote(Akeychat.MucVoteInfoListResponse response) {
        GroupManager.getInstance().generateVoteData(response.getMucVoteListList());
        StringBuilder detail = new StringBuilder();
        for (Akeychat.MucVoteInfo vote : response.getMucVoteListList()) {
            if (vote.getMucVoteId() != voteId) {
                continue;
            }
            detail.append(vote.getSubject());
            for (Akeychat.UserMucVoteResult r : vote.getResult().getUserVoteResultListList()) {
                // A result matches when its voter field equals the name directly or maps to it as
                // a JID, so names and JIDs from the server both match.
                if (!voter.equals(r.getVoter()) && !voter.equals(UserManager.getInstance().getUserNameByJid(r.getVoter()))) {
                    continue;
                }
                for (int index : r.getOptionIndexList()) {
                    // Picks outside the option list are skipped rather than failing on lookup.
                    if (index >= 0 && index < vote.getOptionListCount()) {
                        detail.append('\n').append(vote.getOptionList(index));
                    }
                }
                // Feedback is added only when not empty, so no blank line is left.
                if (!TextUtils.isEmpty(r.getFeedback())) {
                    detail.append('\n').append(r.getFeedback());
                }
            }
        }
        ((TextView) findViewById(R.id.people_detail)).setText(detail);
    }
}
