/*
 * Puts the complaint's target and id from the intent extras into one text view. When an id was
 * given, it then asks the server for the complaint's details with a direct IQ on a background
 * thread and adds the reported state as a third line. The title and the done button both close the
 * screen.
 */
package ak.im.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;
import app.smack.QueryNewComplaintDetailIQ;
import carrot.chat.com.R;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import observer.ResultObserver;

/**
 * One complaint ("complaint_id"), against "complaint_name" ("complaint_target": user or group):
 * asks the server for its details (new_complain_details) and shows its state.
 */
public class ComplaintDetailsActivity extends SwipeBackActivity {
    private static final String TAG = "ComplaintDetailsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kscreens_activity_form);
        TextView title = findViewById(R.id.kscreens_title);
        title.setText(R.string.kscreens_complaint_details);
        title.setOnClickListener(v -> finish());
        String id = getIntent().getStringExtra("complaint_id");
        String name = getIntent().getStringExtra("complaint_name");
        TextView text = findViewById(R.id.kscreens_text);
        text.setVisibility(View.VISIBLE);
        // A missing extra is shown as an empty string, so the format never prints "null".
        String head = getString(R.string.kscreens_complaint_target, name == null ? "" : name) + "\n"
                + getString(R.string.kscreens_complaint_id, id == null ? "" : id);
        text.setText(head);
        TextView done = findViewById(R.id.kscreens_button);
        done.setText(R.string.kscreens_done);
        done.setOnClickListener(v -> finish());
        // Without an id no query is sent, and the screen keeps only the two head lines.
        if (id == null) {
            return;
        }
        // sendIQDirectly runs on the io scheduler. Its reply is cast back to the query's own IQ
        // type, and getMResponse gives the parsed details response.
        Observable.fromCallable(() -> ((QueryNewComplaintDetailIQ) XMPPConnectionManager.getInstance()
                        .sendIQDirectly(new QueryNewComplaintDetailIQ(id))).getMResponse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Akeychat.ComplainDetailsResponse>() {
                    @Override
                    public void onNext(Akeychat.ComplainDetailsResponse response) {
                        // The text is rebuilt from the saved head, so the state line replaces
                        // nothing and is simply added after the id line.
                        text.setText(head + "\n" + getString(R.string.kscreens_complaint_state,
                                response.getResult().getDescription()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the head lines stay as they were, and the user only sees a
                        // toast.
                        Log.w(TAG, "query details failed:" + e.getMessage());
                        getIBaseActivity().showToast(R.string.kscreens_request_failed);
                    }
                });
    }
}
