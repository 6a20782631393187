/*
 * Asks the server, in a set IQ from the current user to the server domain, to destroy a group,
 * sending the group name and a member-notification flag as JSON inside a req element. The nested
 * provider builds an empty instance through the private constructor and fills it from the reply's
 * result, versioncode and mucroomlistversioncode children. Callers then read the outcome through
 * isDestroyGroupSuccess and the two version getters. getIQChildElementBuilder serves both roles: a
 * non-null groupName selects request output; otherwise the parsed reply fields are written back,
 * and the provider's closing log line relies on that.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class DestroyGroupIQ extends BaseIQ {
    private final String LOG_TAG = getClass().getSimpleName();
    private final String groupName;
    private String result;
    /**
     * A value of -1 marks a version that was never received, and such versions are left out of the
     * serialized reply.
     */
    private long groupVersionCode = -1;
    private long listVersionCode = -1;
    /**
     * The reply's result text must equal this exactly for isDestroyGroupSuccess to return true.
     */
    private final String SUCCESS = "success";
    private final boolean notifyingMembers;

    /**
     * Only the provider calls this; setFrom still needs UserManager to return the current user
     * while a reply is being parsed.
     */
    private DestroyGroupIQ() {
        super("roomdestroy", "http://messenger.example/protocol/xmpp/iq/mucroom#roomdestroy");
        this.setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.groupName = null;
        notifyingMembers = false;
    }

    public DestroyGroupIQ(String groupName, boolean notifyingMembers) {
        super("roomdestroy", "http://messenger.example/protocol/xmpp/iq/mucroom#roomdestroy");
        this.setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.groupName = groupName;
        this.notifyingMembers = notifyingMembers;
    }

    /**
     * nextText returns the element's text and leaves the parser on that element's end tag. Text
     * such as "12a" or an empty string fails to parse, is logged, and leaves the field at -1.
     */
    protected void parseGroupVersionCode(XmlPullParser parser) throws Exception {
        try {
            this.groupVersionCode = Long.parseLong(parser.nextText());
        } catch (Exception e) {
            Log.w(LOG_TAG, "encounter excp in parse g-v-c:" + e.getMessage());
        }

    }


    protected void parseListVersionCode(XmlPullParser parser) throws Exception {
        try {
            this.listVersionCode = Long.parseLong(parser.nextText());
        } catch (Exception e) {
            Log.w(LOG_TAG, "encounter excp in parse m-l-v-c:" + e.getMessage());
        }

    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        buf.append(">");
        JSONObject jo;
        // A null groupName means this instance holds a parsed reply, so the else branch echoes the
        // reply fields instead.
        if (null != this.groupName) {
            jo = new JSONObject();
            // If a put fails, the exception is logged and the req element is still sent with
            // whatever keys were added before the failure.
            try {
                jo.put("name", this.groupName);
                jo.put("notifying_group_members", notifyingMembers);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(LOG_TAG, "illegal group params,destroy group failed.");
            }
            buf.optElement("req", jo.toString());
        } else {
            // For example, a groupVersionCode of 5 is written as a versioncode element containing
            // 5, while -1 writes nothing.
            if (this.groupVersionCode != -1L) {
                buf.optElement("versioncode", this.groupVersionCode);
            }

            if (this.listVersionCode != -1L) {
                buf.optElement("mucroomlistversioncode", this.listVersionCode);
            }

            if (null != this.result) {
                buf.optElement("result", this.result);
            }
        }

        return buf;
    }

    public long getmGroupVersionCode() {
        return groupVersionCode;
    }

    public long getmListVersionCode() {
        return listVersionCode;
    }

    /**
     * The constant is on the left, so a missing result gives false instead of throwing.
     */
    public boolean isDestroyGroupSuccess() {
        return (this.SUCCESS.equals(result));
    }

    public void setmGroupVersionCode(long mGroupVersionCode) {
        this.groupVersionCode = mGroupVersionCode;
    }

    public void setmListVersionCode(long mListVersionCode) {
        this.listVersionCode = mListVersionCode;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // Reads the text of the result element; a parse failure is logged and leaves result
            // null.
            this.result = parser.nextText();
        } catch (Exception e) {
            Log.w(LOG_TAG, "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class DestroyGroupProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            DestroyGroupIQ result = new DestroyGroupIQ();
            Log.i("DestroyGroupExtension", "start parse iq result in DestroyGroupExtension");
            boolean bFinished = false;
            while (!bFinished) {
                int eventType = parser.next();
                switch (eventType) {
                    // Only these three child names are read, and each parse method consumes its
                    // own end tag. As a result, only the closing roomdestroy tag ends the loop.
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if ("result".equals(tagName)) {
                            result.parseResults(parser);
                        } else if ("versioncode".equals(tagName)) {
                            result.parseGroupVersionCode(parser);
                        } else if ("mucroomlistversioncode".equals(tagName)) {
                            result.parseListVersionCode(parser);
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("roomdestroy")) {
                            bFinished = true;
                        }
                }
            }
            // getChildElementXML runs getIQChildElementBuilder, and with groupName null this logs
            // the parsed reply fields.
            Log.i("DestroyGroupExtension", "end parse iq result in destroy group ext:" + result.getChildElementXML());
            return result;
        }
    }

}
