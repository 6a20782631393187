// Stand-in for the app server's record of users' applications over HTTP (test scope), for the
// stand-in HTTP server.
package standin.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stands in for the app server's application lookup (app.net.ApplyInfoApi: GET
 * app/queryapplyuserrequest?phonenumber=&id_card=): it keeps the applications made (by phone
 * number and ID number: group, applicant's name and sex, status "applying" / "assed" / "ejected",
 * the reviewer's suggestion, the request time in seconds) and the lookups asked, and answers
 * {return_code, description, apply_user_requests} with the applications of that phone and ID
 * number (none: an empty list).
 */
public final class StandInApplyRecords implements StandInHttpServer.Service {

    private final Map<String, List<JsonObject>> applications = new ConcurrentHashMap<>();
    private final List<String> lookups = new CopyOnWriteArrayList<>();

    public StandInApplyRecords on(StandInHttpServer server) {
        server.route("app/queryapplyuserrequest", this);
        return this;
    }

    /** An application made with this phone number and ID number. */
    public void apply(String phone, String idCard, String group, String name, String sex, String status,
                      String suggest, long requestTimeSeconds) {
        JsonObject application = new JsonObject();
        application.addProperty("group", group);
        application.addProperty("name", name);
        application.addProperty("sex", sex);
        application.addProperty("status", status);
        application.addProperty("suggest", suggest);
        application.addProperty("remark", "");
        application.addProperty("request_time_stamp", requestTimeSeconds);
        applications.computeIfAbsent(phone + "/" + idCard, key -> new CopyOnWriteArrayList<>()).add(application);
    }

    /** The lookups asked, as "phone/idCard", in the order asked. */
    public List<String> lookups() {
        return new ArrayList<>(lookups);
    }

    @Override
    public MockResponse serve(RecordedRequest request) {
        String key = StandInHttpServer.query(request, "phonenumber") + "/" + StandInHttpServer.query(request, "id_card");
        lookups.add(key);
        JsonArray list = new JsonArray();
        for (JsonObject application : applications.getOrDefault(key, new ArrayList<>())) {
            list.add(application);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("return_code", 0);
        answer.addProperty("description", "ok");
        answer.add("apply_user_requests", list);
        return StandInHttpServer.json(answer);
    }
}
