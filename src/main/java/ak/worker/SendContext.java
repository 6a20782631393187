package ak.worker;

import ak.im.handler.SentChatMessageCallback;

/**
 * What the starter of a send handler hands it besides the message: whom to tell how the send
 * ended, and the entry of the transform (message recovery) table the send belongs to, if any.
 */
public class SendContext {
    final SentChatMessageCallback callback;
    final String transformId;

    public SendContext(SentChatMessageCallback callback, String transformId) {
        this.callback = callback;
        this.transformId = transformId;
    }
}
