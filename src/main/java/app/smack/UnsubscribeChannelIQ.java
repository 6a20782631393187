/*
 * Tells the server to unsubscribe from a channel and decodes the answer. The public constructor
 * takes the channel's inner id and prepares a set IQ from the current user to the XMPP domain. Its
 * "req" child holds a Base64-encoded UnSubscribeChannelRequest. UnsubscribeChannelProvider uses
 * the private constructor for replies and feeds each text node to parseResults. parseResults keeps
 * the raw text for getResult and the decoded, processed UnSubscribeChannelResponse for
 * getmProtoResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * This class represent the packet which used to notify the server we are unsubscribe a channel
 * 取消订阅公众号
 */

public class UnsubscribeChannelIQ extends BaseIQ {
    public static final String ELEMENTNAME = "unsubscribechannel";
    public static final String ElEMENTNAMESPACE = "http://akey.im/protocol/xmpp/iq/unsubscribechannel";

    private final String logTag = "UnfollowChannelIQ";

    /**
     * Fixed at construction; reply instances hold null and never serialise a request.
     */
    private final String innerId;

    private String resultText;

    private boolean isRequest;

    Akeychat.UnSubscribeChannelResponse response;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest){
            Akeychat.UnSubscribeChannelRequest.Builder builder = Akeychat.UnSubscribeChannelRequest.newBuilder();
            // Protobuf setters reject null, so a null inner id throws when the request is
            // serialised.
            builder.setInnerId(innerId);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        }else {
            // Reply copies write "result" even when resultText is still null.
            xml.optElement("result",resultText);
        }
        return xml;
    }

    public String getResult() {
        return resultText;
    }

    public Akeychat.UnSubscribeChannelResponse getmProtoResponse(){
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            response = Akeychat.UnSubscribeChannelResponse.parseFrom(Base64Codec.decode(resultText));
            response = (Akeychat.UnSubscribeChannelResponse) IqResponseUtils.dealIqResponseParam(response.getResult(),response);
            // Reached only after decoding succeeds; a failure logs a warning with the message and
            // leaves response unchanged.
            Log.i(logTag,"start parse result unfollow:" + resultText);
        } catch (Exception e) {
            Log.w(logTag,"encounter excp in parse results" + e.getMessage());
        }
    }

    /**
     * Private, so only the provider uses it. It still reads the domain and the current user's JID,
     * so parsing a reply also needs a current user.
     */
    private UnsubscribeChannelIQ(){
        super(ELEMENTNAME,ElEMENTNAMESPACE);
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        innerId = null;
    }

    public UnsubscribeChannelIQ(String innerId){
        super(ELEMENTNAME,ElEMENTNAMESPACE);
        setType(IQ.Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.innerId = innerId;
        isRequest = true;
    }

    public static class UnsubscribeChannelProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser xmlPullParser, int i) throws Exception {
            UnsubscribeChannelIQ channelQueryIQ = new UnsubscribeChannelIQ();
            boolean done = false;

            // Text events go to parseResults until the unsubscribechannel end tag is reached.
            while(!done) {
                int eventType = xmlPullParser.next();
                if(eventType == XmlPullParser.TEXT) {
                    channelQueryIQ.parseResults(xmlPullParser);
                } else if(eventType == XmlPullParser.END_TAG){
                    String name = xmlPullParser.getName();
                    if(name.equals(ELEMENTNAME)) {
                        done = true;
                    }
                }
            }

            return channelQueryIQ;
        }
    }
}
