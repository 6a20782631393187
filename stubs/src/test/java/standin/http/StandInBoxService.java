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
 * inter-connection switch and the count of connection requests waiting, as
 * ak.im.module.BoxInfoBean reads them) and POST app/box_usermanagement/list (the box's members,
 * as BoxMemberListBean reads them). Both ask for the X-Access-Token of a signed-in user; without
 * one they are refused with return_code 401. It keeps the switch, the waiting requests and the
 * members a test gives it.
 */
public final class StandInBoxService implements StandInHttpServer.Service {

    private volatile boolean innerConnectOpen;
    private final AtomicInteger waitingRequests = new AtomicInteger();
    private final Map<String, String> members = new ConcurrentHashMap<>();

    public StandInBoxService on(StandInHttpServer server) {
        server.route("app/box_info", this);
        server.route("app/box_usermanagement/", this);
        return this;
    }

    public void setInnerConnectOpen(boolean open) {
        innerConnectOpen = open;
    }

    /** A server asks this box for a connection. */
    public void requestConnection() {
        waitingRequests.incrementAndGet();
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
            info.addProperty("last_connect_req_count", waitingRequests.get());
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
        return answer(404, "unknown box call " + path);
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
