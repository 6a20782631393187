/*
 * Sends a set IQ on the userproperties element whose req child is the string form of a JSON
 * object, and reads back a plain-text reply. A reply equal to success sets the success flag, and
 * any other reply is taken as a number and stored as versionCode. Provider-built instances have
 * request false and serialise their result and version as app-result and app-version children.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UserPropertiesIQ extends AkeyBaseIQ {
    private static final String LOG_TAG = "t6";
    private long versionCode;
    /**
     * False by default; only the JSON constructor sets it, so provider instances take the reply
     * branch.
     */
    boolean request;
    private JSONObject requestBody;
    private String result;
    private boolean success;
    /**
     * Compared with the reply text using equals, so case and surrounding whitespace must match
     * exactly.
     */
    private String successValue = "success";

    public UserPropertiesIQ(JSONObject requestBody) {
        super("userproperties", "http://akey.im/protocol/xmpp/iq/userpropertiesset");
        request = true;
        this.requestBody = requestBody;
        super.setType(Type.set);
        super.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public long getVersionCode() {
        return versionCode;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (request) {
            xml.optElement("req", requestBody.toString());
        } else {
            xml.optElement("app-result", result);
            xml.optElement("app-version", versionCode);
        }
        return xml;
    }

    public String getmResult() {
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Example: a reply of success gives success true and versionCode 0. A reply of 42 gives
     * versionCode 42 with success false. A reply of abc throws NumberFormatException, which is
     * printed and leaves both unchanged.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            result = parser.getText();
            Log.d(LOG_TAG, "mResult:" + result);
            if (successValue.equals(result)) {
                success = true;
            } else {
                versionCode = Long.parseLong(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public static class UserPropertiesProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser paramXmlPullParser, int paramInt) throws Exception {
            UserPropertiesIQ result = new UserPropertiesIQ();
            boolean done = false;
            // Loops until the closing userproperties tag, so each text node before it overwrites
            // result.
            while (false == done) {
                paramInt = paramXmlPullParser.next();
                if (paramInt == XmlPullParser.TEXT) {
                    result.parseResults(paramXmlPullParser);
                } else if (paramInt == XmlPullParser.END_TAG) {
                    final String name = paramXmlPullParser.getName();
                    if ("userproperties".equals(name)) {
                        done = true;
                    }
                }
            }
            return result;
        }

    }

    /**
     * Blank form for the provider; requestBody stays null and request stays false.
     */
    public UserPropertiesIQ() {
        super("userproperties", "http://akey.im/protocol/xmpp/iq/userpropertiesset");
    }
}
