/*
 * Reads the x extension in the sessiongrouptopmessageconfirm presence namespace, whose text is a
 * Base64-encoded GroupTopMessageConfirmPresence protobuf. GroupTopMessageConfirmProvider walks the
 * element, decodes each text event through parsePresence and stores the result on a new extension,
 * which getPresenceProtoData then returns. toXML produces a readable text form of that data, not
 * the Base64 payload that the provider reads.
 */
package app.smack;

import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class GroupTopMessageConfirmExtension implements ExtensionElement {
    public static String namespace = "http://akey.im/protocol/xmpp/presence/sessiongrouptopmessageconfirm";
    public static String elementName = "x";
    /**
     * Null when no text was seen or when decoding failed.
     */
    private Akeychat.GroupTopMessageConfirmPresence presenceProtoData;

    public static class GroupTopMessageConfirmProvider extends ExtensionElementProvider<GroupTopMessageConfirmExtension> {

        /**
         * Returns null instead of throwing when Base64 or protobuf decoding fails, so a bad
         * payload yields an extension with no data.
         */
        private Akeychat.GroupTopMessageConfirmPresence parsePresence(String content) throws Exception {
            Akeychat.GroupTopMessageConfirmPresence gtc = null;
            try {
                 gtc = Akeychat.GroupTopMessageConfirmPresence.parseFrom(Base64Codec.decode(content));
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("TopMsgConfirmPresence", "parse result excp");
            }
            return gtc;
        }

        @Override
        public GroupTopMessageConfirmExtension parse(XmlPullParser parser, int initialDepth) throws Exception {
            GroupTopMessageConfirmExtension ext = new GroupTopMessageConfirmExtension();
            boolean done = false;
            try {
                while (!done) {
                    int eventType = parser.next();
                    // Read on every event, but it is only compared on END_TAG events, where it
                    // holds the name of the closing tag.
                    String tagName = parser.getName();
                    if (eventType == XmlPullParser.TEXT) {
                        ext.presenceProtoData = parsePresence(parser.getText());
                    } else if (eventType == XmlPullParser.END_TAG && tagName.equals("x"))
                        done = true;
                }
            } catch (Exception e) {
                Log.w("TopMsgConfirmPresence", "parse excp");
                e.printStackTrace();
            }
            return ext;

        }
    }

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    public Akeychat.GroupTopMessageConfirmPresence getPresenceProtoData() {
        return presenceProtoData;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
        // Writes the protobuf's text form prefixed with type:; without data it writes the object's
        // default toString prefixed with packet hash:.
        if (presenceProtoData != null)
            sb.append("type:" + presenceProtoData.toString());
        else
            sb.append("packet hash:" + this.toString());
        sb.append("</").append(getElementName()).append(">");
        return sb.toString();


    }
}
