/*
 * Sends one reviewer's result for a group room over the mucreview IQ and reads back the server's
 * MucReviewResponse. The six-argument constructor makes a set-type request addressed to the
 * configured XMPP domain. getIQChildElementBuilder nests reviewer, feedback and review items in a
 * UserMucReviewResult inside a MucReviewRequest and sends it Base64-encoded as req.
 * MucReviewProvider builds a reply with the no-argument constructor and passes each text node to
 * parseResults.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucReviewIq extends AkeyBaseIQ {
    /**
     * Left false by the no-argument constructor, so provider-built replies serialize the result
     * branch.
     */
    private boolean isRequest;
    private String roomName;
    private String reviewer;
    private long reviewId;
    private String feedback;
    /**
     * Package-visible and may be null; when it is null, no items are added to the reviewed result.
     */
    List<Akeychat.MucReviewItem> reviewItems;

    private Akeychat.MucReviewResponse response;

    private String resultXml;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder cachedBuilder) {
        cachedBuilder.append(">");
        if(isRequest) {
            Akeychat.MucReviewRequest.Builder builder = Akeychat.MucReviewRequest.newBuilder();
            builder.setMucroomname(roomName);
            builder.setMucReviewId(reviewId);
            Akeychat.UserMucReviewResult.Builder b = Akeychat.UserMucReviewResult.newBuilder();
            b.setReviewer(reviewer);
            b.setFeedback(feedback);
            if (reviewItems != null) {
                b.addAllMucReviewItemList(reviewItems);
            }
            builder.setMyReviewedResult(b.build());
            cachedBuilder.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            cachedBuilder.optElement("result", resultXml);
        }
        return cachedBuilder;
    }

    public Akeychat.MucReviewResponse getmResponse() {
        return response;
    }

    public String getmResult() {return resultXml;}

    /**
     * Stores the raw Base64 text for getmResult and for re-serialization, then decodes it into a
     * MucReviewResponse. That response is replaced by what dealIqResponseParam returns for its
     * result. Failures are printed and can leave the fields partly set.
     */
    protected void parseResults(XmlPullParser parser) throws Exception{
        try{
            resultXml = parser.getText();

            response = Akeychat.MucReviewResponse.parseFrom(Base64Codec.decode(resultXml));
            response = (Akeychat.MucReviewResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public static class MucReviewProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception{
            MucReviewIq mucReviewIq = new MucReviewIq();
            boolean done = false;
            // Stops at the closing mucreview tag; each text event before it reruns parseResults,
            // so the last one wins.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    mucReviewIq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("mucreview")) {
                        done = true;
                    }
                }
            }
            return mucReviewIq;
        }
    }

    public MucReviewIq() {
        super("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#review");
    }

    /**
     * The feedback argument becomes the feedback of the reviewed result; reviewId is sent
     * alongside the room name.
     */
    public MucReviewIq(String roomName, String reviewer, long reviewId, String feekback,
                       List<Akeychat.MucReviewItem> items) {
        super("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#review");
        this.roomName = roomName;
        this.reviewer = reviewer;
        this.reviewId = reviewId;
        this.feedback = feekback;
        this.isRequest = true;
        this.reviewItems = items;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }
}
