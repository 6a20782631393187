// Stand-in for the app's XMPP server (test scope): its translation settings, answering the app's
// choice of the language received messages are translated into (app.smack.TranslateInfoSetIQ
// "translate_info_set"), for the stand-in XMPP server.
package standin.xmpp;

import static standin.xmpp.IqPayloads.decode;
import static standin.xmpp.IqPayloads.reply;
import static standin.xmpp.IqPayloads.result;

import com.asim.protobuf.Akeychat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the languages the server translates into and, per user (bare JID), the language the user's
 * received messages are translated into. A translate_info_set set with a language the server
 * translates into stores it for the user (return code 0, with the translate infos to sync);
 * another language is refused with UNSUPPORTED_LANGUAGE and the user's language stays. Replies
 * carry the IQ's base64 response in a result child. Registered by a test for each of NAMESPACES.
 */
public final class StandInTranslationService implements StandInXmppServer.IqHandler {
    public static final String NS_TRANSLATE_INFO_SET = "http://akey.im/protocol/xmpp/iq/translate_info_set";
    public static final String[] NAMESPACES = {NS_TRANSLATE_INFO_SET};
    /** The return code of a language the server does not translate into. */
    public static final int UNSUPPORTED_LANGUAGE = 404;

    private final Set<String> languages;
    private final Map<String, String> receiveLanguages = new HashMap<>();

    /** The server translates into the languages (keys such as "en", "zh-CN"). */
    public StandInTranslationService(String... languages) {
        this.languages = new LinkedHashSet<>(Arrays.asList(languages));
    }

    /** The language the user's received messages are translated into, or null when not set. */
    public synchronized String getReceiveLanguage(String bareJid) {
        return receiveLanguages.get(bareJid);
    }

    @Override
    public synchronized XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement child = iq.getChildren().get(0);
        String user = fromJid.split("/")[0];
        if (NS_TRANSLATE_INFO_SET.equals(child.getNamespace()) && "set".equals(iq.attr("type"))) {
            Akeychat.TranslateInfoSet request;
            try {
                request = Akeychat.TranslateInfoSet.parseFrom(decode(child.child("req")));
            } catch (Exception e) {
                throw new StandInXmppServer.IqError("modify", "bad-request");
            }
            Akeychat.TranslateInfoSetReponse.Builder response = Akeychat.TranslateInfoSetReponse.newBuilder();
            if (languages.contains(request.getReceiveMsgTranslateLang())) {
                receiveLanguages.put(user, request.getReceiveMsgTranslateLang());
                response.setResult(result(0, "ok"))
                        .setTransSyncResponse(Akeychat.TranslateInfosSyncResponse.getDefaultInstance());
            } else {
                response.setResult(result(UNSUPPORTED_LANGUAGE, "language not supported"));
            }
            return reply(child, response.build().toByteArray());
        }
        throw new StandInXmppServer.IqError("modify", "bad-request");
    }
}
