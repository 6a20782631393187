package ak.im.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ak.application.AKApplication;
import ak.im.module.AKCDiscoverInstance;
import ak.im.module.Group;
import ak.im.module.Server;
import ak.im.module.ServerNetInfo;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.MainActivity;
import ak.im.ui.activity.UserListActivity;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.StandInMucService;
import standin.xmpp.StandInXmppServer;

/**
 * Group creation: signed in as alice (the launcher with a stored login, as AppStartTest does it),
 * the people picker with purpose create_group confirms bob and carol; CreateGroupTask sends
 * CreateGroupIQ, the server makes the room, the app keeps the group, enters its room and opens
 * the group chat.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupTaskTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // A new process has not signed in; the flag is static and outlives an earlier test's Application.
        AKApplication.setAppHadLogin(false);
    }

    @After
    public void tearDown() throws Exception {
        XMPPConnectionManager.getInstance().destroy(false);
        AKApplication.setAppHadLogin(false);
        if (server != null) {
            server.close();
        }
    }

    /** Signs alice in through the launcher, waiting until it opens MainActivity. */
    private void signInAsAlice(String password, int port) throws Exception {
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
        config.setPassword(password);
        config.saveLoginConfig();
        AKeyLauncherActivity launcher = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        Intent next = waitForStartedActivity(shadowOf(launcher));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    private static Intent waitForStartedActivity(ShadowActivity shadow) throws InterruptedException {
        Intent next = null;
        long deadline = System.currentTimeMillis() + 30_000;
        while (next == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadow.getNextStartedActivity();
        }
        assertNotNull("no activity was started", next);
        return next;
    }

    @Test
    public void confirmingPickedUsersCreatesTheGroupOnTheServerAndInTheApp() throws Exception {
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        StandInMucService muc = new StandInMucService(server, DOMAIN);
        int port = server.start();
        server.addUser("alice", password);
        server.addUser("bob", Md5Utils.MD5Encode("bob-secret"));
        server.addUser("carol", Md5Utils.MD5Encode("carol-secret"));
        signInAsAlice(password, port);

        Intent pick = new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class)
                .putExtra("purpose", "create_group").putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER", true);
        UserListActivity picker = Robolectric.buildActivity(UserListActivity.class, pick).setup().get();
        for (String name : Arrays.asList("bob", "carol")) {
            User u = new User(name);
            u.setJID(name + "@" + DOMAIN);
            UserManager.getInstance().addSelectedUserIntoList(u);
        }
        picker.findViewById(R.id.people_confirm).performClick();
        Intent chat = waitForStartedActivity(shadowOf(picker));

        assertEquals(1, muc.getRooms().size());
        StandInMucService.Room room = muc.getRooms().get(0);
        assertEquals("alice", room.getOwner());
        assertEquals(new HashSet<>(Arrays.asList("alice", "bob", "carol")), room.getMembers());
        assertTrue(room.getOccupantJids().get(0).startsWith("alice@" + DOMAIN + "/"));

        Group group = GroupManager.getInstance().getGroupBySimpleName(room.getName());
        assertNotNull("the app does not hold the group", group);
        assertEquals("alice", group.getOwner());
        assertEquals(room.getMembers(), new HashSet<>(group.getMemberListName()));
        assertTrue(group.isJoined());
        assertEquals(room.getName() + "@conference." + DOMAIN, group.getName());

        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(group.getName(), chat.getStringExtra("aim_group"));
        assertTrue(picker.isFinishing());
    }
}
