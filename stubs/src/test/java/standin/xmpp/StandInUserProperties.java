// Stand-in for the app's XMPP server (test scope): the user properties it keeps for each account,
// as the app sets them (app.smack.UserPropertiesIQ "userpropertiesset", a JSON body as the req
// text), for the stand-in XMPP server.
package standin.xmpp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps, per user (bare JID), the properties the app has set: each set's JSON body is merged over
 * the earlier ones, and the reply's app-result text is "success". Registered by a test for
 * NAMESPACE.
 */
public final class StandInUserProperties implements StandInXmppServer.IqHandler {
    public static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/userpropertiesset";

    private final Map<String, JSONObject> properties = new HashMap<>();

    /** The user's properties as set so far (empty when none). */
    public synchronized JSONObject getProperties(String bareJid) {
        JSONObject kept = properties.get(bareJid);
        try {
            return new JSONObject(kept == null ? "{}" : kept.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement child = iq.getChildren().get(0);
        if (!"set".equals(iq.attr("type")) || child.child("req") == null) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        JSONObject body;
        try {
            body = new JSONObject(child.child("req").getText().trim());
            JSONObject kept = properties.computeIfAbsent(fromJid.split("/")[0], k -> new JSONObject());
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                kept.put(key, body.get(key));
            }
        } catch (JSONException e) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        return new XmlElement(child.getLocalName()).attr("xmlns", child.getNamespace())
                .add(new XmlElement("app-result").text("success"));
    }
}
