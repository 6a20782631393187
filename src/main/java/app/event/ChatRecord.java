package app.event;

import ak.im.module.ChatMessage;

public class ChatRecord {
    public ChatMessage mMsg;
    public boolean mIsDelete;
    public boolean mIsNew;

    /**
     * A message deleted (isDelete) or newly come (isNew), for the lists that show it.
     */
    public ChatRecord(ChatMessage chatMessage, boolean isDelete, boolean isNew) {
        this.mMsg = chatMessage;
        this.mIsDelete = isDelete;
        this.mIsNew=isNew;
    }

    /**
     * This form always sets isNew to false.
     */
    public ChatRecord(ChatMessage chatMessage, boolean isDelete) {
        this.mMsg = chatMessage;
        this.mIsDelete = isDelete;
        this.mIsNew=false;
    }
}
