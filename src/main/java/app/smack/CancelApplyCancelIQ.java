/*
 * Sends the canceluserapplycancel get to the server's XMPP domain and reads back a protobuf
 * answer. The request has no protobuf fields, so <req> carries only the Base64 form of zero bytes.
 * The nested provider creates an instance and walks the stanza until the closing
 * canceluserapplycancel tag. It passes each text node to parseResults, which decodes it into a
 * CancelUserApplyCancelResponse and then replaces that with the value
 * IqResponseUtils.dealIqResponseParam returns.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class CancelApplyCancelIQ extends AkeyBaseIQ {
    private final String logTag = CancelApplyCancelIQ.class.getSimpleName();
    /**
     * Starts true and selects the <req> branch when serialising. The other branch writes
     * resultText under <result>.
     */
    private boolean isRequest = true;
    private Akeychat.CancelUserApplyCancelResponse response;
    private String resultText;
    public static class CancelApplyCancelIQProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int i) throws Exception {
            CancelApplyCancelIQ iq = new CancelApplyCancelIQ();
            boolean done = false;

            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    // parse the text node containing the result.
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("canceluserapplycancel")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }
    public CancelApplyCancelIQ(){
        super("canceluserapplycancel",
                "http://akey.im/protocol/xmpp/iq/canceluserapplycancel");
        setType(Type.get);
        // Both constructors address the configured server's domain, and that domain is read at
        // construction time.
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    // the two arguments are not used
    public CancelApplyCancelIQ(String first, String second){
        super("canceluserapplycancel",
                "http://akey.im/protocol/xmpp/iq/canceluserapplycancel");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest) {
            //pb 为空直接base64一下
            String history = "";
            xml.optElement("req", Base64Codec.encodeBytes(history.getBytes()));
        } else {
            xml.optElement("result", resultText);
        }
        return xml;
    }
    public Akeychat.CancelUserApplyCancelResponse getmResponse() {
        return response;
    }

    /**
     * Decode and protobuf errors are printed and swallowed. getmResponse therefore returns null
     * when no text node could be decoded.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            response =  Akeychat.CancelUserApplyCancelResponse.parseFrom(Base64Codec.decode(resultText));
            response = (Akeychat.CancelUserApplyCancelResponse) IqResponseUtils.dealIqResponseParam(response.getResult(),response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
