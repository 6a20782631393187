package ak.im.module;

/**
 * A chat session as the server and the app track it: its session id and peer, unread count, the
 * first and last message sequence numbers, the last message (JSON as stored), whether the chat is
 * read-only, and for customer-service (feedback) chats the feedback session state.
 */
public class AKSessionBean {

    private String sessionId;
    private String with;
    private String chatType;
    private long unread;
    private long firstMessageSeqNo;
    private long lastMessageSeqNo;
    private String lastMessage;
    private boolean readStatus;
    private FeedbackSession feedbackSession;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getWith() {
        return with;
    }

    public void setWith(String with) {
        this.with = with;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public long getUnread() {
        return unread;
    }

    public void setUnread(long unread) {
        this.unread = unread;
    }

    public long getFirstMessageSeqNo() {
        return firstMessageSeqNo;
    }

    public void setFirstMessageSeqNo(long firstMessageSeqNo) {
        this.firstMessageSeqNo = firstMessageSeqNo;
    }

    public long getLastMessageSeqNo() {
        return lastMessageSeqNo;
    }

    public void setLastMessageSeqNo(long lastMessageSeqNo) {
        this.lastMessageSeqNo = lastMessageSeqNo;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public boolean isReadStatus() {
        return readStatus;
    }

    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }

    public FeedbackSession getFeedbackSession() {
        return feedbackSession;
    }

    public void setFeedbackSession(FeedbackSession feedbackSession) {
        this.feedbackSession = feedbackSession;
    }

    /**
     * The state of a customer-service session: whether replies are sent by the AI (auto reply).
     */
    public static class FeedbackSession {
        private boolean is_auto_reply;

        public boolean isIs_auto_reply() {
            return is_auto_reply;
        }

        public void setIs_auto_reply(boolean is_auto_reply) {
            this.is_auto_reply = is_auto_reply;
        }
    }
}
