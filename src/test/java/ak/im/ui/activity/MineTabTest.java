/*
 * Drives the Mine tab of the home screen under Robolectric after a stored login has signed alice
 * in to an in-process XMPP server whose IQ handlers answer feedback and account queries.
 * signAliceIn fills the server, signs in, and then sets the server info, global configuration,
 * alice's role and her nickname on the app's singletons. Each test calls mineTab to build
 * MainActivity from the launcher's intent and wait for the fragment, then clicks and reads what
 * was started through next. tearDown resets the per-user state those singletons keep, then closes
 * the connection and the server.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.Collections;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import ak.application.AKApplication;
import ak.im.module.Role;
import ak.im.module.Server;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.activity.settings.SettingsActivity;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.StandInAccountService;
import standin.xmpp.StandInFeedbackService;
import standin.xmpp.StandInXmppServer;

/**
 * The "Mine" tab (MineFragment) of the home screen the launcher opened after alice's stored login
 * signed in against the stand-in XMPP server: her summary and QR code, the rows to her tools
 * (her role lets her send broadcasts and share invitation codes; the server's feedback desk has an
 * operator), the feedback chat, and the box purchase link.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    /**
     * The domain goes into every JID here and into the server info's xmpp_domain, so the two
     * agree.
     */
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    /**
     * JUnit builds a new instance for each test, so operators added here never carry over between
     * tests.
     */
    private final StandInFeedbackService feedback = new StandInFeedbackService();
    /**
     * Holds the alice and bob accounts, and records the account id that accountIdIsSetOnceAndShown
     * claims, which is read back through getAccountId.
     */
    private final StandInAccountService accounts = new StandInAccountService();
    /**
     * Stays null until mineTab runs, which is why tearDown checks it before driving the activity
     * to destroy.
     */
    private ActivityController<MainActivity> home;
    /**
     * The user object held by UserManager; tests change it directly and tearDown clears what they
     * set.
     */
    private User me;
    /** The home screen the launcher started. */
    private Intent main;

    @Before
    public void signAliceIn() throws Exception {
        // Fixes the secure device id before anything signs in, so every run reads the same value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1c2a7e9b3d4c61");
        // The MD5 hex form of the password is given to the account service, the server and the
        // stored login alike, so all three agree.
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        StandInSignIn.setIqHandler(server, feedback, StandInFeedbackService.NAMESPACES);
        StandInSignIn.setIqHandler(server, accounts, StandInAccountService.NAMESPACES);
        accounts.addAccount("alice@" + DOMAIN, password, null);
        accounts.addAccount("bob@" + DOMAIN, password, null);
        // bob owns "bob-1", so a later attempt to claim that id is refused.
        accounts.setAccountId("bob@" + DOMAIN, "bob-1");
        // start returns the port the server listens on, and the stored login is pointed at it.
        int port = server.start();
        server.addUser("alice", password);
        // Returns the intent for the home screen the launcher started; a null result fails the
        // setup through the assertion below.
        Intent main = StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password);
        assertNotNull("alice was not signed in", main);
        AppConfigManager config = AppConfigManager.getInstance();
        // enterprise_id "standin" is what the summary test expects at the end of the server id and
        // what the purchase link carries as boxid.
        config.setAndSaveServerInfo(Server.loads("{\"enterprise_id\":\"standin\",\"xmpp_domain\":\"" + DOMAIN
                + "\",\"appsrv_host\":\"127.0.0.1\",\"support_feedback\":true}"), false);
        // carol is added before globalParams is read, so the configuration handed to the app
        // includes a feedback operator.
        feedback.addOperator("carol");
        // Setup fails on any result other than 0.
        assertEquals(0, config.handleSyncGlobalConfigureResponse(feedback.globalParams(), true));
        // alice's role, as the server's role sync gives it.
        Role role = new Role();
        // tearDown removes the role by this same id, and me's role id below must match it.
        role.setId("staff");
        // Group sending and invitation-code sharing are what make the broadcast and share rows in
        // rowsOpenMyTools open their screens.
        role.setAllow_group_send(true);
        role.setShare_invitation_code(true);
        RoleManager.getInstance().addRoleToRam(role);
        me = UserManager.getInstance().getUserMe();
        me.setUser_role_id("staff");
        me.setNickName("Alice");
        // The local variable shadows the field, so the field is assigned explicitly and only after
        // every setup step has passed.
        this.main = main;
    }

    @After
    public void tearDown() throws Exception {
        if (home != null) {
            // The activity is driven to destroy while the connection still exists, before the
            // connection and server are closed below.
            home.pause().stop().destroy();
        }
        // The app's singletons outlive one test: the next one's alice has no id, role or nickname.
        me.setAkeyId(null);
        me.setUser_role_id(null);
        me.setNickName(null);
        RoleManager.getInstance().removeLocalRoles(Collections.singletonList("staff"));
        // The client connection is destroyed before the server closes.
        XMPPConnectionManager.getInstance().destroy(true);
        AKApplication.setAppHadLogin(false);
        server.close();
    }

    @Test
    public void summaryAndQrCodeAreShown() throws Exception {
        // Set before mineTab, so the tab's first layout already shows the id.
        me.setAkeyId("alice-7");
        View tab = mineTab();

        assertEquals("Alice", text(tab, R.id.tv_my_nick));
        assertEquals("alice-7", text(tab, R.id.tv_asimid));
        // Only the end is checked, because the text before the server id is not part of this test.
        assertTrue(text(tab, R.id.server_id_view).endsWith(" standin"));
        tab.findViewById(R.id.qr_code).performClick();
        // mineTab cleared the started-activity queue, so this is the intent the QR code click
        // started.
        Intent qr = next();
        assertEquals(QRCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("userinfo", qr.getStringExtra("type"));
        assertEquals("alice-7", qr.getStringExtra("info"));
    }

    @Test
    public void unsetAccountIdOpensItsEditor() throws Exception {
        View tab = mineTab();

        // The setup gives alice no account id, so the tab shows the not-set placeholder.
        assertEquals(home.get().getString(R.string.asimid_not_set), text(tab, R.id.tv_asimid));
        tab.findViewById(R.id.tv_asimid).performClick();
        // The editor is started for a result, so it is read from the for-result queue rather than
        // through next.
        ShadowActivity.IntentForResult modify = shadowOf(home.get()).getNextStartedActivityForResult();
        assertEquals(ModifyAsimIdActivity.class.getName(), modify.intent.getComponent().getClassName());
        assertEquals(me.getJID(), modify.intent.getStringExtra("user_jid"));
    }

    @Test
    public void accountIdIsSetOnceAndShown() throws Exception {
        View tab = mineTab();
        tab.findViewById(R.id.tv_asimid).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home.get()).getNextStartedActivityForResult();
        // Built from the started intent, so the editor receives the user_jid extra.
        ModifyAsimIdActivity modify = Robolectric.buildActivity(ModifyAsimIdActivity.class, started.intent).setup().get();

        // bob's id is taken: the server refuses it and the screen says so.
        ((EditText) modify.findViewById(R.id.people_input)).setText("bob-1");
        modify.findViewById(R.id.people_primary).performClick();
        // Polls until the refusal from the account service appears in the editor's error view.
        waitFor(() -> "id taken".equals(text(modify.getWindow().getDecorView(), R.id.people_error)));
        ((EditText) modify.findViewById(R.id.people_input)).setText("alice-7");
        modify.findViewById(R.id.people_primary).performClick();
        // The editor finishes once the server has accepted the id.
        waitFor(modify::isFinishing);
        // Robolectric does not pass results back on its own, so the editor's result is handed to
        // the home screen here, and that is how the tab learns the new id.
        shadowOf(home.get()).receiveResult(started.intent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());

        assertEquals("alice-7", accounts.getAccountId("alice@" + DOMAIN));
        assertEquals("alice-7", text(tab, R.id.tv_asimid));
    }

    @Test
    public void rowsOpenMyTools() throws Exception {
        View tab = mineTab();
        // rows and opened are parallel: a click on rows[i] must start opened[i], so a new row goes
        // into both arrays at the same index.
        int[] rows = {R.id.ll_start_settings, R.id.ll_head, R.id.tv_broadcast_message, R.id.tv_share_akchat,
                R.id.contact_feedback_layout};
        Class<?>[] opened = {SettingsActivity.class, ProfileActivity.class, BroadcastMessageActivity.class,
                InviteCodeActivity.class, ChatActivity.class};

        for (int i = 0; i < rows.length; i++) {
            View row = tab.findViewById(rows[i]);
            // performClick fires even on a hidden view, so visibility is checked separately before
            // the click.
            assertTrue("row " + i + " is not shown", row.isShown() && row.isEnabled());
            row.performClick();
            assertEquals(opened[i].getName(), next().getComponent().getClassName());
        }
        // Only the main trusted device manages the online devices; the certificate row is hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.user_device_layout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tv_ca).getVisibility());
    }

    @Test
    public void feedbackTypedInItsChatReachesTheFeedbackUser() throws Exception {
        // The feedback desk account; desk signs in to it as a local client so the test can read
        // the stanzas it receives.
        server.addUser("customerservice", Md5Utils.MD5Encode("desk secret"));
        StandInXmppServer.LocalClient desk = server.signInLocal("customerservice", "desk");
        View tab = mineTab();

        tab.findViewById(R.id.contact_feedback_layout).performClick();
        // Builds the chat from the intent the feedback row started.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next()).setup().get();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("the app is slow");
        chat.findViewById(R.id.chat_send_btn).performClick();

        // Waits up to 15,000 ms for the desk's next stanza as XML.
        String xml = desk.next(15_000);
        assertNotNull("the feedback user received nothing", xml);
        // Parsing the raw XML into a Message lets the body and sender be compared as fields.
        Message received = PacketParserUtils.parseStanza(xml);
        assertEquals("the app is slow", received.getBody());
        // The sender is a full JID with a resource, so only the bare JID and the slash are
        // checked.
        assertTrue(received.getFrom().toString().startsWith("alice@" + DOMAIN + "/"));
    }

    @Test
    public void buyBoxOpensThePurchasePage() throws Exception {
        View tab = mineTab();

        tab.findViewById(R.id.buy_boxtalk).performClick();
        Intent page = next();

        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The base address is read from the same configuration, so the link is that base plus the
        // mall path, with the enterprise id as boxid.
        assertEquals(AppConfigManager.getInstance().getM5MBase() + "/app/mallBoxPurchase?boxid=standin&from=1",
                page.getDataString());
    }

    @Test
    public void everyTabIsLabelledAndTheMineTabOpensItsPage() throws Exception {
        // The root view is the activity's window, which holds the tab bar as well as the fragment;
        // the local name shadows the field, which is still reached through this.home.
        View home = mineTab().getRootView();
        // News and workspace are shown only with a licence (the stand-in grants none); they carry their labels.
        int[] tabs = {R.id.tab_message, R.id.tab_contacts, R.id.tab_mine, R.id.tab_news, R.id.tab_app};
        String[] labels = {"Messages", "Contacts", "Me", "News", "Workspace"};
        // tabs and labels are parallel arrays, paired by index.
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(labels[i], text(home, tabs[i]));
        }
        assertEquals(View.GONE, home.findViewById(R.id.tab_news_layout).getVisibility());

        home.findViewById(R.id.tab_mine).performClick();

        assertEquals("Me", text(home, R.id.tv_main_title));
        ViewPager pager = home.findViewById(R.id.fragment_container);
        // The pager's current index is looked up in the adapter's fragment list to find the
        // fragment that is on show.
        assertTrue(this.home.get().getTabAdapter().getFragmentList().get(pager.getCurrentItem()) instanceof MineFragment);
    }

    /** Opens the home screen; the Mine tab's view, once it has laid out its tabs. */
    private View mineTab() throws Exception {
        // setup drives the activity through create, start and resume; assigning the field lets
        // tearDown close it.
        home = Robolectric.buildActivity(MainActivity.class, main).setup();
        // The fragment appears only after the activity has set up, so the test polls until it
        // exists and reports itself ready.
        waitFor(() -> home.get().getMineFragment() != null && home.get().getMineFragment().isExist());
        // Drops whatever the launch started, so next and the for-result queue hold only what a
        // test's click starts.
        shadowOf(home.get()).clearNextStartedActivities();
        return home.get().getMineFragment().getView();
    }

    private Intent next() {
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        // Fails with "nothing opened" when the click started no activity.
        assertNotNull("nothing opened", next);
        return next;
    }

    private static String text(View tab, int id) {
        // The id must name a TextView, or the cast throws.
        return String.valueOf(((TextView) tab.findViewById(id)).getText());
    }
}
