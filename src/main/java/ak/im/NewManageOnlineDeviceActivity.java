/*
 * Lists the user's other logged-in devices and logs one out. onCreate binds the adapter to the
 * shared sessions list and then starts querySessions, which asks the server on an IO thread and
 * hands the list to showSessions on the main thread. A tap opens a confirmation whose confirm
 * button calls logOut. logOut deletes that session off the main thread and then queries again, so
 * the list shows what the server holds after the logout.
 */
package ak.im;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ak.im.module.OnlineSession;
import ak.im.sdk.manager.OnlineSessionFactory;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.activity.SwipeBackActivity;
import ak.im.ui.view.OnlineSessionAdapter;
import ak.im.utils.Log;
import app.smack.DesktopSessionQueryIQ;
import carrot.chat.com.R;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The user's other devices that are logged in (desktop sessions, as the server lists them, each
 * with its platform, app version, IP and last login as OnlineSessionAdapter shows them). A tap on
 * one, after a confirmation, logs it out.
 */
public class NewManageOnlineDeviceActivity extends SwipeBackActivity {
    private static final String TAG = "NewManageOnlineDevice";

    /**
     * The adapter was built on this exact list, so showSessions refills it in place; assigning a
     * new list would leave the adapter showing stale rows.
     */
    private final List<OnlineSession> sessions = new ArrayList<>();
    private OnlineSessionAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_list_activity);
        ((TextView) findViewById(R.id.main_list_title)).setText(R.string.main_online_devices);
        emptyView = findViewById(R.id.main_list_empty);
        emptyView.setText(R.string.main_no_online_device);
        ListView listView = findViewById(R.id.main_list);
        adapter = new OnlineSessionAdapter(this, sessions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onDeviceClick);
        // Called last because showSessions, which the query ends in, uses both adapter and
        // emptyView.
        querySessions();
    }

    private void querySessions() {
        Observable.fromCallable(() -> {
            DesktopSessionQueryIQ reply = (DesktopSessionQueryIQ) XMPPConnectionManager.Companion.getInstance()
                    .sendIQDirectly(new DesktopSessionQueryIQ(false));
            List<OnlineSession> list = reply.getmOnlineSessions();
            // A reply without a session list becomes an empty list, so the empty text appears
            // instead of a crash in showSessions.
            return list == null ? new ArrayList<OnlineSession>() : list;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(this::showSessions, e -> {
                    Log.w(TAG, "query online devices failed," + e.getMessage());
                    // A failed query is shown as an empty list, the same screen as having no other
                    // devices.
                    showSessions(new ArrayList<>());
                });
    }

    private void showSessions(List<OnlineSession> list) {
        sessions.clear();
        sessions.addAll(list);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(sessions.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    private void onDeviceClick(AdapterView<?> parent, android.view.View view, int position, long id) {
        // Guards against a tap on a row that a refresh has just removed from sessions.
        if (position < 0 || position >= sessions.size()) return;
        String resource = sessions.get(position).getResource();
        getIBaseActivity().showAlertDialog(resource, getString(R.string.main_log_out_device), getString(R.string.cancel),
                v -> logOut(resource), v -> getIBaseActivity().dismissAlertDialog());
    }

    private void logOut(String resource) {
        getIBaseActivity().dismissAlertDialog();
        Observable.fromCallable(() -> OnlineSessionFactory.getInstance().deleteDesktopSessions(resource))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(result -> {
                    // Any answer other than "success" is shown as a toast. The list is queried
                    // again either way, so the row drops only if the server really removed it.
                    if (!"success".equals(result)) getIBaseActivity().showToast(result);
                    querySessions();
                }, e -> getIBaseActivity().showToast(String.valueOf(e.getMessage())));
    }
}
