package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.application.AKApplication;
import ak.im.sdk.manager.XMPPConnectionManager;
import carrot.chat.com.R;
import standin.xmpp.StandInXmppServer;

/**
 * The app's start: the launcher shows its login form when no login is stored, and signs a stored
 * login in against the stand-in XMPP server (SASL ASIM-E, bind) and goes on to MainActivity.
 * The first case runs first: the second leaves a login in the app's singletons.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppStartTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;

    @Before
    public void setUp() {
        AKApplication.setAppHadLogin(false);
    }

    @After
    public void tearDown() throws Exception {
        XMPPConnectionManager.getInstance().destroy(false);
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void a_withoutStoredLoginTheLauncherShowsTheLoginForm() {
        AKeyLauncherActivity activity = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.launcher_login).getVisibility());
        assertNotNull(activity.findViewById(R.id.launcher_login_key));
        assertNotNull(activity.findViewById(R.id.launcher_password));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void b_storedLoginSignsInAgainstTheServerAndOpensMain() throws Exception {
        server = new StandInXmppServer(DOMAIN);

        Intent next = StandInSignIn.startAndSignIn(server, DOMAIN, "alice");

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(XMPPConnectionManager.getInstance().isEffective());
        assertTrue(server.getOnlineJids().get(0).startsWith("alice@" + DOMAIN + "/"));
    }
}
