/*
 * Models a received element in the server-receipts namespace. The nested EmbeddedExtensionProvider
 * creates instances from incoming elements by copying their id, type and timestamp attributes.
 * toXML writes only the id back out, escaped by escapeAttr.
 */
package app.smack;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;

public class ReceiptExtension implements ExtensionElement {

    /**
     * Package-private and replaceable through setId; type and timestamp are fixed once the object
     * is constructed.
     */
    String receiptId;
    private String timestamp;
    private String type;

    public ReceiptExtension(String id, String type, String timestamp) {
        receiptId = id;
        this.type = type;
        this.timestamp = timestamp;
    }

    public String getId() {
        return receiptId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        receiptId = id;
    }

    @Override
    public String toXML() {
        // The id is XML-escaped and inserted between single quotes. A null id is written as the text "null".
        return "<received xmlns='http://messenger.example/protocol/xmpp/extend/server-receipts' id='" + escapeAttr(receiptId) + "'/>";
    }

    /**
     * Replaces the five XML special characters with entity references so the value can sit inside
     * a quoted attribute; for example a'b&c becomes a&apos;b&amp;c. A null value is returned as
     * null.
     */
    private static String escapeAttr(String value) {
        if (value == null) {
            return null;
        }
        // The length is only an initial capacity; the builder grows when entities lengthen the
        // text.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\'': sb.append("&apos;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public String getElementName() {
        return "received";
    }

    /**
     * This namespace is repeated as a literal in toXML, so both places must change together.
     */
    @Override
    public String getNamespace() {
        return "http://messenger.example/protocol/xmpp/extend/server-receipts";
    }

    public static class ReceiptExtensionProvider extends EmbeddedExtensionProvider<ReceiptExtension> {

        public ReceiptExtensionProvider() {
            super();
        }

        /**
         * Builds the receipt from the element's id, type and timestamp attributes.
         */
        @Override
        protected ReceiptExtension createReturnExtension(String currentElement,
                                                         String currentNamespace, Map<String, String> attributeMap,
                                                         List<? extends ExtensionElement> content) {
            // An absent attribute leaves the matching field null; the child content list is
            // ignored.
            String id = attributeMap.get("id");
            String type = attributeMap.get("type");
            String timestamp = attributeMap.get("timestamp");
            return new ReceiptExtension(id, type, timestamp);
        }
    }

}
