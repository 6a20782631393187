// Stand-in for the app's XMPP server (test scope): its customer-service (feedback) desk, answering
// the app's sync of the feedback sessions (app.smack.ChangedFeedbackSessionIQ
// "changed_feedback_session") and its auto-reply switch (AutoReplySetIQ "feedback_set_auto_reply"),
// for the stand-in XMPP server.
package standin.xmpp;

import static standin.xmpp.IqPayloads.decode;
import static standin.xmpp.IqPayloads.ok;
import static standin.xmpp.IqPayloads.reply;
import static standin.xmpp.IqPayloads.result;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the feedback operators (usernames) of the server, the feedback sessions customers opened
 * (by session id, each with its auto-reply switch), and, per user (bare JID), the time stamps each
 * changed_feedback_session get asked since. The operators also go out in the server's global
 * parameters (globalParams), as its all-info sync carries them. A feedback_set_auto_reply set by an
 * operator switches the session's auto-reply (return code 0); a session the server does not keep
 * answers NO_SUCH_SESSION, a user who is no operator NOT_OPERATOR. Replies carry the IQ's base64
 * response as the text of a result child. Registered by a test for each of NAMESPACES.
 */
public final class StandInFeedbackService implements StandInXmppServer.IqHandler {
    public static final String NS_CHANGED_FEEDBACK_SESSION = "http://akey.im/protocol/xmpp/iq/changed_feedback_session";
    public static final String NS_SET_AUTO_REPLY = "http://akey.im/protocol/xmpp/iq/feedback_set_auto_reply";
    public static final String[] NAMESPACES = {NS_CHANGED_FEEDBACK_SESSION, NS_SET_AUTO_REPLY};
    /** The return code of an auto-reply switch for a session the server does not keep. */
    public static final int NO_SUCH_SESSION = 404;
    /** The return code of an auto-reply switch by a user who is no feedback operator. */
    public static final int NOT_OPERATOR = 403;

    private final Set<String> operators = new LinkedHashSet<>();
    /** Auto-reply switch of each feedback session, by session id, in the order opened. */
    private final Map<String, Boolean> autoReply = new LinkedHashMap<>();
    private final Map<String, List<Long>> syncs = new HashMap<>();

    /** The user (username) answers the server's feedback sessions. */
    public synchronized void addOperator(String username) {
        operators.add(username);
    }

    /** The customer (username) opens a feedback session, auto-reply off; returns its session id. */
    public synchronized String openSession(String customer) {
        String sessionId = "feedback_" + customer;
        autoReply.put(sessionId, false);
        return sessionId;
    }

    /** Whether the session answers by itself; null for a session the server does not keep. */
    public synchronized Boolean getAutoReply(String sessionId) {
        return autoReply.get(sessionId);
    }

    /** The time stamps the user's feedback session syncs asked since, in order. */
    public synchronized List<Long> getSyncs(String bareJid) {
        return new ArrayList<>(syncs.getOrDefault(bareJid, new ArrayList<>()));
    }

    /** The global parameters of the server's all-info sync, as far as they concern this desk. */
    public synchronized Akeychat.GlobalParamsSyncResponse globalParams() {
        return Akeychat.GlobalParamsSyncResponse.newBuilder().setResult(ok())
                .setContainsFeedbackOperatorList(true).addAllFeedbackOperator(operators).build();
    }

    @Override
    public synchronized XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement child = iq.getChildren().get(0);
        String user = fromJid.split("/")[0];
        String ns = child.getNamespace();
        if (NS_CHANGED_FEEDBACK_SESSION.equals(ns) && "get".equals(iq.attr("type"))) {
            Akeychat.ChangedFeedbackSessionRequest request;
            try {
                request = Akeychat.ChangedFeedbackSessionRequest.parseFrom(decode(child.child("req")));
            } catch (Exception e) {
                throw new StandInXmppServer.IqError("modify", "bad-request");
            }
            syncs.computeIfAbsent(user, k -> new ArrayList<>()).add(request.getLastTimeStamp());
            return reply(child, Akeychat.ChangedFeedbackSessionResponse.newBuilder().setResult(ok()).build().toByteArray());
        }
        if (NS_SET_AUTO_REPLY.equals(ns) && "set".equals(iq.attr("type"))) {
            Akeychat.SetAutoReplyRequest request;
            try {
                request = Akeychat.SetAutoReplyRequest.parseFrom(decode(child.child("req")));
            } catch (Exception e) {
                throw new StandInXmppServer.IqError("modify", "bad-request");
            }
            Akeychat.OpBaseResult result;
            if (!operators.contains(user.split("@")[0])) {
                result = result(NOT_OPERATOR, "not a feedback operator");
            } else if (!autoReply.containsKey(request.getSessionId())) {
                result = result(NO_SUCH_SESSION, "no such feedback session");
            } else {
                autoReply.put(request.getSessionId(), request.getAutoReply());
                result = ok();
            }
            return reply(child, Akeychat.SetAutoReplyResponse.newBuilder().setResult(result).build().toByteArray());
        }
        throw new StandInXmppServer.IqError("modify", "bad-request");
    }
}
