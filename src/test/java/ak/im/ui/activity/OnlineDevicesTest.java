package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.NewManageOnlineDeviceActivity;
import ak.im.utils.TimeUtils2;
import carrot.chat.com.R;
import standin.xmpp.StandInDeviceService;
import standin.xmpp.StandInXmppServer;

/**
 * alice's other logged-in devices screen (NewManageOnlineDeviceActivity), after her stored login
 * has signed in against the stand-in XMPP server while she is also signed in from a Windows
 * desktop: the desktop session is listed with the platform, app version, address and login time
 * the server gave for it.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineDevicesTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private StandInDeviceService devices;

    @Before
    public void signAliceIn() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        devices = new StandInDeviceService(server);
        StandInSignIn.setIqHandler(server, devices, StandInDeviceService.NAMESPACES);
        StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
    }

    @After
    public void tearDown() throws Exception {
        StandInSignIn.signOut(server);
    }

    @Test
    public void theDesktopSessionIsListedWithItsDevice() throws Exception {
        long before = System.currentTimeMillis();
        devices.signInDesktop("alice", "pc1.desktop.win", "Desktop", "3.2.1");

        NewManageOnlineDeviceActivity screen = Robolectric.buildActivity(NewManageOnlineDeviceActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.main_list);
        assertNotNull("the desktop session is not listed", await(() -> list.getAdapter().getCount() == 1 ? true : null));

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Windows", text(row, R.id.session_platform));
        assertEquals("V3.2.1", text(row, R.id.session_appversion));
        assertEquals("IP:127.0.0.1", text(row, R.id.session_ip));
        String shownTime = text(row, R.id.session_last_time);
        // The login happened within this test: the minute shown is the one of before or of now.
        String nowTime = TimeUtils2.getMDHM(System.currentTimeMillis());
        assertTrue(shownTime, shownTime.equals(TimeUtils2.getMDHM(before)) || shownTime.equals(nowTime));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
