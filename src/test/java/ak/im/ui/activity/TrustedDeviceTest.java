/*
 * Exercises AppConfigManager's trusted-device and desktop-session calls against a device service
 * that keeps alice's authorised devices and desktop sessions. One test authorises two devices and
 * cancels one, expecting only the other to stay trusted; a second cancel is answered with the
 * service's NO_SUCH_DEVICE code. The other test signs in two desktop sessions a moment apart and
 * expects them listed newest first, keyed by resource in a map, with exactly one
 * DesktopStatusChangedEvent seen. The test object subscribes itself to the event bus to count
 * those events, and tearDown unregisters it.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.EventBusHelper;
import event.DesktopStatusChangedEvent;
import standin.xmpp.StandInDeviceService;
import standin.xmpp.StandInXmppServer;

/**
 * Trusted devices and desktop sessions through AppConfigManager, after alice's stored login has
 * signed in against the stand-in XMPP server, whose device service keeps alice's authorised devices
 * and her desktop sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class TrustedDeviceTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String ALICE = "alice@" + DOMAIN;

    private StandInXmppServer server;
    private StandInDeviceService devices;
    /**
     * Counts DesktopStatusChangedEvents while this instance is registered; JUnit makes a new
     * instance per test, so each test starts at zero.
     */
    private int desktopChanges;

    @Before
    public void signAliceIn() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        devices = new StandInDeviceService(server);
        StandInSignIn.setIqHandler(server, devices, StandInDeviceService.NAMESPACES);
        StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
    }

    @After
    public void tearDown() throws Exception {
        EventBusHelper.unregister(this);
        StandInSignIn.signOut(server);
    }

    @Test
    public void cancelledDeviceIsNoLongerTrusted() {
        devices.authorise(ALICE, "phone-2");
        devices.authorise(ALICE, "pad-3");
        AppConfigManager config = AppConfigManager.getInstance();

        // A return code of 0 is taken as success, both for the list fetch and for the first
        // cancel.
        assertEquals(0, config.getDeviceList().blockingFirst().getResult().getReturnCode());
        assertEquals(0, config.cancelDevice("pad-3").blockingFirst().getResult().getReturnCode());
        // assertEquals on sets compares content through Set.equals, so the TreeSet only serves to
        // hold the expected names.
        assertEquals(new TreeSet<>(Collections.singleton("phone-2")), devices.getTrustedDevices(ALICE));

        // Cancelled once, the device is not among alice's devices any more.
        Akeychat.CancelAuthDeviceResponse again = config.cancelDevice("pad-3").blockingFirst();
        // The device is already gone, so the second cancel is refused and phone-2 stays the only
        // trusted device.
        assertEquals(StandInDeviceService.NO_SUCH_DEVICE, again.getResult().getReturnCode());
        assertEquals(new TreeSet<>(Collections.singleton("phone-2")), devices.getTrustedDevices(ALICE));
    }

    @Test
    public void desktopSessionsAreListedNewestFirst() throws Exception {
        devices.signInDesktop("alice", "pc-office");
        // The pause keeps the two sign-ins from sharing a timestamp, which lets newest-first order
        // put pc-home before pc-office.
        Thread.sleep(5);
        devices.signInDesktop("alice", "pc-home");
        // Registration comes after both desktop sign-ins, so events raised before this point are
        // not counted toward the single expected change.
        EventBusHelper.register(this);
        AppConfigManager config = AppConfigManager.getInstance();

        List<Akeychat.DesktopStatusInfo> listed = config.queryDesktopStatus();

        assertNotNull("the query failed", listed);
        assertEquals(2, listed.size()); // alice's own phone session is no desktop
        // The list keeps the order the query returned, and this assertion checks it; the map's
        // keys are compared as a sorted set, so map order is not checked.
        assertEquals(Arrays.asList("pc-home", "pc-office"), resources(config.getDesktopStatusInfos()));
        assertEquals(new TreeSet<>(Arrays.asList("pc-home", "pc-office")), config.getDesktopStatusInfoMap().keySet());
        assertEquals(1, desktopChanges);
    }

    @Subscribe
    public void onDesktopStatusChanged(DesktopStatusChangedEvent event) {
        // The counter is a plain int, bumped on whatever thread the bus delivers on.
        desktopChanges++;
    }

    /**
     * Keeps the list order, so the newest-first assertion can compare against a plain List.
     */
    private static List<String> resources(List<Akeychat.DesktopStatusInfo> infos) {
        List<String> resources = new ArrayList<>();
        for (Akeychat.DesktopStatusInfo info : infos) {
            resources.add(info.getResource());
        }
        return resources;
    }
}
