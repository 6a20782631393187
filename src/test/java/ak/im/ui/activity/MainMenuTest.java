package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ak.application.AKApplication;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import carrot.chat.com.R;
import com.asim.protobuf.Akeychat;
import com.zxing.CaptureActivity;
import crypto.Md5Utils;
import standin.xmpp.SecureModeIqHandler;
import standin.xmpp.StandInSyncService;
import standin.xmpp.StandInXmppServer;

/**
 * The home screen's own actions after alice's stored login has signed in against the stand-in
 * XMPP server and opened MainActivity: the "+" menu (create a group, scan, add a friend; the video
 * conference only where the VoIP layer offers MCU video, which the stand-in does not), the search
 * bar, and the key button that turns secure mode on and off through AKeyManager (the stand-in
 * server keeps the switch).
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String ALICE = "alice@" + DOMAIN;

    private StandInXmppServer server;
    private final SecureModeIqHandler secureMode = new SecureModeIqHandler();
    private MainActivity main;

    @Before
    public void signAliceIn() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1c2a7e9b3d4c61");
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        server.setIqHandler(SecureModeIqHandler.NAMESPACE, secureMode);
        StandInSyncService sync = new StandInSyncService(null);
        // The server is not in its off hours (silent mode none), so the menu's actions are open.
        sync.setGlobalParams(Akeychat.GlobalParamsSyncResponse.newBuilder().setSilentMode(Akeychat.SilentModeType.none).build());
        server.setIqHandler(StandInSyncService.NS_ALL_INFO_SYNC, sync);
        int port = server.start();
        server.addUser("alice", password);
        Intent intent = StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password);
        assertNotNull("alice was not signed in", intent);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AKeyManager.getInstance().setSecurity(false);
        XMPPConnectionManager.getInstance().destroy(true);
        AKApplication.setAppHadLogin(false);
        server.close();
    }

    @Test
    public void thePlusMenuCreatesAGroupAddsAFriendAndScans() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        View menu = openPlusMenu(main);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.group_chat).getVisibility());
        assertEquals("no MCU video: no conference", View.GONE, menu.findViewById(R.id.video_call).getVisibility());

        menu.findViewById(R.id.group_chat).performClick();
        Intent create = nextStarted(main);
        assertEquals(UserListActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("create_group", create.getStringExtra("purpose"));

        menu.findViewById(R.id.add_friend).performClick();
        assertEquals(AddUserActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        menu.findViewById(R.id.scan).performClick();
        Intent scan = nextStarted(main);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("scan_from_main_activity", scan.getStringExtra("purpose"));
    }

    @Test
    public void theSearchBarOpensTheGlobalSearch() {
        main.findViewById(R.id.beepSearch).performClick();

        Intent search = nextStarted(main);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("global_search", search.getStringExtra("search_type"));
    }

    @Test
    public void theKeyButtonTurnsSecureModeOnAndOff() throws Exception {
        // A first sign-in without passcode may switch it on by itself 300 ms after the home screen
        // shows: let that settle first.
        long settle = System.currentTimeMillis() + 1_000;
        waitFor(() -> System.currentTimeMillis() > settle);
        waitFor(() -> AKeyManager.isSecurity() == secureMode.isOpen(ALICE));
        View key = main.findViewById(R.id.aukey_online_img);
        boolean wasOpen = AKeyManager.isSecurity();

        key.performClick();
        waitFor(() -> AKeyManager.isSecurity() != wasOpen);
        assertEquals(!wasOpen, secureMode.isOpen(ALICE));

        key.performClick();
        waitFor(() -> AKeyManager.isSecurity() == wasOpen);
        assertEquals(wasOpen, secureMode.isOpen(ALICE));
    }

    /** Taps "+" on the home screen; the menu's content. */
    static View openPlusMenu(MainActivity main) throws Exception {
        // Its actions are open once the server's settings (its working hours) have arrived.
        waitFor(() -> !AppConfigManager.getInstance().isOffServerModel());
        main.findViewById(R.id.more_btn).performClick();
        Field field = MainActivity.class.getDeclaredField("morePopupWindow");
        field.setAccessible(true);
        PopupWindow popup = (PopupWindow) field.get(main);
        assertTrue("the menu is not shown", popup.isShowing());
        return popup.getContentView();
    }

    /** The next screen started, by the home screen or (as some items do) the application. */
    static Intent nextStarted(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("nothing was opened", intent);
        return intent;
    }
}
