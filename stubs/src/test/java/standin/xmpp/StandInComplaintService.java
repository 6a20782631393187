// Stand-in for the app's XMPP server (test scope): the complaints its users have made, answering the
// app's queries of a user's complaints against a target (app.smack.QueryNewComplaintIQ
// "complain_history") and of one complaint's details (QueryNewComplaintDetailIQ
// "new_complain_details"), and withdrawing complaints with an SMS code (CanceledComplainReqIQ
// "canceled_complain_req", BulkCancelComplaintIQ "bulk_canceled_complain_req", CanceledComplainIQ
// "canceled_complain"), for the stand-in XMPP server.
package standin.xmpp;

import static standin.xmpp.IqPayloads.decode;
import static standin.xmpp.IqPayloads.ok;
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
 * base64 response in a result child. A canceled_complain_req (or bulk_canceled_complain_req) get for
 * the sender's own complaints "sends" an SMS code and answers a request id; a canceled_complain set
 * with that request id and the code withdraws them (state WITHDRAWN); a wrong code: WRONG_SMS_CODE,
 * a complaint of another user or unknown: NO_SUCH_COMPLAINT. Registered by a test for each of
 * NAMESPACES.
 */
public final class StandInComplaintService implements StandInXmppServer.IqHandler {
    public static final String NS_COMPLAIN_HISTORY = "http://akey.im/protocol/xmpp/iq/complain_history";
    public static final String NS_COMPLAIN_DETAILS = "http://akey.im/protocol/xmpp/iq/new_complain_details";
    public static final String NS_CANCEL_REQUEST = "http://messenger.example/protocol/xmpp/iq/canceled_complain_req";
    public static final String NS_BULK_CANCEL_REQUEST = "http://akey.im/protocol/xmpp/iq/bulk_canceled_complain_req";
    public static final String NS_CANCEL = "http://akey.im/protocol/xmpp/iq/canceled_complain";
    public static final String[] NAMESPACES = {NS_COMPLAIN_HISTORY, NS_COMPLAIN_DETAILS, NS_CANCEL_REQUEST,
            NS_BULK_CANCEL_REQUEST, NS_CANCEL};
    /** The state of a withdrawn complaint. */
    public static final String WITHDRAWN = "withdrawn";
    /** The return code of a withdrawal with an SMS code other than the one sent. */
    public static final int WRONG_SMS_CODE = 20111;
    /** The return code of an index past the complaints, or of an id the server does not know. */
    public static final int NO_SUCH_COMPLAINT = 404;

    private final Map<String, List<String>> complaintsByKey = new HashMap<>();
    private final Map<String, String> states = new LinkedHashMap<>();
    private final Map<String, String> complainers = new HashMap<>();
    /** Each withdrawal request id: the complaints it withdraws, and the SMS code sent for it. */
    private final Map<String, List<String>> requestedIds = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private String lastSmsCode;
    private int withdrawalRequests;

    /** The complainer (local name) complains about the target (local name); returns its id. */
    public synchronized String complain(String complainer, String target, String state) {
        String id = "c" + (states.size() + 1001);
        complaintsByKey.computeIfAbsent(complainer + ":" + target, k -> new ArrayList<>()).add(id);
        states.put(id, state);
        complainers.put(id, complainer);
        return id;
    }

    public synchronized String getState(String id) {
        return states.get(id);
    }

    /** The SMS code last sent for a withdrawal (what the complainer's phone received). */
    public synchronized String getLastSmsCode() {
        return lastSmsCode;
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
        if ((NS_CANCEL_REQUEST.equals(ns) || NS_BULK_CANCEL_REQUEST.equals(ns)) && "get".equals(iq.attr("type"))) {
            List<String> ids;
            try {
                ids = NS_CANCEL_REQUEST.equals(ns)
                        ? java.util.Collections.singletonList(Akeychat.CanceledComplainReqIDRequest.parseFrom(decode(child.child("req"))).getId())
                        : Akeychat.BulkCanceledComplainReqIDRequest.parseFrom(decode(child.child("req"))).getIdList();
            } catch (Exception e) {
                throw new StandInXmppServer.IqError("modify", "bad-request");
            }
            Akeychat.OpBaseResult result = ok();
            String reqId = null;
            for (String id : ids) {
                if (!sender.equals(complainers.get(id))) {
                    result = result(NO_SUCH_COMPLAINT, "no such complaint");
                }
            }
            if (result.getReturnCode() == 0) {
                withdrawalRequests++;
                reqId = "req" + withdrawalRequests;
                lastSmsCode = String.valueOf(100000 + 7919 * withdrawalRequests);
                requestedIds.put(reqId, new ArrayList<>(ids));
                smsCodes.put(reqId, lastSmsCode);
            }
            byte[] response;
            if (NS_CANCEL_REQUEST.equals(ns)) {
                Akeychat.CanceledComplainReqIDResponse.Builder builder = Akeychat.CanceledComplainReqIDResponse.newBuilder().setResult(result);
                response = (reqId == null ? builder : builder.setReqid(reqId)).build().toByteArray();
            } else {
                Akeychat.BulkCanceledComplainReqIDResponse.Builder builder = Akeychat.BulkCanceledComplainReqIDResponse.newBuilder().setResult(result);
                response = (reqId == null ? builder : builder.setReqid(reqId)).build().toByteArray();
            }
            return reply(child, response);
        }
        if (NS_CANCEL.equals(ns) && "set".equals(iq.attr("type"))) {
            Akeychat.CanceledComplainRequest request;
            try {
                request = Akeychat.CanceledComplainRequest.parseFrom(decode(child.child("req")));
            } catch (Exception e) {
                throw new StandInXmppServer.IqError("modify", "bad-request");
            }
            List<String> ids = requestedIds.get(request.getReqid());
            Akeychat.OpBaseResult result;
            if (ids == null) {
                result = result(NO_SUCH_COMPLAINT, "no such request");
            } else if (!request.getSmscode().equals(smsCodes.get(request.getReqid()))) {
                result = result(WRONG_SMS_CODE, "wrong SMS code");
            } else {
                for (String id : ids) {
                    states.put(id, WITHDRAWN);
                }
                requestedIds.remove(request.getReqid());
                result = ok();
            }
            return reply(child, Akeychat.CanceledComplainResponse.newBuilder().setResult(result)
                    .setReqid(request.getReqid()).build().toByteArray());
        }
        throw new StandInXmppServer.IqError("modify", "bad-request");
    }
}
