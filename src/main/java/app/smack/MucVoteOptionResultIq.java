/*
 * Asks the server for the result of one option of a group chat vote, and keeps the protobuf reply
 * along with its raw text. The three-argument constructor stores the room name, the vote id and
 * the option index. It makes a get IQ addressed to the configured XMPP domain. Serialisation
 * encodes a MucVoteOptionResultRequest as Base64 in req. The provider builds an instance with the
 * no-argument constructor, decodes each text node through parseResults, and stops at the closing
 * "mucvote" tag.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucVoteOptionResultIq extends AkeyBaseIQ {

    /**
     * Used by the provider for replies. isRequest stays false here, so serialising writes the
     * result element.
     */
    public MucVoteOptionResultIq() {
        super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#optionresult");
    }

    /**
     * 群聊的名称
     */
    private String mucRoomName;
    /**
     * 投票ID
     */
    private long voteId;
    /**
     * 投票的index
     */
    private int optionIndex;
    /**
     * 是否为请求
     */
    private boolean isRequest;

    public MucVoteOptionResultIq(String mucRoomName, long voteId, int optionIndex) {
        super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#optionresult");
        this.mucRoomName = mucRoomName;
        this.voteId = voteId;
        this.optionIndex = optionIndex;
        // Setting this is what makes getIQChildElementBuilder encode the request instead of
        // echoing a result.
        isRequest = true;

        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.MucVoteOptionResultRequest.Builder builder = Akeychat.MucVoteOptionResultRequest.newBuilder();
            // The three values go into the protobuf unchanged, so optionIndex is sent as the
            // caller gave it.
            builder.setMucroomname(mucRoomName);
            builder.setMucVoteId(voteId);
            builder.setOptionIndex(optionIndex);

            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            xml.optElement("result", resultXml);
        }
        return xml;
    }

    public Akeychat.MucVoteOptionResultResponse getmResponse() {
        return response;
    }

    /**
     * Returns the raw Base64 text of the reply, before decoding. It is null until a text node has
     * been parsed.
     */
    public String getmResult() {
        return resultXml;
    }

    private String resultXml;
    private Akeychat.MucVoteOptionResultResponse response;

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultXml = parser.getText();
            response = Akeychat.MucVoteOptionResultResponse.parseFrom(Base64Codec.decode(resultXml));
            // The decoded message and its result field go through
            // IqResponseUtils.dealIqResponseParam, and the cast result replaces response. If
            // decoding throws, only a stack trace is printed.
            response = (Akeychat.MucVoteOptionResultResponse) IqResponseUtils.dealIqResponseParam(response.getResult(),response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class MucVoteOptionResultIqProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucVoteOptionResultIq mucVoteOptionResultIq = new MucVoteOptionResultIq();

            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    mucVoteOptionResultIq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Only the closing "mucvote" tag ends the loop. All text nodes before it are
                    // parsed in turn.
                    if (parser.getName().equals("mucvote")) {
                        done = true;
                    }
                }
            }
            return mucVoteOptionResultIq;
        }
    }
}
