/*
 * Starts a VoIP call by sending an invite for a peer and call type, and decodes the server's
 * protobuf reply. The request constructor addresses a get from the local user's JID to the server
 * domain and creates a call id. Serialization builds the invite message, keeps it in inviteRequest
 * and writes it Base64 encoded as "req". The provider builds a bare instance with the no-argument
 * constructor and decodes every text event into inviteResponse. getCurrentCallId,
 * getmInviteRequest and getmResponse expose the id, the last built invite and the reply.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;
import ak.im.utils.StringResUtils;

import android.text.TextUtils;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import java.util.UUID;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class VoipInviteIQ extends AkeyBaseIQ {
    private String peerJid;
    private Akeychat.VoIPType voipType;
    private Akeychat.VoipInviteRequest inviteRequest;
    private Akeychat.VoipInviteResponse inviteResponse;
    private final String logTag;
    private boolean isRequest;
    private String resultText;
    /**
     * Call id shared by the request message and getCurrentCallId; the request constructor sets it
     * once, and it stays null on provider-built instances.
     */
    private String voipSessionId;

    public VoipInviteIQ(String peerJid, Akeychat.VoIPType type) {
        super("voipinviterequest", "http://akey.im/protocol/xmpp/iq/voipinviterequest");
        this.logTag = "VoIPInviteRequestExtension";
        this.isRequest = true;
        this.peerJid = peerJid;
        this.voipType = type;
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(StringResUtils.getJidByName(AppConfigManager.getInstance().getUsername()));
        if (TextUtils.isEmpty(this.voipSessionId)) {
            // The id joins, with underscores, the local username, the peer's user name taken from
            // its JID, a random UUID and the current time in milliseconds, as in
            // "u1_u2_<uuid>_<millis>". The UUID keeps the ids of two quick invites to the same
            // peer apart.
            this.voipSessionId = AppConfigManager.getInstance().getUsername() + "_" + StringResUtils.getUserNameByJid(this.peerJid) + "_" + UUID.randomUUID() + "_" + System.currentTimeMillis();
            Log.debug("VoIPInviteRequestExtension", "voip session id is " + this.voipSessionId);
        }

    }

    public String getCurrentCallId() {
        return this.voipSessionId;
    }

    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder iqChildElementXmlStringBuilder) {
        iqChildElementXmlStringBuilder.append(">");
        if (this.isRequest) {
            Akeychat.VoipInviteRequest.Builder requestBuilder = Akeychat.VoipInviteRequest.newBuilder();
            requestBuilder.setPeerJid(this.peerJid);
            requestBuilder.setVoipSessionId(this.voipSessionId);
            requestBuilder.setType(this.voipType);
            requestBuilder.setSupportDestkop(true);
            // The built invite is stored on every serialization, so getmInviteRequest returns null
            // until the packet has been turned into XML at least once; each later call replaces it
            // with a message that has the same fields.
            this.inviteRequest = requestBuilder.build();
            String content = Base64Codec.encodeBytes(this.inviteRequest.toByteArray());
            iqChildElementXmlStringBuilder.optElement("req", content);
        } else {
            // Provider-built instances echo the raw received text, or write nothing while that
            // text is null.
            iqChildElementXmlStringBuilder.optElement("result", this.resultText);
        }

        return iqChildElementXmlStringBuilder;
    }

    public Akeychat.VoipInviteRequest getmInviteRequest() {
        return this.inviteRequest;
    }

    public Akeychat.VoipInviteResponse getmResponse() {
        return this.inviteResponse;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            this.resultText = parser.getText();
            // The Base64 text is decoded and parsed into the reply, which is then replaced by what
            // IqResponseUtils.dealIqResponseParam returns for it and its result field. On failure
            // the exception is only printed and the earlier reply, if any, stays.
            this.inviteResponse = Akeychat.VoipInviteResponse.parseFrom(Base64Codec.decode(this.resultText));
            this.inviteResponse = (Akeychat.VoipInviteResponse) IqResponseUtils.dealIqResponseParam(this.inviteResponse.getResult(), this.inviteResponse);
            Log.i("VoIPInviteRequestExtension", "we get voip invite request result:" + this.inviteResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On a request instance, a value set here lasts only until the next serialization, which
     * rebuilds the invite from peerJid, voipSessionId and voipType.
     */
    public void setmInviteRequest(Akeychat.VoipInviteRequest mInviteRequest) {
        this.inviteRequest = mInviteRequest;
    }

    public VoipInviteIQ() {
        super("voipinviterequest", "http://akey.im/protocol/xmpp/iq/voipinviterequest");
        this.logTag = "VoIPInviteRequestExtension";
        // Marks the instance as received data, so serialization takes the "result" branch.
        this.isRequest = false;
    }

    public static class VoipInviteProvider extends IQProvider {
        public VoipInviteProvider() {
        }

        /**
         * Each text event before the closing "voipinviterequest" tag is decoded.
         */
        public IQ parse(XmlPullParser parser, int i) throws Exception {
            VoipInviteIQ iq = new VoipInviteIQ();
            boolean done = false;

            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("voipinviterequest")) {
                    done = true;
                }
            }

            return iq;
        }
    }
}
