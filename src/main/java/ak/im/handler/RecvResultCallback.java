package ak.im.handler;

import ak.im.module.ChatMessage;

/**
 * Receives the ChatMessage that a receive handler has parsed successfully.
 */
public interface RecvResultCallback {
    public void onRecvResult(ChatMessage message);
}
