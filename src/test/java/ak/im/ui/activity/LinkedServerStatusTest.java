package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.asim.protobuf.Akeychat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.AppConfigManager;
import standin.xmpp.StandInLinkedServers;
import standin.xmpp.StandInXmppServer;

/**
 * The status of the linked servers through AppConfigManager.queryRemoteServerStatus, after alice's
 * stored login has signed in against the stand-in XMPP server, which is linked with two others.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkedServerStatusTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private StandInLinkedServers linked;

    @Before
    public void signAliceIn() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        linked = new StandInLinkedServers();
        // Set before startAndSignIn so that queries in this namespace reach linked.
        server.setIqHandler(StandInLinkedServers.NAMESPACE, linked);
        StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
    }

    @After
    public void tearDown() throws Exception {
        // The manager comes from getInstance and outlives the test, so the servers added in it
        // would otherwise stay for later tests.
        AppConfigManager.getInstance().removeServerFromRAM("box-2");
        AppConfigManager.getInstance().removeServerFromRAM("box-3");
        StandInSignIn.signOut(server);
    }

    @Test
    public void linkedServersAreOnlineAsTheServerReports() throws Exception {
        // box-2 is reported online and box-3 offline.
        linked.link("box-2", true);
        linked.link("box-3", false);
        AppConfigManager config = AppConfigManager.getInstance();
        // The linked servers as the server-list sync keeps them.
        config.addServerIntoRAM(Akeychat.ServerSyncResponseV2.newBuilder().setId("box-2").setDomain("box2.standin.test").build());
        config.addServerIntoRAM(Akeychat.ServerSyncResponseV2.newBuilder().setId("box-3").setDomain("box3.standin.test").build());

        // The answer may come later, so the test waits until box-3, the second server, is in the
        // map; the null check covers a map that does not exist yet.
        config.queryRemoteServerStatus();
        waitFor(() -> config.getServerStatusMap() != null && config.getServerStatusMap().containsKey("box-3"));

        // bob's domain is box-2's, which is online, and carol's is box-3's, which is offline.
        assertTrue(config.isOnlineBoxByJid("bob@box2.standin.test"));
        assertFalse(config.isOnlineBoxByJid("carol@box3.standin.test"));
    }
}
