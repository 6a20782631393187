/*
 * Drives the group kick and the group destroy through the app's own paths against
 * StandInXmppServer and StandInMucService, then checks both the server's room and the app's
 * GroupManager. Each test first signs alice in and creates a group with bob and carol through
 * createGroupWithBobAndCarol, which sets the server and muc fields that the assertions and
 * tearDown use. The kick test waits for a GroupChangeEvent, collected by the subscriber registered
 * in setUp, while pumping the main looper; the destroy test checks as soon as its call returns.
 */
package ak.im.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ak.application.AKApplication;
import com.asim.protobuf.Akeychat;
import event.GroupChangeEvent;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.MainActivity;
import ak.im.ui.activity.StandInGroups;
import ak.im.ui.activity.StandInViews;
import ak.im.utils.AkeyChatUtils;
import carrot.chat.com.R;
import standin.xmpp.StandInMucService;
import standin.xmpp.StandInXmppServer;

/**
 * Kicking a member: alice creates a group with bob and carol (CreateGroupTask, as
 * CreateGroupTaskTest does it), then in the group's chat confirms the kick dialog for bob;
 * KickGroupMemberIQ goes to the server, which takes bob out of the room, and on its "success"
 * the app posts GroupChangeEvent for the group. Destroying it: AkeyChatUtils.destroyGroup sends
 * DestroyGroupIQ, the server removes the room and its occupants, and the app drops the group.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMembershipTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private StandInMucService muc;
    /**
     * EventBus's default posting mode calls the subscriber on whichever thread posts, while the
     * test thread reads the list, hence a copy-on-write list.
     */
    private final List<String> changedGroups = new CopyOnWriteArrayList<>();

    /**
     * Its handler method is public, as EventBus requires to find and call it.
     */
    public final class GroupChanges {
        @Subscribe
        public void onEvent(GroupChangeEvent event) {
            changedGroups.add(event.getName());
        }
    }

    private final GroupChanges subscriber = new GroupChanges();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Each test starts like a process that has not signed in yet.
        AKApplication.setAppHadLogin(false);
        // Registered before any group work, so no change event posted during the test is missed.
        EventBus.getDefault().register(subscriber);
    }

    @After
    public void tearDown() throws Exception {
        // Undoes setUp in reverse: stop listening, drop the app's connection, clear the login
        // flag, then stop the server.
        EventBus.getDefault().unregister(subscriber);
        XMPPConnectionManager.getInstance().destroy(false);
        AKApplication.setAppHadLogin(false);
        // server stays null when a test fails before createGroupWithBobAndCarol assigns it.
        if (server != null) {
            server.close();
        }
    }

    /** alice (signed in) creates a group with bob and carol through the people picker; the group's chat intent. */
    private Intent createGroupWithBobAndCarol() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        muc = new StandInMucService(server, DOMAIN);
        Intent main = StandInGroups.startAndSignIn(server, DOMAIN, "alice", "bob", "carol");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Returns the new group's chat intent; the kick test opens its chat screen from it.
        return StandInGroups.create(DOMAIN, "bob", "carol");
    }

    private static User user(String name) {
        User u = new User(name);
        u.setJID(name + "@" + DOMAIN);
        return u;
    }

    @Test
    public void confirmingTheKickTakesTheMemberOutOfTheRoom() throws Exception {
        Intent chatIntent = createGroupWithBobAndCarol();
        // Creation made exactly one room; the app's group is looked up by that room's simple name.
        StandInMucService.Room room = muc.getRooms().get(0);
        Group group = GroupManager.getInstance().getGroupBySimpleName(room.getName());
        // The server's global settings (its all-info sync, which the stand-in does not serve): never silent.
        AppConfigManager.getInstance().handleSyncGlobalConfigureResponse(Akeychat.GlobalParamsSyncResponse.newBuilder()
                .setSilentMode(Akeychat.SilentModeType.none).build(), true);
        // The chat screen is built from the creation intent, so the kick dialog has a live
        // activity to show on.
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, chatIntent).setup().get();

        AkeyChatUtils.showKickMemberDialog(new GroupUser(user("bob")), group, chat.getIBaseActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm button is found by its text, the app's yes string.
        TextView yes = StandInViews.findText(dialog.getWindow().getDecorView(), chat.getString(R.string.yes));
        assertNotNull("the kick dialog has no confirm button", yes);
        yes.performClick();
        // Polls for up to 15 s, idling the main looper every 50 ms so main-thread work of the kick
        // can run; the loop ends as soon as one event has arrived.
        long deadline = System.currentTimeMillis() + 15_000;
        while (changedGroups.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // After the wait, bob must be gone from the room and exactly one change event must name
        // the group's full name.
        assertEquals(new HashSet<>(Arrays.asList("alice", "carol")), room.getMembers());
        assertEquals(Arrays.asList(group.getName()), changedGroups);
    }

    @Test
    public void destroyingTheGroupRemovesTheRoomOnTheServerAndInTheApp() throws Exception {
        createGroupWithBobAndCarol();
        StandInMucService.Room room = muc.getRooms().get(0);
        Group group = GroupManager.getInstance().getGroupBySimpleName(room.getName());
        // Before the destroy, alice is the only occupant, having entered the room on creation.
        assertEquals(1, room.getOccupantJids().size());

        // The assertions follow without any wait, so the test counts on destroyGroup having done
        // its work when it returns.
        AkeyChatUtils.destroyGroup(group.getName());

        // Both sides are checked: the server no longer has the room and its former occupants are
        // cleared, and the app no longer finds the group.
        assertNull(muc.getRoom(room.getName()));
        assertTrue(room.getOccupantJids().isEmpty());
        assertNull(GroupManager.getInstance().getGroupBySimpleName(room.getName()));
    }
}
