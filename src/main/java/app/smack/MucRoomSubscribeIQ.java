/*
 * Represents the "mucroom" IQ in the #sub namespace, which subscribes to a group room by name with
 * a reason. The two-argument constructor marks the instance as carrying parameters, sets type set
 * and addresses the server's XMPP domain. getIQChildElementBuilder then sends the name and reason
 * as a JSON "req" element. MucRoomSubscribeIQProvider creates a parameterless instance and passes
 * each text node to parseResults, after which isSuccess reports the outcome.
 */
package app.smack;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import ak.im.sdk.manager.AppConfigManager;

public class MucRoomSubscribeIQ extends AkeyBaseIQ {
    private boolean succeeded;
    private String reasonKey = "reason";
    private String mucRoomNameKey = "mucroomname";
    private String successValue = "success";
    private String roomName;
    private String reason;
    /**
     * Package-private flag set only by the two-argument constructor; without it the child element
     * carries no payload.
     */
    boolean hasParams;
    public MucRoomSubscribeIQ(){
        super("mucroom", "http://akey.im/protocol/xmpp/iq/mucroom#sub");
    }
    public MucRoomSubscribeIQ(String roomName,String reason){
        this();
        hasParams = true;
        this.roomName = roomName;
        this.reason = reason;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(hasParams) {
            JSONObject params = new JSONObject();
            try {
                // Example: room "r1" with reason "hi" gives {"mucroomname":"r1","reason":"hi"}.
                // org.json's put with a null value removes the key instead of writing it.
                params.put(mucRoomNameKey,roomName);
                params.put(reasonKey,reason);
            }catch (JSONException e){
                e.printStackTrace();
            }
            xml.optElement("req",params.toString());
        }
        return xml;
    }

    public boolean isSuccess(){
        return succeeded;
    }

    protected void parseResults(XmlPullParser xmlPullParser) throws Exception {
        try {
            String s = xmlPullParser.getText();
            // Only an exact, case-sensitive "success" counts. succeeded is never reset once set,
            // so any matching text node inside the element makes isSuccess true.
            if(successValue.equals(s)) {
                this.succeeded = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public static class MucRoomSubscribeIQProvider extends IQProvider{

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucRoomSubscribeIQ sub = new MucRoomSubscribeIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();

                if(eventType == XmlPullParser.TEXT) {
                    sub.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("mucroom")) {
                    done = true;
                }
            }

            return sub;
        }
    }
}
