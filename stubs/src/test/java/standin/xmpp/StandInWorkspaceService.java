// Stand-in for the app's XMPP server (test scope): the workspace's applications
// (app.smack.QueryExternalAppsIQ "externalapplications"), for the stand-in XMPP server.
package standin.xmpp;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the workspace's application categories (by id, in the order added) with their
 * applications, and the requests asked (the asker's bare JID and its ExternalApplicationsRequest).
 * A get is answered with every category in a base64 ExternalApplicationsResponse in a result
 * child, as the IQ itself writes a reply. Registered by a test for NAMESPACE.
 */
public final class StandInWorkspaceService implements StandInXmppServer.IqHandler {
    public static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/externalapplications";

    private final Map<Long, Akeychat.ExternalAppTypeWithApps.Builder> categories = new LinkedHashMap<>();
    private final List<Map.Entry<String, Akeychat.ExternalApplicationsRequest>> requests = new ArrayList<>();

    /** A category of the workspace (made when first named) gets a web application at url. */
    public synchronized void addWebApp(long categoryId, String categoryName, String appId, String appName, String url) {
        categories.computeIfAbsent(categoryId, id -> Akeychat.ExternalAppTypeWithApps.newBuilder()
                        .setId(id).setName(categoryName).setPriority(categories.size()))
                .addWorkspaceApplications(Akeychat.WorkspaceApplication.newBuilder().setId(appId).setName(appName)
                        .setAppurl(url).setType(Akeychat.WorkspaceApplicationType.WebApplication)
                        .setExternalApplicationPlatform(Akeychat.ExternalApplicationPlatform.AllPlatform));
    }

    /** The requests asked: the asker's bare JID with its request, in the order asked. */
    public synchronized List<Map.Entry<String, Akeychat.ExternalApplicationsRequest>> requests() {
        return new ArrayList<>(requests);
    }

    @Override
    public synchronized XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement child = iq.getChildren().get(0);
        if (!"get".equals(iq.attr("type"))) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        Akeychat.ExternalApplicationsRequest request;
        try {
            request = Akeychat.ExternalApplicationsRequest.parseFrom(IqPayloads.decodeRequest(child));
        } catch (Exception e) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        requests.add(Map.entry(fromJid.split("/")[0], request));
        Akeychat.ExternalApplicationsResponse.Builder response = Akeychat.ExternalApplicationsResponse.newBuilder()
                .setResult(IqPayloads.ok());
        for (Akeychat.ExternalAppTypeWithApps.Builder category : categories.values()) {
            response.addExternalAppTypeWithApps(category);
        }
        return IqPayloads.reply(child, response.build().toByteArray());
    }
}
