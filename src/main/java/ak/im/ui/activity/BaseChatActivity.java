package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.db.ChatDbHelper;
import ak.im.handler.MessageReadReceiptsHandler;
import ak.im.handler.SentChatMessageCallback;
import ak.im.module.ChatMessage;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.NotifyManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.view.ChatUtilGridView;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import ak.im.utils.StringResUtils;
import ak.im.utils.TimeUtils2;
import ak.worker.SendContext;
import ak.worker.SendGroupFileMsgHandler;
import ak.worker.SendSingleFileMsgHandler;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.event.ChatMessageEvent;
import app.event.GroupRemoteDestroyEvent;
import app.event.MessageDestroyedEvent;
import app.event.MessageEvent;
import app.event.SendResult;
import app.event.SessionChangedEvent;

import carrot.chat.com.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jxmpp.jid.impl.JidCreate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import observer.ResultObserver;

/**
 * The screen of one chat: the chat's stored messages, those that arrive or change while it is
 * open, and an input that sends text to the peer. Starters put the chat type under
 * "message.prop.chattype" and the peer under "aim_user" (group chats: "aim_group"); a message
 * under "message.im.key" (or a list under "message.im.key.array") is forwarded into this chat,
 * and "will_position_msg_id" scrolls to that message. While shown, it is the app's current chat:
 * its messages post no notice and count as no unread.
 */
public class BaseChatActivity extends SwipeBackActivity {
    private static final String TAG = "BaseChatActivity";

    protected String with;
    protected String chatType;
    protected String destroy = "never_burn";
    protected String topic;

    protected final List<ChatMessage> messages = new ArrayList<>();
    private MessageListAdapter adapter;
    private ListView listView;
    private EditText inputView;

    public String getWith() {
        return with;
    }

    public String getDestroy() {
        return destroy;
    }

    /**
     * The actions of the chat's "more" panel (ChatUtilGridView; sending files is there from the
     * start): a person's card and the reporting pages.
     */
    protected ArrayList<Integer> moreOps(ChatUtilGridView panel) {
        return new ArrayList<>(Arrays.asList(ChatUtilGridView.OP_SEND_CARD, ChatUtilGridView.OP_ZM_REPORT, ChatUtilGridView.OP_ZM_LOG));
    }

    /** The peer this chat is with, from the starter's extras. */
    protected String readWith(Intent intent) {
        return intent.getStringExtra("aim_user");
    }

    /** Whether the message belongs on this screen (subclasses narrow the list). */
    protected boolean shows(ChatMessage m) {
        return m != null && with != null && with.equals(m.getWith());
    }

    protected String getTitleText() {
        User u = UserManager.getInstance().getUserIncontacters(with);
        return u != null ? u.getDisplayName() : with;
    }

    /** The chat's settings, opened by a tap on the title: those of the chat with the peer. */
    protected void openSettings() {
        startActivity(new Intent(this, SingleChatSettingActivity.class).putExtra("aim_user", with));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        Intent intent = getIntent();
        chatType = intent.getStringExtra("message.prop.chattype");
        topic = intent.getStringExtra("topic");
        with = readWith(intent);
        if (TextUtils.isEmpty(with)) {
            Log.w(TAG, "no peer for chat type " + chatType + ", finish");
            mAbnormalStart = true;
            finish();
            return;
        }
        TextView title = findViewById(R.id.chat_title);
        title.setText(TextUtils.isEmpty(topic) ? getTitleText() : getTitleText() + " · " + topic);
        title.setOnClickListener(v -> openSettings());
        listView = findViewById(R.id.chat_msg_list);
        inputView = findViewById(R.id.chat_input);
        adapter = new MessageListAdapter();
        listView.setAdapter(adapter);
        findViewById(R.id.chat_send_btn).setOnClickListener(this::onSendClick);
        ChatUtilGridView morePanel = findViewById(R.id.chat_more_panel);
        morePanel.prepare(getIBaseActivity(), with, chatType, true);
        morePanel.addSomeOP(moreOps(morePanel));
        findViewById(R.id.chat_more_btn).setOnClickListener(v -> morePanel.setVisibility(
                morePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        EventBusHelper.register(this);
        loadHistory(intent.getStringExtra("will_position_msg_id"));

        if (savedInstanceState != null) {
            return; // a restored screen: what the starter handed over was sent the first time
        }
        ChatMessage forward = intent.getParcelableExtra("message.im.key");
        if (forward != null) {
            forwardMessage(forward);
        }
        ArrayList<ChatMessage> forwards = intent.getParcelableArrayListExtra("message.im.key.array");
        if (forwards != null) {
            for (ChatMessage m : forwards) {
                forwardMessage(m);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AKApplication.setsCurrentChatUser(with);
        for (ChatMessage m : messages) {
            readIfInFront(m);
        }
    }

    @Override
    protected void onPause() {
        AKApplication.setsCurrentChatUser(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (!mAbnormalStart) {
            EventBusHelper.unregister(this);
        }
        super.onDestroy();
    }

    /**
     * The chat's stored messages, oldest first, above those shown while they loaded; the list then
     * scrolls to positionId when given, or to the end; the session counts no unread message and the
     * chat's notice is cleared.
     */
    private void loadHistory(String positionId) {
        Observable.fromCallable(() -> queryChatMessages(with))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new ResultObserver<List<ChatMessage>>() {
                    @Override
                    public void onNext(List<ChatMessage> list) {
                        List<ChatMessage> shownWhileLoading = new ArrayList<>(messages);
                        messages.clear();
                        for (ChatMessage m : list) {
                            showMessage(m);
                        }
                        for (ChatMessage m : shownWhileLoading) {
                            showMessage(m);
                        }
                        if (SessionManager.getInstance().getAKSession(with) != null) {
                            SessionManager.getInstance().getAKSession(with).setUnread(0);
                            EventBusHelper.sendEvent(new SessionChangedEvent(with));
                        }
                        NotifyManager.getInstance().clearIMMessageNotify(with);
                        int position = messages.size() - 1;
                        for (int i = 0; positionId != null && i < messages.size(); i++) {
                            if (positionId.equals(messages.get(i).getUniqueId())) {
                                position = i;
                            }
                        }
                        if (position >= 0) {
                            listView.setSelection(position);
                        }
                    }
                });
    }

    /** The stored messages of the chat with this peer that are not destroyed or hidden, in the order they were stored. */
    static List<ChatMessage> queryChatMessages(String with) {
        List<ChatMessage> list = new ArrayList<>();
        ChatDbHelper db = ChatDbHelper.getDataBaseHelper();
        if (db == null) {
            return list;
        }
        List<String> ids = db.queryForList((c, i) -> c.getString(0),
                "select unique_id from chat_message where with_name=? order by _id", new String[]{with});
        for (String id : ids) {
            ChatMessage m = MessageManager.getInstance().getOneMessageByUniqueId(id);
            if (m != null && !MessageManager.getInstance().isChatMessageDeleted(id)) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * Adds the message to the list, or replaces the entry with the same unique id; one added while
     * the screen is in front is read (readIfInFront).
     */
    private void showMessage(ChatMessage m) {
        if (!shows(m)) {
            return;
        }
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getUniqueId().equals(m.getUniqueId())) {
                messages.set(i, m);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        readIfInFront(m);
        messages.add(m);
        adapter.notifyDataSetChanged();
    }

    /**
     * A one-to-one message received and not read yet is read while this chat is in front (between
     * onResume and onPause): stored so, and the peer gets a read receipt. Those shown while the
     * screen is away are read when it comes back.
     */
    private void readIfInFront(ChatMessage m) {
        if (with.equals(AKApplication.getsCurrentChatUser())
                && "recv_message".equals(m.getDir()) && "unread".equals(m.getReadStatus()) && "single".equals(m.getChatType())) {
            m.setReadStatus("read");
            ArrayList<String> ids = new ArrayList<>(Collections.singletonList(m.getUniqueId()));
            MessageManager.getInstance().addDBHandler(() -> {
                MessageManager.getInstance().updateReadStatusByUniqueId(m.getUniqueId(), "read");
                new MessageReadReceiptsHandler(m.getWith(), ids).execute();
            });
        }
    }

    private void onSendClick(View v) {
        String text = inputView.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        // Sending is allowed only in security mode, to the assistant, or in an unstable chat (the
        // rule of the chat's "more" panel).
        if (!(AKeyManager.isSecurity() || AkeyChatUtils.isAKeyAssistant(with) || "unstable".equals(chatType))) {
            getIBaseActivity().showToast(ResourceUtils.getString(this, R.string.no_sec_mode_forbidden_send_msg));
            return;
        }
        inputView.setText("");
        ChatMessage msg = ak.im.sdk.manager.MessageFactory.generateOneTextMessage(text, chatType, with, destroy, null, null);
        send(msg);
    }

    /** A file picked for this chat (the "more" panel's File item, request code 13) is sent as a file message. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 13 || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        AkeyChatUtils.getFilePathByUri(this, data.getData())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new ResultObserver<String>() {
                    @Override
                    public void onNext(String path) {
                        send(MessageManager.getInstance().generateOneFileMessage(path, with, chatType, destroy, null, null, false, false));
                    }
                });
    }

    /** A copy of the message, as sent now by me into this chat. */
    private void forwardMessage(ChatMessage src) {
        ChatMessage m = copyToSend(src, with, chatType);
        if (m != null) {
            send(m);
        }
    }

    /** A copy of the message, as sent now by me into the chat with (of chatType); null if it can't be copied. */
    static ChatMessage copyToSend(ChatMessage src, String with, String chatType) {
        ChatMessage m;
        try {
            m = (ChatMessage) src.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
        m.setUniqueId(StringResUtils.genMessageUniqueId());
        m.setWith(with);
        m.setChatType(chatType);
        m.setDir("send_message");
        m.setReadStatus("message_default_receipt");
        m.setmSeqNO(-1L);
        User me = UserManager.getInstance().getUserMe();
        if (me != null) {
            m.setFrom(me.getJID());
        }
        long time = TimeUtils2.getRightTime();
        m.setTime(TimeUtils2.getDate(time));
        m.setTimestamp(time + "");
        return m;
    }

    private void send(ChatMessage msg) {
        showMessage(msg);
        Observable.fromCallable(() -> sendChatMessage(msg))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new ResultObserver<ChatMessage>() {
                    @Override
                    public void onNext(ChatMessage m) {
                        showMessage(m);
                    }
                });
    }

    /** How a send handler's send ended: stored and announced as the other sends are. */
    private static final SentChatMessageCallback SENT_RESULT = new SentChatMessageCallback() {
        @Override
        public void onSentResult(ChatMessage message, SendResult sendResult) {
            MessageManager.remindSendEventFinish(message);
        }

        @Override
        public void onProgress(long current, long total, ChatMessage message) {
        }
    };

    /**
     * Stores the message and keeps its chat as a session (unstable chats keep theirs on screen
     * only; the session list hears of it as SessionChangedEvent) and sends it as a chat stanza,
     * or through the room for a group, with the message.prop.* properties the receiving side reads;
     * the body is the text (or card JSON), else the attachment's JSON. The outcome is stored as
     * the message's status ("success" or "error") and announced through remindSendEventFinish.
     * A file message is handed to its send handler (a group's to SendGroupFileMsgHandler, a
     * one-to-one chat's to SendSingleFileMsgHandler), which uploads the file and tells its end
     * through SENT_RESULT. Messages go out plain: this client keeps no key to
     * encrypt with (AKeyManager.getGroupAttachEncryptInfo has none, and no handler encrypts text).
     */
    static ChatMessage sendChatMessage(ChatMessage msg) {
        return sendChatMessage(msg, null);
    }

    /**
     * As sendChatMessage, the send belonging to the entry transformId of the transform (message
     * recovery) table: a finished send drops that entry (MessageManager.removeFromTransformTable).
     */
    static ChatMessage sendChatMessage(ChatMessage msg, String transformId) {
        boolean unstable = "unstable".equals(msg.getChatType());
        MessageManager.setSecurity(msg, false);
        msg.setStatus("inprogress");
        if (!unstable) {
            msg.setId(MessageManager.getInstance().saveIMMessage(msg) + "");
            SessionManager.getInstance().updateSessionByMessage(msg);
        }
        if ("group".equals(msg.getChatType()) && "file".equals(msg.getType()) && msg.getAttachment() != null) {
            // a group's file message goes through its send handler: the upload, then the room
            new SendGroupFileMsgHandler(true, msg, new SendContext(SENT_RESULT, transformId), msg.getWith()).execute();
            return msg;
        }
        if ("single".equals(msg.getChatType()) && "file".equals(msg.getType()) && msg.getAttachment() != null) {
            new SendSingleFileMsgHandler(true, msg, new SendContext(SENT_RESULT, transformId)).execute();
            return msg;
        }
        try {
            String type = msg.getType();
            Message stanza = new Message();
            stanza.setStanzaId(msg.getUniqueId());
            boolean plainBody = "text".equals(type) || "card".equals(type) || msg.getAttachment() == null;
            stanza.setBody(plainBody ? msg.getContent() : msg.getAttachment().dumps(false));
            MessageManager.addProperty(stanza, "message.prop.id", msg.getUniqueId());
            MessageManager.addProperty(stanza, "message.prop.ctrl.msgtype", type);
            MessageManager.addProperty(stanza, "message.prop.chattype", msg.getChatType());
            MessageManager.addProperty(stanza, "message.prop.with", msg.getWith());
            MessageManager.addProperty(stanza, "message.prop.destroy", msg.getDestroy());
            MessageManager.addProperty(stanza, "message.prop.security", msg.getSecurity());
            MessageManager.addProperty(stanza, "message.prop.time", msg.getTime());
            MessageManager.addProperty(stanza, "message.prop.timestamp", msg.getTimestamp());
            MessageManager.addProperty(stanza, "message.prop.attention", msg.getmAttention());
            if ("group".equals(msg.getChatType())) {
                MultiUserChat muc = GroupManager.getInstance().getMUC(msg.getWith());
                if (muc == null) {
                    throw new IllegalStateException("no room for " + msg.getWith());
                }
                muc.sendMessage(stanza);
            } else {
                stanza.setType(Message.Type.chat);
                stanza.setTo(JidCreate.from(msg.getWith()));
                XMPPConnectionManager.Companion.getInstance().getConnection().sendStanza(stanza);
            }
            msg.setStatus("success");
        } catch (Exception e) {
            Log.w(TAG, "send failed:" + msg.getUniqueId() + "," + e.getMessage());
            msg.setStatus("error");
        }
        MessageManager.getInstance().removeFromTransformTable(transformId);
        if (unstable) {
            EventBusHelper.sendEvent(new ChatMessageEvent(msg));
        } else {
            MessageManager.remindSendEventFinish(msg);
            EventBusHelper.sendEvent(new SessionChangedEvent(msg.getWith()));
        }
        return msg;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatMessageEvent event) {
        showMessage(event.getMsg());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        showMessage(event.getMsg());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageDestroyedEvent event) {
        ChatMessage gone = event.getMMsg();
        for (int i = 0; gone != null && i < messages.size(); i++) {
            if (messages.get(i).getUniqueId().equals(gone.getUniqueId())) {
                messages.remove(i);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /** A member destroyed the room's messages (all stored ones are marked destroyed): the open room chat drops them. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupRemoteDestroyEvent event) {
        if (with.equals(event.group)) {
            messages.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One row a message: who and when (my messages: " !" when not sent, else whether the peer's
     * receipts said delivered or read), then the text (other kinds show their type).
     */
    private class MessageListAdapter extends ArrayAdapter<ChatMessage> {
        MessageListAdapter() {
            super(BaseChatActivity.this, android.R.layout.simple_list_item_2, android.R.id.text1, messages);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            ChatMessage m = getItem(position);
            boolean mine = "send_message".equals(m.getDir());
            String who = mine ? ResourceUtils.getString(BaseChatActivity.this, R.string.chat_me) : senderName(m);
            String state = !mine ? "" : "error".equals(m.getStatus()) ? " !"
                    : "read".equals(m.getReadStatus()) ? "  " + getString(R.string.chat_msg_read)
                    : "delivered".equals(m.getReadStatus()) ? "  " + getString(R.string.chat_msg_delivered) : "";
            ((TextView) view.findViewById(android.R.id.text1)).setText(who + "  " + m.getTime() + state);
            String body = "text".equals(m.getType()) ? m.getContent() : "[" + m.getType() + "]";
            ((TextView) view.findViewById(android.R.id.text2)).setText(body);
            return view;
        }
    }

    protected String senderName(ChatMessage m) {
        User u = UserManager.getInstance().getUserIncontacters(m.getFrom());
        return u != null ? u.getDisplayName() : m.getFrom();
    }
}
