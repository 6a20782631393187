/*
 * Requests one vote of a chat room with a get IQ whose "req" element holds a Base64 protobuf
 * carrying the room name and the vote id, and decodes the Base64 protobuf reply. The two-argument
 * constructor builds the request for the configured XMPP domain. The nested provider builds a
 * reply instance through the no-argument constructor and sends each text event to parseResults.
 * The element name "mucvote" is shared with MucVoteInfoListIq; the "#query" namespace suffix
 * distinguishes this request.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class MucVoteInfoQueryIq extends AkeyBaseIQ{
    private String roomName;
    private long voteId;
    private boolean isRequest;

    /**
     * Keeps the raw Base64 reply text, which stays set even when decoding fails.
     */
    private String result;

    private Akeychat.MucVoteInfoQueryResponse response;

    public MucVoteInfoQueryIq(String roomName, long voteId){
        this();
        this.roomName = roomName;
        this.voteId = voteId;
        isRequest = true;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(final IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest){
            Akeychat.MucVoteInfoQueryRequest.Builder b_=Akeychat.MucVoteInfoQueryRequest.newBuilder();
            b_.setMucroomname(roomName);
            // The vote id is sent next to the room name, so both must refer to the same room's
            // vote.
            b_.setMucVoteId(voteId);
            xml.optElement("req", Base64Codec.encodeBytes(b_.build().toByteArray()));
        }else{
            // Reply instances write the raw received text back as the "result" element.
            xml.optElement("result", result );
        }
        return xml;
    }

    public Akeychat.MucVoteInfoQueryResponse getmResponse() {
        return response;
    }

    public String getmResult() {
        return result;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try{
            result = parser.getText();
            response = Akeychat.MucVoteInfoQueryResponse.parseFrom(Base64Codec.decode(result));
            // The decoded response and its result field go to IqResponseUtils.dealIqResponseParam,
            // and its cast return value replaces the stored response.
            response=(Akeychat.MucVoteInfoQueryResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        }catch(Exception e){
            // A failure leaves the response at its previous value, null on a fresh instance, so
            // getmResponse can return null.
            e.printStackTrace();
        }
    }

    public MucVoteInfoQueryIq() {
        super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#query");
    }

    public static class MucVoteInfoQueryIqProvider  extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {

            IQ g = new MucVoteInfoQueryIq();

            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    ((MucVoteInfoQueryIq) g).parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Only the element name is checked on the end tag, and every earlier text
                    // event has already overwritten the parsed response.
                    if (parser.getName().equals("mucvote")) {
                        done = true;
                        break;
                    }
                }
            }

            return g;
        }

    }
}
