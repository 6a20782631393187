// Stand-in for the image check (test scope): the app server's signing of a check
// (app.net.ImageCheckApi.getImageToken, GET app/image_check/get_sign) and the check service it
// names (checkImage, multipart POST api/open with X-sign and X-sign-ts), for the stand-in HTTP
// server.
package standin.http;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The app server signs a check (a sign and its ts, kept) and names the check service's address;
 * the service takes only a sign it was given with its ts (otherwise code 401), and judges each
 * image by the images it holds as not allowed (by MD5): one of them gets code 501, any other 200.
 * It keeps each image it judged.
 */
public final class StandInImageCheck implements StandInHttpServer.Service {
    public static final String SIGN_PATH = "/app/image_check/get_sign";
    public static final String CHECK_PATH = "/api/open";

    /** One image the service judged. */
    public static final class Checked {
        public final String fileName;
        public final byte[] bytes;
        public final int code;

        Checked(String fileName, byte[] bytes, int code) {
            this.fileName = fileName;
            this.bytes = bytes;
            this.code = code;
        }
    }

    private final String address;
    private final Map<String, String> signs = new HashMap<>();
    private final Set<String> banned = new HashSet<>();
    private final List<Checked> checked = new ArrayList<>();

    /** address: the check service's base URL ("https://host:port/") that the signing names. */
    public StandInImageCheck(String address) {
        this.address = address;
    }

    /** Registers the signing and the check service on server. */
    public StandInImageCheck on(StandInHttpServer server) {
        server.route(SIGN_PATH, this);
        server.route(CHECK_PATH, this);
        return this;
    }

    /** The service holds this image as not allowed. */
    public synchronized void ban(byte[] image) {
        banned.add(md5(image));
    }

    /** The images judged, in order. */
    public synchronized List<Checked> getChecked() {
        return new ArrayList<>(checked);
    }

    /** Answers the signing and the check. */
    @Override
    public synchronized MockResponse serve(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        if ("GET".equals(request.getMethod()) && SIGN_PATH.equals(url.encodedPath())) {
            String sign = UUID.randomUUID().toString().replace("-", "");
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            signs.put(sign, ts);
            JsonObject result = new JsonObject();
            result.addProperty("return_code", 0);
            result.addProperty("description", "ok");
            result.addProperty("address", address);
            result.addProperty("sign", sign);
            result.addProperty("ts", ts);
            return json(result);
        }
        if ("POST".equals(request.getMethod()) && CHECK_PATH.equals(url.encodedPath())) {
            JsonObject result = new JsonObject();
            String sign = request.getHeader("X-sign");
            if (sign == null || !signs.containsKey(sign) || !signs.get(sign).equals(request.getHeader("X-sign-ts"))) {
                result.addProperty("code", 401);
                result.addProperty("message", "bad sign");
                return json(result);
            }
            List<StandInMultipart.Part> parts = StandInMultipart.parse(request.getHeader("Content-Type"),
                    request.getBody().readByteArray());
            StandInMultipart.Part file = StandInMultipart.part(parts, "file");
            StandInMultipart.Part api = StandInMultipart.part(parts, "api");
            if (file == null || api == null || !"imageRecognition".equals(api.text())) {
                result.addProperty("code", 400);
                result.addProperty("message", "no image");
                return json(result);
            }
            int code = banned.contains(md5(file.body)) ? 501 : 200;
            checked.add(new Checked(file.fileName, file.body, code));
            result.addProperty("code", code);
            result.addProperty("message", code == 200 ? "pass" : "not allowed");
            return json(result);
        }
        return new MockResponse().setResponseCode(405);
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(new Buffer().write(body.toString().getBytes(StandardCharsets.UTF_8)));
    }
}
