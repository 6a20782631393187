// Stand-in for the app's XMPP server (test scope): the status of the other servers linked with it
// (app.smack.OtherServersStatusRequest "otherserversstatus"), for the stand-in XMPP server.
package standin.xmpp;

import com.asim.protobuf.Akeychat;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the servers linked with this one (by server id, in the order linked) and whether each is
 * reachable now. A get lists them all with their status in a base64 OtherServersStatusResponse in a
 * result child, as the IQ itself writes a reply. Registered by a test for NAMESPACE.
 */
public final class StandInLinkedServers implements StandInXmppServer.IqHandler {
    public static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/otherserversstatus";

    private final Map<String, Boolean> linked = new LinkedHashMap<>();

    /** The server is linked with the server of that id, which is reachable (or not). */
    public synchronized void link(String serverId, boolean reachable) {
        linked.put(serverId, reachable);
    }

    @Override
    public synchronized XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement child = iq.getChildren().get(0);
        if (!"get".equals(iq.attr("type"))) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        Akeychat.OtherServersStatusResponse.Builder response = Akeychat.OtherServersStatusResponse.newBuilder()
                .setResult(IqPayloads.ok());
        for (Map.Entry<String, Boolean> server : linked.entrySet()) {
            response.addServerStatusList(Akeychat.ServerStatus.newBuilder().setServerId(server.getKey())
                    .setStatus(server.getValue()));
        }
        return IqPayloads.reply(child, response.build().toByteArray());
    }
}
