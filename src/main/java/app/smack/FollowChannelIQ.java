/*
 * Builds and reads the subscribechannel IQ, which subscribes to a channel by its inner id. The
 * public constructor makes a set request from the current user's JID to the server's XMPP domain,
 * and getIQChildElementBuilder encodes a SubscribeChannelRequest under req. FollowChannelProvider
 * builds a reply instance through the private constructor and hands each text event to
 * parseResults. That method keeps both the raw Base64 text, returned by getResult, and the decoded
 * SubscribeChannelResponse, returned by getmProtoResponse.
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

public class FollowChannelIQ
        extends AkeyBaseIQ {
    private String resultText;
    private final String logTag = "FollowChannelIQ";
    /**
     * False on reply instances, which then write the raw result text, or an empty body when no
     * text has been read.
     */
    private boolean isRequest;
    /**
     * Null on reply instances; only request serialisation reads it.
     */
    private final String channelId;
    /**
     * Decoded reply, visible within the package; it stays null if no text was parsed or decoding
     * failed.
     */
    Akeychat.SubscribeChannelResponse subscribeResponse;

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQ.IQChildElementXmlStringBuilder xml)
    {
        xml.append(">");
        if (this.isRequest) {
            Akeychat.SubscribeChannelRequest.Builder requestBuilder = Akeychat.SubscribeChannelRequest.newBuilder();
            requestBuilder.setInnerId(channelId);
            xml.optElement("req", Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        } else if (resultText != null) {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public String getResult() {
        return resultText;
    }

    public Akeychat.SubscribeChannelResponse getmProtoResponse() {
        return subscribeResponse;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // The text is stored before decoding, so getResult still returns it even when decoding
            // throws.
            this.resultText = parser.getText();
            Log.i("FollowChannelIQ", "start parse result follow:" + resultText);
            subscribeResponse = Akeychat.SubscribeChannelResponse.parseFrom(Base64Codec.decode(resultText));
            // The helper's return value, given the reply's result field, replaces the decoded
            // message.
            subscribeResponse = (Akeychat.SubscribeChannelResponse) IqResponseUtils.dealIqResponseParam(subscribeResponse.getResult(), subscribeResponse);
        } catch (Exception excp) {
            // A failure is only logged, and the provider still returns the IQ with whatever fields
            // were set.
            Log.w("FollowChannelIQ", "encounter excp in parse results" + excp.getMessage());
        }
    }

    private FollowChannelIQ() {
        super("subscribechannel", "http://akey.im/protocol/xmpp/iq/subscribechannel");
        channelId = null;
    }

    public FollowChannelIQ(String channelId) {
        super("subscribechannel", "http://akey.im/protocol/xmpp/iq/subscribechannel");
        setType(IQ.Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // Construction needs a current user from UserManager in order to fill the from address.
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.channelId = channelId;
        this.isRequest = true;
    }

    public static class FollowChannelProvider
            extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth)
                throws Exception {
            FollowChannelIQ newAddFriendIQ = new FollowChannelIQ();
            boolean done = false;
            // Loops until the closing subscribechannel tag; later text events overwrite earlier
            // ones.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    newAddFriendIQ.parseResults(parser);
                } else if ((eventType == XmlPullParser.END_TAG) &&
                        (parser.getName().equals("subscribechannel"))) {
                    done = true;
                }
            }
            return newAddFriendIQ;
        }
    }
}
