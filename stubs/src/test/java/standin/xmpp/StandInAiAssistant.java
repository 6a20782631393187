// Stand-in for the app's XMPP server (test scope): its AI assistant, answering the app's questions
// (app.smack.AiChatIq "customerask") and its requests to stop a bot's reply (StopAiBotIQ, written
// as InterceptBotMsgIQ "interceptbotmsg"), for the stand-in XMPP server.
package standin.xmpp;

import static standin.xmpp.IqPayloads.decode;
import static standin.xmpp.IqPayloads.ok;
import static standin.xmpp.IqPayloads.reply;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps, per user (bare JID), the questions the user asked the assistant (content, in the order
 * asked) and the bot replies the user stopped ("jid/messageId": the chat with the bot and the
 * message whose reply is stopped). Both sets answer return code 0 in a base64 response in a result
 * child, as the IQ itself writes a reply; a request without its content or message is a bad request.
 * Registered by a test for each of NAMESPACES.
 */
public final class StandInAiAssistant implements StandInXmppServer.IqHandler {
    public static final String NS_CUSTOMER_ASK = "http://akey.im/protocol/xmpp/iq/customerask";
    public static final String NS_INTERCEPT_BOT_MSG = "http://akey.im/protocol/xmpp/iq/interceptbotmsg";
    public static final String[] NAMESPACES = {NS_CUSTOMER_ASK, NS_INTERCEPT_BOT_MSG};

    private final Map<String, List<String>> questions = new HashMap<>();
    private final Map<String, List<String>> stoppedReplies = new HashMap<>();

    /** What the user (bare JID) asked the assistant, in the order asked. */
    public synchronized List<String> getQuestions(String bareJid) {
        return new ArrayList<>(questions.getOrDefault(bareJid, new ArrayList<>()));
    }

    /** The replies the user (bare JID) stopped, each as "botJid/messageId". */
    public synchronized List<String> getStoppedReplies(String bareJid) {
        return new ArrayList<>(stoppedReplies.getOrDefault(bareJid, new ArrayList<>()));
    }

    @Override
    public synchronized XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement child = iq.getChildren().get(0);
        String user = fromJid.split("/")[0];
        if (!"set".equals(iq.attr("type"))) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        try {
            if (NS_CUSTOMER_ASK.equals(child.getNamespace())) {
                Akeychat.CustomerAskRequest request = Akeychat.CustomerAskRequest.parseFrom(decode(child.child("req")));
                if (!request.hasContent()) {
                    throw new StandInXmppServer.IqError("modify", "bad-request");
                }
                questions.computeIfAbsent(user, k -> new ArrayList<>()).add(request.getContent());
                return reply(child, Akeychat.CustomerAskResponse.newBuilder().setResult(ok()).build().toByteArray());
            }
            if (NS_INTERCEPT_BOT_MSG.equals(child.getNamespace())) {
                Akeychat.InterceptBotMsgRequest request = Akeychat.InterceptBotMsgRequest.parseFrom(
                        decode(child.child("req")));
                if (!request.hasJid() || !request.hasMessageId()) {
                    throw new StandInXmppServer.IqError("modify", "bad-request");
                }
                stoppedReplies.computeIfAbsent(user, k -> new ArrayList<>())
                        .add(request.getJid() + "/" + request.getMessageId());
                return reply(child, Akeychat.InterceptBotMsgResponse.newBuilder().setResult(ok()).build().toByteArray());
            }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        throw new StandInXmppServer.IqError("modify", "bad-request");
    }
}
