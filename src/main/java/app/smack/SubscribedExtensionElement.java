/*
 * Stanza extension carrying a Base64-encoded protobuf subscription message inside an x element.
 * The nested provider decodes the text node into the message, and getSubscribedMessage exposes it.
 * toXML produces only a readable summary for logging, not the encoded payload.
 */
package app.smack;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class SubscribedExtensionElement implements ExtensionElement {
    public static String elementName = "x";
    public static String namespace = "http://jabber.org/protocol/newsubscribe";
    private Akeychat.SubscribedMessage subscribedMessage;

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
        if (subscribedMessage != null) {
            sb.append("type:" + subscribedMessage.getType());
            sb.append(",subscriber:" + subscribedMessage.getSubscriber());
            sb.append(",and other info,ni xu yao de hua zi ji qu da yin ba");
        } else {
            // With no decoded message, the summary holds the object's default string form instead.
            sb.append("packet hash:" + this);
        }
        sb.append("</").append(getElementName()).append(">");

        return sb.toString();
    }

    public Akeychat.SubscribedMessage getSubscribedMessage() {
        return subscribedMessage;
    }

    public static class SubscribedMessageProvider extends ExtensionElementProvider<SubscribedExtensionElement> {

        /**
         * Returns null, after printing the stack trace, when the text is not valid Base64 or not a
         * valid message.
         */
        private Akeychat.SubscribedMessage decodeSubscribedMessage(String data) throws Exception {
            Akeychat.SubscribedMessage message = null;

            try {
                message = Akeychat.SubscribedMessage.parseFrom(Base64Codec.decode(data));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return message;
        }

        @Override
        public SubscribedExtensionElement parse(XmlPullParser parser, int i) throws Exception {
            SubscribedExtensionElement packetExtension = new SubscribedExtensionElement();
            boolean done = false;
            while (!done) {
                try {
                    int eventType = parser.next();
                    // getName is null for text events. The end-tag test below dereferences it only
                    // when the event is END_TAG.
                    String tag = parser.getName();
                    if (eventType == XmlPullParser.TEXT) {
                        packetExtension.subscribedMessage = decodeSubscribedMessage(parser.getText());
                    }
                    // Matches the literal x rather than the elementName field; the two are equal
                    // as declared.
                    if (eventType == XmlPullParser.END_TAG && tag.equals("x")) {
                        done = true;
                    }
                } catch (Exception e) {
                    // Any parser error ends the loop early and returns what was decoded so far,
                    // possibly a null message.
                    e.printStackTrace();
                    break;
                }
            }
            return packetExtension;
        }
    }
}
