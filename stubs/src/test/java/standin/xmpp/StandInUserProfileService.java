// Stand-in for the app's XMPP server (test scope): its user public-info service, which answers the
// app's public-info updates (app.smack.UserPublicSetIQ "userpublicset", namespace
// userprop#publicset), for the stand-in XMPP server.
package standin.xmpp;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps, per user (bare JID), the public info the app sets: the last UserPublicSetRequest of each
 * update type (1 avatar, 2 signature, 4 nickname and gender, 16 phone shown, 19 screenshot
 * punishment, 24 email, ...), the fields as the last accepted request gave them, and the info's
 * version code, raised by each accepted update. An update type the server does not let users
 * change (refuseUpdateType) is refused with return code NOT_ALLOWED and changes nothing.
 * <p>
 * Requests come as base64 UserPublicSetRequest in req and are answered with a base64
 * UserPublicSetResponse in a result child. Registered by a test for NAMESPACE.
 */
public final class StandInUserProfileService implements StandInXmppServer.IqHandler {
    public static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/userprop#publicset";
    /** The return code of an update of a type the server does not let users change. */
    public static final int NOT_ALLOWED = 403;

    private final Map<String, Profile> profiles = new HashMap<>();
    private final Set<Integer> refusedTypes = new HashSet<>();

    private static final class Profile {
        Akeychat.UserPublicSetRequest fields;
        final Map<Integer, Akeychat.UserPublicSetRequest> byType = new HashMap<>();
        final List<Integer> updateTypes = new ArrayList<>();
        long versionCode;
    }

    /** The server refuses updates of this type from now on. */
    public synchronized void refuseUpdateType(int updateType) {
        refusedTypes.add(updateType);
    }

    /** The user's public fields as the last accepted update gave them, or null before any. */
    public synchronized Akeychat.UserPublicSetRequest getFields(String bareJid) {
        Profile profile = profiles.get(bareJid);
        return profile == null ? null : profile.fields;
    }

    /** The last accepted update of this type, or null. */
    public synchronized Akeychat.UserPublicSetRequest getUpdate(String bareJid, int updateType) {
        Profile profile = profiles.get(bareJid);
        return profile == null ? null : profile.byType.get(updateType);
    }

    /** The types of the user's accepted updates, in order. */
    public synchronized List<Integer> getUpdateTypes(String bareJid) {
        Profile profile = profiles.get(bareJid);
        return profile == null ? new ArrayList<>() : new ArrayList<>(profile.updateTypes);
    }

    public synchronized long getVersionCode(String bareJid) {
        Profile profile = profiles.get(bareJid);
        return profile == null ? 0 : profile.versionCode;
    }

    @Override
    public synchronized XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement child = iq.getChildren().get(0);
        if (!NAMESPACE.equals(child.getNamespace()) || !"set".equals(iq.attr("type"))) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        String user = fromJid.split("/")[0];
        XmlElement req = child.child("req");
        Akeychat.UserPublicSetRequest request;
        try {
            request = Akeychat.UserPublicSetRequest.parseFrom(
                    Base64.getMimeDecoder().decode(req == null ? "" : req.getText().trim()));
        } catch (com.google.protobuf.InvalidProtocolBufferException | IllegalArgumentException e) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        Profile profile = profiles.computeIfAbsent(user, key -> new Profile());
        Akeychat.OpBaseResult.Builder result = Akeychat.OpBaseResult.newBuilder();
        if (refusedTypes.contains(request.getUpdateType())) {
            result.setReturnCode(NOT_ALLOWED).setDescription("not allowed");
        } else {
            profile.fields = request;
            profile.byType.put(request.getUpdateType(), request);
            profile.updateTypes.add(request.getUpdateType());
            profile.versionCode++;
            result.setReturnCode(0).setDescription("ok");
        }
        byte[] response = Akeychat.UserPublicSetResponse.newBuilder().setResult(result)
                .setVersioncode(profile.versionCode).build().toByteArray();
        return new XmlElement(child.getLocalName()).attr("xmlns", NAMESPACE)
                .add(new XmlElement("result").text(Base64.getEncoder().encodeToString(response)));
    }
}
