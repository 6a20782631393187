/*
 * Creates a license order on the server from an order type, a pay type and a count, and holds the
 * protobuf reply. The three-argument constructor marks the instance as a request and makes it a
 * get addressed to the configured XMPP domain. getIQChildElementBuilder encodes a
 * LicenseOrderCreateRequest as Base64 in a req element. The provider uses the no-argument
 * constructor, feeds text nodes to parseResults, and stops at the closing "licensepay" tag.
 * getmResponse then exposes the decoded response.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class LicenseOrderCreateIq extends AkeyBaseIQ {
    private final String tag = LicenseOrderCreateIq.class.getSimpleName();

    /**
     * Leaves isRequest false and sets neither type nor recipient, so it fits only the provider's
     * reply instance.
     */
    public LicenseOrderCreateIq() {
        super("licensepay", "http://akey.im/protocol/xmpp/iq/licenseorder");
    }

    private boolean isRequest;

    private Akeychat.OrderType orderType;

    private Akeychat.PayType payType;

    private long count;

    /**
     * The three values are sent unchanged. count is a long, so nothing bounds it on this side.
     */
    public LicenseOrderCreateIq(Akeychat.OrderType orderType, Akeychat.PayType payType, long count) {
        super("licensepay", "http://akey.im/protocol/xmpp/iq/licenseorder");
        isRequest = true;

        this.orderType = orderType;
        this.payType = payType;
        this.count = count;

        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.LicenseOrderCreateRequest.Builder builder = Akeychat.LicenseOrderCreateRequest.newBuilder();

            builder.setOrderType(orderType);

            builder.setPayType(payType);

            builder.setCount(count);

            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            // Reply instances echo the Base64 text captured in parseResults.
            xml.optElement("result", resultXml);
        }
        return xml;
    }

    public Akeychat.LicenseOrderCreateResponse getmResponse() {
        return response;
    }

    private String resultXml;
    private Akeychat.LicenseOrderCreateResponse response;

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultXml = parser.getText();
            response = Akeychat.LicenseOrderCreateResponse.parseFrom(Base64Codec.decode(resultXml));
            // The decoded message and its result field pass through
            // IqResponseUtils.dealIqResponseParam, and the returned object is cast and kept. Any
            // exception only prints a stack trace, so response may stay null.
            response = (Akeychat.LicenseOrderCreateResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class LicenseOrderCreateIqProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            LicenseOrderCreateIq licenseOrderCreateIq = new LicenseOrderCreateIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    licenseOrderCreateIq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Only the closing tag named like this element ends the loop. Every text node
                    // before it is parsed, and the last successful decode is kept.
                    if (parser.getName().equals("licensepay")) {
                        done = true;
                    }
                }
            }
            return licenseOrderCreateIq;
        }
    }
}
