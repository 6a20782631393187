/*
 * Keeps sent text broadcasts in a per-user MMKV store as one JSON array string, and lists them
 * with a time row before each message. The static load, save and delete methods each read the
 * whole array, change it and write it back. They are synchronized on the class, so these calls do
 * not interleave their reads and writes. onCreate builds the rows once, and the adapter is
 * destroyed together with the activity.
 */
package ak.im.ui.activity;

import ak.im.module.BroadcastBaseMessage;
import ak.im.module.BroadcastTimestampMessage;
import ak.im.module.BroadcastTxtMessage;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.view.BroadcastMessageAdapter;
import ak.im.utils.TimeUtils2;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import carrot.chat.com.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

/**
 * The broadcasts I sent (NewBroadcastActivity), oldest first, each under a time row. They are
 * kept per user as a JSON list in the MMKV store "broadcast_&lt;username&gt;".
 */
public class BroadcastMessageActivity extends SwipeBackActivity {
    /**
     * Every user's store keeps its array under this one key; the store id, not the key, carries
     * the username.
     */
    private static final String KEY = "broadcast_messages";
    private BroadcastMessageAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_broadcast_list);
        findViewById(R.id.chat_broadcast_title).setOnClickListener(v -> finish());
        emptyView = findViewById(R.id.chat_broadcast_empty);
        List<BroadcastBaseMessage> rows = new ArrayList<>();
        for (BroadcastBaseMessage m : loadBroadcasts()) {
            // Each broadcast adds two rows, a time row and then the message, so 3 stored
            // broadcasts give 6 rows.
            rows.add(new BroadcastTimestampMessage(m.getTimestamp()));
            rows.add(m);
        }
        RecyclerView list = findViewById(R.id.chat_broadcast_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BroadcastMessageAdapter(this, rows);
        list.setAdapter(adapter);
        if (rows.isEmpty()) {
            notifyEmpty();
        }
    }

    /** The list has no broadcast left. */
    public void notifyEmpty() {
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            adapter.destroy();
        }
        super.onDestroy();
    }

    private static MMKV store() {
        // The store is picked by the current username on every call, so after a change of account
        // the other user's list is read and written.
        return MMKV.mmkvWithID("broadcast_" + AppConfigManager.getInstance().getUsername());
    }

    private static synchronized JSONArray readAll() {
        // A missing key yields the default "[]" and so an empty array; a null parse result is also
        // replaced by an empty array, so callers can iterate without checking.
        JSONArray all = JSON.parseArray(store().getString(KEY, "[]"));
        return all == null ? new JSONArray() : all;
    }

    /** The stored broadcasts, oldest first. */
    static synchronized List<BroadcastBaseMessage> loadBroadcasts() {
        List<BroadcastBaseMessage> list = new ArrayList<>();
        JSONArray all = readAll();
        for (int i = 0; i < all.size(); i++) {
            JSONObject o = all.getJSONObject(i);
            BroadcastTxtMessage m = new BroadcastTxtMessage();
            m.setId(o.getLongValue("id"));
            m.setContentType(o.getString("contentType"));
            m.setDestroy(o.getString("destroy"));
            m.setTimestamp(o.getLongValue("timestamp"));
            m.setSendTargets(new ArrayList<>(o.getJSONArray("targets").toJavaList(String.class)));
            m.setContent(o.getString("content"));
            list.add(m);
        }
        return list;
    }

    /** Keeps a sent text broadcast. */
    static synchronized void saveBroadcast(String id, String content, String destroy, ArrayList<String> targets) {
        JSONObject o = new JSONObject();
        o.put("id", id);
        o.put("contentType", "text");
        o.put("destroy", destroy);
        // The stored time is taken from TimeUtils2.getRightTime when the broadcast is saved.
        o.put("timestamp", TimeUtils2.getRightTime());
        o.put("targets", targets);
        o.put("content", content);
        JSONArray all = readAll();
        // New entries are appended, which keeps the array oldest first for loadBroadcasts.
        all.add(o);
        store().putString(KEY, all.toJSONString());
    }

    /** Removes the broadcast with this id; the number removed (0 or 1). */
    public static synchronized int deleteBroadcast(long id) {
        JSONArray all = readAll();
        for (int i = 0; i < all.size(); i++) {
            if (all.getJSONObject(i).getLongValue("id") == id) {
                // Only the first match is removed and written back, so the result is at most 1;
                // with no match nothing is written and 0 is returned.
                all.remove(i);
                store().putString(KEY, all.toJSONString());
                return 1;
            }
        }
        return 0;
    }
}
