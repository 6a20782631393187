package ak.im.ui.activity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.uitls.AKCAppConfiguration;
import standin.http.StandInHttpServer;

/**
 * Points the app's host settings (AKCAppConfiguration's "u" values, as the remote configuration
 * gives them) at a stand-in HTTP server on loopback: discovery and box discovery, the OSS center
 * (old and new, name and IP), the statistics hosts and the nodes configuration; restore() puts the
 * former configuration back. appServerAt puts the app server (AppConfigManager.getBaseURL) there.
 */
final class StandInHttpSettings {
    private static Map<String, Object> saved;

    private StandInHttpSettings() {
    }

    static void pointAt(StandInHttpServer server) {
        saved = new HashMap<>(AKCAppConfiguration.INSTANCE.getConfig());
        Map<String, Object> hosts = new LinkedHashMap<>();
        for (String name : new String[]{"discover", "oss", "oss-ip", "oss-new", "oss-ip-new", "stats", "stats2"}) {
            hosts.put(name, server.hostAndPort());
        }
        hosts.put("nodes-config", server.baseUrl() + "configuration/nodes_config");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("u", hosts);
        AKCAppConfiguration.INSTANCE.getConfig().put("data", data);
    }

    /**
     * The server configuration of domain (enterprise "standin") with its app server on the
     * stand-in HTTP server, as the server's own configuration update gives it.
     */
    static void appServerAt(StandInHttpServer server, String domain) {
        AppConfigManager.getInstance().setAndSaveServerInfo(Server.loads("{\"enterprise_id\":\"standin\","
                + "\"xmpp_domain\":\"" + domain + "\",\"appsrv_host\":\"127.0.0.1\",\"appsrv_port\":"
                + server.port() + ",\"svr_urltype\":\"https://\"}"), false);
    }

    static void restore() {
        if (saved != null) {
            AKCAppConfiguration.INSTANCE.getConfig().clear();
            AKCAppConfiguration.INSTANCE.getConfig().putAll(saved);
            saved = null;
        }
    }
}
