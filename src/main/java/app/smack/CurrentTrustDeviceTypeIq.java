package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Asks whether this device is the main trusted device or another one (auth_device_type of the reply).
 */
public class CurrentTrustDeviceTypeIq extends AkeyBaseIQ {
    private final String tag = CurrentTrustDeviceTypeIq.class.getSimpleName();
    private boolean isRequest;

    private String resultText;
    private Akeychat.CurrentTrustDeviceTypeResponse response;

    /**
     * Used by the provider for a received reply: only the result text is written back out.
     */
    private CurrentTrustDeviceTypeIq(boolean isRequest) {
        super("currenttrustdevicetype", "http://akey.im/protocol/xmpp/iq/currenttrustdevicetype");
        this.isRequest = isRequest;
    }

    /**
     * A get IQ to the server domain.
     */
    public CurrentTrustDeviceTypeIq() {
        super("currenttrustdevicetype", "http://akey.im/protocol/xmpp/iq/currenttrustdevicetype");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        isRequest = true;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        // Closes the child element's opening tag before the body is appended.
        buf.append(">");
        if (isRequest) {
            // The request carries no parameters of its own.
            buf.optElement("req", Base64Codec.encodeBytes("".getBytes()));
        } else {
            buf.optElement("result", resultText);
        }
        return buf;
    }

    public Akeychat.CurrentTrustDeviceTypeResponse getmResponse() {
        return response;
    }

    /**
     * On any failure the exception is printed and response keeps its previous value (null on a
     * fresh instance).
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            response = Akeychat.CurrentTrustDeviceTypeResponse.parseFrom(Base64Codec.decode(resultText));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.debug(tag, "we get result:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class CurrentTrustDeviceTypeIqProvider extends IQProvider<IQ> {
        /**
         * Reads text nodes until the closing "currenttrustdevicetype" tag.
         */
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            CurrentTrustDeviceTypeIq iq = new CurrentTrustDeviceTypeIq(false);
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("currenttrustdevicetype")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
