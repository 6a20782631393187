/*
 * Sends a request either as a get, which carries no payload, or as a set, which carries an SMS
 * code and a request id as a JSON "req" element; both go to the configured XMPP domain. The nested
 * provider parses replies into a fresh instance. Its parseResults works out the mode from the
 * reply text alone: the literal "success" counts as a set reply, and any other text is read as
 * JSON holding a "reqid". Callers then read isSuccess and, for get replies, getResult_reqId.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class CancelSecurityPhoneIq extends AkeyBaseIQ {
    private String successText="success";
    private String resultText;
    private JSONObject resultJson;
    private boolean success;
    private String reqId;
    /**
     * The mode of this request. A response instance takes its mode from the reply text.
     */
    private boolean isGet;
    private String smsCode;
    private String reqIdInput;

    boolean active;
    /**
     * When isget is true, smsCode and reqId are ignored and stay null; they are kept only for a
     * set request.
     */
    public CancelSecurityPhoneIq(String from,String smsCode,String reqId,boolean isget) {
        this();
        this.isGet = isget;
        active=true;
        if(isget){
            setType(Type.get);
        }else{
            setType(Type.set);
            this.smsCode=smsCode;
            this.reqIdInput=reqId;
        }

        // The target domain is read from AppConfigManager when the object is constructed, not when
        // it is sent.
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(from);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(final IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        JSONObject jsonObject=new JSONObject();
        try {
            // Only a set request fills the JSON, for example {"smscode":"1234","reqid":"r1"}; a
            // get request sends an empty child element.
            if(!isGet) {
                jsonObject.put("smscode", smsCode);
                jsonObject.put("reqid", reqIdInput);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
            if(!isGet){
                xml.optElement("req",jsonObject.toString());
            }
        return xml;
    }
    public String getResult_reqId() {
        return reqId;
    }

    public boolean isSuccess() {
        return success;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try{
            // The reply text decides the branch: "success" sets isGet to false and success to
            // true; any other text sets isGet to true and is parsed as JSON.
            isGet = !successText.equals(parser.getText());
            if(!isGet) {
                resultText = parser.getText();
                if (successText.equals(resultText)) {
                    success = true;
                }
            }else{
                resultJson=new JSONObject(parser.getText());
                // For example, a reply of {"reqid":"r7"} stores "r7" and marks success; a JSON
                // object without "reqid" throws and falls into the catch.
                reqId=resultJson.getString("reqid");
                success=true;
            }
        }catch(Exception e){
            // Every parse failure clears success, and reqId keeps its earlier value, which is null
            // on a provider-created instance.
            e.printStackTrace();
            success=false;
        }
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public CancelSecurityPhoneIq() {
        super("cancelsecurityphone", "http://akey.im/protocol/xmpp/iq/cancelsecurityphone");
    }
    public static class CancelSecurityPhoneIqProvider  extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            IQ g = new CancelSecurityPhoneIq();
            Log.i("UnBindSecurityPhoneExtension","parset :"+parser.toString());
            boolean done = false;
            // Each text event before the closing cancelsecurityphone tag is passed to
            // parseResults, and later events overwrite earlier results.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    ((CancelSecurityPhoneIq) g).parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if(parser.getName().equals("cancelsecurityphone")) {
                        done = true;
                        break;
                    }
                }
            }

            return g;
        }
    }
}
