/*
 * Starts a review in a group. The request constructor makes a set IQ whose req child is a
 * Base64-encoded MucReviewLaunchRequest built from the room name, the subject and the items. The
 * provider builds a reply from the no-argument constructor and runs every text node through
 * parseResults, and getmResponse returns the decoded MucReviewLaunchResponse.
 */
package app.smack;

import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

import codec.Base64Codec;

import java.util.List;

/**
 * Starts a review in a group (set; req: MucReviewLaunchRequest with the room's simple name, the
 * subject and the items to score); the reply's result decodes to MucReviewLaunchResponse.
 */
public class MucReviewLaunchIq extends AkeyBaseIQ {
    public static final String ELEMENT = "mucreview";
    public static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/mucreview#launch";
    private static final String TAG = "MucReviewLaunchIq";

    private String roomName;
    private String subject;
    /**
     * May be null, and then the request carries no review items.
     */
    private List<Akeychat.MucReviewItem> items;
    /**
     * The flag is false in a reply, so that reply writes back its result text rather than a new
     * req.
     */
    private boolean isRequest;
    private String resultText;
    private Akeychat.MucReviewLaunchResponse response;

    public MucReviewLaunchIq(String roomName, String subject, List<Akeychat.MucReviewItem> items, FromToPair pair) {
        super(ELEMENT, NAMESPACE, pair);
        setType(IQ.Type.set);
        this.roomName = roomName;
        this.subject = subject;
        this.items = items;
        this.isRequest = true;
    }

    public MucReviewLaunchIq() {
        super(ELEMENT, NAMESPACE);
    }

    public Akeychat.MucReviewLaunchResponse getmResponse() {
        return response;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.MucReviewLaunchRequest.Builder b = Akeychat.MucReviewLaunchRequest.newBuilder();
            // A null room name or subject is sent as an empty string, because protobuf setters
            // reject null.
            b.setMucroomname(roomName == null ? "" : roomName);
            b.setSubject(subject == null ? "" : subject);
            // A null list is skipped rather than passed to addAll.
            if (items != null) {
                b.addAllMucReviewItemList(items);
            }
            xml.optElement("req", Base64Codec.encodeBytes(b.build().toByteArray()));
        } else if (resultText != null) {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            resultText = parser.getText();
            // If decoding or parsing throws, a warning is logged and response keeps its earlier
            // value, while resultText already holds the raw text.
            response = Akeychat.MucReviewLaunchResponse.parseFrom(Base64Codec.decode(resultText));
            // The result code and the parsed response go to IqResponseUtils.dealIqResponseParam,
            // whose return value replaces response; the cast narrows it back to this type.
            response = (Akeychat.MucReviewLaunchResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            Log.w(TAG, "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class MucReviewLaunchIqProvider extends IQProvider<IQ> {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucReviewLaunchIq iq = new MucReviewLaunchIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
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
