/*
 * Represents an x extension in the updatebot namespace that carries a bot info update presence
 * protobuf. The nested provider reads the element's text, decodes it with Base64Codec and parses
 * it into the presence that getBotInfoPresence exposes. toXML renders only a readable description,
 * not the encoded payload the provider expects.
 */
package app.smack;

import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class BotInfoUpdateExtension implements ExtensionElement {
    /**
     * These fields are public and not final, but the provider compares against the literal "x", so
     * reassigning ELEMENT_NAME does not change the tag where parsing stops.
     */
    public static String ELEMENT_NAME="x";
    public static String NAMESPACE="http://messenger.example/protocol/xmpp/iq/updatebot";
    private Akeychat.BotInfoUpdatePresence botInfoPresence;

    public BotInfoUpdateExtension() {
    }

    public Akeychat.BotInfoUpdatePresence getBotInfoPresence() {
        return botInfoPresence;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<")
                .append(getElementName())
                .append(" xmlns=\"")
                .append(getNamespace())
                .append("\">");
        // Writes the protobuf's toString text when a presence is set and otherwise this object's
        // default toString, so the output is never the encoded form the provider decodes.
        if(botInfoPresence!=null)
            sb.append("type:").append(botInfoPresence.toString());
        else sb.append("packet hash:").append(this);
        sb.append("</").append(getElementName()).append(">");
        return sb.toString();
    }

    public static class BotInfoUpdateProvider extends ExtensionElementProvider<BotInfoUpdateExtension> {

        @Override
        public BotInfoUpdateExtension parse(XmlPullParser parser, int initialDepth) throws Exception {
            BotInfoUpdateExtension ret=new BotInfoUpdateExtension();
            boolean done=false;
            // Any exception is logged and ends the loop, and the extension is returned with
            // whatever presence was set so far.
            while(!done){
                try {
                    int eventType=parser.next();
                    // getName is null on text events, which is why it is compared only once the
                    // event is END_TAG.
                    String tagName=parser.getName();
                    if(eventType==XmlPullParser.TEXT){
                        ret.botInfoPresence=parsePresence(parser.getText());
                    }else if(eventType==XmlPullParser.END_TAG && tagName.equals("x")){
                        done=true;
                    }
                } catch (Exception e) {
                    Log.w("UpdateBotPresence","parse excp");
                    e.printStackTrace();
                    done=true;
                }
            }
            return ret;
        }
        /**
         * Returns null when decoding or parsing fails, so a text node that fails after an earlier
         * good one resets the presence to null.
         */
        private Akeychat.BotInfoUpdatePresence parsePresence(String xml) throws Exception {
            Akeychat.BotInfoUpdatePresence ret=null;
            try {
                ret=Akeychat.BotInfoUpdatePresence.parseFrom(Base64Codec.decode(xml));
            }catch(Exception e){
                e.printStackTrace();
                Log.w("UpdateBotPresence","parse result excp");
            }
            return ret;
        }
    }
}
