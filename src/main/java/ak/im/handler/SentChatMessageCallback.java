package ak.im.handler;

import ak.im.module.ChatMessage;

import app.event.SendResult;

/**
 * Reports the outcome of sending one chat message.
 */
public interface SentChatMessageCallback {
    public void onSentResult(ChatMessage message, SendResult sendResult);
}
