package ak.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ak.im.sdk.manager.AppConfigManager;
import carrot.chat.com.R;

/**
 * The box master's invite code: the box's discovery id (else its enterprise id), which others enter (or scan) to find and
 * join this box. A tap on it shares it as text.
 */
public class BoxInviteCodeActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_list_activity);
        ((TextView) findViewById(R.id.main_list_title)).setText(R.string.main_box_invite_code);
        String discoveryId = AppConfigManager.getInstance().getDiscoveryId();
        // Without a discovery id of its own, the box is found by its server's enterprise id.
        String code = TextUtils.isEmpty(discoveryId)
                ? AppConfigManager.getInstance().getServer().getEnterpriseId() : discoveryId;
        List<String> rows = new ArrayList<>();
        if (!TextUtils.isEmpty(code)) rows.add(code);
        ListView listView = findViewById(R.id.main_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> share(code));
        TextView empty = findViewById(R.id.main_list_empty);
        empty.setText(R.string.main_no_box_invite_code);
        empty.setVisibility(rows.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    private void share(String code) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, code);
        startActivity(Intent.createChooser(intent, getString(R.string.main_box_invite_code)));
    }
}
