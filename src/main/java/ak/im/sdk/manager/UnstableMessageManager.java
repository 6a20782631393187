package ak.im.sdk.manager;

import ak.im.module.ChatMessage;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The messages of unstable chats: kept in memory only (never in the chat_message table), by
 * unique id, until their chat ends.
 */
public class UnstableMessageManager {

    private final ConcurrentHashMap<String, ChatMessage> messages = new ConcurrentHashMap<>();

    private UnstableMessageManager() {
    }

    private static class InstanceHolder {
        private static final UnstableMessageManager instance = new UnstableMessageManager();
    }

    public static UnstableMessageManager getIntance() {
        return InstanceHolder.instance;
    }

    public void addUnstableMessage(ChatMessage message) {
        if (message != null && !TextUtils.isEmpty(message.getUniqueId())) {
            messages.put(message.getUniqueId(), message);
        }
    }

    public ChatMessage getUnstableMessageByUniqueID(String uniqueId) {
        return TextUtils.isEmpty(uniqueId) ? null : messages.get(uniqueId);
    }

    /**
     * Drops every message of the chat with this peer.
     */
    public void clearMessagesOf(String with) {
        if (TextUtils.isEmpty(with)) {
            return;
        }
        messages.values().removeIf(m -> with.equals(m.getWith()));
    }
}
