/*
 * Builds and parses a set IQ on the canceled_complain element. The two-argument constructor holds
 * a request id and SMS code, and getIQChildElementBuilder packs them into a
 * CanceledComplainRequest, Base64-encodes it and emits it as a req child. On the way back, the
 * nested provider makes a blank instance, marks it as a reply and feeds each text node to
 * parseResults. That method decodes the Base64 payload into a CanceledComplainResponse and passes
 * it through IqResponseUtils. The request flag decides which branch serialisation takes, so a
 * parsed reply writes its raw result text instead of a new request.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class CanceledComplainIQ extends AkeyBaseIQ {
    private final String tag = CanceledComplainIQ.class.getSimpleName();
    private Akeychat.CanceledComplainResponse response;
    private String responseText;
    /**
     * Both constructors leave this true through the initializer, and only the provider clears it,
     * so it marks an outgoing request as opposed to a parsed reply.
     */
    private boolean request = true;
    private String reqId;
    private String smsCode;

    /**
     * The no-arg form leaves reqId and smsCode null; the provider uses it and then sets request to
     * false.
     */
    public CanceledComplainIQ() {
        super("canceled_complain", "http://akey.im/protocol/xmpp/iq/canceled_complain");
        super.setType(Type.set);
        super.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public CanceledComplainIQ(String reqId, String smsCode) {
        super("canceled_complain", "http://akey.im/protocol/xmpp/iq/canceled_complain");
        super.setType(Type.set);
        super.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.reqId = reqId;
        this.smsCode = smsCode;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the opening tag of the child element before the payload elements are appended.
        xml.append(">");
        if (request) {
            com.asim.protobuf.Akeychat.CanceledComplainRequest.Builder builder = com.asim.protobuf.Akeychat.CanceledComplainRequest
                    .newBuilder();
            builder.setReqid(reqId);
            builder.setSmscode(smsCode);
            // the SMS code is left out of the log
            Log.i(tag, "send is " + reqId);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            xml.optElement("result", responseText);
        }
        return xml;
    }

    public Akeychat.CanceledComplainResponse getmResponse() {
        return response;
    }

    /**
     * Reads the current text node as Base64, decodes it to a CanceledComplainResponse and replaces
     * it with what dealIqResponseParam returns for its result block. Any failure is printed and
     * swallowed, so response keeps its earlier value, which is null if nothing parsed.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            responseText = parser.getText();
            response = Akeychat.CanceledComplainResponse.parseFrom(Base64Codec
                    .decode(responseText));
            response = (Akeychat.CanceledComplainResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.i(tag, "result is " + response + ",des is " + response.getResult().getDescription());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public static class CanceledComplainProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser paramXmlPullParser, int paramInt) throws Exception {
            CanceledComplainIQ result = new CanceledComplainIQ();
            result.request = false;
            boolean done = false;
            // Advances the parser until the closing canceled_complain tag. Every text node in
            // between is parsed, so a later text node overwrites an earlier response.
            while (false == done) {
                paramInt = paramXmlPullParser.next();
                if (paramInt == XmlPullParser.TEXT) {
                    result.parseResults(paramXmlPullParser);
                } else if (paramInt == XmlPullParser.END_TAG) {
                    final String name = paramXmlPullParser.getName();
                    if ("canceled_complain".equals(name)) {
                        done = true;
                    }
                }
            }
            return result;
        }

    }
}
