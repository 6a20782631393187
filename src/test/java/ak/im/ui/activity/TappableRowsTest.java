package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ak.im.ui.activity.settings.SettingsActivity;
import carrot.chat.com.R;
import com.asim.protobuf.Akeychat;
import standin.xmpp.StandInSyncService;
import standin.xmpp.StandInXmppServer;

/**
 * The home screen as a user sees it on Robolectric's default screen, after alice's stored login
 * has signed in against the stand-in XMPP server: the Mine tab's page and its settings row, and
 * the "+" menu's add-friend row, each laid out with a size within the screen and its word, and
 * tapped to its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TappableRowsTest {
    private static final String DOMAIN = "im.standin.test";

    private final StandInXmppServer server = new StandInXmppServer(DOMAIN);
    private MainActivity main;

    @Before
    public void signAliceIn() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1c2a7e9b3d4c61");
        // The server is not in its off hours (silent mode none), so the "+" menu's rows are open.
        StandInSyncService sync = new StandInSyncService(null);
        sync.setGlobalParams(Akeychat.GlobalParamsSyncResponse.newBuilder().setSilentMode(Akeychat.SilentModeType.none).build());
        server.setIqHandler(StandInSyncService.NS_ALL_INFO_SYNC, sync);
        main = Robolectric.buildActivity(MainActivity.class, StandInSignIn.startAndSignIn(server, DOMAIN, "alice"))
                .setup().get();
    }

    @After
    public void tearDown() throws Exception {
        StandInSignIn.signOut(server);
    }

    @Test
    public void theMineTabsSettingsRowAndThePlusMenusAddFriendRowAreShownAndOpenTheirScreens() throws Exception {
        View mineTab = main.findViewById(R.id.tab_mine);
        assertOnScreen(mineTab, "Me");
        mineTab.performClick();
        waitFor(() -> main.getMineFragment() != null && main.getMineFragment().isExist());
        shadowOf(Looper.getMainLooper()).idle();
        assertOnScreen(main.findViewById(R.id.fragment_container), null);
        View settings = main.getMineFragment().getView().findViewById(R.id.ll_start_settings);
        // The Mine page scrolls: a user scrolls down to the row.
        settings.requestRectangleOnScreen(new Rect(0, 0, settings.getWidth(), settings.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertOnScreen(settings, "Settings");
        settings.performClick();
        assertEquals(SettingsActivity.class.getName(), MainMenuTest.nextStarted(main).getComponent().getClassName());

        View addFriend = MainMenuTest.openPlusMenu(main).findViewById(R.id.add_friend);
        shadowOf(Looper.getMainLooper()).idle();
        assertOnScreen(addFriend, "Add friend");
        addFriend.performClick();
        assertEquals(AddUserActivity.class.getName(), MainMenuTest.nextStarted(main).getComponent().getClassName());
    }

    /** view is shown, has a size, lies within the screen and, given words, shows them. */
    private static void assertOnScreen(View view, String words) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        DisplayMetrics screen = view.getResources().getDisplayMetrics();
        String where = view.getWidth() + "x" + view.getHeight() + " at " + at[0] + "," + at[1] + " on "
                + screen.widthPixels + "x" + screen.heightPixels;
        assertTrue(where, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= screen.widthPixels && at[1] + view.getHeight() <= screen.heightPixels);
        assertTrue(words == null || StandInViews.findText(view, words) != null);
    }
}
