/*
 * Requests the sign-in ranking of a group room for a given ranking type, and decodes the protobuf
 * result. The public constructor stores the room name and ranking type and marks a get request
 * from the current user to the server domain. Serialization encodes these values as a Base64 "req"
 * element. The provider creates an instance through the private constructor and passes every text
 * event inside the "mucsignin" element to parseResults, and the decoded result is read through
 * getmResult.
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

public class SignRankingIQ extends AkeyBaseIQ {
    private final String logTag;
    /**
     * Only the public constructor sets this to true; the private one leaves it false, so
     * serialization writes the "result" branch.
     */
    boolean isRequest;
    private final String mucRoomName;
    private Akeychat.RankingType rankingType;
    private Akeychat.MucSignInRankingResult result;

    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder iqChildElementXmlStringBuilder) {
        iqChildElementXmlStringBuilder.append(">");
        if (this.isRequest) {
            Akeychat.MucSignInRankingQueryRequest.Builder requestBuilder = Akeychat.MucSignInRankingQueryRequest.newBuilder();
            // mucRoomName and rankingType must be non-null here, because generated protobuf
            // setters throw NullPointerException on null.
            requestBuilder.setMucroomname(this.mucRoomName);
            requestBuilder.setRankingType(this.rankingType);
            String content = Base64Codec.encodeBytes(requestBuilder.build().toByteArray());
            iqChildElementXmlStringBuilder.optElement("req", content);
        } else {
            iqChildElementXmlStringBuilder.optElement("result", this.result);
        }

        return iqChildElementXmlStringBuilder;
    }

    public Akeychat.MucSignInRankingResult getmResult() {
        return this.result;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            String resultText = parser.getText();
            // The Base64 text is decoded and parsed into the result message. The message is then
            // replaced by the object IqResponseUtils.dealIqResponseParam returns for it and its
            // result field.
            this.result = Akeychat.MucSignInRankingResult.parseFrom(Base64Codec.decode(resultText));
            this.result = (Akeychat.MucSignInRankingResult) IqResponseUtils.dealIqResponseParam(this.result.getResult(), this.result);
            Log.i("SignRankExtension", "update reuslt:" + this.result.getResult().getReturnCode());
        } catch (Exception e) {
            // On failure only a warning is logged, and result keeps its previous value, which is
            // null if nothing has decoded yet.
            Log.w("SignRankExtension", "encounter excp in parse results" + e.getMessage());
        }

    }

    /**
     * Sets no type, addresses or ranking type; this instance only receives parsed data from the
     * provider.
     */
    private SignRankingIQ() {
        super("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#ranking");
        this.logTag = "SignRankExtension";
        this.mucRoomName = null;
    }

    public SignRankingIQ(String mucroomname, Akeychat.RankingType rankingType) {
        super("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#ranking");
        this.logTag = "SignRankExtension";
        this.setType(Type.get);
        this.isRequest = true;
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.mucRoomName = mucroomname;
        this.rankingType = rankingType;
    }

    public static class SignRankingProvider extends IQProvider {
        public SignRankingProvider() {
        }

        /**
         * The loop ends at the closing "mucsignin" tag, decoding each text event on the way.
         */
        public IQ parse(XmlPullParser parser, int i) throws Exception {
            SignRankingIQ iq = new SignRankingIQ();
            boolean done = false;

            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("mucsignin")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
