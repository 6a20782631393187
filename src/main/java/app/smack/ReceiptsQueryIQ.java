/*
 * Asks the server for the per-member status of a message in a chat room, using JSON rather than
 * protobuf. The three-argument constructor builds a get from the current user to the server
 * domain. getIQChildElementBuilder writes the room, message ID and message type as a JSON-like
 * object under <req>. The provider uses the no-argument constructor and stops at the closing
 * mucmessagestatus tag. Each text node goes to parseResults, which reads return_code and keeps the
 * mucmemstatus array only when that code is 0.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ReceiptsQueryIQ extends AkeyBaseIQ {
    private final String logTag = "QueryReceiptsExtension";

    /**
     * These final fields are null in a parsed reply, and that suppresses the <req> element.
     */
    private final String mucRoom;
    private final String messageId;
    private final String messageType;
    private JSONArray receipts;
    private boolean success = false;
    public static class ReceiptsQueryIQProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int i) throws Exception {
            ReceiptsQueryIQ iq = new ReceiptsQueryIQ();
            boolean done = false;

            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    // parse the text node containing json result and parse it.
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("mucmessagestatus")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }

    public ReceiptsQueryIQ(String mucRoom, String messageId, String messageType) {
        super("mucmessagestatus",
                "http://akey.im/protocol/xmpp/iq/mucmessagestatus");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.mucRoom = mucRoom;
        this.messageId = messageId;
        this.messageType = messageType;
    }

    public ReceiptsQueryIQ() {
        super("mucmessagestatus",
                "http://akey.im/protocol/xmpp/iq/mucmessagestatus");
        mucRoom = null;
        messageId = null;
        messageType = null;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // Example: room r1, message m1 and type text give
        // {mucroom:"r1",messageid:"m1",messagetype:"text"}, with the keys written without quotes.
        if(mucRoom != null && messageId != null) {
            String mrStr = '"' + mucRoom + '"';
            String miStr = '"' + messageId + '"';
            String messageTypeStr = '"' + messageType + '"';
            StringBuilder sb = new StringBuilder().append("{mucroom:").append(mrStr).append(",messageid:").append(miStr).append
                    (",messagetype:").append(messageTypeStr).append("}");
            xml.optElement("req", sb.toString());
        }
        return xml;
    }

    /**
     * Returns null after a failed or unparsed query. It can also return null after a successful
     * one whose JSON had no mucmemstatus array, so isSuccess tells the two cases apart.
     */
    public JSONArray getmArray() {
        if(!success){
            Log.w(logTag, "qurey failed return null");
            return null;
        }
        if (null != receipts) {
            Log.w(logTag, "query result:" + receipts.toJSONString());
        } else {
            Log.w(logTag, "query result is empty.");
        }
        return receipts;
    }
    public boolean isSuccess() {
        return success;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            String result = parser.getText();
            JSONObject obj = JSON.parseObject(result);
            // fastjson's getIntValue yields 0 for a missing key, so a reply without return_code
            // counts as success. Any non-zero code is only logged, and success stays false.
            int returnCode = obj.getIntValue("return_code");
            String description = obj.getString("description");
            if(returnCode == 0) {
                success = true;
                receipts = obj.getJSONArray("mucmemstatus");
            } else {
                Log.w(logTag, "return code is :" + returnCode + ",des:" +
                        ""+description);
            }

        } catch (Exception ex) {
            // Any parsing error lands here, and success keeps its value, false for a fresh
            // instance.
            Log.w(logTag, "encounter excp in parse results" + ex.getMessage());
        }
    }

}
