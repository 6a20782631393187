// Stand-in for the app server's message-control components (test scope): remote destroy of a
// chat's messages (<peer>@remotedestroy.<domain>), of a room's messages (gremotedestroy.<domain>),
// the destroy of the encrypted messages (ciphertextdestroy.<domain>) and the assistant's
// receipts (customerservice.<domain>), as the app's handlers (SendBuckRemoteDestroyHandler,
// RoomRemoteDestroyHandler, SendCipherDestroyReceiptHandler, MessageRecvReceiptsHandler) address
// them.
package standin.xmpp;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A control message to peer@remotedestroy.<domain> goes on to peer@<domain> from its sender; one
 * to gremotedestroy.<domain> goes on to the other members of the room its body names (the rooms of
 * a StandInMucService). orderCipherDestroy sends a user the server's order to destroy the encrypted
 * messages (ctrl msgtype ciphertext_destroy, the time in the body) from ciphertextdestroy.<domain>,
 * where the receipts are kept; the messages to customerservice.<domain> are kept as they came.
 */
public final class StandInControlMessageService {
    private final StandInXmppServer server;
    private final StandInMucService muc;
    private final String domain;
    private final List<String> cipherDestroyReceipts = new CopyOnWriteArrayList<>();
    private final List<XmlElement> customerServiceMessages = new CopyOnWriteArrayList<>();

    public StandInControlMessageService(StandInXmppServer server, StandInMucService muc, String domain) {
        this.server = server;
        this.muc = muc;
        this.domain = domain;
        server.setServiceHandler("remotedestroy." + domain, this::remoteDestroy);
        server.setServiceHandler("gremotedestroy." + domain, this::roomRemoteDestroy);
        server.setServiceHandler("ciphertextdestroy." + domain, this::cipherDestroyReceipt);
        server.setServiceHandler("customerservice." + domain, (from, stanza) -> customerServiceMessages.add(stanza));
    }

    /** The bodies of the ciphertext-destroy receipts, in the order they came. */
    public List<String> getCipherDestroyReceipts() {
        return cipherDestroyReceipts;
    }

    public List<XmlElement> getCustomerServiceMessages() {
        return customerServiceMessages;
    }

    /** Orders the user's client to destroy its encrypted messages up to time; the order's id. */
    public String orderCipherDestroy(String username, String time) {
        String id = "cipher-destroy-" + UUID.randomUUID();
        XmlElement properties = new XmlElement("properties").attr("xmlns", "http://www.jivesoftware.com/xmlns/xmpp/properties")
                .add(property("message.prop.id", id))
                .add(property("message.prop.type", "message.prop.type.ctrl"))
                .add(property("message.prop.ctrl.msgtype", "ciphertext_destroy"));
        XmlElement message = new XmlElement("message").attr("type", "chat").attr("id", id)
                .attr("from", "ciphertextdestroy." + domain).attr("to", username + "@" + domain)
                .add(new XmlElement("body").text(time)).add(properties);
        server.deliver(username + "@" + domain, message);
        return id;
    }

    private static XmlElement property(String name, String value) {
        return new XmlElement("property").add(new XmlElement("name").text(name))
                .add(new XmlElement("value").attr("type", "string").text(value));
    }

    private void remoteDestroy(String fromJid, XmlElement stanza) {
        String to = stanza.attr("to");
        String peer = to.substring(0, to.indexOf('@')) + "@" + domain;
        server.deliver(peer, stanza.attr("from", fromJid).attr("to", peer));
    }

    private void roomRemoteDestroy(String fromJid, XmlElement stanza) {
        XmlElement body = stanza.child("body");
        StandInMucService.Room room;
        try {
            room = body == null ? null : muc.getRoom(new JSONObject(body.getText()).getString("mucroom"));
        } catch (JSONException e) {
            room = null;
        }
        if (room == null) {
            return;
        }
        String sender = fromJid.substring(0, fromJid.indexOf('@'));
        stanza.attr("from", fromJid);
        for (String member : room.getMembers()) {
            if (!member.equals(sender)) {
                server.deliver(member + "@" + domain, stanza.attr("to", member + "@" + domain));
            }
        }
    }

    private void cipherDestroyReceipt(String fromJid, XmlElement stanza) throws IOException {
        XmlElement body = stanza.child("body");
        cipherDestroyReceipts.add(body == null ? "" : body.getText());
    }
}
