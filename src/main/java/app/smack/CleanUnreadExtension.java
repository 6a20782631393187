/*
 * Represents the x extension in the cleanunread presence namespace and holds its text body as an
 * undecoded string. CleanUnreadProvider reads the element's text into a new instance, and toXML
 * writes that same text back between the x tags. The body is left empty when no text was read.
 */
package app.smack;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class CleanUnreadExtension implements ExtensionElement {
    public static String namespace = "http://akey.im/protocol/xmpp/presence/session#cleanunread";
    public static String elementName = "x";
    /**
     * Raw text body of the element; it stays null until parseText sets it.
     */
    private String protobuf;

    protected void parseText(XmlPullParser parser) throws Exception {
        try {
            // Any exception here is ignored, so protobuf keeps whatever value it held before.
            protobuf = parser.getText();
        } catch (Exception exception) {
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

    public String getProtobuf() {
        return protobuf;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
        // The stored text is appended as-is, without escaping, so it must already be valid element
        // content.
        if (!TextUtils.isEmpty(protobuf))
            sb.append(this.protobuf);
        sb.append("</").append(getElementName()).append(">");
        return sb.toString();
    }

    public static class CleanUnreadProvider
            extends ExtensionElementProvider<CleanUnreadExtension> {
        @Override
        public CleanUnreadExtension parse(XmlPullParser parser, int initialDepth)
                throws Exception {
            CleanUnreadExtension receipt = new CleanUnreadExtension();
            boolean done = false;
            // Stops at the first closing x tag; each text event before it overwrites protobuf, so
            // the last one is kept.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    receipt.parseText(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if (name.equals(CleanUnreadExtension.elementName))
                        done = true;
                }
            }
            return receipt;
        }
    }
}
