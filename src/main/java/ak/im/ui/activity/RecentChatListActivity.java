/*
 * Loads the recent chat rows on an IO thread with RxJava and fills the adapter's list on the main
 * thread, bound by AutoDispose to the activity. A tap passes the chosen peer and chat type to one
 * branch picked by purpose. It can transmit a single message or an article and close, return the
 * target to the caller, or hand the whole incoming intent to a send helper.
 */
package ak.im.ui.activity;

import ak.db.ChatDbHelper;
import ak.im.module.ChatHisBean;
import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.view.RecentChatListAdapter;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import carrot.chat.com.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import observer.ResultObserver;

/**
 * Picks one of the recent chats (the chats with stored messages, latest first) as the target of
 * what the starter hands over under "purpose": a message kept in the temporary store
 * ("message.im.key" = its unique id), an article ("a-m-k"), data shared by an
 * app through the AK share action ("ak-data"), or content shared from another app (the intent's
 * type, stream and text). For the choose-and-return purposes (transmit messages, send a card) the
 * choice goes back to the caller in the result extras that AkeyChatUtils.handleSelectUsers reads.
 */
public class RecentChatListActivity extends SwipeBackActivity {
    private static final String TAG = "RecentChatListActivity";
    /**
     * Purpose values are matched with equals against the "purpose" extra and are used as they
     * stand.
     */
    private static final String TRANSMIT_NEW_MSG = "dHJhbnNtaXQtbmV3LW1zZw==";
    private static final String TRANSMIT_ARTICLE = "dHJhbnNtaXQtYQ==";
    private static final String TRANSMIT_MSGS = "dHJhbnNtaXRfbXNncw==";
    private static final String SEND_CARD = "select_a_target_send_card";
    private static final String AK_SHARE = "carrot.chat.com.ak_share_action";

    /**
     * Backing list shared with the adapter; it is refilled in place so the adapter keeps the same
     * reference.
     */
    private final List<ChatHisBean> chats = new ArrayList<>();
    private RecentChatListAdapter adapter;
    private String purpose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_recent_list);
        purpose = getIntent().getStringExtra("purpose");
        TextView title = findViewById(R.id.chat_recent_title);
        title.setOnClickListener(v -> finish());
        ListView listView = findViewById(R.id.chat_recent_list);
        adapter = new RecentChatListAdapter(this, chats);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onChatClick);
        Observable.fromCallable(RecentChatListActivity::queryRecentChats)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new ResultObserver<List<ChatHisBean>>() {
                    @Override
                    public void onNext(List<ChatHisBean> list) {
                        chats.clear();
                        chats.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /** One row per peer with stored messages, the chat with the latest message first. */
    private static List<ChatHisBean> queryRecentChats() {
        // Without a database helper the result is simply an empty list.
        ChatDbHelper db = ChatDbHelper.getDataBaseHelper();
        if (db == null) {
            return new ArrayList<>();
        }
        // Every row gets the signed-in user's JID as from, or null when there is no user.
        String me = UserManager.getInstance().getUserMe() == null ? null : UserManager.getInstance().getUserMe().getJID();
        // Groups stored messages by peer and takes the highest _id per peer as last, so ordering
        // by it puts the chat with the newest stored message first. E.g. rows (5, A), (9, B), (7,
        // A) give B (9) and then A (7). Columns 0 and 1 are with_name and chat_type, and only
        // single and group chats count.
        return db.queryForList((c, i) -> {
            ChatHisBean bean = new ChatHisBean();
            bean.setWith(c.getString(0));
            bean.setChatType(c.getString(1));
            bean.setFrom(me);
            return bean;
        }, "select with_name, chat_type, max(_id) as last from chat_message where chat_type in (?, ?)"
                + " group by with_name order by last desc", new String[]{"single", "group"});
    }

    private void onChatClick(AdapterView<?> parent, View view, int position, long id) {
        ChatHisBean chat = chats.get(position);
        String with = chat.getWith();
        String chatType = chat.getChatType();
        Intent in = getIntent();
        Log.i(TAG, "chosen " + with + " for " + purpose);
        // Purposes are tested in order; an intent that has a MIME type but no known purpose falls
        // to the share branch, and anything else is logged and closed.
        if (TRANSMIT_NEW_MSG.equals(purpose)) {
            // If the message is no longer in the store, the screen closes without sending.
            ChatMessage msg = MessageManager.getInstance().getOneMessageByUniqueId(in.getStringExtra("message.im.key"));
            if (msg != null) {
                AkeyChatUtils.doTransmitMsg(msg, with, this, chatType, false);
            }
            finish();
        } else if (TRANSMIT_ARTICLE.equals(purpose)) {
            IMMessage.ArticleMsgInfo article = in.getParcelableExtra("a-m-k");
            if (article != null) {
                AkeyChatUtils.doTransmitArticle(article, with, this, chatType);
            }
            finish();
        } else if (TRANSMIT_MSGS.equals(purpose) || SEND_CARD.equals(purpose)) {
            // select_a_chat always carries the chat type; a group is named by aim_group with
            // message_forwarding set, and a single chat by a one-entry aim_user_list.
            Intent result = new Intent();
            result.putExtra("select_a_chat", chatType);
            if ("group".equals(chatType)) {
                result.putExtra("message_forwarding", true);
                result.putExtra("aim_group", with);
            } else {
                ArrayList<String> users = new ArrayList<>();
                users.add(with);
                result.putStringArrayListExtra("aim_user_list", users);
            }
            // ucg-n is copied through unchanged, and only when the caller set it.
            if (in.hasExtra("ucg-n")) {
                result.putExtra("ucg-n", in.getStringExtra("ucg-n"));
            }
            setResult(Activity.RESULT_OK, result);
            finish();
        } else if (AK_SHARE.equals(purpose)) {
            // the chat type travels in the helper's "content" argument
            AkeyChatUtils.sendAKShareContent(this, with, chatType, in);
        } else if (in.getType() != null) {
            // The stream is null when the extra is absent. The helper gets the type, stream, chat
            // type and full intent, plus whether the app config allows file sending.
            Uri stream = in.getParcelableExtra(Intent.EXTRA_STREAM);
            AkeyChatUtils.sendAkeyIMMessage(this, with, stream, in.getType(), chatType, in,
                    AppConfigManager.getInstance().isSupportFileSend());
        } else {
            Log.w(TAG, "unknown purpose " + purpose);
            finish();
        }
    }
}
