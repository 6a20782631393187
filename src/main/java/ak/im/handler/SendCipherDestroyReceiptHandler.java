/*
 * Sends a ciphertext_destroy_receipts control stanza to the ciphertextdestroy service of the
 * configured XMPP domain, with a body supplied by the caller. The stanza id is freshly generated
 * and also stored as message.prop.id. If sending throws, the message goes to
 * MessageReliabilityManager's offline queue.
 */
package ak.im.handler;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;
import ak.im.utils.StringResUtils;
import ak.im.utils.TimeUtils2;
import ak.worker.MessageReliabilityManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.stringprep.XmppStringprepException;

public class SendCipherDestroyReceiptHandler implements DbWork{
    private final String tag=getClass().getName();
    private String body;
    private XMPPConnection connection;

    public SendCipherDestroyReceiptHandler(String body) {
        this.body=body;
        // The connection is captured when the handler is built, not when execute runs.
        this.connection= XMPPConnectionManager.Companion.getInstance().getConnection();
    }

    @Override
    public void execute() {
        Log.i(tag,"send Cipher destroy receipt");
        Message message = null;
        try {
            // The address is "ciphertextdestroy." plus the domain, for example
            // "ciphertextdestroy.host". A stringprep failure is only printed.
            message = new Message("ciphertextdestroy."+AppConfigManager.getInstance().getServer().getXmppDomain(),null);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        try {
            String time= TimeUtils2.getCurDateStr();
            message.setBody(body);
            MessageManager.addProperty(message, "message.prop.type", "message.prop.type.ctrl");
            MessageManager.addProperty(message, "message.prop.time", time);
            MessageManager.addProperty(message, "message.prop.ctrl.msgtype", "ciphertext_destroy_receipts");
            String id = StringResUtils.genCtrlMessageUniqueId();
            // The same generated id is set as the packet id and as the message.prop.id property,
            // so the two always match.
            message.setPacketID(id);
            MessageManager.addProperty(message, "message.prop.id",id);
            connection.sendStanza(message);
        } catch (Exception e) {
            MessageReliabilityManager.getInstance().addOFFLineMessage(message);
            e.printStackTrace();
        }
    }
}
