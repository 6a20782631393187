/*
 * Builds and reads the mucroom IQ in the mucroomownerchange namespace, which asks the server to
 * hand a group chat room to a new owner. The two-argument constructor makes a set addressed to the
 * server's XMPP domain. getIQChildElementBuilder then writes the room JID and the new owner as a
 * JSON object under req. MucRoomOwnerChangeProvider reads the reply text into a fresh instance, on
 * which isSuccess becomes true only when that text equals success exactly.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MucRoomOwnerChangeIQ
        extends AkeyBaseIQ {
    private String resultText;
    boolean isRequest;
    /**
     * JSON keys of the request, followed by the reply text that counts as success.
     */
    private String ownerKey = "owner";
    private String roomKey = "mucroom";
    private String successValue = "success";
    /**
     * Starts false and is only ever set to true, never back to false.
     */
    private boolean success;
    private String roomId;
    private String ownerId;

    public MucRoomOwnerChangeIQ(String mucJid, String owner) {
        super("mucroom", "http://akey.im/protocol/xmpp/iq/mucroomownerchange");
        this.roomId = mucJid;
        isRequest = true;
        this.ownerId = owner;
        setType(IQ.Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml)
    {
        xml.append(">");
        if (isRequest) {
            // For example, room r and owner o give a JSON object with "mucroom":"r" and
            // "owner":"o".
            JSONObject reqData = new JSONObject();
            try {
                reqData.put(roomKey, roomId);
                reqData.put(ownerKey, ownerId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            xml.optElement("req", reqData.toString());
        }
        // Reply instances write nothing inside the element.
        return xml;
    }

    public String getmResult() {
        return resultText;
    }


    public boolean isSuccess() {
        return success;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            // The match is exact and case-sensitive: success sets the flag, while Success or null
            // leave it unchanged.
            if(successValue.equals(resultText))
                success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MucRoomOwnerChangeIQ() {
        super("mucroom", "http://akey.im/protocol/xmpp/iq/mucroomownerchange");
    }

    public static class MucRoomOwnerChangeProvider
            extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth)
                throws Exception {
            MucRoomOwnerChangeIQ newAddFriendIQ = new MucRoomOwnerChangeIQ();
            boolean done = false;
            // Reads until the closing mucroom tag; any text event along the way may set success.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    newAddFriendIQ.parseResults(parser);
                } else if ((eventType == XmlPullParser.END_TAG) &&
                        (parser.getName().equals("mucroom"))) {
                    done = true;
                }
            }
            return newAddFriendIQ;
        }
    }
}
