/*
 * Asks the server to copy a group chat, sending the room name and group type as a plain JSON
 * string. The reply is read as a Base64 protobuf OpBaseResult. Both constructors make a set IQ
 * addressed to the configured XMPP domain, from the current user's JID. The provider builds its
 * instance through the private constructor, which leaves roomName null. That null is what steers
 * serialisation to the result branch.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class CopyGroupIq extends AkeyBaseIQ {

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // roomName is non-null only for caller-built requests. If both roomName and resultXml are
        // null, only the closing bracket is written and no child element follows.
        if (roomName != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("roomname", roomName);
                data.put("type",groupType);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(tag,"illegal group params,copy group failed.");
            }
            // Unlike the reply, the request payload is raw JSON text, not Base64, for example
            // {"roomname":"r1","type":"t"}.
            xml.optElement("req", data.toString());
        } else if (resultXml != null) {
            xml.optElement("result", resultXml);
        }
        return xml;
    }

    public Akeychat.OpBaseResult getmResponse() {
        return response;
    }

    private String resultXml;
    private Akeychat.OpBaseResult response;

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultXml = parser.getText();
            // The decoded reply is stored as is; nothing post-processes it. A decode failure only
            // logs a warning and leaves response null.
            response = Akeychat.OpBaseResult.parseFrom(Base64Codec.decode(resultXml));
        } catch (Exception e) {
            Log.w(tag,"encounter excp in parse results" + e.getMessage());
        }
    }

    private final String roomName;

    private final String groupType;

    private final String tag;

    public static class CopyGroupIqProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            CopyGroupIq copyGroupIq = new CopyGroupIq();
            Log.i("CopuGroupExtension", "start parse iq result in CopuGroupExtension");
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    copyGroupIq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    // The loop ends at the closing "mucroom" tag, which matches the element name
                    // given to the superclass.
                    if (parser.getName().equals("mucroom")) {
                        done = true;
                    }
                }
            }
            // getChildElementXML re-serialises the parsed instance. Since roomName is null, it
            // shows the result element that holds the raw reply text.
            Log.i("CopuGroupExtension", "end parse iq result in copy group ext:" + copyGroupIq.getChildElementXML());
            return copyGroupIq;
        }
    }

    /**
     * Reply-side instance for the provider. It still looks up the server domain and the current
     * user, so both must be available while parsing.
     */
    private CopyGroupIq() {
        super("mucroom", "http://akey.im/protocol/xmpp/iq/mucroom#copy");
        setType(IQ.Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        roomName = null;
        groupType = null;
        this.tag = getClass().getSimpleName();
    }


    public CopyGroupIq(String roomName, String groupType) {
        super("mucroom", "http://akey.im/protocol/xmpp/iq/mucroom#copy");
        setType(IQ.Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.roomName = roomName;
        this.groupType = groupType;
        this.tag = getClass().getSimpleName();
    }
}
