package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.AppLockManager;
import ak.im.ui.activity.lock.PatternLockActivity;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.StandInAccountService;
import standin.xmpp.StandInXmppServer;

/**
 * The pattern app lock of alice (signed in through her stored login against the stand-in XMPP
 * server): she sets a pattern, the lock screen that AKeyManager.maybeStartLock shows refuses a
 * wrong one, and after the right one the app counts as unlocked, so maybeStartLock (as the
 * AkeyChatUtils screens call it) shows no lock screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternUnlockTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String ALICE = "alice@" + DOMAIN;

    private StandInXmppServer server;
    private final StandInAccountService accounts = new StandInAccountService();

    @Before
    public void signAliceIn() throws Exception {
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        server.setIqHandler(StandInAccountService.NS_USER_PROPERTIES, accounts);
        int port = server.start();
        server.addUser("alice", password);
        accounts.addAccount(ALICE, password, "13800000001");
        Intent main = StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password);
        assertNotNull("alice was not signed in", main);
    }

    @After
    public void tearDown() throws Exception {
        AKeyManager.getInstance().setUnlocked(false);
        StandInSignIn.signOut(server);
    }

    @Test
    public void theRightPatternUnlocksTheApp() throws Exception {
        AppConfigManager.getInstance().openPatternLockSwitch("0125");
        // The lock is kept once the server took it.
        assertNotNull("the pattern was not kept", await(() -> "0125".equals(AppLockManager.getInstance().getPatternUnlockCode()) ? true : null));
        assertEquals("0125", accounts.getProperty(ALICE, "pattern_unlock_code"));

        // The screen alice is on (the lock screen starts from the top one).
        Robolectric.buildActivity(ActivitySupport.class).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null) {
            // what the sign-in started is not looked at here
        }
        AKeyManager.getInstance().maybeStartLock();
        Intent lock = app.getNextStartedActivity();
        assertNotNull("no lock screen", lock);
        assertEquals(PatternLockActivity.class.getName(), lock.getComponent().getClassName());

        PatternLockActivity screen = Robolectric.buildActivity(PatternLockActivity.class, lock).setup().get();
        enter(screen, 0, 1, 2);
        assertFalse("a wrong pattern passed", screen.isFinishing());
        assertEquals(screen.getString(R.string.media_pattern_wrong),
                ((TextView) screen.findViewById(R.id.media_title)).getText().toString());

        enter(screen, 0, 1, 2, 5);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        AKeyManager.getInstance().maybeStartLock();
        assertNull("the lock screen showed again", app.getNextStartedActivity());
    }

    /** Taps the cells (0 to 8, row by row), then the confirm button after them. */
    private static void enter(PatternLockActivity screen, int... cells) {
        GridLayout grid = screen.findViewById(R.id.media_pattern_grid);
        for (int cell : cells) {
            grid.getChildAt(cell).performClick();
        }
        grid.getChildAt(9).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
