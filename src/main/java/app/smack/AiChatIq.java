package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Asks the AI assistant (custom bot) for a reply to content; ext is passed through as is.
 */
public class AiChatIq extends AkeyBaseIQ {
    private final String tag = AiChatIq.class.getSimpleName();
    private boolean isRequest;
    private String content;
    private String ext;

    private String resultText;
    private Akeychat.CustomerAskResponse response;

    /**
     * Used by the provider for a received reply: only the result text is written back out.
     */
    private AiChatIq(boolean isRequest) {
        super("customerask", "http://akey.im/protocol/xmpp/iq/customerask");
        this.isRequest = isRequest;
    }

    /**
     * A set IQ to the server domain; the caller waits up to 20 seconds for the reply.
     */
    public AiChatIq(String content, String ext) {
        super("customerask", "http://akey.im/protocol/xmpp/iq/customerask");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        isRequest = true;
        this.content = content;
        this.ext = ext;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        // Closes the child element's opening tag before the body is appended.
        buf.append(">");
        if (isRequest) {
            Akeychat.CustomerAskRequest.Builder builder = Akeychat.CustomerAskRequest.newBuilder();
            builder.setContent(content);
            builder.setExt(ext);
            Log.debug(tag, builder.build().toString());
            buf.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            buf.optElement("result", resultText);
        }
        return buf;
    }

    public Akeychat.CustomerAskResponse getResponse() {
        return response;
    }

    /**
     * On any failure the exception is printed and response keeps its previous value (null on a
     * fresh instance).
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            response = Akeychat.CustomerAskResponse.parseFrom(Base64Codec.decode(resultText));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.debug(tag, "we get result:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class AiChatIqProvider extends IQProvider<IQ> {
        /**
         * Reads text nodes until the closing "customerask" tag.
         */
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            AiChatIq iq = new AiChatIq(false);
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("customerask")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
