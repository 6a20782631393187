/*
 * Updates a user's extended properties with a set IQ to the server domain, carrying the given
 * fastjson object as JSON text in a req element. The nested provider hands each text event of the
 * reply to parseResults. A reply of exactly "success" sets success; any other text is read as a
 * numeric version code.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UserExPropertiesIQ extends BaseIQ {
    private static final String LOG_TAG = "s6";
    private JSONObject request;
    private long versionCode;
    private String successValue = "success";
    private boolean success;
    private String result;
    /**
     * True only for instances built with a request; the provider's instances echo result instead
     * when serialized.
     */
    boolean hasRequest;

    /**
     * The request object must be non-null, because its toString is called when the child element
     * is built.
     */
    public UserExPropertiesIQ(JSONObject request) {
        super("userexproperties", "http://messenger.example/protocol/xmpp/iq/userexpropertiesset");
        this.request = request;
        this.setType(Type.set);
        this.hasRequest = true;
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public UserExPropertiesIQ() {
        super("userexproperties", "http://messenger.example/protocol/xmpp/iq/userexpropertiesset");
    }


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        buf.append(">");
        if (this.hasRequest) {
            buf.optElement("req", this.request.toString());
        } else {
            buf.optElement("req", this.result);
        }

        return buf;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getmResult() {
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * For example, the text "success" sets success to true. The text "42" leaves success false and
     * sets versionCode to 42. Non-numeric text fails parseLong and is printed, leaving versionCode
     * at 0.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            this.result = parser.getText();
            Log.d(LOG_TAG, "mResult :" + this.result);
            if (this.successValue.equals(this.result)) {
                this.success = true;
            } else {
                this.versionCode = Long.parseLong(this.result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static class UserExPropertiesProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            UserExPropertiesIQ result = new UserExPropertiesIQ();
            boolean bFinished = false;
            // Stops at the closing userexproperties tag; each text event inside overwrites result
            // and may update success or versionCode.
            while (!bFinished) {
                int eventType = parser.next();
                switch (eventType) {
                    case XmlPullParser.TEXT:
                        result.parseResults(parser);
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("userexproperties")) {
                            bFinished = true;
                        }
                }
            }

            return result;
        }
    }
}
