package ak.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ak.im.module.Group;
import ak.im.sdk.manager.GroupManager;
import carrot.chat.com.R;

/**
 * Previews a group the user is not in (extra aim_group): the group is looked up among the public
 * groups on the server, and the button asks to join it (queued with GroupManager and sent as a
 * room subscription).
 */
public class GroupPreviewActivity extends SwipeBackActivity {
    private String simpleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_info_layout);
        simpleName = GroupManager.getInstance().getSimpleNameByGroupname(getIntent().getStringExtra("aim_group"));
        TextView title = findViewById(R.id.people_title);
        title.setText(R.string.people_group_info);
        title.setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.people_name)).setText(simpleName);
        new Thread(() -> {
            Object found = GroupManager.getInstance().queryStrangeGroupFromServer(simpleName);
            runOnUiThread(() -> showResult(found));
        }, "group-preview").start();
    }

    private void showResult(Object found) {
        if (isFinishing()) {
            return;
        }
        Group group = null;
        if (found instanceof SparseArray) {
            group = (Group) ((SparseArray<?>) found).get(simpleName.hashCode());
        }
        if (group == null) {
            // The manager answers with the error text when the group is not found.
            ((TextView) findViewById(R.id.people_detail)).setText(found instanceof String ? (String) found : getString(R.string.people_not_found));
            return;
        }
        if (!TextUtils.isEmpty(group.getNickName())) {
            ((TextView) findViewById(R.id.people_name)).setText(group.getNickName());
        }
        ((TextView) findViewById(R.id.people_detail)).setText(getString(R.string.people_member_count, group.getMemberCount()));
        Button primary = findViewById(R.id.people_primary);
        primary.setVisibility(View.VISIBLE);
        primary.setText(R.string.people_join_group);
        primary.setOnClickListener(v -> {
            GroupManager.getInstance().requestAutoJoinMUC(simpleName);
            GroupManager.getInstance().checkRequestJoinMUC(simpleName);
            getIBaseActivity().showToast(R.string.people_join_sent);
            finish();
        });
    }
}
