/*
 * Builds and parses the IQ set that assigns an akeyid to a multi-user chat room. Unlike the
 * protobuf-based IQs beside it, the request body is a plain JSON object with mucroomname and
 * akeyid keys. The reply is read as text, and success becomes true only when a text node inside
 * the mucroom element equals success exactly.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MucRoomAkeyIdIq extends AkeyBaseIQ {
    private boolean isRequest;

    private String mucRoomName;
    private String akeyId;
    private String resultText;
    private boolean success;
    /**
     * These are the JSON keys sent in the request, together with the exact reply text that counts
     * as success.
     */
    private String akeyIdKey = "akeyid";
    private String mucRoomNameKey = "mucroomname";
    private String successValue = "success";


    public MucRoomAkeyIdIq(String mucRoomName,String akeyid){
        super("mucroom", "http://chatserver.example/protocol/xmpp/iq/mucroom#akeyid");
        this.mucRoomName = mucRoomName;
        this.akeyId = akeyid;
        isRequest = true;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        buf.append(">");
        // Only requests get a body. An instance built for a reply appends nothing after the
        // bracket.
        if(isRequest){
            JSONObject filterUserObject = new JSONObject();
            try {
                // A null room name or akeyid removes that key from the JSON object rather than
                // writing a null value.
                filterUserObject.put(mucRoomNameKey,
                        mucRoomName);
                filterUserObject.put(akeyIdKey,akeyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buf.optElement("req",filterUserObject.toString());
        }
        return buf;
    }

    public String getmResult()
    {
        return resultText;
    }

    public boolean isSuccess(){
        return success;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            // The comparison is exact and case-sensitive. success is never reset to false, so once
            // any text node matches, it stays true for this instance.
            if(successValue.equals(resultText))
                success = true;


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the provider for replies. isRequest stays false, so getIQChildElementBuilder adds no
     * req element.
     */
    public MucRoomAkeyIdIq() {
        super("mucroom", "http://chatserver.example/protocol/xmpp/iq/mucroom#akeyid");
    }

    public static class MucRoomAkeyIdProvider extends IQProvider {
        public MucRoomAkeyIdProvider() {

        }

        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucRoomAkeyIdIq mucRoomAkeyIdIq = new MucRoomAkeyIdIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    mucRoomAkeyIdIq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("mucroom")) {
                    done = true;
                }
            }
            return mucRoomAkeyIdIq;
        }
    }
}
