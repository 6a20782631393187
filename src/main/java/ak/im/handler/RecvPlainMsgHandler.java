/*
 * Parses one incoming plain XMPP message into a ChatMessage and calls
 * MessageManager.pullChatMessageIfNecessary on it with the single type. The result then goes to
 * the callback. A message that fails to parse is logged with a warning and never reaches the
 * callback.
 */
package ak.im.handler;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.Log;

import org.jivesoftware.smack.packet.Message;

public class RecvPlainMsgHandler implements DbWork{
    private final Message message;
    private final RecvResultCallback callback;

    public RecvPlainMsgHandler(Message message,RecvResultCallback callback) {

        this.message = message;
        this.callback=callback;
    }

    @Override
    public void execute() {
        Log.d("RecvPlainMsgHandler","Handler execute");
        ChatMessage chatMessage = MessageManager.parseSinglePlainMessage(message);
        if(chatMessage==null){
            Log.w("RecvPlainMsgHandler","message is null");
            return;
        }
        MessageManager.pullChatMessageIfNecessary(chatMessage, "single");
        callback.onRecvResult(chatMessage);
	}
}
