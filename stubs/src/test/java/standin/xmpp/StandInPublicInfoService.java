// Stand-in for the app's XMPP server (test scope): each user's public profile updates
// (app.smack.UserPublicSetIQ "userpublicset", userprop#publicset), for the stand-in XMPP server.
package standin.xmpp;

import static standin.xmpp.IqPayloads.decodeRequest;
import static standin.xmpp.IqPayloads.ok;
import static standin.xmpp.IqPayloads.reply;

import com.asim.protobuf.Akeychat;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, for each user (bare JID), the value each public-info update type last set (the request's
 * extra, e.g. type 23: the labels as a JSON array) and a version that grows with each update. A
 * userpublicset set from a user updates the sender's own info and answers a base64
 * UserPublicSetResponse (return code 0, the new version) in a result child. Registered by a test for
 * NAMESPACE.
 */
public final class StandInPublicInfoService implements StandInXmppServer.IqHandler {
    public static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/userprop#publicset";

    private final Map<String, Map<Integer, String>> publicInfo = new HashMap<>();
    private long versionCode;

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
        publicInfo.computeIfAbsent(fromJid.split("/")[0], k -> new HashMap<>())
                .put(request.getUpdateType(), request.getExtra());
        return reply(child, Akeychat.UserPublicSetResponse.newBuilder().setResult(ok())
                .setVersioncode(++versionCode).build().toByteArray());
    }
}
