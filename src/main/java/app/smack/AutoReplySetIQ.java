/*
 * Builds and reads the feedback_set_auto_reply IQ, which switches automatic replies on or off for
 * one session. A caller uses the public constructor to get a set stanza whose <req> holds a
 * Base64-encoded SetAutoReplyRequest with the session ID and the flag. The nested provider builds
 * a reply through the private constructor and passes each text node to parseResults. parseResults
 * keeps the raw text and the decoded SetAutoReplyResponse for getResult and getmProtoResponse.
 */
package app.smack;

import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class AutoReplySetIQ extends AkeyBaseIQ {

    private final String logTag = "SetFeedBackAiIQ";
    /**
     * Chooses the branch in getIQChildElementBuilder. It is true only after the public
     * constructor, so parsed replies write <result> instead of <req>.
     */
    private boolean isRequest;
    private String result;
    private boolean autoReply = false;
    private String sessionId;
    Akeychat.SetAutoReplyResponse response;

    public AutoReplySetIQ(String sid, boolean aiAutoReply) {
        super("feedback_set_auto_reply", "http://akey.im/protocol/xmpp/iq/feedback_set_auto_reply",UserManager.getIQFromTo());
        //调用父类设置
        setType(Type.set);
        sessionId = sid;
        autoReply = aiAutoReply;
        isRequest = true;
    }

    /**
     * Only the provider uses this constructor. No from/to pair is passed, and isRequest stays
     * false.
     */
    private AutoReplySetIQ(){
        super("feedback_set_auto_reply", "http://akey.im/protocol/xmpp/iq/feedback_set_auto_reply",null);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest){
            Akeychat.SetAutoReplyRequest.Builder b = Akeychat.SetAutoReplyRequest.newBuilder();
            b.setAutoReply(autoReply);
            b.setSessionId(sessionId);
            xml.optElement("req", Base64Codec.encodeBytes(b.build().toByteArray()));
        }else{
            // A reply that never saw a text node writes nothing after the closing >.
            if(result!=null){
                xml.optElement("result", result);
            }
        }
        return xml;
    }

    public String getResult() {
        return result;
    }

    /**
     * Stays null until a text node decodes. After that it holds whatever
     * IqResponseUtils.dealIqResponseParam returned for the decoded response.
     */
    public Akeychat.SetAutoReplyResponse getmProtoResponse(){
        return response;
    }

    public static class AutoReplySetIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            AutoReplySetIQ iq = new AutoReplySetIQ();
            boolean done = false;

            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    // parse the text node containing the result.
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("feedback_set_auto_reply")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            result = parser.getText();
            Log.i(logTag, "start parse result follow:" + result);
            // Decode and protobuf errors jump to the catch, which only logs. result is assigned
            // first, so it can hold text while response keeps its earlier value.
            response =  Akeychat.SetAutoReplyResponse.parseFrom(Base64Codec.decode(result));
            response = (Akeychat.SetAutoReplyResponse) IqResponseUtils.dealIqResponseParam(response.getResult(),response);
        } catch (Exception ex) {
            Log.w(logTag, "encounter excp in parse results" + ex.getMessage());
        }
    }

}
