/*
 * Queries the muchistory IQ for message ID lists per group and collects them by group JID. The
 * request carries a caller-supplied JSON array as text in req, not protobuf, and is sent as a get
 * from the current user to the configured domain. QueryGroupMsgIdsProvider builds an empty
 * instance and hands each text node to parseResults, which reads a JSON object holding a return
 * code and a list. isQuerySuccess says whether getQueryMsgsResult was filled.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class QueryGroupMsgIdsIq extends AkeyBaseIQ {
    private final String logTag = "QueryGroupMessageIDListExtension";
    /**
     * These are the JSON field names of the response: the return code, the description and the
     * list, plus the jid and message ID list of each list entry.
     */
    private String returnCodeKey = "return_code";
    private String descriptionKey = "descrtiption";
    private String msgListKey = "muchistorys";
    private String jidKey = "jid";
    private String messageIdListKey = "message_id_list";

    private JSONArray requestList;
    /**
     * Created lazily on the first parse that passes the return-code check, so it is null until
     * then; a later text node adds to the same map.
     */
    private HashMap<String, JSONArray> msgIdsByJid;

    private boolean querySuccess;

    public QueryGroupMsgIdsIq(JSONArray requestArray){
        super("muchistory", "http://akey.im/protocol/xmpp/iq/muchistory");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.requestList = requestArray;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder cachedBuilder) {
        cachedBuilder.append(">");
        if (requestList != null){
            cachedBuilder.optElement("req", requestList);
        }else {
            // A null request array still sends an empty JSON array literal.
            cachedBuilder.optElement("req", "[]");
        }
        return cachedBuilder;
    }

    public HashMap<String, JSONArray> getQueryMsgsResult(){
        return msgIdsByJid;
    }

    public boolean isQuerySuccess(){
        return querySuccess;
    }

    protected void parseResults(XmlPullParser parser) throws Exception{
        JSONArray msgIdArray;
        try{

            String responseStr = parser.getText();
            JSONObject root = JSON.parseObject(responseStr);
            String returnCode = root.getString(returnCodeKey);
            String description = root.getString(descriptionKey);
            // Any code other than the string 0 ends parsing with querySuccess still false. A
            // missing return_code makes equals throw, which the generic catch logs and handles the
            // same way.
            if(!returnCode.equals("0")){
                Log.w(logTag, "return code is :" + returnCode + ",des:" + description);
                return;
            }

            msgIdArray = root.getJSONArray(msgListKey);

        }catch (JSONException e1){
            e1.printStackTrace();
            Log.w(logTag,"encounter excp in parse results" + e1.getMessage());
            return;

        }catch (Exception e2){
            Log.w(logTag,"encounter excp in parse results" + e2.getMessage());
            return;
        }

        if (msgIdsByJid==null){
            msgIdsByJid = new HashMap<String, JSONArray>();
        }
        for (int i = 0; msgIdArray != null && i < msgIdArray.size(); i++) {
            try {
                JSONObject holder = msgIdArray.getJSONObject(i);
                String groupJid = holder.getString(jidKey);
                JSONArray idList = holder.getJSONArray(messageIdListKey);

                // JIDs of four characters or fewer are skipped, so a three-character jid is never
                // stored. A repeated JID replaces the earlier list, and an entry that throws is
                // skipped without stopping the loop.
                if (groupJid !=null && groupJid.length() > 4){
                    msgIdsByJid.put(groupJid, idList);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Set even when the list field is missing, which leaves an empty map.
        querySuccess = true;

    }

    public static class QueryGroupMsgIdsProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            QueryGroupMsgIdsIq responseIq = new QueryGroupMsgIdsIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    responseIq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("muchistory")) {
                        done = true;
                    }
                }
            }
            return responseIq;
        }
    }

    public QueryGroupMsgIdsIq(){
        super("muchistory", "http://akey.im/protocol/xmpp/iq/muchistory");
    }
}
