package ak.im.sdk.manager;

import carrot.chat.com.R;

import ak.db.ChatDbHelper;
import ak.event.DefineXmppErrorEvent;
import ak.im.handler.DbWork;
import ak.im.module.ChatMessage;
import ak.im.module.OrganizationBean;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Log;
import ak.im.utils.StringResUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.event.RefreshContactsEvent;
import app.event.SyncFriendsFinishEvent;
import app.smack.AddFriendIQ;
import app.smack.FriendInfo;
import app.smack.FromToPair;
import app.smack.GetFriendsIQ;
import app.smack.SetAccountIdIQ;
import app.smack.UserPropertiesIQ;
import app.smack.UserPublicSetIQ;
import app.smack.UserSearchIQ;
import app.smack.UsersBasicInfoQueryIq;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;
import com.google.protobuf.MessageLite;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import com.alibaba.fastjson.JSONObject;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.impl.JidCreate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Holds the users the app knows: the account itself (userMe), the friends of the roster
 * (contacters) and the strangers met in groups or searches, each keyed by user name ("name" or
 * "name#serverId" for a user of another server). The maps are filled from the local table
 * {@value #USER_TABLE} and refreshed from the server's user IQs; writes to the table go through
 * MessageManager's database thread. It also keeps the users picked on selection screens and the
 * queue of automatic add-friend requests.
 */
public class UserManager {
    private static final String TAG = "UserManager";
    /** One row per user; relation tells "me", "friend" or "stranger" apart. */
    static final String USER_TABLE = "users";
    private static final String RELATION_ME = "me";
    private static final String RELATION_FRIEND = "friend";
    private static final String RELATION_STRANGER = "stranger";
    private static final String FEEDBACK_USER_NAME = "customerservice";

    private static ChatDbHelper dbHelper;

    private volatile User userMe;
    private final ConcurrentHashMap<String, User> contacters = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, User> strangers = new ConcurrentHashMap<>();
    /** Users of another server found by a cross-box search, kept until they are checked. */
    private final ConcurrentHashMap<String, User> stgCheckMap = new ConcurrentHashMap<>();
    /** Names I sent a friend request to in this run. */
    private final Set<String> addedUsers = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /** Users and groups picked on a selection screen, keyed by kind and name, in picking order. */
    private final LinkedHashMap<String, Object> selectedUsers = new LinkedHashMap<>();
    /** Automatic add-friend requests waiting to be sent by checkRequestAddFriend. */
    private final LinkedList<AddFriendIQ> autoAddFriendRequests = new LinkedList<>();

    private UserManager() {
    }

    private static class InstanceHolder {
        private static final UserManager instance = new UserManager();
    }

    public static UserManager getInstance() {
        return InstanceHolder.instance;
    }

    //=======static jid helpers=======

    /**
     * From: my bare JID, to: my server's domain. The pair most IQs to my own server use.
     */
    public static FromToPair getIQFromTo() {
        String domain = AppConfigManager.getInstance().getServer().getXmppDomain();
        return new FromToPair(JidCreate.bareFromOrThrowUnchecked(getMyStrJid()), getDomainJid(domain));
    }

    public static String getMyStrJid() {
        return AppConfigManager.getInstance().getUsername() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain();
    }

    public static DomainBareJid getDomainJid(String domain) {
        try {
            return JidCreate.domainBareFrom(domain);
        } catch (Exception e) {
            Log.w(TAG, "bad domain:" + domain + "," + e.getMessage());
            return null;
        }
    }

    public static BareJid getEntityJid(String jid) {
        try {
            return JidCreate.entityBareFrom(jid);
        } catch (Exception e) {
            Log.w(TAG, "bad jid:" + jid + "," + e.getMessage());
            return null;
        }
    }

    /** The domain of a JID ("u@d/r" gives "d"); the text itself when it has no '@'. */
    public static String getDomainFromJid(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return jid;
        }
        String domain = jid.contains("@") ? jid.substring(jid.indexOf('@') + 1) : jid;
        int slash = domain.indexOf('/');
        return slash >= 0 ? domain.substring(0, slash) : domain;
    }

    public static String getJidByName(String name) {
        return StringResUtils.getJidByName(name);
    }

    /**
     * Whether I may send a single-chat message to the user: "C-S-M-P" when allowed, else the text
     * to show. Myself, the assistant and friends are always allowed; a stranger is allowed unless
     * the roles forbid it (role result 3).
     */
    public static String checkSendSingleMessage(String from, String groupJID, String to) {
        UserManager um = getInstance();
        String name = um.nameOf(to);
        if (TextUtils.isEmpty(name) || um.isMeOrAssistant(name) || um.contactersContainsKey(name)) {
            return "C-S-M-P";
        }
        User target = um.getUserInfoByName(name, true, false);
        if (target != null && RoleManager.getInstance().getRoleResult(target.getUser_role_id()) == 3) {
            return StringResUtils.getStrByResId(R.string.forbidden_chat);
        }
        return "C-S-M-P";
    }

    //=======me=======

    /**
     * The account's user. Loaded from the local table on first use; when nothing was stored yet a
     * user is built from the logged-in name.
     */
    public User getUserMe() {
        if (userMe == null) {
            String username = AppConfigManager.getInstance().getUsername();
            User u = getLocalUserMe(username);
            if (u == null && !TextUtils.isEmpty(username)) {
                u = new User(username);
                u.setJID(getMyStrJid());
            }
            userMe = u;
        }
        return userMe;
    }

    /** The account's user as held now, without loading it. */
    public User getCurrentUserMeObject() {
        return userMe;
    }

    /** The stored row of the account named username, or null. */
    public User getLocalUserMe(String username) {
        if (TextUtils.isEmpty(username)) {
            return null;
        }
        return queryOneUser("SELECT * FROM " + USER_TABLE + " WHERE name=? AND relation=?", new String[]{username, RELATION_ME});
    }

    public void setUserMe(User user) {
        this.userMe = user;
        if (user != null) {
            saveUser(user, RELATION_ME);
        }
    }

    public Role getUserMeRole() {
        return RoleManager.getInstance().getUserMeRole();
    }

    public boolean isUserMebyJID(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return false;
        }
        String me = AppConfigManager.getInstance().getUsername();
        return !TextUtils.isEmpty(me) && me.equals(nameOf(jid));
    }

    public boolean isMeOrAssistant(String userName) {
        return isUserMebyJID(userName) || AkeyChatUtils.isAKeyAssistant(userName);
    }

    /** My own chat with myself, shown as the private cloud: me under another face. */
    public User getPrivateCloud() {
        User me = getUserMe();
        return me == null ? null : me.clone();
    }

    /**
     * Sends one of my privacy switches (named by key, as PrivateInfoManager stores it) to the
     * server as {key: value}: the reply text, "success" when accepted, or null when nothing came
     * back.
     */
    public String setMyPropertiesToServer(String propertyKey) {
        try {
            JSONObject body = new JSONObject();
            body.put(propertyKey, PrivateInfoManager.Companion.getInstance().getPrivacySwitch(propertyKey));
            UserPropertiesIQ iq = new UserPropertiesIQ(body);
            iq.setFrom(JidCreate.bareFromOrThrowUnchecked(getMyStrJid()));
            Stanza reply = XMPPConnectionManager.Companion.getInstance().sendIQDirectly(iq);
            if (reply instanceof UserPropertiesIQ) {
                return ((UserPropertiesIQ) reply).getmResult();
            }
        } catch (Exception e) {
            Log.w(TAG, "set my property failed:" + propertyKey + "," + e.getMessage());
        }
        return null;
    }

    /**
     * Sends the user's public info to the server (updateType names what changed, e.g. 1 the
     * avatar, 16 the phone number display, 19 the screenshot punishment; extra carries what that
     * change needs beyond the user's fields) and waits for the answer: the server's response when
     * it accepted it, else null.
     */
    public Akeychat.UserPublicSetResponse updateUserPublicInfo(User user, int updateType, String extra) {
        if (user == null) {
            return null;
        }
        try {
            Stanza reply = XMPPConnectionManager.Companion.getInstance()
                    .sendIQDirectly(new UserPublicSetIQ(user, updateType, extra, getIQFromTo()));
            Akeychat.UserPublicSetResponse response = reply instanceof UserPublicSetIQ ? ((UserPublicSetIQ) reply).getmResponse() : null;
            if (response == null || response.getResult().getReturnCode() != 0) {
                Log.w(TAG, "update public info " + updateType + " refused:" + (response == null ? "no reply" : response.getResult().getDescription()));
                return null;
            }
            return response;
        } catch (Exception e) {
            Log.w(TAG, "update public info " + updateType + " failed:" + e.getMessage());
            return null;
        }
    }

    /**
     * Sets my account id (akey id) on the server (SetAccountIdIQ, set) and waits for the answer:
     * null when the server took it (my user has it then), else the server's text or why nothing
     * came back.
     */
    public String setAkeyIdToServer(String akeyId) {
        try {
            Stanza reply = XMPPConnectionManager.Companion.getInstance()
                    .sendIQDirectly(new SetAccountIdIQ(getMyStrJid(), akeyId, false, false));
            String result = reply instanceof SetAccountIdIQ ? ((SetAccountIdIQ) reply).getResult_t() : null;
            if ("success".equals(result)) {
                getUserMe().setAkeyId(akeyId);
                return null;
            }
            Log.w(TAG, "set akey id refused:" + result);
            return result == null ? "failed" : result;
        } catch (Exception e) {
            Log.w(TAG, "set akey id failed:" + e.getMessage());
            return e.getMessage() == null ? "failed" : e.getMessage();
        }
    }

    /**
     * Sends the updates of my public info (update type -> value: a text, or a protobuf message
     * sent as its Base64 bytes) in the extra of one UserPublicSetIQ each, on subscription. The
     * answer of the last update is emitted, or the first one the server refused; an error the
     * server sent back arrives as DefineXmppErrorEvent.
     */
    public Observable<Akeychat.UserPublicSetResponse> updateUserPublicInfoWithRX(Map<Integer, Object> updates) {
        return Observable.fromCallable(() -> {
            Akeychat.UserPublicSetResponse response = null;
            for (Map.Entry<Integer, Object> update : updates.entrySet()) {
                Object value = update.getValue();
                String extra = value instanceof MessageLite
                        ? Base64Codec.encodeBytes(((MessageLite) value).toByteArray()) : String.valueOf(value);
                Stanza reply;
                try {
                    reply = XMPPConnectionManager.Companion.getInstance()
                            .sendIQDirectly(new UserPublicSetIQ(getUserMe(), update.getKey(), extra, getIQFromTo()));
                } catch (XMPPException.XMPPErrorException e) {
                    throw new DefineXmppErrorEvent(e.getXMPPError().getDescriptiveText());
                }
                response = reply instanceof UserPublicSetIQ ? ((UserPublicSetIQ) reply).getmResponse() : null;
                if (response == null) {
                    throw new DefineXmppErrorEvent("no answer to public info update " + update.getKey());
                }
                if (response.getResult().getReturnCode() != 0) {
                    Log.w(TAG, "update public info " + update.getKey() + " refused:" + response.getResult().getDescription());
                    break;
                }
            }
            return response;
        });
    }

    //=======contacts=======

    /** My friends by name. */
    public ConcurrentHashMap<String, User> getContacters() {
        return contacters;
    }

    public boolean contactersContainsKey(String nameOrJid) {
        String name = nameOf(nameOrJid);
        return name != null && contacters.containsKey(name);
    }

    public User getContacterByUserName(String name) {
        return name == null ? null : contacters.get(name);
    }

    /** The friend with this name or JID ("customerservice" gives the assistant). */
    public User getUserIncontacters(String nameOrJid) {
        if (FEEDBACK_USER_NAME.equals(nameOrJid)) {
            User u = contacters.get(FEEDBACK_USER_NAME);
            return u != null ? u : loadFeedBackUser();
        }
        String name = nameOf(nameOrJid);
        return name == null ? null : contacters.get(name);
    }

    public boolean isMyFriend(String nameOrJid) {
        return contactersContainsKey(nameOrJid);
    }

    public int getContactCount() {
        return contacters.size();
    }

    public void addOneUserIntoContacters(User user) {
        if (user == null || TextUtils.isEmpty(user.getName())) {
            return;
        }
        contacters.put(user.getName(), user);
        strangers.remove(user.getName());
        saveUser(user, RELATION_FRIEND);
        EventBusHelper.sendEvent(new RefreshContactsEvent(0));
    }

    /** The assistant ("customerservice"): the stored one, else one built for my server. */
    public User loadFeedBackUser() {
        User u = contacters.get(FEEDBACK_USER_NAME);
        if (u == null) {
            u = queryOneUser("SELECT * FROM " + USER_TABLE + " WHERE name=?", new String[]{FEEDBACK_USER_NAME});
        }
        if (u == null) {
            u = new User(FEEDBACK_USER_NAME);
            u.setJID(getJidByName(FEEDBACK_USER_NAME));
            u.setNickName(StringResUtils.getStrByResId(R.string.feedback_title));
        }
        return u;
    }

    /** Only the friend's copy: a stranger of the same name is left alone. */
    public void updateContactPushStatus(User user) {
        if (user == null || TextUtils.isEmpty(user.getName())) {
            return;
        }
        User c = contacters.get(user.getName());
        if (c != null) {
            c.setPushStatus(user.getPushStatus());
            saveUser(c, RELATION_FRIEND);
        }
    }

    /** Drops the user from RAM and the local table. */
    public void delUserLocal(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        contacters.remove(name);
        strangers.remove(name);
        addedUsers.remove(name);
        final ArrayList<String> names = new ArrayList<>();
        names.add(name);
        addDbWork(() -> getDbHelper().deleteByField(USER_TABLE, "name", names));
        EventBusHelper.sendEvent(new RefreshContactsEvent(0));
    }

    /** Contacts show the organisation path, which changed: redraw the list. */
    public void notifyOrganizationsDataSetUpdated() {
        EventBusHelper.sendEvent(new RefreshContactsEvent(0));
    }

    public OrganizationBean getOrgNode(Object id) {
        return id == null ? null : EnterpriseManager.getInstance().getOrganizationById(String.valueOf(id));
    }

    /** "akeyId#serverId" of a user of another server, or "#serverId" when it has no akeyId. */
    public String getShowServerIdWithAkeyIdByUserName(User user) {
        if (user == null || user.getName() == null || !user.getName().contains("#")) {
            return "";
        }
        String[] parts = user.getName().split("#");
        String serverId = parts.length > 1 ? parts[1] : "";
        String akeyId = user.getAkeyId();
        return (TextUtils.isEmpty(akeyId) ? "" : akeyId) + "#" + serverId;
    }

    //=======roster=======

    /**
     * Asks the user for a subscription: the roster item is added under its display name (a roster
     * set: Smack's createEntry would send a subscribe of its own) and one subscribe presence
     * carrying the tips is sent.
     */
    public void createSubscriber(String jid, String displayName, String tips) throws Exception {
        XMPPConnection connection = XMPPConnectionManager.Companion.getInstance().getConnection();
        BareJid bareJid = JidCreate.bareFrom(jid);
        RosterPacket rosterSet = new RosterPacket();
        rosterSet.setType(IQ.Type.set);
        rosterSet.addRosterItem(new RosterPacket.Item(bareJid, displayName));
        connection.createStanzaCollectorAndSend(rosterSet).nextResultOrThrow();
        Presence presence = new Presence(Presence.Type.subscribe);
        presence.setTo(bareJid);
        if (!TextUtils.isEmpty(tips)) {
            presence.setStatus(tips);
        }
        connection.sendStanza(presence);
        addedUsers.add(nameOf(jid));
    }

    public void sendSubscribe(Presence.Type type, String jid) throws Exception {
        Presence presence = new Presence(type);
        presence.setTo(JidCreate.bareFrom(jid));
        XMPPConnectionManager.Companion.getInstance().getConnection().sendStanza(presence);
    }

    public void removeFriendFromRoster(String jid) throws Exception {
        Roster roster = Roster.getInstanceFor(XMPPConnectionManager.Companion.getInstance().getConnection());
        RosterEntry entry = roster.getEntry(JidCreate.bareFrom(jid));
        if (entry != null) {
            roster.removeEntry(entry);
        }
    }

    /**
     * Loads my friends after login (blocking): first the local table, then the server's friends
     * (GetFriendsIQ) of the user names in my roster, each under the name its roster item gives;
     * the contacts tab is told when done. Without an answer the friends of the table stay.
     */
    public void loadFriends() {
        loadUsersFromDB();
        try {
            Roster roster = Roster.getInstanceFor(XMPPConnectionManager.Companion.getInstance().getConnection());
            if (!roster.isLoaded()) {
                roster.reloadAndWait();
            }
            ArrayList<String> names = new ArrayList<>();
            for (RosterEntry entry : roster.getEntries()) {
                names.add(nameOf(entry.getJid().toString()));
            }
            Stanza reply = XMPPConnectionManager.Companion.getInstance().sendIQDirectly(new GetFriendsIQ(names));
            if (reply instanceof GetFriendsIQ) {
                for (User u : ((GetFriendsIQ) reply).getmUserMap().values()) {
                    RosterEntry entry = roster.getEntry(JidCreate.bareFrom(u.getJID()));
                    if (entry != null && !TextUtils.isEmpty(entry.getName())) {
                        u.setRemarkNickName(entry.getName());
                    }
                    addOneUserIntoContacters(u);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "load friends from server failed:" + e.getMessage());
        }
        EventBusHelper.sendEvent(new SyncFriendsFinishEvent());
    }

    public boolean isAddedUser(String nameOrJid) {
        String name = nameOf(nameOrJid);
        return name != null && addedUsers.contains(name);
    }

    //=======automatic add-friend queue=======

    /** Queues one AddFriendIQ: by phone number (addType "phone") or by user name. */
    public void requestAutoAddFriend(String phone, String username, String addType) {
        AddFriendIQ iq = new AddFriendIQ(getIQFromTo(), phone, username, addType);
        synchronized (autoAddFriendRequests) {
            autoAddFriendRequests.add(iq);
        }
    }

    /**
     * Sends the queued add-friend requests one after another on an io thread; a request that
     * fails is logged and dropped.
     */
    public void checkRequestAddFriend() {
        new Thread(() -> {
            while (true) {
                AddFriendIQ iq;
                synchronized (autoAddFriendRequests) {
                    iq = autoAddFriendRequests.poll();
                }
                if (iq == null) {
                    return;
                }
                try {
                    Stanza reply = XMPPConnectionManager.Companion.getInstance().sendIQDirectly(iq);
                    boolean ok = reply instanceof AddFriendIQ && ((AddFriendIQ) reply).isSuccess();
                    Log.i(TAG, "auto add friend result:" + ok);
                    if (reply instanceof AddFriendIQ && ((AddFriendIQ) reply).getMResult() != null && AkeyChatUtils.opResultObserver != null) {
                        Observable.just(((AddFriendIQ) reply).getMResult()).observeOn(AndroidSchedulers.mainThread()).subscribe(AkeyChatUtils.opResultObserver);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "auto add friend failed:" + e.getMessage());
                }
            }
        }, "check-add-friend").start();
    }

    public void clearAutoAddFriendRequest() {
        synchronized (autoAddFriendRequests) {
            autoAddFriendRequests.clear();
        }
    }

    //=======selection=======

    private static String selectionKey(Object o) {
        if (o instanceof User) {
            return "user:" + ((User) o).getName();
        } else if (o instanceof ak.im.module.Group) {
            return "group:" + ((ak.im.module.Group) o).getName();
        }
        return o == null ? null : "obj:" + o;
    }

    public synchronized void addSelectedUserIntoList(Object o) {
        String key = selectionKey(o);
        if (key != null) {
            selectedUsers.put(key, o);
        }
    }

    public synchronized void removeSelectedUser(Object o) {
        String key = selectionKey(o);
        if (key != null) {
            selectedUsers.remove(key);
        }
    }

    public synchronized boolean isUserSelected(Object o) {
        String key = selectionKey(o);
        return key != null && selectedUsers.containsKey(key);
    }

    public synchronized ArrayList<Object> getSelectedUserList() {
        return new ArrayList<>(selectedUsers.values());
    }

    //=======lookups=======

    public User getUserInfoByName(String name) {
        return getUserInfoByName(name, true, false);
    }

    /**
     * Me, a friend or a known stranger by name; with fromDb the local table is read too, with
     * fromServer the server is asked last (blocking: not on the main thread).
     */
    public User getUserInfoByName(String name, boolean fromDb, boolean fromServer) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        name = nameOf(name);
        User me = getUserMe();
        if (me != null && name.equals(me.getName())) {
            return me;
        }
        User u = contacters.get(name);
        if (u == null) {
            u = strangers.get(name);
        }
        if (u == null && FEEDBACK_USER_NAME.equals(name)) {
            u = loadFeedBackUser();
        }
        if (u == null && fromDb) {
            u = queryOneUser("SELECT * FROM " + USER_TABLE + " WHERE name=?", new String[]{name});
            if (u != null) {
                addOneStrangerIntoRam(u);
            }
        }
        if (u == null && fromServer) {
            u = getOneStrangerFormServer(name);
            if (u != null) {
                addOrUpdateStrangerInRamAndDB(u);
            }
        }
        return u;
    }

    public User getUserInfoByJid(String jid) {
        return getUserInfoByName(nameOf(jid), true, true);
    }

    public User getUserByName(String name, boolean fromServer) {
        return getUserInfoByName(name, true, fromServer);
    }

    public User getUserByNameFromLoacl(String name) {
        return getUserInfoByName(name, true, false);
    }

    public User getOneTempUser(String name) {
        if (name == null) {
            return null;
        }
        User u = stgCheckMap.get(name);
        return u != null ? u : strangers.get(name);
    }

    public User getUserByPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        for (User u : contacters.values()) {
            if (phone.equals(u.getPhone())) {
                return u;
            }
        }
        return null;
    }

    public String getUserNameByJid(String jid) {
        return nameOf(jid);
    }

    //=======strangers=======

    public void addOneStrangerIntoRam(User user) {
        if (user == null || TextUtils.isEmpty(user.getName()) || contacters.containsKey(user.getName())) {
            return;
        }
        strangers.put(user.getName(), user);
    }

    public void addStgIntoCheckMap(User user) {
        if (user != null && !TextUtils.isEmpty(user.getName())) {
            stgCheckMap.put(user.getName(), user);
        }
    }

    public void addOrUpdateStrangerInRamAndDB(User user) {
        if (user == null || TextUtils.isEmpty(user.getName())) {
            return;
        }
        contacters.remove(user.getName());
        strangers.put(user.getName(), user);
        saveUser(user, RELATION_STRANGER);
    }

    public void addOneStrangerOrUpdateInDB(User user) {
        addOrUpdateStrangerInRamAndDB(user);
    }

    /** Stores the user in the table under the relation it has in RAM, on the database thread. */
    public void saveOrUpdateUserInfoInDBWithWorker(User user) {
        if (user == null || TextUtils.isEmpty(user.getName())) {
            return;
        }
        String relation = contacters.containsKey(user.getName()) ? RELATION_FRIEND
                : isUserMebyJID(user.getName()) ? RELATION_ME : RELATION_STRANGER;
        saveUser(user, relation);
    }

    /**
     * A user built from the server's stranger info: its name is the user name, its JID on the
     * given domain (my server's when null), with the public info given (nickname, account id,
     * avatar, role).
     */
    public User generateAStranger(Akeychat.StrangerInfo info, String domain) {
        if (info == null || TextUtils.isEmpty(info.getUsername())) {
            return null;
        }
        User u = new User(info.getUsername());
        u.setNickName(info.getNickname());
        u.setAkeyId(info.hasAkeyid() ? info.getAkeyid() : null);
        u.setHeadImgThumb(info.getAvatar());
        u.setUser_role_id(info.getRoleId());
        String d = TextUtils.isEmpty(domain) ? AppConfigManager.getInstance().getServer().getXmppDomain() : domain;
        u.setJID(info.getUsername() + "@" + d);
        User known = contacters.get(u.getName());
        if (known == null) {
            known = strangers.get(u.getName());
        }
        if (known != null) {
            u.setRemarkNickName(known.getRemarkNickName());
        }
        return u;
    }

    /** Row values of a stranger from the server, for a batch insert into {@value #USER_TABLE}. */
    public ContentValues generateAStrangerToSave(Akeychat.StrangerInfo info) {
        User u = generateAStranger(info, null);
        if (u == null) {
            return null;
        }
        addOneStrangerIntoRam(u);
        return toValues(u, RELATION_STRANGER);
    }

    /**
     * A friend from a sync response, with its phone number, nickname, account id, gender, avatar
     * and role when given; a known friend is updated in place.
     */
    public User generateAFriend(Akeychat.UserPublicSyncResponse resp) {
        if (resp == null || TextUtils.isEmpty(resp.getUsername())) {
            return null;
        }
        User u = contacters.get(resp.getUsername());
        if (u == null) {
            u = new User(resp.getUsername());
        }
        u.setJID(getJidByName(resp.getUsername()));
        if (resp.hasPhone()) {
            u.setPhone(resp.getPhone());
        }
        if (resp.hasNickname()) {
            u.setNickName(resp.getNickname());
        }
        if (resp.hasAkeyid()) {
            u.setAkeyId(resp.getAkeyid());
        }
        if (resp.hasGender()) {
            u.setGender(resp.getGender());
        }
        if (resp.hasAvatar()) {
            u.setHeadImgThumb(resp.getAvatar());
        }
        if (resp.hasRoleId()) {
            u.setUser_role_id(resp.getRoleId());
        }
        return u;
    }

    /** Blocking: the first user the server knows under this name, or null. */
    public User getOneStrangerFormServer(String name) {
        List<User> users = getStrangerFromServer(name);
        return users == null || users.isEmpty() ? null : users.get(0);
    }

    /** Blocking: the users the server (another server's for "name#serverId") knows under the name. */
    public List<User> getStrangerFromServer(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        ArrayList<String> names = new ArrayList<>();
        names.add(name);
        return queryUsersBasicInfo(names);
    }

    /** The result of one look-up of a stranger on the server. */
    public static class StrangerQueryResult {
        private final List<User> mQueryedUsers;

        StrangerQueryResult(List<User> users) {
            this.mQueryedUsers = users;
        }

        public List<User> getmQueryedUsers() {
            return mQueryedUsers;
        }
    }

    public StrangerQueryResult getAStrangerFromServer(String name) {
        List<User> users = getStrangerFromServer(name);
        return users == null ? null : new StrangerQueryResult(users);
    }

    /** The users of box serverId named name, found by the given kind of search. */
    public ArrayList<User> queryOtherBoxUser(String name, String serverId, Akeychat.UserSearchType type) {
        Log.i(TAG, "query other box user by " + type + ":" + name + "#" + serverId);
        ArrayList<String> names = new ArrayList<>();
        names.add(name + "#" + serverId);
        List<User> users = queryUsersBasicInfo(names);
        return users == null ? null : new ArrayList<>(users);
    }

    /** A user searched by akeyId or phone number, then read by its name; null when none. */
    public User queryUserFromServer(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            UserSearchIQ iq = new UserSearchIQ(getMyStrJid(), key);
            Stanza reply = XMPPConnectionManager.Companion.getInstance().sendIQDirectly(iq);
            if (reply instanceof UserSearchIQ) {
                List<FriendInfo> found = ((UserSearchIQ) reply).getAsimIdAndPhoneNumbers();
                if (found != null && !found.isEmpty()) {
                    User u = getOneStrangerFormServer(found.get(0).getmName());
                    if (u != null && TextUtils.isEmpty(u.getAkeyId())) {
                        u.setAkeyId(found.get(0).getmAsimId());
                    }
                    return u;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "search user failed:" + e.getMessage());
        }
        return null;
    }

    /** The users of these names from the server, on subscription. */
    public Observable<List<User>> queryStrangerUser(List<String> names) {
        return Observable.fromCallable(() -> {
            List<User> users = queryUsersBasicInfo(names);
            if (users == null) {
                throw new Exception("query stranger failed:" + names);
            }
            return users;
        });
    }

    private List<User> queryUsersBasicInfo(List<String> names) {
        try {
            Stanza reply = XMPPConnectionManager.Companion.getInstance().sendIQDirectly(new UsersBasicInfoQueryIq(names));
            if (reply instanceof UsersBasicInfoQueryIq) {
                return ((UsersBasicInfoQueryIq) reply).getPublicUsers();
            }
        } catch (Exception e) {
            Log.w(TAG, "query users basic info failed:" + e.getMessage());
        }
        return null;
    }

    /**
     * A DLP-marked message that may only be read: a file of a read-only session or one whose name
     * the DLP rules mark read-only cannot be saved or opened outside the app.
     */
    public boolean JudgeReadMsgCantSave(ChatMessage message) {
        if (message == null) {
            return false;
        }
        AppConfigManager acm = AppConfigManager.getInstance();
        return acm.isSupportDLP() && (acm.isOnlyReadSession()
                || acm.judgeOnlyReadByFileName(message.getContent(), false, message));
    }

    //=======database=======

    private static ChatDbHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = ChatDbHelper.getDataBaseHelper();
        }
        return dbHelper;
    }

    private void addDbWork(DbWork work) {
        MessageManager.getInstance().addDBHandler(work);
    }

    /** Loads friends and strangers from the local table into RAM (after login). */
    public void loadUsersFromDB() {
        List<User> friends = getDbHelper().queryForList(UserManager::userFromCursor,
                "SELECT * FROM " + USER_TABLE + " WHERE relation=?", new String[]{RELATION_FRIEND});
        if (friends != null) {
            for (User u : friends) {
                contacters.put(u.getName(), u);
            }
        }
        List<User> others = getDbHelper().queryForList(UserManager::userFromCursor,
                "SELECT * FROM " + USER_TABLE + " WHERE relation=?", new String[]{RELATION_STRANGER});
        if (others != null) {
            for (User u : others) {
                strangers.put(u.getName(), u);
            }
        }
    }

    private User queryOneUser(String sql, String[] args) {
        try {
            return getDbHelper().queryForObject(UserManager::userFromCursor, sql, args);
        } catch (Exception e) {
            Log.w(TAG, "query user failed:" + e.getMessage());
            return null;
        }
    }

    private void saveUser(User user, String relation) {
        final ContentValues cv = toValues(user, relation);
        final String name = user.getName();
        addDbWork(() -> {
            if (getDbHelper().isExistsByField(USER_TABLE, "name", name)) {
                getDbHelper().update(USER_TABLE, cv, "name=?", new String[]{name});
            } else {
                getDbHelper().insert(USER_TABLE, cv);
            }
        });
    }

    private static ContentValues toValues(User u, String relation) {
        ContentValues cv = new ContentValues();
        cv.put("name", u.getName());
        cv.put("jid", u.getJID());
        cv.put("nick_name", u.getNickName());
        cv.put("remark_nick_name", u.getRemarkNickName());
        cv.put("remark", u.getRemark());
        cv.put("akey_id", u.getAkeyId());
        cv.put("phone", u.getPhone());
        cv.put("region", u.getRegion());
        cv.put("gender", u.getGender());
        cv.put("email", u.getEmailAddress());
        cv.put("binding_id", u.getBindingID());
        cv.put("head_img_thumb", u.getHeadImgThumb());
        cv.put("head_img_orignal", u.getHeadImgOrignal());
        cv.put("user_role_id", u.getUser_role_id());
        cv.put("version_code", u.getVersionCode());
        cv.put("push_status", Boolean.toString(u.getPushStatus()));
        cv.put("relation", relation);
        return cv;
    }

    private static User userFromCursor(Cursor c, int i) {
        User u = new User(c.getString(c.getColumnIndex("name")));
        u.setJID(c.getString(c.getColumnIndex("jid")));
        u.setNickName(c.getString(c.getColumnIndex("nick_name")));
        u.setRemarkNickName(c.getString(c.getColumnIndex("remark_nick_name")));
        u.setRemark(c.getString(c.getColumnIndex("remark")));
        u.setAkeyId(c.getString(c.getColumnIndex("akey_id")));
        u.setPhone(c.getString(c.getColumnIndex("phone")));
        u.setRegion(c.getString(c.getColumnIndex("region")));
        u.setGender(c.getString(c.getColumnIndex("gender")));
        u.setEmailAddress(c.getString(c.getColumnIndex("email")));
        u.setBindingID(c.getString(c.getColumnIndex("binding_id")));
        u.setHeadImgThumb(c.getString(c.getColumnIndex("head_img_thumb")));
        u.setHeadImgOrignal(c.getString(c.getColumnIndex("head_img_orignal")));
        u.setUser_role_id(c.getString(c.getColumnIndex("user_role_id")));
        u.setVersionCode(c.getLong(c.getColumnIndex("version_code")));
        u.setPushStatus(Boolean.valueOf(c.getString(c.getColumnIndex("push_status"))));
        return u;
    }

    //=======names=======

    /**
     * The user name for a JID or name: "u@myDomain" gives "u", "u@otherDomain" gives
     * "u#serverId"; a name without '@' is returned as it is.
     */
    private String nameOf(String jidOrName) {
        if (jidOrName == null || !jidOrName.contains("@")) {
            return jidOrName;
        }
        String local = StringResUtils.getUserNameByJid(jidOrName);
        String domain = getDomainFromJid(jidOrName);
        String myDomain = AppConfigManager.getInstance().getServer().getXmppDomain();
        if (domain == null || domain.equals(myDomain)) {
            return local;
        }
        String serverId = AppConfigManager.getInstance().getServerIdByDomain(domain);
        return TextUtils.isEmpty(serverId) ? local : local + "#" + serverId;
    }
}
