// Stand-in for the app's XMPP server (test scope): the news service's top articles
// (app.smack.TopArticleQueryIQ "toparticle"), for the stand-in XMPP server.
package standin.xmpp;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the top-article queries asked (the asker's bare JID and its TopArticleQueryRequest: index
 * and length of the page). The schema's TopArticleQueryResponse carries only the result, so every
 * query is answered return code 0 in a base64 response in a result child, as the IQ itself writes
 * a reply. Registered by a test for NAMESPACE.
 */
public final class StandInArticleService implements StandInXmppServer.IqHandler {
    public static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/toparticle";

    private final List<Map.Entry<String, Akeychat.TopArticleQueryRequest>> queries = new ArrayList<>();

    /** The queries asked: the asker's bare JID with its request, in the order asked. */
    public synchronized List<Map.Entry<String, Akeychat.TopArticleQueryRequest>> queries() {
        return new ArrayList<>(queries);
    }

    @Override
    public synchronized XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement child = iq.getChildren().get(0);
        if (!"get".equals(iq.attr("type"))) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        Akeychat.TopArticleQueryRequest request;
        try {
            request = Akeychat.TopArticleQueryRequest.parseFrom(IqPayloads.decodeRequest(child));
        } catch (Exception e) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        queries.add(Map.entry(fromJid.split("/")[0], request));
        return IqPayloads.reply(child,
                Akeychat.TopArticleQueryResponse.newBuilder().setResult(IqPayloads.ok()).build().toByteArray());
    }
}
