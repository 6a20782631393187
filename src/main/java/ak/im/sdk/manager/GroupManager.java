package ak.im.sdk.manager;

import carrot.chat.com.R;

import ak.db.ChatDbHelper;
import ak.im.handler.DbWork;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Log;
import ak.im.utils.StringResUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import app.event.GroupChangedEvent;
import app.event.GroupRefreshEvent;
import app.smack.ClearMucroomScreenIQ;
import app.smack.CopyGroupIq;
import app.smack.DestroyGroupIQ;
import app.smack.KickGroupMemberIQ;
import app.smack.MucRoomNicknameIQ;
import app.smack.MucRoomSubscribeIQ;
import app.smack.MucReviewInfoListIq;
import app.smack.MucReviewLaunchIq;
import app.smack.MucVoteInfoListIq;
import app.smack.PublicMucQueryIq;
import app.smack.UpdateGroupInfoIq;

import com.alibaba.fastjson.JSON;
import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.muc.MucEnterConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONArray;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;

/**
 * Holds the groups (MUC rooms) I am in, keyed by simple name (the room JID's local part). The map
 * is filled from the local table {@value #GROUP_TABLE}; changes made through the mucroom IQs are
 * written back on MessageManager's database thread. It also joins the rooms on the XMPP
 * connection and keeps the queue of automatic join requests.
 */
public class GroupManager {
    private static final String TAG = "GroupManager";
    static final String GROUP_TABLE = "groups";
    private static final String LIST_VERSION_KEY = "groups_list";

    private static ChatDbHelper dbHelper;

    private final ConcurrentHashMap<String, Group> groups = new ConcurrentHashMap<>();
    /** Groups found by a search that I am not in, by simple name. */
    private final ConcurrentHashMap<String, Group> tempGroups = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, Akeychat.MucReviewInfo> reviews = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, Akeychat.MucVoteInfo> votes = new ConcurrentHashMap<>();
    /** Rooms waiting to be joined automatically (by simple name). */
    private final LinkedList<String> autoJoinRequests = new LinkedList<>();
    private volatile long groupListVersionCode = -1;

    private GroupManager() {
    }

    private static class InstanceHolder {
        private static final GroupManager instance = new GroupManager();
    }

    public static GroupManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Whether "from" may send to the group: "C-S-M-P" when the group is known, from is a member
     * and not banned from speaking; else the text to show.
     */
    public static String checkSendGroupMessage(String from, String groupJID) {
        GroupManager gm = getInstance();
        Group g = gm.getGroupBySimpleName(gm.getSimpleNameByGroupname(groupJID));
        if (g == null || (g.getMemberByName(from) == null && !g.isOwner(from))) {
            return StringResUtils.getStrByResId(carrot.chat.com.R.string.group_expired);
        }
        if (g.isMemberBanSpeak(from)) {
            return StringResUtils.getStrByResId(R.string.ban_speak);
        }
        return "C-S-M-P";
    }

    //=======names and look-ups=======

    /** "room@conference.domain" gives "room"; a simple name is returned as it is. */
    public String getSimpleNameByGroupname(String groupName) {
        if (groupName == null) {
            return null;
        }
        int at = groupName.indexOf('@');
        return at >= 0 ? groupName.substring(0, at) : groupName;
    }

    public Group getGroupBySimpleName(String simpleName) {
        if (TextUtils.isEmpty(simpleName)) {
            return null;
        }
        return groups.get(getSimpleNameByGroupname(simpleName));
    }

    public boolean isGroupExist(String simpleName) {
        return getGroupBySimpleName(simpleName) != null;
    }

    public boolean groupExists(String groupName) {
        return getGroupBySimpleName(getSimpleNameByGroupname(groupName)) != null;
    }

    public boolean groupExistsInGroupmanagerBySimplename(String simpleName) {
        return isGroupExist(simpleName);
    }

    public ArrayList<Group> getAllGroup() {
        return new ArrayList<>(groups.values());
    }

    public Group getOneGroupFromTempGroup(String name) {
        return name == null ? null : tempGroups.get(getSimpleNameByGroupname(name));
    }

    public boolean isMemberInGroupByName(String username, String groupName) {
        Group g = getGroupBySimpleName(getSimpleNameByGroupname(groupName));
        return g != null && g.getMemberByName(username) != null;
    }

    /** Whether the user is a member of any of my groups. */
    public boolean isSomeBodyInGroups(String username) {
        for (Group g : groups.values()) {
            if (g.getMemberByName(username) != null) {
                return true;
            }
        }
        return false;
    }

    /** Members are hidden from each other and I am neither owner nor manager. */
    public boolean isLimitedByMemberHideProperty(String simpleName) {
        Group g = getGroupBySimpleName(simpleName);
        return g != null && g.isMemberHide() && !g.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
    }

    /** I am banned from speaking in the group. */
    public boolean isLimitedInBanMode(String simpleName) {
        Group g = getGroupBySimpleName(simpleName);
        return g != null && g.isMemberBanSpeak(AppConfigManager.getInstance().getUsername());
    }

    public long getGroupListVersionCode() {
        if (groupListVersionCode < 0) {
            ArrayList<String> keys = new ArrayList<>();
            keys.add(LIST_VERSION_KEY);
            ArrayList<String> values = AppConfigManager.getInstance().getSimpleData(keys);
            try {
                groupListVersionCode = values == null || values.isEmpty() ? 0 : Long.parseLong(values.get(0));
            } catch (NumberFormatException e) {
                groupListVersionCode = 0;
            }
        }
        return groupListVersionCode;
    }

    public void updateGroupsListSyncInfo(long listVersionCode) {
        groupListVersionCode = listVersionCode;
        SyncManager.getSingleton().updateSyncInfo(LIST_VERSION_KEY, listVersionCode);
    }

    /**
     * The server's room list (now at listVersionCode) moved on past what this device holds: pulls
     * it again through the all-info sync's mucrooms part.
     */
    public void syncGroupsListInfo(long listVersionCode) {
        Log.i(TAG, "sync groups list, local:" + getGroupListVersionCode() + ",remote:" + listVersionCode);
        SyncManager.getSingleton().syncGroupsList();
    }

    //=======RAM and DB=======

    public void addGroupToRam(Group group) {
        if (group == null) {
            return;
        }
        String simple = group.getSimpleName() != null ? group.getSimpleName() : getSimpleNameByGroupname(group.getName());
        if (!TextUtils.isEmpty(simple)) {
            group.setSimpleName(simple);
            groups.put(simple, group);
            tempGroups.remove(simple);
        }
    }

    public void addGroupIntoRamAndDB(Group group) {
        addGroupToRam(group);
        saveGroup(group);
        EventBusHelper.sendEvent(new GroupChangedEvent(group));
    }

    public void updateGroupMembersInfoInDB(Group group) {
        saveGroup(group);
    }

    /** Drops the group from RAM and the table and leaves its room; my own destroy (not fromEvent) asks the server first. */
    public void destroyOneGroup(String groupName, boolean fromEvent) {
        String simple = getSimpleNameByGroupname(groupName);
        if (!fromEvent && simple != null && groups.containsKey(simple)) {
            try {
                Stanza reply = XMPPConnectionManager.Companion.getInstance().sendIQDirectly(new DestroyGroupIQ(simple, true));
                if (!(reply instanceof DestroyGroupIQ) || !((DestroyGroupIQ) reply).isDestroyGroupSuccess()) {
                    return;
                }
            } catch (Exception e) {
                Log.w(TAG, "destroy group failed:" + e.getMessage());
                return;
            }
        }
        Group g = simple == null ? null : groups.remove(simple);
        if (g == null) {
            return;
        }
        try {
            MultiUserChat muc = getMUC(g.getName());
            if (muc != null && muc.isJoined()) {
                muc.leave();
            }
        } catch (Exception e) {
            Log.w(TAG, "leave room failed:" + e.getMessage());
        }
        final ArrayList<String> names = new ArrayList<>();
        names.add(simple);
        addDbWork(() -> getDbHelper().deleteByField(GROUP_TABLE, "simple_name", names));
        SessionManager.getInstance().deleteSession(g.getName());
        Log.i(TAG, "group destroyed:" + simple + ",from event:" + fromEvent);
        EventBusHelper.sendEvent(new GroupRefreshEvent());
    }

    /** Sort letters of groups follow their names, which the organisation data may prefix. */
    public void refreshSortLettersAmongGroups() {
        EventBusHelper.sendEvent(new GroupRefreshEvent());
    }

    /** A group from the server's room info; a known group is returned updated in place. */
    public Group generateAGroup(Akeychat.MucRoomInfo info) {
        return generateAGroup(info, false);
    }

    public Group generateAGroup(Akeychat.MucRoomInfo info, boolean joined) {
        if (info == null || TextUtils.isEmpty(info.getName())) {
            return null;
        }
        String simple = getSimpleNameByGroupname(info.getName());
        Group g = groups.get(simple);
        if (g == null) {
            g = tempGroups.get(simple);
        }
        if (g == null) {
            g = new Group(StringResUtils.getGroupNameBySimpleName(simple));
            g.setSimpleName(simple);
            if (!joined) {
                tempGroups.put(simple, g);
            }
        }
        g.setJoined(joined || g.isJoined());
        if (info.hasNickname()) {
            g.setNickName(info.getNickname());
        }
        if (info.hasOwner()) {
            g.setOwner(info.getOwner());
        }
        if (info.hasVersioncode()) {
            g.setmVersionCode(info.getVersioncode());
        }
        if (info.hasSendMessageLimit()) {
            g.setSpeakFrenquency(info.getSendMessageLimit().getNumber());
        }
        if (info.getMembersCount() > 0) {
            g.getMemberMap().clear();
            for (String name : info.getMembersList()) {
                User u = UserManager.getInstance().getUserInfoByName(name);
                if (u == null) {
                    // a member the app does not know otherwise: the name and its JID
                    u = new User(name);
                    u.setJID(StringResUtils.getJidByName(name));
                }
                g.setMember(new GroupUser(u));
            }
            g.setMemberCount(info.getMembersCount());
        }
        return g;
    }

    public ContentValues generateAGroupToSave(Akeychat.MucRoomInfo info, boolean joined) {
        Group g = generateAGroup(info, joined);
        if (g == null) {
            return null;
        }
        addGroupToRam(g);
        return getGroupContentValues(g);
    }

    public ContentValues getGroupContentValues(Group g) {
        ContentValues cv = new ContentValues();
        cv.put("name", g.getName());
        cv.put("simple_name", g.getSimpleName());
        cv.put("nick_name", g.getNickName());
        cv.put("akey_id", g.getAkeyId());
        cv.put("avatar_url", g.getAvatarUrl());
        cv.put("news", g.getNews());
        cv.put("owner", g.getOwner());
        cv.put("version_code", g.getmVersionCode());
        cv.put("member_count", g.getMemberCount());
        cv.put("attention_list", JSON.toJSONString(g.getAttentionList()));
        cv.put("ban_speak_members", JSON.toJSONString(g.getBanSpeakMembers()));
        cv.put("speak_frequency", g.getSpeakFrenquency());
        cv.put("member_hide", Boolean.toString(g.isMemberHide()));
        cv.put("security", Boolean.toString(g.isSecurity()));
        return cv;
    }

    private static Group groupFromCursor(Cursor c, int i) {
        Group g = new Group(c.getString(c.getColumnIndex("name")));
        g.setSimpleName(c.getString(c.getColumnIndex("simple_name")));
        g.setNickName(c.getString(c.getColumnIndex("nick_name")));
        g.setAkeyId(c.getString(c.getColumnIndex("akey_id")));
        g.setAvatarUrl(c.getString(c.getColumnIndex("avatar_url")));
        g.setNews(c.getString(c.getColumnIndex("news")));
        g.setOwner(c.getString(c.getColumnIndex("owner")));
        g.setmVersionCode(c.getLong(c.getColumnIndex("version_code")));
        g.setMemberCount(c.getInt(c.getColumnIndex("member_count")));
        String attention = c.getString(c.getColumnIndex("attention_list"));
        if (!TextUtils.isEmpty(attention)) {
            List<String> attentionList = JSON.parseArray(attention, String.class);
            if (attentionList != null) {
                g.setAttentionList(new ArrayList<>(attentionList));
            }
        }
        String banned = c.getString(c.getColumnIndex("ban_speak_members"));
        if (!TextUtils.isEmpty(banned)) {
            List<String> bannedList = JSON.parseArray(banned, String.class);
            if (bannedList != null) {
                g.setBanSpeakMembers(new ArrayList<>(bannedList));
            }
        }
        g.setSpeakFrenquency(c.getInt(c.getColumnIndex("speak_frequency")));
        g.setMemberHide(Boolean.valueOf(c.getString(c.getColumnIndex("member_hide"))));
        g.setSecurity(Boolean.valueOf(c.getString(c.getColumnIndex("security"))));
        g.setJoined(true);
        return g;
    }

    /** Loads my groups from the local table into RAM (after login). */
    public void loadGroupsFromDB() {
        List<Group> list = getDbHelper().queryForList(GroupManager::groupFromCursor, "SELECT * FROM " + GROUP_TABLE, null);
        if (list != null) {
            for (Group g : list) {
                addGroupToRam(g);
            }
        }
    }

    private static ChatDbHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = ChatDbHelper.getDataBaseHelper();
        }
        return dbHelper;
    }

    private void addDbWork(DbWork work) {
        MessageManager.getInstance().addDBHandler(work);
    }

    private void saveGroup(Group group) {
        if (group == null || TextUtils.isEmpty(group.getSimpleName())) {
            return;
        }
        final ContentValues cv = getGroupContentValues(group);
        final String simple = group.getSimpleName();
        addDbWork(() -> {
            if (getDbHelper().isExistsByField(GROUP_TABLE, "simple_name", simple)) {
                getDbHelper().update(GROUP_TABLE, cv, "simple_name=?", new String[]{simple});
            } else {
                getDbHelper().insert(GROUP_TABLE, cv);
            }
        });
    }

    //=======special attention=======

    /** Marks a member as specially watched in this group (kept on this device). */
    public void addGroupMemebrIntoSpecialAttentionList(Group group, String userName, String from) {
        if (group == null || TextUtils.isEmpty(userName)) {
            return;
        }
        List<String> list = group.getAttentionList();
        if (list == null) {
            list = new ArrayList<>();
            group.setAttentionList(list);
        }
        if (!list.contains(userName)) {
            list.add(userName);
        }
        Log.i(TAG, "attention added by " + from + ":" + userName);
        saveGroup(group);
        EventBusHelper.sendEvent(new GroupChangedEvent(group));
    }

    public void cancelGroupMemebrIntoSpecialAttentionList(Group group, String userName, String from) {
        if (group == null || TextUtils.isEmpty(userName) || group.getAttentionList() == null) {
            return;
        }
        group.getAttentionList().remove(userName);
        Log.i(TAG, "attention cancelled by " + from + ":" + userName);
        saveGroup(group);
        EventBusHelper.sendEvent(new GroupChangedEvent(group));
    }

    //=======MUC=======

    public MultiUserChat getMUC(String groupName) {
        try {
            XMPPConnection connection = XMPPConnectionManager.Companion.getInstance().getConnection();
            if (connection == null) {
                return null;
            }
            return MultiUserChatManager.getInstanceFor(connection)
                    .getMultiUserChat(JidCreate.entityBareFrom(StringResUtils.getGroupNameBySimpleName(getSimpleNameByGroupname(groupName))));
        } catch (Exception e) {
            Log.w(TAG, "get muc failed:" + groupName + "," + e.getMessage());
            return null;
        }
    }

    /**
     * Joins every room of my groups, without history: "success" when all joined, else "failed".
     * It stops when the connection it began on is replaced or no longer signed in.
     */
    public String joinAllMucroomToServer() {
        boolean ok = true;
        String nick = AppConfigManager.getInstance().getUsername();
        XMPPConnection connection = XMPPConnectionManager.Companion.getInstance().getConnection();
        for (Group g : groups.values()) {
            if (connection == null || connection != XMPPConnectionManager.Companion.getInstance().getConnection()
                    || !connection.isAuthenticated()) {
                return "failed";
            }
            try {
                MultiUserChat muc = getMUC(g.getName());
                if (muc == null) {
                    ok = false;
                    continue;
                }
                if (!muc.isJoined()) {
                    MucEnterConfiguration conf = muc.getEnterConfigurationBuilder(Resourcepart.from(nick)).requestNoHistory().build();
                    muc.join(conf);
                }
            } catch (Exception e) {
                Log.w(TAG, "join room failed:" + g.getSimpleName() + "," + e.getMessage());
                ok = false;
            }
        }
        return ok ? "success" : "failed";
    }

    /** Queues a room to be joined by subscription (a scanned or shared group). */
    public void requestAutoJoinMUC(String simpleName) {
        synchronized (autoJoinRequests) {
            if (!autoJoinRequests.contains(simpleName)) {
                autoJoinRequests.add(simpleName);
            }
        }
    }

    /** Sends the subscription of the queued room on an io thread; the request stays queued on failure. */
    public void checkRequestJoinMUC(String simpleName) {
        new Thread(() -> {
            synchronized (autoJoinRequests) {
                if (!autoJoinRequests.contains(simpleName)) {
                    return;
                }
            }
            try {
                Stanza reply = XMPPConnectionManager.Companion.getInstance().sendIQDirectly(new MucRoomSubscribeIQ(simpleName, ""));
                boolean ok = reply instanceof MucRoomSubscribeIQ && ((MucRoomSubscribeIQ) reply).isSuccess();
                Log.i(TAG, "auto join " + simpleName + ":" + ok);
                if (ok) {
                    synchronized (autoJoinRequests) {
                        autoJoinRequests.remove(simpleName);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "auto join failed:" + e.getMessage());
            }
        }, "check-join-muc").start();
    }

    public void clearAutoJoinMUCRequest() {
        synchronized (autoJoinRequests) {
            autoJoinRequests.clear();
        }
    }

    //=======server operations=======

    /**
     * Sets properties of the group on the server (keys and values paired by position): "success",
     * the server's error text, or "failed" when nothing came back.
     */
    public String updateGroupInfoToServer(Group group, String[] keys, String[] values) {
        try {
            Stanza reply = XMPPConnectionManager.Companion.getInstance().sendIQDirectly(new UpdateGroupInfoIq(group.getSimpleName(), keys, values));
            if (reply instanceof UpdateGroupInfoIq) {
                Akeychat.MucRoomSetPropertiesResponse resp = ((UpdateGroupInfoIq) reply).getmUpdateResult();
                if (resp != null) {
                    if (resp.getResult().getReturnCode() == 0) {
                        // the room's info after the change (its speaking limit among it) comes with the room list
                        syncGroupsListInfo(resp.getListversioncode());
                        return "success";
                    }
                    return resp.getResult().getDescription();
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "update group info failed:" + e.getMessage());
        }
        return "failed";
    }

    public Observable<String> updateGroupInfoToServerWithRx(Group group, String[] keys, String[] values) {
        return Observable.fromCallable(() -> updateGroupInfoToServer(group, keys, values));
    }

    /**
     * Removes members (a JSON array of JIDs): "kick_success", "kick_failed", or the server's
     * answer text.
     */
    public String kickMemberFromExistGroup(String groupName, JSONArray members) {
        try {
            Stanza reply = XMPPConnectionManager.Companion.getInstance().sendIQDirectly(new KickGroupMemberIQ(groupName, members));
            if (reply instanceof KickGroupMemberIQ) {
                KickGroupMemberIQ iq = (KickGroupMemberIQ) reply;
                if (iq.isKickGroupMemberSuccess()) {
                    // The held group drops the kicked members, as the server's room did.
                    Group g = getGroupBySimpleName(groupName);
                    for (int i = 0; g != null && i < members.length(); i++) {
                        g.getMemberMap().remove(StringResUtils.getUserNameByJid(members.optString(i)));
                    }
                    return "kick_success";
                }
                return TextUtils.isEmpty(iq.getmResult()) ? "kick_failed" : iq.getmResult();
            }
        } catch (Exception e) {
            Log.w(TAG, "kick failed:" + e.getMessage());
        }
        return "kick_failed";
    }

    /** My nickname in the group: the server's answer, or null when none came. */
    public MucRoomNicknameIQ setGroupAlias(String simpleName, String alias) {
        try {
            Stanza reply = XMPPConnectionManager.Companion.getInstance().sendIQDirectly(new MucRoomNicknameIQ(simpleName, alias));
            return reply instanceof MucRoomNicknameIQ ? (MucRoomNicknameIQ) reply : null;
        } catch (Exception e) {
            Log.w(TAG, "set alias failed:" + e.getMessage());
            return null;
        }
    }

    public Observable<Akeychat.OpBaseResult> clearScreenWithRx(String simpleName) {
        return XMPPConnectionManager.Companion.getInstance()
                .sendIQWithRx(new ClearMucroomScreenIQ(UserManager.getIQFromTo(), simpleName))
                .map(stanza -> ((ClearMucroomScreenIQ) stanza).getMResponse().getResult());
    }

    public Observable<Akeychat.OpBaseResult> copyOneGroupWithRx(String roomName, String type) {
        return XMPPConnectionManager.Companion.getInstance()
                .sendIQWithRx(new CopyGroupIq(roomName, type))
                .map(stanza -> ((CopyGroupIq) stanza).getmResponse());
    }

    public Observable<Akeychat.MucVoteInfoListResponse> queryMucVoteList(String simpleName) {
        return XMPPConnectionManager.Companion.getInstance()
                .sendIQWithRx(new MucVoteInfoListIq(simpleName))
                .map(stanza -> ((MucVoteInfoListIq) stanza).getmResponse());
    }

    /**
     * The reviews of the group (by its simple name), as the server lists them.
     */
    public Observable<Akeychat.MucReviewInfoListResponse> queryMucReviewList(String simpleName) {
        return XMPPConnectionManager.Companion.getInstance()
                .sendIQWithRx(new MucReviewInfoListIq(simpleName, UserManager.getIQFromTo()))
                .map(stanza -> ((MucReviewInfoListIq) stanza).getmResponse());
    }

    /** Keeps the votes of the last list by id. */
    public void generateVoteData(List<Akeychat.MucVoteInfo> list) {
        if (list == null) {
            return;
        }
        for (Akeychat.MucVoteInfo v : list) {
            votes.put(v.getMucVoteId(), v);
        }
    }

    /** Keeps one review by id. */
    public void generateReview(Akeychat.MucReviewInfo info) {
        if (info != null) {
            reviews.put(info.getMucReviewId(), info);
        }
    }

    /** The review kept by generateReview, or null. */
    public Akeychat.MucReviewInfo getReview(long reviewId) {
        return reviews.get(reviewId);
    }

    /**
     * Starts a review in the group (by its simple name): the subject and the items to score. Emits
     * the server's result (return code 0 when started).
     */
    public Observable<Akeychat.OpBaseResult> launchMucReview(String simpleName, String subject, List<Akeychat.MucReviewItem> items) {
        return XMPPConnectionManager.Companion.getInstance()
                .sendIQWithRx(new MucReviewLaunchIq(simpleName, subject, items, UserManager.getIQFromTo()))
                .map(stanza -> {
                    Akeychat.MucReviewLaunchResponse response = ((MucReviewLaunchIq) stanza).getmResponse();
                    if (response == null) {
                        throw new IllegalStateException("no reply to review launch");
                    }
                    return response.getResult();
                });
    }

    /**
     * Looks a group up among the public groups on the server: a SparseArray of the groups found,
     * keyed by the hash of their simple names, or the error text.
     */
    public Object queryStrangeGroupFromServer(String name) {
        String simple = getSimpleNameByGroupname(name);
        try {
            Stanza reply = XMPPConnectionManager.Companion.getInstance().sendIQDirectly(new PublicMucQueryIq(simple, 0, 20, false));
            if (reply instanceof PublicMucQueryIq) {
                SparseArray<Group> found = new SparseArray<>();
                List<Group> list = ((PublicMucQueryIq) reply).getmPublicGroups();
                if (list != null) {
                    for (Group g : list) {
                        String s = getSimpleNameByGroupname(g.getSimpleName() != null ? g.getSimpleName() : g.getName());
                        if (s != null) {
                            tempGroups.put(s, g);
                            found.put(s.hashCode(), g);
                        }
                    }
                }
                return found;
            }
        } catch (Exception e) {
            Log.w(TAG, "query group failed:" + e.getMessage());
            return e.getMessage();
        }
        return StringResUtils.getStrByResId(carrot.chat.com.R.string.group_expired);
    }
}
