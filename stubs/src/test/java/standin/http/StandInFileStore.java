// Stand-in for the app server's seaweedfs file store (test scope): the chunked upload the app
// makes through FileUtil.uploadFileToSeaweedSF (each chunk POSTed to app/seaweedfsupload/<chunk
// fid>, then the JSON manifest to app/seaweedfsupload/<fid>?cm=true) and the download of a stored
// file (GET app/seaweedfsdownload?fid=<fid>, with Range and Content-Disposition), for the stand-in
// HTTP server.
package standin.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Keeps what is uploaded: the fids it handed out (a file fid with one fid per chunk, through
 * {@link #assign}), the bytes of each chunk as they arrive, and each file whose manifest came in
 * (its name, mime and the chunks in order). A download puts the chunks of a stored file together
 * and serves the whole file or the asked range. A chunk to a fid not handed out, a manifest naming
 * chunks that have not arrived (or of another size) and an unknown fid are answered 404.
 */
public final class StandInFileStore implements StandInHttpServer.Service {
    public static final String UPLOAD_PATH = "/app/seaweedfsupload/";
    public static final String DOWNLOAD_PATH = "/app/seaweedfsdownload";

    /** A file whose manifest arrived. */
    public static final class StoredFile {
        public final String fid;
        public final String name;
        public final String mime;
        /** The chunk fids, in the order of the file. */
        public final List<String> chunkFids;
        public final byte[] bytes;

        StoredFile(String fid, String name, String mime, List<String> chunkFids, byte[] bytes) {
            this.fid = fid;
            this.name = name;
            this.mime = mime;
            this.chunkFids = Collections.unmodifiableList(chunkFids);
            this.bytes = bytes;
        }
    }

    /** The fids handed out for one upload. */
    public static final class Assignment {
        public final String fid;
        public final long chunkSize;
        public final List<String> chunkFids;

        Assignment(String fid, long chunkSize, List<String> chunkFids) {
            this.fid = fid;
            this.chunkSize = chunkSize;
            this.chunkFids = Collections.unmodifiableList(chunkFids);
        }
    }

    private final Map<String, Assignment> assigned = new HashMap<>();
    private final Map<String, byte[]> chunks = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private int nextKey = 0x1a2b;

    /**
     * Hands out a file fid and one chunk fid per chunkSize bytes of a file of size bytes (at
     * least one).
     */
    public synchronized Assignment assign(long size, long chunkSize) {
        long count = Math.max(1, (size + chunkSize - 1) / chunkSize);
        String fid = newFid();
        List<String> chunkFids = new ArrayList<>();
        for (long i = 0; i < count; i++) {
            chunkFids.add(newFid());
        }
        Assignment assignment = new Assignment(fid, chunkSize, chunkFids);
        assigned.put(fid, assignment);
        return assignment;
    }

    private String newFid() {
        return "3," + Integer.toHexString(nextKey++) + "c0de";
    }

    /** Registers its routes on server. */
    public StandInFileStore on(StandInHttpServer server) {
        server.route(UPLOAD_PATH, this);
        server.route(DOWNLOAD_PATH, this);
        return this;
    }

    /** The file stored under fid, or null. */
    public synchronized StoredFile file(String fid) {
        return files.get(fid);
    }

    /** Answers chunk and manifest uploads, and downloads. */
    @Override
    public MockResponse serve(RecordedRequest request) {
        String path = request.getPath();
        if ("POST".equals(request.getMethod()) && path.startsWith(UPLOAD_PATH)) {
            String fid = path.substring(UPLOAD_PATH.length());
            int query = fid.indexOf('?');
            boolean manifest = query >= 0 && fid.substring(query + 1).contains("cm=true");
            if (query >= 0) {
                fid = fid.substring(0, query);
            }
            List<StandInMultipart.Part> parts = StandInMultipart.parse(request.getHeader("Content-Type"),
                    request.getBody().readByteArray());
            StandInMultipart.Part file = StandInMultipart.part(parts, "file");
            if (file == null) {
                return json(400, error("no file part"));
            }
            return manifest ? storeManifest(fid, file) : storeChunk(fid, file);
        }
        if ("GET".equals(request.getMethod()) && path.startsWith(DOWNLOAD_PATH)) {
            String fid = request.getRequestUrl().queryParameter("fid");
            StoredFile stored = file(fid);
            if (stored == null) {
                return json(404, error("no file " + fid));
            }
            return download(stored, request.getHeader("Range"));
        }
        return json(404, error("no such request"));
    }

    private synchronized MockResponse storeChunk(String fid, StandInMultipart.Part file) {
        boolean handedOut = false;
        for (Assignment assignment : assigned.values()) {
            handedOut |= assignment.chunkFids.contains(fid);
        }
        if (!handedOut) {
            return json(404, error("fid " + fid + " not assigned"));
        }
        chunks.put(fid, file.body);
        JsonObject result = new JsonObject();
        result.addProperty("name", file.fileName);
        result.addProperty("size", file.body.length);
        result.addProperty("fid", fid);
        return json(201, result);
    }

    private synchronized MockResponse storeManifest(String fid, StandInMultipart.Part file) {
        Assignment assignment = assigned.get(fid);
        if (assignment == null) {
            return json(404, error("fid " + fid + " not assigned"));
        }
        JsonObject manifest = JsonParser.parseString(file.text()).getAsJsonObject();
        JsonArray list = manifest.getAsJsonArray("chunks");
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        List<String> order = new ArrayList<>();
        for (JsonElement element : list) {
            JsonObject chunk = element.getAsJsonObject();
            String chunkFid = chunk.get("fid").getAsString();
            byte[] bytes = chunks.get(chunkFid);
            if (!assignment.chunkFids.contains(chunkFid) || bytes == null
                    || bytes.length != chunk.get("size").getAsLong()
                    || whole.size() != chunk.get("offset").getAsLong()) {
                return json(404, error("chunk " + chunkFid + " missing"));
            }
            whole.write(bytes, 0, bytes.length);
            order.add(chunkFid);
        }
        if (whole.size() != manifest.get("size").getAsLong()) {
            return json(400, error("size does not match the chunks"));
        }
        StoredFile stored = new StoredFile(fid, manifest.get("name").getAsString(),
                manifest.get("mime").getAsString(), order, whole.toByteArray());
        files.put(fid, stored);
        JsonObject result = new JsonObject();
        result.addProperty("name", stored.name);
        result.addProperty("size", stored.bytes.length);
        result.addProperty("fid", fid);
        return json(201, result);
    }

    private static MockResponse download(StoredFile stored, String range) {
        byte[] bytes = stored.bytes;
        int from = 0;
        int to = bytes.length - 1;
        int code = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring("bytes=".length()).split("-", -1);
            from = Integer.parseInt(ends[0].trim());
            if (ends.length > 1 && !ends[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(ends[1].trim()));
            }
            if (from > to) {
                return new MockResponse().setResponseCode(416)
                        .setHeader("Content-Range", "bytes */" + bytes.length);
            }
            code = 206;
        }
        MockResponse response = new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", stored.mime)
                .setHeader("Content-Disposition", "attachment; filename=\"" + stored.name + "\"")
                .setBody(new Buffer().write(bytes, from, to - from + 1));
        if (code == 206) {
            response.setHeader("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        return response;
    }

    private static JsonObject error(String text) {
        JsonObject error = new JsonObject();
        error.addProperty("error", text);
        return error;
    }

    private static MockResponse json(int code, JsonObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json")
                .setBody(new Buffer().write(body.toString().getBytes(StandardCharsets.UTF_8)));
    }
}
