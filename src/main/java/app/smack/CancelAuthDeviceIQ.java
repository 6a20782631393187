package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Withdraws the trust of the device with the given id.
 */
public class CancelAuthDeviceIQ extends AkeyBaseIQ {
    private final String tag = CancelAuthDeviceIQ.class.getSimpleName();
    private boolean isRequest;
    private String deviceId;

    private String resultText;
    private Akeychat.CancelAuthDeviceResponse response;

    /**
     * Used by the provider for a received reply: only the result text is written back out.
     */
    private CancelAuthDeviceIQ(boolean isRequest) {
        super("cancelauthdevice", "http://akey.im/protocol/xmpp/iq/cancelauthdevice");
        this.isRequest = isRequest;
    }

    /**
     * A set IQ to the server domain naming the device by its id.
     */
    public CancelAuthDeviceIQ(String deviceId) {
        super("cancelauthdevice", "http://akey.im/protocol/xmpp/iq/cancelauthdevice");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        isRequest = true;
        this.deviceId = deviceId;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        // Closes the child element's opening tag before the body is appended.
        buf.append(">");
        if (isRequest) {
            Akeychat.CancelAuthDeviceRequest.Builder builder = Akeychat.CancelAuthDeviceRequest.newBuilder();
            builder.setDeviceId(deviceId);
            Log.debug(tag, builder.build().toString());
            buf.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            buf.optElement("result", resultText);
        }
        return buf;
    }

    public Akeychat.CancelAuthDeviceResponse getmResponse() {
        return response;
    }

    /**
     * On any failure the exception is printed and response keeps its previous value (null on a
     * fresh instance).
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            response = Akeychat.CancelAuthDeviceResponse.parseFrom(Base64Codec.decode(resultText));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.debug(tag, "we get result:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class CancelAuthDeviceIQProvider extends IQProvider<IQ> {
        /**
         * Reads text nodes until the closing "cancelauthdevice" tag.
         */
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            CancelAuthDeviceIQ iq = new CancelAuthDeviceIQ(false);
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("cancelauthdevice")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
