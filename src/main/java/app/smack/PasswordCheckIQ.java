package app.smack;

import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Asks the server whether password is the user's current password.
 */
public class PasswordCheckIQ extends AkeyBaseIQ {
    private final String tag = PasswordCheckIQ.class.getSimpleName();
    private boolean isRequest;
    private String password;

    private String resultText;
    private Akeychat.PasswordCheckResponse response;

    /**
     * Used by the provider for a received reply: only the result text is written back out.
     */
    private PasswordCheckIQ(boolean isRequest) {
        super("passwordcheck", "http://akey.im/protocol/xmpp/iq/passwordcheck");
        this.isRequest = isRequest;
    }

    /**
     * The to and from addresses come from fromToPair.
     */
    public PasswordCheckIQ(FromToPair fromToPair, String password) {
        super("passwordcheck", "http://akey.im/protocol/xmpp/iq/passwordcheck", fromToPair);
        setType(Type.get);
        isRequest = true;
        this.password = password;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        // Closes the child element's opening tag before the body is appended.
        buf.append(">");
        if (isRequest) {
            Akeychat.PasswordCheckRequest.Builder builder = Akeychat.PasswordCheckRequest.newBuilder();
            builder.setPassword(password);
            buf.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            buf.optElement("result", resultText);
        }
        return buf;
    }

    public Akeychat.PasswordCheckResponse getMResponse() {
        return response;
    }

    /**
     * On any failure the exception is printed and response keeps its previous value (null on a
     * fresh instance).
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            response = Akeychat.PasswordCheckResponse.parseFrom(Base64Codec.decode(resultText));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.debug(tag, "we get result:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class PasswordCheckIQProvider extends IQProvider<IQ> {
        /**
         * Reads text nodes until the closing "passwordcheck" tag.
         */
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            PasswordCheckIQ iq = new PasswordCheckIQ(false);
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("passwordcheck")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
