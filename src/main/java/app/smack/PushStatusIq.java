/*
 * Sends a set IQ from a user's jid to the configured XMPP domain, carrying a JSON "req" element
 * with the push status and the same jid. The nested provider reads the reply into an instance
 * built with the no-argument constructor. Its parseResults treats the text "success" as a success
 * flag and any other text as a numeric version code. Callers read the outcome through isSuccess,
 * getVersionCode and getResult_t.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class PushStatusIq extends AkeyBaseIQ{
    private String pushStatus = null;
    private String jid = null;
    private List<String> jidList;
    private Map<String, String> resultMap;
    private String resultText;
    private boolean success;
    private long versionCode;
    public PushStatusIq(String jid,String pushStatus) {
        this();
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // The sender is the same jid that goes into the JSON payload.
        setFrom(jid);
        this.jid=jid;
        this.pushStatus=pushStatus;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(final IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // A request needs both fields non-null; the no-argument reply instance has both null and
        // writes the result and versioncode elements instead.
        if(pushStatus!=null && jid!=null){
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("pushstatus",pushStatus);
                jsonObject.put("jid",jid);
            } catch (JSONException e) {
                // A JSONException is only logged, and whatever keys were already added are still
                // sent.
                e.printStackTrace();
            }
            xml.optElement("req",jsonObject.toString());
        }else{
            xml.optElement("result",success);
            xml.optElement("versioncode",versionCode);
        }
        return xml;
    }

    public List<String> getJidlist() {
        return jidList;
    }

    public Map<String, String> getResult_for_query_map() {
        return resultMap;
    }

    public String getResult_t() {
        return resultText;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public boolean isSuccess() {
        return success;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try{
            resultText=parser.getText();
            // For example, "success" sets success; "17" sets versionCode to 17 and leaves success
            // false; "abc" throws NumberFormatException, which is caught, so only resultText
            // changes.
            if("success".equals(resultText)){
                success=true;
            }else{
                versionCode=Long.parseLong(resultText);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public PushStatusIq() {
        super("pushstatus", "http://akey.im/protocol/xmpp/iq/userprop#pushstatus");
    }

    public static class PushStatusIqProvider  extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {

            IQ g = new PushStatusIq();

            boolean done = false;
            // Each text event before the closing pushstatus tag goes through parseResults, so a
            // later text can overwrite the version code.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    ((PushStatusIq) g).parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("pushstatus")) {
                        done = true;
                        break;
                    }
                }
            }
            return g;
        }

    }
}
