package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ak.application.AKApplication;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.view.AKSwitchBtn;
import carrot.chat.com.R;
import com.asim.protobuf.Akeychat;
import crypto.Md5Utils;
import standin.xmpp.SecureModeIqHandler;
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
 * opens SetSpeakFrequencyActivity, whose choice goes to the server the same way. From the home
 * screen, a group's chat title opens its info (GroupInfoActivity), whose entries open the
 * permissions, the member list (a kick there reaches the server and drops the member) and, for
 * the owner, dissolve the group (it leaves the groups and the messages tab). The speaking limit the
 * owner picks comes back with the room's info and shows on her screens; a member whose group sync
 * carries one is held to it when sending.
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
    /** The home screen the launcher started, and the one built from it. */
    private Intent main;
    /**
     * Set only by infoFromHome; the dissolve test reads its session list and groups count.
     */
    private MainActivity home;

    @Before
    public void startServer() throws Exception {
        // A fixed device id is put in place before any sign-in, so app code reading ANDROID_ID
        // gets a value under Robolectric.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1c2a7e9b3d4c61");
        password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        muc = new StandInMucService(server, DOMAIN);
        // Held only locally; it answers the all-info sync once registered below, including the
        // room-list pulls the alias tests wait for.
        StandInSyncService sync = new StandInSyncService(muc);
        // The server is not in its off hours (silent mode none), so group settings may change.
        sync.setGlobalParams(Akeychat.GlobalParamsSyncResponse.newBuilder().setSilentMode(Akeychat.SilentModeType.none).build());
        server.setIqHandler(StandInSyncService.NS_ALL_INFO_SYNC, sync);
        // Answers the secure-mode namespace; infoFromHome opens secure mode before it sends text.
        server.setIqHandler(SecureModeIqHandler.NAMESPACE, new SecureModeIqHandler());
        // Started with the three user names; the port it returns is the one signAliceIn signs in
        // against.
        port = StandInGroups.start(server, "alice", "bob", "carol");
    }

    @After
    public void tearDown() throws Exception {
        // The app keeps its groups beyond a test: a later test's room-list pull would drop these and refresh its screens.
        for (Group group : GroupManager.getInstance().getAllGroup()) {
            GroupManager.getInstance().destroyOneGroup(group.getName(), true);
        }
        // Secure mode, opened in infoFromHome, is closed so it does not carry into the next test.
        AKeyManager.getInstance().setSecurity(false);
        // The connection and the logged-in flag are cleared so the next stored-login sign-in
        // starts over against a new server.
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
        // The switch reads checked while everyone may speak; one click asks the server for
        // owner-only voice.
        assertTrue(everyoneMaySpeak.isChecked());

        everyoneMaySpeak.performClick();

        assertNotNull("the server did not get the setting",
                await(() -> muc.getRoom(group.getSimpleName()).getSettings().getOnlyOwnerVoice() ? true : null));
        String success = screen.getString(R.string.modify_success);
        assertNotNull("the change was not reported", await(() -> success.equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        // After the success toast the switch stays unchecked, matching the server's new setting.
        assertFalse(everyoneMaySpeak.isChecked());
    }

    @Test
    public void aRefusedChangePutsTheSwitchBack() throws Exception {
        signAliceIn();
        Group group = StandInGroups.createHeld(muc, DOMAIN, "bob", "carol");
        GroupPermissionActivity screen = openPermissions(group);
        // Ownership moves to bob only after the screen opened, so it still offers the owner switch
        // while the server now refuses alice.
        StandInGroups.handOverFromDesktop(server, muc, DOMAIN, group, "alice", "bob");
        AKSwitchBtn everyoneMaySpeak = screen.findViewById(R.id.groupchat_msg_banned_toggle_btn);

        everyoneMaySpeak.performClick();

        assertNotNull("the refusal was not shown",
                await(() -> NOT_OWNER_TEXT.equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        // The refusal leaves the switch checked, and the server's setting below is unchanged.
        assertTrue("the switch was not put back", everyoneMaySpeak.isChecked());
        assertFalse(muc.getRoom(group.getSimpleName()).getSettings().getOnlyOwnerVoice());
    }

    @Test
    public void herAliasInTheGroupIsSetOnTheServer() throws Exception {
        signAliceIn();
        Group group = StandInGroups.createHeld(muc, DOMAIN, "bob", "carol");
        GroupPermissionActivity screen = openPermissions(group);

        // Feeds the alias straight into the permission screen's result handling, skipping the
        // alias screen.
        setAlias(screen, "Ally");

        assertNotNull("the server did not get the alias",
                await(() -> "Ally".equals(muc.getRoom(group.getSimpleName()).getNickname("alice")) ? true : null));
        assertNotNull("the group does not show the alias",
                await(() -> "Ally".equals(group.getMemberByName("alice").getmNickname()) ? true : null));
        // The groups_list sync version must read 2 once the alias is in.
        assertNotNull("the room list version is not 2",
                await(() -> SyncManager.getSingleton().getSyncInfo("groups_list") == 2 ? true : null));
        // the server's reply to a change of alias reads as a success
        assertTrue(GroupManager.getInstance().setGroupAlias(group.getSimpleName(), "Al").isSuccess());
    }

    @Test
    public void anAliasAfterTheRoomChangedElsewherePullsTheRoomListAgain() throws Exception {
        StandInXmppServer.LocalClient bob = server.signInLocal("bob", "desk");
        // An empty fields string creates the room with only name, subject and alice as member.
        Group plan = planByBobWithAlice(bob, "");
        assertEquals("bob", plan.getOwner());
        GroupPermissionActivity screen = openPermissions(plan);
        // bob makes alice the owner after her permission screen opened, so her held Group still
        // names bob.
        bob.send("<iq type='set' id='owner-1' to='" + DOMAIN + "'><mucroom xmlns='" + StandInMucService.NS_OWNER_CHANGE
                + "'><req>{\"mucroom\":\"plan\",\"owner\":\"alice\"}</req></mucroom></iq>");
        // Any stanza within 5 s counts as the reply; the alias only goes out after the owner
        // change was answered.
        assertNotNull(bob.next(5000));

        setAlias(screen, "Ally");

        // alice's held Group can name her as owner only once the room list has been pulled again,
        // which is what this waits for.
        assertNotNull("the room list was not pulled again",
                await(() -> "alice".equals(GroupManager.getInstance().getGroupBySimpleName("plan").getOwner()) ? true : null));
        assertEquals("Ally", muc.getRoom("plan").getNickname("alice"));
        assertNotNull("the room list version is not 2",
                await(() -> SyncManager.getSingleton().getSyncInfo("groups_list") == 2 ? true : null));
    }

    @Test
    public void theSpeakingFrequencyChosenFromThePermissionScreenIsSetOnTheServer() throws Exception {
        signAliceIn();
        Group group = StandInGroups.createHeld(muc, DOMAIN, "bob", "carol");
        SetSpeakFrequencyActivity frequency = openSpeakFrequency(openPermissions(group));

        // The row with id two maps to TenPerMinute on the server, as the wait below checks.
        frequency.findViewById(R.id.two).performClick();

        assertNotNull("the server did not get the frequency", await(() -> muc.getRoom(group.getSimpleName()).getSettings()
                .getSendMessageLimit() == Akeychat.SendMessageLimit.TenPerMinute ? true : null));
        String success = frequency.getString(R.string.modify_success);
        assertNotNull("the change was not reported", await(() -> success.equals(ShadowToast.getTextOfLatestToast()) ? true : null));
    }

    @Test
    public void aRefusedSpeakingFrequencyIsReported() throws Exception {
        signAliceIn();
        Group group = StandInGroups.createHeld(muc, DOMAIN, "bob", "carol");
        SetSpeakFrequencyActivity frequency = openSpeakFrequency(openPermissions(group));
        // Ownership is handed to bob after the frequency screen opened, so the choice below is
        // refused.
        StandInGroups.handOverFromDesktop(server, muc, DOMAIN, group, "alice", "bob");

        // The refused choice leaves the server's limit at NoLimit.
        frequency.findViewById(R.id.zero).performClick();

        assertNotNull("the refusal was not shown",
                await(() -> NOT_OWNER_TEXT.equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        assertEquals(Akeychat.SendMessageLimit.NoLimit, muc.getRoom(group.getSimpleName()).getSettings().getSendMessageLimit());
    }

    @Test
    public void theSpeakingLimitPickedFromTheGroupChatsTitleShowsOnTheOwnersScreens() throws Exception {
        signAliceIn();
        GroupInfoActivity info = infoFromHome();
        info.findViewById(R.id.group_info_permission).performClick();
        // The permission screen is built from the intent the info screen started, as a user's tap
        // would open it.
        ActivityController<GroupPermissionActivity> permissions =
                Robolectric.buildActivity(GroupPermissionActivity.class, next(info)).setup();
        SetSpeakFrequencyActivity frequency = openSpeakFrequency(permissions.get());

        // The row with id three maps to FivePerMinute, checked on the server after the toast.
        frequency.findViewById(R.id.three).performClick();

        String success = frequency.getString(R.string.modify_success);
        assertNotNull("the change was not reported", await(() -> success.equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        assertEquals(Akeychat.SendMessageLimit.FivePerMinute,
                muc.getRoom(StandInGroups.heldGroup(muc).getSimpleName()).getSettings().getSendMessageLimit());
        // The chosen row shows the selected drawable once the server accepted the choice.
        ImageView five = frequency.findViewById(R.id.img3);
        assertEquals(R.drawable.ic_user_selected, shadowOf(five.getDrawable()).getCreatedFromResId());
        // Pausing and resuming the permission screen, as returning to it does, is what the label
        // check after it relies on.
        permissions.pause().resume();
        assertEquals(frequency.getString(R.string.group_speak_five),
                ((TextView) permissions.get().findViewById(R.id.group_speak_txt)).getText().toString());
    }

    @Test
    public void aMemberWhoseGroupSyncCarriesFiveAMinuteIsRefusedTheSixthWithinIt() throws Exception {
        StandInXmppServer.LocalClient bob = server.signInLocal("bob", "desk");
        // The group sync carries the raw value 2; the refusal text below names 5 for that same
        // setting.
        Group plan = planByBobWithAlice(bob, "\"sendMessageLimit\":2,");
        assertEquals(2, plan.getSpeakFrenquency());
        // the six go out within one minute
        long second = System.currentTimeMillis() % 60000;
        // Worked example: 45 s past the minute sleeps 15 s to reach the next minute, while 30 s
        // sleeps 0 and leaves 30 s for all six sends.
        Thread.sleep(second > 40000 ? 60000 - second : 0);

        // Six forwards, each with its own key and storage so nothing is uploaded; within a limit
        // of five, only the sixth should be refused.
        for (int i = 0; i < 6; i++) {
            // note.txt need not exist on disk, because the attachment already has a stored key.
            ChatMessage file = GroupFileMessageTest.fileMessage(new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt"));
            file.getAttachment().setKey("stored-" + i);
            file.setMsgStorage("{\"keys\":[\"stored-" + i + "\"],\"files\":[\"note.txt\"],\"size\":10}");
            // Each forward opens its own chat screen as a forward is handed over, and idling the
            // main looper lets it send.
            Robolectric.buildActivity(GroupChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class)
                    .putExtra("message.prop.chattype", "group").putExtra("aim_group", plan.getName())
                    .putExtra("message.im.key", file)).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The refusal is the limit text filled in with "5".
        String refusal = RuntimeEnvironment.getApplication().getString(R.string.tips_group_speak_limite, "5");
        assertNotNull("the sixth was not refused", await(() -> {
            // Counts stored messages of the group whose content is that refusal; exactly one, for
            // the sixth send, passes.
            long refused = BaseChatActivity.queryChatMessages(plan.getName()).stream().filter(m -> refusal.equals(m.getContent())).count();
            return refused == 1 ? true : null;
        }));
    }

    @Test
    public void theGroupChatsTitleOpensItsInfoWhoseEntriesOpenThePermissionsAndTheMembersToKickFrom() throws Exception {
        signAliceIn();
        GroupInfoActivity info = infoFromHome();
        Group group = StandInGroups.heldGroup(muc);

        info.findViewById(R.id.group_info_permission).performClick();
        // Only the started intent is checked here; the permission screen itself is not built.
        assertEquals(GroupPermissionActivity.class.getName(), next(info).getComponent().getClassName());
        info.findViewById(R.id.group_info_members).performClick();
        NewGroupMemberListActivity members = Robolectric.buildActivity(NewGroupMemberListActivity.class, next(info))
                .setup().get();
        RecyclerView list = members.findViewById(R.id.rest_a_group_members_list);
        // Three rows: alice, bob and carol.
        assertEquals(3, list.getAdapter().getItemCount());
        memberRow(list, "bob").findViewById(R.id.more_btn).performClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The kick item is found by its text, so its position in the menu does not matter.
        menu.clickOnItem(Arrays.asList(menu.getItems()).indexOf(members.getString(R.string.kick_member)));
        Dialog confirm = ShadowDialog.getLatestDialog();
        StandInViews.findText(confirm.getWindow().getDecorView(), members.getString(R.string.yes)).performClick();

        // The ternary is inverted: null while bob is still a member, so await waits for him to
        // leave.
        assertNotNull("bob is still in the room",
                await(() -> muc.getRoom(group.getSimpleName()).getMembers().contains("bob") ? null : true));
        // The adapter drops from three rows to two once the kick went through.
        assertNotNull("the list still shows bob", await(() -> list.getAdapter().getItemCount() == 2 ? true : null));
    }

    @Test
    public void theOwnerDissolvesTheGroupFromItsInfo() throws Exception {
        signAliceIn();
        GroupInfoActivity info = infoFromHome();
        Group group = StandInGroups.heldGroup(muc);
        // Idling lets the home screen's session list draw the new group before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sessionRows().contains(group.getNickName()));
        // The group count before dissolving, for the home screen's groups label checked at the
        // end.
        int held = GroupManager.getInstance().getAllGroup().size();

        info.findViewById(R.id.group_info_dissolve).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation must carry the owner's dissolve text before yes is tapped.
        assertNotNull(StandInViews.findText(confirm.getWindow().getDecorView(), info.getString(R.string.group_owner_kickout)));
        StandInViews.findText(confirm.getWindow().getDecorView(), info.getString(R.string.yes)).performClick();

        assertNotNull("the room was not destroyed", await(() -> muc.getRooms().isEmpty() ? true : null));
        assertNotNull("the group is still held",
                await(() -> GroupManager.getInstance().getGroupBySimpleName(group.getSimpleName()) == null ? true : null));
        shadowOf(Looper.getMainLooper()).idle();
        // Neither the group's display name nor its full name may remain among the session rows.
        assertFalse(sessionRows().contains(group.getNickName()) || sessionRows().contains(group.getName()));
        // The groups label must show one fewer group than before the dissolve.
        assertEquals(home.getString(R.string.main_groups_count, held - 1),
                ((TextView) home.findViewById(R.id.main_contact_groups)).getText().toString());
    }

    /**
     * From the home screen, alice makes a group with bob and carol, says hello in its chat and taps
     * the chat's title; the group's info screen that opens.
     */
    private GroupInfoActivity infoFromHome() throws Exception {
        // main is the intent signInStoredLogin returned, so signAliceIn must have run first.
        home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        GroupChatActivity chat = StandInGroups.createFromHome(home, DOMAIN, "bob", "carol");
        // Text goes out in secure mode only: alice opens it as the home screen's key button does.
        assertEquals(AKeyManager.RESULT_OPENED, AKeyManager.getInstance().openSecModeNow());
        ((EditText) chat.findViewById(R.id.chat_input)).setText("hello");
        chat.findViewById(R.id.chat_send_btn).performClick();
        // A session appears only once the hello was sent, which the chat title click below relies
        // on.
        assertNotNull("no session for the group", await(() -> SessionManager.getInstance().getAllSessions().isEmpty() ? null : true));
        chat.findViewById(R.id.chat_title).performClick();
        // The info screen is built from the intent the title click started.
        return Robolectric.buildActivity(GroupInfoActivity.class, next(chat)).setup().get();
    }

    /**
     * Each row is read through String.valueOf of its adapter item; the dissolve test matches the
     * group's names against these strings.
     */
    private List<String> sessionRows() {
        ListAdapter rows = ((ListView) home.findViewById(R.id.main_session_list)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(String.valueOf(rows.getItem(i)));
        }
        return names;
    }

    /** The member list's row of the member, as the list draws it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View memberRow(RecyclerView list, String member) {
        // A fresh holder is created and bound for each position rather than reading laid-out
        // children, so every row is reachable whatever was drawn.
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (member.equals(((TextView) holder.itemView.findViewById(R.id.name_txt)).getText().toString())) {
                return holder.itemView;
            }
        }
        // Fails the test when no row carries the member's name.
        throw new AssertionError("no row of " + member);
    }

    /**
     * Takes the next started intent; each call consumes one, so it must follow the click that
     * started it.
     */
    private static Intent next(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertNotNull("nothing was opened", intent);
        return intent;
    }

    /** Taps the speaking-frequency row of the permission screen; the screen it opens. */
    private static SetSpeakFrequencyActivity openSpeakFrequency(GroupPermissionActivity screen) {
        // Tapping the row only records the started intent; the frequency screen is then built from
        // it.
        screen.findViewById(R.id.set_group_speak_layout).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the speaking-frequency screen was not opened", intent);
        return Robolectric.buildActivity(SetSpeakFrequencyActivity.class, intent).setup().get();
    }

    private void signAliceIn() throws Exception {
        main = StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password);
        assertNotNull("alice was not signed in", main);
    }

    /** The alias screen's answer as the permission screen receives it. */
    private static void setAlias(GroupPermissionActivity screen, String alias) {
        // Request code 25 with the group_alias extra is the result the permission screen expects
        // from its alias screen.
        screen.onActivityResult(25, Activity.RESULT_OK, new Intent().putExtra("group_alias", alias));
    }

    private static GroupPermissionActivity openPermissions(Group group) {
        // aim_group carries the group's full name, as the other screens of these tests are handed
        // it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupPermissionActivity.class)
                .putExtra("aim_group", group.getName());
        return Robolectric.buildActivity(GroupPermissionActivity.class, intent).setup().get();
    }

    /** bob creates the room "plan" (the JSON fields given, then alice as member); alice signs in; her Group of it. */
    private Group planByBobWithAlice(StandInXmppServer.LocalClient bob, String fields) throws Exception {
        // The fields string is spliced in before members, so it must be empty or end with a comma
        // to keep the JSON whole.
        bob.send("<iq type='set' id='create-plan' to='" + DOMAIN + "'><create xmlns='" + StandInMucService.NS_MUCROOM
                + "'><req>{\"name\":\"plan\",\"subject\":\"Plan\"," + fields + "\"members\":[\"alice@" + DOMAIN + "\"]}</req></create></iq>");
        // Waits for the server's reply to the create before alice signs in.
        assertNotNull(bob.next(5000));
        // alice signs in only after the room exists, so the Group returned below comes from her
        // sign-in.
        signAliceIn();
        return GroupManager.getInstance().getGroupBySimpleName("plan");
    }
}
