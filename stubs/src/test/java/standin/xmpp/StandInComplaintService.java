// Stand-in for the app's XMPP server (test scope): the complaints its users have made, answering the
// app's queries of a user's complaints against a target (app.smack.QueryNewComplaintIQ
// "complain_history") and of one complaint's details (QueryNewComplaintDetailIQ
// "new_complain_details"), for the stand-in XMPP server.
package standin.xmpp;

import static standin.xmpp.IqPayloads.decode;
import static standin.xmpp.IqPayloads.reply;
import static standin.xmpp.IqPayloads.result;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the complaints made (by key "complainer:target", both local names, in the order made), each
 * with its id and the state of its handling. A complain_history get for a key of the sender's own
 * answers the index-th (from 1) complaint's id and the number of complaints; a key of another user
 * answers none. A new_complain_details get answers the complaint's state as the result's
 * description, or NO_SUCH_COMPLAINT for an id the server does not know. Replies carry the IQ's
 * base64 response in a result child. Registered by a test for each of NAMESPACES.
 */
public final class StandInComplaintService implements StandInXmppServer.IqHandler {
    public static final String NS_COMPLAIN_HISTORY = "http://akey.im/protocol/xmpp/iq/complain_history";
    public static final String NS_COMPLAIN_DETAILS = "http://akey.im/protocol/xmpp/iq/new_complain_details";
    public static final String[] NAMESPACES = {NS_COMPLAIN_HISTORY, NS_COMPLAIN_DETAILS};
    /** The return code of an index past the complaints, or of an id the server does not know. */
    public static final int NO_SUCH_COMPLAINT = 404;

    private final Map<String, List<String>> complaintsByKey = new HashMap<>();
    private final Map<String, String> states = new LinkedHashMap<>();

    /** The complainer (local name) complains about the target (local name); returns its id. */
    public synchronized String complain(String complainer, String target, String state) {
        String id = "c" + (states.size() + 1001);
        complaintsByKey.computeIfAbsent(complainer + ":" + target, k -> new ArrayList<>()).add(id);
        states.put(id, state);
        return id;
    }

    @Override
    public synchronized XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement child = iq.getChildren().get(0);
        String sender = fromJid.split("@")[0];
        String ns = child.getNamespace();
        if (NS_COMPLAIN_HISTORY.equals(ns) && "get".equals(iq.attr("type"))) {
            Akeychat.ComplainHistoryRequest request;
            try {
                request = Akeychat.ComplainHistoryRequest.parseFrom(decode(child.child("req")));
            } catch (Exception e) {
                throw new StandInXmppServer.IqError("modify", "bad-request");
            }
            List<String> ids = request.getId().startsWith(sender + ":")
                    ? complaintsByKey.getOrDefault(request.getId(), new ArrayList<>()) : new ArrayList<>();
            Akeychat.ComplainHistoryResponse.Builder response = Akeychat.ComplainHistoryResponse.newBuilder()
                    .setTotalCount(ids.size());
            int index = request.getIndex();
            if (ids.isEmpty()) {
                response.setResult(result(0, "ok"));
            } else if (index >= 1 && index <= ids.size()) {
                response.setResult(result(0, "ok")).setId(ids.get(index - 1));
            } else {
                response.setResult(result(NO_SUCH_COMPLAINT, "no such complaint"));
            }
            return reply(child, response.build().toByteArray());
        }
        if (NS_COMPLAIN_DETAILS.equals(ns) && "get".equals(iq.attr("type"))) {
            Akeychat.ComplainDetailsRequest request;
            try {
                request = Akeychat.ComplainDetailsRequest.parseFrom(decode(child.child("req")));
            } catch (Exception e) {
                throw new StandInXmppServer.IqError("modify", "bad-request");
            }
            String state = states.get(request.getId());
            Akeychat.OpBaseResult result = state != null ? result(0, state)
                    : result(NO_SUCH_COMPLAINT, "no such complaint");
            return reply(child, Akeychat.ComplainDetailsResponse.newBuilder().setResult(result).build().toByteArray());
        }
        throw new StandInXmppServer.IqError("modify", "bad-request");
    }
}
