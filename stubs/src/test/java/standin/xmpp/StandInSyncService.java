// Stand-in for the app's XMPP server (test scope): its all-info sync (app.smack.AllInfoSyncIQ
// "allinfosync"), which answers, for each kind of data the client names with the version code it
// holds, what changed since: the user's own public and private info (read from StandInAccountService
// and StandInPublicInfoService), the global parameters, the user's rooms (read from
// StandInMucService), the servers and the roles.
package standin.xmpp;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the server's global parameters, servers and roles, each with the version code that grows
 * with every change, and, per user (user name), the room list last served with its version code:
 * the user's rooms are the StandInMucService rooms whose members name the user (each with its
 * speaking limit when the room has one), and a list that differs from the last one served gets the
 * next version after both that one's and the one the request carries. An allinfosync get (base64
 * AllSyncRequest in "req") is answered with the parts whose version is newer than the one the
 * request carries for it (the whole part: all roles, all servers, all the user's rooms); a part
 * not asked for or not newer is left out. The user's public info (nickname, gender and avatar from
 * the public-info service; account id and role from the account service) has the sum
 * of the two services' versions of the user, and the private info (the phone number) the account's,
 * each plus one (the account as it was made is version 1). Each user's requests are kept in order. Replies carry
 * the base64 AllSyncResponse as the text of a result child. Registered by a test for NS_ALL_INFO_SYNC.
 */
public final class StandInSyncService implements StandInXmppServer.IqHandler {
    public static final String NS_ALL_INFO_SYNC = "http://akey.im/protocol/xmpp/iq/allinfosync";

    private final StandInMucService muc;
    private final StandInAccountService accounts;
    private final StandInPublicInfoService profiles;
    private Akeychat.GlobalParamsSyncResponse globalParams = Akeychat.GlobalParamsSyncResponse.getDefaultInstance();
    private long globalParamsVersion;
    private final Map<String, Akeychat.ServerSyncResponseV2> servers = new LinkedHashMap<>();
    private long serversVersion;
    private final Map<String, Akeychat.RoleSyncResponse> roles = new LinkedHashMap<>();
    private long rolesVersion;
    private final Map<String, List<Akeychat.MucRoomInfo>> roomLists = new HashMap<>();
    private final Map<String, Long> roomListVersions = new HashMap<>();
    private final Map<String, List<Akeychat.AllSyncRequest>> requests = new HashMap<>();

    /** Answers the rooms of the MUC service (null: the server keeps no rooms). */
    public StandInSyncService(StandInMucService muc) {
        this(muc, null, null);
    }

    /** Also answers each user's own info from these services (null: the server keeps none). */
    public StandInSyncService(StandInMucService muc, StandInAccountService accounts, StandInPublicInfoService profiles) {
        this.muc = muc;
        this.accounts = accounts;
        this.profiles = profiles;
    }

    /** The server's global parameters change to these (without result and version). */
    public synchronized void setGlobalParams(Akeychat.GlobalParamsSyncResponse params) {
        globalParams = params;
        globalParamsVersion++;
    }

    /** The server adds or changes a server it knows (by id). */
    public synchronized void putServer(Akeychat.ServerSyncResponseV2 server) {
        servers.put(server.getId(), server);
        serversVersion++;
    }

    /** The server adds or changes a role (by id). */
    public synchronized void putRole(Akeychat.RoleSyncResponse role) {
        roles.put(role.getId(), role);
        rolesVersion++;
    }

    /** The all-info sync requests the user (user name) sent, in order. */
    public synchronized List<Akeychat.AllSyncRequest> getRequests(String username) {
        return new ArrayList<>(requests.getOrDefault(username, new ArrayList<>()));
    }

    @Override
    public synchronized XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement child = iq.getChildren().get(0);
        XmlElement req = child.child("req");
        if (!"get".equals(iq.attr("type")) || req == null) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        Akeychat.AllSyncRequest request;
        try {
            request = Akeychat.AllSyncRequest.parseFrom(Base64.getMimeDecoder().decode(req.getText().trim()));
        } catch (Exception e) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        String user = fromJid.split("@")[0];
        requests.computeIfAbsent(user, k -> new ArrayList<>()).add(request);

        Akeychat.AllSyncResponse.Builder response = Akeychat.AllSyncResponse.newBuilder()
                .setResult(IqPayloads.ok());
        String bareJid = fromJid.split("/")[0];
        if (accounts != null && request.hasMyPublicSync()) {
            long version = 1 + accounts.getVersion(bareJid) + profiles.getVersion(bareJid);
            if (request.getMyPublicSync().getVersioncode() < version) {
                Akeychat.UserPublicSetRequest profile = profiles.getProfile(bareJid);
                Akeychat.UserPublicSyncResponse.Builder info = Akeychat.UserPublicSyncResponse.newBuilder()
                        .setUsername(user).setNickname(profile.getNickname())
                        .setGender(profile.getGender()).setAvatar(profile.getAvatarThumb()).setVersioncode(version);
                if (accounts.getAccountId(bareJid) != null) {
                    info.setAkeyid(accounts.getAccountId(bareJid));
                }
                if (accounts.getRole(bareJid) != null) {
                    info.setRoleId(accounts.getRole(bareJid));
                }
                response.setMyPublicSyncResponse(info);
            }
        }
        if (accounts != null && request.hasMyPrivateSync()
                && request.getMyPrivateSync().getVersioncode() < 1 + accounts.getVersion(bareJid)) {
            Akeychat.UserPrivateSyncResponse.Builder info = Akeychat.UserPrivateSyncResponse.newBuilder()
                    .setVersioncode(1 + accounts.getVersion(bareJid));
            if (accounts.getPhone(bareJid) != null) {
                info.setPhone(accounts.getPhone(bareJid));
            }
            response.setMyPrivateSyncResponse(info);
        }
        if (request.hasGlobalParamsSync() && request.getGlobalParamsSync().getVersioncode() < globalParamsVersion) {
            response.setGlobalParamsSyncResponse(globalParams.toBuilder().setVersioncode(globalParamsVersion));
        }
        if (request.hasServersSyncRequest() && request.getServersSyncRequest().getVersioncode() < serversVersion) {
            response.setServersSyncResponse(Akeychat.ServersSyncResponse.newBuilder()
                    .setVersioncode(serversVersion).addAllServers(servers.values()));
        }
        if (request.hasRolesSyncRequest() && request.getRolesSyncRequest().getVersioncode() < rolesVersion) {
            response.setRolesSyncResponse(Akeychat.RolesSyncResponse.newBuilder()
                    .setVersioncode(rolesVersion).addAllRoles(roles.values()));
        }
        if (request.hasMucroomsSyncRequest()) {
            List<Akeychat.MucRoomInfo> rooms = roomsOf(user);
            if (!rooms.equals(roomLists.getOrDefault(user, new ArrayList<>()))) {
                roomLists.put(user, rooms);
                // past the version the client holds too (the room IQs answer list versions of their own)
                roomListVersions.put(user, 1 + Math.max(roomListVersions.getOrDefault(user, 0L),
                        request.getMucroomsSyncRequest().getVersioncode()));
            }
            long version = roomListVersions.getOrDefault(user, 0L);
            if (request.getMucroomsSyncRequest().getVersioncode() < version) {
                response.setMucroomsSyncResponse(Akeychat.MucRoomsSyncResponse.newBuilder()
                        .setVersioncode(version).addAllMucrooms(rooms));
            }
        }
        return IqPayloads.reply(child, response.build().toByteArray());
    }

    /** The MUC service's rooms that have the user among their members, as room infos. */
    private List<Akeychat.MucRoomInfo> roomsOf(String user) {
        List<Akeychat.MucRoomInfo> rooms = new ArrayList<>();
        if (muc == null) {
            return rooms;
        }
        for (StandInMucService.Room room : muc.getRooms()) {
            List<String> members;
            synchronized (room) {
                members = new ArrayList<>(room.getMembers());
            }
            if (!members.contains(user)) {
                continue;
            }
            Akeychat.MucRoomInfo.Builder info = Akeychat.MucRoomInfo.newBuilder().setName(room.getName())
                    .setOwner(room.getOwner()).addAllMembers(members);
            if (room.getSubject() != null) {
                info.setNickname(room.getSubject());
            }
            if (room.getSettings().hasSendMessageLimit()) {
                info.setSendMessageLimit(room.getSettings().getSendMessageLimit());
            }
            rooms.add(info.build());
        }
        rooms.sort((a, b) -> a.getName().compareTo(b.getName()));
        return rooms;
    }
}
