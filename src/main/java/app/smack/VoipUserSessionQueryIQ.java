/*
 * Sends the voipusersessionquery get IQ, which carries no request payload, and reads its
 * Base64-encoded VoipUserSessionQueryResponse. The only constructor takes its addressing from
 * UserManager.getIQFromTo through the base class, and VoipUserSessionQueryProvider uses that same
 * constructor for replies. The provider passes each text event to parseResults, and the decoded
 * reply is read through getmDelSessionResult.
 */
package app.smack;

import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class VoipUserSessionQueryIQ
        extends AkeyBaseIQ {
    /**
     * Null until a reply text has been decoded.
     */
    private Akeychat.VoipUserSessionQueryResponse sessionResult;
    private final String logTag = "QuaryCurrentVoipIQ";

    public VoipUserSessionQueryIQ() {
        super("voipusersessionquery", "http://akey.im/protocol/xmpp/iq/voipusersessionquery", UserManager.getIQFromTo());
        setType(IQ.Type.get);
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQ.IQChildElementXmlStringBuilder xml)
    {
        // Closes the opening tag with no child elements, for requests and replies alike.
        xml.append(">");
        return xml;
    }

    public Akeychat.VoipUserSessionQueryResponse getmDelSessionResult() {
        return sessionResult;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            String detail = parser.getText();
            // A decoding failure goes to the catch and leaves sessionResult unchanged.
            sessionResult = Akeychat.VoipUserSessionQueryResponse.parseFrom(Base64Codec.decode(detail));
            // The helper's return value, given the reply's result field, replaces the decoded
            // message.
            sessionResult = (Akeychat.VoipUserSessionQueryResponse) IqResponseUtils.dealIqResponseParam(sessionResult.getResult(), sessionResult);
            // The raw text is logged only after decoding succeeds.
            Log.i("QuaryCurrentVoipIQ", "parse result text:" + detail);

        } catch (Exception e) {
            Log.w("QuaryCurrentVoipIQ", "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class VoipUserSessionQueryProvider
            extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth)
                throws Exception {
            // Reply instances are built with the request constructor, so creating one also calls
            // UserManager.getIQFromTo.
            VoipUserSessionQueryIQ del = new VoipUserSessionQueryIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    del.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if (name.equals("voipusersessionquery"))
                        done = true;
                }
            }
            return del;
        }
    }
}
