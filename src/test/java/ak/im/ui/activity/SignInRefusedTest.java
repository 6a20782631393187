package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ak.application.AKApplication;
import ak.im.sdk.manager.XMPPConnectionManager;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.StandInXmppServer;

/**
 * The start job's refusal path: a stored login whose password the server refuses (SASL ASIM-E,
 * "failed-notauth" with error code 9) keeps the launcher and its login form, keeps the sign-in's
 * code 401 in XMPPConnectionManager and shows the app's own text for error 9.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInRefusedTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;

    @Before
    public void setUp() {
        // The had-login flag is static application state, so it is reset here to keep a value left
        // by an earlier test from reaching the launcher.
        AKApplication.setAppHadLogin(false);
    }

    @After
    public void tearDown() throws Exception {
        XMPPConnectionManager.getInstance().destroy(false);
        // server is still null when the test fails before creating it; the check keeps tearDown
        // from throwing over the test's own failure.
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void storedLoginWithWrongPasswordIsRefusedAndTheLoginFormStays() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        int port = server.start();
        server.addUser("alice", Md5Utils.MD5Encode("secret"));

        // The device stores the MD5 of "wrong" while the server holds the MD5 of "secret", so the
        // stored login's SASL attempt is refused.
        StandInSignIn.storeLogin(DOMAIN, port, "alice", Md5Utils.MD5Encode("wrong"), "");

        AKeyLauncherActivity activity = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        String expected = activity.getString(R.string.lng_error_9);
        // The lambda returns null while no dialog is showing or none of its views carries the
        // expected text, so await keeps trying for up to 30_000 ms; a null tip after that is
        // reported by the next assertion.
        View tip = await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) {
                return null;
            }
            ArrayList<View> found = new ArrayList<>();
            dialog.getWindow().getDecorView().findViewsWithText(found, expected, View.FIND_VIEWS_WITH_TEXT);
            return found.isEmpty() ? null : found.get(0);
        }, 30_000);

        assertNotNull("no dialog with \"" + expected + "\"", tip);
        assertEquals(401, XMPPConnectionManager.getLoginCode());
        assertFalse(XMPPConnectionManager.getInstance().isEffective());
        assertTrue(server.getOnlineJids().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.launcher_login).getVisibility());
        assertEquals("alice", ((android.widget.EditText) activity.findViewById(R.id.launcher_login_key)).getText().toString());
    }
}
