/*
 * Builds and reads the mucreview query IQ, which asks for one review entry of a group chat room by
 * room name and review id. The two-argument constructor makes a get addressed to the server's XMPP
 * domain. getIQChildElementBuilder packs both values into a MucReviewInfoQueryRequest and writes
 * it Base64-encoded under req. MucReviewInfoQueryProvider builds a reply instance with the
 * no-argument constructor and passes each text event to parseResults. That method keeps the raw
 * text, returned by getmResult, and the decoded MucReviewInfoQueryResponse, returned by
 * getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucReviewInfoQueryIQ
        extends AkeyBaseIQ {
    private String resultText;
    /**
     * Set only by the two-argument constructor; it decides whether req or result is written.
     */
    private boolean isRequest;
    private Akeychat.MucReviewInfoQueryResponse response;
    /**
     * Sent as mucReviewId; it is zero on reply instances.
     */
    private long reviewId;
    private String mucRoomName;

    public MucReviewInfoQueryIQ(String mucRoomName, long reviewId) {
        super("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#query");
        this.mucRoomName = mucRoomName;
        this.reviewId = reviewId;
        isRequest = true;
        setType(IQ.Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQ.IQChildElementXmlStringBuilder xml)
    {
        // Closes the opening child tag so that req or result is nested inside it.
        xml.append(">");
        if (this.isRequest) {
            Akeychat.MucReviewInfoQueryRequest.Builder requestBuilder = Akeychat.MucReviewInfoQueryRequest.newBuilder();
            requestBuilder.setMucroomname(mucRoomName);
            requestBuilder.setMucReviewId(reviewId);
            xml.optElement("req", Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        } else {
            // Non-request instances echo the raw reply text under result; optElement leaves it
            // out while resultText is null.
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public Akeychat.MucReviewInfoQueryResponse getmResponse() {
        return response;
    }

    public String getmResult() {
        return resultText;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // The raw text is kept before decoding, so it survives a decoding failure.
            resultText = parser.getText();
            response = Akeychat.MucReviewInfoQueryResponse.parseFrom(Base64Codec.decode(resultText));
            // The helper's return value, given the reply's result field, replaces the decoded
            // message.
            response = (Akeychat.MucReviewInfoQueryResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            // Errors are only printed, and response keeps its previous value.
            e.printStackTrace();
        }
    }

    /**
     * On reply instances isRequest is false, mucRoomName is null and reviewId is 0.
     */
    public MucReviewInfoQueryIQ() {
        super("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#query");
    }

    public static class MucReviewInfoQueryProvider
            extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth)
                throws Exception {
            MucReviewInfoQueryIQ newAddFriendIQ = new MucReviewInfoQueryIQ();
            boolean done = false;
            // Reads events until the closing mucreview tag, decoding every text event on the way.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    newAddFriendIQ.parseResults(parser);
                } else if ((eventType == XmlPullParser.END_TAG) &&
                        (parser.getName().equals("mucreview"))) {
                    done = true;
                }
            }
            return newAddFriendIQ;
        }
    }
}
