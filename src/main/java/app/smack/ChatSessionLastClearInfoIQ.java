/*
 * Sends a get IQ to the server's XMPP domain carrying one session id in a Base64-encoded protobuf
 * request, and decodes the matching response from the reply. The nested provider builds a reply
 * instance with the no-argument constructor and passes every text node inside the element to
 * parseResults. The result is then read with getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class ChatSessionLastClearInfoIQ extends AkeyBaseIQ {
    private static final String elementName = "chatsessionlastclearinfo";
    private static final String namespace = "http://akey.im/protocol/xmpp/iq/chatsessionlastclearinfo";
    private final String logTag = ChatSessionLastClearInfoIQ.class.getSimpleName();
    private Akeychat.ChatSessionLastClearInfoGetResponse response;
    private String responseText;
    private String sessionId;
    /**
     * Starts true and no constructor changes it, so serialization builds a request from sessionId.
     */
    private boolean fetchRequest = true;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (fetchRequest) {
            Akeychat.ChatSessionLastClearInfoGetRequest.Builder builder = Akeychat.ChatSessionLastClearInfoGetRequest.newBuilder();
            builder.setSessionId(sessionId);
            Log.debug(logTag, "外显 we get req:" + builder.build());
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            xml.optElement("result", responseText);
        }
        return xml;
    }

    public Akeychat.ChatSessionLastClearInfoGetResponse getmResponse() {
        return response;
    }

    /**
     * If parseFrom throws, response keeps its previous value, which is null on a new instance. If
     * only the later post-processing throws, response keeps the raw decoded message.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {

        try {
            responseText = parser.getText();
            response = Akeychat.ChatSessionLastClearInfoGetResponse.parseFrom(Base64Codec.decode(responseText));
            response = (Akeychat.ChatSessionLastClearInfoGetResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.debug(logTag, "外显 we get token result:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both constructors make this a get IQ addressed to the configured server domain; only this
     * one supplies the session id.
     */
    public ChatSessionLastClearInfoIQ(String sessionId) {
        super(elementName, namespace);
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.sessionId = sessionId;
    }

    public ChatSessionLastClearInfoIQ() {
        super(elementName, namespace);
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public static class ChatSessionLastClearInfoProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int i) throws Exception {

            ChatSessionLastClearInfoIQ iqPacket = new ChatSessionLastClearInfoIQ();
            boolean done = false;
            // Loops until the end tag of this element; a later text node overwrites the response
            // decoded from an earlier one.
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    iqPacket.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals(elementName)) {
                    done = true;
                }
            }
            return iqPacket;
        }
    }
}
