package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import carrot.chat.com.R;

import standin.http.StandInDiscoveryService;
import standin.http.StandInHttpServer;

/**
 * Discovery of a server by enterprise id on the choose-enterprise screen that the launcher's server
 * row opens (EnterpriseManager.discoverServer -> AkeyChatUtils.discoverServerFromRemote, at the
 * host made of the id and the suffix and port of the "discover" setting), and choosing it; by domain
 * through the discovery nodes (AppConfigManager.startDiscover -> DiscoverManager ->
 * AKCDiscoverManager), against the stand-in discovery host over TLS, which the app's settings
 * name.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    private StandInHttpServer http;
    private StandInDiscoveryService discovery;

    @Before
    public void startStandIn() throws Exception {
        http = new StandInHttpServer().trustInJvm();
        discovery = new StandInDiscoveryService().on(http);
        http.start();
        StandInHttpSettings.pointAt(http);
    }

    @After
    public void tearDown() throws Exception {
        StandInHttpSettings.restore();
        http.close();
    }

    @Test
    public void enterpriseIdFindsTheServerTheDiscoveryHostHoldsAndChoosingItSetsTheServer() throws Exception {
        JsonObject server = new JsonObject();
        server.addProperty("enterprise_id", "orchard");
        server.addProperty("enterprise_name", "Orchard Works");
        server.addProperty("enterprise_des", "The stand-in enterprise");
        server.addProperty("xmpp_domain", "im.orchard.test");
        server.addProperty("appsrv_host", "127.0.0.1");
        server.addProperty("appsrv_port", String.valueOf(http.port()));
        discovery.holdServer("orchard", server);

        ActivityController<AKeyLauncherActivity> launcher = Robolectric.buildActivity(AKeyLauncherActivity.class).setup();
        NewChooseEnterpriseActivity chooser = StandInHttpSettings.findServer(launcher.get(), "orchard");
        assertEquals("Orchard Works\nThe stand-in enterprise",
                ((TextView) chooser.findViewById(R.id.chat_enterprise_info)).getText().toString());
        chooser.findViewById(R.id.chat_enterprise_confirm_btn).performClick();
        assertTrue(chooser.isFinishing());

        // Back on the launcher, it shows the server chosen.
        launcher.pause().resume();
        assertEquals(launcher.get().getString(R.string.login_server_id) + "orchard",
                ((TextView) launcher.get().findViewById(R.id.launcher_server)).getText().toString());
        Server chosen = AppConfigManager.getInstance().getServer();
        assertEquals("im.orchard.test", chosen.getXmppDomain());
        assertEquals(http.port(), chosen.getAppSrvPort());
    }

    @Test
    public void domainFoundThroughTheDiscoveryNodesBecomesTheServer() {
        JsonObject server = new JsonObject();
        server.addProperty("enterprise_id", "acme");
        server.addProperty("enterprise_name", "Acme Works");
        server.addProperty("xmpp_domain", "im.acme.test");
        server.addProperty("appsrv_host", "127.0.0.1");
        server.addProperty("appsrv_port", http.port());
        discovery.holdServer("acme", server);

        // As the reset-password screen starts it: the nodes configuration of the app's settings,
        // the node's search, then the server configuration from the access node found.
        Server found = AppConfigManager.getInstance().startDiscover("acme", false, true).blockingFirst();
        assertEquals("acme", found.getEnterpriseId());
        assertEquals("Acme Works", AppConfigManager.getInstance().getServer().getEnterpriseName());
        assertEquals(http.baseUrl(), AppConfigManager.getInstance().getBaseURL());
    }

    @Test
    public void anEnterpriseTheDiscoveryHostDoesNotHoldIsNotFound() throws Exception {
        AKeyLauncherActivity launcher = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        // An empty id looks nothing up.
        NewChooseEnterpriseActivity chooser = StandInHttpSettings.findServer(launcher, "");
        TextView info = chooser.findViewById(R.id.chat_enterprise_info);
        assertEquals("", info.getText().toString());

        ((EditText) chooser.findViewById(R.id.chat_enterprise_key)).setText("nosuchco");
        chooser.findViewById(R.id.chat_enterprise_confirm_btn).performClick();
        waitFor(() -> info.getText().length() > 0);
        assertEquals(chooser.getString(R.string.chat_enterprise_not_found), info.getText().toString());
        assertFalse(chooser.isFinishing());
    }
}
