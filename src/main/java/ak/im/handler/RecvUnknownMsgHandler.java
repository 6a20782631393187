/*
 * Converts a raw Smack message of unrecognized kind into a ChatMessage, updates the session's
 * unread count, pulls the chat message if needed as a "group" message, then passes it to the
 * callback.
 */
package ak.im.handler;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.utils.Log;

import org.jivesoftware.smack.packet.Message;

public class RecvUnknownMsgHandler implements DbWork {
    private final Message rawMessage;
    private final RecvResultCallback callback;

    public RecvUnknownMsgHandler(Message rawMessage, RecvResultCallback callback) {
        this.rawMessage = rawMessage;
        this.callback = callback;
    }

    @Override
    public void execute() {
        Log.d("RecvUnknownMsgHandler", "Handler execute");
        ChatMessage chatMessage = MessageManager.parseUnknownMessage(rawMessage);
        // When parsing yields null, the work stops here with only a warning, so the callback never
        // fires and the unread count is untouched.
        if(chatMessage==null){
            Log.w("RecvUnknownMsgHandler"," get null message ,ignore you may lose this msg");
            return ;

        }
        SessionManager.getInstance().updateSessionUnreadCountByDefault(chatMessage);
        MessageManager.pullChatMessageIfNecessary(chatMessage,"group");
        callback.onRecvResult(chatMessage);
    }
}
