/*
 * Represents a server receipt extension: a received element in its own namespace, whose id
 * attribute carries receiptId.
 */
package app.smack;

import org.jivesoftware.smack.packet.ExtensionElement;

public class ServerReceiptExtension implements ExtensionElement {
    String receiptId = null;


    public String getId() {
        return receiptId;
    }

    public void setId(String receiptId) {
        this.receiptId = receiptId;
    }
    @Override
    public String toXML() {
        // receiptId is inserted as is, so an unset id is written as the literal text null.
        return "<received xmlns='http://chatserver.example/protocol/xmpp/extend/server-receipts' id='" + receiptId + "'/>";
    }

    @Override
    public String getElementName() {
        return "received";
    }

    @Override
    public String getNamespace() {
        return "http://chatserver.example/protocol/xmpp/extend/server-receipts";
    }
}
