package ak.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

import ak.im.sdk.manager.GroupManager;
import carrot.chat.com.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import observer.ResultObserver;

/**
 * Starts a review in the group of the "aim_group" extra (its full name): a subject and the items
 * to score, one a line as "name max-score". GroupManager sends it; the screen closes once the
 * server took it.
 */
public class LaunchReviewActivity extends SwipeBackActivity {
    private String groupName;
    private EditText subjectEdit;
    private EditText itemsEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_review);
        // GroupReviewActivity forwards the group's full name; the review IQs take its simple name.
        groupName = GroupManager.getInstance().getSimpleNameByGroupname(getIntent().getStringExtra("aim_group"));
        subjectEdit = findViewById(R.id.launch_review_subject);
        itemsEdit = findViewById(R.id.launch_review_items);
        findViewById(R.id.launch_review_back).setOnClickListener(v -> finish());
        findViewById(R.id.launch_review_submit).setOnClickListener(v -> launchReview());
    }

    /** The items of the text: a line's last word is the maximum score, the rest its name. */
    private List<Akeychat.MucReviewItem> parseItems() {
        List<Akeychat.MucReviewItem> items = new ArrayList<>();
        for (String line : itemsEdit.getText().toString().split("\n")) {
            String trimmed = line.trim();
            int space = trimmed.lastIndexOf(' ');
            if (space <= 0) {
                continue;
            }
            try {
                int maxScore = Integer.parseInt(trimmed.substring(space + 1));
                items.add(Akeychat.MucReviewItem.newBuilder().setName(trimmed.substring(0, space).trim()).setMaxScore(maxScore).build());
            } catch (NumberFormatException e) {
                // not an item line
            }
        }
        return items;
    }

    private void launchReview() {
        String subject = subjectEdit.getText().toString().trim();
        List<Akeychat.MucReviewItem> items = parseItems();
        if (TextUtils.isEmpty(subject) || items.isEmpty()) {
            getIBaseActivity().showToast(R.string.launch_review_incomplete);
            return;
        }
        getIBaseActivity().showPGDialog(R.string.please_wait);
        GroupManager.getInstance().launchMucReview(groupName, subject, items)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Akeychat.OpBaseResult>() {
                    @Override
                    public void onNext(Akeychat.OpBaseResult result) {
                        getIBaseActivity().dismissPGDialog();
                        if (result.getReturnCode() != 0) {
                            getIBaseActivity().showToast(result.getDescription());
                            return;
                        }
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        getIBaseActivity().dismissPGDialog();
                        getIBaseActivity().showToast(R.string.net_err_op_failed);
                    }
                });
    }
}
