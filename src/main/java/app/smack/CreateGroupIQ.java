/*
 * Builds the "create" IQ in the mucroom namespace that asks the server to make a group, and reads
 * back the server's answer. A request instance built from a Group serializes the group settings,
 * member list and reason as a JSON "req" element. Replies are parsed by CreateGroupProvider, which
 * makes a response instance with the private constructor. It routes the "result", "versioncode",
 * "mucroomlistversioncode" and "muckeybundle" child elements to the matching parse method. Callers
 * then read the result string, both version codes and the E2E private key bundle through the
 * getters.
 */
package app.smack;

import ak.im.module.Group;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 创建群组extension
 */
public class CreateGroupIQ extends AkeyBaseIQ {
    private final String logTag = "CreateGroupextension";
    /**
     * Non-null only in request mode; its presence is what selects the JSON branch in
     * getIQChildElementBuilder.
     */
    private final Group group;
    private String reason;
    private Akeychat.E2EKeysPrivateBundle keyBundle;
    private String createResult;
    /**
     * -1 means "not received or not set", and serialization skips the element while it holds -1.
     */
    private long groupVersionCode = -1;
    private long listVersionCode = -1;
    private final String successValue = "success";

    protected void parseKeyBundle(XmlPullParser xpp) {
        String strE2EBundle;
        try{
            // nextText consumes the element's text and moves to its end tag; the text is Base64
            // that decodes to protobuf bytes.
            strE2EBundle = xpp.nextText();
            byte[] blE2EBundle = Base64Codec.decode(strE2EBundle);
            keyBundle = Akeychat.E2EKeysPrivateBundle.parseFrom(blE2EBundle);

        }catch (Exception e){
            // Bad Base64 or protobuf leaves keyBundle at its previous value, which is null on a
            // fresh instance.
            e.printStackTrace();
        }
    }

    protected void parseGroupVersionCode(XmlPullParser xpp)throws Exception{
        String strGVC;
        try{
            strGVC = xpp.nextText();
            // Example: "<versioncode>42</versioncode>" sets 42, while non-numeric text such as
            // "abc" throws NumberFormatException, which is logged and leaves -1.
            groupVersionCode = Long.parseLong(strGVC);
        }catch (Exception e){
            Log.w(logTag,"encounter excp in parse g-v-c:" + e.getMessage());
        }

    }

    protected void parseListVersionCode(XmlPullParser xpp)throws Exception{
        String strLVC;
        try{
            strLVC = xpp.nextText();
            // Follows the same parsing rule as the group version code, for the room-list version.
            listVersionCode = Long.parseLong(strLVC);
        }catch (Exception e){
            Log.w(logTag,"encounter excp in parse m-l-v-c:" + e.getMessage());
        }
    }
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(group != null) {
            JSONObject params = new JSONObject();
            try {
                params.put("reason", reason);
                JSONObject descriptionObj = new JSONObject();

                descriptionObj.put("news", group.getNews());
                descriptionObj.put("avatarUrl", group.getAvatarUrl());
                // The security flag is sent as one of two string labels rather than as a boolean.
                if (group.isSecurity())
                    descriptionObj.put("security", "security_group");
                else
                    descriptionObj.put("security", "plain_group");
                // Booleans are joined with "" so they are sent as the strings "true" or "false".
                descriptionObj.put("only_owner_voice", group.isOnlyOwnerVoice() + "");
                descriptionObj.put("only_audio", group.isOnlyAudio() + "");
                // description is nested as a JSON string inside the outer object, not as an
                // object.
                params.put("description", descriptionObj.toString());
                params.put("name", group.getSimpleName());
                JSONArray groupMembers = new JSONArray(group.getMemberListName());
                params.put("members", groupMembers);
                params.put("subject",group.getNickName());
                params.put("remoteDestroyAllowed", true);
                params.put("isPublic",group.isPubilcGroup()+"");
                // A fixed numeric limit of 3 is sent with every create request.
                params.put("sendMessageLimit",3);
            }catch (JSONException e){
                // A JSONException is only logged, and the fields put before it are still sent
                // below.
                e.printStackTrace();
                Log.w(logTag,"illegal group params,create group failed.");
            }
            xml.optElement("req",params.toString());
        }else {
            // Response-mode serialization writes only the fields actually filled in, so a parsed
            // reply round-trips without placeholder values.
            if(groupVersionCode != -1) {
                xml.optElement("versioncode", groupVersionCode);
            }
            if(listVersionCode != -1) {
                xml.optElement("mucroomlistversioncode", listVersionCode);
            }
            if(createResult != null) {
                xml.optElement("result",createResult);
            }
        }
        return xml;
    }

    public Akeychat.E2EKeysPrivateBundle getKeyBundle() {
        return keyBundle;
    }

    public String getmCreateResult() {
        return createResult;
    }

    public long getmGroupVersionCode() {
        return groupVersionCode;
    }

    public long getmListVersionCode() {
        return listVersionCode;
    }

    protected void parseResults(XmlPullParser xmlPullParser) throws Exception {
        String result;
        try {
            // Reads the full text of the "result" element; createResult stays null if this throws.
            result = xmlPullParser.nextText();
            createResult = result;
        }catch (Exception e){
            Log.w(logTag,"encounter excp in parse results" + e.getMessage());
        }

    }

    public void setKeyBundle(Akeychat.E2EKeysPrivateBundle keyBundle) {
        this.keyBundle = keyBundle;
    }

    public void setmGroupVersionCode(long groupVersionCode) {
        this.groupVersionCode = groupVersionCode;
    }

    public void setmListVersionCode(long listVersionCode) {
        this.listVersionCode = listVersionCode;
    }

    /**
     * Used by the provider and by the result constructor. It sets type, recipient and sender (the
     * current user's JID) but no group, so serialization takes the response branch.
     */
    private CreateGroupIQ(){
        super("create", "http://akey.im/protocol/xmpp/iq/mucroom");

        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        group = null;
        reason = null;
    }
    /**
     * Builds a response-mode instance that already holds a result string.
     */
    public CreateGroupIQ(String result){
       this();
        this.createResult = result;
    }
    /**
     * 构造函数
     */
    public CreateGroupIQ(Group group,String reason){
        // Repeats the private constructor's setup instead of calling this(), because the final
        // group field can be assigned only once.
        super("create", "http://akey.im/protocol/xmpp/iq/mucroom");

        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.group = group;
        this.reason = reason;
    }


    public static class CreateGroupProvider extends IQProvider {
        final String logTag = "CreateGroupextension";
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            CreateGroupIQ iq = new CreateGroupIQ();
            Log.i(logTag,"start parse iq result in " + logTag);
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                // Only start tags are dispatched, and each parse method consumes its element's
                // text through nextText. Elements with other names are passed over.
                if (eventType == XmlPullParser.START_TAG) {
                    String elementName = parser.getName();
                    if("result".equals(elementName)){
                        iq.parseResults(parser);
                    }else if("versioncode".equals(elementName)){
                        iq.parseGroupVersionCode(parser);
                    }else if("mucroomlistversioncode".equals(elementName)){
                        iq.parseListVersionCode(parser);
                    }else if("muckeybundle".equals(elementName)){
                        iq.parseKeyBundle(parser);
                    }
                }else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("create")) {

                    // The loop stops at the closing "create" tag.
                    done = true;
                }
            }
            Log.i(logTag,"end parse iq result in create group ext:" + iq.getChildElementXML());
            return iq;
        }
    }
}
