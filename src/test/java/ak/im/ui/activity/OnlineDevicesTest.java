package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ak.im.NewManageOnlineDeviceActivity;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.TimeUtils2;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.StandInAccountService;
import standin.xmpp.StandInDeviceService;
import standin.xmpp.StandInPublicInfoService;
import standin.xmpp.StandInSyncService;
import standin.xmpp.StandInXmppServer;

/**
 * alice's other logged-in devices screen (NewManageOnlineDeviceActivity), after her stored login
 * has signed in against the stand-in XMPP server while she is also signed in from a Windows
 * desktop: the desktop session is listed with the platform, app version, address and login time
 * the server gave for it; as her main trusted device, the Mine tab offers the screen, which logs the
 * session out (the server ends it).
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineDevicesTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private StandInDeviceService devices;
    /** The home screen the launcher started. */
    private Intent main;

    @Before
    public void signAliceIn() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        devices = new StandInDeviceService(server);
        StandInSignIn.setIqHandler(server, devices, StandInDeviceService.NAMESPACES);
        // This device is alice's main trusted device, and her role lets her sign in on trusted devices.
        StandInAccountService accounts = new StandInAccountService();
        StandInSyncService sync = new StandInSyncService(null, accounts, new StandInPublicInfoService());
        StandInSignIn.setIqHandler(server, accounts, StandInAccountService.NAMESPACES);
        server.setIqHandler(StandInSyncService.NS_ALL_INFO_SYNC, sync);
        accounts.addAccount("alice@" + DOMAIN, Md5Utils.MD5Encode("secret"), null);
        accounts.setMainDevice("alice@" + DOMAIN, AppConfigManager.getInstance().getResource());
        accounts.setRole("alice@" + DOMAIN, "trusted");
        sync.putRole(Akeychat.RoleSyncResponse.newBuilder().setId("trusted").setTrustdevicelogin(true).build());
        main = StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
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

    @Test
    public void theMainDeviceLogsTheDesktopSessionOut() throws Exception {

        StandInXmppServer.LocalClient desktop = devices.signInDesktop("alice", "pc1.desktop.win", "Desktop", "3.2.1");
        waitFor(() -> AppConfigManager.getInstance().isMasterDevice());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, main).setup();
        waitFor(() -> home.get().getMineFragment() != null && home.get().getMineFragment().isExist());
        View row = home.get().getMineFragment().getView().findViewById(R.id.user_device_layout);
        assertTrue("the online devices row is hidden", row.isShown());

        row.performClick();
        NewManageOnlineDeviceActivity screen = Robolectric.buildActivity(NewManageOnlineDeviceActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.main_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        StandInViews.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                screen.getString(R.string.main_log_out_device)).performClick();

        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_list_empty).getVisibility());
        // The server ended the desktop's session as it ends one it logs out.
        assertFalse(server.getOnlineJids().contains(desktop.getJid()));
        home.pause().stop().destroy();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
