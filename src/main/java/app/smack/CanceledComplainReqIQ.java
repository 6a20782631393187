/*
 * Sends a get IQ to the server domain carrying a protobuf request that holds one id,
 * Base64-encoded inside a req element, and decodes the server's answer. The nested provider reads
 * each text event inside the reply and hands it to parseResults. parseResults decodes the text
 * into a CanceledComplainReqIDResponse, passes it through IqResponseUtils.dealIqResponseParam, and
 * stores it for getmResponse. Decode errors are caught and printed, so a malformed reply leaves
 * response as it was, which is null if no earlier text decoded.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class CanceledComplainReqIQ extends BaseIQ {
    private final String LOG_TAG = CanceledComplainReqIQ.class.getSimpleName();
    private String id;
    private Akeychat.CanceledComplainReqIDResponse response;
    private boolean sendRequest = true;
    private String result;

    /**
     * Outgoing constructor; the id must be non-null, because the generated protobuf setter rejects
     * null when the child element is built.
     */
    public CanceledComplainReqIQ(String id) {
        super("canceled_complain_req", "http://messenger.example/protocol/xmpp/iq/canceled_complain_req");
        this.setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.id = id;
    }

    /**
     * Used by the provider to hold a parsed reply; id stays null here.
     */
    public CanceledComplainReqIQ() {
        super("canceled_complain_req", "http://messenger.example/protocol/xmpp/iq/canceled_complain_req");
        this.setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());

    }


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        // Closes the child element's start tag before any content is appended.
        buf.append(">");
        if (this.sendRequest) {
            Akeychat.CanceledComplainReqIDRequest.Builder builder = Akeychat.CanceledComplainReqIDRequest.newBuilder();

            builder.setId(id);
            Log.i(LOG_TAG, "send is " + builder.toString());
            // The serialized protobuf bytes are Base64-encoded so the binary payload can travel as
            // XML text.
            buf.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            buf.optElement("result", this.result);
        }

        return buf;
    }

    public Akeychat.CanceledComplainReqIDResponse getmResponse() {
        return response;
    }

    /**
     * The parser is already on a TEXT event, so getText is used rather than nextText; each call
     * overwrites both result and response.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            result = parser.getText();
            response = Akeychat.CanceledComplainReqIDResponse.parseFrom(Base64Codec.decode(result));
            // dealIqResponseParam receives the embedded result sub-message together with the whole
            // response, and its return value replaces response after a cast back to the response
            // type.
            response = (Akeychat.CanceledComplainReqIDResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.i(LOG_TAG, "result is " + response.toString() + ",des is " + response.getResult().getDescription());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class CanceledComplainReqProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            CanceledComplainReqIQ result = new CanceledComplainReqIQ();
            boolean bFinished = false;
            // Consumes events until the end tag named canceled_complain_req; a text event at any
            // depth inside the element goes to parseResults.
            while (!bFinished) {
                int eventType = parser.next();
                switch (eventType) {
                    case XmlPullParser.TEXT:
                        result.parseResults(parser);
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("canceled_complain_req")) {
                            bFinished = true;
                        }
                }

            }
            return result;
        }
    }


}
