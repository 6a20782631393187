/*
 * Binds a plain string list to ids and, in the background, pages through the complaint history by
 * sending one QueryNewComplaintIQ per index synchronously through XMPPConnectionManager. The loop
 * starts by assuming one entry, takes its bound from each response's total count, and stops at the
 * first missing or failed response while keeping the ids gathered so far. The result replaces ids
 * on the main thread and refreshes the adapter. A tap forwards the row's id, along with the same
 * name and target, to ComplaintDetailsActivity.
 */
package ak.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;
import app.smack.QueryNewComplaintIQ;
import carrot.chat.com.R;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import observer.ResultObserver;

/**
 * My complaints against "complaint_name" ("complaint_target": user or group), asked of the server
 * one index at a time (complain_history with the key "<my name>:<target>", index 1 to the total
 * count). A tap opens the complaint's details.
 */
public class NewComplaintListActivity extends SwipeBackActivity {
    private static final String TAG = "NewComplaintListActivity";
    /**
     * This list backs the adapter directly, so it is changed only on the main thread and always
     * followed by notifyDataSetChanged.
     */
    private final List<String> ids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kscreens_activity_list);
        TextView title = findViewById(R.id.kscreens_title);
        title.setText(R.string.kscreens_complaint_list);
        title.setOnClickListener(v -> finish());
        String name = getIntent().getStringExtra("complaint_name");
        String target = getIntent().getStringExtra("complaint_target");
        ListView list = findViewById(R.id.kscreens_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ids);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, ComplaintDetailsActivity.class);
            intent.putExtra("complaint_id", ids.get(position));
            intent.putExtra("complaint_name", name);
            intent.putExtra("complaint_target", target);
            startActivity(intent);
        });
        // Without a name no query is made and the list stays empty.
        if (name == null) {
            return;
        }
        // Both names lose everything from the first "@" on; for example, "me@host" and "bob@host"
        // give the key "me:bob".
        String key = AppConfigManager.getInstance().getUsername().split("@")[0] + ":" + name.split("@")[0];
        Observable.fromCallable(() -> {
                    List<String> found = new ArrayList<>();
                    // Starting the bound at 1 ensures the first query is sent. If that response
                    // reports a total of 3, indexes 2 and 3 are asked next; a total of 0 ends the
                    // loop after index 1.
                    long total = 1;
                    for (int index = 1; index <= total; index++) {
                        Akeychat.ComplainHistoryResponse response = ((QueryNewComplaintIQ) XMPPConnectionManager.getInstance()
                                .sendIQDirectly(new QueryNewComplaintIQ(key, index))).getMResponse();
                        if (response == null || response.getResult().getReturnCode() != 0) {
                            break;
                        }
                        total = response.getTotalCount();
                        // A response without an id adds no row but still uses up its index, so the
                        // list can be shorter than the total count.
                        if (response.hasId()) {
                            found.add(response.getId());
                        }
                    }
                    return found;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<List<String>>() {
                    @Override
                    public void onNext(List<String> found) {
                        ids.clear();
                        ids.addAll(found);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.w(TAG, "query complaints failed:" + e.getMessage());
                        getIBaseActivity().showToast(R.string.kscreens_request_failed);
                    }
                });
    }
}
