/*
 * Deletes a chat session by sending a session#delete IQ of type get from the current user's JID to
 * the server's XMPP domain. The public constructor takes the session ID, which is wrapped in a
 * ChatSessionDeleteRequest and Base64-encoded under <req>. The provider builds a reply through the
 * private constructor and reads until the closing session tag. parseResults decodes each text node
 * into the ChatSessionDeleteResponse that getmDelSessionResult returns.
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

public class DeleteSessionIQ extends AkeyBaseIQ {

    private final String logTag = "DeleteSessionExtension";
    /**
     * Null marks a parsed reply. For a reply, getIQChildElementBuilder writes no <req>, only the
     * closing > of the child element.
     */
    private final String sessionId;
    private Akeychat.ChatSessionDeleteResponse response;
    public static class DeleteSessionIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            DeleteSessionIQ iq = new DeleteSessionIQ();
            boolean done = false;

            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    // parse the text node containing the result.
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("session")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }
    /**
     * This makes the same UserManager and AppConfigManager lookups as the public constructor, so
     * those lookups also run while a reply is parsed.
     */
    private DeleteSessionIQ(){
        super("session","http://akey.im/protocol/xmpp/iq/session#delete");
            setType(Type.get);
            setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
            setFrom(UserManager.getInstance().getUserMe().getJID());
            sessionId = null;
    }
    public DeleteSessionIQ(String sessionId) {
        super("session","http://akey.im/protocol/xmpp/iq/session#delete");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.sessionId = sessionId;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(null != sessionId) {
            Akeychat.ChatSessionDeleteRequest.Builder requestBuilder = Akeychat.ChatSessionDeleteRequest.newBuilder();
            requestBuilder.setSessionId(sessionId);
            xml.optElement("req", Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        }
        return xml;
    }

    public Akeychat.ChatSessionDeleteResponse getmDelSessionResult() {
        return response;
    }

    /**
     * The info log runs only after a successful decode. On failure the warning is logged and
     * response keeps its previous value, which is null for a fresh instance.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            String result = parser.getText();
            response = Akeychat.ChatSessionDeleteResponse.parseFrom(Base64Codec.decode(result));
            response = (Akeychat.ChatSessionDeleteResponse) IqResponseUtils.dealIqResponseParam(response.getResult(),response);
            Log.i(logTag, "parse result text:" + result);
        } catch (Exception ex) {
            Log.w(logTag, "encounter excp in parse results" + ex.getMessage());
        }
    }
}
