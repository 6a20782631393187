// Stand-in for the complaint desks (test scope): the app server's (app.net.ComplaintApi.apply,
// multipart POST app/usercomplain) and the OSS center's, which the app turns to when the app
// server has none (applyOther, server/usercomplainbyapp), for the stand-in HTTP server.
package standin.http;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import standin.xmpp.StandInAccountService;
import standin.xmpp.StandInComplaintService;

/**
 * Keeps each complaint as it arrived: the desk it reached, its text fields (target, type, content,
 * md5s, ...) and its images (file name and bytes), and answers return_code 0. Registered at both
 * desks, or ({@link #onOssCenterOnly}) as for an app server without a complaint desk, whose
 * app/usercomplain the HTTP server then answers 404. Made with the XMPP server's complaint service,
 * it is one store with it: each complaint about a user (target_type "user", target_id) is kept there
 * too, as made by the complainer (username, or the user of the akeyid at the account service), so the
 * app's complaint history lists it.
 */
public final class StandInComplaintDesk implements StandInHttpServer.Service {
    public static final String APP_SERVER_PATH = "/app/usercomplain";
    public static final String OSS_CENTER_PATH = "/server/usercomplainbyapp";

    /** One image of a complaint. */
    public static final class Image {
        public final String fileName;
        public final byte[] bytes;

        Image(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** One complaint as a desk received it. */
    public static final class Complaint {
        /** APP_SERVER_PATH or OSS_CENTER_PATH. */
        public final String desk;
        public final Map<String, String> fields;
        public final List<Image> images;

        Complaint(String desk, Map<String, String> fields, List<Image> images) {
            this.desk = desk;
            this.fields = Collections.unmodifiableMap(fields);
            this.images = Collections.unmodifiableList(images);
        }
    }

    private final List<Complaint> complaints = new ArrayList<>();
    private final StandInComplaintService store;
    private final StandInAccountService accounts;

    public StandInComplaintDesk() {
        this(null, null);
    }

    /** Keeps complaints about users in store too, the complainer found by akeyid at accounts. */
    public StandInComplaintDesk(StandInComplaintService store, StandInAccountService accounts) {
        this.store = store;
        this.accounts = accounts;
    }

    /** Registers both desks on server. */
    public StandInComplaintDesk on(StandInHttpServer server) {
        server.route(APP_SERVER_PATH, this);
        server.route(OSS_CENTER_PATH, this);
        return this;
    }

    /** Registers only the OSS center's desk on server. */
    public StandInComplaintDesk onOssCenterOnly(StandInHttpServer server) {
        server.route(OSS_CENTER_PATH, this);
        return this;
    }

    /** The complaints received, in order. */
    public synchronized List<Complaint> getComplaints() {
        return new ArrayList<>(complaints);
    }

    /** Answers a complaint POST. */
    @Override
    public synchronized MockResponse serve(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (!"POST".equals(request.getMethod())) {
            return new MockResponse().setResponseCode(405);
        }
        List<StandInMultipart.Part> parts = StandInMultipart.parse(request.getHeader("Content-Type"),
                request.getBody().readByteArray());
        JsonObject result = new JsonObject();
        if (parts == null) {
            result.addProperty("return_code", 400);
            result.addProperty("description", "not a form");
        } else {
            Map<String, String> fields = new LinkedHashMap<>();
            List<Image> images = new ArrayList<>();
            for (StandInMultipart.Part part : parts) {
                if (part.fileName != null) {
                    images.add(new Image(part.fileName, part.body));
                } else {
                    fields.put(part.name, part.text());
                }
            }
            complaints.add(new Complaint(path, fields, images));
            if (store != null && "user".equals(fields.get("target_type"))) {
                String complainer = fields.containsKey("username") ? fields.get("username")
                        : accounts.userOfAccountId(fields.get("akeyid")).split("@")[0];
                store.complain(complainer, fields.get("target_id"), "submitted");
            }
            result.addProperty("return_code", 0);
            result.addProperty("description", "ok");
        }
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(new Buffer().write(result.toString().getBytes(StandardCharsets.UTF_8)));
    }
}
