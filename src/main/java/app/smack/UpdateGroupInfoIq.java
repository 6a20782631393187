/*
 * Builds and parses the IQ set that changes properties of a multi-user chat room. The caller
 * passes parallel keys and values arrays. getIQChildElementBuilder walks the keys in order, maps
 * each known key to a setter on a MucRoomSetPropertiesRequest builder, and sends the built message
 * Base64-encoded as req. Two keys rebuild whole member lists from the locally cached Group before
 * adding or removing one name. The nested provider makes a reply instance with the private
 * constructor and hands each text node inside mucroom to parseResults, whose decoded response is
 * read through getmUpdateResult.
 */
package app.smack;

import ak.im.module.Group;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import app.ActionRes;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;
import com.asim.protobuf.Akeychat.MucRoomSetPropertiesRequest;
import com.asim.protobuf.Akeychat.MucRoomSetPropertiesResponse;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UpdateGroupInfoIq extends AkeyBaseIQ {
    private final String tag = "UpdateGroupInfoExtension";
    private final String mucRoomName;
    /**
     * keys[i] names a property and values[i] holds its text. Both arrays are kept exactly as
     * passed.
     */
    private String[] keys;
    private String values[];
    /**
     * True only for instances from the public constructor. The provider's instances keep the
     * default false.
     */
    boolean isRequest;
    private MucRoomSetPropertiesResponse updateResponse;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        buf.append(">");
        if(isRequest) {
            MucRoomSetPropertiesRequest.Builder builder = MucRoomSetPropertiesRequest.newBuilder();
            builder.setMucroommname(mucRoomName);
            // i is the position in values. It advances once per key, including unknown keys, which
            // are ignored. The early continue branches below advance it themselves.
            int i = 0;
            for (String key : keys) {
                // Boolean properties use Boolean.parseBoolean, so only "true" in any letter case
                // means true, and any other text, including null, means false. If a key appears
                // twice, the later value wins.
                if ("subject".equals(key)) {
                    builder.setSubject(values[i]);
                } else if ("news".equals(key)) {
                    builder.setNews(values[i]);
                } else if ("security".equals(key)) {
                    builder.setSecurity(Boolean.parseBoolean(values[i]));
                } else if ("avatarUrl".equals(key)) {
                    builder.setAvatarUrl(values[i]);
                } else if ("only_owner_voice".equals(key)) {
                    builder.setOnlyOwnerVoice(Boolean.parseBoolean(values[i]));
                } else if ("only_audio".equals(key)) {
                    builder.setOnlyAudio(Boolean.parseBoolean(values[i]));
                } else if ("akeyid".equals(key)) {
                    builder.setAkeyid(values[i]);
                } else if ("akeyidsearchswitch".equals(key)) {
                    builder.setAkeyidsearch(Boolean.parseBoolean(values[i]));
                } else if ("screenshot_punish".equals(key)) {
                    // When raised is true and isOldServer(SCREENSHOT_PUNISH_VERSION) returns
                    // false, the read-only variant is set as well. A later read_screenshot_punish
                    // key in the same array can still overwrite it.
                    boolean raised = Boolean.parseBoolean(values[i]);
                    if (raised && !AppConfigManager.getInstance().isOldServer(ActionRes.SCREENSHOT_PUNISH_VERSION)) {
                        builder.setReadonlyScreenshotPunish(true);
                    }
                    builder.setScreenshotPunish(raised);
                } else if ("read_screenshot_punish".equals(key)) {
                    builder.setReadonlyScreenshotPunish(Boolean.parseBoolean(values[i]));
                } else if ("public_group".equals(key)) {
                    builder.setIsPublic(Boolean.parseBoolean(values[i]));
                } else if ("black_board".equals(key)) {
                    builder.setMemberSendTopMessage(Boolean.parseBoolean(values[i]));
                } else if ("group_manager".equals(key)) {
                    // Reads the current managers from the locally cached group. If the room is not
                    // cached, the key is skipped and no manager change is sent.
                    Group groupBySimpleName = GroupManager.getInstance().getGroupBySimpleName(mucRoomName);
                    if (groupBySimpleName == null) {
                        i++;
                        continue;
                    }
                    // values[i] is a user name and values[i+1] decides the action, so values must
                    // extend past this key's own slot. Because i still moves by one, that flag
                    // slot is also read as the next key's value. Example: with cached managers
                    // alice and bob, values bob, false gives alice; carol, true gives alice, bob,
                    // carol.
                    List<String> userNames = new ArrayList<>();
                    for (String userName : groupBySimpleName.getmGroupManagerMap().keySet()) {
                        if(Boolean.parseBoolean(values[i+1]) || !userName.equals(values[i])) {
                            userNames.add(userName);
                        }
                    }
                    if(Boolean.parseBoolean(values[i+1])) {
                        userNames.add(values[i]);
                    }
                    // When the resulting list is empty, for example after removing the only
                    // manager, the explicit empty flag is set and no names are added.
                    if(userNames.size() < 1) {
                        builder.setEmptyMucroomManagers(true);
                    }else{
                        builder.setEmptyMucroomManagers(false);
                    }
                    for(String userName : userNames) {
                        builder.addMucroomManagers(userName);
                    }
                } else if ("join_direct".equals(key)) {
                    builder.setAutoRequestAgree(Boolean.parseBoolean(values[i]));
                } else if ("remoteDestroyAllowed".equals(key)) {
                    builder.setRemoteDestroyAllowed(Boolean.parseBoolean(values[i]));
                } else if ("memberHide".equals(key)) {
                    builder.setMemberHide(Boolean.parseBoolean(values[i]));
                }else if("forbidden_check_mem_info".equals(key)){
                    builder.setBanViewMemberInfo(Boolean.parseBoolean(values[i]));
                }else if("forbidden_burn".equals(key)){
                    builder.setForbiddenBurn(Boolean.parseBoolean(values[i]));
                } else if ("ban_speak_mems".equals(key)) {
                    // Applies the same add-or-remove rule as group_manager to the cached list of
                    // members barred from speaking. An uncached room skips the key.
                    Group groupBySimpleName = GroupManager.getInstance().getGroupBySimpleName(mucRoomName);
                    if (groupBySimpleName == null) {
                        i++;
                        continue;
                    }
                    List<String> banSpeakMembers = groupBySimpleName.getBanSpeakMembers();
                    List<String> userNames = new ArrayList<>();
                    for (String userName : banSpeakMembers) {
                        if(Boolean.parseBoolean(values[i+1]) || !userName.equals(values[i])) {
                            userNames.add(userName);
                        }
                    }
                    if(Boolean.parseBoolean(values[i+1])) {
                        userNames.add(values[i]);
                    }
                    if(userNames.size() < 1) {
                        builder.setEmptyBanSpeakMembers(true);
                    }else{
                        builder.setEmptyBanSpeakMembers(false);
                    }
                    for(String userName : userNames) {
                        builder.addBanSpeakMembers(userName);
                    }
                } else if ("group_info_prohibited".equals(key)) {
                    builder.setGroupInfoProhibited(Boolean.parseBoolean(values[i]));
                } else if ("group_info_allow_members_vote".equals(key)) {
                    builder.setAllowMembersVote(Boolean.parseBoolean(values[i]));
                } else if ("group_nickname_prohibited".equals(key)) {
                    builder.setForbidModGroupNickname(Boolean.parseBoolean(values[i]));
                } else if ("sign_in_switch".equals(key)) {
                    builder.setSignInSwitch(Boolean.parseBoolean(values[i]));
                } else if ("sign_in_public".equals(key)) {
                    builder.setSignInPublic(Boolean.parseBoolean(values[i]));
                } else if ("sign_in_auto".equals(key)) {
                    builder.setSignInAuto(Boolean.parseBoolean(values[i]));
                } else if ("sign_in_message".equals(key)) {
                    builder.setSignInMessage(values[i]);
                } else if ("leave_group_remind".equals(key)) {
                    builder.setLeaveGroupRemind(Boolean.parseBoolean(values[i]));
                } else if ("group_allow_send_card".equals(key)) {
                    builder.setAllowMembersSendCards(Boolean.parseBoolean((values[i])));
                } else if ("group_speak_frequency".equals(key)) {
                    Log.d(tag, "send message limit value is " + values[i]);
                    // The value must be a decimal integer. Integer.parseInt throws
                    // NumberFormatException for other text, and this method does not catch it. The
                    // number is mapped through SendMessageLimit.valueOf.
                    builder.setSendMessageLimit(Akeychat.SendMessageLimit.valueOf(Integer.parseInt(values[i])));
                } else if("group_message_store_day".equals(key)){
                    // Integer.valueOf likewise throws on non-numeric text; "30" is sent as 30.
                    builder.setGroupMessageStoreDay(Integer.valueOf(values[i]));
                }else if("allow_group_muc".equalsIgnoreCase(key)){
                    builder.setAllowMembersVoip(Boolean.parseBoolean((values[i])));
                }
                i++;
            }
            MucRoomSetPropertiesRequest updatenew = builder.build();
            Log.debug(tag,"updatenew is " + updatenew.toString());
            buf.optElement("req", Base64Codec.encodeBytes(updatenew.toByteArray()));
        }else{
            buf.optElement("result",updateResponse);
        }
        return buf;
    }

    public MucRoomSetPropertiesResponse getmUpdateResult() {
        return updateResponse;
    }

    /**
     * Decodes the Base64 text into the response, then replaces it with what
     * IqResponseUtils.dealIqResponseParam returns. Errors are only logged, so updateResponse stays
     * null if decoding fails on a fresh instance.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            String result = parser.getText();
            updateResponse = MucRoomSetPropertiesResponse.parseFrom(Base64Codec.decode(result));
            updateResponse = (MucRoomSetPropertiesResponse) IqResponseUtils.dealIqResponseParam(updateResponse.getResult(),updateResponse);
            Log.i(tag, "update reuslt:" + updateResponse.getListversioncode() + ",txt:" + result+",return code:"+updateResponse.getResult().getReturnCode());
        } catch (Exception e) {
            Log.w(tag,"encounter excp in parse results" + e.getMessage());
        }
    }

    /**
     * This is the reply-side instance for the provider: it has no keys, values or type, and
     * isRequest is false, so only the result branch can run.
     */
    private UpdateGroupInfoIq() {
        super("mucroom", "http://chatserver.example/protocol/xmpp/iq/mucroom#updatenew");
        mucRoomName = null;
    }

    public UpdateGroupInfoIq(String mucRoomName, String keys[],String[] values){
        super("mucroom", "http://chatserver.example/protocol/xmpp/iq/mucroom#updatenew");
        setType(Type.set);
        isRequest = true;
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.mucRoomName = mucRoomName;
        // Null arrays fail at once with a RuntimeException. Array lengths are not compared here,
        // so values must be at least as long as keys, plus one extra slot for each group_manager
        // or ban_speak_mems key.
        if(keys == null||values == null){
            throw new RuntimeException("messenger-illegal arguments,p:"+keys+",v:"+values);
        }
        this.keys = keys;
        this.values = values;
    }

    public static class UpdateGroupInfoProvider extends IQProvider {
        public UpdateGroupInfoProvider() {

        }

        /**
         * Reads events until the closing mucroom tag, and each text node replaces the previous
         * result.
         */
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            UpdateGroupInfoIq updateGroupIQ = new UpdateGroupInfoIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    updateGroupIQ.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("mucroom")) {
                    done = true;
                }
            }
            return updateGroupIQ;
        }
    }
}
