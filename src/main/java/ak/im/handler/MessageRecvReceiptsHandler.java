/*
 * Sends a delivery receipt for one received ChatMessage back to its sender as a chat control
 * stanza. If the XMPP connection is missing or down, the receipt is queued with
 * MessageReliabilityManager instead. execute skips feedback chats, resolves the recipient JID from
 * the message's with value, and tags the receipt online when the constructor flag says so. The
 * with property here holds the resolved id, not the raw value that the read-receipt handler sends.
 */
package ak.im.handler;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.TimeUtils2;
import ak.worker.MessageReliabilityManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.BareJid;

public class MessageRecvReceiptsHandler implements DbWork {
    private final ChatMessage message;
    /**
     * A boxed flag that execute unboxes inside the try, so a null value throws there and is only
     * printed.
     */
    private final Boolean online;
    BareJid jid;
    XMPPConnection connection;

    public MessageRecvReceiptsHandler(ChatMessage message,Boolean online) {
        this.message = message;
        this.online=online;
    }

    @Override
    public void execute() {
        Log.d("MessageRecvReceiptsHandler","Handler execute");
        // Feedback chats never get a receipt. The check runs before the connection is looked up,
        // so nothing is queued either.
        if("feedback".equals(message.getChatType())){
            return;
        }
        String time= TimeUtils2.getCurDateStr();
        connection = XMPPConnectionManager.Companion.getInstance().getConnection();
        try {
            Message rpmsg = new Message();
            rpmsg.setType(Message.Type.chat);
            MessageManager.addProperty(rpmsg, "message.prop.id", message.getUniqueId());
            MessageManager.addProperty(rpmsg, "message.prop.type", "message.prop.type.ctrl");
            MessageManager.addProperty(rpmsg, "message.prop.time", time);
            MessageManager.addProperty(rpmsg, "message.prop.timestamp", TimeUtils2.getRightTime());
            String withId;
            if (AkeyChatUtils.isAKeyAssistant(message.getWith())) {
                // For an assistant peer, "a@host" becomes "customerservice.host" and is addressed
                // as a domain JID. That rewritten id, not the original, goes into the with
                // property.
                withId = "customerservice." + message.getWith().split("@")[1];
                jid=UserManager.getDomainJid(withId);
            } else {
                withId = message.getWith();
                jid=UserManager.getEntityJid(withId);
            }
            MessageManager.addProperty(rpmsg, "message.prop.with", withId);
            MessageManager.addProperty(rpmsg, "message.prop.ctrl.msgtype", "recv_receipts");
            if(online){
                MessageManager.addProperty(rpmsg, "message.prop.ctrl.recvreceiptstype", "online");
            }
            // The unstable chat type is echoed only when getPrivacyRecvAndReadSwitch returns
            // false. Other chat types never get this property.
            if ("unstable".equals(message.getChatType()) && !AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch()) {
                MessageManager.addProperty(rpmsg, "message.prop.chattype", "unstable");
            }
            // The body repeats the message.prop.id value, which is the unique id of the message
            // being acknowledged.
            rpmsg.setBody(message.getUniqueId());
            rpmsg.setTo(jid);
            // Only a missing or disconnected connection leads to offline queueing; a send failure is just logged.
            if(connection==null || !connection.isConnected()){
                MessageReliabilityManager.getInstance().addOFFLineMessage(rpmsg);
                return;
            }
            connection.sendStanza(rpmsg);
        } catch(Exception e){
            e.printStackTrace();
        }

    }
}
