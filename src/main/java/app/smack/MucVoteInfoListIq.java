/*
 * Requests the vote list of a chat room with a get IQ whose "req" element holds a Base64 protobuf
 * carrying the room name, and decodes the Base64 protobuf reply. The one-argument constructor
 * builds the request for the configured XMPP domain. The nested provider fills a reply instance
 * built with the no-argument constructor by passing text events to parseResults. The element name
 * "mucvote" matches MucVoteInfoQueryIq, and only the namespace suffix "#list" tells the two apart.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class MucVoteInfoListIq extends AkeyBaseIQ{
    private String roomName;
    private boolean isRequest;

    /**
     * Holds the raw Base64 reply text, which stays set even if decoding it fails.
     */
    private String result;

    private Akeychat.MucVoteInfoListResponse response;

    public MucVoteInfoListIq(String roomName){
        this();
        this.roomName = roomName;
        isRequest = true;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(final IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest){
            Akeychat.MucVoteInfoListRequest.Builder b_=Akeychat.MucVoteInfoListRequest.newBuilder();
            b_.setMucroomname(roomName);
            xml.optElement("req", Base64Codec.encodeBytes(b_.build().toByteArray()));
        }else{
            // Reply instances write the raw received text back as the "result" element.
            xml.optElement("result", result );
        }
        return xml;
    }

    public Akeychat.MucVoteInfoListResponse getmResponse() {
        return response;
    }

    public String getmResult() {
        return result;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try{
            result = parser.getText();
            response = Akeychat.MucVoteInfoListResponse.parseFrom(Base64Codec.decode(result));
            // dealIqResponseParam receives the decoded response and its result field, and its
            // return value, cast back, becomes the stored response.
            response=(Akeychat.MucVoteInfoListResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        }catch(Exception e){
            // On failure the response keeps its previous value, null on a fresh instance, while
            // getmResult still returns the raw text.
            e.printStackTrace();
        }
    }

    public MucVoteInfoListIq() {
        super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#list");
    }

    public static class MucVoteInfoListIqProvider  extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {

            IQ g = new MucVoteInfoListIq();

            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    ((MucVoteInfoListIq) g).parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    // The provider matches only the element name on the end tag, which is the same
                    // "mucvote" name the query variant uses.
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
