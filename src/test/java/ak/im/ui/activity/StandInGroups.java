package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ak.im.module.Group;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.StandInMucService;
import standin.xmpp.StandInXmppServer;

/**
 * A group made through the app's people picker (UserListActivity with purpose create_group, whose
 * confirm runs CreateGroupTask), for the tests that need one, and the users it is made of on the
 * stand-in XMPP server.
 */
public final class StandInGroups {
    private StandInGroups() {
    }

    /**
     * Starts server with user (the shared test password "secret", as StandInSignIn) and members
     * (each with the MD5 of "name-secret"); the port.
     */
    public static int start(StandInXmppServer server, String user, String... members) throws Exception {
        int port = server.start();
        server.addUser(user, Md5Utils.MD5Encode("secret"));
        for (String member : members) {
            server.addUser(member, Md5Utils.MD5Encode(member + "-secret"));
        }
        return port;
    }

    /**
     * Starts server with user and members (as start) and signs user in through the launcher with a
     * stored login; the intent the launcher then started (the test fails if none).
     */
    public static Intent startAndSignIn(StandInXmppServer server, String domain, String user, String... members)
            throws Exception {
        int port = start(server, user, members);
        Intent next = StandInSignIn.signInStoredLogin(domain, port, user, Md5Utils.MD5Encode("secret"));
        assertNotNull(user + " was not signed in", next);
        return next;
    }

    /** The people picker for a new group, with members (of domain) picked, not yet confirmed. */
    public static UserListActivity pick(String domain, String... members) {
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class)
                .putExtra("purpose", "create_group").putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER", true);
        return select(Robolectric.buildActivity(UserListActivity.class, pick).setup().get(), domain, members);
    }

    /** On the people picker, members (of domain) picked. */
    private static UserListActivity select(UserListActivity picker, String domain, String... members) {
        for (String name : members) {
            User user = new User(name);
            user.setJID(name + "@" + domain);
            UserManager.getInstance().addSelectedUserIntoList(user);
        }
        return picker;
    }

    /** Confirms the picker's choice; the intent it then started (the group chat; the test fails if none). */
    public static Intent confirm(UserListActivity picker) throws Exception {
        picker.findViewById(R.id.people_confirm).performClick();
        Intent chat = StandInSignIn.await(shadowOf(picker)::getNextStartedActivity, 30_000);
        assertNotNull("the group chat was not opened", chat);
        return chat;
    }

    /** The signed-in user makes a group with members (of domain) through the people picker; the group chat's intent. */
    public static Intent create(String domain, String... members) throws Exception {
        return confirm(pick(domain, members));
    }

    /**
     * From the home screen: taps "+" and "group chat", picks members (of domain) on the people picker
     * it opens and confirms; the group chat that then opens.
     */
    public static GroupChatActivity createFromHome(MainActivity home, String domain, String... members) throws Exception {
        // The menu makes groups once the server's settings (its working hours) have arrived.
        StandInSignIn.waitFor(() -> !AppConfigManager.getInstance().isOffServerModel());
        home.findViewById(R.id.more_btn).performClick();
        Field menu = MainActivity.class.getDeclaredField("morePopupWindow");
        menu.setAccessible(true);
        ((PopupWindow) menu.get(home)).getContentView().findViewById(R.id.group_chat).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertNotNull("the people picker was not opened", pick);
        UserListActivity picker = select(Robolectric.buildActivity(UserListActivity.class, pick).setup().get(), domain, members);
        return Robolectric.buildActivity(GroupChatActivity.class, confirm(picker)).setup().get();
    }

    /** As create; the group the app holds for it (the test fails if none). */
    public static Group createHeld(StandInMucService muc, String domain, String... members) throws Exception {
        create(domain, members);
        return heldGroup(muc);
    }

    /** The group the app holds for the server's first room (the test fails if none). */
    public static Group heldGroup(StandInMucService muc) {
        Group group = GroupManager.getInstance().getGroupBySimpleName(muc.getRooms().get(0).getName());
        assertNotNull("the app does not hold the group", group);
        return group;
    }

    /** owner's desktop client, signed in beside the app, hands group to newOwner on the server. */
    public static void handOverFromDesktop(StandInXmppServer server, StandInMucService muc, String domain, Group group,
            String owner, String newOwner) throws Exception {
        StandInXmppServer.LocalClient desk = server.signInLocal(owner, "desk");
        desk.send("<iq type='set' id='owner-1' to='" + domain + "'><mucroom xmlns='" + StandInMucService.NS_OWNER_CHANGE
                + "'><req>{\"mucroom\":\"" + group.getName() + "\",\"owner\":\"" + newOwner + "\"}</req></mucroom></iq>");
        assertEquals(newOwner, muc.getRoom(group.getSimpleName()).getOwner());
    }
}
