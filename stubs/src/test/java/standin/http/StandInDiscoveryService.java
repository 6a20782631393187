// Stand-in for the discovery hosts (test scope): enterprise and box discovery and the discovery
// nodes, for the stand-in HTTP server.
package standin.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stands in for the discovery hosts: the enterprise discovery host (`<key>.<domain>:30149`; in test
 * runs `<key>` + {@link #SUFFIX} at this server's port, the "discover" setting naming the suffix and
 * port, GET app/get_server_https?server_domain=, answered with the Server configuration JSON that
 * ak.im.module.Server.loads reads), the box discovery host (`<host>:33150`,
 * GET discovery?serverId=, answered with the BoxBean JSON: return_code, description, server_id,
 * host, port), and the discovery nodes that AKCDiscoverManager asks: the nodes configuration file
 * (GET configuration/nodes_config, app.net.DiscoverResult: this server is the one node) and the
 * node's search (GET app/discover/parse?search_key=, an AKCDiscoverInstance whose access node is
 * this server, and the XMPP access node a test names with {@link #xmppAt}). It holds the servers and
 * boxes a test gives it, by the domain or search key the app asks for (a discovery host
 * `<key>` + SUFFIX, with or without its port, stands for `<key>`) and by server id; an unknown domain is answered 404 (a
 * search: code 65539, no such server), an unknown box with return_code 404.
 */
public final class StandInDiscoveryService implements StandInHttpServer.Service {
    /** What the discovery hosts of the test run end in (their names are in stubs/src/test/standin.hosts). */
    public static final String SUFFIX = ".discovery.standin.test";

    private final Map<String, JsonObject> servers = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> boxes = new ConcurrentHashMap<>();
    private StandInHttpServer server;
    private JsonObject xmppNode;

    /** Registers its routes on server. */
    public StandInDiscoveryService on(StandInHttpServer server) {
        this.server = server;
        server.route("app/get_server_https", this);
        server.route("discovery", this);
        server.route("configuration/nodes_config", this);
        server.route("app/discover/parse", this);
        return this;
    }

    /** The server configuration answered for domain (keys as Server.loads reads them). */
    public void holdServer(String domain, JsonObject serverConfig) {
        servers.put(domain.toLowerCase(), serverConfig);
    }

    /** The XMPP server's address, answered beside this server as the servers' XMPP access node. */
    public StandInDiscoveryService xmppAt(String host, int port) {
        xmppNode = new JsonObject();
        xmppNode.addProperty("node_id", "node-xmpp");
        xmppNode.addProperty("node_type", "xmpp");
        xmppNode.addProperty("host", host);
        xmppNode.addProperty("port", port);
        return this;
    }

    /** The address of the box of serverId. */
    public void holdBox(String serverId, String host, int port) {
        JsonObject box = new JsonObject();
        box.addProperty("server_id", serverId);
        box.addProperty("host", host);
        box.addProperty("port", String.valueOf(port));
        boxes.put(serverId, box);
    }

    /** The key a domain or search key stands for: a discovery host `<id>` + SUFFIX (and a port) is `<id>`. */
    private static String keyOf(String domain) {
        String host = domain == null ? null : domain.toLowerCase().replaceAll(":\\d+$", "");
        return host != null && host.endsWith(SUFFIX) ? host.substring(0, host.length() - SUFFIX.length()) : domain;
    }

    @Override
    public MockResponse serve(RecordedRequest request) {
        String path = StandInHttpServer.path(request);
        if (path.equals("configuration/nodes_config")) {
            JsonObject node = new JsonObject();
            node.addProperty("id", "node-1");
            node.addProperty("host", "127.0.0.1");
            node.addProperty("port", server.port());
            node.addProperty("type", "parse");
            JsonArray nodes = new JsonArray();
            nodes.add(node);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.addProperty("message", "ok");
            answer.add("data", nodes);
            return StandInHttpServer.json(answer);
        }
        if (path.equals("app/discover/parse")) {
            String key = keyOf(StandInHttpServer.query(request, "search_key"));
            JsonObject answer = new JsonObject();
            if (key == null || !servers.containsKey(key.toLowerCase())) {
                answer.addProperty("code", 65539);
                answer.addProperty("message", "no server for " + key);
                return StandInHttpServer.json(answer);
            }
            JsonObject access = new JsonObject();
            access.addProperty("node_id", "node-1");
            access.addProperty("node_type", "appsrv");
            access.addProperty("host", "127.0.0.1");
            access.addProperty("port", server.port());
            JsonArray accessNodes = new JsonArray();
            accessNodes.add(access);
            if (xmppNode != null) {
                accessNodes.add(xmppNode);
            }
            JsonObject instance = new JsonObject();
            instance.addProperty("server_id", key.toLowerCase());
            instance.add("server_net_info", accessNodes);
            instance.addProperty("best_access_server_net_info", 0);
            instance.addProperty("node_id", "node-1");
            answer.addProperty("code", 0);
            answer.addProperty("message", "ok");
            answer.add("data", instance);
            return StandInHttpServer.json(answer);
        }
        if (path.startsWith("discovery")) {
            String serverId = StandInHttpServer.query(request, "serverId");
            JsonObject box = serverId == null ? null : boxes.get(serverId);
            JsonObject answer = new JsonObject();
            if (box == null) {
                answer.addProperty("return_code", 404);
                answer.addProperty("description", "no box " + serverId);
                return StandInHttpServer.json(answer);
            }
            answer = box.deepCopy();
            answer.addProperty("return_code", 0);
            answer.addProperty("description", "ok");
            return StandInHttpServer.json(answer);
        }
        String domain = keyOf(StandInHttpServer.query(request, "server_domain"));
        JsonObject server = domain == null ? null : servers.get(domain.toLowerCase());
        if (server == null) {
            return new MockResponse().setResponseCode(404).setBody("no server for " + domain);
        }
        return StandInHttpServer.json(server);
    }
}
