package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Takes the trusted device with the given id offline.
 */
public class OfflineTrustDeviceIq extends AkeyBaseIQ {
    private final String tag = OfflineTrustDeviceIq.class.getSimpleName();
    private boolean isRequest;
    private String deviceId;

    private String resultText;
    private Akeychat.OfflienTrustDeviceResponse response;

    /**
     * Used by the provider for a received reply: only the result text is written back out.
     */
    private OfflineTrustDeviceIq(boolean isRequest) {
        super("offlinetrustdevice", "http://akey.im/protocol/xmpp/iq/offlinetrustdevice");
        this.isRequest = isRequest;
    }

    /**
     * A set IQ to the server domain naming the device by its id.
     */
    public OfflineTrustDeviceIq(String deviceId) {
        super("offlinetrustdevice", "http://akey.im/protocol/xmpp/iq/offlinetrustdevice");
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
            Akeychat.OfflienTrustDeviceRequest.Builder builder = Akeychat.OfflienTrustDeviceRequest.newBuilder();
            builder.setDeviceId(deviceId);
            Log.debug(tag, builder.build().toString());
            buf.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            buf.optElement("result", resultText);
        }
        return buf;
    }

    public Akeychat.OfflienTrustDeviceResponse getmResponse() {
        return response;
    }

    /**
     * On any failure the exception is printed and response keeps its previous value (null on a
     * fresh instance).
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            response = Akeychat.OfflienTrustDeviceResponse.parseFrom(Base64Codec.decode(resultText));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.debug(tag, "we get result:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class OfflineTrustDeviceIqProvider extends IQProvider<IQ> {
        /**
         * Reads text nodes until the closing "offlinetrustdevice" tag.
         */
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            OfflineTrustDeviceIq iq = new OfflineTrustDeviceIq(false);
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("offlinetrustdevice")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
