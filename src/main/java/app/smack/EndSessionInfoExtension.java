/*
 * Carries an end-session info message in a stanza extension, with the element text holding a
 * Base64 protobuf EndSessionInfo. The provider collects that text through parseEndSessionInfo.
 * That method also swaps in a locally worded description when one exists for the returned code.
 * toXML writes the raw text back, so the extension serializes the same encoded form it received.
 */
package app.smack;

import ak.im.utils.AkeyChatUtils;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class EndSessionInfoExtension implements ExtensionElement {
    public static String elementName = "endsessioninfo";
    public static String namespace = "jabber:client";
    public static String httpBindNamespace = "http://jabber.org/protocol/httpbind";
    /**
     * Raw Base64 text as received, kept even when decoding fails.
     */
    String content;
    Akeychat.EndSessionInfo response = null;

    /**
     * A decode failure is swallowed without any log. Response then stays null on a fresh instance
     * while content still holds the text.
     */
    protected void parseEndSessionInfo(XmlPullParser parser) throws Exception {
        try {
            content = parser.getText();

            response = Akeychat.EndSessionInfo.parseFrom(Base64Codec.decode(content));
            // The code and its params are looked up through AkeyChatUtils. A null or empty result
            // keeps the server's own description.
            String localError = AkeyChatUtils.getLocalErrorByReturnCode(response.getCode(), response.getParams());
            if (!TextUtils.isEmpty(localError)) {
                response = Akeychat.EndSessionInfo.newBuilder(response).setDescription(localError).build();
            }
        } catch (Exception e) {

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

    public String getmContent() {
        return content;
    }

    public Akeychat.EndSessionInfo getmResponse() {
        return response;
    }

    @Override
    public CharSequence toXML() {
        StringBuilder sb = new StringBuilder();
        // Opening tag with its namespace. Empty or null content yields an element with nothing
        // between the tags.
        sb.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
        if (!TextUtils.isEmpty(content))
            sb.append(content);
        sb.append("</").append(getElementName()).append(">");

        return sb.toString();
    }

    public static class EndSessionInfoProvider extends ExtensionElementProvider<EndSessionInfoExtension> {

        @Override
        public EndSessionInfoExtension parse(XmlPullParser parser, int i) throws Exception {
            EndSessionInfoExtension packetExtension = new EndSessionInfoExtension();
            boolean done = false;

            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    packetExtension.parseEndSessionInfo(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals(EndSessionInfoExtension.elementName)) {
                    done = true;
                }
            }
            return packetExtension;
        }
    }
}
