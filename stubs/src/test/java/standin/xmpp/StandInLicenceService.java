// Stand-in for the app's XMPP server (test scope): its licence service (app.smack.LicenseInfoIQ
// "licenseinfo", namespace getlicenseinfo), for the stand-in XMPP server. Like any stand-in for a
// licence server it grants no licence: every query is refused.
package standin.xmpp;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps who asked for the licence (bare JIDs, in the order asked). Every licence query is answered
 * NO_LICENCE in a base64 LicenseInfoResponse without licence info, in a result child, as the IQ
 * itself writes a reply. Registered by a test for NAMESPACE.
 */
public final class StandInLicenceService implements StandInXmppServer.IqHandler {
    public static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/getlicenseinfo";
    /** The return code of every licence query: no licence is held. */
    public static final int NO_LICENCE = 403;

    private final List<String> askedBy = new ArrayList<>();

    /** Who asked for the licence, in the order asked. */
    public synchronized List<String> getAskedBy() {
        return new ArrayList<>(askedBy);
    }

    @Override
    public synchronized XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement child = iq.getChildren().get(0);
        if (!"get".equals(iq.attr("type"))) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        askedBy.add(fromJid.split("/")[0]);
        Akeychat.LicenseInfoResponse response = Akeychat.LicenseInfoResponse.newBuilder()
                .setResult(IqPayloads.result(NO_LICENCE, "no licence"))
                .build();
        return IqPayloads.reply(child, response.toByteArray());
    }
}
