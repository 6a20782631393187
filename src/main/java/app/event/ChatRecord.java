package app.event;

import ak.im.module.ChatMessage;

public class ChatRecord {
    public ChatMessage message;
    public boolean forwarded;
    public boolean silent;
    public boolean acked;

    /**
     * The silent field is not set here, so it stays false.
     */
    public ChatRecord(ChatMessage chatMessage, boolean forwarded, boolean acked) {
        this.message = chatMessage;
        this.forwarded = forwarded;
        this.acked=acked;
    }

    /**
     * This form always sets forwarded and acked to false.
     */
    public ChatRecord(ChatMessage chatMessage, boolean silent) {
        this.message = chatMessage;
        this.forwarded = false;
        this.silent = silent;
        this.acked=false;
    }
}
