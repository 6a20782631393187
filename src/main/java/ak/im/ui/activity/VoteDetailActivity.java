package ak.im.ui.activity;

import ak.im.module.User;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

import carrot.chat.com.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The voters of one option ("vote_op_index") of a group vote ("aim_group", "vote_id"), for
 * "purpose" "view_option_voter": the group's votes are read from the server and those who picked
 * the option listed; a tap shows that voter's choice (VoterActivity).
 */
public class VoteDetailActivity extends SwipeBackActivity {
    private static final String TAG = "VoteDetailActivity";
    private final List<String> voters = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String aimGroup;
    private long voteId;
    private int optionIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rest_a_vote_detail);
        aimGroup = getIntent().getStringExtra("aim_group");
        voteId = getIntent().getLongExtra("vote_id", -1);
        optionIndex = getIntent().getIntExtra("vote_op_index", -1);
        Log.i(TAG, "purpose:" + getIntent().getStringExtra("purpose") + ", option:" + optionIndex);
        findViewById(R.id.rest_a_vote_detail_title).setOnClickListener(v -> finish());
        ListView list = findViewById(R.id.rest_a_vote_detail_voters);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, VoterActivity.class);
            intent.putExtra("aim_user", voters.get(position));
            intent.putExtra("vote_id", voteId);
            intent.putExtra("aim_group", aimGroup);
            startActivity(intent);
        });
        GroupManager.getInstance().queryMucVoteList(GroupManager.getInstance().getSimpleNameByGroupname(aimGroup))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(this::showVoters, e -> Log.w(TAG, "query votes failed:" + e.getMessage()));
    }

    private void showVoters(Akeychat.MucVoteInfoListResponse response) {
        GroupManager.getInstance().generateVoteData(response.getMucVoteListList());
        voters.clear();
        names.clear();
        for (Akeychat.MucVoteInfo vote : response.getMucVoteListList()) {
            if (vote.getMucVoteId() != voteId) {
                continue;
            }
            if (optionIndex >= 0 && optionIndex < vote.getOptionListCount()) {
                ((TextView) findViewById(R.id.rest_a_vote_detail_title)).setText(vote.getOptionList(optionIndex));
            }
            for (Akeychat.UserMucVoteResult r : vote.getResult().getUserVoteResultListList()) {
                if (!r.getOptionIndexList().contains(optionIndex)) {
                    continue;
                }
                String name = r.getVoter().contains("@") ? UserManager.getInstance().getUserNameByJid(r.getVoter()) : r.getVoter();
                User user = UserManager.getInstance().getUserInfoByName(name);
                voters.add(name);
                names.add(user == null ? name : user.getDisplayName());
            }
        }
        adapter.notifyDataSetChanged();
    }
}
