// Stand-in for the qiniu cloud store's form upload (test scope): the multipart POST that the app's
// upload.FileUploadClient sends to the server's qiniu_upload_url_prefix.
package standin.http;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Keeps the files uploaded to it by key, with the token each came with. An upload is a multipart
 * form with the fields token, key and file (and the extra params); it is answered with the JSON
 * that ak.im.module.Attachment.loads reads: key, hash (MD5 of the bytes, hex) and size. An upload
 * without a token is refused as qiniu does, 401 with {"error": ...}.
 */
public final class StandInQiniuStore implements StandInHttpServer.Service {
    public static final String PATH = "qiniu/upload";

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    /** Registers its route on server. */
    public StandInQiniuStore on(StandInHttpServer server) {
        server.route(PATH, this);
        return this;
    }

    /** The upload URL to give the app (the Server's qiniu_upload_url_prefix). */
    public static String uploadUrl(StandInHttpServer server) {
        return server.baseUrl() + PATH;
    }

    public byte[] getFile(String key) {
        return files.get(key);
    }

    public String getToken(String key) {
        return tokens.get(key);
    }

    @Override
    public MockResponse serve(RecordedRequest request) throws Exception {
        String contentType = request.getHeader("Content-Type");
        String boundary = contentType == null || !contentType.contains("boundary=") ? null
                : contentType.substring(contentType.indexOf("boundary=") + 9);
        Map<String, byte[]> parts = new ConcurrentHashMap<>();
        if (boundary != null) {
            // ISO-8859-1 keeps each byte as one char, so the file's bytes come back unchanged.
            String body = request.getBody().clone().readString(StandardCharsets.ISO_8859_1);
            for (String part : body.split("--" + boundary)) {
                int headerEnd = part.indexOf("\r\n\r\n");
                int nameAt = part.indexOf("name=\"");
                if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                    continue;
                }
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                String value = part.substring(headerEnd + 4, part.length() - 2);
                parts.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
        byte[] file = parts.get("file");
        JsonObject answer = new JsonObject();
        if (token.isEmpty()) {
            answer.addProperty("error", "bad token");
            return StandInHttpServer.json(401, answer);
        }
        if (key == null || file == null) {
            answer.addProperty("error", "no file");
            return StandInHttpServer.json(400, answer);
        }
        files.put(key, file);
        tokens.put(key, token);
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(file)) {
            hash.append(String.format("%02x", b));
        }
        answer.addProperty("key", key);
        answer.addProperty("hash", hash.toString());
        answer.addProperty("size", String.valueOf(file.length));
        return StandInHttpServer.json(answer);
    }
}
