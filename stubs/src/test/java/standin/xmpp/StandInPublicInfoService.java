// Stand-in for the app's XMPP server (test scope): each user's public profile updates
// (app.smack.UserPublicSetIQ "userpublicset", userprop#publicset), for the stand-in XMPP server.
package standin.xmpp;

import static standin.xmpp.IqPayloads.decodeRequest;
import static standin.xmpp.IqPayloads.ok;
import static standin.xmpp.IqPayloads.reply;
import static standin.xmpp.IqPayloads.result;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps, for each user (bare JID), the value each public-info update type last set (the request's
 * extra, e.g. type 23: the labels as a JSON array) and a version that grows with each update. A
 * userpublicset set from a user updates the sender's own info and answers a base64
 * UserPublicSetResponse (return code 0, the new version) in a result child. The whole request of
 * each accepted update is kept too (getUpdate: nickname and gender, email, phone shown, screenshot
 * punishment, ...), with the order of the types (getUpdateTypes). An update type the server does
 * not let users change (refuseUpdateType) is answered return code NOT_ALLOWED and changes nothing.
 * Each user's profile is the whole request last accepted from them, or what setProfile gave; its
 * version (getVersion) is the version of the user's last change.
 * Registered by a test for NAMESPACE.
 */
public final class StandInPublicInfoService implements StandInXmppServer.IqHandler {
    public static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/userprop#publicset";

    /** The return code of an update of a type the server does not let users change. */
    public static final int NOT_ALLOWED = 403;

    private final Map<String, Map<Integer, String>> publicInfo = new HashMap<>();
    private final Map<String, Map<Integer, Akeychat.UserPublicSetRequest>> requests = new HashMap<>();
    private final Map<String, List<Integer>> updateTypes = new HashMap<>();
    private final Set<Integer> refusedTypes = new HashSet<>();
    private final Map<String, Akeychat.UserPublicSetRequest> profiles = new HashMap<>();
    private final Map<String, Long> versions = new HashMap<>();
    private long versionCode;

    /** The user (bare JID) has this nickname and gender on the server. */
    public synchronized void setProfile(String bareJid, String nickname, String gender) {
        profiles.put(bareJid, Akeychat.UserPublicSetRequest.newBuilder().setNickname(nickname).setGender(gender).build());
        versions.put(bareJid, ++versionCode);
    }

    /** The user's profile (nickname, gender, avatar, ...), or the empty one. */
    public synchronized Akeychat.UserPublicSetRequest getProfile(String bareJid) {
        return profiles.getOrDefault(bareJid, Akeychat.UserPublicSetRequest.getDefaultInstance());
    }

    /** The version of the user's last profile change; 0 when none. */
    public synchronized long getVersion(String bareJid) {
        return versions.getOrDefault(bareJid, 0L);
    }

    /** The server refuses updates of this type from now on. */
    public synchronized void refuseUpdateType(int updateType) {
        refusedTypes.add(updateType);
    }

    /** The request of the user's last accepted update of the type; null when none. */
    public synchronized Akeychat.UserPublicSetRequest getUpdate(String bareJid, int updateType) {
        Map<Integer, Akeychat.UserPublicSetRequest> byType = requests.get(bareJid);
        return byType == null ? null : byType.get(updateType);
    }

    /** The types of the user's accepted updates, in order. */
    public synchronized List<Integer> getUpdateTypes(String bareJid) {
        return new ArrayList<>(updateTypes.getOrDefault(bareJid, new ArrayList<>()));
    }

    /** What the user's last update of the type set; null when none. */
    public synchronized String get(String bareJid, int updateType) {
        Map<Integer, String> info = publicInfo.get(bareJid);
        return info == null ? null : info.get(updateType);
    }

    @Override
    public synchronized XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement child = iq.getChildren().get(0);
        if (!NAMESPACE.equals(child.getNamespace()) || !"set".equals(iq.attr("type"))) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        Akeychat.UserPublicSetRequest request;
        try {
            request = Akeychat.UserPublicSetRequest.parseFrom(decodeRequest(child));
        } catch (Exception e) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        String user = fromJid.split("/")[0];
        if (refusedTypes.contains(request.getUpdateType())) {
            return reply(child, Akeychat.UserPublicSetResponse.newBuilder().setResult(result(NOT_ALLOWED, "not allowed"))
                    .setVersioncode(versionCode).build().toByteArray());
        }
        publicInfo.computeIfAbsent(user, k -> new HashMap<>())
                .put(request.getUpdateType(), request.getExtra());
        requests.computeIfAbsent(user, k -> new HashMap<>()).put(request.getUpdateType(), request);
        updateTypes.computeIfAbsent(user, k -> new ArrayList<>()).add(request.getUpdateType());
        profiles.put(user, request);
        versions.put(user, ++versionCode);
        return reply(child, Akeychat.UserPublicSetResponse.newBuilder().setResult(ok())
                .setVersioncode(versionCode).build().toByteArray());
    }
}
