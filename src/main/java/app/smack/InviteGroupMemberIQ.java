/*
 * Invites members into a group, sending a set IQ from the current user to the server domain with
 * the group name and a JSON array of members inside a req element. The nested provider creates an
 * empty instance through the private constructor and reads the reply's result, versioncode and
 * mucroomlistversioncode child elements. Those values are exposed through getmInviteResult,
 * isCreateGroupSuccess and the version getters. When serializing, a non-null members array selects
 * request output; otherwise the parsed reply fields are echoed, with the result first and then any
 * version that is not -1.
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

public class InviteGroupMemberIQ extends BaseIQ {
    private final String LOG_TAG = "InviteGroupMemberExtension";
    private final String groupName;
    /**
     * The caller's array is stored by reference and placed into the JSON request as it is.
     */
    private final JSONArray members;
    private long groupVersionCode = -1;
    private long listVersionCode = -1;
    private final String SUCCESS = "success";
    private String inviteResult;

    /**
     * Only the provider calls this. members stays null, which sends getIQChildElementBuilder down
     * its reply branch.
     */
    private InviteGroupMemberIQ() {
        super("invitemember", "http://messenger.example/protocol/xmpp/iq/mucroom#invitemember");
        this.setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.members = null;
        this.groupName = null;
    }


    public InviteGroupMemberIQ(String groupName,JSONArray members) {
        super("invitemember", "http://messenger.example/protocol/xmpp/iq/mucroom#invitemember");
        this.setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.members = members;
        this.groupName = groupName;
    }

    /**
     * Reads the versioncode text and moves the parser to its end tag. Non-numeric text is logged
     * and leaves -1, meaning no version received.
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
        // members, not groupName, decides between request and reply output, so a request with a
        // null group name is still sent as a request.
        if (null != this.members) {
            jo = new JSONObject();
            // A JSONException is logged and the req element still carries any keys added before
            // the failure.
            try {
                jo.put("name", this.groupName);
                jo.put("members", this.members);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(LOG_TAG, "illegal group params,create group failed.");
            }
            // For example, group g1 with members ["a","b"] yields a req element whose text is
            // {"name":"g1","members":["a","b"]}; key order follows JSONObject.
            buf.optElement("req", jo.toString());
        } else {
            if (null != this.inviteResult) {
                buf.optElement("result", this.inviteResult);
            }

            // A value of -1 means no version arrived in the reply, so the element is skipped.
            if (this.groupVersionCode != -1L) {
                buf.optElement("versioncode", this.groupVersionCode);
            }

            if (this.listVersionCode != -1L) {
                buf.optElement("mucroomlistversioncode", this.listVersionCode);
            }
        }

        return buf;
    }

    public long getmGroupVersionCode() {
        return groupVersionCode;
    }

    public String getmInviteResult() {
        return inviteResult;
    }

    public long getmListVersionCode() {
        return listVersionCode;
    }

    /**
     * True only when the invite result text is exactly "success"; a null or different result gives
     * false.
     */
    public boolean isCreateGroupSuccess() {
        return (this.SUCCESS.equals(inviteResult));
    }

    public void setmGroupVersionCode(long mGroupVersionCode) {
        this.groupVersionCode = mGroupVersionCode;
    }

    public void setmListVersionCode(long mListVersionCode) {
        this.listVersionCode = mListVersionCode;
    }

    /**
     * nextText consumes the result element's text and end tag; on failure inviteResult stays null.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            this.inviteResult = parser.nextText();
        } catch (Exception e) {
            Log.w(LOG_TAG, "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class InviteGroupMemberProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            InviteGroupMemberIQ result = new InviteGroupMemberIQ();
            Log.i("InviteGroupMemberExtension", "start parse iq result in InviteGroupMemberExtension");
            boolean bFinished = false;
            // Child start tags are dispatched by name and unknown tags are ignored. The loop stops
            // only at the closing invitemember tag, because each parse method consumes its own
            // child's end tag.
            while (!bFinished) {
                int eventType = parser.next();
                switch (eventType) {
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
                        if (parser.getName().equals("invitemember")) {
                            bFinished = true;
                        }
                }
            }
            return result;
        }
    }

}
