package standin.http;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stands in for the discovery hosts: the enterprise discovery host (`<key>.<domain>:30149`,
 * GET app/get_server_https?server_domain=, answered with the Server configuration JSON that
 * ak.im.module.Server.loads reads) and the box discovery host (`<host>:33150`,
 * GET discovery?serverId=, answered with the BoxBean JSON: return_code, description, server_id,
 * host, port). It holds the servers and boxes a test gives it, by the domain the app asks for and by
 * server id; an unknown domain is answered 404, an unknown box with return_code 404.
 */
public final class StandInDiscoveryService implements StandInHttpServer.Service {

    private final Map<String, JsonObject> servers = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> boxes = new ConcurrentHashMap<>();

    /** Registers its routes on server. */
    public StandInDiscoveryService on(StandInHttpServer server) {
        server.route("app/get_server_https", this);
        server.route("discovery", this);
        return this;
    }

    /** The server configuration answered for domain (keys as Server.loads reads them). */
    public void holdServer(String domain, JsonObject serverConfig) {
        servers.put(domain.toLowerCase(), serverConfig);
    }

    /** The address of the box of serverId. */
    public void holdBox(String serverId, String host, int port) {
        JsonObject box = new JsonObject();
        box.addProperty("server_id", serverId);
        box.addProperty("host", host);
        box.addProperty("port", String.valueOf(port));
        boxes.put(serverId, box);
    }

    @Override
    public MockResponse serve(RecordedRequest request) {
        String path = StandInHttpServer.path(request);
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
        String domain = StandInHttpServer.query(request, "server_domain");
        JsonObject server = domain == null ? null : servers.get(domain.toLowerCase());
        if (server == null) {
            return new MockResponse().setResponseCode(404).setBody("no server for " + domain);
        }
        return StandInHttpServer.json(server);
    }
}
