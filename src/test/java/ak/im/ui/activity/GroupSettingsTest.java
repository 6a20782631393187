/*
 * Checks the group actions that need an owner, from alice's phone: saving check-in settings,
 * copying a group, clearing its screen for all members, plus previewing and joining a public
 * group. Setup starts the server with the MUC service and signs alice in; each owner test makes a
 * group held by alice with bob and carol, for refusals hands it to bob from the desktop, then
 * triggers the action and reads the room's state on the server. Toast events posted on the
 * EventBus are collected by onToast into a queue, so a test can wait for one or show that none
 * came. await polls its supplier until it gives a non-null value and returns that value, or null
 * if none came in time.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ak.im.module.Group;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusHelper;
import app.event.ToastEventFactory;
import carrot.chat.com.R;
import com.asim.protobuf.Akeychat;
import standin.xmpp.StandInMucService;
import standin.xmpp.StandInXmppServer;

/**
 * A group's settings and its copy, screen clearing, search and joining, after alice's stored login
 * has signed in against the stand-in XMPP server: the check-in settings screen saves through
 * GroupManager.updateGroupInfoToServer (UpdateGroupInfoIq), AkeyChatUtils.handleCopyGroupClick
 * copies (CopyGroupIq), the clear-screen dialog of AkeyChatUtils.destroyGroupAllMsgs clears for
 * all members (ClearMucroomScreenIQ), and the group preview looks a group up
 * (PublicMucQueryIq) and joins it (MucRoomSubscribeIQ). alice's groups are made through the
 * people picker (CreateGroupTask); when she has handed one to bob from her desktop, the server
 * refuses her owner's requests.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsTest {
    private static final String DOMAIN = "im.standin.test";
    /** What the stand-in answers (return code 403, which the app has no text of its own for). */
    private static final String NOT_OWNER_TEXT = "Only the owner of the group may do this.";

    private StandInXmppServer server;
    private StandInMucService muc;
    /**
     * A LinkedBlockingQueue so onToast can add from whatever thread posts the event while the
     * tests poll it.
     */
    private final BlockingQueue<ToastEventFactory> toasts = new LinkedBlockingQueue<>();

    @Before
    public void signAliceIn() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        muc = new StandInMucService(server, DOMAIN);
        StandInGroups.startAndSignIn(server, DOMAIN, "alice", "bob", "carol");
        // Makes onToast receive ToastEventFactory events; tearDown unregisters it first, so no
        // later post reaches this instance.
        EventBusHelper.register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBusHelper.unregister(this);
        StandInSignIn.signOut(server);
    }

    @Test
    public void savingCheckInSettingsSetsThemOnTheServerAndOnTheGroup() throws Exception {
        Group group = StandInGroups.createHeld(muc, DOMAIN, "bob", "carol");
        SignSettingActivity screen = openCheckInSettings(group);
        fillCheckInSettings(screen, "good morning");
        screen.findViewById(R.id.rest_a_sign_setting_save).performClick();

        // await stops only on a non-null value, so the check maps true to true and false to null.
        assertNotNull("the screen did not close", await(() -> screen.isFinishing() ? true : null));
        // The server room holds the settings request as sent; the app's Group is then checked to
        // carry the same values.
        Akeychat.MucRoomSetPropertiesRequest settings = muc.getRoom(group.getSimpleName()).getSettings();
        assertEquals("good morning", settings.getSignInMessage());
        assertTrue(settings.getSignInSwitch());
        assertFalse(settings.getSignInPublic());
        assertTrue(settings.getSignInAuto());
        assertEquals("good morning", group.getPasswordOfSign());
        assertTrue(group.isOpenOfSign());
    }

    @Test
    public void checkInSettingsOfAGroupHandedToBobAreRefused() throws Exception {
        Group group = StandInGroups.createHeld(muc, DOMAIN, "bob", "carol");
        // After the hand-over the server answers alice's owner requests with the not-owner text,
        // and the screen shows it as a toast.
        StandInGroups.handOverFromDesktop(server, muc, DOMAIN, group, "alice", "bob");
        SignSettingActivity screen = openCheckInSettings(group);
        fillCheckInSettings(screen, "good morning");
        screen.findViewById(R.id.rest_a_sign_setting_save).performClick();

        assertNotNull("the refusal was not shown",
                await(() -> NOT_OWNER_TEXT.equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        // A refusal leaves both sides unchanged: the screen stays open, the room has no check-in
        // message, and the Group's check-in password stays null.
        assertFalse(screen.isFinishing());
        assertFalse(muc.getRoom(group.getSimpleName()).getSettings().hasSignInMessage());
        assertNull(group.getPasswordOfSign());
    }

    @Test
    public void copyingAGroupMakesAGroupOfTheSameMembersOnTheServer() throws Exception {
        Group group = StandInGroups.createHeld(muc, DOMAIN, "bob", "carol");
        // A bare ActivitySupport supplies the IBaseActivity the utility needs.
        ActivitySupport host = Robolectric.buildActivity(ActivitySupport.class).setup().get();
        AkeyChatUtils.handleCopyGroupClick(group, host.getIBaseActivity());

        // A successful copy adds a second room on the server.
        assertNotNull("no copy was made", await(() -> muc.getRooms().size() == 2 ? true : null));
        StandInMucService.Room original = muc.getRoom(group.getSimpleName());
        // Nothing here fixes the order of the rooms, so the copy is whichever of the two is not
        // the original.
        StandInMucService.Room copy = muc.getRooms().get(0) == original ? muc.getRooms().get(1) : muc.getRooms().get(0);
        assertNotEquals(original.getName(), copy.getName());
        assertEquals("alice", copy.getOwner());
        assertEquals(original.getMembers(), copy.getMembers());
        // Waits a full second for a toast that should not come; a null result means no error was
        // posted.
        assertNull("a successful copy showed an error", await(toasts::poll, 1_000));
    }

    @Test
    public void copyingAGroupHandedToBobIsRefused() throws Exception {
        Group group = StandInGroups.createHeld(muc, DOMAIN, "bob", "carol");
        StandInGroups.handOverFromDesktop(server, muc, DOMAIN, group, "alice", "bob");
        ActivitySupport host = Robolectric.buildActivity(ActivitySupport.class).setup().get();
        AkeyChatUtils.handleCopyGroupClick(group, host.getIBaseActivity());

        // The refusal arrives as a ToastEventFactory carrying text, not a resource id.
        ToastEventFactory toast = await(toasts::poll);
        assertNotNull("the refusal was not shown", toast);
        assertEquals(NOT_OWNER_TEXT, toast.text);
        // Still one room, so nothing was copied.
        assertEquals(1, muc.getRooms().size());
    }

    @Test
    public void clearingTheScreenForAllMembersIsDoneByTheServer() throws Exception {
        Group group = StandInGroups.createHeld(muc, DOMAIN, "bob", "carol");
        confirmClearScreen(group);

        ToastEventFactory toast = await(toasts::poll);
        assertNotNull("the clearing was not reported", toast);
        // Success is reported with a string resource id, so resId is compared instead of text.
        assertEquals(R.string.destroy_group_all_messages_success, toast.resId);
        // One confirmed clear gives exactly one screen clear on the room.
        assertEquals(1, muc.getRoom(group.getSimpleName()).getScreenClears());
    }

    @Test
    public void clearingTheScreenOfAGroupHandedToBobIsRefused() throws Exception {
        Group group = StandInGroups.createHeld(muc, DOMAIN, "bob", "carol");
        StandInGroups.handOverFromDesktop(server, muc, DOMAIN, group, "alice", "bob");
        confirmClearScreen(group);

        ToastEventFactory toast = await(toasts::poll);
        assertNotNull("the refusal was not shown", toast);
        assertEquals(NOT_OWNER_TEXT, toast.text);
        assertEquals(0, muc.getRoom(group.getSimpleName()).getScreenClears());
    }

    @Test
    public void previewingBobsPublicGroupFindsItAndJoiningMakesAliceAMember() throws Exception {
        // bob makes a public room from his own desk client with carol as its member; alice is not
        // in it.
        StandInXmppServer.LocalClient bob = server.signInLocal("bob", "desk");
        // The create request carries JSON in req, with isPublic given as the string "true".
        bob.send("<iq type='set' id='create-1' to='" + DOMAIN + "'><create xmlns='" + StandInMucService.NS_MUCROOM
                + "'><req>{\"name\":\"hikers\",\"subject\":\"Hikers\",\"members\":[\"carol@" + DOMAIN
                + "\"],\"isPublic\":\"true\"}</req></create></iq>");
        // The check follows send directly, so the room is expected to exist by then.
        assertNotNull(muc.getRoom("hikers"));
        ActivitySupport host = Robolectric.buildActivity(ActivitySupport.class).setup().get();
        // For this group, which alice does not hold, the helper starts the preview instead of the
        // group's info screen.
        AkeyChatUtils.startGroupInfoOrGroupPreviewActivity(host, "hikers");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(GroupPreviewActivity.class.getName(), intent.getComponent().getClassName());
        GroupPreviewActivity preview = Robolectric.buildActivity(GroupPreviewActivity.class, intent).setup().get();
        View join = preview.findViewById(R.id.people_primary);

        // The join button becomes visible once the lookup has found the group.
        assertNotNull("the group was not found", await(() -> join.getVisibility() == View.VISIBLE ? true : null));
        join.performClick();

        // Joining adds alice to the room's members, and the preview then finishes.
        assertNotNull("alice did not join", await(() -> muc.getRoom("hikers").getMembers().contains("alice") ? true : null));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void previewingAnUnknownGroupSaysItIsNotFound() throws Exception {
        // The preview is opened directly with a full JID that no room has.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupPreviewActivity.class)
                .putExtra("aim_group", "nowhere@conference." + DOMAIN);
        GroupPreviewActivity preview = Robolectric.buildActivity(GroupPreviewActivity.class, intent).setup().get();
        TextView detail = preview.findViewById(R.id.people_detail);
        String notFound = preview.getString(R.string.people_not_found);

        // contentEquals compares with the CharSequence the TextView holds, which need not be a
        // String.
        assertNotNull("nothing was shown", await(() -> notFound.contentEquals(detail.getText()) ? true : null));
        assertEquals(View.GONE, preview.findViewById(R.id.people_primary).getVisibility());
    }

    @Subscribe
    public void onToast(ToastEventFactory event) {
        // Only enqueues; tests take events out with poll.
        toasts.add(event);
    }

    private static SignSettingActivity openCheckInSettings(Group group) {
        // Here aim_group carries the group's simple name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignSettingActivity.class)
                .putExtra("aim_group", group.getSimpleName());
        return Robolectric.buildActivity(SignSettingActivity.class, intent).setup().get();
    }

    /**
     * Message set, switch on, public off, auto on; the save test checks these four against the
     * server's room.
     */
    private static void fillCheckInSettings(SignSettingActivity screen, String word) {
        ((EditText) screen.findViewById(R.id.rest_a_sign_setting_message)).setText(word);
        ((CheckBox) screen.findViewById(R.id.rest_a_sign_setting_switch)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.rest_a_sign_setting_public)).setChecked(false);
        ((CheckBox) screen.findViewById(R.id.rest_a_sign_setting_auto)).setChecked(true);
    }

    /** Opens the clear-screen dialog of the group over a screen and confirms it. */
    private static void confirmClearScreen(Group group) {
        ActivitySupport host = Robolectric.buildActivity(ActivitySupport.class).setup().get();
        AkeyChatUtils.destroyGroupAllMsgs(host.getIBaseActivity(), group);
        // The latest dialog is the confirmation destroyGroupAllMsgs just showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm button is found in the dialog's view tree by the app's ok text.
        TextView ok = StandInViews.findText(dialog.getWindow().getDecorView(), host.getString(R.string.ok));
        assertNotNull("the dialog has no confirm button", ok);
        ok.performClick();
    }
}
