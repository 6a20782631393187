/*
 * Builds a get request that asks the server for a batch of messages from several sessions in one
 * round trip, and decodes the matching batch reply. The list constructor stores tuples of session
 * id, starting sequence number and length. When the packet is serialized, each tuple becomes one
 * entry of a protobuf bulk request, which is written Base64 encoded into a "req" element. Incoming
 * packets go through the nested provider, which creates an instance with the no-argument
 * constructor and feeds every text event to parseResults, leaving the decoded reply for
 * getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.CommonUtils;
import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class BulkFeedbackSessionMessageIQ extends AkeyBaseIQ {
    /**
     * Each entry must hold a String session id at index 0, a Long sequence number at index 1 and a
     * Long length at index 2; other types make the casts in getIQChildElementBuilder throw
     * ClassCastException, and a null at index 1 or 2 throws when it is unboxed.
     */
    private ArrayList<Object[]> requests;
    private Akeychat.ChatSessionMessageGetBulkResponse response;
    private String sessionId;
    private long messageSeqNo;
    private long len;
    private String responseText;
    private boolean pulling;

    public BulkFeedbackSessionMessageIQ(ArrayList<Object[]> sessions) {
        super("bulk_feedback_session_message", "http://akey.im/protocol/xmpp/iq/bulk_feedback_session_message");
        new ArrayList<>();
        // Only this constructor sets the flag, so an instance made by the provider serializes the
        // "result" branch instead of a request.
        this.pulling = true;
        this.requests = sessions;
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder iqChildElementXmlStringBuilder) {
        iqChildElementXmlStringBuilder.append(">");
        if (this.pulling) {
            Akeychat.ChatSessionMessageGetBulkRequest.Builder requestBuilder = Akeychat.ChatSessionMessageGetBulkRequest.newBuilder();

            for (Object[] msg : this.requests) {
                // These fields are overwritten on every pass, so after serialization they hold the
                // last tuple's values; an empty list leaves them untouched and sends a request
                // with no entries.
                this.sessionId = (String) msg[0];
                // The sequence number goes through CommonUtils.cut32Protobuf before it is placed
                // in the request.
                this.messageSeqNo = CommonUtils.cut32Protobuf((Long) msg[1]);
                this.len = (long) msg[2];
                Akeychat.GetSessionMessage.Builder sessionMessage = Akeychat.GetSessionMessage.newBuilder();
                sessionMessage.setSessionId(this.sessionId);
                sessionMessage.setMessageSeqNo(this.messageSeqNo);
                sessionMessage.setLen(this.len);
                requestBuilder.addGetMsg(sessionMessage);
            }

            Log.debug("PullFeedbackSessionMessage", "req " + requestBuilder.build());
            // The request is built a second time from the same builder, so it carries exactly the
            // entries that were logged above.
            iqChildElementXmlStringBuilder.optElement("req", Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        } else {
            iqChildElementXmlStringBuilder.optElement("result", "pull some messages ");
        }

        return iqChildElementXmlStringBuilder;
    }

    public Akeychat.ChatSessionMessageGetBulkResponse getmResponse() {
        return this.response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            this.responseText = parser.getText();
            // A later text event replaces this value; if decoding throws, the exception is only
            // printed and the previous response, null on a fresh instance, stays in place.
            this.response = Akeychat.ChatSessionMessageGetBulkResponse.parseFrom(Base64Codec.decode(this.responseText));
            this.response = (Akeychat.ChatSessionMessageGetBulkResponse) IqResponseUtils.dealIqResponseParam(this.response.getResult(), this.response);
            Log.debug("PullFeedbackSessionMessage", "rep " + this.response);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public BulkFeedbackSessionMessageIQ() {
        super("bulk_feedback_session_message", "http://akey.im/protocol/xmpp/iq/bulk_feedback_session_message");
        this.requests = new ArrayList();
    }

    public static class BulkFeedbackSessionMessageProvider extends IQProvider {
        public BulkFeedbackSessionMessageProvider() {
        }

        /**
         * Every text event before the closing tag is decoded on its own.
         */
        public IQ parse(XmlPullParser parser, int i) throws Exception {
            BulkFeedbackSessionMessageIQ iq = new BulkFeedbackSessionMessageIQ();
            boolean done = false;

            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("bulk_feedback_session_message")) {
                    done = true;
                }
            }

            return iq;
        }
    }
}
