/*
 * Asks the server for a group session's unconfirmed top messages starting at a given sequence
 * number, and decodes the protobuf reply. The three-argument constructor stores the session id,
 * sequence number and count, and marks the packet as a get addressed to the server domain.
 * Serialization encodes these values as a Base64 "req" element. The provider creates a bare
 * instance and decodes each text event through parseResults, and callers read the reply and the
 * original query values through the getters.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class GroupTopMessageQueryIQ extends AkeyBaseIQ {
    private Akeychat.GroupUnconfirmedTopMessageGetResponse response;
    private String responseText;
    private boolean isRequest;
    private String sessionId;
    private long messageSeqNo;
    /**
     * This value is sent as the request's len field, and getmOffset returns the same number.
     */
    private long offset;

    public GroupTopMessageQueryIQ(String sessionId, long messageSeqNo, long offset) {
        super("sessiongrouptopmessagequery", "http://akey.im/protocol/xmpp/iq/sessiongrouptopmessagequery");
        this.isRequest = true;
        this.sessionId = sessionId;
        this.messageSeqNo = messageSeqNo;
        this.offset = offset;
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder iqChildElementXmlStringBuilder) {
        iqChildElementXmlStringBuilder.append(">");
        if (this.isRequest) {
            // Logs the three query values joined by "|"; for example, session "s1", sequence
            // number 42 and offset 20 give "s1|42|20".
            Log.d("QueryUnconfirmedTopMsgIQ", this.sessionId + "|" + this.messageSeqNo + "|" + this.offset);
            Akeychat.GroupUnconfirmedTopMessageGetRequest.Builder requestBuilder = Akeychat.GroupUnconfirmedTopMessageGetRequest.newBuilder();
            requestBuilder.setSessionId(this.sessionId);
            requestBuilder.setMessageSeqNo(this.messageSeqNo);
            requestBuilder.setLen(this.offset);
            iqChildElementXmlStringBuilder.optElement("req", Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        } else {
            // An instance built by the provider has isRequest false and writes a fixed text as
            // "result" in place of a query.
            iqChildElementXmlStringBuilder.optElement("result", "pull some messages ");
        }

        return iqChildElementXmlStringBuilder;
    }

    /**
     * On a provider-built instance this getter and the two below return 0 or null, because only
     * the request constructor sets the values.
     */
    public long getmOffset() {
        return this.offset;
    }

    public Akeychat.GroupUnconfirmedTopMessageGetResponse getmResponse() {
        return this.response;
    }

    public long getmSeqNO() {
        return this.messageSeqNo;
    }

    public String getmSessionId() {
        return this.sessionId;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            this.responseText = parser.getText();
            // The Base64 text is decoded to bytes and parsed into the reply. The reply is then
            // replaced by whatever IqResponseUtils.dealIqResponseParam returns for it and its
            // result field.
            this.response = Akeychat.GroupUnconfirmedTopMessageGetResponse.parseFrom(Base64Codec.decode(this.responseText));
            this.response = (Akeychat.GroupUnconfirmedTopMessageGetResponse) IqResponseUtils.dealIqResponseParam(this.response.getResult(), this.response);
        } catch (Exception e) {
            // On failure the exception is only printed, so response keeps its previous value,
            // which is null if nothing has decoded yet.
            e.printStackTrace();
        }

    }

    public GroupTopMessageQueryIQ() {
        super("sessiongrouptopmessagequery", "http://akey.im/protocol/xmpp/iq/sessiongrouptopmessagequery");
    }

    public static class GroupTopMessageQueryProvider extends IQProvider {
        public GroupTopMessageQueryProvider() {
        }

        /**
         * Each text event inside the element is decoded separately.
         */
        public IQ parse(XmlPullParser parser, int i) throws Exception {
            GroupTopMessageQueryIQ iq = new GroupTopMessageQueryIQ();
            boolean done = false;

            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    // Every text event reported inside the element goes to parseResults, and the
                    // last successful decode is the one that remains.
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("sessiongrouptopmessagequery")) {
                    done = true;
                }
            }

            return iq;
        }
    }
}
