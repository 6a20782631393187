/*
 * Builds and parses the IQ set that closes a review in a multi-user chat room, identified by room
 * name and review id. The two-argument constructor makes a request whose req element is a
 * Base64-encoded MucReviewCloseRequest. The nested provider builds a bare instance with the
 * no-argument constructor and passes each text node inside the mucreview element to parseResults.
 * parseResults keeps the raw text for getmResult and the decoded MucReviewCloseResponse for
 * getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucReviewCloseIq extends AkeyBaseIQ {
    private boolean isRequest;

    private String mucRoomName;
    private long reviewId;

    private String resultText;
    private Akeychat.MucReviewCloseResponse response;

    /**
     * Needs the app config singleton to hold a server, because the target is its XMPP domain. No
     * sender address is set here.
     */
    public MucReviewCloseIq(String mucRoomName, long reviewId){
        super("mucreview", "http://chatserver.example/protocol/xmpp/iq/mucreview#close");
        this.mucRoomName = mucRoomName;
        this.reviewId = reviewId;
        isRequest = true;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        buf.append(">");
        if(isRequest){
            Akeychat.MucReviewCloseRequest.Builder builder = Akeychat.MucReviewCloseRequest.newBuilder();
            builder.setMucroomname(mucRoomName);
            builder.setMucReviewId(reviewId);
            buf.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        }else{
            buf.optElement("result",resultText);
        }
        return buf;
    }

    public Akeychat.MucReviewCloseResponse getmResponse()
    {
        return response;
    }

    public String getmResult()
    {
        return resultText;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            response = Akeychat.MucReviewCloseResponse.parseFrom(Base64Codec.decode(resultText));
            // The value returned by IqResponseUtils.dealIqResponseParam replaces the parsed
            // response. A failure in either step is only printed, leaving response as last
            // assigned.
            response = (Akeychat.MucReviewCloseResponse) IqResponseUtils.dealIqResponseParam(response.getResult(),response);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Leaves isRequest false and the type unset, so an instance built by the provider serialises
     * its result text rather than a request.
     */
    public MucReviewCloseIq(){
        super("mucreview", "http://chatserver.example/protocol/xmpp/iq/mucreview#close");
    }

    public static class MucReviewCloseProvider extends IQProvider {
        public MucReviewCloseProvider(){

        }

        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucReviewCloseIq mucReviewIq = new MucReviewCloseIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    mucReviewIq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("mucreview")) {
                    done = true;
                }
            }
            return mucReviewIq;
        }
    }
}
