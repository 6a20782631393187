// Stand-in for the app's XMPP server (test scope): a small XMPP server over plain TCP on loopback,
// started in-process by tests. It keeps real state: the users the test registers with their
// passwords, the bound sessions, and messages for users who are not online; it ends a session it
// logs out (endSession).
package standin.xmpp;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Speaks what Smack's XMPPTCPConnection needs without TLS: stream header and features, SASL
 * "ASIM-E" (AsimSaslServer), resource binding, session, and IQs. IQs to the server are answered by
 * the handler registered for the namespace of their child (ping, session and roster from the
 * start); others get the error service-unavailable. Stanzas to another user go to that user's
 * session; messages to a user who is not online wait until the user's first presence. A test's
 * second party can sign in from inside the process (signInLocal) instead of over a socket.
 * Stanzas to an address of a service's domain (setServiceHandler) go to that service.
 */
public final class StandInXmppServer implements Closeable {
    private static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String NS_BIND = "urn:ietf:params:xml:ns:xmpp-bind";
    private static final String NS_SESSION = "urn:ietf:params:xml:ns:xmpp-session";
    private static final String NS_STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";
    private static final String NS_STREAMS = "urn:ietf:params:xml:ns:xmpp-streams";

    /** Answers an IQ get or set sent to the server: the child of the result, or null for an empty result. */
    public interface IqHandler {
        XmlElement handle(String fromJid, XmlElement iq) throws IqError;
    }

    /** Takes the stanzas sent to the addresses of a service's domain (e.g. the MUC service). */
    public interface ServiceHandler {
        void handle(String fromJid, XmlElement stanza) throws IOException;
    }

    /** Thrown by a handler: the IQ gets an error of that condition (RFC 6120 8.3.3). */
    public static final class IqError extends Exception {
        final String type;
        final String condition;

        public IqError(String type, String condition) {
            super(condition);
            this.type = type;
            this.condition = condition;
        }
    }

    private final String domain;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, IqHandler> iqHandlers = new ConcurrentHashMap<>();
    private final Map<String, ServiceHandler> services = new ConcurrentHashMap<>();
    /** Bound sessions by full JID. */
    private final Map<String, ClientSession> sessions = new ConcurrentHashMap<>();
    /** Messages for users without a session, by bare JID. */
    private final Map<String, List<XmlElement>> offline = new ConcurrentHashMap<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private volatile ServiceHandler presenceWatcher;
    private ServerSocket serverSocket;

    public StandInXmppServer(String domain) {
        this.domain = domain;
        setIqHandler("urn:xmpp:ping", (from, iq) -> null);
        setIqHandler(NS_SESSION, (from, iq) -> null);
        // No roster items are kept: the roster is empty.
        setIqHandler("jabber:iq:roster", (from, iq) -> {
            if ("set".equals(iq.attr("type"))) {
                throw new IqError("cancel", "not-allowed");
            }
            return new XmlElement("query").attr("xmlns", "jabber:iq:roster");
        });
    }

    /** Registers a user (the local part of its JID) with the password the client signs in with. */
    public void addUser(String username, String password) {
        passwords.put(username, password);
    }

    public void setIqHandler(String namespace, IqHandler handler) {
        iqHandlers.put(namespace, handler);
    }

    public void setServiceHandler(String serviceDomain, ServiceHandler handler) {
        services.put(serviceDomain, handler);
    }

    /** Sees each presence a user sends to another address before it goes on (e.g. subscriptions). */
    public void setPresenceWatcher(ServiceHandler watcher) {
        presenceWatcher = watcher;
    }

    /** Sends the stanza to the sessions of jid (full or bare); false when none is online. */
    public boolean deliver(String jid, XmlElement stanza) {
        List<ClientSession> targets = sessionsFor(jid);
        for (ClientSession target : targets) {
            try {
                target.send(stanza.toXml());
            } catch (IOException e) {
                target.end();
            }
        }
        return !targets.isEmpty();
    }

    /** The service of the domain of jid, or null. */
    private ServiceHandler serviceFor(String jid) {
        String b = bare(jid);
        return services.get(b.substring(b.indexOf('@') + 1));
    }

    /** Full JIDs of the bound sessions. */
    public List<String> getOnlineJids() {
        return new ArrayList<>(sessions.keySet());
    }

    /**
     * Ends the session of the full JID as a server ends a session it logs out: the stream error
     * policy-violation, then the stream closes; false when no such session is bound.
     */
    public boolean endSession(String fullJid) throws IOException {
        ClientSession session = sessions.remove(fullJid);
        if (session == null) {
            return false;
        }
        session.streamError("policy-violation");
        session.end();
        return true;
    }

    /**
     * Signs a registered user in from inside the process, without a socket (a test's second party):
     * the session is bound to username@domain/resource, and LocalClient sends its stanzas and takes
     * what the server delivers to it.
     */
    public LocalClient signInLocal(String username, String resource) {
        if (!passwords.containsKey(username)) {
            throw new IllegalArgumentException("no user " + username);
        }
        ClientSession session = new ClientSession(null);
        session.user = username;
        session.fullJid = username + "@" + domain + "/" + resource;
        sessions.put(session.fullJid, session);
        return new LocalClient(session);
    }

    /** A session signed in from inside the process (see signInLocal). */
    public final class LocalClient {
        private final ClientSession session;

        private LocalClient(ClientSession session) {
            this.session = session;
        }

        public String getJid() {
            return session.fullJid;
        }

        /** Sends one stanza (its XML) as this user, as a client would over its stream. */
        public void send(String stanzaXml) throws IOException {
            XmlElement stanza = new XmlStanzaReader(new StringReader(stanzaXml)).next();
            if (stanza == null) {
                throw new IOException("no stanza in " + stanzaXml);
            }
            session.handle(stanza);
        }

        /** The XML of the next stanza delivered to this user, or null after timeoutMillis. */
        public String next(long timeoutMillis) throws InterruptedException {
            return session.inbox.poll(timeoutMillis, TimeUnit.MILLISECONDS);
        }
    }

    /** Listens on 127.0.0.1 at a free port, which it returns. */
    public synchronized int start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "standin-xmpp-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    @Override
    public synchronized void close() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
        }
        for (Socket socket : sockets) {
            socket.close();
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                sockets.add(socket);
                Thread t = new Thread(new ClientSession(socket), "standin-xmpp-" + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String bare(String jid) {
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }

    /** The sessions a stanza to jid reaches: that full JID's, or every session of a bare JID. */
    private List<ClientSession> sessionsFor(String jid) {
        List<ClientSession> found = new ArrayList<>();
        if (jid.indexOf('/') >= 0) {
            ClientSession s = sessions.get(jid);
            if (s != null) {
                found.add(s);
            }
            return found;
        }
        for (ClientSession s : sessions.values()) {
            if (jid.equals(bare(s.fullJid))) {
                found.add(s);
            }
        }
        return found;
    }

    private final class ClientSession implements Runnable {
        /** Null for a session signed in from inside the process; what it is sent goes to inbox. */
        private final Socket socket;
        private final BlockingQueue<String> inbox = new LinkedBlockingQueue<>();
        private OutputStream out;
        private AsimSaslServer sasl;
        private String user;
        private String fullJid;
        private boolean available;

        ClientSession(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                out = socket.getOutputStream();
                XmlStanzaReader reader = new XmlStanzaReader(new BufferedReader(
                        new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)));
                XmlElement e;
                while ((e = reader.next()) != null) {
                    handle(e);
                }
                send("</stream:stream>");
            } catch (IOException e) {
                // The client went away.
            } finally {
                end();
            }
        }

        private void end() {
            if (fullJid != null) {
                sessions.remove(fullJid, this);
            }
            if (socket == null) {
                return;
            }
            sockets.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        private synchronized void send(String xml) throws IOException {
            if (socket == null) {
                inbox.add(xml);
                return;
            }
            out.write(xml.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        private void handle(XmlElement e) throws IOException {
            if ("stream:stream".equals(e.name)) {
                openStream();
                return;
            }
            String name = e.getLocalName();
            if (user == null) {
                if ("auth".equals(name)) {
                    auth(e);
                } else if ("response".equals(name) && sasl != null && !sasl.isFailed()) {
                    saslResponse(e);
                } else if ("abort".equals(name)) {
                    sasl = null;
                    send("<failure xmlns='" + NS_SASL + "'><aborted/></failure>");
                } else {
                    streamError("not-authorized");
                }
                return;
            }
            switch (name) {
                case "iq":
                    iq(e);
                    break;
                case "message":
                    message(e);
                    break;
                case "presence":
                    presence(e);
                    break;
                default:
                    streamError("unsupported-stanza-type");
            }
        }

        private void openStream() throws IOException {
            send("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='"
                    + UUID.randomUUID() + "' from='" + domain + "' version='1.0' xml:lang='en'>");
            if (user == null) {
                send("<stream:features><mechanisms xmlns='" + NS_SASL + "'><mechanism>" + AsimSaslServer.MECHANISM
                        + "</mechanism></mechanisms></stream:features>");
            } else {
                send("<stream:features><bind xmlns='" + NS_BIND + "'/><session xmlns='" + NS_SESSION
                        + "'/></stream:features>");
            }
        }

        private void auth(XmlElement e) throws IOException {
            if (!AsimSaslServer.MECHANISM.equals(e.attr("mechanism"))) {
                send("<failure xmlns='" + NS_SASL + "'><invalid-mechanism/></failure>");
                return;
            }
            sasl = new AsimSaslServer(domain, passwords);
            challenge(sasl.start());
        }

        private void saslResponse(XmlElement e) throws IOException {
            String text = e.getText().trim();
            String answer = text.isEmpty() || "=".equals(text) ? ""
                    : new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
            String next = sasl.respond(answer);
            if (next != null) {
                challenge(next);
                return;
            }
            user = sasl.getUser();
            sasl = null;
            send("<success xmlns='" + NS_SASL + "'/>");
        }

        private void challenge(String text) throws IOException {
            send("<challenge xmlns='" + NS_SASL + "'>"
                    + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "</challenge>");
        }

        private void streamError(String condition) throws IOException {
            send("<stream:error><" + condition + " xmlns='" + NS_STREAMS + "'/></stream:error></stream:stream>");
            if (socket != null) {
                socket.close();
            }
        }

        private void iq(XmlElement iq) throws IOException {
            String type = iq.attr("type");
            XmlElement child = iq.getChildren().isEmpty() ? null : iq.getChildren().get(0);
            if (fullJid == null) {
                if ("set".equals(type) && child != null && NS_BIND.equals(child.getNamespace())) {
                    bind(iq, child);
                } else {
                    iqError(iq, "auth", "not-authorized");
                }
                return;
            }
            String to = iq.attr("to");
            if (to != null && serviceFor(to) != null) {
                serviceFor(to).handle(fullJid, iq);
                return;
            }
            if (to != null && !to.equals(domain) && !to.equals(bare(fullJid))) {
                if (!route(iq, to) && ("get".equals(type) || "set".equals(type))) {
                    iqError(iq, "cancel", "service-unavailable");
                }
                return;
            }
            if (!"get".equals(type) && !"set".equals(type)) {
                return;
            }
            IqHandler handler = child == null ? null : iqHandlers.get(String.valueOf(child.getNamespace()));
            if (handler == null) {
                iqError(iq, "cancel", child == null ? "bad-request" : "service-unavailable");
                return;
            }
            XmlElement payload;
            try {
                payload = handler.handle(fullJid, iq);
            } catch (IqError error) {
                iqError(iq, error.type, error.condition);
                return;
            }
            XmlElement result = reply(iq, "result");
            if (payload != null) {
                result.add(payload);
            }
            send(result.toXml());
        }

        private void bind(XmlElement iq, XmlElement bind) throws IOException {
            XmlElement resource = bind.child("resource");
            String res = resource == null || resource.getText().trim().isEmpty()
                    ? UUID.randomUUID().toString() : resource.getText().trim();
            String jid = user + "@" + domain + "/" + res;
            ClientSession old = sessions.put(jid, this);
            fullJid = jid;
            if (old != null && old != this) {
                // The same resource signed in again: the older session ends with a conflict.
                old.fullJid = null;
                old.streamError("conflict");
            }
            XmlElement result = reply(iq, "result");
            result.add(new XmlElement("bind").attr("xmlns", NS_BIND).add(new XmlElement("jid").text(jid)));
            send(result.toXml());
        }

        private XmlElement reply(XmlElement iq, String type) {
            XmlElement reply = new XmlElement("iq").attr("type", type).attr("id", iq.attr("id"));
            reply.attr("from", iq.attr("to"));
            reply.attr("to", fullJid);
            return reply;
        }

        private void iqError(XmlElement iq, String errorType, String condition) throws IOException {
            XmlElement reply = reply(iq, "error");
            reply.add(new XmlElement("error").attr("type", errorType)
                    .add(new XmlElement(condition).attr("xmlns", NS_STANZAS)));
            send(reply.toXml());
        }

        /** Hands the stanza, from this session, to the sessions of to; false when none is online. */
        private boolean route(XmlElement stanza, String to) throws IOException {
            stanza.attr("from", fullJid);
            List<ClientSession> targets = sessionsFor(to);
            for (ClientSession target : targets) {
                try {
                    target.send(stanza.toXml());
                } catch (IOException e) {
                    target.end();
                }
            }
            return !targets.isEmpty();
        }

        private void message(XmlElement message) throws IOException {
            String to = message.attr("to");
            if (to == null) {
                return;
            }
            ServiceHandler service = serviceFor(to);
            if (service != null) {
                service.handle(fullJid, message);
                return;
            }
            if (!route(message, to)) {
                String bareTo = bare(to);
                String local = bareTo.indexOf('@') < 0 ? null : bareTo.substring(0, bareTo.indexOf('@'));
                if (local != null && passwords.containsKey(local)) {
                    offline.computeIfAbsent(bareTo, k -> new CopyOnWriteArrayList<>()).add(message);
                }
            }
        }

        private void presence(XmlElement presence) throws IOException {
            String to = presence.attr("to");
            if (to != null && serviceFor(to) != null) {
                serviceFor(to).handle(fullJid, presence);
                return;
            }
            if (to != null) {
                if (presenceWatcher != null) {
                    presenceWatcher.handle(fullJid, presence);
                }
                route(presence, to);
                return;
            }
            if (presence.attr("type") == null && !available) {
                available = true;
                List<XmlElement> waiting = offline.remove(bare(fullJid));
                if (waiting != null) {
                    for (XmlElement m : waiting) {
                        send(m.toXml());
                    }
                }
            }
        }
    }
}
