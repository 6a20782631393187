/*
 * Fetches one chat session from the server by its session id. The id-taking constructor builds a
 * get request and getIQChildElementBuilder writes a Base64-encoded ChatSessionRequest in a "req"
 * child. ChatSessionProvider creates an empty instance and feeds each text node to parseResults.
 * The decoded ChatSessionResponse, or null after a failure, is read through getResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * This class represent the packet used to query the chat session
 */

public class ChatSessionIQ extends BaseIQ {
    public static final String ELEMENTNAME = "getchatsession";
    public static final String ElEMENTNAMESPACE = "http://akey.im/protocol/xmpp/iq/getchatsession";

    private final String logTag = "GetOneChatSession";

    private String sessionId;
    private Akeychat.ChatSessionResponse response;
    private String resultText;
    private boolean isRequest;


    public ChatSessionIQ(String chatSessionId){
        super(ELEMENTNAME,ElEMENTNAMESPACE);
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(AppConfigManager.getInstance().getUsername() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
        isRequest = true;
        sessionId = chatSessionId;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest){
            Akeychat.ChatSessionRequest.Builder builder = Akeychat.ChatSessionRequest.newBuilder();
            // Protobuf setters reject null, so a null session id throws when the stanza is
            // serialised.
            builder.setSessionId(sessionId);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        }
        return xml;
    }

    public Akeychat.ChatSessionResponse getResponse(){
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            response = Akeychat.ChatSessionResponse.parseFrom(Base64Codec.decode(resultText));
            response = (Akeychat.ChatSessionResponse) IqResponseUtils.dealIqResponseParam(response.getResult(),response);
            Log.i(logTag,"we get result:"+resultText+",response;"+response.getChatSession().toString());
        } catch (Exception e) {
            // An exception in decoding, processing or logging clears response, so callers see null
            // rather than a partly handled reply.
            response = null;
            e.printStackTrace();
        }
    }


    public ChatSessionIQ(){
        super(ELEMENTNAME,ElEMENTNAMESPACE);
    }

    public static class ChatSessionProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int i) throws Exception {
            ChatSessionIQ chatSessionIQ = new ChatSessionIQ();
            boolean done = false;

            // Text events are parsed and other events ignored until the getchatsession end tag.
            while(!done) {
                int eventType = parser.next();
                if(eventType == XmlPullParser.TEXT) {
                    chatSessionIQ.parseResults(parser);
                } else if(eventType == XmlPullParser.END_TAG){
                    String name = parser.getName();
                    if(name.equals(ELEMENTNAME)) {
                        done = true;
                    }
                }
            }

            return chatSessionIQ;
        }
    }
}
