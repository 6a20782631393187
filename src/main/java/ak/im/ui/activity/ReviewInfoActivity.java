/*
 * Looks the review up by id in GroupManager and ends the screen at once if it is missing.
 * Otherwise it builds one label and one number field per review item, prefilled from the user's
 * earlier result, and keeps the fields in scoreEdits in item order. Submit and close each send an
 * IQ over XMPP off the main thread under a progress dialog, and both answers end in
 * onReviewResult.
 */
package ak.im.ui.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.EventBusHelper;
import app.event.ReviewIdHolder;
import app.smack.MucReviewCloseIq;
import app.smack.MucReviewIq;
import carrot.chat.com.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import observer.ResultObserver;

/**
 * One review of a group (extras "review_id" and "aim_group", the group's simple name; the review
 * as GroupManager keeps it from the review list). The user scores each item up to its maximum and
 * sends the scores with a comment (MucReviewIq); the one who started the review may close it
 * (MucReviewCloseIq), which drops it from the list (ReviewIdHolder).
 */
public class ReviewInfoActivity extends SwipeBackActivity {
    /**
     * Defaults to 0 when the extra is missing; it is used for the lookup and for both IQs.
     */
    private long reviewId;
    private String groupName;
    private Akeychat.MucReviewInfo review;
    /**
     * Holds one field per review item at the same index as getMucReviewItemListList();
     * collectScores relies on that pairing.
     */
    private final List<EditText> scoreEdits = new ArrayList<>();
    private EditText feedbackEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_info);
        reviewId = getIntent().getLongExtra("review_id", 0);
        groupName = getIntent().getStringExtra("aim_group");
        review = GroupManager.getInstance().getReview(reviewId);
        findViewById(R.id.review_info_back).setOnClickListener(v -> finish());
        // An unknown id ends the screen before any view is filled.
        if (review == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.review_info_subject)).setText(review.getSubject());
        ((TextView) findViewById(R.id.review_info_originator)).setText(getString(R.string.review_originator_x, review.getOriginator()));
        ((TextView) findViewById(R.id.review_info_total)).setText(getString(R.string.review_total_x, review.getResult().getTotalCount()));
        Akeychat.UserMucReviewResult mine = review.getResult().getMyReviewResult();
        LinearLayout itemsLayout = findViewById(R.id.review_info_items);
        for (Akeychat.MucReviewItem item : review.getMucReviewItemListList()) {
            TextView nameView = new TextView(this);
            nameView.setText(getString(R.string.review_index_name_x, item.getName(), String.valueOf(item.getMaxScore())));
            EditText scoreEdit = new EditText(this);
            scoreEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Items are matched by name; when several earlier items share a name the last match
            // wins, and an item with no match leaves its field empty.
            for (Akeychat.MucReviewItem myItem : mine.getMucReviewItemListList()) {
                if (myItem.getName().equals(item.getName())) {
                    scoreEdit.setText(String.valueOf(myItem.getCurrentScore()));
                }
            }
            itemsLayout.addView(nameView);
            itemsLayout.addView(scoreEdit);
            scoreEdits.add(scoreEdit);
        }
        feedbackEdit = findViewById(R.id.review_info_feedback);
        feedbackEdit.setText(mine.getFeedback());
        // Submit stays visible but is disabled unless the review is Open; close appears only when
        // the review is open and the signed-in username equals the originator.
        boolean open = review.getStatus() == Akeychat.TaskStatus.Open;
        findViewById(R.id.review_info_submit).setEnabled(open);
        findViewById(R.id.review_info_submit).setOnClickListener(v -> submitReview());
        if (open && AppConfigManager.getInstance().getUsername().equals(review.getOriginator())) {
            findViewById(R.id.review_info_close).setVisibility(android.view.View.VISIBLE);
            findViewById(R.id.review_info_close).setOnClickListener(v -> closeReview());
        }
    }

    /** The scores as entered, each item at most its maximum; an empty field scores 0. */
    private List<Akeychat.MucReviewItem> collectScores() {
        List<Akeychat.MucReviewItem> items = new ArrayList<>();
        List<Akeychat.MucReviewItem> reviewItems = review.getMucReviewItemListList();
        for (int i = 0; i < reviewItems.size(); i++) {
            Akeychat.MucReviewItem item = reviewItems.get(i);
            String text = scoreEdits.get(i).getText().toString().trim();
            // Parsed as BigInteger so a long digit string does not overflow before the cap, and
            // min keeps the value at or below the maximum so intValue fits. E.g. with max 10, the
            // text "25" gives 10 and "7" gives 7.
            int score = TextUtils.isEmpty(text) ? 0 : new BigInteger(text).min(BigInteger.valueOf(item.getMaxScore())).intValue();
            // Each item is a copy of the review's own item with only the current score changed.
            items.add(item.toBuilder().setCurrentScore(score).build());
        }
        return items;
    }

    private void submitReview() {
        MucReviewIq iq = new MucReviewIq(groupName, AppConfigManager.getInstance().getUsername(), reviewId,
                feedbackEdit.getText().toString(), collectScores());
        // The dialog is dismissed in onReviewResult on an answer and in onError on failure.
        getIBaseActivity().showPGDialog(R.string.please_wait);
        XMPPConnectionManager.getInstance().sendIQWithRx(iq)
                .map(stanza -> ((MucReviewIq) stanza).getmResponse().getResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Akeychat.OpBaseResult>() {
                    @Override
                    public void onNext(Akeychat.OpBaseResult result) {
                        onReviewResult(result, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        getIBaseActivity().dismissPGDialog();
                        getIBaseActivity().showToast(R.string.net_err_op_failed);
                    }
                });
    }

    private void closeReview() {
        getIBaseActivity().showPGDialog(R.string.please_wait);
        XMPPConnectionManager.getInstance().sendIQWithRx(new MucReviewCloseIq(groupName, reviewId))
                .map(stanza -> ((MucReviewCloseIq) stanza).getmResponse().getResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Akeychat.OpBaseResult>() {
                    @Override
                    public void onNext(Akeychat.OpBaseResult result) {
                        onReviewResult(result, true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        getIBaseActivity().dismissPGDialog();
                        getIBaseActivity().showToast(R.string.net_err_op_failed);
                    }
                });
    }

    private void onReviewResult(Akeychat.OpBaseResult result, boolean closed) {
        getIBaseActivity().dismissPGDialog();
        // A non-zero return code shows the server's description and keeps the screen open so the
        // user can try again.
        if (result.getReturnCode() != 0) {
            getIBaseActivity().showToast(result.getDescription());
            return;
        }
        // Only a successful close posts ReviewIdHolder; a successful submit just ends the screen.
        if (closed) {
            EventBusHelper.sendEvent(new ReviewIdHolder(reviewId));
        }
        finish();
    }
}
