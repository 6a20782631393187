// Stand-in for the app's XMPP server (test scope): its contacts service, the roster
// (jabber:iq:roster), the add-friend request (app.smack.AddFriendIQ, "addfriend") and the friends'
// profiles (app.smack.GetFriendsIQ, "getfriends"), for the stand-in XMPP server; and, given the
// server, its friend and group notifications (the messages from notification_friendsandmucrooms.<domain> that
// MessageManager.parseNotificationMessage reads).
package standin.xmpp;

import com.asim.protobuf.Akeychat;

import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps each user's roster (contact bare JID -> name) and the friend requests made by add-friend
 * IQs. A roster set adds or, with subscription "remove", drops an item; an item for a user the
 * server does not know is refused with item-not-found. An add-friend IQ names the user by user
 * name or phone number; a known user is recorded as asked by the sender and the reply carries a
 * base64 AddFriendResponse with return code 0, an unknown one return code {@link #CODE_NO_SUCH_USER}.
 * A get-friends IQ names user names; the reply carries a base64 FriendsGetResponse with return
 * code 0 and one entry (user name, phone number and, given the account service (withAccounts), the
 * account id; given the user directory (withDirectory), the nickname and, failing the account
 * service's, the account id it keeps) for each named user in the sender's roster (the others are left out).
 * Register one instance for {@link #ROSTER_NAMESPACE}, {@link #ADD_FRIEND_NAMESPACE} and
 * {@link #GET_FRIENDS_NAMESPACE}.
 * Made with the server, it tells a user of a friend request made to them ({@link #askFriendship})
 * and of an invitation into a group ({@link #inviteToRoom}): a chat message from
 * {@link #NOTIFICATION_SENDER}.&lt;domain&gt; with the Jive properties message.prop.id and
 * message.prop.ctrl.msgtype ({@link #FRIEND_REQUEST_TYPE}, {@link #GROUP_INVITATION_TYPE}), its body
 * the notice as JSON (id; username: the requester or inviter; mucroom: the room's name; content: the
 * text shown). When a user accepts a requester's subscription ({@link #acceptSubscription}), it
 * does what an XMPP server does: the requester's roster gets the user, the new item is pushed to the
 * requester's sessions (a roster set) and the requester gets the subscribed presence. A user's own
 * subscribe or subscribed presence (seen through the server) likewise puts the contact into the
 * user's roster and pushes the item to the user's sessions.
 */
public final class StandInFriendService implements StandInXmppServer.IqHandler {
    public static final String ROSTER_NAMESPACE = "jabber:iq:roster";
    public static final String ADD_FRIEND_NAMESPACE = "http://akey.im/protocol/xmpp/iq/addfriend";
    private static final String ADD_FRIEND_ELEMENT = "addfriend";
    public static final String GET_FRIENDS_NAMESPACE = "http://akey.im/protocol/xmpp/iq/getfriends";
    private static final String GET_FRIENDS_ELEMENT = "getfriends";
    /** The server's return code for a friend request to a user it does not know. */
    public static final int CODE_NO_SUCH_USER = 20101;
    /** The sender (local part of its domain) of the friend and group notifications. */
    public static final String NOTIFICATION_SENDER = "notification_friendsandmucrooms";
    public static final String FRIEND_REQUEST_TYPE = "friendsandmucrooms_notification.friend_request";
    public static final String GROUP_INVITATION_TYPE = "friendsandmucrooms_notification.muc_invite";

    private final String domain;
    private final StandInXmppServer server;
    private StandInAccountService accounts;
    private StandInUserDirectory directory;
    /** Known user names, and the user name of each known phone number. */
    private final Set<String> users = ConcurrentHashMap.newKeySet();
    private final Map<String, String> phones = new ConcurrentHashMap<>();
    /** Roster per user (bare JID): contact bare JID -> name. */
    private final Map<String, Map<String, String>> rosters = new ConcurrentHashMap<>();
    /** Friend requests per requesting user (bare JID): the bare JIDs asked. */
    private final Map<String, Set<String>> requests = new ConcurrentHashMap<>();

    public StandInFriendService(String domain) {
        this(domain, null);
    }

    /** As StandInFriendService(domain), telling friend requests through server. */
    public StandInFriendService(String domain, StandInXmppServer server) {
        this.domain = domain;
        this.server = server;
        if (server != null) {
            server.setPresenceWatcher(this::ownSubscription);
        }
    }

    /** Answers the friends' account ids from the account service. */
    public StandInFriendService withAccounts(StandInAccountService accounts) {
        this.accounts = accounts;
        return this;
    }

    /** Answers the friends' nicknames (and account ids the account service lacks) from the user directory. */
    public StandInFriendService withDirectory(StandInUserDirectory directory) {
        this.directory = directory;
        return this;
    }

    /** The target (user name) accepts the requester's (user name) subscription. */
    public void acceptSubscription(String target, String requester) {
        String targetJid = target + "@" + domain;
        String requesterJid = requester + "@" + domain;
        rosters.computeIfAbsent(requesterJid, k -> Collections.synchronizedMap(new LinkedHashMap<>()))
                .putIfAbsent(targetJid, "");
        push(requesterJid, new XmlElement("item").attr("jid", targetJid).attr("subscription", "to"));
        server.deliver(requesterJid, new XmlElement("presence").attr("type", "subscribed").attr("from", targetJid)
                .attr("to", requesterJid));
    }

    /**
     * A user's own subscribe (asking the contact) or subscribed (granting the contact's request)
     * puts the contact into the user's roster, which is pushed to the user's sessions.
     */
    private void ownSubscription(String fromJid, XmlElement presence) {
        String type = presence.attr("type");
        String contact = presence.attr("to").split("/")[0];
        if (!"subscribe".equals(type) && !"subscribed".equals(type) || !contact.endsWith("@" + domain)) {
            return;
        }
        String user = fromJid.split("/")[0];
        String name = rosters.computeIfAbsent(user, k -> Collections.synchronizedMap(new LinkedHashMap<>()))
                .computeIfAbsent(contact, k -> "");
        XmlElement item = new XmlElement("item").attr("jid", contact).attr("name", name);
        push(user, "subscribe".equals(type) ? item.attr("subscription", "none").attr("ask", "subscribe")
                : item.attr("subscription", "from"));
    }

    /** Pushes the roster item (a roster set) to the sessions of the user (bare JID). */
    private void push(String bareJid, XmlElement item) {
        for (String jid : server.getOnlineJids()) {
            if (jid.startsWith(bareJid + "/")) {
                server.deliver(jid, new XmlElement("iq").attr("type", "set").attr("id", "push-" + java.util.UUID.randomUUID())
                        .attr("to", jid).add(new XmlElement("query").attr("xmlns", ROSTER_NAMESPACE).add(item)));
            }
        }
    }

    /**
     * The requester (user name) asks the target (user name) to be friends, with the tips they
     * wrote: recorded as the requester's request and told to the target as a friend notification.
     * Returns the notification's message id.
     */
    public String askFriendship(String requester, String target, String tips) {
        requests.computeIfAbsent(requester + "@" + domain, k -> ConcurrentHashMap.newKeySet()).add(target + "@" + domain);
        return notify(target, FRIEND_REQUEST_TYPE, "\"username\":\"" + requester + "\",\"content\":\"" + requester
                + " asks to be your friend: " + tips + "\"");
    }

    /**
     * The inviter (user name) invites the target (user name) into the room (its name): told to the
     * target as a group notification. Returns the notification's message id.
     */
    public String inviteToRoom(String inviter, String room, String target) {
        return notify(target, GROUP_INVITATION_TYPE, "\"username\":\"" + inviter + "\",\"mucroom\":\"" + room
                + "\",\"content\":\"" + inviter + " invites you to " + room + "\"");
    }

    private String notify(String target, String type, String noticeFields) {
        String id = "notification-" + java.util.UUID.randomUUID();
        XmlElement properties = new XmlElement("properties").attr("xmlns", "http://www.jivesoftware.com/xmlns/xmpp/properties")
                .add(property("message.prop.id", id))
                .add(property("message.prop.ctrl.msgtype", type));
        XmlElement message = new XmlElement("message").attr("type", "chat").attr("id", id)
                .attr("from", NOTIFICATION_SENDER + "." + domain).attr("to", target + "@" + domain)
                .add(new XmlElement("body").text("{\"id\":\"" + id + "\"," + noticeFields + "}")).add(properties);
        server.deliver(target + "@" + domain, message);
        return id;
    }

    private static XmlElement property(String name, String value) {
        return new XmlElement("property").add(new XmlElement("name").text(name))
                .add(new XmlElement("value").attr("type", "string").text(value));
    }

    /** A user the server knows, with its phone number (or null). */
    public void addUser(String username, String phone) {
        users.add(username);
        if (phone != null) {
            phones.put(phone, username);
        }
    }

    /** Puts the contact (bare JID) into the roster of the user (bare JID) under the name. */
    public void addRosterItem(String bareJid, String contact, String name) {
        rosters.computeIfAbsent(bareJid, k -> Collections.synchronizedMap(new LinkedHashMap<>())).put(contact, name);
    }

    /** The roster of the user (bare JID): contact bare JID -> name, in the order added. */
    public Map<String, String> rosterOf(String bareJid) {
        Map<String, String> roster = rosters.get(bareJid);
        return roster == null ? Collections.emptyMap() : new LinkedHashMap<>(roster);
    }

    /** The bare JIDs the user (bare JID) has asked to be friends by add-friend IQ. */
    public Set<String> requestsOf(String bareJid) {
        Set<String> asked = requests.get(bareJid);
        return asked == null ? Collections.emptySet() : new LinkedHashSet<>(asked);
    }

    @Override
    public XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement child = iq.getChildren().get(0);
        String user = fromJid.split("/")[0];
        if (ROSTER_NAMESPACE.equals(child.getNamespace())) {
            return roster(user, "set".equals(iq.attr("type")), child);
        }
        if (GET_FRIENDS_NAMESPACE.equals(child.getNamespace())) {
            return getFriends(user, child);
        }
        return addFriend(user, child);
    }

    private XmlElement roster(String user, boolean set, XmlElement query) throws StandInXmppServer.IqError {
        Map<String, String> roster = rosters.computeIfAbsent(user, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
        if (!set) {
            XmlElement result = new XmlElement("query").attr("xmlns", ROSTER_NAMESPACE);
            synchronized (roster) {
                for (Map.Entry<String, String> item : roster.entrySet()) {
                    result.add(new XmlElement("item").attr("jid", item.getKey()).attr("name", item.getValue())
                            .attr("subscription", "none"));
                }
            }
            return result;
        }
        XmlElement item = query.child("item");
        if (item == null || item.attr("jid") == null) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        String contact = item.attr("jid");
        if ("remove".equals(item.attr("subscription"))) {
            roster.remove(contact);
            return null;
        }
        if (!contact.endsWith("@" + domain) || !users.contains(contact.substring(0, contact.indexOf('@')))) {
            throw new StandInXmppServer.IqError("cancel", "item-not-found");
        }
        roster.put(contact, item.attr("name") == null ? "" : item.attr("name"));
        return null;
    }

    private XmlElement addFriend(String user, XmlElement addFriend) throws StandInXmppServer.IqError {
        XmlElement req = addFriend.child("req");
        Akeychat.AddFriendRequest request;
        try {
            request = Akeychat.AddFriendRequest.parseFrom(
                    Base64.getMimeDecoder().decode(req == null ? "" : req.getText().trim()));
        } catch (Exception e) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        String target = request.hasPhonenumber() ? phones.get(request.getPhonenumber())
                : request.hasUsername() && users.contains(request.getUsername()) ? request.getUsername() : null;
        Akeychat.OpBaseResult.Builder result = Akeychat.OpBaseResult.newBuilder();
        if (target == null) {
            result.setReturnCode(CODE_NO_SUCH_USER).setDescription("no such user");
        } else {
            requests.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet()).add(target + "@" + domain);
            result.setReturnCode(0).setDescription("ok");
        }
        Akeychat.AddFriendResponse response = Akeychat.AddFriendResponse.newBuilder().setResult(result).build();
        return new XmlElement(ADD_FRIEND_ELEMENT).attr("xmlns", ADD_FRIEND_NAMESPACE)
                .text(Base64.getEncoder().encodeToString(response.toByteArray()));
    }

    private XmlElement getFriends(String user, XmlElement getFriends) throws StandInXmppServer.IqError {
        XmlElement req = getFriends.child("req");
        Akeychat.FriendsGetRequest request;
        try {
            request = Akeychat.FriendsGetRequest.parseFrom(
                    Base64.getMimeDecoder().decode(req == null ? "" : req.getText().trim()));
        } catch (Exception e) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        Map<String, String> roster = rosterOf(user);
        Akeychat.FriendsGetResponse.Builder response = Akeychat.FriendsGetResponse.newBuilder()
                .setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(0).setDescription("ok"));
        for (String username : request.getUsernameList()) {
            if (roster.containsKey(username + "@" + domain)) {
                Akeychat.UserPublicSyncResponse.Builder friend = Akeychat.UserPublicSyncResponse.newBuilder()
                        .setUsername(username);
                for (Map.Entry<String, String> phone : phones.entrySet()) {
                    if (phone.getValue().equals(username)) {
                        friend.setPhone(phone.getKey());
                    }
                }
                if (accounts != null && accounts.getAccountId(username + "@" + domain) != null) {
                    friend.setAkeyid(accounts.getAccountId(username + "@" + domain));
                }
                String[] known = directory == null ? null : directory.getUser(username);
                if (known != null && known[1] != null) {
                    friend.setNickname(known[1]);
                }
                if (known != null && known[0] != null && !friend.hasAkeyid()) {
                    friend.setAkeyid(known[0]);
                }
                response.addFriends(friend);
            }
        }
        return new XmlElement(GET_FRIENDS_ELEMENT).attr("xmlns", GET_FRIENDS_NAMESPACE)
                .text(Base64.getEncoder().encodeToString(response.build().toByteArray()));
    }
}
