// Stand-in for the statistics host's upgrade strategies (test scope): the app's update check
// (network.AKAPI.getUpdateRole, POST app/upgrade_strategy), for the stand-in HTTP server.
package standin.http;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Keeps the versions released for each product type (the latest one with its strategy id) and
 * every query it was asked (the form fields). A query whose current_version is lower than the
 * latest release of its product_type is answered with that release (upgrade 1, target_version,
 * last_version the asker's version, upgrade_strategy_id); any other with upgrade 0. Answers are
 * network.UpdateRoleResponse JSON with return_code 0; a query without current_version or
 * product_type gets return_code 400.
 */
public final class StandInUpgradeService implements StandInHttpServer.Service {
    public static final String PATH = "app/upgrade_strategy";

    private static final class Release {
        final String version;
        final long strategyId;

        Release(String version, long strategyId) {
            this.version = version;
            this.strategyId = strategyId;
        }
    }

    private final Map<String, Release> latest = new HashMap<>();
    private final List<Map<String, String>> queries = new ArrayList<>();

    public StandInUpgradeService on(StandInHttpServer server) {
        server.route(PATH, this);
        return this;
    }

    /** Releases version for productType under the strategy id. */
    public synchronized void release(String productType, String version, long strategyId) {
        latest.put(productType, new Release(version, strategyId));
    }

    /** The queries asked, in order. */
    public synchronized List<Map<String, String>> queries() {
        return new ArrayList<>(queries);
    }

    @Override
    public synchronized MockResponse serve(RecordedRequest request) throws Exception {
        Map<String, String> query = StandInHttpServer.formFields(request);
        queries.add(query);
        JsonObject answer = new JsonObject();
        String current = query.get("current_version");
        String productType = query.get("product_type");
        if (current == null || productType == null) {
            answer.addProperty("return_code", 400);
            answer.addProperty("description", "current_version and product_type are required");
            return StandInHttpServer.json(answer.toString());
        }
        JsonObject update = new JsonObject();
        Release release = latest.get(productType);
        if (release != null && compare(current, release.version) < 0) {
            update.addProperty("upgrade", 1);
            update.addProperty("target_version", release.version);
            update.addProperty("last_version", current);
            update.addProperty("upgrade_strategy_id", release.strategyId);
        } else {
            update.addProperty("upgrade", 0);
        }
        answer.addProperty("return_code", 0);
        answer.addProperty("description", "ok");
        answer.add("update", update);
        return StandInHttpServer.json(answer.toString());
    }

    /** Dotted versions compared part by part as numbers (a missing or non-numeric part counts 0). */
    private static int compare(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int c = Long.compare(part(pa, i), part(pb, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String digits = parts[i].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
