/*
 * Drives a person's profile and the single-chat settings with alice signed in through the
 * launcher, and checks each action's effect on the state the friend, account, directory and sync
 * services keep. signAliceIn registers every handler and user before signing in, and keeps the
 * home-screen intent so openChatSettings can walk home screen, contacts tab, bob's row, chat, chat
 * title, settings. Asynchronous effects are polled with await: each lambda yields null until the
 * effect shows, and assertNotNull fails if it never does. tearDown resets the singleton state the
 * tests change, then drops the connection and closes the server.
 */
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
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ak.application.AKApplication;
import ak.im.module.ChatMessage;
import ak.im.module.EnterpriseInfo;
import ak.im.module.User;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.view.AKSwitchBtn;
import carrot.chat.com.R;
import com.asim.protobuf.Akeychat;
import crypto.Md5Utils;
import standin.xmpp.StandInAccountService;
import standin.xmpp.StandInFriendService;
import standin.xmpp.StandInSyncService;
import standin.xmpp.StandInUserDirectory;
import standin.xmpp.StandInXmppServer;

/**
 * A person's profile (NewUserInfoActivity) after alice's stored login has signed in against the
 * stand-in XMPP server, where bob is her friend (her roster) and carol a stranger the server knows:
 * for bob, mute (PushStatusIq), remark (his roster item's name), screenshot punishment
 * (UserPublicSetIQ, update 35), delete (the roster), chat, share his card and complain; for carol,
 * add her as a friend (the server's user look-up, then the add-friend IQ). The settings of the chat
 * with bob (SingleChatSettingActivity, opened from the home screen by the chat's title; its mute is
 * in AccountSettingsTest) punish screenshots, delete him, share his card and open the complaint
 * form the same way, and their head opens his profile.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoScreenTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String ALICE = "alice@" + DOMAIN;
    private static final String BOB = "bob@" + DOMAIN;
    private static final String CAROL = "carol@" + DOMAIN;

    private StandInXmppServer server;
    /**
     * Keeps alice's roster and her outgoing friend requests; the assertions read them back through
     * rosterOf and requestsOf.
     */
    private final StandInFriendService friends = new StandInFriendService(DOMAIN);
    /**
     * Keeps per-user push status and screenshot-punishment settings, which the tests read back
     * after each switch is clicked.
     */
    private final StandInAccountService accounts = new StandInAccountService();
    /** The home screen the launcher started. */
    private Intent main;

    @Before
    public void signAliceIn() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1c2a7e9b3d4c61");
        // The server, the account service and the stored login all get this same MD5 value of
        // "secret".
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        // Add-friend is registered along with roster and friend list because the carol test sends
        // that request.
        StandInSignIn.setIqHandler(server, friends, StandInFriendService.ROSTER_NAMESPACE,
                StandInFriendService.ADD_FRIEND_NAMESPACE, StandInFriendService.GET_FRIENDS_NAMESPACE);
        StandInSignIn.setIqHandler(server, accounts, StandInAccountService.NAMESPACES);
        StandInUserDirectory directory = new StandInUserDirectory();
        // carol is in the directory but not on alice's roster, which makes her the stranger; she
        // has no phone number.
        directory.addUser("carol", "carol01", "Carol", null);
        StandInSignIn.setIqHandler(server, directory, StandInUserDirectory.NAMESPACES);
        StandInSyncService sync = new StandInSyncService(null);
        // The server is not in its off hours (silent mode none), so the profile's actions are open.
        sync.setGlobalParams(Akeychat.GlobalParamsSyncResponse.newBuilder().setSilentMode(Akeychat.SilentModeType.none).build());
        server.setIqHandler(StandInSyncService.NS_ALL_INFO_SYNC, sync);
        // start() returns the port that the stored login below connects to.
        int port = server.start();
        server.addUser("alice", password);
        accounts.addAccount(ALICE, password, null);
        friends.addUser("alice", null);
        friends.addUser("bob", null);
        friends.addUser("carol", null);
        // Only bob is on alice's roster, named "bob"; the contacts row shows that name, and the
        // remark test replaces it.
        friends.addRosterItem(ALICE, BOB, "bob");
        // Returns the home-screen intent the launcher started, or null if sign-in failed, hence
        // the check after it.
        main = StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password);
        assertNotNull("alice was not signed in", main);
        // Confirms the roster reached the app before any test relies on bob being her friend.
        assertTrue(UserManager.getInstance().isMyFriend(BOB));
    }

    @After
    public void tearDown() throws Exception {
        // Tests change shared singletons: auto-add in the carol test, the enterprise in the
        // sharing tests, and bob's local user. Each is reset here so the next test starts from the
        // same state.
        AppConfigManager.getInstance().setAllowAutoAddFriend(false);
        EnterpriseManager.getInstance().setmCurrentEnterpriseInfo(null);
        UserManager.getInstance().delUserLocal("bob");
        // The connection is destroyed and the logged-in flag cleared before the server closes.
        XMPPConnectionManager.getInstance().destroy(true);
        AKApplication.setAppHadLogin(false);
        server.close();
    }

    @Test
    public void mutingBobReachesTheServer() throws Exception {
        NewUserInfoActivity screen = open(BOB);
        AKSwitchBtn mute = screen.findViewById(R.id.mute_btn);

        mute.performClick();

        // The first wait only needs some value to arrive; the next line checks that it is "close".
        assertNotNull("the server did not get the push status", await(() -> accounts.getPushStatus(ALICE, BOB)));
        assertEquals("close", accounts.getPushStatus(ALICE, BOB));
        // The app's own user object must also show the mute, which it does through getPushStatus
        // returning true.
        assertNotNull("the app did not keep it", await(() -> screen.getMUser().getPushStatus() ? true : null));
        assertTrue(mute.isChecked());
    }

    @Test
    public void aRemarkForBobIsHisRosterNameAndTheScreensTitle() throws Exception {
        NewUserInfoActivity screen = open(BOB);

        // What the remark screen (UserInfoModActivity, request 8) hands back.
        screen.onActivityResult(8, Activity.RESULT_OK, new Intent().putExtra("nicknameremark", "Bobby"));

        // The remark shows in two places: as bob's roster item name on the server and as the
        // profile's title text.
        assertNotNull("the server did not get the remark", await(() -> "Bobby".equals(friends.rosterOf(ALICE).get(BOB)) ? true : null));
        TextView title = screen.findViewById(R.id.user_nickname_txt);
        // contentEquals compares against a CharSequence, since getText need not return a String.
        assertNotNull("the screen does not show the remark", await(() -> "Bobby".contentEquals(title.getText()) ? true : null));
    }

    @Test
    public void screenshotPunishmentOfBobReachesTheServer() throws Exception {
        NewUserInfoActivity screen = open(BOB);
        AKSwitchBtn punish = screen.findViewById(R.id.ios_screen_btn);
        // This read-only switch is the one that turning on punishment locks.
        AKSwitchBtn readOnly = screen.findViewById(R.id.ios_file_screen_btn);

        punish.performClick();

        // The setting is keyed by alice, update 35 and bob's account name "bob", not his JID.
        assertNotNull("the server did not get the punishment", await(() -> accounts.getScreenshotPunish(ALICE, 35, "bob")));
        assertTrue(accounts.getScreenshotPunish(ALICE, 35, "bob"));
        // Punishment disables the read-only switch and leaves it checked.
        assertNotNull("the read-only switch was not locked on", await(() -> !readOnly.isEnabled() ? true : null));
        assertTrue(readOnly.isChecked());
    }

    @Test
    public void deletingBobTakesHimOffHerRoster() throws Exception {
        NewUserInfoActivity screen = open(BOB);
        // The more button opens a menu dialog, and its delete item opens a confirm dialog. Each is
        // taken as the latest shown dialog, so the clicks must come in this order.
        screen.findViewById(R.id.more_btn).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        StandInViews.findText(more.getWindow().getDecorView(), screen.getString(R.string.delete_user)).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        StandInViews.findText(confirm.getWindow().getDecorView(), screen.getString(R.string.yes)).performClick();

        // The lambda yields true only once bob is gone, from the server's roster here and from the
        // app's friend check next.
        assertNotNull("bob is still on the server's roster", await(() -> friends.rosterOf(ALICE).containsKey(BOB) ? null : true));
        assertNotNull("bob is still her friend", await(() -> UserManager.getInstance().isMyFriend(BOB) ? null : true));
    }

    @Test
    public void chatOpensTheChatWithBob() {
        NewUserInfoActivity screen = open(BOB);
        screen.findViewById(R.id.chat_btn).performClick();

        // Robolectric records started activities instead of launching them, so the intent is read
        // back from the shadow.
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertNotNull("no chat was opened", chat);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void sharingBobsCardOpensTheRecipientPicker() {
        // The enterprise alice chose when she first signed in: the card names its server.
        EnterpriseManager.getInstance().setmCurrentEnterpriseInfo(new EnterpriseInfo("standin"));
        NewUserInfoActivity screen = open(BOB);
        screen.findViewById(R.id.share_card_btn).performClick();

        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertNotNull("no recipient picker was opened", pick);
        assertEquals(RecentChatListActivity.class.getName(), pick.getComponent().getClassName());
        // The picker gets the card message's unique id; the message is looked up in
        // MessageManager, and its content names the enterprise "standin" as serverId.
        ChatMessage card = MessageManager.getInstance().getOneMessageByUniqueId(pick.getStringExtra("message.im.key"));
        assertEquals("card", card.getType());
        assertTrue(card.getContent(), card.getContent().contains("\"serverId\":\"standin\""));
    }

    @Test
    public void complainingOpensTheComplaintFormAboutBob() {
        NewUserInfoActivity screen = open(BOB);
        screen.findViewById(R.id.more_btn).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        StandInViews.findText(more.getWindow().getDecorView(), screen.getString(R.string.complain_title)).performClick();

        Intent complain = shadowOf(screen).getNextStartedActivity();
        assertNotNull("no complaint form was opened", complain);
        assertEquals(ComplainActivity.class.getName(), complain.getComponent().getClassName());
        // The form gets target "user" and bob's full JID as id.
        assertEquals("user", complain.getStringExtra("target"));
        assertEquals(BOB, complain.getStringExtra("id"));
    }

    @Test
    public void addingCarolFromHerProfileAsksTheServer() throws Exception {
        // Set for this test only; tearDown turns it off again.
        AppConfigManager.getInstance().setAllowAutoAddFriend(true);
        User carol = new User("carol");
        carol.setJID(CAROL);
        // Before the profile opens, carol is held in memory as a stranger user carrying her JID.
        UserManager.getInstance().addOneStrangerIntoRam(carol);
        NewUserInfoActivity screen = open(CAROL);
        View add = screen.findViewById(R.id.add_friend_layout);
        // The add-friend row is shown for carol, who is not on alice's roster.
        assertEquals(View.VISIBLE, add.getVisibility());

        add.performClick();

        // The friend service records a request to carol, but she does not become a friend.
        assertNotNull("carol was not asked", await(() -> friends.requestsOf(ALICE).contains(CAROL) ? true : null));
        assertFalse(UserManager.getInstance().isMyFriend(CAROL));
    }

    @Test
    public void theChatSettingsPunishScreenshotsOfBobOnTheServer() throws Exception {
        SingleChatSettingActivity settings = openChatSettings();
        // This switch in the chat settings must reach the same server setting, keyed by alice, 35
        // and "bob", as the profile's switch.
        AKSwitchBtn punish = settings.findViewById(R.id.mScreenShotPunishSwitch);

        punish.performClick();

        assertNotNull("the server did not get the punishment", await(() -> accounts.getScreenshotPunish(ALICE, 35, "bob")));
        assertTrue(accounts.getScreenshotPunish(ALICE, 35, "bob"));
        assertTrue(punish.isChecked());
    }

    @Test
    public void theChatSettingsDeleteBobFromHerRoster() throws Exception {
        SingleChatSettingActivity settings = openChatSettings();
        // Here delete opens the confirm dialog directly, with no menu dialog first as on the
        // profile.
        settings.findViewById(R.id.btnDeleteFriend).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        StandInViews.findText(confirm.getWindow().getDecorView(), settings.getString(R.string.yes)).performClick();

        assertNotNull("bob is still on the server's roster", await(() -> friends.rosterOf(ALICE).containsKey(BOB) ? null : true));
        assertNotNull("bob is still her friend", await(() -> UserManager.getInstance().isMyFriend(BOB) ? null : true));
    }

    @Test
    public void theChatSettingsShareBobsCardAndOpenTheComplaintForm() {
        EnterpriseManager.getInstance().setmCurrentEnterpriseInfo(new EnterpriseInfo("standin"));
        SingleChatSettingActivity settings = openChatSettings();

        settings.findViewById(R.id.share).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertNotNull("no recipient picker was opened", pick);
        assertEquals(RecentChatListActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("card", MessageManager.getInstance().getOneMessageByUniqueId(pick.getStringExtra("message.im.key")).getType());

        // getNextStartedActivity hands out recorded intents in order, and the picker's was already
        // taken, so this one is the complaint form's.
        settings.findViewById(R.id.complain).performClick();
        Intent complain = shadowOf(settings).getNextStartedActivity();
        assertEquals(ComplainActivity.class.getName(), complain.getComponent().getClassName());
        assertEquals(BOB, complain.getStringExtra("id"));
    }

    @Test
    public void theTitleOfTheChatWithBobOpensItsSettings() {
        SingleChatSettingActivity settings = openChatSettings();

        // The settings were opened for bob's JID; a click listener on the head shows a contact is
        // bound to it.
        assertEquals(BOB, settings.getIntent().getStringExtra("aim_user"));
        assertTrue("the settings show no contact", settings.findViewById(R.id.head).hasOnClickListeners());
    }

    @Test
    public void theChatSettingsHeadOpensBobsProfile() {
        SingleChatSettingActivity settings = openChatSettings();

        settings.findViewById(R.id.head).performClick();

        Intent profile = shadowOf(settings).getNextStartedActivity();
        assertEquals(NewUserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(BOB, profile.getStringExtra("aim_user"));
        // The profile built from the head's intent shows its mute switch.
        NewUserInfoActivity screen = Robolectric.buildActivity(NewUserInfoActivity.class, profile).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mute_btn).getVisibility());
    }

    /** From the home screen: the contacts tab, bob's row, the chat's title; the settings that open. */
    private SingleChatSettingActivity openChatSettings() {
        // Each call builds a new home screen from the intent kept at sign-in.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        home.findViewById(R.id.tab_contacts).performClick();
        ListView contacts = home.findViewById(R.id.main_contact_list);
        // Row 0 is built straight from the adapter, and the assertion pins it to bob.
        View row = contacts.getAdapter().getView(0, null, contacts);
        assertEquals("bob", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The row click records the chat intent, the chat is built from it, and its title click
        // then records the settings intent.
        row.findViewById(R.id.root).performClick();
        BaseChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        chat.findViewById(R.id.chat_title).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(SingleChatSettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SingleChatSettingActivity.class, intent).setup().get();
    }

    /**
     * Opens a profile directly by JID under "aim_user", the same extra that the search list and
     * the chat settings head pass.
     */
    static NewUserInfoActivity open(String jid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewUserInfoActivity.class).putExtra("aim_user", jid);
        return Robolectric.buildActivity(NewUserInfoActivity.class, intent).setup().get();
    }
}
