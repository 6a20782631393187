// Stand-in for the app's XMPP server (test scope): its user directory, answering the app's user
// search (app.smack.UserSearchIQ "user#search", JSON) and profile look-up
// (UsersBasicInfoQueryIq "usersbasicinfoquery", base64 protobuf), for the stand-in XMPP server.
package standin.xmpp;

import com.asim.protobuf.Akeychat;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the users the server knows (by username, with account id, nickname and phone number). A
 * search finds the users whose account id or phone number is the key and answers a JSON array of
 * {name, akeyid, nick} as the IQ's text; a basic-info query answers the known ones of the asked
 * usernames (each with its account id and nickname) in a base64 UsersBasicInfoQueryResponse in a
 * result child. Registered by a test for
 * each of NAMESPACES.
 */
public final class StandInUserDirectory implements StandInXmppServer.IqHandler {
    public static final String NS_SEARCH = "http://akey.im/protocol/xmpp/iq/user#search";
    public static final String NS_BASIC_INFO = "http://akey.im/protocol/xmpp/iq/usersbasicinfoquery";
    public static final String[] NAMESPACES = {NS_SEARCH, NS_BASIC_INFO};

    private final Map<String, String[]> users = new LinkedHashMap<>();

    /** The server knows the user: {akeyId, nick, phone}. */
    public synchronized void addUser(String username, String akeyId, String nick, String phone) {
        users.put(username, new String[]{akeyId, nick, phone});
    }

    /** What the server knows of the user: {akeyId, nick, phone}; null when it does not know him. */
    public synchronized String[] getUser(String username) {
        String[] fields = users.get(username);
        return fields == null ? null : fields.clone();
    }

    @Override
    public synchronized XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement child = iq.getChildren().get(0);
        if (!"get".equals(iq.attr("type")) || child.child("req") == null) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        String req = child.child("req").getText().trim();
        try {
            if (NS_SEARCH.equals(child.getNamespace())) {
                String key = new JSONObject(req).optString("key");
                JSONArray found = new JSONArray();
                for (Map.Entry<String, String[]> user : users.entrySet()) {
                    String[] fields = user.getValue();
                    if (!key.isEmpty() && (key.equals(fields[0]) || key.equals(fields[2]))) {
                        found.put(new JSONObject().put("name", user.getKey()).put("akeyid", fields[0])
                                .put("nick", fields[1]));
                    }
                }
                return new XmlElement(child.getLocalName()).attr("xmlns", child.getNamespace()).text(found.toString());
            }
            Akeychat.UsersBasicInfoQueryRequest request = Akeychat.UsersBasicInfoQueryRequest.parseFrom(
                    Base64.getMimeDecoder().decode(req));
            Akeychat.UsersBasicInfoQueryResponse.Builder response = Akeychat.UsersBasicInfoQueryResponse.newBuilder()
                    .setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(0).setDescription("ok"));
            for (String name : request.getUsernameListList()) {
                String[] fields = users.get(name);
                if (fields != null) {
                    Akeychat.StrangerInfo.Builder info = Akeychat.StrangerInfo.newBuilder().setUsername(name);
                    if (fields[0] != null) {
                        info.setAkeyid(fields[0]);
                    }
                    response.addUserBasicInfoList(fields[1] == null ? info : info.setNickname(fields[1]));
                }
            }
            return new XmlElement(child.getLocalName()).attr("xmlns", child.getNamespace()).add(new XmlElement("result")
                    .text(Base64.getEncoder().encodeToString(response.build().toByteArray())));
        } catch (JSONException | com.google.protobuf.InvalidProtocolBufferException | IllegalArgumentException e) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
    }
}
