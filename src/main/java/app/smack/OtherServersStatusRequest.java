package app.smack;

import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Queries the availability of the linked (interconnected) servers.
 */
public class OtherServersStatusRequest extends AkeyBaseIQ {
    private final String tag = OtherServersStatusRequest.class.getSimpleName();
    private boolean isRequest;

    private String resultText;
    private Akeychat.OtherServersStatusResponse response;

    /**
     * Used by the provider for a received reply: only the result text is written back out.
     */
    private OtherServersStatusRequest(boolean isRequest) {
        super("otherserversstatus", "http://akey.im/protocol/xmpp/iq/otherserversstatus");
        this.isRequest = isRequest;
    }

    /**
     * The to and from addresses come from fromToPair.
     */
    public OtherServersStatusRequest(FromToPair fromToPair) {
        super("otherserversstatus", "http://akey.im/protocol/xmpp/iq/otherserversstatus", fromToPair);
        setType(Type.get);
        isRequest = true;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        // Closes the child element's opening tag before the body is appended.
        buf.append(">");
        if (isRequest) {
            // The request carries no parameters of its own.
            buf.optElement("req", Base64Codec.encodeBytes("".getBytes()));
        } else {
            buf.optElement("result", resultText);
        }
        return buf;
    }

    public Akeychat.OtherServersStatusResponse getMResponse() {
        return response;
    }

    /**
     * On any failure the exception is printed and response keeps its previous value (null on a
     * fresh instance).
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            response = Akeychat.OtherServersStatusResponse.parseFrom(Base64Codec.decode(resultText));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.debug(tag, "we get result:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class OtherServersStatusRequestProvider extends IQProvider<IQ> {
        /**
         * Reads text nodes until the closing "otherserversstatus" tag.
         */
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            OtherServersStatusRequest iq = new OtherServersStatusRequest(false);
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("otherserversstatus")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
