package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.EnterpriseManager;
import carrot.chat.com.R;

import standin.http.StandInDiscoveryService;
import standin.http.StandInHttpServer;

/**
 * Discovery of a server by enterprise id on the choose-enterprise screen
 * (EnterpriseManager.discoverServer -> AkeyChatUtils.discoverServerFromRemote), and by domain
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
    public void enterpriseIdFindsTheServerTheDiscoveryHostHolds() throws Exception {
        JsonObject server = new JsonObject();
        server.addProperty("enterprise_id", "acme");
        server.addProperty("enterprise_name", "Acme Works");
        server.addProperty("enterprise_des", "The stand-in enterprise");
        server.addProperty("xmpp_domain", "im.acme.test");
        server.addProperty("appsrv_host", "127.0.0.1");
        server.addProperty("appsrv_port", String.valueOf(http.port()));
        discovery.holdServer("127.0.0.1", server);

        NewChooseEnterpriseActivity activity = Robolectric.buildActivity(NewChooseEnterpriseActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.chat_enterprise_key)).setText("acme");
        activity.findViewById(R.id.chat_enterprise_confirm_btn).performClick();
        TextView info = activity.findViewById(R.id.chat_enterprise_info);
        waitFor(() -> info.getText().length() > 0);
        assertEquals("Acme Works\nThe stand-in enterprise", info.getText().toString());
        Server found = EnterpriseManager.getInstance().getTmpServer();
        assertEquals("acme", found.getEnterpriseId());
        assertEquals("im.acme.test", found.getXmppDomain());
        assertEquals(http.port(), found.getAppSrvPort());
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
        NewChooseEnterpriseActivity activity = Robolectric.buildActivity(NewChooseEnterpriseActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.chat_enterprise_key)).setText("nobody");
        activity.findViewById(R.id.chat_enterprise_confirm_btn).performClick();
        TextView info = activity.findViewById(R.id.chat_enterprise_info);
        waitFor(() -> info.getText().length() > 0);
        assertEquals(activity.getString(R.string.chat_enterprise_not_found), info.getText().toString());
    }
}
