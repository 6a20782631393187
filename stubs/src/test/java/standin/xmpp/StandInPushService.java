// Stand-in for the app's XMPP server (test scope): its push registry, which takes the app's push
// registrations and online status (app.smack.XiaomiPushIq "xiaomipush", the register form in
// namespace .../xiaomipush and the status form in .../xiaomipush#status), for the stand-in XMPP server.
package standin.xmpp;

import static standin.xmpp.IqPayloads.decode;
import static standin.xmpp.IqPayloads.ok;

import com.asim.protobuf.Akeychat;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, per user (bare JID), the push platform and the token the user's device registered (a
 * register set with register true; register false withdraws it), and whether the user said it is
 * in the app (a status set: chat true, the server does not push) or away (chat false). Requests
 * are read from the req child (base64 PushRegisterRequest / PushOnlineStatusRequest) as the IQ
 * writes them; replies carry a base64 PushRegisterResponse in a result child, as the IQ's
 * provider reads them. Registered by a test for each of NAMESPACES.
 */
public final class StandInPushService implements StandInXmppServer.IqHandler {
    public static final String NS_PUSH = "http://akey.im/protocol/xmpp/iq/xiaomipush";
    public static final String NS_PUSH_STATUS = NS_PUSH + "#status";
    public static final String[] NAMESPACES = {NS_PUSH, NS_PUSH_STATUS};

    private final Map<String, String> pushTypes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Boolean> inApp = new HashMap<>();

    /** The push platform the user registered ("xiaomi", "fcm", ...), or null when none is registered. */
    public synchronized String getPushType(String bareJid) {
        return pushTypes.get(bareJid);
    }

    /** The token the user registered, or null when none is registered. */
    public synchronized String getToken(String bareJid) {
        return tokens.get(bareJid);
    }

    /** True while the user said it is in the app, false once away, null before any status. */
    public synchronized Boolean isInApp(String bareJid) {
        return inApp.get(bareJid);
    }

    @Override
    public synchronized XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement child = iq.getChildren().get(0);
        String user = fromJid.split("/")[0];
        if (!"set".equals(iq.attr("type"))) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        try {
            if (NS_PUSH_STATUS.equals(child.getNamespace())) {
                Akeychat.PushOnlineStatusRequest request = Akeychat.PushOnlineStatusRequest.parseFrom(decode(child.child("req")));
                inApp.put(user, request.getChat());
                return reply(child);
            }
            Akeychat.PushRegisterRequest request = Akeychat.PushRegisterRequest.parseFrom(decode(child.child("req")));
            if (request.getRegister()) {
                if (request.getRegId().isEmpty()) {
                    throw new StandInXmppServer.IqError("modify", "bad-request");
                }
                pushTypes.put(user, request.getPushType());
                tokens.put(user, request.getRegId());
            } else {
                pushTypes.remove(user);
                tokens.remove(user);
            }
            return reply(child);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
    }

    private static XmlElement reply(XmlElement request) {
        return IqPayloads.reply(request, Akeychat.PushRegisterResponse.newBuilder().setResult(ok()).build().toByteArray());
    }
}
