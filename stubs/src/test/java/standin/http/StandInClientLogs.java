// Stand-in for the OSS center's client-log desk (test scope): the feedback the app sends with the
// address of its uploaded log archive (app.net.FeedbackApi, POST oss/server/upload_client_log), for
// the stand-in HTTP server.
package standin.http;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Keeps each feedback as it arrived (enterprise, user, device and product type, module, resource,
 * description and log address, all query parameters of the POST) and answers return_code 0.
 */
public final class StandInClientLogs implements StandInHttpServer.Service {
    public static final String PATH = "/oss/server/upload_client_log";

    /** One feedback as the desk received it. */
    public static final class Feedback {
        public final String enterpriseId;
        public final String username;
        public final String deviceType;
        public final String productType;
        public final String module;
        public final String resource;
        public final String description;
        public final String logUrl;

        Feedback(HttpUrl url) {
            enterpriseId = url.queryParameter("enterprise_id");
            username = url.queryParameter("username");
            deviceType = url.queryParameter("device_type");
            productType = url.queryParameter("product_type");
            module = url.queryParameter("module");
            resource = url.queryParameter("resource");
            description = url.queryParameter("description");
            logUrl = url.queryParameter("log_url");
        }
    }

    private final List<Feedback> feedback = new ArrayList<>();

    /** Registers its route on server. */
    public StandInClientLogs on(StandInHttpServer server) {
        server.route(PATH, this);
        return this;
    }

    /** The feedback received, in order. */
    public synchronized List<Feedback> getFeedback() {
        return new ArrayList<>(feedback);
    }

    /** Answers the feedback POST. */
    @Override
    public synchronized MockResponse serve(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        if (!"POST".equals(request.getMethod())) {
            return new MockResponse().setResponseCode(405);
        }
        feedback.add(new Feedback(url));
        JsonObject result = new JsonObject();
        result.addProperty("return_code", 0);
        result.addProperty("description", "ok");
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(new Buffer().write(result.toString().getBytes(StandardCharsets.UTF_8)));
    }
}
