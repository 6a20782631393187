/*
 * Represents the "unsubscribebot" IQ that unfollows a bot given its inner id, with request and
 * reply carried as Base64-encoded protobuf. The public constructor passes the caller's FromToPair
 * to the base class and marks the instance as a set request. UnfollowBotIQProvider instead uses
 * the private constructor, which passes null, to collect the reply. The provider feeds each text
 * node inside the element to parseResults. That exposes the raw text through getResult and the
 * decoded UnSubscribeBotResponse through getmProtoResponse.
 */
package app.smack;

import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UnfollowBotIQ extends AkeyBaseIQ {
    /**
     * False on instances built by the provider, so they echo resultText rather than building a
     * request.
     */
    private boolean isRequest;
    private final String logTag = "UnfollowBotIQ";
    private final String botInnerId;
    private String resultText;
    private Akeychat.UnSubscribeBotResponse protoResponse;
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest){
            Akeychat.UnSubscribeBotRequest.Builder unSubscribeBotRequest = Akeychat.UnSubscribeBotRequest.newBuilder();
            unSubscribeBotRequest.setInnerId(botInnerId);
            Akeychat.UnSubscribeBotRequest request = unSubscribeBotRequest.build();
            xml.optElement("req", Base64Codec.encodeBytes(request.toByteArray()));
        }else {
            xml.optElement("result",resultText);
        }
        return xml;
    }

    public String getResult(){
        return resultText;
    }
    public Akeychat.UnSubscribeBotResponse getmProtoResponse(){
        return protoResponse;
    }
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // Stored before decoding, so getResult returns the raw text even if decoding then
            // fails.
            this.resultText = parser.getText();
            this.protoResponse = Akeychat.UnSubscribeBotResponse.parseFrom(Base64Codec.decode(resultText));
            // The decoded message is replaced by what IqResponseUtils.dealIqResponseParam returns
            // for its result field.
            protoResponse = (Akeychat.UnSubscribeBotResponse) IqResponseUtils.dealIqResponseParam(protoResponse.getResult(),protoResponse);
            // Reached only after decoding succeeds; on failure the warning below is logged
            // instead, and protoResponse keeps its previous value.
            Log.i(logTag,"start parse result unfollow:" +resultText);
        }catch (Exception e){
            Log.w(logTag,"encounter excp in parse results" + e.getMessage());
        }

    }

    private UnfollowBotIQ(){
        super("unsubscribebot", "http://akey.im/protocol/xmpp/iq/unsubscribebot", null);
        // The final field must be assigned, and null is enough because response-mode serialization
        // never reads it.
        botInnerId = null;
    }

    /**
     * 构造函数
     * @param botInnerId bot的内部id
     */
    public UnfollowBotIQ(String botInnerId, FromToPair fromToPair){
        super("unsubscribebot", "http://akey.im/protocol/xmpp/iq/unsubscribebot", fromToPair);
        setType(Type.set);
        this.botInnerId = botInnerId;
        isRequest = true;
    }
    public static class UnfollowBotIQProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            UnfollowBotIQ iq = new UnfollowBotIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();

                if(eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("unsubscribebot")) {
                    done = true;
                }
            }

            return iq;
        }
    }
}
