/*
 * Queries a user's status with a get IQ from the current user to the server domain, carrying a
 * UserStatusResquest protobuf with the username, Base64-encoded in a req element. The nested
 * provider uses the private constructor and passes each text event of the reply to parseResults.
 * parseResults decodes a UserStatusResponse and filters it through
 * IqResponseUtils.dealIqResponseParam before getmResponse exposes it.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class UserStatusIQ extends BaseIQ {
    private Akeychat.UserStatusResponse response;
    private String result;
    private String username;
    /**
     * Chooses between writing a request and echoing a parsed result; only the public constructor
     * sets it to true.
     */
    private boolean sendRequest;

    /**
     * The username must be non-null, since the generated protobuf setter rejects null when the
     * child element is built.
     */
    public UserStatusIQ(String username) {
        super("get_user_status", "http://messenger.example/protocol/xmpp/iq/get_user_status");
        this.setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.sendRequest = true;
        this.username = username;
    }

    /**
     * Reply holder for the provider; it still calls UserManager for the sender, so a current user
     * must be available while parsing.
     */
    private UserStatusIQ() {
        super("get_user_status", "http://messenger.example/protocol/xmpp/iq/get_user_status");
        this.setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.sendRequest = false;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        buf.append(">");
        if (this.sendRequest) {
            Akeychat.UserStatusResquest.Builder builder = Akeychat.UserStatusResquest.newBuilder();
            builder.setUsername(username);
            buf.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else if (result != null) {
            buf.optElement("result", this.result);
        }

        return buf;
    }

    public Akeychat.UserStatusResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // The parser is on a TEXT event, so getText returns the Base64 payload. A decode
            // failure is printed, and response keeps its earlier value, null if nothing decoded
            // before.
            this.result = parser.getText();
            this.response = Akeychat.UserStatusResponse.parseFrom(Base64Codec.decode(this.result));
            // The processed response returned by dealIqResponseParam replaces the raw decoded one.
            response = (Akeychat.UserStatusResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.debug("QueryFeedbackUserStatus", "resp " + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class UserStatusProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            UserStatusIQ result = new UserStatusIQ();
            boolean bFinished = false;
            // Loops until the closing get_user_status tag, decoding every text event found inside
            // it.
            while (!bFinished) {
                int eventType = parser.next();
                switch (eventType) {
                    case XmlPullParser.TEXT:
                        result.parseResults(parser);
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("get_user_status")) {
                            bFinished = true;
                        }
                }
            }

            return result;
        }
    }
}
