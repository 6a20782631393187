/*
 * Signs alice in against StandInXmppServer with StandInLicenceService answering the licence
 * namespace, then checks the result of the licence request the app makes by itself. signAliceIn
 * starts the server, adds alice with an MD5-encoded password and registers on the event bus before
 * calling signInStoredLogin. onLicenceLoaded counts LicenseInfoLoadedEvents; the test waits for
 * the first one, then checks that the service was asked exactly once, by alice, and that
 * AppConfigManager reports no valid licence, no bots and no channels.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;


import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.EventBusHelper;
import crypto.Md5Utils;
import event.LicenseInfoLoadedEvent;
import standin.xmpp.StandInLicenceService;
import standin.xmpp.StandInXmppServer;

/**
 * The licence after sign-in: the app's start asks the stand-in XMPP server's licence service, which
 * like any stand-in for a licence server grants none, and the licence features stay off.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String ALICE = "alice@" + DOMAIN;

    private StandInXmppServer server;
    private StandInLicenceService licences;
    /**
     * Counts LicenseInfoLoadedEvents since setup; each test gets a fresh instance, so it starts at
     * 0.
     */
    private int licenceLoads;

    @Before
    public void signAliceIn() throws Exception {
        // The server and the stored login get the MD5 of the same plain password, so sign-in
        // matches.
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        licences = new StandInLicenceService();
        server.setIqHandler(StandInLicenceService.NAMESPACE, licences);
        int port = server.start();
        server.addUser("alice", password);
        // Registered before signing in so that a licence event posted during the app's start
        // reaches this instance.
        EventBusHelper.register(this);
        assertNotNull("alice was not signed in", StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password));
    }

    @After
    public void tearDown() throws Exception {
        // Unregistered first so no event from the sign-out reaches this instance.
        EventBusHelper.unregister(this);
        StandInSignIn.signOut(server);
    }

    @Test
    public void signedInAppAskedForTheLicenceHoldsNoneAndKeepsBotsAndChannelsOff() throws Exception {
        waitFor(() -> licenceLoads > 0);

        assertEquals(Collections.singletonList(ALICE), licences.getAskedBy());
        // waitFor only needed at least one load; this checks there was exactly one.
        assertEquals(1, licenceLoads);
        assertFalse(AppConfigManager.getInstance().isLicenseValid());
        assertFalse(AppConfigManager.isSupportBot());
        assertFalse(AppConfigManager.isSupportChannel());
    }

    @Subscribe
    public void onLicenceLoaded(LicenseInfoLoadedEvent event) {
        licenceLoads++;
    }
}
