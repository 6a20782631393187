/*
 * Asks the server to cancel the user's application info, and holds the protobuf reply or the error
 * code. Both constructors address the IQ as a get to the configured XMPP domain. The request
 * carries no fields. The provider builds an instance, decodes each text node into a
 * CancelUserApplyInfoResponse through parseResults, and copies an error element's code attribute
 * into errorCode. Callers read getmResponse or errorCode after the reply has been parsed.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import android.text.TextUtils;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CancelUserApplyInfoIq extends AkeyBaseIQ {

    public CancelUserApplyInfoIq() {
        super("canceluserapplyinfo", "http://akey.im/protocol/xmpp/iq/canceluserapplyinfo");
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    /**
     * Starts true for every instance, including the one the provider creates, and nothing shown
     * changes it. Serialisation therefore takes the req branch.
     */
    private boolean isRequest = true;

    /**
     * Stays empty unless the reply holds an error element with a non-empty code attribute.
     */
    public String errorCode ="";
    private final String tag=CancelUserApplyInfoIq.class.getSimpleName();
    public CancelUserApplyInfoIq(String friendUserName, String friendJid) {
        super("canceluserapplyinfo", "http://akey.im/protocol/xmpp/iq/canceluserapplyinfo");

        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            // No request fields are sent: the req element is built from an empty byte array.
            xml.optElement("req", Base64Codec.encodeBytes("".getBytes()));
        } else {
            xml.optElement("result", resultXml);
        }
        return xml;
    }

    public Akeychat.CancelUserApplyInfoResponse getmResponse() {
        return response;
    }

    private String resultXml;
    private Akeychat.CancelUserApplyInfoResponse response;

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultXml = parser.getText();
            response = Akeychat.CancelUserApplyInfoResponse.parseFrom(Base64Codec.decode(resultXml));
            // The decoded message is passed with its result field through
            // IqResponseUtils.dealIqResponseParam, and the returned object replaces it. If a
            // decode fails, the stack trace is printed and response keeps its prior value.
            response = (Akeychat.CancelUserApplyInfoResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public static class CancelUserApplyInfoIqProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            CancelUserApplyInfoIq cancelUserApplyInfoIq = new CancelUserApplyInfoIq();
            boolean done = false;
            boolean first = true;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    cancelUserApplyInfoIq.parseResults(parser);
                    first = false;
                } else if (parser.getName().equals("error")) {
                    String code = parser.getAttributeValue(null, "code");
                    if (!TextUtils.isEmpty(code)){
                        cancelUserApplyInfoIq.errorCode = code;
                    }
                    done = true;
                }
                // The closing "canceluserapplyinfo" tag ends the loop.
                if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("canceluserapplyinfo")) {
                        done = true;
                    }
                }
            }

            return cancelUserApplyInfoIq;
        }
    }
}
