package ak.im.ui.activity;

import ak.im.sdk.manager.ApprovalNotificationManger;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import carrot.chat.com.R;

/**
 * The stored approval notices of the approval account the caller names
 * (ApprovalNotificationManger's with, set right after this screen starts, so it is read on
 * resume), newest first.
 */
public class ApprovalNotificationActivity extends SwipeBackActivity {
    public static final String TAG = "ApprovalNotificationActivity";
    private TextView emptyView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_list_layout);
        emptyView = findViewById(R.id.media_empty);
        listView = findViewById(R.id.media_list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationListActivity.showMessages(ApprovalNotificationManger.Companion.getInstance().getWith(), emptyView, listView);
    }
}
