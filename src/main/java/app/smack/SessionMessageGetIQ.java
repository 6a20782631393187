/*
 * Asks the server for a run of messages from one chat session, given a session id, a start
 * sequence number and a length, and decodes the protobuf reply. The three-argument constructor
 * builds the outgoing get IQ. The provider builds an empty instance, passes each text node in the
 * element to parseResults, and the result is read through getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.CommonUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class SessionMessageGetIQ extends AkeyBaseIQ {
    private static final String elementName = "sessionmessage";
    private static final String namespace = "http://akey.im/protocol/xmpp/iq/sessionmessage";
    private Akeychat.ChatSessionMessageGetResponse response;
    private String responseText;
    private String sessionId;
    private long messageSeqNo;
    private long length;
    /**
     * True only for outgoing requests. Reply instances serialize a fixed "result" text instead of
     * a request.
     */
    private boolean fetchRequest;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (fetchRequest) {
            Akeychat.ChatSessionMessageGetRequest.Builder builder = Akeychat.ChatSessionMessageGetRequest.newBuilder();
            builder.setSessionId(sessionId);
            builder.setMessageSeqNo(messageSeqNo);
            builder.setLen(length);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            xml.optElement("result", "pull some messages ");
        }
        return xml;
    }

    public Akeychat.ChatSessionMessageGetResponse getmResponse() {
        return response;
    }

    /**
     * Failures only print a stack trace. Response then keeps its earlier value, or the raw decoded
     * message if only the post-processing step threw.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {

        try {
            responseText = parser.getText();
            response = Akeychat.ChatSessionMessageGetResponse.parseFrom(Base64Codec.decode(responseText));
            response = (Akeychat.ChatSessionMessageGetResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SessionMessageGetIQ(String sessionId, long messageSeqNo, long length) {
        super(elementName, namespace);
        this.fetchRequest = true;
        this.sessionId = sessionId;
        // The sequence number goes through CommonUtils.cut32Protobuf before it is stored, so the
        // request carries that adjusted value rather than the caller's.
        this.messageSeqNo = CommonUtils.cut32Protobuf(messageSeqNo);
        this.length = length;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public SessionMessageGetIQ() {
        super(elementName, namespace);
    }

    public static class SessionMessageProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int i) throws Exception {

            SessionMessageGetIQ iqPacket = new SessionMessageGetIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    iqPacket.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals(elementName)) {
                    done = true;
                }
            }
            return iqPacket;
        }
    }
}
