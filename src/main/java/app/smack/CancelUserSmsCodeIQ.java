/*
 * Represents the "cancelusersmscoderequest" IQ that withdraws an SMS verification code, and parses
 * the server's Base64 protobuf reply. The constructor always sets type get and addresses the
 * server's XMPP domain, so instances created by CancelUserSmsCodeProvider carry the same settings.
 * The provider passes each text node inside the element to parseResults, and callers read the
 * decoded CancelUserSmscodeResponse through getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 撤回验证码
 */

public class CancelUserSmsCodeIQ extends AkeyBaseIQ {
    private final String logTag = CancelUserSmsCodeIQ.class.getSimpleName();
    private boolean isRequest = true;
    private Akeychat.CancelUserSmscodeResponse response;
    private String resultText;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // With isRequest true, the child element is written with no payload at all; the stored
        // result text is echoed back only when it is false.
        if (!isRequest) {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public Akeychat.CancelUserSmscodeResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // Kept before decoding, so the raw text stays available even if decoding fails.
            resultText = parser.getText();
            response = Akeychat.CancelUserSmscodeResponse.parseFrom(Base64Codec.decode(resultText));
            // The decoded reply is replaced by what IqResponseUtils.dealIqResponseParam returns
            // for its result field.
            response = (Akeychat.CancelUserSmscodeResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            // Errors are only printed, which leaves response null on a fresh instance.
            e.printStackTrace();
        }
    }

    public CancelUserSmsCodeIQ() {
        super("cancelusersmscoderequest", "http://akey.im/protocol/xmpp/iq/cancelusersmscoderequest");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public static class CancelUserSmsCodeProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            CancelUserSmsCodeIQ iq = new CancelUserSmsCodeIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("cancelusersmscoderequest")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
