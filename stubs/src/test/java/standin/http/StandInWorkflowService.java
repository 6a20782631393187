// Stand-in for the app server's workflow (approval) calls over HTTP (test scope), for the stand-in
// HTTP server.
package standin.http;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stands in for the app server's workflow (approval) calls of network.AKAPI:
 * GET app/workflow/definitions?md5= (the definitions as ak.im.module.WorkflowData: is_same when
 * the app's md5 is the current one, else result_md5, workflow_list and json_data, the text the app
 * stores), POST app/workflow/create (workflowdefineid, data, approvetype; answers the new
 * workflowid) and POST app/workflow/operate (workflowid, operate). It keeps the definitions a test
 * gives and the workflows created, with their data, approval type and the operations done on
 * them; an unknown definition or workflow is refused with return_code 404.
 */
public final class StandInWorkflowService implements StandInHttpServer.Service {

    private static final Gson GSON = new Gson();

    private final Map<String, JsonObject> definitions = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> workflows = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    public StandInWorkflowService on(StandInHttpServer server) {
        server.route("app/workflow/definitions", this);
        server.route("app/workflow/create", this);
        server.route("app/workflow/operate", this);
        return this;
    }

    /**
     * A workflow definition with text fields; each field is {id, name, required}, given as
     * id, name, "required"/"optional" triples.
     */
    public synchronized void define(String id, String name, String... fieldTriples) {
        JsonObject fields = new JsonObject();
        for (int i = 0; i + 2 < fieldTriples.length; i += 3) {
            JsonObject field = new JsonObject();
            field.addProperty("id", fieldTriples[i]);
            field.addProperty("name", fieldTriples[i + 1]);
            field.addProperty("type", "input");
            field.addProperty("isRequired", "required".equals(fieldTriples[i + 2]));
            fields.add(fieldTriples[i], field);
        }
        JsonObject definition = new JsonObject();
        definition.addProperty("id", id);
        definition.addProperty("name", name);
        definition.add("fields", fields);
        definitions.put(id, definition);
    }

    /** The definition is withdrawn: applications for it are refused. */
    public synchronized void withdraw(String id) {
        definitions.remove(id);
    }

    /** The workflow created under id (workflowdefineid, data, approvetype, operate), or null. */
    public Map<String, String> workflow(String id) {
        return workflows.get(id);
    }

    /** The workflows created, by id. */
    public Map<String, Map<String, String>> workflows() {
        return workflows;
    }

    @Override
    public MockResponse serve(RecordedRequest request) throws Exception {
        String path = StandInHttpServer.path(request);
        if (path.equals("app/workflow/definitions")) {
            return definitions(StandInHttpServer.query(request, "md5"));
        }
        Map<String, String> form = StandInHttpServer.formFields(request);
        if (path.equals("app/workflow/create")) {
            String definition = form.get("workflowdefineid");
            if (definition == null || !definitions.containsKey(definition)) {
                return answer(404, "no such workflow definition");
            }
            String id = "wf-" + nextId.getAndIncrement();
            workflows.put(id, new ConcurrentHashMap<>(form));
            JsonObject answer = answerObject(0, "created");
            answer.addProperty("workflowid", id);
            return StandInHttpServer.json(answer);
        }
        if (path.equals("app/workflow/operate")) {
            Map<String, String> workflow = workflows.get(String.valueOf(form.get("workflowid")));
            if (workflow == null) {
                return answer(404, "no such workflow");
            }
            workflow.put("operate", String.valueOf(form.get("operate")));
            return answer(0, "done");
        }
        return new MockResponse().setResponseCode(404);
    }

    private synchronized MockResponse definitions(String md5) throws Exception {
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject definition : definitions.values()) {
            list.add(definition);
        }
        data.add("workflow_list", list);
        String current = md5Of(GSON.toJson(list));
        data.addProperty("result_md5", current);
        JsonObject answer = answerObject(0, "ok");
        if (current.equals(md5)) {
            answer.addProperty("is_same", true);
            return StandInHttpServer.json(answer);
        }
        answer.addProperty("is_same", false);
        answer.addProperty("result_md5", current);
        answer.add("workflow_list", list);
        answer.addProperty("json_data", GSON.toJson(data));
        return StandInHttpServer.json(answer);
    }

    private static String md5Of(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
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
