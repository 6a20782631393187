/*
 * Closes a vote in a multi-user chat room through a mucvote#close IQ. The two-argument constructor
 * builds a set request to the server domain and packs the room name and vote ID into a
 * MucVoteCloseRequest, Base64-encoded under <req>. The provider uses the no-argument constructor
 * and stops at the closing mucvote tag. It passes each text node to parseResults, which stores the
 * raw text and the decoded MucVoteCloseResponse for the two getters.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class MucVoteCloseIQ extends AkeyBaseIQ {
    /**
     * False unless the two-argument constructor ran. It decides between <req> and <result> output.
     */
    private boolean isRequest;
    private String mucRoomName;
    private long voteId;

    private Akeychat.MucVoteCloseResponse response;
    private String resultText;

    public static class MucVoteCloseIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucVoteCloseIQ iq = new MucVoteCloseIQ();
            boolean done = false;

            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    // parse the text node containing the result.
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("mucvote")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }
    /**
     * Leaves the type, recipient, room and vote ID unset. The provider uses this constructor for
     * replies.
     */
    public  MucVoteCloseIQ(){
        super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#close");
    }
    public  MucVoteCloseIQ(String mucRoomName, long voteId){
        super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#close");
        //调用父类设置
        this.mucRoomName = mucRoomName;
        this.voteId = voteId;
        isRequest = true;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest){
            Akeychat.MucVoteCloseRequest.Builder b = Akeychat.MucVoteCloseRequest.newBuilder();
            b.setMucroomname(mucRoomName);
            b.setMucVoteId(voteId);
            xml.optElement("req", Base64Codec.encodeBytes(b.build().toByteArray()));
        }else{
            // A reply instance writes its raw result under <result>. optElement omits the element
            // while resultText is null.
            xml.optElement("result", resultText);
        }
        return xml;
    }
    public Akeychat.MucVoteCloseResponse getmResponse() {
        return response;
    }

    public String getmResult() {
        return resultText;
    }
    /**
     * Decode and protobuf errors are printed and swallowed. resultText is assigned first, so
     * getmResult can return text whose decoding failed.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            response =  Akeychat.MucVoteCloseResponse.parseFrom(Base64Codec.decode(resultText));
            response = (Akeychat.MucVoteCloseResponse) IqResponseUtils.dealIqResponseParam(response.getResult(),response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
