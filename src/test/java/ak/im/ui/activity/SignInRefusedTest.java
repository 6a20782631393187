package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ak.application.AKApplication;
import ak.im.module.AKCDiscoverInstance;
import ak.im.module.Server;
import ak.im.module.ServerNetInfo;
import ak.im.sdk.manager.AppConfigManager;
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
    public void storedLoginWithWrongPasswordIsRefusedAndTheLoginFormStays() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        int port = server.start();
        server.addUser("alice", Md5Utils.MD5Encode("secret"));

        List<ServerNetInfo> nodes = new ArrayList<>();
        nodes.add(new ServerNetInfo("node-1", "xmpp", "127.0.0.1", port));
        AKCDiscoverInstance.saveDiscoverInstance("standin",
                new AKCDiscoverInstance("standin", nodes, 0, "node-1", "127.0.0.1", "", ""));
        AppConfigManager config = AppConfigManager.getInstance();
        config.setAndSaveServerInfo(Server.loads("{\"enterprise_id\":\"standin\",\"xmpp_domain\":\"" + DOMAIN
                + "\",\"appsrv_host\":\"127.0.0.1\"}"), false);
        config.setLoginKey("alice");
        config.setLoginCategory(2);
        config.setUsername("alice");
        config.setPassword(Md5Utils.MD5Encode("wrong"));
        config.saveLoginConfig();

        AKeyLauncherActivity activity = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        String expected = activity.getString(R.string.lng_error_9);
        View tip = null;
        long deadline = System.currentTimeMillis() + 30_000;
        while (tip == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                ArrayList<View> found = new ArrayList<>();
                dialog.getWindow().getDecorView().findViewsWithText(found, expected, View.FIND_VIEWS_WITH_TEXT);
                tip = found.isEmpty() ? null : found.get(0);
            }
        }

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
