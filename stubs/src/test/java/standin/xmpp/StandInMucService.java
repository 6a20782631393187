// Stand-in for the app server's group service (test scope): the rooms that the app's mucroom IQ
// ("create", CreateGroupIQ) makes, its "kickmember" IQ (KickGroupMemberIQ) shrinks and its "roomdestroy"
// IQ (DestroyGroupIQ) removes, with their owner and members, on the MUC service
// conference.<domain>, where members enter as XEP-0045 occupants and talk in groupchat; the
// settings the "mucroom#updatenew" IQ (UpdateGroupInfoIq) sets, the copies "mucroom#copy"
// (CopyGroupIq) makes, the members "mucroom#sub" (MucRoomSubscribeIQ) adds, the owner
// "mucroomownerchange" (MucRoomOwnerChangeIQ) hands over, the search "publicmuc" (PublicMucQueryIq)
// and the screen clearing "clearscreen" (ClearMucroomScreenIQ), the members' own nicknames in a
// room "mucroom#nickname" (MucRoomNicknameIQ), and how many messages each member sent this minute
// "getspeechfrequency" (SpeechFrequencyIQ).
package standin.xmpp;

import static standin.xmpp.IqPayloads.decode;
import static standin.xmpp.IqPayloads.ok;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.asim.protobuf.Akeychat;

import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.xmpp.StandInXmppServer.IqError;

/**
 * Keeps the rooms by simple name. A create request (the JSON in "req") makes a room owned by the
 * sender, with the named members and the owner, and answers "success" with the room's version and
 * the owner's room-list version (each member's list version grows with each room they join); a
 * name that is taken is refused with conflict. Presences to room/nick enter (or, unavailable,
 * leave) a room when the sender is a member; the owner's kickmember request (JSON name and
 * membersToRemove, a list of JIDs) takes members out, and any of their occupants leave with status
 * 307, answered "success" with the room's new version and the owner's list version; the owner's
 * roomdestroy request (JSON name) removes the room, its occupants leave with a destroy item, and
 * it is answered alike; groupchat messages from an occupant go to every
 * occupant from room/nick. The service and its rooms answer disco#info.
 * <p>
 * The owner's updatenew request (base64 MucRoomSetPropertiesRequest) sets the room's settings (a
 * manager or ban list given, or marked empty, replaces the former one) and is answered with the
 * owner's list version; the owner's copy request (JSON roomname, type "create") makes a new room
 * with the same subject and members, named in the result's params; the owner's clearscreen
 * request (base64 MucroomClearScreenRequest) counts a clearing of the room's screen; others are
 * answered with return code {@value #NOT_OWNER}. A sub request (JSON mucroomname) makes the sender
 * a member of a public room ("success"; other rooms: forbidden); the owner's mucroomownerchange
 * request (JSON mucroom, owner) hands the room to a member ("success"). A publicmuc search
 * (base64 PublicMucGetRequest) finds a room by its name, or, with the public switch, the public
 * rooms whose name or subject holds the filter, a page of them from index. A member's nickname
 * request (JSON mucroom, nickname) sets the sender's nickname in the room, answered "success" with
 * the room's new version and the sender's list version; a non-member: forbidden. A create request's
 * sendMessageLimit is the room's first speaking limit. A getspeechfrequency get (base64
 * GetSpeechFrequencyLimitCountRequest: the sender's session ids of rooms, each the room's and the
 * sender's names joined by "_" in sorted order) is answered with the time and, per session, how many
 * groupchat messages the sender sent into the room within the current minute.
 */
public final class StandInMucService {
    public static final String NS_MUCROOM = "http://akey.im/protocol/xmpp/iq/mucroom";
    public static final String NS_KICKMEMBER = NS_MUCROOM + "#kickmember";
    public static final String NS_ROOMDESTROY = "http://messenger.example/protocol/xmpp/iq/mucroom#roomdestroy";
    public static final String NS_UPDATE = "http://chatserver.example/protocol/xmpp/iq/mucroom#updatenew";
    public static final String NS_COPY = NS_MUCROOM + "#copy";
    public static final String NS_SUB = NS_MUCROOM + "#sub";
    public static final String NS_OWNER_CHANGE = "http://akey.im/protocol/xmpp/iq/mucroomownerchange";
    public static final String NS_PUBLIC_MUC = "http://chatserver.example/protocol/xmpp/iq/publicmuc";
    public static final String NS_CLEAR_SCREEN = "http://akey.im/protocol/xmpp/iq/clearscreen";
    public static final String NS_NICKNAME = "http://messenger.example/protocol/xmpp/iq/mucroom#nickname";
    public static final String NS_SPEECH_FREQUENCY = "http://akey.im/protocol/xmpp/iq/getspeechfrequency";
    /** The return code of a request only the owner may make. */
    public static final int NOT_OWNER = 403;
    private static final String NS_DISCO_INFO = "http://jabber.org/protocol/disco#info";
    private static final String NS_MUC = "http://jabber.org/protocol/muc";
    private static final String NS_MUC_USER = "http://jabber.org/protocol/muc#user";
    private static final String NS_STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

    /** A room: its owner, its members (user names), what the create request gave, its occupants. */
    public static final class Room {
        private final String name;
        private volatile String owner;
        private final Set<String> members = new LinkedHashSet<>();
        private final String subject;
        private final String description;
        private boolean isPublic;
        private Akeychat.MucRoomSetPropertiesRequest settings = Akeychat.MucRoomSetPropertiesRequest.getDefaultInstance();
        private int screenClears;
        private long versionCode = 1;
        /** The minute (ms / 60000) and the count of the groupchat messages each member sent in it, by user name. */
        private final Map<String, long[]> spoken = new ConcurrentHashMap<>();
        /** Full JIDs of the occupants by nick. */
        private final Map<String, String> occupants = new ConcurrentHashMap<>();
        /** The nicknames members gave themselves in the room, by user name. */
        private final Map<String, String> nicknames = new ConcurrentHashMap<>();

        Room(String name, String owner, String subject, String description) {
            this.name = name;
            this.owner = owner;
            this.subject = subject;
            this.description = description;
        }

        public String getName() {
            return name;
        }

        public String getOwner() {
            return owner;
        }

        public Set<String> getMembers() {
            return members;
        }

        public String getSubject() {
            return subject;
        }

        public String getDescription() {
            return description;
        }

        public boolean isPublic() {
            return isPublic;
        }

        /** The settings the owner has set (the fields of the update requests, merged). */
        public synchronized Akeychat.MucRoomSetPropertiesRequest getSettings() {
            return settings;
        }

        /** How many times the owner cleared the room's screen for all members. */
        public synchronized int getScreenClears() {
            return screenClears;
        }

        /** The nickname the member gave themselves in the room; null when none. */
        public String getNickname(String member) {
            return nicknames.get(member);
        }

        /** Full JIDs of the occupants. */
        public List<String> getOccupantJids() {
            return new ArrayList<>(occupants.values());
        }
    }

    private final StandInXmppServer server;
    private final String serviceDomain;
    private final Map<String, Room> rooms = new ConcurrentHashMap<>();
    /** Room-list versions by user name. */
    private final Map<String, Long> listVersions = new ConcurrentHashMap<>();

    /** Answers the mucroom IQs of the server and serves conference.&lt;domain&gt;. */
    public StandInMucService(StandInXmppServer server, String domain) {
        this.server = server;
        this.serviceDomain = "conference." + domain;
        server.setIqHandler(NS_MUCROOM, this::mucroom);
        server.setIqHandler(NS_KICKMEMBER, this::kickmember);
        server.setIqHandler(NS_ROOMDESTROY, this::roomdestroy);
        server.setIqHandler(NS_UPDATE, this::update);
        server.setIqHandler(NS_COPY, this::copy);
        server.setIqHandler(NS_SUB, this::subscribe);
        server.setIqHandler(NS_OWNER_CHANGE, this::ownerChange);
        server.setIqHandler(NS_PUBLIC_MUC, this::publicMuc);
        server.setIqHandler(NS_CLEAR_SCREEN, this::clearScreen);
        server.setIqHandler(NS_NICKNAME, this::nickname);
        server.setIqHandler(NS_SPEECH_FREQUENCY, this::speechFrequency);
        server.setServiceHandler(serviceDomain, this::stanza);
    }

    public List<Room> getRooms() {
        return new ArrayList<>(rooms.values());
    }

    public Room getRoom(String name) {
        return rooms.get(name);
    }

    /** Whether user is a member of the room of that name. */
    public boolean isMember(String user, String roomName) {
        Room room = rooms.get(roomName);
        return room != null && room.getMembers().contains(user);
    }

    private static String local(String jid) {
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }

    private static String bare(String jid) {
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }

    private XmlElement mucroom(String fromJid, XmlElement iq) throws IqError {
        XmlElement child = iq.getChildren().get(0);
        if (!"create".equals(child.getLocalName())) {
            throw new IqError("cancel", "feature-not-implemented");
        }
        XmlElement req = child.child("req");
        if (!"set".equals(iq.attr("type")) || req == null) {
            throw new IqError("modify", "bad-request");
        }
        String owner = local(bare(fromJid));
        Room room;
        try {
            JSONObject params = new JSONObject(req.getText());
            String name = params.getString("name");
            room = new Room(name, owner, params.optString("subject", name), params.optString("description", null));
            room.isPublic = params.optBoolean("isPublic");
            if (params.has("sendMessageLimit")) {
                room.settings = room.settings.toBuilder().setSendMessageLimit(
                        Akeychat.SendMessageLimit.forNumber(params.getInt("sendMessageLimit"))).build();
            }
            room.members.add(owner);
            JSONArray members = params.optJSONArray("members");
            for (int i = 0; members != null && i < members.length(); i++) {
                room.members.add(local(members.getString(i)));
            }
        } catch (JSONException e) {
            throw new IqError("modify", "bad-request");
        }
        if (rooms.putIfAbsent(room.name, room) != null) {
            throw new IqError("cancel", "conflict");
        }
        long ownerListVersion = 0;
        for (String member : room.members) {
            long v = listVersions.merge(member, 1L, Long::sum);
            if (member.equals(owner)) {
                ownerListVersion = v;
            }
        }
        return new XmlElement("create").attr("xmlns", NS_MUCROOM)
                .add(new XmlElement("result").text("success"))
                .add(new XmlElement("versioncode").text(Long.toString(room.versionCode)))
                .add(new XmlElement("mucroomlistversioncode").text(Long.toString(ownerListVersion)));
    }

    private XmlElement kickmember(String fromJid, XmlElement iq) throws IqError {
        XmlElement req = iq.getChildren().get(0).child("req");
        if (!"set".equals(iq.attr("type")) || req == null) {
            throw new IqError("modify", "bad-request");
        }
        String sender = local(bare(fromJid));
        Room room;
        List<String> removed = new ArrayList<>();
        try {
            JSONObject params = new JSONObject(req.getText());
            room = rooms.get(local(params.getString("name")));
            JSONArray members = params.getJSONArray("membersToRemove");
            for (int i = 0; i < members.length(); i++) {
                removed.add(local(bare(members.getString(i))));
            }
        } catch (JSONException e) {
            throw new IqError("modify", "bad-request");
        }
        if (room == null) {
            throw new IqError("cancel", "item-not-found");
        }
        if (!room.owner.equals(sender) || removed.contains(room.owner)) {
            throw new IqError("auth", "forbidden");
        }
        synchronized (room) {
            for (String member : removed) {
                if (!room.members.remove(member)) {
                    continue;
                }
                listVersions.merge(member, 1L, Long::sum);
                for (Map.Entry<String, String> e : new ArrayList<>(room.occupants.entrySet())) {
                    if (member.equals(local(bare(e.getValue())))) {
                        room.occupants.remove(e.getKey());
                        for (String occupant : room.occupants.values()) {
                            server.deliver(occupant, kicked(occupantPresence(room, e.getKey(), e.getValue(), occupant, false)));
                        }
                        server.deliver(e.getValue(), kicked(occupantPresence(room, e.getKey(), e.getValue(), e.getValue(), true)));
                    }
                }
            }
            room.versionCode++;
        }
        long ownerListVersion = listVersions.merge(sender, 1L, Long::sum);
        return new XmlElement("kickmember").attr("xmlns", NS_KICKMEMBER)
                .add(new XmlElement("result").text("success"))
                .add(new XmlElement("versioncode").text(Long.toString(room.versionCode)))
                .add(new XmlElement("mucroomlistversioncode").text(Long.toString(ownerListVersion)));
    }

    private XmlElement roomdestroy(String fromJid, XmlElement iq) throws IqError {
        XmlElement req = iq.getChildren().get(0).child("req");
        if (!"set".equals(iq.attr("type")) || req == null) {
            throw new IqError("modify", "bad-request");
        }
        String sender = local(bare(fromJid));
        String name;
        try {
            name = local(new JSONObject(req.getText()).getString("name"));
        } catch (JSONException e) {
            throw new IqError("modify", "bad-request");
        }
        Room room = rooms.get(name);
        if (room == null) {
            throw new IqError("cancel", "item-not-found");
        }
        if (!room.owner.equals(sender)) {
            throw new IqError("auth", "forbidden");
        }
        rooms.remove(name);
        long ownerListVersion = 0;
        synchronized (room) {
            for (String member : room.members) {
                long v = listVersions.merge(member, 1L, Long::sum);
                if (member.equals(sender)) {
                    ownerListVersion = v;
                }
            }
            for (Map.Entry<String, String> e : room.occupants.entrySet()) {
                XmlElement presence = occupantPresence(room, e.getKey(), e.getValue(), e.getValue(), false);
                presence.getChildren().get(0).getChildren().get(0).attr("affiliation", "none").attr("role", "none");
                presence.getChildren().get(0).add(new XmlElement("destroy"));
                server.deliver(e.getValue(), presence.attr("type", "unavailable"));
            }
            room.occupants.clear();
            room.versionCode++;
        }
        return new XmlElement("roomdestroy").attr("xmlns", NS_ROOMDESTROY)
                .add(new XmlElement("result").text("success"))
                .add(new XmlElement("versioncode").text(Long.toString(room.versionCode)))
                .add(new XmlElement("mucroomlistversioncode").text(Long.toString(ownerListVersion)));
    }

    private XmlElement update(String fromJid, XmlElement iq) throws IqError {
        Akeychat.MucRoomSetPropertiesRequest request;
        try {
            request = Akeychat.MucRoomSetPropertiesRequest.parseFrom(decode(setRequest(iq)));
        } catch (IOException | IllegalArgumentException e) {
            throw new IqError("modify", "bad-request");
        }
        Room room = roomOf(request.getMucroommname());
        String sender = local(bare(fromJid));
        Akeychat.MucRoomSetPropertiesResponse.Builder response = Akeychat.MucRoomSetPropertiesResponse.newBuilder();
        if (!mayManage(room, sender)) {
            return result("mucroom", NS_UPDATE, response.setResult(notOwner()).build().toByteArray());
        }
        synchronized (room) {
            Akeychat.MucRoomSetPropertiesRequest.Builder merged = room.settings.toBuilder();
            if (request.getMucroomManagersCount() > 0 || request.hasEmptyMucroomManagers()) {
                merged.clearMucroomManagers();
            }
            if (request.getBanSpeakMembersCount() > 0 || request.hasEmptyBanSpeakMembers()) {
                merged.clearBanSpeakMembers();
            }
            room.settings = merged.mergeFrom(request).build();
            room.versionCode++;
        }
        response.setResult(ok()).setListversioncode(listVersions.merge(sender, 1L, Long::sum));
        return result("mucroom", NS_UPDATE, response.build().toByteArray());
    }

    private XmlElement copy(String fromJid, XmlElement iq) throws IqError {
        XmlElement req = setRequest(iq);
        String name;
        try {
            JSONObject params = new JSONObject(req.getText());
            name = params.getString("roomname");
            if (!"create".equals(params.getString("type"))) {
                throw new IqError("modify", "bad-request");
            }
        } catch (JSONException e) {
            throw new IqError("modify", "bad-request");
        }
        Room room = roomOf(name);
        String sender = local(bare(fromJid));
        if (!room.owner.equals(sender)) {
            return result("mucroom", NS_COPY, notOwner().toByteArray());
        }
        Room copy;
        int n = 1;
        synchronized (room) {
            do {
                copy = new Room(room.name + "_" + n++, sender, room.subject, room.description);
                copy.isPublic = room.isPublic;
                copy.settings = room.settings;
                copy.members.addAll(room.members);
            } while (rooms.putIfAbsent(copy.name, copy) != null);
        }
        for (String member : copy.members) {
            listVersions.merge(member, 1L, Long::sum);
        }
        return result("mucroom", NS_COPY, ok().toBuilder().setParams(copy.name).build().toByteArray());
    }

    private XmlElement subscribe(String fromJid, XmlElement iq) throws IqError {
        XmlElement req = setRequest(iq);
        Room room;
        try {
            room = roomOf(new JSONObject(req.getText()).getString("mucroomname"));
        } catch (JSONException e) {
            throw new IqError("modify", "bad-request");
        }
        String sender = local(bare(fromJid));
        synchronized (room) {
            if (!room.isPublic && !room.members.contains(sender)) {
                throw new IqError("auth", "forbidden");
            }
            if (room.members.add(sender)) {
                room.versionCode++;
                listVersions.merge(sender, 1L, Long::sum);
            }
        }
        return new XmlElement("mucroom").attr("xmlns", NS_SUB).add(new XmlElement("result").text("success"));
    }

    private XmlElement nickname(String fromJid, XmlElement iq) throws IqError {
        XmlElement req = setRequest(iq);
        Room room;
        String nickname;
        try {
            JSONObject params = new JSONObject(req.getText());
            room = roomOf(params.getString("mucroom"));
            nickname = params.getString("nickname");
        } catch (JSONException e) {
            throw new IqError("modify", "bad-request");
        }
        String sender = local(bare(fromJid));
        long version;
        synchronized (room) {
            if (!room.members.contains(sender)) {
                throw new IqError("auth", "forbidden");
            }
            room.nicknames.put(sender, nickname);
            version = ++room.versionCode;
        }
        return new XmlElement("mucroom").attr("xmlns", NS_NICKNAME)
                .add(new XmlElement("result").text("success"))
                .add(new XmlElement("versioncode").text(Long.toString(version)))
                .add(new XmlElement("mucroomlistversioncode").text(Long.toString(listVersions.merge(sender, 1L, Long::sum))));
    }

    private XmlElement ownerChange(String fromJid, XmlElement iq) throws IqError {
        XmlElement req = setRequest(iq);
        Room room;
        String owner;
        try {
            JSONObject params = new JSONObject(req.getText());
            room = roomOf(params.getString("mucroom"));
            owner = local(bare(params.getString("owner")));
        } catch (JSONException e) {
            throw new IqError("modify", "bad-request");
        }
        synchronized (room) {
            if (!room.owner.equals(local(bare(fromJid)))) {
                throw new IqError("auth", "forbidden");
            }
            if (!room.members.contains(owner)) {
                throw new IqError("cancel", "item-not-found");
            }
            room.owner = owner;
            room.versionCode++;
        }
        return new XmlElement("mucroom").attr("xmlns", NS_OWNER_CHANGE).add(new XmlElement("result").text("success"));
    }

    private XmlElement publicMuc(String fromJid, XmlElement iq) throws IqError {
        XmlElement req = iq.getChildren().get(0).child("req");
        Akeychat.PublicMucGetRequest request;
        try {
            if (!"get".equals(iq.attr("type")) || req == null) {
                throw new IqError("modify", "bad-request");
            }
            request = Akeychat.PublicMucGetRequest.parseFrom(decode(req));
        } catch (IOException | IllegalArgumentException e) {
            throw new IqError("modify", "bad-request");
        }
        String filter = request.getFilter();
        List<Room> found = new ArrayList<>();
        for (Room room : rooms.values()) {
            boolean match = request.getCheckPublicSwitch()
                    ? room.isPublic && !filter.isEmpty() && (room.name.contains(filter) || (room.subject != null && room.subject.contains(filter)))
                    : room.name.equals(local(filter));
            if (match) {
                found.add(room);
            }
        }
        found.sort((a, b) -> a.name.compareTo(b.name));
        String sender = local(bare(fromJid));
        Akeychat.PublicMucGetResponse.Builder response = Akeychat.PublicMucGetResponse.newBuilder().setResult(ok())
                .setTotalCount(found.size());
        int from = Math.max(0, request.getIndex());
        int end = request.getLen() > 0 ? Math.min(found.size(), from + request.getLen()) : found.size();
        for (int i = from; i < end; i++) {
            Room room = found.get(i);
            response.addPublicMucList(Akeychat.MucroomBasicSearchInfo.newBuilder()
                    .setMucroom(Akeychat.MucRoomInfo.newBuilder().setName(room.name))
                    .setOwner(Akeychat.StrangerInfo.newBuilder().setUsername(room.owner))
                    .setIsMember(room.members.contains(sender)));
        }
        return result("publicmuc", NS_PUBLIC_MUC, response.build().toByteArray());
    }

    private XmlElement clearScreen(String fromJid, XmlElement iq) throws IqError {
        XmlElement req = iq.getChildren().get(0).child("req");
        Akeychat.MucroomClearScreenRequest request;
        try {
            if (req == null) {
                throw new IqError("modify", "bad-request");
            }
            request = Akeychat.MucroomClearScreenRequest.parseFrom(decode(req));
        } catch (IOException | IllegalArgumentException e) {
            throw new IqError("modify", "bad-request");
        }
        Room room = roomOf(request.getMucroom());
        Akeychat.OpBaseResult result = notOwner();
        if (mayManage(room, local(bare(fromJid)))) {
            synchronized (room) {
                room.screenClears++;
            }
            result = ok();
        }
        return result("clearscreen", NS_CLEAR_SCREEN,
                Akeychat.MucroomClearScreenResponse.newBuilder().setResult(result).build().toByteArray());
    }

    /** The req child of a set IQ. */
    private static XmlElement setRequest(XmlElement iq) throws IqError {
        XmlElement req = iq.getChildren().get(0).child("req");
        if (!"set".equals(iq.attr("type")) || req == null) {
            throw new IqError("modify", "bad-request");
        }
        return req;
    }

    /** The room of a simple or full room name; item-not-found when there is none. */
    private Room roomOf(String name) throws IqError {
        Room room = rooms.get(local(name));
        if (room == null) {
            throw new IqError("cancel", "item-not-found");
        }
        return room;
    }

    /** The owner, or a manager the owner named in the settings. */
    private static boolean mayManage(Room room, String user) {
        return room.owner.equals(user) || room.getSettings().getMucroomManagersList().contains(user);
    }

    private static Akeychat.OpBaseResult notOwner() {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(NOT_OWNER)
                .setDescription("Only the owner of the group may do this.").build();
    }

    private XmlElement speechFrequency(String fromJid, XmlElement iq) throws IqError {
        Akeychat.GetSpeechFrequencyLimitCountRequest request;
        try {
            request = Akeychat.GetSpeechFrequencyLimitCountRequest.parseFrom(decode(iq.getChildren().get(0).child("req")));
        } catch (IOException | IllegalArgumentException e) {
            throw new IqError("modify", "bad-request");
        }
        String user = local(bare(fromJid));
        long now = System.currentTimeMillis();
        Akeychat.GetSpeechFrequencyLimitCountResponse.Builder response = Akeychat.GetSpeechFrequencyLimitCountResponse
                .newBuilder().setResult(ok()).setTimestamp(now);
        for (Room room : rooms.values()) {
            String session = room.name.compareTo(user) <= 0 ? room.name + "_" + user : user + "_" + room.name;
            if (request.getSessionIdList().contains(session) && room.members.contains(user)) {
                long[] spoken = room.spoken.getOrDefault(user, new long[]{0, 0});
                response.addInfo(Akeychat.SpeechFrequencyLimitCountInfo.newBuilder().setSessionId(session)
                        .setCount(spoken[0] == now / 60000 ? spoken[1] : 0));
            }
        }
        return result("speechfrequency", NS_SPEECH_FREQUENCY, response.build().toByteArray());
    }

    /** The reply element with the base64 response in a result child, as the IQ itself writes a reply. */
    private static XmlElement result(String element, String namespace, byte[] response) {
        return new XmlElement(element).attr("xmlns", namespace)
                .add(new XmlElement("result").text(Base64.getEncoder().encodeToString(response)));
    }

    /** An occupant's presence turned into its removal (XEP-0045 9.2: none/none, status 307). */
    private static XmlElement kicked(XmlElement presence) {
        XmlElement x = presence.getChildren().get(0);
        x.getChildren().get(0).attr("affiliation", "none").attr("role", "none");
        x.add(new XmlElement("status").attr("code", "307"));
        return presence.attr("type", "unavailable");
    }

    private void stanza(String fromJid, XmlElement stanza) throws IOException {
        String to = stanza.attr("to");
        Room room = rooms.get(local(bare(to)));
        if ("iq".equals(stanza.getLocalName())) {
            iq(fromJid, stanza, room);
        } else if ("presence".equals(stanza.getLocalName())) {
            presence(fromJid, stanza, room, to);
        } else if (room != null && "groupchat".equals(stanza.attr("type")) && room.occupants.containsValue(fromJid)) {
            String nick = nickOf(room, fromJid);
            long minute = System.currentTimeMillis() / 60000;
            room.spoken.merge(local(bare(fromJid)), new long[]{minute, 1},
                    (was, one) -> was[0] == minute ? new long[]{minute, was[1] + 1} : one);
            stanza.attr("from", room.name + "@" + serviceDomain + "/" + nick);
            for (String occupant : room.occupants.values()) {
                server.deliver(occupant, stanza.attr("to", occupant));
            }
        } else {
            error(fromJid, stanza, room == null ? "item-not-found" : "not-acceptable");
        }
    }

    /** disco#info of the service and of its rooms (XEP-0045 6.1, 6.4); other requests are not served. */
    private void iq(String fromJid, XmlElement iq, Room room) {
        String type = iq.attr("type");
        if (!"get".equals(type) && !"set".equals(type)) {
            return;
        }
        XmlElement query = iq.getChildren().isEmpty() ? null : iq.getChildren().get(0);
        String to = iq.attr("to");
        boolean service = to.equals(serviceDomain);
        if (!"get".equals(type) || query == null || !NS_DISCO_INFO.equals(query.getNamespace()) || (!service && room == null)) {
            error(fromJid, iq, service || room != null ? "service-unavailable" : "item-not-found");
            return;
        }
        XmlElement info = new XmlElement("query").attr("xmlns", NS_DISCO_INFO)
                .add(new XmlElement("identity").attr("category", "conference").attr("type", "text")
                        .attr("name", service ? "Groups" : room.subject))
                .add(new XmlElement("feature").attr("var", NS_DISCO_INFO))
                .add(new XmlElement("feature").attr("var", NS_MUC));
        if (!service) {
            info.add(new XmlElement("feature").attr("var", "muc_membersonly"))
                    .add(new XmlElement("feature").attr("var", "muc_persistent"));
        }
        server.deliver(fromJid, new XmlElement("iq").attr("type", "result").attr("id", iq.attr("id"))
                .attr("from", to).attr("to", fromJid).add(info));
    }

    private String nickOf(Room room, String fullJid) {
        for (Map.Entry<String, String> e : room.occupants.entrySet()) {
            if (e.getValue().equals(fullJid)) {
                return e.getKey();
            }
        }
        return null;
    }

    private void presence(String fromJid, XmlElement presence, Room room, String to) throws IOException {
        int slash = to.indexOf('/');
        String nick = slash < 0 ? "" : to.substring(slash + 1);
        String user = local(bare(fromJid));
        if (room == null) {
            error(fromJid, presence, "item-not-found");
            return;
        }
        if ("unavailable".equals(presence.attr("type"))) {
            String left = nickOf(room, fromJid);
            if (left != null) {
                room.occupants.remove(left);
                for (String occupant : room.occupants.values()) {
                    server.deliver(occupant, occupantPresence(room, left, fromJid, occupant, false).attr("type", "unavailable"));
                }
                server.deliver(fromJid, occupantPresence(room, left, fromJid, fromJid, true).attr("type", "unavailable"));
            }
            return;
        }
        if (!room.members.contains(user)) {
            error(fromJid, presence, "registration-required");
            return;
        }
        if (nick.isEmpty() || (room.occupants.containsKey(nick) && !fromJid.equals(room.occupants.get(nick)))) {
            error(fromJid, presence, nick.isEmpty() ? "jid-malformed" : "conflict");
            return;
        }
        for (Map.Entry<String, String> e : room.occupants.entrySet()) {
            if (!e.getValue().equals(fromJid)) {
                server.deliver(fromJid, occupantPresence(room, e.getKey(), e.getValue(), fromJid, false));
                server.deliver(e.getValue(), occupantPresence(room, nick, fromJid, e.getValue(), false));
            }
        }
        room.occupants.put(nick, fromJid);
        server.deliver(fromJid, occupantPresence(room, nick, fromJid, fromJid, true).attr("id", presence.attr("id")));
    }

    /** The presence of the occupant nick (fullJid) as the room sends it to "to"; self adds status 110. */
    private XmlElement occupantPresence(Room room, String nick, String fullJid, String to, boolean self) {
        boolean owner = room.owner.equals(local(bare(fullJid)));
        XmlElement x = new XmlElement("x").attr("xmlns", NS_MUC_USER)
                .add(new XmlElement("item").attr("affiliation", owner ? "owner" : "member")
                        .attr("role", owner ? "moderator" : "participant").attr("jid", fullJid));
        if (self) {
            x.add(new XmlElement("status").attr("code", "110"));
        }
        return new XmlElement("presence").attr("from", room.name + "@" + serviceDomain + "/" + nick).attr("to", to).add(x);
    }

    private void error(String fromJid, XmlElement stanza, String condition) {
        String type = "registration-required".equals(condition) ? "auth" : "cancel";
        XmlElement reply = new XmlElement(stanza.getLocalName()).attr("type", "error").attr("id", stanza.attr("id"))
                .attr("from", stanza.attr("to")).attr("to", fromJid)
                .add(new XmlElement("error").attr("type", type).add(new XmlElement(condition).attr("xmlns", NS_STANZAS)));
        server.deliver(fromJid, reply);
    }
}
