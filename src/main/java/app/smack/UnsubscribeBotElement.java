/*
 * Carries a bot-unsubscribe notice as an "x" extension element. UnsubscribeBotProvider reads the
 * element's text, Base64-decodes it into a BotUnSubscribePresence and stores it on a new element.
 * Callers read that message through getSubscribedMessage. toXML writes a readable dump of the
 * decoded message, or the object's default string when none was decoded, rather than the Base64
 * payload.
 */
package app.smack;

import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class UnsubscribeBotElement implements ExtensionElement {
    /**
     * These static fields are not final, so changing one changes the name and namespace reported
     * by every instance.
     */
    public static String elementName = "x";
    public static String namespace = "http://akey.im/protocol/xmpp/iq/unsubscribebot";


    private Akeychat.BotUnSubscribePresence presence;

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
        if (presence != null) {
            sb.append("type:" + presence.toString());
        } else {
            // With no decoded message, the object's default toString is written, such as its class
            // name and hash.
            sb.append("packet hash:" + this);
        }
        sb.append("</").append(getElementName()).append(">");
        return sb.toString();
    }

    public Akeychat.BotUnSubscribePresence getSubscribedMessage() {
        return presence;
    }

    public static class UnsubscribeBotProvider extends ExtensionElementProvider<UnsubscribeBotElement> {
        public UnsubscribeBotProvider() {
            super();
        }

        /**
         * Returns null when decoding or parsing fails, so the element is left with a null presence
         * instead of failing the provider.
         */
        private Akeychat.BotUnSubscribePresence parsePresence(String s) throws Exception {
            Akeychat.BotUnSubscribePresence msg = null;
            try {
                byte[] content = Base64Codec.decode(s);
                msg = Akeychat.BotUnSubscribePresence.parseFrom(content);

            } catch (Exception e) {
                e.printStackTrace();
                Log.w("UnfollowBotPresence", "parse result excp");
            }
            return msg;
        }

        @Override
        public UnsubscribeBotElement parse(XmlPullParser parser, int i) throws Exception {
            UnsubscribeBotElement element = new UnsubscribeBotElement();
            boolean done = false;
            while (!done) {
                try {
                    int eventType = parser.next();
                    // For TEXT events getName returns null; only the END_TAG branch compares it,
                    // so that null is never dereferenced.
                    String name = parser.getName();
                    if (eventType == XmlPullParser.TEXT) {
                        element.presence = parsePresence(parser.getText());
                    } else if (eventType == XmlPullParser.END_TAG && name.equals("x")) {
                        done = true;
                    }
                } catch (Exception e) {
                    Log.w("UnfollowBotPresence", "parse excp");
                    e.printStackTrace();
                    // Any parser error ends the loop, and the element is returned as far as it was
                    // built, possibly without a presence.
                    break;
                }
            }
            return element;
        }
    }

}
