/*
 * Changes a user's nickname in a group chat room with a set IQ to the server domain, whose req
 * element holds JSON with the mucroom id and the nickname. The nested provider uses the bare
 * constructor and fills result, success and the two version codes from the reply's child elements.
 * A non-null mucroomId makes getIQChildElementBuilder emit the request; otherwise it echoes the
 * parsed version codes and result.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MucRoomNicknameIQ extends BaseIQ {
    private static final String LOG_TAG = "s5";
    /**
     * JSON keys used in the request body.
     */
    private String nicknameKey = "nickname";
    private String mucroomKey = "mucroom";
    private String mucroomId;
    private String nickname;//昵称名
    /**
     * A value of -1 means the reply carried no such version, and such versions are not written
     * when the reply is echoed.
     */
    private long groupVersionCode = -1;
    private long listVersionCode = -1;
    private String result;
    private boolean success;
    public String extraInfo;


    /**
     * Request constructor; this is the only place type and recipient are set.
     */
    public MucRoomNicknameIQ(String mucroomId, String nickname) {
        super("mucroom", "http://messenger.example/protocol/xmpp/iq/mucroom#nickname");
        this.mucroomId = mucroomId;
        this.nickname = nickname;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    /**
     * Reply holder for the provider; type and recipient are left at the base class defaults.
     */
    public MucRoomNicknameIQ() {
        super("mucroom", "http://messenger.example/protocol/xmpp/iq/mucroom#nickname");
    }


    protected void parseGroupVersionCode(XmlPullParser parser) throws Exception {
        try {
            this.groupVersionCode = Long.parseLong(parser.nextText());
        } catch (Exception e) {
            Log.w(LOG_TAG, "encounter excp in parse g-v-c:" + e.getMessage());
        }

    }


    /**
     * Parses the mucroomlistversioncode text; if the text is not a number, the failure is logged
     * and -1 is kept.
     */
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
        // mucroomId decides the mode: set for requests, null for a parsed reply.
        if (null != this.mucroomId) {
            jo = new JSONObject();

            try {
                jo.put(this.mucroomKey, this.mucroomId);
                // With Android's org.json, putting a null nickname removes the key, so the key is
                // then absent from the request.
                jo.put(this.nicknameKey, this.nickname);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // For example, room r1 with nickname Ann yields a req element holding
            // {"mucroom":"r1","nickname":"Ann"}; key order follows JSONObject.
            buf.optElement("req", jo.toString());
        } else {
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

    public String getmResult() {
        return result;
    }

    /**
     * Set in parseResults; stays false unless a result element containing exactly "success" was
     * parsed.
     */
    public boolean isSuccess() {
        return success;
    }


    public void setmGroupVersionCode(long mGroupVersionCode) {
        this.groupVersionCode = mGroupVersionCode;
    }

    public void setmListVersionCode(long mListVersionCode) {
        this.listVersionCode = mListVersionCode;
    }

    /**
     * Reads the text of the result element and derives success from it in the same step, so the
     * two fields always agree after a successful read.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            this.result = parser.nextText();
            this.success = "success".equals(this.result);
        } catch (Exception e) {
            Log.w(LOG_TAG, "encounter excp in parse results" + e.getMessage());
        }

    }

    public static class MucRoomNicknameProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucRoomNicknameIQ result = new MucRoomNicknameIQ();
            boolean bFinished = false;
            while (!bFinished) {
                int eventType = parser.next();
                switch (eventType) {
                    // Dispatch on the child name; each parse method moves the parser to that
                    // child's end tag, so only the outer mucroom end tag stops the loop.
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
                        if (parser.getName().equals("mucroom")) {
                            bFinished = true;
                        }
                }

            }
            return result;
        }
    }
}
