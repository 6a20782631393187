package ak.im.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;

import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.uitls.AKCAppConfiguration;
import carrot.chat.com.R;
import standin.http.StandInDiscoveryService;
import standin.http.StandInHttpServer;

/**
 * Points the app's host settings (AKCAppConfiguration's "u" values, as the remote configuration
 * gives them) at a stand-in HTTP server on loopback: discovery and box discovery (the suffix and
 * port after the enterprise id: StandInDiscoveryService.SUFFIX, whose names the test run's hosts
 * file maps to loopback, and the server's port), the OSS center (old and new, name and IP), the
 * statistics hosts and the nodes configuration; restore() puts the former configuration back.
 * appServerAt puts the app server (AppConfigManager.getBaseURL) there; findServer looks a server up
 * by its enterprise id on the chooser that the launcher's server row opens.
 */
public final class StandInHttpSettings {
    private static Map<String, Object> saved;

    private StandInHttpSettings() {
    }

    public static void pointAt(StandInHttpServer server) {
        saved = new HashMap<>(AKCAppConfiguration.INSTANCE.getConfig());
        Map<String, Object> hosts = new LinkedHashMap<>();
        hosts.put("discover", StandInDiscoveryService.SUFFIX + ":" + server.port());
        for (String name : new String[]{"oss", "oss-ip", "oss-new", "oss-ip-new", "stats", "stats2"}) {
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

    /**
     * Taps the launcher's server row and, on the chooser it opens, types id and taps confirm; gives
     * the chooser once it shows what it found, or that it found none (an empty id: at once).
     */
    static NewChooseEnterpriseActivity findServer(AKeyLauncherActivity launcher, String id) throws Exception {
        launcher.findViewById(R.id.launcher_server).performClick();
        NewChooseEnterpriseActivity chooser = Robolectric.buildActivity(NewChooseEnterpriseActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        ((EditText) chooser.findViewById(R.id.chat_enterprise_key)).setText(id);
        chooser.findViewById(R.id.chat_enterprise_confirm_btn).performClick();
        TextView info = chooser.findViewById(R.id.chat_enterprise_info);
        StandInSignIn.waitFor(() -> id.isEmpty() || info.getText().length() > 0);
        return chooser;
    }

    public static void restore() {
        if (saved != null) {
            AKCAppConfiguration.INSTANCE.getConfig().clear();
            AKCAppConfiguration.INSTANCE.getConfig().putAll(saved);
            saved = null;
        }
    }
}
