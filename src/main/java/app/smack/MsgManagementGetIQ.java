/*
 * Builds and reads the messagemanagement get IQ, which carries a Base64-encoded
 * MessageManagementGetRequest or MessageManagementGetResponse. Callers pass a FromToPair for
 * addressing and a request builder. The builder is only built when the IQ is serialised, so any
 * changes made to it before sending are included. MsgManagementGetProvider creates a reply
 * instance with the private constructor and feeds text events to parseResults, and the decoded
 * reply is then read through getmMsgMgmtResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MsgManagementGetIQ
        extends AkeyBaseIQ {
    private String resultText;
    private Akeychat.MessageManagementGetResponse msgMgmtResponse;
    private boolean hasRequest;
    /**
     * Held by reference from the caller and built afresh on every serialisation.
     */
    Akeychat.MessageManagementGetRequest.Builder requestBuilder;
    private final String logTag = "QueryMsgManagementExtension";

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQ.IQChildElementXmlStringBuilder xml)
    {
        xml.append(">");
        if (hasRequest) {
            xml.optElement("req", Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        } else if (resultText != null) {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public Akeychat.MessageManagementGetResponse getmMsgMgmtResponse() {
        return msgMgmtResponse;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // The assignment inside the call stores the raw text before decoding, so resultText is
            // set even when decoding fails.
            msgMgmtResponse = Akeychat.MessageManagementGetResponse.parseFrom(Base64Codec.decode(resultText = parser.getText()));
            // The helper's return value, given the reply's result field, replaces the decoded
            // message.
            msgMgmtResponse = (Akeychat.MessageManagementGetResponse) IqResponseUtils.dealIqResponseParam(msgMgmtResponse.getResult(),msgMgmtResponse);
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.w("QueryMsgManagementExtension", "encounter excp in parse results" + e1.getMessage());
        }
    }

    private MsgManagementGetIQ() {
        super("messagemanagement", "http://akey.im/protocol/xmpp/iq/messagemanagement");
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // Even this reply-side constructor reads the current user from UserManager, so parsing a
        // reply needs that user to be available.
        setFrom(UserManager.getInstance().getUserMe().getJID());
        hasRequest = false;
    }

    /**
     * fromto must be non-null, because its getTo and getFrom supply the addressing.
     */
    public MsgManagementGetIQ(FromToPair fromto, Akeychat.MessageManagementGetRequest.Builder req) {
        super("messagemanagement", "http://akey.im/protocol/xmpp/iq/messagemanagement");
        setType(IQ.Type.get);
        setTo(fromto.getTo());
        setFrom(fromto.getFrom());
        hasRequest = true;
        this.requestBuilder = req;
    }

    public static class MsgManagementGetProvider
            extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth)
                throws Exception {
            MsgManagementGetIQ get = new MsgManagementGetIQ();
            boolean done = false;
            // Loops until the closing messagemanagement tag; each text event is decoded in turn,
            // so the last one wins.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    get.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if (name.equals("messagemanagement"))
                        done = true;
                }
            }
            return get;
        }
    }
}
