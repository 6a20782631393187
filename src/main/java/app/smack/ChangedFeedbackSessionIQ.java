/*
 * Asks the server which feedback sessions changed after a given timestamp, and decodes the
 * protobuf reply. The timestamp constructor marks the packet as a get request addressed through
 * UserManager.getIQFromTo, and serialization writes the Base64-encoded request into a "req"
 * element. The provider builds an instance through the no-argument constructor, whose request flag
 * stays false, and hands every text event to parseResults. The decoded reply is read back with
 * getmMessageSyncResponse.
 */
package app.smack;

import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ChangedFeedbackSessionIQ extends AkeyBaseIQ {
    private final String logTag = "ChangedFeedbackSyncIQ";
    Akeychat.ChangedFeedbackSessionResponse response;
    private String responseText;
    private boolean isRequest;
    private long lastTimeStamp;


    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder iqChildElementXmlStringBuilder) {
        // Closes the child element's start tag; for an instance that is not a request nothing else
        // follows, so the element is empty.
        iqChildElementXmlStringBuilder.append(">");
        if (this.isRequest) {
            Akeychat.ChangedFeedbackSessionRequest.Builder requestBuilder = Akeychat.ChangedFeedbackSessionRequest.newBuilder();
            requestBuilder.setLastTimeStamp(this.lastTimeStamp);
            Log.debug("ChangedFeedbackSyncIQ", "changedMessageSyncRequestBuilder " + requestBuilder.build());
            // The request is turned into protobuf bytes and then into Base64 text so it can travel
            // as XML character data.
            String content = Base64Codec.encodeBytes(requestBuilder.build().toByteArray());
            iqChildElementXmlStringBuilder.optElement("req", content);
        }

        return iqChildElementXmlStringBuilder;
    }

    public Akeychat.ChangedFeedbackSessionResponse getmMessageSyncResponse() {
        return this.response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            this.responseText = parser.getText();
            // Decoding goes from Base64 text to bytes to the protobuf message. The message and its
            // result field are then passed to IqResponseUtils.dealIqResponseParam, and the
            // returned object replaces the field.
            this.response = Akeychat.ChangedFeedbackSessionResponse.parseFrom(Base64Codec.decode(this.responseText));
            this.response = (Akeychat.ChangedFeedbackSessionResponse) IqResponseUtils.dealIqResponseParam(this.response.getResult(), this.response);
            Log.debug("ChangedFeedbackSyncIQ", "changed_feedback_session:" + this.response);
        } catch (Exception e) {
            // The field is cleared on any failure, so a caller sees null instead of a message that
            // was only partly processed; a later successful text event can still set it again.
            this.response = null;
            e.printStackTrace();
        }

    }

    public ChangedFeedbackSessionIQ() {
        // Used by the provider; passing null as the FromToPair sets no addresses, and isRequest
        // stays false.
        super("changed_feedback_session", "http://akey.im/protocol/xmpp/iq/changed_feedback_session", (FromToPair) null);
    }

    public ChangedFeedbackSessionIQ(long lastTimeStamp) {
        super("changed_feedback_session", "http://akey.im/protocol/xmpp/iq/changed_feedback_session", UserManager.getIQFromTo());
        this.setType(Type.get);
        this.isRequest = true;
        this.lastTimeStamp = lastTimeStamp;
    }

    public static class ChangedFeedbackSessionProvider extends IQProvider {
        public ChangedFeedbackSessionProvider() {
        }

        /**
         * Each text event before the closing "changed_feedback_session" tag is decoded.
         */
        public IQ parse(XmlPullParser parser, int i) throws Exception {
            ChangedFeedbackSessionIQ iq = new ChangedFeedbackSessionIQ();
            boolean done = false;

            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("changed_feedback_session")) {
                    done = true;
                }
            }

            return iq;
        }
    }
}
