package ak.im.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ak.application.AKApplication;
import ak.im.module.Group;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.MainActivity;
import ak.im.ui.activity.StandInGroups;
import ak.im.ui.activity.UserListActivity;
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

    @Test
    public void confirmingPickedUsersCreatesTheGroupOnTheServerAndInTheApp() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        StandInMucService muc = new StandInMucService(server, DOMAIN);
        Intent main = StandInGroups.startAndSignIn(server, DOMAIN, "alice", "bob", "carol");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        UserListActivity picker = StandInGroups.pick(DOMAIN, "bob", "carol");
        Intent chat = StandInGroups.confirm(picker);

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
