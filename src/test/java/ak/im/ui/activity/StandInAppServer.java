package ak.im.ui.activity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.uitls.AKCAppConfiguration;
import standin.http.StandInHttpServer;

/**
 * The server settings a signed-in app holds, as the server's configuration gives them, naming the
 * stand-in HTTP server as the app server (https, its port) with a seaweedfs file store; and the
 * seaweedfs chunk size of the app's remote configuration.
 */
final class StandInAppServer {
    private StandInAppServer() {
    }

    /**
     * Sets the server of domain with its app server at http, the other keys of extra added (as
     * Server.loads reads them), and the chunk size in bytes.
     */
    @SuppressWarnings("unchecked")
    static void hold(StandInHttpServer http, String domain, long chunkSize, JSONObject extra) throws Exception {
        JSONObject server = new JSONObject()
                .put("enterprise_id", "standin")
                .put("xmpp_domain", domain)
                .put("appsrv_host", "127.0.0.1")
                .put("appsrv_port", http.port())
                .put("svr_urltype", "https://")
                .put("cloudfs", "seaweedfs");
        if (extra != null) {
            for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                String key = keys.next();
                server.put(key, extra.get(key));
            }
        }
        AppConfigManager.getInstance().setAndSaveServerInfo(Server.loads(server.toString()), false);
        Map<String, Object> config = AKCAppConfiguration.INSTANCE.getConfig();
        Map<String, Object> data = (Map<String, Object>) config.get("data");
        if (data == null) {
            data = new LinkedHashMap<>();
            config.put("data", data);
        }
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("seaweedchunksize", (double) chunkSize);
        data.put("p", values);
    }
}
