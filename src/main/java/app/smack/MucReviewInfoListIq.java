/*
 * Lists the reviews of a group. The request constructor makes a get IQ whose req child holds a
 * Base64-encoded MucReviewInfoListRequest. The provider builds a reply from the no-argument
 * constructor, passes each text node to parseResults and exposes the decoded response through
 * getmResponse.
 */
package app.smack;

import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

import codec.Base64Codec;

/**
 * Lists the reviews of a group (get; req: MucReviewInfoListRequest with the room's simple name);
 * the reply's result decodes to MucReviewInfoListResponse.
 */
public class MucReviewInfoListIq extends AkeyBaseIQ {
    /**
     * MucReviewLaunchIq uses the same element name, and only the namespace differs; the provider
     * stops at the closing tag with this name.
     */
    public static final String ELEMENT = "mucreview";
    public static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/mucreview#list";
    private static final String TAG = "MucReviewInfoListIq";

    private String roomName;
    /**
     * Only the request constructor sets this; a reply keeps false and writes back its result text
     * instead.
     */
    private boolean isRequest;
    private String resultText;
    private Akeychat.MucReviewInfoListResponse response;

    public MucReviewInfoListIq(String roomName, FromToPair pair) {
        super(ELEMENT, NAMESPACE, pair);
        setType(IQ.Type.get);
        this.roomName = roomName;
        this.isRequest = true;
    }

    public MucReviewInfoListIq() {
        super(ELEMENT, NAMESPACE);
    }

    public Akeychat.MucReviewInfoListResponse getmResponse() {
        return response;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Completes the element's opening tag so that req or result is nested inside it.
        xml.append(">");
        if (isRequest) {
            Akeychat.MucReviewInfoListRequest.Builder b = Akeychat.MucReviewInfoListRequest.newBuilder();
            // A null room name is sent as an empty string, because protobuf setters reject null.
            b.setMucroomname(roomName == null ? "" : roomName);
            xml.optElement("req", Base64Codec.encodeBytes(b.build().toByteArray()));
        } else if (resultText != null) {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            resultText = parser.getText();
            // A decode or parse failure jumps to the catch, so response keeps its earlier value,
            // which is null on a fresh reply.
            response = Akeychat.MucReviewInfoListResponse.parseFrom(Base64Codec.decode(resultText));
            response = (Akeychat.MucReviewInfoListResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            Log.w(TAG, "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class MucReviewInfoListIqProvider extends IQProvider<IQ> {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucReviewInfoListIq iq = new MucReviewInfoListIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                // Text nodes are parsed in turn, so a later one overwrites resultText and, if it
                // decodes, response.
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName())) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
