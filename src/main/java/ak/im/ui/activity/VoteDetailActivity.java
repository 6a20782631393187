/*
 * onCreate reads the group, vote and option from the intent and wires the list. It then queries
 * the group's votes off the main thread. showVoters receives the answer on the main thread, keeps
 * only the matching vote and fills voters. It finally appends a count entry and notifies
 * VoterAdapter. Taps are handled per attached row: only rows tagged with a GroupUser open
 * VoterActivity, passing along the name, the vote id and the group.
 */
package ak.im.ui.activity;

import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.view.VoterAdapter;
import ak.im.utils.Log;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

import carrot.chat.com.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The voters of one option ("vote_op_index") of a group vote ("aim_group", "vote_id"), for
 * "purpose" "view_option_voter": the group's votes are read from the server and those who picked
 * the option listed (VoterAdapter: each voter's avatar, then the number of votes); a tap on a voter
 * shows that voter's choice (VoterActivity).
 */
public class VoteDetailActivity extends SwipeBackActivity {
    private static final String TAG = "VoteDetailActivity";
    private final List<GroupUser> voters = new ArrayList<>();
    private VoterAdapter adapter;
    private String aimGroup;
    private long voteId;
    private int optionIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rest_a_vote_detail);
        aimGroup = getIntent().getStringExtra("aim_group");
        // Both default to -1 when missing; with option -1 the title keeps its text and only
        // results listing index -1 are shown.
        voteId = getIntent().getLongExtra("vote_id", -1);
        optionIndex = getIntent().getIntExtra("vote_op_index", -1);
        Log.i(TAG, "purpose:" + getIntent().getStringExtra("purpose") + ", option:" + optionIndex);
        findViewById(R.id.rest_a_vote_detail_title).setOnClickListener(v -> finish());
        RecyclerView list = findViewById(R.id.rest_a_vote_detail_voters);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VoterAdapter(this, voters);
        list.setAdapter(adapter);
        // A voter's row carries its GroupUser as tag; the last row, the count, carries none.
        list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // Set on every attach, so a recycled row gets a fresh listener that reads its
                // current tag at tap time.
                view.setOnClickListener(v -> {
                    if (v.getTag() instanceof GroupUser) {
                        Intent intent = new Intent(VoteDetailActivity.this, VoterActivity.class);
                        intent.putExtra("aim_user", ((GroupUser) v.getTag()).getName());
                        intent.putExtra("vote_id", voteId);
                        intent.putExtra("aim_group", aimGroup);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
        // The answer arrives on the main thread; a failure only logs, leaving the list empty with
        // no count entry.
        GroupManager.getInstance().queryMucVoteList(GroupManager.getInstance().getSimpleNameByGroupname(aimGroup))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(this::showVoters, e -> Log.w(TAG, "query votes failed:" + e.getMessage()));
    }

    private void showVoters(Akeychat.MucVoteInfoListResponse response) {
        GroupManager.getInstance().generateVoteData(response.getMucVoteListList());
        // Starts from empty so the list holds only this answer's voters plus one count entry.
        voters.clear();
        // May be null; every voter is then built as not in the group.
        Group group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(aimGroup));
        for (Akeychat.MucVoteInfo vote : response.getMucVoteListList()) {
            if (vote.getMucVoteId() != voteId) {
                continue;
            }
            // The title becomes the option's text only when the index lies inside the vote's
            // option list.
            if (optionIndex >= 0 && optionIndex < vote.getOptionListCount()) {
                ((TextView) findViewById(R.id.rest_a_vote_detail_title)).setText(vote.getOptionList(optionIndex));
            }
            for (Akeychat.UserMucVoteResult r : vote.getResult().getUserVoteResultListList()) {
                // A voter who picked several options appears under each of them.
                if (!r.getOptionIndexList().contains(optionIndex)) {
                    continue;
                }
                // The voter field may be a JID or already a user name: "bob@host" is mapped to its
                // user name, while "bob" is used directly.
                String name = r.getVoter().contains("@") ? UserManager.getInstance().getUserNameByJid(r.getVoter()) : r.getVoter();
                GroupUser voter = group == null ? null : group.getMemberByName(name);
                if (voter == null) {
                    // One who left the group: VoterAdapter gives the default avatar.
                    User user = UserManager.getInstance().getUserInfoByName(name);
                    voter = new GroupUser(user == null ? new User(name) : user);
                    voter.setInGroup(false);
                }
                voters.add(voter);
            }
        }
        // VoterAdapter shows the last entry as a label: its nickname, the number of votes.
        GroupUser count = new GroupUser(new User(""));
        // The size is taken before the count entry is added, so three voters give a label of 3 in
        // a list of four entries.
        count.setmNickname(getString(R.string.x_ticket, voters.size()));
        voters.add(count);
        adapter.notifyDataSetChanged();
    }
}
