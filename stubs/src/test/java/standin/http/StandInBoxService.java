// Stand-in for a box's own app server (test scope): box info, its members and the server
// inter-connection requests and connections, for the stand-in HTTP server.
package standin.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stands in for a box's own app server (app.net.BoxApi): POST app/box_info (the box's
 * inter-connection switch and the count of connection requests not yet seen, as
 * ak.im.module.BoxInfoBean reads them), POST app/box_usermanagement/list (the box's members, as
 * BoxMemberListBean reads them), and the server inter-connection calls as ServerInfoReturn reads
 * them: POST server/inter_connection/get_info (the requests of other servers to this box:
 * "pending" while they wait for its answer, then "done" or "reject"), get_record_info (the box's
 * own requests to other servers: "applying", or "done" once connected) and clear/req_count (the
 * waiting requests are seen: the count drops to 0); and what DealAddBoxActivity sends: apply (a
 * request to a server the box knows, with its description and the two add-friend permissions),
 * operate (type done or reject, answering a pending request), cancel (an applying request), mod
 * (a connection's permissions) and delete (a connection, or "all" of them). A call for a server
 * id that it doesn't hold in that state is refused with return_code 404 and a description. Calls
 * ask for the X-Access-Token of a signed-in user; without one they are refused with return_code
 * 401. It keeps the switch, the servers, the requests, the connections and the members.
 */
public final class StandInBoxService implements StandInHttpServer.Service {

    private volatile boolean innerConnectOpen;
    private final AtomicInteger unseenRequests = new AtomicInteger();
    private final Map<String, String> members = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> waiting = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> records = new ConcurrentHashMap<>();
    private final Set<String> servers = ConcurrentHashMap.newKeySet();

    public StandInBoxService on(StandInHttpServer server) {
        server.route("app/box_info", this);
        server.route("app/box_usermanagement/", this);
        server.route("server/inter_connection/get_info", this);
        server.route("server/inter_connection/get_record_info", this);
        server.route("server/inter_connection/clear/req_count", this);
        for (String call : new String[]{"apply", "operate", "cancel", "mod", "delete"}) {
            server.route("server/inter_connection/" + call, this);
        }
        return this;
    }

    public void setInnerConnectOpen(boolean open) {
        innerConnectOpen = open;
    }

    /** Server serverId is one that this box can ask for a connection. */
    public void addServer(String serverId) {
        servers.add(serverId);
    }

    /** Server serverId asks this box for a connection, giving its reason. */
    public void requestConnection(String serverId, String reason) {
        servers.add(serverId);
        waiting.put(serverId, entry(serverId, reason, "true", "true", "pending"));
        unseenRequests.incrementAndGet();
    }

    /** Server serverId accepted this box's request: the two are connected. */
    public void connected(String serverId) {
        servers.add(serverId);
        records.put(serverId, entry(serverId, "", "true", "true", "done"));
    }

    private static JsonObject entry(String serverId, String reason, String selfAdd, String otherAdd, String status) {
        JsonObject entry = new JsonObject();
        entry.addProperty("server_id", serverId);
        entry.addProperty("description", reason);
        entry.addProperty("allow_self_add_friend", Boolean.parseBoolean(selfAdd));
        entry.addProperty("allow_other_add_friend", Boolean.parseBoolean(otherAdd));
        entry.addProperty("status", status);
        return entry;
    }

    /** The count of connection requests not yet seen. */
    public int unseenRequests() {
        return unseenRequests.get();
    }

    public void addMember(String userName, String nickname) {
        members.put(userName, nickname);
    }

    @Override
    public MockResponse serve(RecordedRequest request) {
        String token = request.getHeader("X-Access-Token");
        if (token == null || token.isEmpty()) {
            return answer(401, "not signed in");
        }
        String path = StandInHttpServer.path(request);
        if (path.equals("app/box_info")) {
            JsonObject info = new JsonObject();
            info.addProperty("license_innerconnect_open", innerConnectOpen);
            info.addProperty("last_connect_req_count", unseenRequests.get());
            JsonObject answer = answerObject(0, "ok");
            answer.add("server_info", info);
            return StandInHttpServer.json(answer);
        }
        if (path.equals("app/box_usermanagement/list")) {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> member : members.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("username", member.getKey());
                item.addProperty("nickname", member.getValue());
                list.add(item);
            }
            JsonObject answer = answerObject(0, "ok");
            answer.add("members", list);
            return StandInHttpServer.json(answer);
        }
        if (path.equals("server/inter_connection/get_info")) {
            return list(waiting);
        }
        if (path.equals("server/inter_connection/get_record_info")) {
            return list(records);
        }
        if (path.equals("server/inter_connection/clear/req_count")) {
            unseenRequests.set(0);
            return answer(0, "ok");
        }
        return connectionCall(path.substring(path.lastIndexOf('/') + 1), request);
    }

    /** apply, operate, cancel, mod and delete of server_id; refused when the box doesn't hold it so. */
    private synchronized MockResponse connectionCall(String call, RecordedRequest request) {
        String id = StandInHttpServer.query(request, "server_id");
        String selfAdd = StandInHttpServer.query(request, "allow_self_add_friend");
        String otherAdd = StandInHttpServer.query(request, "allow_other_add_friend");
        JsonObject pending = withStatus(waiting, id, "pending");
        JsonObject connection = withStatus(waiting, id, "done");
        Map<String, JsonObject> holder = connection != null ? waiting : records;
        if (connection == null) {
            connection = withStatus(records, id, "done");
        }
        if (call.equals("apply") && id != null && servers.contains(id) && connection == null) {
            records.put(id, entry(id, StandInHttpServer.query(request, "description"), selfAdd, otherAdd, "applying"));
        } else if (call.equals("operate") && pending != null) {
            waiting.put(id, entry(id, pending.get("description").getAsString(), selfAdd, otherAdd,
                    "done".equals(StandInHttpServer.query(request, "type")) ? "done" : "reject"));
        } else if (call.equals("cancel") && withStatus(records, id, "applying") != null) {
            records.remove(id);
        } else if (call.equals("mod") && connection != null) {
            holder.put(id, entry(id, connection.get("description").getAsString(), selfAdd, otherAdd, "done"));
        } else if (call.equals("delete") && "all".equals(id)) {
            waiting.values().removeIf(entry -> "done".equals(entry.get("status").getAsString()));
            records.values().removeIf(entry -> "done".equals(entry.get("status").getAsString()));
        } else if (call.equals("delete") && connection != null) {
            holder.remove(id);
        } else {
            return answer(404, "No server " + id + " to " + call + " here");
        }
        return answer(0, "ok");
    }

    private static JsonObject withStatus(Map<String, JsonObject> entries, String id, String status) {
        JsonObject entry = id == null ? null : entries.get(id);
        return entry != null && status.equals(entry.get("status").getAsString()) ? entry : null;
    }

    private static MockResponse list(Map<String, JsonObject> entries) {
        JsonArray list = new JsonArray();
        for (JsonObject entry : entries.values()) {
            list.add(entry);
        }
        JsonObject answer = answerObject(0, "ok");
        answer.add("list", list);
        return StandInHttpServer.json(answer);
    }

    private static JsonObject answerObject(int code, String description) {
        JsonObject answer = new JsonObject();
        answer.addProperty("return_code", code);
        answer.addProperty("description", description);
        return answer;
    }

    private static MockResponse answer(int code, String description) {
        return StandInHttpServer.json(answerObject(code, description));
    }
}
