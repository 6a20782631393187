package ak.worker;

import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smack.packet.Stanza;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Keeps the stanzas that could not be sent because there was no connection (receipts, destroy
 * notices, file messages) and sends them, in the order they were queued, once a connection has
 * been authenticated again.
 */
public class MessageReliabilityManager {
    private static final String TAG = "MessageReliabilityManager";

    private final ConcurrentLinkedQueue<Stanza> offlineMessages = new ConcurrentLinkedQueue<>();

    private final AbstractConnectionListener resendListener = new AbstractConnectionListener() {
        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
            sendOFFLineMessages(connection);
        }
    };

    private MessageReliabilityManager() {
        // every new connection gets the listener, so the queue is flushed after each login
        XMPPConnectionRegistry.addConnectionCreationListener(connection -> connection.addConnectionListener(resendListener));
        // and the current one, which may log in again after a reconnection
        XMPPConnection current = XMPPConnectionManager.Companion.getInstance().getConnection();
        if (current != null) current.addConnectionListener(resendListener);
    }

    private static class InstanceHolder {
        private static final MessageReliabilityManager INSTANCE = new MessageReliabilityManager();
    }

    public static MessageReliabilityManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Queues a stanza to be sent after the next successful login.
     */
    public void addOFFLineMessage(Stanza message) {
        if (message == null) return;
        Log.i(TAG, "add offline message:" + message.getStanzaId());
        offlineMessages.offer(message);
    }

    private void sendOFFLineMessages(XMPPConnection connection) {
        Stanza stanza;
        while ((stanza = offlineMessages.peek()) != null) {
            try {
                connection.sendStanza(stanza);
                offlineMessages.poll();
            } catch (Exception e) {
                // left in the queue for the next login
                Log.w(TAG, "resend offline message failed:" + e.getMessage());
                return;
            }
        }
    }
}
