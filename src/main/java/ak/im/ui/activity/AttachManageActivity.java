/*
 * Lists a chat's attachment messages. onCreate reads "with" and "purpose" from the intent and
 * loads the messages with loadAttachMessages, which runs on the main thread during onCreate. It
 * binds them to AttachFileManageAdapter, and row taps go to openAttach. The database query returns
 * only unique ids, and MessageManager rebuilds each message from its id.
 */
package ak.im.ui.activity;

import ak.db.ChatDbHelper;
import ak.im.module.AsimMiYunClassifyItem;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.ui.view.AttachFileManageAdapter;
import ak.im.utils.AkeyChatUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import carrot.chat.com.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The files of one chat ("with"): its stored messages that carry an attachment, newest first, as
 * AttachFileManageAdapter's rows (name, sender, size, download state, time).
 * For "ak_cloud_check" the title is the cloud directory under "directory_id". A tap opens the
 * file when it is on the device, else streams a video.
 */
public class AttachManageActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_list_layout);
        String with = getIntent().getStringExtra("with");
        TextView titleView = findViewById(R.id.media_title);
        titleView.setText(with);
        if ("ak_cloud_check".equals(getIntent().getStringExtra("purpose"))) {
            // A missing "directory_id" defaults to 0. A null classify item leaves the chat name as
            // the title.
            AsimMiYunClassifyItem dir = MessageManager.getInstance().getClassifyItem(getIntent().getLongExtra("directory_id", 0));
            if (dir != null) {
                titleView.setText(dir.getName());
            }
        }
        List<ChatMessage> messages = loadAttachMessages(with);
        // The empty view is decided once, in onCreate; nothing here reloads the list later.
        findViewById(R.id.media_empty).setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        ListView listView = findViewById(R.id.media_list);
        AttachFileManageAdapter adapter = new AttachFileManageAdapter(this, messages, new HashMap<>());
        // A row's message rides on its file view's tag.
        adapter.setClickListener(v -> openAttach((ChatMessage) v.getTag(R.id.msg_detail_key)));
        listView.setAdapter(adapter);
    }

    /**
     * Returns an empty list when there is no database helper or "with" is null or empty. Otherwise
     * rows come newest first. Ids that no longer resolve to a message, or whose message has no
     * attachment, are skipped, so the result can be shorter than the id list.
     */
    static List<ChatMessage> loadAttachMessages(String with) {
        List<ChatMessage> result = new ArrayList<>();
        ChatDbHelper db = ChatDbHelper.getDataBaseHelper();
        if (db == null || TextUtils.isEmpty(with)) {
            return result;
        }
        // The second argument "" binds the `attachment<>?` test, so rows with an empty attachment
        // column are excluded as well as null ones.
        List<String> ids = db.queryForList((c, i) -> c.getString(0),
                "select unique_id from chat_message where with_name=? and attachment is not null and attachment<>? order by time desc",
                new String[]{with, ""});
        for (String id : ids) {
            ChatMessage m = MessageManager.getInstance().getOneMessageByUniqueId(id);
            if (m != null && m.getAttachment() != null) {
                result.add(m);
            }
        }
        return result;
    }

    private void openAttach(ChatMessage m) {
        String local = GlideImageManager.getInstance().getCachedPath(m.getUniqueId(), false);
        // Any non-empty cached path is opened locally, whatever the message type.
        if (!TextUtils.isEmpty(local)) {
            AkeyChatUtils.openFileUnfied(this, local, m);
        } else if ("video".equals(m.getType())) {
            AkeyChatUtils.startVideoPreviewActivity(this, m);
        } else {
            getIBaseActivity().showToast(R.string.media_file_not_found);
        }
    }
}
