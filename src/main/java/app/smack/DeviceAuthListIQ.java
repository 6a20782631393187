package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Queries the list of the user's trusted (authorised) devices.
 */
public class DeviceAuthListIQ extends AkeyBaseIQ {
    private final String tag = DeviceAuthListIQ.class.getSimpleName();
    private boolean isRequest;

    private String resultText;
    private Akeychat.DeviceAuthListResponse response;

    /**
     * Used by the provider for a received reply: only the result text is written back out.
     */
    private DeviceAuthListIQ(boolean isRequest) {
        super("deviceauthlist", "http://akey.im/protocol/xmpp/iq/deviceauthlist");
        this.isRequest = isRequest;
    }

    /**
     * A get IQ to the server domain.
     */
    public DeviceAuthListIQ() {
        super("deviceauthlist", "http://akey.im/protocol/xmpp/iq/deviceauthlist");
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

    public Akeychat.DeviceAuthListResponse getmResponse() {
        return response;
    }

    /**
     * On any failure the exception is printed and response keeps its previous value (null on a
     * fresh instance).
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            response = Akeychat.DeviceAuthListResponse.parseFrom(Base64Codec.decode(resultText));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.debug(tag, "we get result:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class DeviceAuthListIQProvider extends IQProvider<IQ> {
        /**
         * Reads text nodes until the closing "deviceauthlist" tag.
         */
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            DeviceAuthListIQ iq = new DeviceAuthListIQ(false);
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("deviceauthlist")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
