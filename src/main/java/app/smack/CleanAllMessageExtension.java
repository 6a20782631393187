/*
 * Models an "x" extension element in a fixed namespace that carries one text payload, stored
 * exactly as received. The nested provider copies each text event into the payload until the
 * closing "x" tag. toXML writes the same text back inside the element, and leaves the element
 * empty when there is no payload.
 */
package app.smack;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class CleanAllMessageExtension implements ExtensionElement {
    /**
     * These static fields are not final, and the provider's end-tag check reads elementName, so
     * changing it changes both serialisation and parsing.
     */
    public static String elementName="x";
    public static String namespace="http://akey.im/protocol/xmpp/presence/cleanmessage#cleanallmessageforuser";
    @Override
    public String getElementName() {
        return elementName;
    }

    public String getProtobuf() {
        return protobuf;
    }

    private String protobuf;


    @Override
    public String getNamespace() {
        return namespace;
    }



    protected void parseText(XmlPullParser parser) throws Exception {
        try{
            // Each call replaces the payload, so only the last text event before the end tag is
            // kept; a failure leaves the earlier value untouched.
            protobuf=parser.getText();
        }catch (Exception e){
        }
    }
    public static class CleanAllMessageExtensionProvider extends ExtensionElementProvider<CleanAllMessageExtension> {
        @Override
        public CleanAllMessageExtension parse(XmlPullParser parser, int initialDepth) throws Exception {
            CleanAllMessageExtension extension = new CleanAllMessageExtension();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    extension.parseText(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    // There is no break here, so the loop ends through its own condition once the
                    // tag matches.
                    if (parser.getName().equals(elementName)) {
                        done = true;
                    }
                }
            }
            return extension;
        }

    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName());
        buf.append(" xmlns=\"").append(getNamespace()).append("\">");
        // A null or empty payload produces an element with no content between the start and end
        // tags.
        if(!TextUtils.isEmpty(protobuf)){
            buf.append(protobuf);
        }
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }

}
