/*
 * Asks the server to reset sign-in for a group room over the mucsignin IQ and reads the reset
 * response. The public constructor makes a set-type request from the current user's JID to the
 * configured domain. getIQChildElementBuilder sends the room name in a Base64 protobuf req
 * element. MucSignInResetProvider uses the private constructor, where isRequest stays false and
 * roomName is null, and passes each text node to parseResults.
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

public class MucSignInResetIq extends AkeyBaseIQ {
    private final String logTag = "SignInfoExtension";
    boolean isRequest;
    /**
     * Final, so the private reply constructor must assign it explicitly, which it does with null.
     */
    private final String roomName;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder cachedBuilder) {
        cachedBuilder.append(">");
        if (isRequest) {
            Akeychat.MucSignInResetRequest.Builder builder = Akeychat.MucSignInResetRequest.newBuilder();
            builder.setMucroomname(roomName);
            cachedBuilder.optElement("req",Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            // Reply objects keep no raw text, so the result element is rebuilt by re-encoding the
            // parsed response. When there is no response, null is passed to optElement.
            cachedBuilder.optElement("result", response == null ? null : Base64Codec.encodeBytes(response.toByteArray()));
        }
        return cachedBuilder;
    }

    private Akeychat.MucSignInResetResponse response;
    public Akeychat.MucSignInResetResponse getmUpdateResult() { return response;}

    protected void parseResults(XmlPullParser parser) throws Exception{
        try{
            response = Akeychat.MucSignInResetResponse.parseFrom(Base64Codec.decode(parser.getText()));
            response = (Akeychat.MucSignInResetResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            // Logged after dealIqResponseParam, so the code shown is that of the processed
            // response. A failure anywhere is logged as a warning, and response keeps whatever was
            // last assigned.
            Log.i(logTag, "update reuslt:" + response.getResult().getReturnCode());
        }catch (Exception e){
            Log.w(logTag, "encounter excp in parse results" + e.getMessage());
        }

    }

    public static class MucSignInResetProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception{
            MucSignInResetIq signInfo = new MucSignInResetIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    signInfo.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    // The loop ends only at a mucsignin end tag.
                    if (parser.getName().equals("mucsignin")) {
                        done = true;
                    }
                }
            }
            return signInfo;
        }
    }

    private MucSignInResetIq(){
        super("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#reset");
        roomName = null;
    }

    public MucSignInResetIq(String roomName){
        super("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#reset");
        setType(IQ.Type.set);
        isRequest = true;
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.roomName = roomName;
    }
}
