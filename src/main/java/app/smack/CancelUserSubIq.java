/*
 * Builds the cancelusersubrequest IQ and reads its reply, with one class serving both directions.
 * The three-argument constructor stores the request ID, SMS code and reason.
 * getIQChildElementBuilder packs them into a protobuf CancelUserSubRequest and sends it
 * Base64-encoded in a req element. For replies, CancelUserSubProvider creates an instance with
 * isRequest cleared and hands each text node to parseResults; the decoded CancelUserSubResponse is
 * then read through getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CancelUserSubIq extends AkeyBaseIQ {
    private final String logTag = CancelUserSubIq.class.getSimpleName();
    /**
     * Defaults to true, so both constructors produce a request; only the provider clears it before
     * parsing.
     */
    private boolean isRequest = true;
    private String reqId;
    private String smsCode;
    private String reason;

    private String resultXml;

    private Akeychat.CancelUserSubResponse response;

    /**
     * Used by the provider as the reply holder; reqId, smsCode and reason stay null here.
     */
    public CancelUserSubIq() {
        super("cancelusersubrequest", "http://akey.im/protocol/xmpp/iq/cancelusersubrequest");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder cachedBuilder) {
        // Closes the child element's opening tag before the req or result content is appended.
        cachedBuilder.append(">");
        if (isRequest) {
            Akeychat.CancelUserSubRequest.Builder builder = Akeychat.CancelUserSubRequest.newBuilder();
            builder.setReqid(reqId);
            builder.setSmscode(smsCode);
            builder.setReason(reason);
            Akeychat.CancelUserSubRequest rgr = builder.build();
            cachedBuilder.optElement("req", Base64Codec.encodeBytes(rgr.toByteArray()));
        } else {
            cachedBuilder.optElement("result", resultXml);
        }
        return cachedBuilder;
    }

    public Akeychat.CancelUserSubResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultXml = parser.getText();
            // The raw Base64 text is kept in resultXml so a reply object writes the same payload
            // back in its result element. Any decode or parse failure is caught and printed, so
            // getmResponse may return null.
            response = Akeychat.CancelUserSubResponse.parseFrom(Base64Codec.decode(resultXml));
            response = (Akeychat.CancelUserSubResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class CancelUserSubProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            CancelUserSubIq responseIq = new CancelUserSubIq();
            responseIq.isRequest = false;
            boolean done = false;
            // Reads events until the closing cancelusersubrequest tag. Every text event goes to
            // parseResults, so a later text node overwrites an earlier result.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    responseIq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("cancelusersubrequest")) {
                        done = true;
                    }
                }
            }
            return responseIq;
        }
    }


    public CancelUserSubIq(String reqId, String smsCode, String reason) {
        super("cancelusersubrequest", "http://akey.im/protocol/xmpp/iq/cancelusersubrequest");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.reqId = reqId;
        this.smsCode = smsCode;
        this.reason = reason;
    }

}
