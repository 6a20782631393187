/*
 * Sends one read-receipt control stanza per message id to a chat peer over the shared XMPP
 * connection. When no connection is up, each stanza goes to MessageReliabilityManager's offline
 * queue instead. execute resolves the recipient JID once from with, then builds every stanza with
 * the same property set, and each body carries its own id. A failure while building or sending one
 * stanza is printed, and the loop moves on to the next id.
 */
package ak.im.handler;

import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.TimeUtils2;
import ak.worker.MessageReliabilityManager;

import java.util.ArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.BareJid;

public class MessageReadReceiptsHandler implements DbWork{
    private BareJid jid;
    /**
     * Peer address as the caller gave it. It is copied unchanged into each stanza's with property,
     * even when the JID is rerouted below.
     */
    private String with;
    private ArrayList<String> msgIds;

    public MessageReadReceiptsHandler(String with, ArrayList<String> ids) {
        this.msgIds=ids;
        this.with=with;
    }

    @Override
    public void execute() {
        Log.d("MessageReadReceiptsHandler","Handler execute");
        XMPPConnection connection = XMPPConnectionManager.Companion.getInstance().getConnection();
        String withId;
        // Assistant peers are addressed by domain JID: for with "a@host" the split takes "host",
        // which gives "customerservice.host". A with value without "@" throws here, outside the
        // try.
        if (AkeyChatUtils.isAKeyAssistant(with)) {
            withId = "customerservice." + with.split("@")[1];
            this.jid =UserManager.getDomainJid(withId);
        } else {
                withId = with;
                this.jid = UserManager.getEntityJid(withId);
        }
        // Read once, so every receipt in the batch carries the same time string, while the
        // timestamp property is read again for each message.
        String time= TimeUtils2.getCurDateStr();
        for(String msgId:msgIds){
            try {
                Message message = new Message();
                message.setType(Message.Type.chat);
                MessageManager.addProperty(message, "message.prop.id", msgId);
                MessageManager.addProperty(message, "message.prop.type", "message.prop.type.ctrl");
                MessageManager.addProperty(message, "message.prop.time", time);
                MessageManager.addProperty(message, "message.prop.with", with);
                MessageManager.addProperty(message, "message.prop.timestamp", TimeUtils2.getRightTime());
                MessageManager.addProperty(message, "message.prop.ctrl.msgtype", "read_receipts");
                message.setBody(msgId);
                message.setTo(jid);

                // The connection was fetched before the loop, so its state is checked per message;
                // if it drops mid-loop, the remaining receipts go to the offline queue.
                if (connection == null || !connection.isConnected()) {
                    message.setType(Message.Type.chat);
                    MessageReliabilityManager.getInstance().addOFFLineMessage(message);
                } else connection.sendStanza(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
