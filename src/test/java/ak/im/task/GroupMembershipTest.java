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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ak.application.AKApplication;
import com.asim.protobuf.Akeychat;
import event.GroupChangeEvent;
import ak.im.module.AKCDiscoverInstance;
import ak.im.module.Group;
import ak.im.module.GroupUser;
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
import ak.im.utils.AkeyChatUtils;
import carrot.chat.com.R;
import crypto.Md5Utils;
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
    private final List<String> changedGroups = new CopyOnWriteArrayList<>();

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
        AKApplication.setAppHadLogin(false);
        EventBus.getDefault().register(subscriber);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(subscriber);
        XMPPConnectionManager.getInstance().destroy(false);
        AKApplication.setAppHadLogin(false);
        if (server != null) {
            server.close();
        }
    }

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
        assertEquals(MainActivity.class.getName(), waitForStartedActivity(shadowOf(launcher)).getComponent().getClassName());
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

    private static TextView findText(View view, CharSequence text) {
        if (view instanceof TextView && text.toString().contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** alice (signed in) creates a group with bob and carol through the people picker; the group's chat intent. */
    private Intent createGroupWithBobAndCarol() throws Exception {
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        muc = new StandInMucService(server, DOMAIN);
        int port = server.start();
        server.addUser("alice", password);
        server.addUser("bob", Md5Utils.MD5Encode("bob-secret"));
        server.addUser("carol", Md5Utils.MD5Encode("carol-secret"));
        signInAsAlice(password, port);

        Intent pick = new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class)
                .putExtra("purpose", "create_group").putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER", true);
        UserListActivity picker = Robolectric.buildActivity(UserListActivity.class, pick).setup().get();
        for (String name : Arrays.asList("bob", "carol")) {
            UserManager.getInstance().addSelectedUserIntoList(user(name));
        }
        picker.findViewById(R.id.people_confirm).performClick();
        return waitForStartedActivity(shadowOf(picker));
    }

    private static User user(String name) {
        User u = new User(name);
        u.setJID(name + "@" + DOMAIN);
        return u;
    }

    @Test
    public void confirmingTheKickTakesTheMemberOutOfTheRoom() throws Exception {
        Intent chatIntent = createGroupWithBobAndCarol();
        StandInMucService.Room room = muc.getRooms().get(0);
        Group group = GroupManager.getInstance().getGroupBySimpleName(room.getName());
        // The server's global settings (its all-info sync, which the stand-in does not serve): never silent.
        AppConfigManager.getInstance().handleSyncGlobalConfigureResponse(Akeychat.GlobalParamsSyncResponse.newBuilder()
                .setSilentMode(Akeychat.SilentModeType.none).build(), true);
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, chatIntent).setup().get();

        AkeyChatUtils.showKickMemberDialog(new GroupUser(user("bob")), group, chat.getIBaseActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView yes = findText(dialog.getWindow().getDecorView(), chat.getString(R.string.yes));
        assertNotNull("the kick dialog has no confirm button", yes);
        yes.performClick();
        long deadline = System.currentTimeMillis() + 15_000;
        while (changedGroups.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(new HashSet<>(Arrays.asList("alice", "carol")), room.getMembers());
        assertEquals(Arrays.asList(group.getName()), changedGroups);
    }

    @Test
    public void destroyingTheGroupRemovesTheRoomOnTheServerAndInTheApp() throws Exception {
        createGroupWithBobAndCarol();
        StandInMucService.Room room = muc.getRooms().get(0);
        Group group = GroupManager.getInstance().getGroupBySimpleName(room.getName());
        assertEquals(1, room.getOccupantJids().size());

        AkeyChatUtils.destroyGroup(group.getName());

        assertNull(muc.getRoom(room.getName()));
        assertTrue(room.getOccupantJids().isEmpty());
        assertNull(GroupManager.getInstance().getGroupBySimpleName(room.getName()));
    }
}
