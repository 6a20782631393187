/*
 * Builds and reads the activateuser IQ, whose payload is a Base64-encoded protobuf
 * ActivateUserRequest or ActivateUserResponse. The one-argument constructor makes an outgoing get
 * addressed to the server's XMPP domain, and getIQChildElementBuilder then encodes the activation
 * code under req. Incoming replies go through ActivateUserProvider, which creates an instance with
 * the no-argument constructor and passes each text event to parseResults, so the decoded reply can
 * be read from getmResponse once parsing is done.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ActivateUserIQ
        extends AkeyBaseIQ {
    /**
     * Raw Base64 reply text, kept so that a parsed instance can echo it back under result when
     * serialised.
     */
    private String resultText;
    private final String logTag = ActivateUserIQ.class.getSimpleName();
    /**
     * True only for instances made by the activation-code constructor; it decides whether
     * serialisation writes req or result.
     */
    private boolean isRequest;
    private String activationCode;
    private Akeychat.ActivateUserResponse response;

    public ActivateUserIQ(String activationCode) {
        super("activateuser", "http://akey.im/protocol/xmpp/iq/activateuser");
        isRequest = true;
        this.activationCode = activationCode;
        setType(IQ.Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQ.IQChildElementXmlStringBuilder xml)
    {
        // Closes the opening child tag that the builder has started, so that the elements after it
        // are nested inside.
        xml.append(">");
        if (this.isRequest) {
            Akeychat.ActivateUserRequest.Builder requestBuilder = Akeychat.ActivateUserRequest.newBuilder();
            requestBuilder.setActivationCode(activationCode);
            xml.optElement("req", Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        } else {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public Akeychat.ActivateUserResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            // A Base64 or protobuf decoding error goes to the catch below, which leaves response
            // unset on a fresh reply instance.
            response = Akeychat.ActivateUserResponse.parseFrom(Base64Codec.decode(resultText));
            // The return value of IqResponseUtils.dealIqResponseParam, called with the reply's
            // result field, replaces the decoded message.
            response = (Akeychat.ActivateUserResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.i(logTag, "we activate user result:" + response.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the provider for replies; isRequest stays false, so serialising writes result
     * instead of req.
     */
    public ActivateUserIQ() {
        super("activateuser", "http://akey.im/protocol/xmpp/iq/activateuser");
    }

    public static class ActivateUserProvider
            extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth)
                throws Exception {
            ActivateUserIQ newAddFriendIQ = new ActivateUserIQ();
            boolean done = false;
            // Reads events until the closing activateuser tag; each text event is decoded, so when
            // there are several text nodes the last one wins.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    newAddFriendIQ.parseResults(parser);
                } else if ((eventType == XmlPullParser.END_TAG) &&
                        (parser.getName().equals("activateuser"))) {
                    done = true;
                }
            }
            return newAddFriendIQ;
        }
    }
}
