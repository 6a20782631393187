/*
 * onCreate reads the url and field name, sets up the list and its tap handler, then fetches the
 * choices on a background thread. parse turns the response body into strings. runOnUiThread adds
 * them to the adapter and shows the empty view when none came back. A tap returns the chosen
 * string together with the url and name it came from, then closes.
 */
package ak.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.HttpURLTools;
import ak.im.utils.Log;
import app.Constants;
import carrot.chat.com.R;

/**
 * Picks one value for a workflow form field whose choices the server serves at a url
 * (Constants.PRUPOSE_ARGS_ID; the field name, PRUPOSE_ARGS_NAME, is the title). The url answers a
 * JSON array of strings or of objects with a name. The pick goes back under the same two keys
 * plus "select_value".
 */
public class WorkflowSelectActivity extends SwipeBackActivity {
    private static final String TAG = "WorkflowSelectActivity";
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_list_layout);
        final String url = getIntent().getStringExtra(Constants.PRUPOSE_ARGS_ID);
        final String name = getIntent().getStringExtra(Constants.PRUPOSE_ARGS_NAME);
        TextView title = findViewById(R.id.people_title);
        title.setText(name);
        title.setOnClickListener(v -> finish());
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.people_list);
        list.setAdapter(adapter);
        // The url and name are echoed back so the caller can tell which field the value belongs
        // to.
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent result = new Intent();
            result.putExtra(Constants.PRUPOSE_ARGS_ID, url);
            result.putExtra(Constants.PRUPOSE_ARGS_NAME, name);
            result.putExtra("select_value", adapter.getItem(position));
            setResult(RESULT_OK, result);
            finish();
        });
        new Thread(() -> {
            // Blocking network work runs on its own thread with a 30000 ms timeout and the
            // account's access token.
            byte[] body = HttpURLTools.getBytesFromHttpsUrl(url, 30000, AppConfigManager.getInstance().getAccessToken(), null);
            List<String> values = parse(body);
            // The adapter and views are touched only on the UI thread.
            runOnUiThread(() -> {
                adapter.addAll(values);
                findViewById(R.id.people_empty).setVisibility(values.isEmpty() ? View.VISIBLE : View.GONE);
            });
        }, "workflow-select").start();
    }

    private static List<String> parse(byte[] body) {
        List<String> values = new ArrayList<>();
        // A null body, or an unparsable one, yields an empty list, which shows the empty view.
        if (body == null) {
            return values;
        }
        try {
            JSONArray array = JSON.parseArray(new String(body, StandardCharsets.UTF_8));
            for (Object o : array) {
                // Objects give their "name" (null when absent); anything else is turned into a
                // string, so ["a", {"name":"b"}] gives [a, b].
                values.add(o instanceof JSONObject ? ((JSONObject) o).getString("name") : String.valueOf(o));
            }
        } catch (Exception e) {
            Log.w(TAG, "parse choices failed:" + e.getMessage());
        }
        return values;
    }
}
