/*
 * Keeps one group's identity, members and settings in memory. Owner, manager, member and ban
 * checks first cut any JID down to its user part with userPart, so "alice@host/phone" and "alice"
 * match the same entries. Members and managers sit in concurrent maps keyed by user name, while
 * the ban list and the attention list are plain lists. The getters hand out these live
 * collections, so callers change the group's state through them. The many flags are settings
 * stored by their setters and read back unchanged.
 */
package ak.im.module;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A group chat (MUC room): its name (the room's full name) and simple name (the room part), its
 * display name (nickname / subject), members by user name, managers, owner and the room's
 * settings. Owner and manager checks take a user name or a JID.
 */
public class Group {

    private String name;
    private String simpleName;
    private String nickName;
    private String akeyId;
    private String avatarUrl;
    private Bitmap headImg;
    private String news;
    /**
     * May hold a user name or a JID; isOwner compares only its part before '@'.
     */
    private String owner;
    private User mOwner;
    private long mVersionCode;
    /**
     * 0 means no count was set, and getMemberCount then falls back to the size of memberMap.
     */
    private int memberCount;
    /**
     * Keyed by user name (GroupUser.getName()), as setMember(GroupUser) stores it.
     */
    private ConcurrentHashMap<String, GroupUser> memberMap = new ConcurrentHashMap<>();
    /**
     * Keyed by user name; isOwnerOrManager looks up the stripped user part, so only a key stored
     * as a plain user name matches.
     */
    private ConcurrentHashMap<String, GroupUser> mGroupManagerMap = new ConcurrentHashMap<>();
    /**
     * Holds user names as passed to banSpeakForMember; isMemberBanSpeak searches with the user
     * part only.
     */
    private List<String> banSpeakMembers = new ArrayList<>();
    private List<String> attentionList = new ArrayList<>();
    private int speakFrenquency;
    private int groupMessageStoreDay;
    private String passwordOfSign;
    private boolean openOfSign;
    private boolean autoOfSign;
    private boolean publicOfSign;
    private boolean security;
    private boolean pubilcGroup;
    private boolean joined;
    private boolean member;
    private boolean groupMuc;
    private boolean onlyAudio;
    private boolean onlyOwnerVoice;
    private boolean allowJoinDirect;
    private boolean allowRemoteDestroy;
    private boolean allowSendCard;
    private boolean allowMembersVote;
    private boolean allowSearchByAkeyId;
    private boolean forbiddenBlackBoard;
    private boolean forbiddenBurn;
    private boolean forbiddenCheckMemInfo;
    private boolean leaveGroupRemind;
    private boolean memberHide;
    private boolean prohibitedGroupInfo;
    private boolean prohibitedNickname;

    public Group() {
    }

    public Group(String name) {
        this.name = name;
    }

    private static String userPart(String nameOrJid) {
        if (nameOrJid == null) {
            return null;
        }
        int at = nameOrJid.indexOf('@');
        return at >= 0 ? nameOrJid.substring(0, at) : nameOrJid;
    }

    public boolean isOwner(String nameOrJid) {
        String u = userPart(nameOrJid);
        // Both sides are reduced, so a JID passed in matches an owner stored as a plain name and
        // the other way round; a null argument is never an owner.
        return u != null && u.equals(userPart(owner));
    }

    public boolean isOwnerOrManager(String nameOrJid) {
        String u = userPart(nameOrJid);
        // The u != null test comes first because ConcurrentHashMap.containsKey throws on a null
        // key.
        return u != null && (isOwner(u) || mGroupManagerMap.containsKey(u));
    }

    public GroupUser getMemberByName(String name) {
        String u = userPart(name);
        // memberMap.get(null) would throw, hence the null check; a name not in the map gives null.
        return u == null ? null : memberMap.get(u);
    }

    public void setMember(GroupUser groupUser) {
        // A null user or user name is skipped because the map cannot take a null key; a member
        // with the same name replaces the earlier entry.
        if (groupUser != null && groupUser.getName() != null) {
            memberMap.put(groupUser.getName(), groupUser);
        }
    }

    /**
     * Whether I am a member of this (searched) room.
     */
    public void setMember(boolean member) {
        // This overload only sets a flag about my own membership and leaves memberMap untouched.
        this.member = member;
    }

    public boolean isMember() {
        return member;
    }

    /**
     * User names of all members.
     */
    public List<String> getMemberListName() {
        // A new list copied from the keys, so later changes to memberMap do not show in it; the
        // order follows the map and is not sorted.
        return new ArrayList<>(memberMap.keySet());
    }

    /**
     * Members still in the group.
     */
    public int getRealGroupMemberCount() {
        // Counts entries whose isInGroup is true; members kept in the map after leaving are left
        // out, so the result can be below memberMap.size().
        int count = 0;
        for (GroupUser gu : memberMap.values()) {
            if (gu.isInGroup()) {
                count++;
            }
        }
        return count;
    }

    public void banSpeakForMember(String userName) {
        // The contains check keeps each name at most once; null is ignored.
        if (userName != null && !banSpeakMembers.contains(userName)) {
            banSpeakMembers.add(userName);
        }
    }

    public void cancelBanSpeakForMember(String userName) {
        // List.remove(Object) drops the first equal entry; an absent or null name changes nothing.
        banSpeakMembers.remove(userName);
    }

    public boolean isMemberBanSpeak(String nameOrJid) {
        // A JID is reduced before the lookup, so "carol@host" is found when "carol" was banned.
        return banSpeakMembers.contains(userPart(nameOrJid));
    }

    public boolean isMemberInAttentionList(String userName) {
        // Unlike the ban check, the argument is compared exactly as given, with no JID stripping.
        return attentionList.contains(userName);
    }

    public List<String> getAttentionList() {
        // Returns the list itself, not a copy.
        return attentionList;
    }

    public void setAttentionList(List<String> attentionList) {
        this.attentionList = attentionList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAkeyId() {
        return akeyId;
    }

    public void setAkeyId(String akeyId) {
        this.akeyId = akeyId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public Bitmap getHeadImg() {
        return headImg;
    }

    public void setHeadImg(Bitmap headImg) {
        this.headImg = headImg;
    }

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }

    /**
     * The owner's user name.
     */
    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public User getmOwner() {
        return mOwner;
    }

    public void setmOwner(User mOwner) {
        this.mOwner = mOwner;
    }

    public long getmVersionCode() {
        return mVersionCode;
    }

    public void setmVersionCode(long mVersionCode) {
        this.mVersionCode = mVersionCode;
    }

    /**
     * The member count the server reports (for rooms whose members are not loaded), else the
     * number of members known.
     */
    public int getMemberCount() {
        // With memberCount 0 and three members loaded the result is 3; with memberCount 120 it is
        // 120 whatever memberMap holds. A negative value also falls back to the map size.
        return memberCount > 0 ? memberCount : memberMap.size();
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public ConcurrentHashMap<String, GroupUser> getMemberMap() {
        // The live map; putting into or removing from it changes the group directly.
        return memberMap;
    }

    public ConcurrentHashMap<String, GroupUser> getmGroupManagerMap() {
        return mGroupManagerMap;
    }

    public List<String> getBanSpeakMembers() {
        // The live list that banSpeakForMember and cancelBanSpeakForMember change.
        return banSpeakMembers;
    }

    public void setBanSpeakMembers(List<String> banSpeakMembers) {
        // Replaces the list object, so later ban calls work on the list passed in.
        this.banSpeakMembers = banSpeakMembers;
    }

    public int getSpeakFrenquency() {
        return speakFrenquency;
    }

    public void setSpeakFrenquency(int speakFrenquency) {
        this.speakFrenquency = speakFrenquency;
    }

    public int getGroupMessageStoreDay() {
        return groupMessageStoreDay;
    }

    public void setGroupMessageStoreDay(int groupMessageStoreDay) {
        this.groupMessageStoreDay = groupMessageStoreDay;
    }

    public String getPasswordOfSign() {
        return passwordOfSign;
    }

    public void setPasswordOfSign(String passwordOfSign) {
        this.passwordOfSign = passwordOfSign;
    }

    public boolean isOpenOfSign() {
        return openOfSign;
    }

    public void setOpenOfSign(boolean openOfSign) {
        this.openOfSign = openOfSign;
    }

    public boolean isAutoOfSign() {
        return autoOfSign;
    }

    public void setAutoOfSign(boolean autoOfSign) {
        this.autoOfSign = autoOfSign;
    }

    public boolean isPublicOfSign() {
        return publicOfSign;
    }

    public void setPublicOfSign(boolean publicOfSign) {
        this.publicOfSign = publicOfSign;
    }

    public boolean isSecurity() {
        return security;
    }

    public void setSecurity(boolean security) {
        this.security = security;
    }

    public boolean isPubilcGroup() {
        return pubilcGroup;
    }

    public void setPubilcGroup(boolean pubilcGroup) {
        this.pubilcGroup = pubilcGroup;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public boolean isGroupMuc() {
        return groupMuc;
    }

    public void setGroupMuc(boolean groupMuc) {
        this.groupMuc = groupMuc;
    }

    public boolean isOnlyAudio() {
        return onlyAudio;
    }

    public void setOnlyAudio(boolean onlyAudio) {
        this.onlyAudio = onlyAudio;
    }

    public boolean isOnlyOwnerVoice() {
        return onlyOwnerVoice;
    }

    public void setOnlyOwnerVoice(boolean onlyOwnerVoice) {
        this.onlyOwnerVoice = onlyOwnerVoice;
    }

    public boolean isAllowJoinDirect() {
        return allowJoinDirect;
    }

    public void setAllowJoinDirect(boolean allowJoinDirect) {
        this.allowJoinDirect = allowJoinDirect;
    }

    public boolean isAllowRemoteDestroy() {
        return allowRemoteDestroy;
    }

    public void setAllowRemoteDestroy(boolean allowRemoteDestroy) {
        this.allowRemoteDestroy = allowRemoteDestroy;
    }

    public boolean isAllowSendCard() {
        return allowSendCard;
    }

    public void setAllowSendCard(boolean allowSendCard) {
        this.allowSendCard = allowSendCard;
    }

    public boolean getAllowMembersVote() {
        return allowMembersVote;
    }

    public void setAllowMembersVote(boolean allowMembersVote) {
        this.allowMembersVote = allowMembersVote;
    }

    public boolean getAllowSearchByAkeyId() {
        return allowSearchByAkeyId;
    }

    public void setAllowSearchByAkeyId(boolean allowSearchByAkeyId) {
        this.allowSearchByAkeyId = allowSearchByAkeyId;
    }

    public boolean isForbiddenBlackBoard() {
        return forbiddenBlackBoard;
    }

    public void setForbiddenBlackBoard(boolean forbiddenBlackBoard) {
        this.forbiddenBlackBoard = forbiddenBlackBoard;
    }

    public boolean isForbiddenBurn() {
        return forbiddenBurn;
    }

    public void setForbiddenBurn(boolean forbiddenBurn) {
        this.forbiddenBurn = forbiddenBurn;
    }

    public boolean isForbiddenCheckMemInfo() {
        return forbiddenCheckMemInfo;
    }

    public void setForbiddenCheckMemInfo(boolean forbiddenCheckMemInfo) {
        this.forbiddenCheckMemInfo = forbiddenCheckMemInfo;
    }

    public boolean isLeaveGroupRemind() {
        return leaveGroupRemind;
    }

    public void setLeaveGroupRemind(boolean leaveGroupRemind) {
        this.leaveGroupRemind = leaveGroupRemind;
    }

    public boolean isMemberHide() {
        return memberHide;
    }

    public void setMemberHide(boolean memberHide) {
        this.memberHide = memberHide;
    }

    public boolean isProhibitedGroupInfo() {
        return prohibitedGroupInfo;
    }

    public void setProhibitedGroupInfo(boolean prohibitedGroupInfo) {
        this.prohibitedGroupInfo = prohibitedGroupInfo;
    }

    public boolean isProhibitedNickname() {
        return prohibitedNickname;
    }

    public void setProhibitedNickname(boolean prohibitedNickname) {
        this.prohibitedNickname = prohibitedNickname;
    }
}
