/*
 * The activity itself only hosts NotificationListFragment with the "all" filter. The static
 * helpers read a chat's messages from the database: loadMessages queries unique ids newest first
 * and resolves each through MessageManager, and showMessages turns their contents into rows and
 * toggles the empty view.
 */
package ak.im.ui.activity;

import ak.db.ChatDbHelper;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.fragments.NotificationListFragment;

import carrot.chat.com.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend and group notifications (session type "session_type_notification"): hosts
 * NotificationListFragment, which shows all of them. showMessages lists the stored messages of
 * another notification account (the approval notices).
 */
public class NotificationListActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_fragment_host);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.media_fragment_container, NotificationListFragment.Companion.newInstance("type_notification_fragment_all")).commit();
        }
    }

    /**
     * Lists the contents of the stored messages of the chat "with", newest first.
     */
    static void showMessages(String with, TextView emptyView, ListView listView) {
        List<String> rows = new ArrayList<>();
        for (ChatMessage m : loadMessages(with)) {
            rows.add(m.getContent());
        }
        // The empty view is visible exactly when no rows were found.
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, rows));
    }

    /**
     * Returns an empty list when there is no database helper or with is empty. Ids that
     * MessageManager cannot resolve are skipped, so the result can be shorter than the query's row
     * count.
     */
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
