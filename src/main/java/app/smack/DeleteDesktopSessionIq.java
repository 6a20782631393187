/*
 * Builds and parses the IQ exchange that asks the XMPP server to delete one desktop session by id.
 * The public constructor makes a set request whose child element holds the session id as a
 * Base64-encoded protobuf SessionID. The nested provider builds a reply instance with the private
 * constructor and feeds each text node inside the element to parseResults, which decodes an
 * OpBaseResult for getmResponse. The isRequest flag, fixed at construction, decides whether the
 * child element carries req or result.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import android.text.TextUtils;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class DeleteDesktopSessionIq extends AkeyBaseIQ {
    private final String tag = "DeleteDesktopSessionIQ";
    //请求参数
    private final String sessionId;
    //结果
    private Akeychat.OpBaseResult response;
    private String resultText;
    //是否是请求
    private boolean isRequest;

    /**
     * Reads the server domain and the current user's JID from the app singletons, so both must be
     * set up before this is called. A null or empty sessionId still yields an IQ, but one with no
     * req element.
     */
    public DeleteDesktopSessionIq(String sessionId){
        super("desktopsession", "http://chatserver.example/protocol/xmpp/iq/deletedesktopsession");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.sessionId = sessionId;
        isRequest = true;
    }

    /**
     * Used only by the provider for incoming replies: sessionId stays null and isRequest false, so
     * serialising it writes the stored result text instead of a request.
     */
    private DeleteDesktopSessionIq(){
        super("desktopsession", "http://chatserver.example/protocol/xmpp/iq/deletedesktopsession");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.sessionId = null;
        isRequest = false;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        buf.append(">");
        if(isRequest){
            String tSessionId = sessionId;
            if(!TextUtils.isEmpty(tSessionId)) {
                Akeychat.SessionID.Builder builder = Akeychat.SessionID.newBuilder();
                builder.setSessionid(tSessionId);
                buf.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
            }else{
                Log.i(tag,"we set null sessionid");
            }
        }else{
            if(resultText != null) {
                buf.optElement("result", resultText);
            }
        }
        return buf;
    }

    public Akeychat.OpBaseResult getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            // A decode or protobuf failure is only printed and logged, so response keeps its last
            // value, which is null on a fresh instance.
            byte[] encodeBytes = Base64Codec.decode(resultText);

            response = Akeychat.OpBaseResult.parseFrom(encodeBytes);
            Log.i(tag,"parse response response:"+response.toString());
        }catch (Exception e){
            e.printStackTrace();
            Log.w(tag,"encounter excp in parse results:"+e.getMessage());
        }
    }

    public static class DeleteDesktopSessionProvider extends IQProvider {
        public DeleteDesktopSessionProvider(){
        }
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            DeleteDesktopSessionIq iq = new DeleteDesktopSessionIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("desktopsession")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
