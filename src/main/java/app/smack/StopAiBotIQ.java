package app.smack;

/**
 * Asks the server to stop the AI bot's reply to messageId in the chat with jid. The reply arrives
 * through InterceptBotMsgIQ's provider, so callers read it as an InterceptBotMsgIQ.
 */
public class StopAiBotIQ extends InterceptBotMsgIQ {
    public StopAiBotIQ(String jid, String messageId) {
        super(jid, messageId);
    }
}
