package ak.im.sdk.manager;

import ak.application.AKApplication;
import ak.im.module.AKSessionBean;
import ak.im.module.ChatMessage;
import ak.im.module.TranslateConfigData;
import ak.im.module.UpdateBean;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Log;
import ak.im.utils.SessionUtils;

import android.text.TextUtils;

import app.event.SessionChangedEvent;
import app.event.SessionDeleteEvent;

import app.smack.ChangedFeedbackSessionIQ;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.Stanza;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The chat sessions known to the app, keyed by the peer (user or group JID), and the session
 * related account settings, as AppConfigManager holds them.
 */
public class SessionManager {
    private static final String TAG = "SessionManager";

    private final ConcurrentHashMap<String, AKSessionBean> sessions = new ConcurrentHashMap<>();

    // translation settings of the sessions, by peer
    private final ConcurrentHashMap<String, TranslateConfigData> translateConfigs = new ConcurrentHashMap<>();

    // time of the last feedback session sync that the server answered
    private long lastFeedbackSyncTime;

    private SessionManager() {
    }

    private static class InstanceHolder {
        private static final SessionManager instance = new SessionManager();
    }

    public static SessionManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The stored session with this peer, or null.
     */
    public AKSessionBean getAKSession(String with) {
        if (TextUtils.isEmpty(with)) return null;
        return sessions.get(with);
    }

    /** Every stored session. */
    public java.util.Collection<AKSessionBean> getAllSessions() {
        return new java.util.ArrayList<>(sessions.values());
    }

    /** Drops the session with this peer; the session list is told (SessionDeleteEvent). */
    public void deleteSession(String with) {
        if (!TextUtils.isEmpty(with) && sessions.remove(with) != null) {
            EventBusHelper.sendEvent(new SessionDeleteEvent());
        }
    }

    public AKSessionBean getAKSessionBySessionId(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) return null;
        for (AKSessionBean bean : sessions.values()) {
            if (sessionId.equals(bean.getSessionId())) return bean;
        }
        return null;
    }

    /**
     * The id of the stored session with this peer when there is one; otherwise it is derived from
     * the local part of the peer's JID and the user's own name.
     */
    public String generateSessionID(String with) {
        AKSessionBean bean = getAKSession(with);
        if (bean != null && !TextUtils.isEmpty(bean.getSessionId())) {
            return bean.getSessionId();
        }
        String name = with.split("@")[0];
        return SessionUtils.getSessionIdByName(name, getUsername());
    }

    /**
     * Whether the session with this peer is read-only; false when there is no session.
     */
    public boolean getReadStatusByWith(String with) {
        AKSessionBean bean = getAKSession(with);
        return bean != null && bean.isReadStatus();
    }

    public void setSessionsOnlyReadStatus(boolean readStatus) {
        for (AKSessionBean bean : sessions.values()) {
            bean.setReadStatus(readStatus);
        }
    }

    /**
     * The session of the message's chat; the chat's first message (sent or received) makes it,
     * with the id generateSessionID gives.
     */
    public AKSessionBean updateSessionByMessage(ChatMessage message) {
        return sessions.computeIfAbsent(message.getWith(), with -> {
            AKSessionBean bean = new AKSessionBean();
            bean.setWith(with);
            bean.setChatType(message.getChatType());
            bean.setSessionId(generateSessionID(with));
            return bean;
        });
    }

    /**
     * The message was deleted: when its session showed it as the last message, the session shows
     * the newest message of the chat still stored (none: no text).
     */
    public void updateSessionLastMsgWhenDelLastMsg(ChatMessage message) {
        AKSessionBean bean = message == null ? null : getAKSession(message.getWith());
        if (bean == null || !TextUtils.equals(bean.getLastMessage(), message.getContent())) return;
        ak.db.ChatDbHelper db = ak.db.ChatDbHelper.getDataBaseHelper();
        String last = db == null ? null : db.queryForObject((c, i) -> c.getString(0),
                "select content from " + MessageManager.TABLE + " where with_name=? order by _id desc limit 1",
                new String[]{message.getWith()});
        bean.setLastMessage(last == null ? "" : last);
        EventBusHelper.sendEvent(new SessionChangedEvent(message.getWith()));
    }

    /**
     * A received message counts as one more unread message of its session, unless its chat is open.
     */
    public void updateSessionUnreadCountByDefault(ChatMessage message) {
        if (message == null || TextUtils.isEmpty(message.getWith())) return;
        AKSessionBean bean = updateSessionByMessage(message);
        if (!message.getWith().equals(AKApplication.getsCurrentChatUser())) bean.setUnread(bean.getUnread() + 1);
    }

    /**
     * Asks the server for the feedback (customer-service) sessions changed since the last sync, or
     * for all of them; returns the server's return code.
     */
    public int syncFeedbackSession(boolean all) {
        long since = all ? 0 : lastFeedbackSyncTime;
        long now = System.currentTimeMillis();
        try {
            Stanza stanza = XMPPConnectionManager.Companion.getInstance().sendIQDirectly(new ChangedFeedbackSessionIQ(since));
            Akeychat.ChangedFeedbackSessionResponse response = ((ChangedFeedbackSessionIQ) stanza).getmMessageSyncResponse();
            int code = response.getResult().getReturnCode();
            if (code == 0) lastFeedbackSyncTime = now;
            Log.i(TAG, "sync feedback session since " + since + ", result:" + code);
            return code;
        } catch (Exception e) {
            Log.w(TAG, "sync feedback session failed:" + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    public String getServerId() {
        return AppConfigManager.getInstance().getServerId();
    }

    public String getUsername() {
        return AppConfigManager.getInstance().getUsername();
    }

    public String getBigVersion() {
        return AppConfigManager.getInstance().getBigVersion();
    }

    public boolean needHideUpdatePop(UpdateBean updateBean) {
        return AppConfigManager.getInstance().needHideUpdatePop(updateBean);
    }

    public boolean isSupportCustomService() {
        return AppConfigManager.getInstance().isSupportCustomService();
    }

    public boolean supportFeedback() {
        return AppConfigManager.getInstance().supportFeedback();
    }

    public boolean supportNormalFeedback() {
        return AppConfigManager.getInstance().supportNormalFeedback();
    }

    /**
     * Keeps the translation setting of its session (replacing an earlier one).
     */
    public void putTranslateConfig(TranslateConfigData config) {
        if (config != null && !TextUtils.isEmpty(config.getWith())) {
            translateConfigs.put(config.getWith(), config);
        }
    }

    public TranslateConfigData getTranslateConfig(String with) {
        return TextUtils.isEmpty(with) ? null : translateConfigs.get(with);
    }

    /**
     * Drops the translation settings of every session of the chat type (Akeychat.ChatType number).
     */
    public void deleteTranslateConfigByType(int chatType) {
        translateConfigs.values().removeIf(c -> c.getChatType() == chatType);
        Log.i(TAG, "deleted translate configs of chat type " + chatType);
    }
}
