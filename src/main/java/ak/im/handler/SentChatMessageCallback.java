package ak.im.handler;

import ak.im.module.ChatMessage;

import app.event.SendResult;

/**
 * Reports the outcome of sending one chat message, and the progress of its attachment's upload.
 */
public interface SentChatMessageCallback {
    public void onSentResult(ChatMessage message, SendResult sendResult);

    /** How far the upload of the message's attachment has come: current of total bytes. */
    public void onProgress(long current, long total, ChatMessage message);
}
