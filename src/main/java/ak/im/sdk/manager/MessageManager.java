package ak.im.sdk.manager;

import ak.db.ChatDbHelper;
import ak.im.handler.DbWork;
import ak.im.handler.MessageRecvReceiptsHandler;
import ak.im.handler.RecvCipherTextDestroyHandler;
import ak.im.handler.RecvPlainMsgHandler;
import ak.im.handler.RecvUnknownMsgHandler;
import ak.im.module.AsimMiYunClassifyItem;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageBuilder;
import ak.im.module.IMMessage;
import ak.im.module.NotificationBean;
import ak.im.module.ThirdAppInfo;
import ak.im.module.TokenException;
import ak.im.ui.activity.BroadcastMessageActivity;
import ak.im.ui.activity.MainActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Log;
import ak.im.utils.StringResUtils;
import ak.im.utils.TimeUtils2;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.AppContextHolder;
import app.event.BulkRemoteDestroyEvent;
import app.event.ChatRecord;
import app.event.ChatMessageError;
import app.event.ChatMessageEvent;
import app.event.GroupRemoteDestroyEvent;
import app.event.MessageDestroyedEvent;
import app.event.MessageEvent;
import app.event.RefreshMessageEvent;
import app.event.RefreshSessionEvent;
import app.event.SingleSessionRemoteDestroyEvent;
import app.net.AppInfoApi;
import app.smack.SessionMessageGetIQ;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.pjsip.pjsua2.app.VoIpManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Observable;

/**
 * Keeps the chat messages: stores and reads them in the "chat_message" table, turns received
 * stanzas into ChatMessages, sets and reads the message.prop.* properties of outgoing stanzas, and
 * runs database jobs (DbWork) one after another on its own thread.
 */
public class MessageManager {
    private static final String TAG = "MessageManager";
    static final String TABLE = "chat_message";
    private static final String PROP_PREFIX = "message.prop.";
    /** The message types parseSinglePlainMessage reads (text, card, attachments). */
    private static final List<String> KNOWN_TYPES = Arrays.asList("text", "card", "image", "file", "audio", "video");
    /** The type of the friend and group notifications (from notification_friendsandmucrooms.<domain>). */
    private static final String NOTIFICATION_TYPE_PREFIX = "friendsandmucrooms_notification.";

    private static ChatDbHelper dbHelper;

    /**
     * Messages handed between screens by unique id only (see addOneMsgIntoTmp).
     */
    private static final ConcurrentHashMap<String, ChatMessage> tmpMessages = new ConcurrentHashMap<>();

    /**
     * Highest sequence number seen per chat (key: with), to find gaps to pull.
     */
    private final ConcurrentHashMap<String, Long> lastSeqNos = new ConcurrentHashMap<>();

    private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "MessageManager-db");
        t.setDaemon(true);
        return t;
    });

    private final ConcurrentHashMap<Long, AsimMiYunClassifyItem> classifyItems = new ConcurrentHashMap<>();
    private final Set<String> translateMsgForWaittingSet = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final ConcurrentHashMap<String, String> collectMsg = new ConcurrentHashMap<>();
    private final ArrayList<ChatMessage> oldTransFormMsgs = new ArrayList<>();
    private JSONObject transFormTable = new JSONObject();

    /** Third-party apps that may share into chats, by app id, as the app server described them. */
    private final ConcurrentHashMap<String, ThirdAppInfo> thirdAppInfos = new ConcurrentHashMap<>();
    /** Messages picked for forwarding, waiting for the target chat. */
    private final ArrayList<ChatMessage> waitingTransmitList = new ArrayList<>();
    /** A call invitation received while the home screen was not up, and when it came. */
    private ChatMessage currentVoipMessage;
    private long currentVoipMessageTime;
    private static final long VOIP_MESSAGE_VALID_MS = 60_000L;
    private static final String STATUS_HIDDEN = "hidden";

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        return InstanceHolder.instance;
    }

    private static ChatDbHelper getDbHelper() {
        if (dbHelper != ChatDbHelper.getDataBaseHelper()) {
            Log.w(TAG, "dbhelper is null get again");
            dbHelper = ChatDbHelper.getDataBaseHelper();
        }
        return dbHelper;
    }

    //=======stanza properties=======

    /**
     * Puts one message.prop.* value on the stanza as a Jive property; a null value is not sent.
     */
    public static void addProperty(Stanza stanza, String name, Object value) {
        if (stanza == null || value == null) {
            Log.w(TAG, "skip null property " + name);
            return;
        }
        JivePropertiesManager.addProperty(stanza, name, value);
    }

    public static String getStringProperty(Message message, String name) {
        if (message == null) {
            return null;
        }
        Object value = JivePropertiesManager.getProperty(message, name);
        return value == null ? null : value.toString();
    }

    private static long getLongProperty(Message message, String name, long def) {
        String v = getStringProperty(message, name);
        if (TextUtils.isEmpty(v)) {
            return def;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    //=======received messages=======

    /**
     * A message stanza that came in on the connection, handed to its handler on the database thread
     * in arrival order, by its message.prop.ctrl.msgtype: receipts, remote destroys of a chat's or a
     * room's messages and the server's order to destroy the encrypted messages are acted on here;
     * chat and room messages of the types this client reads are read and stored by
     * RecvPlainMsgHandler (a one-to-one one is answered with a delivery receipt), others by
     * RecvUnknownMsgHandler; each stored one counts as unread in its session and is announced as
     * MessageEvent (the chat) and RefreshMessageEvent (the session list), a one-to-one or feedback
     * one with a notification unless its chat is open. Friend and group
     * notifications (friendsandmucrooms_notification.*) are stored and announced as a new ChatRecord
     * (the notification list) and RefreshMessageEvent, with a notification.
     */
    public void handleIncomingMessage(Message message) {
        String msgType = getStringProperty(message, PROP_PREFIX + "ctrl.msgtype");
        if (handleCtrlMessage(message, msgType)) {
            return;
        }
        if (message.getType() != Message.Type.chat && message.getType() != Message.Type.groupchat) {
            Log.i(TAG, "not a chat message, skip:" + message.getStanzaId());
            return;
        }
        if (msgType != null && msgType.startsWith(NOTIFICATION_TYPE_PREFIX)) {
            addDBHandler(() -> {
                ChatMessage received = parseNotificationMessage(message, msgType);
                if (received == null) {
                    return;
                }
                SessionManager.getInstance().updateSessionUnreadCountByDefault(received);
                EventBusHelper.sendEvent(new ChatRecord(received, false, true));
                EventBusHelper.sendEvent(new RefreshMessageEvent(received));
                AkeyChatUtils.dispatchNotificationMsg(received, true);
            });
        } else if (TextUtils.isEmpty(msgType) || KNOWN_TYPES.contains(msgType)) {
            addDBHandler(new RecvPlainMsgHandler(message, received -> {
                SessionManager.getInstance().updateSessionUnreadCountByDefault(received);
                EventBusHelper.sendEvent(new MessageEvent(received));
                EventBusHelper.sendEvent(new RefreshMessageEvent(received));
                if (message.getType() == Message.Type.chat) {
                    addDBHandler(new MessageRecvReceiptsHandler(received, true));
                }
                if ("feedback".equals(received.getChatType())) {
                    AkeyChatUtils.dispatchFeedbackMsg(received.getWith(), true);
                } else if ("single".equals(received.getChatType())) {
                    AkeyChatUtils.dispatchSingleMsg(received.getWith(), true, true);
                }
            }));
        } else {
            addDBHandler(new RecvUnknownMsgHandler(message, received -> {
                EventBusHelper.sendEvent(new MessageEvent(received));
                EventBusHelper.sendEvent(new RefreshMessageEvent(received));
            }));
        }
    }

    /** Acts on a control message; false when the message is none. */
    private boolean handleCtrlMessage(Message message, String msgType) {
        String body = message.getBody();
        if ("read_receipts".equals(msgType) || "recv_receipts".equals(msgType)) {
            // the body is the id of my message that the peer received or read
            String readStatus = "read_receipts".equals(msgType) ? "read" : "delivered";
            addDBHandler(() -> {
                ChatMessage mine = getOneMessageByUniqueId(body);
                if (mine == null || "read".equals(mine.getReadStatus())) {
                    return;
                }
                updateReadStatusByUniqueId(body, readStatus);
                mine.setReadStatus(readStatus);
                EventBusHelper.sendEvent(new ChatMessageEvent(mine));
            });
        } else if ("bulk_remote_destroy".equals(msgType)) {
            addDBHandler(() -> destroyRemotely(message, body));
        } else if ("room_remote_destroy".equals(msgType)) {
            addDBHandler(() -> {
                String group = StringResUtils.getGroupNameBySimpleName(JSON.parseObject(body).getString("mucroom"));
                updateMessagesBySession(group, "on_destroy");
                EventBusHelper.sendEvent(new GroupRemoteDestroyEvent(group, msgType));
            });
        } else if ("ciphertext_destroy".equals(msgType)) {
            // the body is the time up to which the encrypted messages are destroyed
            addDBHandler(new RecvCipherTextDestroyHandler(getStringProperty(message, PROP_PREFIX + "id"), body,
                    AppContextHolder.get()));
        } else {
            return false;
        }
        return true;
    }

    /**
     * The peer destroyed messages of our chat (or of a room): the listed messages are deleted here
     * too, the chat screens drop them and the session list is rebuilt.
     */
    private void destroyRemotely(Message message, String body) {
        JSONObject content = JSON.parseObject(body);
        JSONArray ids = content.containsKey("mucroom") ? content.getJSONArray("messageidlist")
                : content.getJSONArray("destroy_msgs_id_list_key");
        for (int i = 0; ids != null && i < ids.size(); i++) {
            ChatMessage gone = getOneMessageByUniqueId(ids.getString(i));
            if (gone != null && delMessageByUniqueId(gone.getUniqueId())) {
                EventBusHelper.sendEvent(new MessageDestroyedEvent(gone));
            }
        }
        if (content.containsKey("mucroom")) {
            EventBusHelper.sendEvent(new BulkRemoteDestroyEvent());
        } else {
            EventBusHelper.sendEvent(new SingleSessionRemoteDestroyEvent(message.getFrom().asBareJid().toString()));
        }
    }

    /**
     * A plain (not encrypted) one-to-one message: read from its properties and body, stored, and
     * returned. Null when the stanza carries no message id or is already stored.
     */
    public static ChatMessage parseSinglePlainMessage(Message message) {
        ChatMessage cm = readStanza(message, "single");
        if (cm == null) {
            return null;
        }
        String type = cm.getType();
        String body = message.getBody();
        if ("text".equals(type) || TextUtils.isEmpty(type)) {
            cm.setContent(body);
        } else if ("card".equals(type)) {
            cm.setContent(body);
            cm.loadsCardInfo(body);
        } else {
            Attachment attachment = TextUtils.isEmpty(body) ? null : Attachment.loads(body);
            cm.setAttachment(attachment);
            if (attachment != null) {
                attachment.setRefUid(getStringProperty(message, PROP_PREFIX + "ref_uid"));
                attachment.setRefSeq(getLongProperty(message, PROP_PREFIX + "ref_seq", -1));
                attachment.setRefSrc(getStringProperty(message, PROP_PREFIX + "ref_src"));
                attachment.setRefBody(getStringProperty(message, PROP_PREFIX + "ref_body"));
                attachment.setRefMsgType(getStringProperty(message, PROP_PREFIX + "ref_original_msg_type"));
            }
        }
        return storeReceived(cm);
    }

    /**
     * A friend or group notification: its body is the notice (NotificationBean) as JSON, shown in
     * the notification list; its session (type "session_type_notification") opens that list.
     */
    public static ChatMessage parseNotificationMessage(Message message, String msgType) {
        ChatMessage cm = readStanza(message, "session_type_notification");
        if (cm == null) {
            return null;
        }
        cm.setContent(message.getBody());
        cm.setNotificationBean(NotificationBean.loads(msgType, message.getBody()));
        return storeReceived(cm);
    }

    /**
     * A message whose type this client does not know: kept as "unknown" with its raw body, so the
     * chat can show it as unsupported.
     */
    public static ChatMessage parseUnknownMessage(Message message) {
        String chatType = message != null && message.getType() == Message.Type.groupchat ? "group" : "single";
        ChatMessage cm = readStanza(message, chatType);
        if (cm == null) {
            return null;
        }
        cm.setType("unknown");
        cm.setContent(message.getBody());
        return storeReceived(cm);
    }

    private static ChatMessage readStanza(Message message, String defaultChatType) {
        if (message == null) {
            return null;
        }
        String uniqueId = getStringProperty(message, PROP_PREFIX + "id");
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = message.getStanzaId();
        }
        if (TextUtils.isEmpty(uniqueId)) {
            Log.w(TAG, "message without id:" + message.toXML());
            return null;
        }
        ChatMessage cm = new ChatMessage();
        cm.setUniqueId(uniqueId);
        String chatType = getStringProperty(message, PROP_PREFIX + "chattype");
        cm.setChatType(TextUtils.isEmpty(chatType) ? defaultChatType : chatType);
        String from = message.getFrom() == null ? null : message.getFrom().toString();
        String bareFrom = from == null ? null : from.split("/")[0];
        String with = getStringProperty(message, PROP_PREFIX + "with");
        if ("group".equals(cm.getChatType())) {
            // the room is the sender; the member is the resource of the room jid
            cm.setWith(bareFrom);
            cm.setFrom(from != null && from.contains("/") ? from.substring(from.indexOf('/') + 1) : with);
        } else {
            cm.setWith(bareFrom != null ? bareFrom : with);
            cm.setFrom(bareFrom);
        }
        cm.setType(getStringProperty(message, PROP_PREFIX + "ctrl.msgtype"));
        cm.setDir("recv_message");
        cm.setReadStatus("unread");
        cm.setStatus("success");
        String destroy = getStringProperty(message, PROP_PREFIX + "destroy");
        cm.setDestroy(TextUtils.isEmpty(destroy) ? "never_burn" : destroy);
        String security = getStringProperty(message, PROP_PREFIX + "security");
        cm.setSecurity(TextUtils.isEmpty(security) ? "plain" : security);
        cm.setAKeyType(getStringProperty(message, PROP_PREFIX + "akey"));
        cm.setEncryptVer(getLongProperty(message, PROP_PREFIX + "encryptVer", 0));
        String time = getStringProperty(message, PROP_PREFIX + "time");
        String timestamp = getStringProperty(message, PROP_PREFIX + "timestamp");
        if (TextUtils.isEmpty(timestamp)) {
            timestamp = TimeUtils2.getRightTime() + "";
        }
        cm.setTimestamp(timestamp);
        cm.setTime(TextUtils.isEmpty(time) ? TimeUtils2.getDate(Long.parseLong(timestamp)) : time);
        cm.setmAttention(getStringProperty(message, PROP_PREFIX + "attention"));
        String at = getStringProperty(message, PROP_PREFIX + "at");
        if (!TextUtils.isEmpty(at)) {
            try {
                cm.setmBeAtJidsList(JSON.parseArray(at));
            } catch (Exception e) {
                Log.w(TAG, "bad at list:" + at);
            }
        }
        // the server's sequence number is not among the message properties; it stays unset
        cm.setmSeqNO(-1L);
        cm.setMsgStorage(getStringProperty(message, PROP_PREFIX + "storage"));
        return cm;
    }

    private static ChatMessage storeReceived(ChatMessage cm) {
        if (getInstance().isMessageStored(cm.getUniqueId())) {
            Log.w(TAG, "message already stored, ignore:" + cm.getUniqueId());
            return null;
        }
        long rowId = getInstance().saveIMMessage(cm);
        cm.setId(rowId + "");
        return cm;
    }

    /**
     * When the received message's sequence number skips over numbers not seen yet for its chat,
     * the server is asked to send the missing ones again (they arrive as ordinary messages).
     */
    public static void pullChatMessageIfNecessary(ChatMessage cm, String chatType) {
        if (cm == null || cm.getmSeqNO() <= 0 || TextUtils.isEmpty(cm.getWith())) {
            return;
        }
        MessageManager m = getInstance();
        String with = cm.getWith();
        Long last = m.lastSeqNos.get(with);
        if (last == null) {
            last = m.queryMaxSeqNo(with, cm.getUniqueId());
        }
        long seq = cm.getmSeqNO();
        if (seq > last) {
            m.lastSeqNos.put(with, seq);
        }
        if (last <= 0 || seq <= last + 1) {
            return;
        }
        long from = last + 1;
        long len = seq - from;
        try {
            String sessionId = SessionManager.getInstance().generateSessionID(with);
            Log.i(TAG, "pull " + chatType + " messages of " + sessionId + " from " + from + ",len:" + len);
            XMPPConnectionManager.Companion.getInstance().sendIQDirectly(new SessionMessageGetIQ(sessionId, from, len));
        } catch (Exception e) {
            Log.w(TAG, "pull messages failed:" + e.getMessage());
        }
    }

    private long queryMaxSeqNo(String with, String exceptUniqueId) {
        Long max = getDbHelper().queryForObject((c, i) -> c.isNull(0) ? 0L : c.getLong(0),
                "select max(seq_no) from " + TABLE + " where with_name=? and unique_id<>?",
                new String[]{with, exceptUniqueId});
        return max == null ? 0L : max;
    }

    //=======sending=======

    /**
     * A send ended (well or not): the message's state is stored and the chat screens are told; a
     * failed upload token also goes out as ChatMessageError.
     */
    public static void remindSendEventFinish(ChatMessage message, TokenException e) {
        if (message == null) {
            return;
        }
        getInstance().updateStatusByUniqueId(message.getUniqueId(), message.getStatus());
        if (e != null) {
            EventBusHelper.sendEvent(new ChatMessageError(message, e));
        }
        EventBusHelper.sendEvent(new ChatMessageEvent(message));
    }

    public static void remindSendEventFinish(ChatMessage message) {
        remindSendEventFinish(message, null);
    }

    /**
     * True when the stored message was destroyed (status "on_destroy") before it went out.
     */
    public static boolean isInDestroy(String uniqueId) {
        ChatMessage stored = getInstance().getOneMessageByUniqueId(uniqueId);
        return stored != null && "on_destroy".equals(stored.getStatus());
    }

    /**
     * Security of an outgoing message: "encryption" with the software AKey unless another key type
     * is set, or "plain".
     */
    public static void setSecurity(ChatMessage message, boolean encrypt) {
        if (message == null) {
            return;
        }
        message.setSecurity(encrypt ? "encryption" : "plain");
        if (encrypt && TextUtils.isEmpty(message.getAKeyType())) {
            message.setAKeyType("akey.sw");
        }
    }

    public static void addOneMsgIntoTmp(ChatMessage message) {
        if (message != null && message.getUniqueId() != null) {
            tmpMessages.put(message.getUniqueId(), message);
        }
    }

    /**
     * Total size of the files under path; files whose path contains one of the filters are left out.
     */
    public static long calculateFolderSize(String path, List<String> filters) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        return folderSize(new File(path), filters);
    }

    private static long folderSize(File f, List<String> filters) {
        if (f == null || !f.exists()) {
            return 0;
        }
        if (filters != null) {
            for (String filter : filters) {
                if (filter != null && f.getAbsolutePath().contains(filter)) {
                    return 0;
                }
            }
        }
        if (f.isFile()) {
            return f.length();
        }
        long size = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                size += folderSize(c, filters);
            }
        }
        return size;
    }

    //=======database=======

    /**
     * Runs the job later on this manager's database thread, jobs one after another.
     */
    public void addDBHandler(DbWork work) {
        if (work == null) {
            return;
        }
        dbExecutor.execute(() -> {
            try {
                work.execute();
            } catch (Exception e) {
                Log.w(TAG, "db work failed:" + e.getMessage());
                e.printStackTrace();
            }
        });
    }

    private static ContentValues toValues(ChatMessage m) {
        ContentValues cv = new ContentValues();
        cv.put("unique_id", m.getUniqueId());
        cv.put("with_name", m.getWith());
        cv.put("type", m.getType());
        cv.put("chat_type", m.getChatType());
        cv.put("status", m.getStatus());
        cv.put("from_name", m.getFrom());
        cv.put("content", m.getContent());
        cv.put("dir", m.getDir());
        cv.put("read_status", m.getReadStatus());
        cv.put("destroy", m.getDestroy());
        cv.put("security", m.getSecurity());
        cv.put("time", m.getTime());
        cv.put("timestamp", m.getTimestamp());
        cv.put("msg_storage", m.getMsgStorage());
        cv.put("seq_no", m.getmSeqNO());
        cv.put("encrypt_ver", m.getEncryptVer());
        cv.put("akey_type", m.getAKeyType());
        cv.put("attention", m.getmAttention());
        cv.put("at_list", m.getmBeAtJidsList() == null ? null : m.getmBeAtJidsList().toJSONString());
        cv.put("reply_info", m.getReplyInfo());
        cv.put("attachment", m.getAttachment() == null ? null : m.getAttachment().dumps(true));
        cv.put("articles", m.getArticlesInfo() == null ? null : JSON.toJSONString(m.getArticlesInfo()));
        cv.put("share_info", m.getShareInfo() == null ? null : m.getShareInfo().toByteArray());
        return cv;
    }

    private static ChatMessage fromCursor(Cursor c, int i) {
        ChatMessage m = new ChatMessage();
        m.setId(c.getString(c.getColumnIndex("_id")));
        m.setUniqueId(c.getString(c.getColumnIndex("unique_id")));
        m.setWith(c.getString(c.getColumnIndex("with_name")));
        m.setType(c.getString(c.getColumnIndex("type")));
        m.setChatType(c.getString(c.getColumnIndex("chat_type")));
        m.setStatus(c.getString(c.getColumnIndex("status")));
        m.setFrom(c.getString(c.getColumnIndex("from_name")));
        m.setContent(c.getString(c.getColumnIndex("content")));
        m.setDir(c.getString(c.getColumnIndex("dir")));
        m.setReadStatus(c.getString(c.getColumnIndex("read_status")));
        m.setDestroy(c.getString(c.getColumnIndex("destroy")));
        m.setSecurity(c.getString(c.getColumnIndex("security")));
        m.setTime(c.getString(c.getColumnIndex("time")));
        m.setTimestamp(c.getString(c.getColumnIndex("timestamp")));
        m.setMsgStorage(c.getString(c.getColumnIndex("msg_storage")));
        m.setmSeqNO(c.getLong(c.getColumnIndex("seq_no")));
        m.setEncryptVer(c.getLong(c.getColumnIndex("encrypt_ver")));
        m.setAKeyType(c.getString(c.getColumnIndex("akey_type")));
        m.setmAttention(c.getString(c.getColumnIndex("attention")));
        String at = c.getString(c.getColumnIndex("at_list"));
        if (!TextUtils.isEmpty(at)) {
            m.setmBeAtJidsList(JSONArray.parseArray(at));
        }
        m.setReplyInfo(c.getString(c.getColumnIndex("reply_info")));
        String att = c.getString(c.getColumnIndex("attachment"));
        if (!TextUtils.isEmpty(att)) {
            m.setAttachment(Attachment.loads(att));
        }
        if ("card".equals(m.getType())) {
            m.loadsCardInfo(m.getContent());
        }
        String articles = c.getString(c.getColumnIndex("articles"));
        if (!TextUtils.isEmpty(articles)) {
            m.setArticlesInfo(new ArrayList<>(JSON.parseArray(articles, IMMessage.ArticleMsgInfo.class)));
        }
        byte[] share = c.getBlob(c.getColumnIndex("share_info"));
        if (share != null && share.length > 0) {
            try {
                m.setShareInfo(Akeychat.AKWebShare.parseFrom(share));
            } catch (Exception e) {
                Log.w(TAG, "bad share info of " + m.getUniqueId());
            }
        }
        return m;
    }

    /**
     * Stores the message and returns its row id (-1 when it could not be stored).
     */
    public long saveIMMessage(ChatMessage message) {
        if (message == null) {
            return -1;
        }
        long rowId = getDbHelper().insert(TABLE, toValues(message));
        Log.i(TAG, "save message " + message.getUniqueId() + ",row:" + rowId);
        return rowId;
    }

    private boolean isMessageStored(String uniqueId) {
        return getDbHelper().isExistsByField(TABLE, "unique_id", uniqueId);
    }

    public ChatMessage getOneMessageByUniqueId(String uniqueId) {
        if (TextUtils.isEmpty(uniqueId)) {
            return null;
        }
        ChatMessage tmp = tmpMessages.get(uniqueId);
        ChatMessage stored = getDbHelper().queryForObject(MessageManager::fromCursor,
                "select * from " + TABLE + " where unique_id=?", new String[]{uniqueId});
        return stored != null ? stored : tmp;
    }

    /**
     * Deletes the stored message; true when it was there.
     */
    public boolean delMessageByUniqueId(String uniqueId) {
        if (TextUtils.isEmpty(uniqueId)) {
            return false;
        }
        tmpMessages.remove(uniqueId);
        boolean existed = isMessageStored(uniqueId);
        getDbHelper().deleteByField(TABLE, "unique_id", Collections.singletonList(uniqueId));
        return existed;
    }

    /**
     * Deletes the messages with these sequence numbers of the session on the server: the protocol
     * (akeychat.proto) has no request that deletes single messages, so nothing is deleted and the
     * answer is "failed". (Received messages carry no sequence number here, so the notification
     * list deletes them locally and does not call this.)
     */
    public String delSingleChatMsgToServer(String sessionId, List<Long> seqNos) {
        Log.w(TAG, "no request deletes single messages on the server, session:" + sessionId + ",seq:" + seqNos);
        return "failed";
    }

    public void delChatHisById(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        getDbHelper().deleteByField(TABLE, "_id", Collections.singletonList(id));
    }

    /**
     * Deletes every stored message of the chat with this jid.
     */
    public void delChatHisByName(String with) {
        if (TextUtils.isEmpty(with)) {
            return;
        }
        lastSeqNos.remove(with);
        getDbHelper().deleteByField(TABLE, "with_name", Collections.singletonList(with));
    }

    public void updateReadStatusByUniqueId(String uniqueId, String readStatus) {
        ContentValues cv = new ContentValues();
        cv.put("read_status", readStatus);
        getDbHelper().update(TABLE, cv, "unique_id=?", new String[]{uniqueId});
    }

    private void updateStatusByUniqueId(String uniqueId, String status) {
        if (TextUtils.isEmpty(uniqueId)) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        getDbHelper().update(TABLE, cv, "unique_id=?", new String[]{uniqueId});
    }

    /**
     * Sets the status of every stored message of the chat (e.g. "on_destroy").
     */
    public void updateMessagesBySession(String with, String status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        getDbHelper().update(TABLE, cv, "with_name=?", new String[]{with});
    }

    public void updateMsgStorage(String uniqueId, String msgStorage) {
        ContentValues cv = new ContentValues();
        cv.put("msg_storage", msgStorage);
        getDbHelper().update(TABLE, cv, "unique_id=?", new String[]{uniqueId});
    }

    public void updateMsgStorageAndAttachment(String uniqueId, String msgStorage, String attachment) {
        ContentValues cv = new ContentValues();
        cv.put("msg_storage", msgStorage);
        cv.put("attachment", attachment);
        getDbHelper().update(TABLE, cv, "unique_id=?", new String[]{uniqueId});
    }

    /**
     * A local tips line in the chat (e.g. why a message was refused); stored when save is true and
     * shown through MessageEvent.
     */
    public ChatMessage generateOneTipsMessage(String from, String with, String chatType, String dir, long time,
                                              String content, boolean save) {
        ChatMessage tip = new ChatMessage();
        tip.setUniqueId(ak.im.utils.StringResUtils.genMessageUniqueId());
        tip.setFrom(from);
        tip.setWith(with);
        tip.setChatType(chatType);
        tip.setDir(dir);
        tip.setType("tips");
        tip.setContent(content);
        tip.setReadStatus("read");
        tip.setStatus("success");
        tip.setDestroy("never_burn");
        tip.setSecurity("plain");
        tip.setmSeqNO(-1L);
        tip.setTimestamp(time + "");
        tip.setTime(TimeUtils2.getDate(time));
        if (save) {
            tip.setId(saveIMMessage(tip) + "");
        }
        EventBusHelper.sendEvent(new MessageEvent(tip));
        return tip;
    }

    //=======new outgoing messages (not stored yet)=======

    public static ChatMessage generateOneTextMessage(String content, String chatType, String with, String destroy,
                                                     String attention, String replyInfo) {
        return MessageFactory.generateOneTextMessage(content, chatType, with, destroy, attention, replyInfo);
    }

    public static ChatMessage generateOneArticleMessage(IMMessage.ArticleMsgInfo article, String chatType, String with) {
        ArrayList<IMMessage.ArticleMsgInfo> articles = new ArrayList<>();
        if (article != null) {
            articles.add(article);
        }
        return MessageFactory.generateOneArticleMessage(articles, chatType, with);
    }

    public static ChatMessage generateOneShareWebMessage(ChatMessageBuilder builder) {
        return MessageFactory.generateOneShareWebMessage(builder);
    }

    /**
     * An image message for the file at srcPath (its thumbnail is set by the caller); antiShot is
     * the attachment's screenshot protection, replyInfo the quoted message, and originPath the
     * untouched original when srcPath is a prepared copy.
     */
    public static ChatMessage generateOneImageMessage(String srcPath, String with, String chatType, String attention,
                                                      String destroy, int antiShot, String replyInfo,
                                                      String originPath, String fileName) {
        ChatMessage m = MessageFactory.generateOneTextMessage(null, chatType, with, destroy, attention, replyInfo);
        m.setType("image");
        File f = new File(srcPath);
        Attachment a = new Attachment();
        a.setSrcUri(srcPath);
        a.setOriginUri(TextUtils.isEmpty(originPath) ? srcPath : originPath);
        a.setFilename(TextUtils.isEmpty(fileName) ? f.getName() : fileName);
        a.setSize(Long.toString(f.length()));
        a.setAntiShot(antiShot);
        m.setAttachment(a);
        m.setImageFile(true);
        return m;
    }

    /**
     * A file message for the file at path; readOnly marks a file the receiver may only view, and
     * folder a folder sent as one archive (its name kept as the folder name).
     */
    public ChatMessage generateOneFileMessage(String path, String with, String chatType, String destroy,
                                              String attention, String replyInfo, boolean readOnly, boolean folder) {
        ChatMessage m = MessageFactory.generateOneTextMessage(null, chatType, with, destroy, attention, replyInfo);
        m.setType("file");
        File f = new File(path);
        Attachment a = new Attachment();
        a.setSrcUri(path);
        a.setFilename(f.getName());
        a.setSize(Long.toString(f.length()));
        a.setReadOnly(readOnly);
        if (folder) {
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            a.setFolderName(dot > 0 ? name.substring(0, dot) : name);
        }
        m.setAttachment(a);
        return m;
    }

    /**
     * A message from a user of another box (server): a JID of another domain, or a name carrying
     * the server splicer.
     */
    public static boolean isFromOtherBox(String from) {
        if (TextUtils.isEmpty(from)) {
            return false;
        }
        if (StringResUtils.isContainsSplicer(from.split("@")[0])) {
            return true;
        }
        String myDomain = AppConfigManager.getInstance().getServer() == null ? null
                : AppConfigManager.getInstance().getServer().getXmppDomain();
        return from.contains("@") && myDomain != null && !myDomain.equals(UserManager.getDomainFromJid(from));
    }

    /**
     * An attachment of the new file encryption: version 1 with its own file key.
     */
    public static boolean isNewEncMsg(Attachment attachment) {
        return attachment != null && attachment.getVerson() == 1 && !TextUtils.isEmpty(attachment.getFileKeyBase64());
    }

    //=======session messages=======

    /**
     * Deletes every stored message of the chat; with refresh the session list rebuilds.
     */
    public void deleteSessionMessage(String with, boolean refresh) {
        if (TextUtils.isEmpty(with)) {
            return;
        }
        delChatHisByName(with);
        Log.i(TAG, "deleted messages of " + with);
        if (refresh) {
            EventBusHelper.sendEvent(new RefreshSessionEvent("delete session message:" + with));
        }
    }

    /**
     * Deletes every stored message, on the database thread after those stored before; the session
     * list rebuilds. Without includeMiYun the messages of my chat with myself (the private cloud)
     * stay.
     */
    public void deleteAllMessages(boolean includeMiYun) {
        addDBHandler(() -> {
            lastSeqNos.clear();
            int count = includeMiYun ? getDbHelper().getWritableDatabase().delete(TABLE, null, null)
                    : getDbHelper().getWritableDatabase().delete(TABLE, "with_name<>?", new String[]{UserManager.getMyStrJid()});
            Log.i(TAG, "deleted all messages:" + count);
            EventBusHelper.sendEvent(new RefreshSessionEvent("delete all messages"));
        });
    }

    /**
     * Hides the stored messages of the group (its JID, or its simple name), as when the group is
     * destroyed; hidden messages count as deleted.
     */
    public void hideAllMessagesByGroup(String group) {
        if (TextUtils.isEmpty(group)) {
            return;
        }
        String with = group.contains("@") ? group : StringResUtils.getGroupNameBySimpleName(group);
        updateMessagesBySession(with, STATUS_HIDDEN);
    }

    /**
     * True when the message is gone: not stored any more, destroyed, or hidden.
     */
    public boolean isChatMessageDeleted(String uniqueId) {
        if (TextUtils.isEmpty(uniqueId)) {
            return true;
        }
        ChatMessage stored = getDbHelper().queryForObject(MessageManager::fromCursor,
                "select * from " + TABLE + " where unique_id=?", new String[]{uniqueId});
        return stored == null || "on_destroy".equals(stored.getStatus()) || STATUS_HIDDEN.equals(stored.getStatus());
    }

    //=======broadcasts=======

    /** Deletes the sent broadcast with this id from its store: the number of broadcasts removed. */
    public Observable<Integer> deleteBroadcastMessage(long id) {
        return Observable.fromCallable(() -> BroadcastMessageActivity.deleteBroadcast(id));
    }

    //=======forwarding=======

    public ArrayList<ChatMessage> getWaitingTransmitList() {
        return waitingTransmitList;
    }

    public synchronized void clearWaitingTransmitList() {
        waitingTransmitList.clear();
    }

    //=======third-party apps=======

    /**
     * The app as the app server last described it, or null when it was never queried (or is not
     * known there).
     */
    public ThirdAppInfo getThirdAppInfo(String appId) {
        return TextUtils.isEmpty(appId) ? null : thirdAppInfos.get(appId);
    }

    /**
     * Asks the app server (app/query_appinfo) for the app; a known app (return code 0) is kept for
     * getThirdAppInfo and emitted, an unknown one ends the stream with an error.
     */
    public Observable<ThirdAppInfo> queryThirdAppInfo(String appId) {
        return AkeyChatUtils.baseApi(true).create(AppInfoApi.class).queryInfo(appId).map(info -> {
            if (info.getReturnCode() != 0) {
                throw new IllegalStateException("app " + appId + " unknown:" + info.getDescription());
            }
            thirdAppInfos.put(appId, info);
            return info;
        });
    }

    //=======calls=======

    /**
     * Keeps a call invitation that arrived while the home screen was not up.
     */
    public synchronized void setCurrentVoipMessage(ChatMessage message) {
        currentVoipMessage = message;
        currentVoipMessageTime = System.currentTimeMillis();
    }

    /**
     * Hands a kept call invitation (its content is the call's JSON) to the VoIP layer, once, if it
     * is not older than a minute.
     */
    public void chechkCurrentVoipMessage(MainActivity activity) {
        ChatMessage message;
        long messageTime;
        synchronized (this) {
            message = currentVoipMessage;
            messageTime = currentVoipMessageTime;
            currentVoipMessage = null;
        }
        if (message == null || activity == null || activity.isFinishing()) {
            return;
        }
        if (System.currentTimeMillis() - messageTime > VOIP_MESSAGE_VALID_MS) {
            Log.w(TAG, "voip message too old:" + message.getUniqueId());
            return;
        }
        try {
            VoIpManager.getInstance().handleVoIPPushMessage(JSON.parseObject(message.getContent()));
        } catch (Exception e) {
            Log.w(TAG, "bad voip message " + message.getUniqueId() + ":" + e.getMessage());
        }
    }

    //=======transform (message recovery) table=======

    public ArrayList<ChatMessage> getOldTransFormMsgs() {
        return oldTransFormMsgs;
    }

    public synchronized void setTransFormTable(JSONObject table) {
        transFormTable = table == null ? new JSONObject() : table;
    }

    /**
     * Keeps the table's JSON for the next start, under the key MainActivity.checkTransFormDialog reads.
     */
    public void saveTransformTable(String json) {
        AppConfigManager.getInstance().getMMKV().putString(AppConfigManager.getInstance().transFormTableKey(), json == null ? "" : json);
    }

    /**
     * Drops the session entry of a finished transform send and stores the table again.
     */
    public synchronized void removeFromTransformTable(String transformId) {
        if (TextUtils.isEmpty(transformId) || transFormTable == null || !transFormTable.containsKey(transformId)) {
            return;
        }
        transFormTable.remove(transformId);
        saveTransformTable(transFormTable.toJSONString());
    }

    //=======misc state=======

    public Set<String> getTranslateMsgForWaittingSet() {
        return translateMsgForWaittingSet;
    }

    public ConcurrentHashMap<String, String> getCollectMsg() {
        return collectMsg;
    }

    public void clearClassifyItems() {
        classifyItems.clear();
    }

    public void addOneClassifyItem(AsimMiYunClassifyItem item) {
        if (item != null) {
            classifyItems.put(item.getDirectoryId(), item);
        }
    }

    public AsimMiYunClassifyItem getClassifyItem(long directoryId) {
        return classifyItems.get(directoryId);
    }

    static class InstanceHolder {
        static final MessageManager instance = new MessageManager();
    }
}
