package ak.im.ui.activity;

import ak.db.ChatDbHelper;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.NotificationManger;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.event.NotificationRefreshEvent;

import carrot.chat.com.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored messages of the notification account now shown
 * (NotificationManger.notificationWith), newest first; reloads on a NotificationRefreshEvent for
 * that account.
 */
public class NotificationListActivity extends SwipeBackActivity {
    private TextView emptyView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_list_layout);
        emptyView = findViewById(R.id.media_empty);
        listView = findViewById(R.id.media_list);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showMessages(NotificationManger.getInstance().getNotificationWith(), emptyView, listView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NotificationRefreshEvent event) {
        if (TextUtils.equals(NotificationManger.getInstance().getNotificationWith(), event.getWith())) {
            showMessages(event.getWith(), emptyView, listView);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Lists the contents of the stored messages of the chat "with", newest first.
     */
    static void showMessages(String with, TextView emptyView, ListView listView) {
        List<String> rows = new ArrayList<>();
        for (ChatMessage m : loadMessages(with)) {
            rows.add(m.getContent());
        }
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, rows));
    }

    static List<ChatMessage> loadMessages(String with) {
        List<ChatMessage> result = new ArrayList<>();
        ChatDbHelper db = ChatDbHelper.getDataBaseHelper();
        if (db == null || TextUtils.isEmpty(with)) {
            return result;
        }
        List<String> ids = db.queryForList((c, i) -> c.getString(0),
                "select unique_id from chat_message where with_name=? order by time desc", new String[]{with});
        for (String id : ids) {
            ChatMessage m = MessageManager.getInstance().getOneMessageByUniqueId(id);
            if (m != null) {
                result.add(m);
            }
        }
        return result;
    }
}
