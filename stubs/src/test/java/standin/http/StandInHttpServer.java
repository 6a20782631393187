// Stand-in for the app's HTTPS servers (test scope): one MockWebServer on loopback, over TLS, that
// routes requests by path to the stand-in services a test registers.
package standin.http;

import com.google.gson.Gson;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stands in for the app's HTTPS servers: the app server (appsrv host/port of the Server), the
 * discovery and box-discovery hosts, the OSS center and the statistics host. One server on
 * 127.0.0.1 at a free port, over TLS; a test points the app's settings (the Server it holds,
 * AKCAppConfiguration's "u" values) at {@link #hostAndPort()}.
 * <p>
 * Requests go by path to the services a test registers ({@link #route}); the longest registered
 * prefix wins, an unknown path is answered 404. The services keep real state; nothing is canned.
 * <p>
 * TLS: the server's certificate (names 127.0.0.1, localhost and the names of the test run's hosts
 * file, jdk.net.hosts.file, which map to loopback) is made per server and signed by
 * a certificate authority of its own. The app checks it as it checks any server
 * (AkeyChatX509PrivateCA: the system trust, then SAN pinning); {@link #trustInJvm()} makes the
 * authority part of the JVM's trust store (javax.net.ssl.trustStore), which the system trust reads,
 * until {@link #close()}.
 */
public final class StandInHttpServer implements Closeable {

    /** Answers one request to the paths it is registered for. */
    public interface Service {
        MockResponse serve(RecordedRequest request) throws Exception;
    }

    private static final String[] TRUST_PROPERTIES = {
            "javax.net.ssl.trustStore", "javax.net.ssl.trustStoreType", "javax.net.ssl.trustStorePassword"};

    private static final Gson GSON = new Gson();

    private final MockWebServer server = new MockWebServer();
    private final HeldCertificate authority;
    /** Path prefix (without the leading slash) to service, longest first. */
    private final Map<String, Service> routes = new ConcurrentSkipListMap<>((a, b) ->
            a.length() != b.length() ? b.length() - a.length() : a.compareTo(b));
    private final Map<String, String> savedTrust = new LinkedHashMap<>();
    private File trustStore;

    public StandInHttpServer() {
        authority = new HeldCertificate.Builder()
                .certificateAuthority(0)
                .commonName("Stand-in CA")
                .build();
        HeldCertificate.Builder names = new HeldCertificate.Builder()
                .commonName("127.0.0.1")
                .addSubjectAlternativeName("127.0.0.1")
                .addSubjectAlternativeName("localhost");
        for (String name : hostsFileNames()) {
            names.addSubjectAlternativeName(name);
        }
        HeldCertificate certificate = names.signedBy(authority).build();
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(certificate, authority.certificate())
                .build();
        server.useHttps(serverCertificates.sslSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return StandInHttpServer.this.dispatch(request);
            }
        });
    }

    /** The names of the test run's hosts file (jdk.net.hosts.file, pom.xml), which map to loopback. */
    private static Set<String> hostsFileNames() {
        Set<String> names = new LinkedHashSet<>();
        String file = System.getProperty("jdk.net.hosts.file");
        if (file == null) {
            return names;
        }
        try {
            for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
                names.addAll(Arrays.asList(fields).subList(Math.min(1, fields.length), fields.length));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return names;
    }

    /** Sends requests whose path (without the leading slash) starts with pathPrefix to service. */
    public StandInHttpServer route(String pathPrefix, Service service) {
        routes.put(pathPrefix.startsWith("/") ? pathPrefix.substring(1) : pathPrefix, service);
        return this;
    }

    public StandInHttpServer start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    public int port() {
        return server.getPort();
    }

    /** "127.0.0.1:port", the form of the app's host settings. */
    public String hostAndPort() {
        return "127.0.0.1:" + server.getPort();
    }

    /** "https://127.0.0.1:port/". */
    public String baseUrl() {
        return "https://" + hostAndPort() + "/";
    }

    /**
     * Makes this server's certificate authority the JVM's trust store (a PKCS12 file named by
     * javax.net.ssl.trustStore), so that the system trust the app asks first accepts this server;
     * the former settings come back on close().
     */
    public StandInHttpServer trustInJvm() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("standin-ca", authority.certificate());
        trustStore = File.createTempFile("standin-trust", ".p12");
        try (OutputStream out = new FileOutputStream(trustStore)) {
            store.store(out, "standin".toCharArray());
        }
        for (String name : TRUST_PROPERTIES) {
            savedTrust.put(name, System.getProperty(name));
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        return this;
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
        for (Map.Entry<String, String> e : savedTrust.entrySet()) {
            if (e.getValue() == null) {
                System.clearProperty(e.getKey());
            } else {
                System.setProperty(e.getKey(), e.getValue());
            }
        }
        savedTrust.clear();
        if (trustStore != null) {
            trustStore.delete();
        }
    }

    private MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url == null ? "" : url.encodedPath().substring(1);
        for (Map.Entry<String, Service> route : routes.entrySet()) {
            if (path.startsWith(route.getKey())) {
                try {
                    return route.getValue().serve(request);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        }
        return new MockResponse().setResponseCode(404).setBody("no service for " + path);
    }

    // What services read from a request and how they answer.

    /** The request path without the leading slash and without the query. */
    public static String path(RecordedRequest request) {
        return request.getRequestUrl().encodedPath().substring(1);
    }

    public static String query(RecordedRequest request, String name) {
        return request.getRequestUrl().queryParameter(name);
    }

    /** The request body as text (the body stays readable). */
    public static String bodyText(RecordedRequest request) {
        return request.getBody().clone().readUtf8();
    }

    /** The fields of an application/x-www-form-urlencoded body, decoded. */
    public static Map<String, String> formFields(RecordedRequest request) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String body = bodyText(request);
        if (body.isEmpty()) {
            return fields;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8.name()),
                    URLDecoder.decode(value, StandardCharsets.UTF_8.name()));
        }
        return fields;
    }

    /** A 200 answer whose body is value as JSON (a String is sent as it is). */
    public static MockResponse json(Object value) {
        return json(200, value);
    }

    public static MockResponse json(int code, Object value) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(value instanceof String ? (String) value : GSON.toJson(value));
    }
}
