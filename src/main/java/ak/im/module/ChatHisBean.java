package ak.im.module;

/**
 * One row of the recent chats: who the chat is with, my JID, and the chat type ("single",
 * "group", ...).
 */
public class ChatHisBean {

    private String with;
    private String from;
    private String chatType;

    public String getWith() {
        return with;
    }

    public void setWith(String with) {
        this.with = with;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }
}
