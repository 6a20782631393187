/*
 * Sends an acknowledgement of a VoIP invitation over the voipinviteack IQ and decodes the
 * VoipInviteAckResponse. The six-argument constructor stores the peer JID, call type, session ID,
 * SIP username and acknowledgement type. It passes its FromToPair to the base constructor for
 * addressing and marks the IQ as get. getIQChildElementBuilder packs those fields into a Base64
 * protobuf req element. VoipInviteAckProvider creates a reply with the no-argument constructor,
 * which passes a null pair and clears isRequest, and feeds each text node to parseResults.
 */
package app.smack;

import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class VoipInviteAckIq extends AkeyBaseIQ {
    private final String logTag = "VoIPInviteAckExtension";
    private String peerJid;
    private Akeychat.VoIPType voipType;
    private String sessionId;
    private String sipUsername;
    private Akeychat.VoipInviteAckType ackType;

    /**
     * Initialised true so the six-argument constructor yields a request; only the no-argument
     * constructor sets it false.
     */
    private boolean isRequest = true;

    private String resultXml;

    private Akeychat.VoipInviteAckResponse response;

    public VoipInviteAckIq() {
        super("voipinviteack", "http://akey.im/protocol/xmpp/iq/voipinviteack", null);
        isRequest = false;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder cachedBuilder) {
        cachedBuilder.append(">");
        if (isRequest) {
            Akeychat.VoipInviteAckRequest.Builder builder = Akeychat.VoipInviteAckRequest.newBuilder();
            builder.setPeerJid(peerJid);
            builder.setVoipSessionId(sessionId);
            builder.setType(voipType);
            builder.setSipUsername(sipUsername);
            builder.setAckType(ackType);
            cachedBuilder.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            cachedBuilder.optElement("result", resultXml);
        }
        return cachedBuilder;
    }

    public Akeychat.VoipInviteAckResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception{
        try{
            // The raw text is kept so a reply object writes it back as its result element. Parse
            // failures are printed, and response may stay null.
            resultXml = parser.getText();
            response = Akeychat.VoipInviteAckResponse.parseFrom(Base64Codec.decode(resultXml));
            response = (Akeychat.VoipInviteAckResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.i(logTag, "we get VoipInviteAckResponse result:" + response);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static class VoipInviteAckProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception{
            VoipInviteAckIq tokenInfoExtension = new VoipInviteAckIq();
            boolean done = false;
            // Runs until the voipinviteack end tag; each text event reparses and replaces the
            // earlier response.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    tokenInfoExtension.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("voipinviteack")) {
                        done = true;
                    }
                }
            }
            return tokenInfoExtension;
        }
    }


    /**
     * fromTo is forwarded to the base class rather than calling setTo here, so addressing comes
     * from the pair alone.
     */
    public VoipInviteAckIq(String peerJid, Akeychat.VoIPType voipType, String sessionId, String sipUsername, Akeychat.VoipInviteAckType ackType, FromToPair fromTo) {
        super("voipinviteack", "http://akey.im/protocol/xmpp/iq/voipinviteack", fromTo);
        this.peerJid = peerJid;
        this.voipType = voipType;
        this.sessionId = sessionId;
        this.sipUsername = sipUsername;
        this.ackType = ackType;
        setType(Type.get);
    }

}
