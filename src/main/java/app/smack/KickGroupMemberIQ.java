/*
 * Sends a request that removes members from a group room, and reads the server's outcome. The
 * two-argument constructor stores the room name and a JSON array of members, and addresses a set
 * request from the current user to the server domain. Serialization writes these values as a JSON
 * object inside a "req" element. The provider builds an instance with the private constructor and,
 * for each "result", "versioncode" and "mucroomlistversioncode" child, reads its text into the
 * result string or one of two version numbers. Callers then check isKickGroupMemberSuccess and the
 * version getters.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class KickGroupMemberIQ extends AkeyBaseIQ {
    private final String logTag;
    private String result;
    private final String successText = "success";
    /**
     * -1 marks a version that was not received or could not be parsed; serialization omits the
     * element while the field holds -1.
     */
    private long groupVersionCode = -1L;
    private long listVersionCode = -1L;
    private final String groupName;
    private final JSONArray membersToRemove;

    protected void parseGroupVersionCode(XmlPullParser parser) throws Exception {
        try {
            // nextText reads the element's text and moves to its end tag. A value that is not a
            // valid long, such as "12a", leaves the field at its previous value, which is -1
            // unless it was set before.
            String list = parser.nextText();
            this.groupVersionCode = Long.parseLong(list);
        } catch (Exception e) {
            Log.w(this.logTag, "encounter excp in parse g-v-c:" + e.getMessage());
        }

    }

    protected void parseListVersionCode(XmlPullParser parser) throws Exception {
        try {
            // Works like the group version: text such as "7" becomes 7, and anything unparseable
            // leaves the field unchanged.
            String list = parser.nextText();
            this.listVersionCode = Long.parseLong(list);
        } catch (Exception e) {
            Log.w(this.logTag, "encounter excp in parse m-l-v-c:" + e.getMessage());
        }

    }

    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder iqChildElementXmlStringBuilder) {
        iqChildElementXmlStringBuilder.append(">");
        // groupName is null only for instances made by the private constructor, so it decides
        // between writing the request and echoing the parsed response.
        if (this.groupName != null) {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("name", this.groupName);
                jsonObject.put("membersToRemove", this.membersToRemove);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(this.logTag,"illegal group params,kick group member failed.");
            }


            // The JSON goes in as element text; for room "room1" and members ["a","b"] it carries
            // both keys, name and membersToRemove.
            iqChildElementXmlStringBuilder.optElement("req", jsonObject.toString());
        } else {
            if (this.result != null) {
                iqChildElementXmlStringBuilder.optElement("result", this.result);
            }

            if (this.groupVersionCode != -1L) {
                iqChildElementXmlStringBuilder.optElement("versioncode", String.valueOf(this.groupVersionCode));
            }

            if (this.listVersionCode != -1L) {
                iqChildElementXmlStringBuilder.optElement("mucroomlistversioncode", String.valueOf(this.listVersionCode));
            }
        }

        return iqChildElementXmlStringBuilder;
    }

    public long getmGroupVersionCode() {
        return this.groupVersionCode;
    }

    public long getmListVersionCode() {
        return this.listVersionCode;
    }

    public String getmResult() {
        return this.result;
    }

    public boolean isKickGroupMemberSuccess() {
        // Only an exact, case-sensitive "success" counts; a null or any other result text gives
        // false.
        return "success".equals(this.result);
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // If reading fails, result keeps its previous value, which is null on a fresh
            // instance, and isKickGroupMemberSuccess then returns false.
            this.result = parser.nextText();
        } catch (Exception e) {
            Log.w(this.logTag, "encounter excp in parse results" + e.getMessage());
        }

    }

    public void setmGroupVersionCode(long mGroupVersionCode) {
        this.groupVersionCode = mGroupVersionCode;
    }

    public void setmListVersionCode(long mListVersionCode) {
        this.listVersionCode = mListVersionCode;
    }

    /**
     * Used only by the provider; leaving groupName and membersToRemove null makes serialization
     * take the response branch.
     */
    private KickGroupMemberIQ() {
        super("kickmember", "http://akey.im/protocol/xmpp/iq/mucroom#kickmember");
        this.setType(Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.membersToRemove = null;
        this.groupName = null;
        this.logTag = this.getClass().getSimpleName();
    }

    public KickGroupMemberIQ(String groupName, JSONArray membersToRemove) {
        super("kickmember", "http://akey.im/protocol/xmpp/iq/mucroom#kickmember");
        this.setType(Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.groupName = groupName;
        this.membersToRemove = membersToRemove;
        this.logTag = this.getClass().getSimpleName();
    }

    public static class KickGroupMemberProvider extends IQProvider {
        public KickGroupMemberProvider() {
        }

        /**
         * Walks parser events until the closing "kickmember" tag. Unknown child elements are
         * passed over.
         */
        public IQ parse(XmlPullParser parser, int i) throws Exception {
            KickGroupMemberIQ iq = new KickGroupMemberIQ();
            boolean done = false;
            Log.i("KickGroupMemberExtension", "start parse iq result in KickGroupMemberExtension");

            while (!done) {
                int eventType = parser.next();
                // Only start tags are inspected. Each known child is read with nextText, which
                // also consumes that child's end tag before the loop continues, and other children
                // are passed over.
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("result".equals(name)) {
                        iq.parseResults(parser);
                    } else if ("versioncode".equals(name)) {
                        iq.parseGroupVersionCode(parser);
                    } else if ("mucroomlistversioncode".equals(name)) {
                        iq.parseListVersionCode(parser);
                    }
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("kickmember")) {
                    done = true;
                }
            }

            return iq;
        }
    }
}
