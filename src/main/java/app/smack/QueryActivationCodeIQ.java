/*
 * Builds and reads the queryactivationcode IQ, which looks up an activation code by order id using
 * a Base64-encoded protobuf payload. The one-argument constructor makes a get addressed to the
 * server's XMPP domain, and getIQChildElementBuilder encodes a QueryActivationCodeRequest under
 * req. QueryActivationCodeProvider creates a reply instance with the no-argument constructor and
 * passes each text event to parseResults, after which getmResponse returns the decoded
 * QueryActivationCodeResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class QueryActivationCodeIQ
        extends AkeyBaseIQ {
    /**
     * Raw reply text; reply instances echo it under result when serialised.
     */
    private String resultText;
    private final String logTag = QueryActivationCodeIQ.class.getSimpleName();
    /**
     * True only for instances built with an order id.
     */
    private boolean isRequest;
    private String orderId;
    private Akeychat.QueryActivationCodeResponse response;

    public QueryActivationCodeIQ(String orderId) {
        super("queryactivationcode", "http://akey.im/protocol/xmpp/iq/queryactivationcode");
        isRequest = true;
        this.orderId = orderId;
        setType(IQ.Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQ.IQChildElementXmlStringBuilder xml)
    {
        // Closes the opening child tag before req or result is added.
        xml.append(">");
        if (this.isRequest) {
            Akeychat.QueryActivationCodeRequest.Builder requestBuilder = Akeychat.QueryActivationCodeRequest.newBuilder();
            requestBuilder.setOrderId(orderId);
            xml.optElement("req", Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        } else {
            // Reply instances leave result out until resultText has been set.
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public Akeychat.QueryActivationCodeResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            // Decoding errors go to the catch and leave response unset on a fresh instance.
            response = Akeychat.QueryActivationCodeResponse.parseFrom(Base64Codec.decode(resultText));
            // The helper's return value, given the reply's result field, replaces the decoded
            // message.
            response = (Akeychat.QueryActivationCodeResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reply-side constructor: isRequest stays false and orderId null.
     */
    public QueryActivationCodeIQ() {
        super("queryactivationcode", "http://akey.im/protocol/xmpp/iq/queryactivationcode");
    }

    public static class QueryActivationCodeProvider
            extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth)
                throws Exception {
            QueryActivationCodeIQ newAddFriendIQ = new QueryActivationCodeIQ();
            boolean done = false;
            // Loops until the closing queryactivationcode tag; the last text event decoded wins.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    newAddFriendIQ.parseResults(parser);
                } else if ((eventType == XmlPullParser.END_TAG) &&
                        (parser.getName().equals("queryactivationcode"))) {
                    done = true;
                }
            }
            return newAddFriendIQ;
        }
    }
}
