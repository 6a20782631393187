/*
 * Fetches a check-in ranking through SignRankingIQ for the group's simple name and shows the
 * server's description in a single TextView. The day ranking loads first, and the day and total
 * buttons each start a new request with their RankingType. Each request is its own subscription
 * bound to the activity's lifecycle and writes the text when it arrives, so after quick taps the
 * last answer to arrive is the one shown.
 */
package ak.im.ui.activity;

import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import app.smack.SignRankingIQ;
import carrot.chat.com.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The check-in ranking of the group "aim_group": today's or the overall one, as the server
 * describes it (SignRankingIQ).
 */
public class SignRankListActivity extends SwipeBackActivity {
    private static final String TAG = "SignRankListActivity";
    private String simpleName;
    private TextView rankText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rest_a_sign_rank);
        // The extra holds the full group name; requests use the simple name derived from it.
        simpleName = GroupManager.getInstance().getSimpleNameByGroupname(getIntent().getStringExtra("aim_group"));
        rankText = findViewById(R.id.rest_a_sign_rank_text);
        findViewById(R.id.rest_a_sign_rank_title).setOnClickListener(v -> finish());
        findViewById(R.id.rest_a_sign_rank_day).setOnClickListener(v -> load(Akeychat.RankingType.DayRanking));
        findViewById(R.id.rest_a_sign_rank_total).setOnClickListener(v -> load(Akeychat.RankingType.TotalRanking));
        load(Akeychat.RankingType.DayRanking);
    }

    private void load(Akeychat.RankingType type) {
        XMPPConnectionManager.Companion.getInstance().sendIQWithRx(new SignRankingIQ(simpleName, type))
                .map(stanza -> {
                    Akeychat.MucSignInRankingResult result = ((SignRankingIQ) stanza).getmResult();
                    // A missing result maps to an empty string, which blanks the ranking.
                    return result == null ? "" : result.getResult().getDescription();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(rankText::setText, e -> {
                    Log.w(TAG, "query ranking failed:" + e.getMessage());
                    // On failure the generic error replaces whatever ranking was shown.
                    rankText.setText(R.string.net_err_op_failed);
                });
    }
}
