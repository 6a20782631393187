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
 * <p>
 * A workflow a user has submitted for approvers ({@link #submitted}) is also served to the
 * approval details screen: GET app/workflow/details?workflowid= (as ak.im.module.ApprovalDetailsBean:
 * author, status, approvetype, seqno, data with the approvers, oprecord), POST
 * app/workflow/creator_progress?workflowid=&operate= (the creator withdraws it, "cancel", or
 * reminds the approvers, "notify": a second reminder is refused with return_code
 * {@link #ALREADY_REMINDED}) and POST app/workflow/signature?workflowid=&operate=accept with the
 * signature as text JSON {annotationList, key} (the next approver signs: kept with the key of the
 * uploaded picture; the last signature accepts the workflow).
 */
public final class StandInWorkflowService implements StandInHttpServer.Service {

    private static final Gson GSON = new Gson();
    /** The return code of a reminder the approvers were already given. */
    public static final int ALREADY_REMINDED = 536871617;

    private final Map<String, JsonObject> definitions = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> workflows = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    public StandInWorkflowService on(StandInHttpServer server) {
        server.route("app/workflow/definitions", this);
        server.route("app/workflow/create", this);
        server.route("app/workflow/operate", this);
        server.route("app/workflow/details", this);
        server.route("app/workflow/creator_progress", this);
        server.route("app/workflow/signature", this);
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

    /**
     * A workflow author has submitted for the approvers, in their order (step by step), with its
     * data (a JSON object); answers its id.
     */
    public String submitted(String author, String definitionId, String dataJson, String... approvers) {
        String id = "wf-" + nextId.getAndIncrement();
        Map<String, String> workflow = new ConcurrentHashMap<>();
        workflow.put("workflowdefineid", definitionId);
        workflow.put("data", dataJson);
        workflow.put("approvetype", "stepbystep");
        workflow.put("author", author);
        workflow.put("status", "processing");
        workflow.put("approvers", GSON.toJson(approvers));
        workflow.put("signed", "0");
        workflows.put(id, workflow);
        return id;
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
        if (path.equals("app/workflow/details")) {
            return details(StandInHttpServer.query(request, "workflowid"));
        }
        if (path.equals("app/workflow/creator_progress") || path.equals("app/workflow/signature")) {
            Map<String, String> workflow = workflows.get(String.valueOf(StandInHttpServer.query(request, "workflowid")));
            if (workflow == null) {
                return answer(404, "no such workflow");
            }
            return path.equals("app/workflow/signature")
                    ? sign(workflow, StandInHttpServer.bodyText(request))
                    : creatorProgress(workflow, StandInHttpServer.query(request, "operate"));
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

    private MockResponse details(String id) {
        Map<String, String> workflow = workflows.get(String.valueOf(id));
        if (workflow == null) {
            return answer(404, "no such workflow");
        }
        synchronized (workflow) {
            JsonArray approvers = GSON.fromJson(workflow.getOrDefault("approvers", "[]"), JsonArray.class);
            JsonObject data = GSON.fromJson(workflow.getOrDefault("data", "{}"), JsonObject.class);
            data.add("approvers", approvers);
            int signed = Integer.parseInt(workflow.getOrDefault("signed", "0"));
            JsonArray records = new JsonArray();
            JsonObject created = new JsonObject();
            created.addProperty("operator", workflow.getOrDefault("author", ""));
            created.addProperty("operate", "create");
            created.addProperty("operate_content", "");
            if (approvers.size() > 0) {
                created.addProperty("nextoperator", approvers.get(0).getAsString());
            }
            records.add(created);
            for (int i = 0; i < signed; i++) {
                JsonObject record = new JsonObject();
                record.addProperty("operator", approvers.get(i).getAsString());
                record.addProperty("operate", "accept");
                record.addProperty("operate_content", workflow.get("signature_" + i));
                record.addProperty("signature_img_key", workflow.get("signature_key_" + i));
                if (i + 1 < approvers.size()) {
                    record.addProperty("nextoperator", approvers.get(i + 1).getAsString());
                }
                records.add(record);
            }
            JsonObject bean = new JsonObject();
            bean.addProperty("workflowid", id);
            bean.addProperty("workflowdefineid", workflow.get("workflowdefineid"));
            bean.addProperty("author", workflow.getOrDefault("author", ""));
            bean.addProperty("status", workflow.getOrDefault("status", "processing"));
            bean.addProperty("approvetype", workflow.getOrDefault("approvetype", ""));
            bean.addProperty("seqno", records.size());
            bean.add("data", data);
            bean.add("oprecord", records);
            JsonObject answer = answerObject(0, "ok");
            answer.add("workflow", bean);
            return StandInHttpServer.json(answer);
        }
    }

    private MockResponse creatorProgress(Map<String, String> workflow, String operate) {
        synchronized (workflow) {
            if ("cancel".equals(operate)) {
                workflow.put("status", "canceled");
                workflow.put("operate", operate);
                return answer(0, "withdrawn");
            }
            if ("notify".equals(operate)) {
                if (workflow.containsKey("reminded")) {
                    return answer(ALREADY_REMINDED, "the approvers were already reminded");
                }
                workflow.put("reminded", "true");
                return answer(0, "reminded");
            }
            return answer(400, "unknown operation");
        }
    }

    private MockResponse sign(Map<String, String> workflow, String body) {
        synchronized (workflow) {
            JsonArray approvers = GSON.fromJson(workflow.getOrDefault("approvers", "[]"), JsonArray.class);
            int signed = Integer.parseInt(workflow.getOrDefault("signed", "0"));
            if (!"processing".equals(workflow.get("status")) || signed >= approvers.size()) {
                return answer(403, "not waiting for a signature");
            }
            JsonObject signature = GSON.fromJson(body, JsonObject.class);
            workflow.put("signature_" + signed, body);
            if (signature != null && signature.has("key")) {
                workflow.put("signature_key_" + signed, signature.get("key").getAsString());
            }
            workflow.put("signed", String.valueOf(signed + 1));
            if (signed + 1 == approvers.size()) {
                workflow.put("status", "accepted");
            }
            return answer(0, "signed");
        }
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
