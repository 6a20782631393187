package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ak.application.AKApplication;
import ak.im.module.Group;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.view.AKSwitchBtn;
import carrot.chat.com.R;
import com.asim.protobuf.Akeychat;
import crypto.Md5Utils;
import standin.xmpp.StandInMucService;
import standin.xmpp.StandInSyncService;
import standin.xmpp.StandInXmppServer;

/**
 * A group's permission screen (GroupPermissionActivity) after alice's stored login has signed in
 * against the stand-in XMPP server: its owner switches go to the server through
 * GroupManager.updateGroupInfoToServerWithRx (UpdateGroupInfoIq) and a refused change puts the
 * switch back; her alias in the group goes through GroupManager.setGroupAlias (MucRoomNicknameIQ),
 * and when the room changed elsewhere meanwhile, the room list is pulled again
 * (GroupManager.syncGroupsListInfo, the all-info sync's mucrooms part). Its speaking-frequency row
 * opens SetSpeakFrequencyActivity, whose choice goes to the server the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPermissionTest {
    private static final String DOMAIN = "im.standin.test";
    /** What the stand-in answers (return code 403, which the app has no text of its own for). */
    private static final String NOT_OWNER_TEXT = "Only the owner of the group may do this.";

    private StandInXmppServer server;
    private StandInMucService muc;
    private String password;
    private int port;

    @Before
    public void startServer() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1c2a7e9b3d4c61");
        password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        muc = new StandInMucService(server, DOMAIN);
        StandInSyncService sync = new StandInSyncService(muc);
        // The server is not in its off hours (silent mode none), so group settings may change.
        sync.setGlobalParams(Akeychat.GlobalParamsSyncResponse.newBuilder().setSilentMode(Akeychat.SilentModeType.none).build());
        server.setIqHandler(StandInSyncService.NS_ALL_INFO_SYNC, sync);
        port = StandInGroups.start(server, "alice", "bob", "carol");
    }

    @After
    public void tearDown() throws Exception {
        XMPPConnectionManager.getInstance().destroy(true);
        AKApplication.setAppHadLogin(false);
        server.close();
    }

    @Test
    public void theOwnerTurnsOnOnlyOwnerMaySpeakOnTheServer() throws Exception {
        signAliceIn();
        Group group = StandInGroups.createHeld(muc, DOMAIN, "bob", "carol");
        GroupPermissionActivity screen = openPermissions(group);
        AKSwitchBtn everyoneMaySpeak = screen.findViewById(R.id.groupchat_msg_banned_toggle_btn);
        assertTrue(everyoneMaySpeak.isChecked());

        everyoneMaySpeak.performClick();

        assertNotNull("the server did not get the setting",
                await(() -> muc.getRoom(group.getSimpleName()).getSettings().getOnlyOwnerVoice() ? true : null));
        String success = screen.getString(R.string.modify_success);
        assertNotNull("the change was not reported", await(() -> success.equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        assertFalse(everyoneMaySpeak.isChecked());
    }

    @Test
    public void aRefusedChangePutsTheSwitchBack() throws Exception {
        signAliceIn();
        Group group = StandInGroups.createHeld(muc, DOMAIN, "bob", "carol");
        GroupPermissionActivity screen = openPermissions(group);
        StandInGroups.handOverFromDesktop(server, muc, DOMAIN, group, "alice", "bob");
        AKSwitchBtn everyoneMaySpeak = screen.findViewById(R.id.groupchat_msg_banned_toggle_btn);

        everyoneMaySpeak.performClick();

        assertNotNull("the refusal was not shown",
                await(() -> NOT_OWNER_TEXT.equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        assertTrue("the switch was not put back", everyoneMaySpeak.isChecked());
        assertFalse(muc.getRoom(group.getSimpleName()).getSettings().getOnlyOwnerVoice());
    }

    @Test
    public void herAliasInTheGroupIsSetOnTheServer() throws Exception {
        signAliceIn();
        Group group = StandInGroups.createHeld(muc, DOMAIN, "bob", "carol");
        GroupPermissionActivity screen = openPermissions(group);

        setAlias(screen, "Ally");

        assertNotNull("the server did not get the alias",
                await(() -> "Ally".equals(muc.getRoom(group.getSimpleName()).getNickname("alice")) ? true : null));
        assertNotNull("the group does not show the alias",
                await(() -> "Ally".equals(group.getMemberByName("alice").getmNickname()) ? true : null));
        assertEquals(2, SyncManager.getSingleton().getSyncInfo("groups_list"));
    }

    @Test
    public void anAliasAfterTheRoomChangedElsewherePullsTheRoomListAgain() throws Exception {
        StandInXmppServer.LocalClient bob = server.signInLocal("bob", "desk");
        bob.send("<iq type='set' id='create-plan' to='" + DOMAIN + "'><create xmlns='" + StandInMucService.NS_MUCROOM
                + "'><req>{\"name\":\"plan\",\"subject\":\"Plan\",\"members\":[\"alice@" + DOMAIN + "\"]}</req></create></iq>");
        assertNotNull(bob.next(5000));
        signAliceIn();
        Group plan = GroupManager.getInstance().getGroupBySimpleName("plan");
        assertEquals("bob", plan.getOwner());
        GroupPermissionActivity screen = openPermissions(plan);
        bob.send("<iq type='set' id='owner-1' to='" + DOMAIN + "'><mucroom xmlns='" + StandInMucService.NS_OWNER_CHANGE
                + "'><req>{\"mucroom\":\"plan\",\"owner\":\"alice\"}</req></mucroom></iq>");
        assertNotNull(bob.next(5000));

        setAlias(screen, "Ally");

        assertNotNull("the room list was not pulled again",
                await(() -> "alice".equals(GroupManager.getInstance().getGroupBySimpleName("plan").getOwner()) ? true : null));
        assertEquals("Ally", muc.getRoom("plan").getNickname("alice"));
        assertEquals(2, SyncManager.getSingleton().getSyncInfo("groups_list"));
    }

    @Test
    public void theSpeakingFrequencyChosenFromThePermissionScreenIsSetOnTheServer() throws Exception {
        signAliceIn();
        Group group = StandInGroups.createHeld(muc, DOMAIN, "bob", "carol");
        SetSpeakFrequencyActivity frequency = openSpeakFrequency(openPermissions(group));

        frequency.findViewById(R.id.two).performClick();

        assertNotNull("the server did not get the frequency", await(() -> muc.getRoom(group.getSimpleName()).getSettings()
                .getSendMessageLimit() == Akeychat.SendMessageLimit.OwnerAndManagers ? true : null));
        String success = frequency.getString(R.string.modify_success);
        assertNotNull("the change was not reported", await(() -> success.equals(ShadowToast.getTextOfLatestToast()) ? true : null));
    }

    @Test
    public void aRefusedSpeakingFrequencyIsReported() throws Exception {
        signAliceIn();
        Group group = StandInGroups.createHeld(muc, DOMAIN, "bob", "carol");
        SetSpeakFrequencyActivity frequency = openSpeakFrequency(openPermissions(group));
        StandInGroups.handOverFromDesktop(server, muc, DOMAIN, group, "alice", "bob");

        frequency.findViewById(R.id.zero).performClick();

        assertNotNull("the refusal was not shown",
                await(() -> NOT_OWNER_TEXT.equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        assertFalse(muc.getRoom(group.getSimpleName()).getSettings().hasSendMessageLimit());
    }

    /** Taps the speaking-frequency row of the permission screen; the screen it opens. */
    private static SetSpeakFrequencyActivity openSpeakFrequency(GroupPermissionActivity screen) {
        screen.findViewById(R.id.set_group_speak_layout).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the speaking-frequency screen was not opened", intent);
        return Robolectric.buildActivity(SetSpeakFrequencyActivity.class, intent).setup().get();
    }

    private void signAliceIn() throws Exception {
        Intent main = StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password);
        assertNotNull("alice was not signed in", main);
    }

    /** The alias screen's answer as the permission screen receives it. */
    private static void setAlias(GroupPermissionActivity screen, String alias) {
        screen.onActivityResult(25, Activity.RESULT_OK, new Intent().putExtra("group_alias", alias));
    }

    private static GroupPermissionActivity openPermissions(Group group) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupPermissionActivity.class)
                .putExtra("aim_group", group.getName());
        return Robolectric.buildActivity(GroupPermissionActivity.class, intent).setup().get();
    }
}
