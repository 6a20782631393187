package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stops (intercepts) the bot's reply to the message messageId in the chat with jid. StopAiBotIQ is the request form callers send.
 */
public class InterceptBotMsgIQ extends AkeyBaseIQ {
    private final String tag = InterceptBotMsgIQ.class.getSimpleName();
    private boolean isRequest;
    private String jid;
    private String messageId;

    private String resultText;
    private Akeychat.InterceptBotMsgResponse response;

    /**
     * Used by the provider for a received reply: only the result text is written back out.
     */
    private InterceptBotMsgIQ(boolean isRequest) {
        super("interceptbotmsg", "http://akey.im/protocol/xmpp/iq/interceptbotmsg");
        this.isRequest = isRequest;
    }

    /**
     * A set IQ to the server domain.
     */
    protected InterceptBotMsgIQ(String jid, String messageId) {
        super("interceptbotmsg", "http://akey.im/protocol/xmpp/iq/interceptbotmsg");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        isRequest = true;
        this.jid = jid;
        this.messageId = messageId;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        // Closes the child element's opening tag before the body is appended.
        buf.append(">");
        if (isRequest) {
            Akeychat.InterceptBotMsgRequest.Builder builder = Akeychat.InterceptBotMsgRequest.newBuilder();
            builder.setJid(jid);
            builder.setMessageId(messageId);
            Log.debug(tag, builder.build().toString());
            buf.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            buf.optElement("result", resultText);
        }
        return buf;
    }

    public Akeychat.InterceptBotMsgResponse getmResponse() {
        return response;
    }

    /**
     * On any failure the exception is printed and response keeps its previous value (null on a
     * fresh instance).
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            response = Akeychat.InterceptBotMsgResponse.parseFrom(Base64Codec.decode(resultText));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.debug(tag, "we get result:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class InterceptBotMsgIQProvider extends IQProvider<IQ> {
        /**
         * Reads text nodes until the closing "interceptbotmsg" tag.
         */
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            InterceptBotMsgIQ iq = new InterceptBotMsgIQ(false);
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("interceptbotmsg")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
