// Stand-in for the app's XMPP server (test scope): its answer to the secure-mode switch
// (app.smack.QueryUserAskeyStateIQ, "queryuseraskeydatastate"), for the stand-in XMPP server.
package standin.xmpp;

import com.asim.protobuf.Akeychat;

import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps, per user (bare JID), whether secure mode is open: the request's base64
 * QueryUserAskeydataStateRequest opens or closes it, and the reply carries a base64
 * QueryUserAskeydataStateResponse with return code 0. A request without an operation is a
 * bad-request.
 */
public final class SecureModeIqHandler implements StandInXmppServer.IqHandler {
    public static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/queryuseraskeydatastate";
    private static final String ELEMENT = "queryuseraskeydatastate";

    private final Map<String, Boolean> open = new ConcurrentHashMap<>();

    /** Whether the user (bare JID) has secure mode open. */
    public boolean isOpen(String bareJid) {
        return Boolean.TRUE.equals(open.get(bareJid));
    }

    @Override
    public XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement req = iq.getChildren().get(0).child("req");
        Akeychat.QueryUserAskeydataStateRequest request;
        try {
            request = Akeychat.QueryUserAskeydataStateRequest.parseFrom(
                    Base64.getMimeDecoder().decode(req == null ? "" : req.getText().trim()));
        } catch (Exception e) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        if (!request.hasOperate()) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        String user = fromJid.split("/")[0];
        open.put(user, request.getOperate() == Akeychat.SecurityOperate.OpenSafeMode);
        Akeychat.QueryUserAskeydataStateResponse response = Akeychat.QueryUserAskeydataStateResponse.newBuilder()
                .setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(0).setDescription("ok"))
                .build();
        return new XmlElement(ELEMENT).attr("xmlns", NAMESPACE)
                .text(Base64.getEncoder().encodeToString(response.toByteArray()));
    }
}
