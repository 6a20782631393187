// Stand-in for a box's own app server (test scope): box info, its members and the server
// inter-connection requests, for the stand-in HTTP server.
package standin.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stands in for a box's own app server (app.net.BoxApi): POST app/box_info (the box's
 * inter-connection switch and the count of connection requests not yet seen, as
 * ak.im.module.BoxInfoBean reads them), POST app/box_usermanagement/list (the box's members, as
 * BoxMemberListBean reads them), and the server inter-connection calls as ServerInfoReturn reads
 * them: POST server/inter_connection/get_info (the requests of other servers waiting for this
 * box's answer), get_record_info (the box's own requests to other servers) and
 * clear/req_count (the waiting requests are seen: the count drops to 0). Calls ask for the
 * X-Access-Token of a signed-in user; without one they are refused with return_code 401. It keeps
 * the switch, the requests and the members a test gives it.
 */
public final class StandInBoxService implements StandInHttpServer.Service {

    private volatile boolean innerConnectOpen;
    private final AtomicInteger unseenRequests = new AtomicInteger();
    private final Map<String, String> members = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> waiting = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> records = new ConcurrentHashMap<>();

    public StandInBoxService on(StandInHttpServer server) {
        server.route("app/box_info", this);
        server.route("app/box_usermanagement/", this);
        server.route("server/inter_connection/get_info", this);
        server.route("server/inter_connection/get_record_info", this);
        server.route("server/inter_connection/clear/req_count", this);
        return this;
    }

    public void setInnerConnectOpen(boolean open) {
        innerConnectOpen = open;
    }

    /** Server serverId asks this box for a connection, giving its reason. */
    public void requestConnection(String serverId, String reason) {
        JsonObject request = new JsonObject();
        request.addProperty("server_id", serverId);
        request.addProperty("description", reason);
        request.addProperty("allow_self_add_friend", true);
        request.addProperty("allow_other_add_friend", true);
        request.addProperty("status", "wait");
        waiting.put(serverId, request);
        unseenRequests.incrementAndGet();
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
        return answer(404, "unknown box call " + path);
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
