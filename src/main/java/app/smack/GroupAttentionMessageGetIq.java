/*
 * Asks the server for messages of one session by sending a get IQ whose "req" element holds a
 * Base64 protobuf with the session id, a sequence number and a length. Replies are read by the
 * nested provider into an instance built with the no-argument constructor. Its parseResults
 * decodes the Base64 protobuf response. Request instances come only from the three-argument
 * constructor, which sets isRequest; reply instances serialise a fixed "result" text instead.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class GroupAttentionMessageGetIq extends AkeyBaseIQ{
    private String sessionId;
    private long seqNo;
    /**
     * This value is sent as the request's len field, not as a starting position.
     */
    private long offset;
    private boolean isRequest;
    private String resultText;
    private Akeychat.GroupAttentionMessageGetResponse response;
    public GroupAttentionMessageGetIq(String sessionId,long seqno,long offset){
        this();
        this.isRequest=true;
        this.sessionId=sessionId;
        this.seqNo=seqno;
        this.offset=offset;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }
    /**
     * These getters return the values given to the request constructor; on a provider-created
     * reply instance they stay 0 or null.
     */
    public long getmOffset() {
        return offset;
    }

    public Akeychat.GroupAttentionMessageGetResponse getmResponse() {
        return response;
    }

    public long getmSeqNO() {
        return seqNo;
    }

    public String getmSessionId() {
        return sessionId;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(final IQChildElementXmlStringBuilder xml){
        xml.append(">");
        if(isRequest){
            Akeychat.GroupAttentionMessageGetRequest.Builder b_=Akeychat.GroupAttentionMessageGetRequest.newBuilder();
            b_.setSessionId(sessionId);
            b_.setMessageSeqNo(seqNo);
            b_.setLen(offset);
            String b = Base64Codec.encodeBytes(b_.build().toByteArray());
            xml.optElement("req",b);
        }else{
            // Non-request instances always write this fixed text, not the received resultText.
            xml.optElement("result","pull some messages ");
        }
        return xml;
    }

    protected void parseResults(XmlPullParser parser) throws Exception{
        try{
            resultText=parser.getText();
            byte[] message = Base64Codec.decode(resultText);
            response = Akeychat.GroupAttentionMessageGetResponse.parseFrom(message);
            // The decoded response and its result field pass through
            // IqResponseUtils.dealIqResponseParam, and its return value, cast back to the response
            // type, replaces the stored response.
            response=(Akeychat.GroupAttentionMessageGetResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        }catch(Exception e){
            // On failure the response keeps its previous value, which is null for a fresh
            // instance, so callers of getmResponse must handle null.
            e.printStackTrace();
        }
    }
    public GroupAttentionMessageGetIq(){
        super("sessiongroupattentionmessage","http://akey.im/protocol/xmpp/iq/sessiongroupattentionmessage");

    }
    public static class GroupAttentionMessageGetIqProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception{
            IQ g = new GroupAttentionMessageGetIq();
            boolean done = false;
            // Every text event before the closing sessiongroupattentionmessage tag is decoded, and
            // a later successful decode overwrites an earlier one.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    ((GroupAttentionMessageGetIq) g).parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("sessiongroupattentionmessage")) {
                        done = true;
                        break;
                    }
                }
            }
            return g;
        }
    }
}
