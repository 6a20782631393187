// Stand-in for the web sites the app's web screen opens (test scope): the pages and the files
// offered for download that a test puts at paths of the stand-in HTTP server, for the stand-in
// HTTP server.
package standin.http;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Serves the pages (text/html) and files (with a Content-Disposition name, sent in pieces of 1 KiB
 * so that a download's progress arrives in steps) put at paths under its prefix; any other path
 * under it is answered 404. Keeps the access token (X-Access-Token header) each request came
 * with, by path.
 */
public final class StandInWebPages implements StandInHttpServer.Service {
    private static final String TOKEN_HEADER = "X-Access-Token";

    private static final class Content {
        final String mime;
        final String fileName;
        final byte[] bytes;

        Content(String mime, String fileName, byte[] bytes) {
            this.mime = mime;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private final Map<String, Content> contents = new HashMap<>();
    private final Map<String, List<String>> tokens = new HashMap<>();

    /** Serves the requests of http under pathPrefix (e.g. "web/"). */
    public StandInWebPages on(StandInHttpServer http, String pathPrefix) {
        http.route(pathPrefix, this);
        return this;
    }

    /** A page (HTML) at path (without the leading slash). */
    public synchronized StandInWebPages putPage(String path, String html) {
        contents.put(path, new Content("text/html; charset=utf-8", null, html.getBytes(StandardCharsets.UTF_8)));
        return this;
    }

    /** A file offered for download at path (without the leading slash), named fileName. */
    public synchronized StandInWebPages putFile(String path, String fileName, String mime, byte[] bytes) {
        contents.put(path, new Content(mime, fileName, bytes));
        return this;
    }

    /** The access tokens the requests for path came with (null where a request had none). */
    public synchronized List<String> tokensFor(String path) {
        List<String> list = tokens.get(path);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    @Override
    public synchronized MockResponse serve(RecordedRequest request) {
        String path = StandInHttpServer.path(request);
        tokens.computeIfAbsent(path, p -> new ArrayList<>()).add(request.getHeader(TOKEN_HEADER));
        Content content = contents.get(path);
        if (content == null || !"GET".equals(request.getMethod())) {
            return new MockResponse().setResponseCode(404).setBody("no such page: " + path);
        }
        MockResponse response = new MockResponse()
                .setHeader("Content-Type", content.mime)
                .setBody(new Buffer().write(content.bytes));
        if (content.fileName != null) {
            response.setHeader("Content-Disposition", "attachment; filename=\"" + content.fileName + "\"")
                    .throttleBody(1024, 20, TimeUnit.MILLISECONDS);
        }
        return response;
    }
}
