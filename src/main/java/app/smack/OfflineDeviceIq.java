/*
 * Asks the server to take a device resource offline through the offlinedevice IQ and decodes the
 * OfflineDeviceResponse. The one-argument constructor stores the resource and makes a set-type
 * request to the configured XMPP domain. getIQChildElementBuilder wraps the resource in an
 * OfflineDeviceRequest, logs it and sends it Base64-encoded as req. OfflineDeviceProvider builds a
 * reply with the no-argument constructor, clears isRequest and feeds each text node to
 * parseResults.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class OfflineDeviceIq extends AkeyBaseIQ {
    private final String logTag = OfflineDeviceIq.class.getSimpleName();
    /**
     * True for both constructors; the provider is the only place that clears it.
     */
    private boolean isRequest = true;
    private String resource;

    private String resultXml;

    private Akeychat.OfflineDeviceResponse response;

    public OfflineDeviceIq() {
        super("offlinedevice", "http://akey.im/protocol/xmpp/iq/offlinedevice");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder cachedBuilder) {
        cachedBuilder.append(">");
        if (isRequest) {
            Akeychat.OfflineDeviceRequest.Builder builder=Akeychat.OfflineDeviceRequest.newBuilder();
            builder.setResource(resource);
            // The request is built twice from the same builder state, once for the debug log text
            // and once for the encoded bytes.
            Log.debug(logTag, builder.build().toString());
            cachedBuilder.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            cachedBuilder.optElement("result", resultXml);
        }
        return cachedBuilder;
    }

    public Akeychat.OfflineDeviceResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultXml = parser.getText();
            // The Base64 text is saved first so a reply writes it back unchanged as result. Decode
            // or parse errors are printed, and response may stay null.
            response = Akeychat.OfflineDeviceResponse.parseFrom(Base64Codec.decode(resultXml));
            response = (Akeychat.OfflineDeviceResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.debug(logTag, "we get token result:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class OfflineDeviceProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            OfflineDeviceIq responseIq = new OfflineDeviceIq();
            responseIq.isRequest = false;
            boolean done = false;
            // Ends at the offlinedevice end tag; later text events overwrite earlier parsed
            // values.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    responseIq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("offlinedevice")) {
                        done = true;
                    }
                }
            }
            return responseIq;
        }
    }

    public OfflineDeviceIq(String resource) {
        super("offlinedevice", "http://akey.im/protocol/xmpp/iq/offlinedevice");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.resource = resource;
    }

}
