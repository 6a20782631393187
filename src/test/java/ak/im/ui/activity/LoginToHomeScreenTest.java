package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ak.application.AKApplication;
import ak.im.module.AKCDiscoverInstance;
import ak.im.module.EnterpriseInfo;
import ak.im.module.Server;
import ak.im.module.ServerNetInfo;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.StandInFriendService;
import standin.xmpp.StandInXmppServer;

/**
 * The start as a user runs it: with the server chosen (its settings as discovery leaves them: the
 * enterprise id "standin", whose access node is the stand-in XMPP server on loopback) and no login
 * stored, the launcher's login form refuses an empty password with the app's own message and sends
 * nothing; alice's typed account and password then sign in, and MainActivity, started with the
 * launcher's intent, shows its tabs: the messages tab lists the chat grace began while she was away,
 * the contacts tab the friends of her roster on the server, by their names.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginToHomeScreenTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String ALICE = "alice@" + DOMAIN;

    private StandInXmppServer server;
    private final StandInFriendService friends = new StandInFriendService(DOMAIN);
    private ActivityController<MainActivity> mainController;

    @Before
    public void setUp() throws Exception {
        // The app's singletons outlive one test: like a fresh process, the app has not signed in.
        AKApplication.setAppHadLogin(false);
        server = new StandInXmppServer(DOMAIN);
        server.setIqHandler(StandInFriendService.ROSTER_NAMESPACE, friends);
        server.setIqHandler(StandInFriendService.GET_FRIENDS_NAMESPACE, friends);
        // Users of this test only: the app's managers keep their friends and chats for later tests.
        for (String user : new String[]{"alice", "grace", "heidi", "ivan"}) {
            server.addUser(user, Md5Utils.MD5Encode(user + "'s secret"));
            friends.addUser(user, null);
        }
        friends.addRosterItem(ALICE, "grace@" + DOMAIN, "Grace");
        friends.addRosterItem(ALICE, "heidi@" + DOMAIN, "Heidi K");
    }

    @After
    public void tearDown() throws Exception {
        // The home screen listens for the app's events: it goes before the next test signs in.
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
        StandInSignIn.signOut(server);
    }

    @Test
    public void typedLoginSignsInAndTheHomeScreenShowsChatsAndContacts() throws Exception {
        int port = server.start();
        // grace writes to alice before she signs in: the server keeps the message for her.
        server.signInLocal("grace", "desk").send("<message to='" + ALICE + "' type='chat' id='grace-1'>"
                + "<body>hi alice</body></message>");
        List<ServerNetInfo> nodes = new ArrayList<>();
        nodes.add(new ServerNetInfo("node-1", "xmpp", "127.0.0.1", port));
        AKCDiscoverInstance.saveDiscoverInstance("standin",
                new AKCDiscoverInstance("standin", nodes, 0, "node-1", "127.0.0.1", "", ""));
        AppConfigManager.getInstance().setAndSaveServerInfo(Server.loads("{\"enterprise_id\":\"standin\",\"xmpp_domain\":\""
                + DOMAIN + "\",\"appsrv_host\":\"127.0.0.1\"}"), false);
        // What choosing the server (NewChooseEnterpriseActivity) leaves: the current enterprise.
        EnterpriseManager.getInstance().setmCurrentEnterpriseInfo(new EnterpriseInfo("standin"));

        AKeyLauncherActivity launcher = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.launcher_login).getVisibility());
        assertTrue(((TextView) launcher.findViewById(R.id.launcher_server)).getText().toString().endsWith("standin"));

        // Without a password the form says so and nothing goes to the server.
        ((EditText) launcher.findViewById(R.id.launcher_login_key)).setText("alice");
        launcher.findViewById(R.id.launcher_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(launcher.getString(R.string.passwd_not_null), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("grace@" + DOMAIN + "/desk"), server.getOnlineJids());
        assertFalse(XMPPConnectionManager.getInstance().isEffective());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        ((EditText) launcher.findViewById(R.id.launcher_password)).setText("alice's secret");
        launcher.findViewById(R.id.launcher_login).performClick();
        Intent next = StandInSignIn.await(shadowOf(launcher)::getNextStartedActivity, 30_000);
        assertNotNull("MainActivity was not started", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        assertTrue(server.getOnlineJids().toString(), server.getOnlineJids().stream().anyMatch(jid -> jid.startsWith(ALICE + "/")));

        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainController.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        TextView title = main.findViewById(R.id.tv_main_title);
        assertEquals(main.getString(R.string.session_title), title.getText().toString());
        String graceChat = "Grace  " + main.getString(R.string.main_unread_count, 1);
        List<Object> chats = awaitRow(main, R.id.main_session_list, graceChat);
        assertTrue(chats.toString(), chats.contains(graceChat));

        main.findViewById(R.id.tab_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.navi_contacts), title.getText().toString());
        List<Object> contacts = rows(main, R.id.main_contact_list);
        assertTrue(contacts.toString(), contacts.containsAll(Arrays.asList("Grace", "Heidi K")));
        assertFalse(contacts.toString(), contacts.toString().contains("ivan"));
    }

    /** The rows of the list once it shows row (the main looper runs meanwhile; 15 s at most). */
    private static List<Object> awaitRow(MainActivity main, int listId, String row) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        List<Object> found = rows(main, listId);
        while (!found.contains(row) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            found = rows(main, listId);
        }
        return found;
    }

    static List<Object> rows(MainActivity main, int listId) {
        ListAdapter adapter = ((ListView) main.findViewById(listId)).getAdapter();
        List<Object> found = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            found.add(row instanceof User ? ((User) row).getDisplayName() : row);
        }
        return found;
    }
}
