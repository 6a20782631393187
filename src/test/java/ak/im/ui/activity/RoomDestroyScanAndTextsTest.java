/*
 * Signs alice in on a StandInXmppServer with a room service, a control-message service, a roster
 * holding bob, sync settings that allow editing and a secure-mode handler, then opens her home
 * screen. One test has bob post in a room and then send a destroy order, and checks that the open
 * chat empties and that a reopened chat shows only his later message. Another draws bob's QR code
 * into the scanner's frame and checks that a scan opens his info, while a blank frame only
 * finishes the scanner. The last reads the phone-change form's texts in two languages, and
 * tearDown resets the app-wide state the tests change.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.LocaleManager;
import carrot.chat.com.R;
import com.asim.protobuf.Akeychat;
import com.zxing.CaptureActivity;
import crypto.Md5Utils;
import standin.xmpp.SecureModeIqHandler;
import standin.xmpp.StandInControlMessageService;
import standin.xmpp.StandInFriendService;
import standin.xmpp.StandInMucService;
import standin.xmpp.StandInSyncService;
import standin.xmpp.StandInXmppServer;

/**
 * From alice's home screen (the launcher signed her stored login in against the stand-in XMPP
 * server; bob is her friend): a room member's order to destroy the room's messages, scanning the
 * QR code bob's QRCodeActivity draws, and the phone number change form in English and zh-Hans.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomDestroyScanAndTextsTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private StandInMucService muc;
    private StandInXmppServer.LocalClient bob;
    private ActivityController<MainActivity> home;

    @Before
    public void signAliceIn() throws Exception {
        // Puts ANDROID_ID in place before any sign-in code reads it, so the device id is the same
        // on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1c2a7e9b3d4c61");
        server = new StandInXmppServer(DOMAIN);
        muc = new StandInMucService(server, DOMAIN);
        // The instance is not stored; only what its construction does with server and muc is used.
        new StandInControlMessageService(server, muc, DOMAIN);
        StandInFriendService friends = new StandInFriendService(DOMAIN);
        StandInSignIn.setIqHandler(server, friends, StandInFriendService.ROSTER_NAMESPACE,
                StandInFriendService.GET_FRIENDS_NAMESPACE);
        friends.addUser("bob", null);
        friends.addRosterItem("alice@" + DOMAIN, "bob@" + DOMAIN, "Bob");
        StandInSyncService sync = new StandInSyncService(muc);
        // The server is not in its off hours and lets users change their basic info.
        sync.setGlobalParams(Akeychat.GlobalParamsSyncResponse.newBuilder().setSilentMode(Akeychat.SilentModeType.none)
                .setForbiddenEditUserBasicinfo(false).build());
        // Routes the all-info sync namespace to sync, which serves the global params built just
        // above.
        server.setIqHandler(StandInSyncService.NS_ALL_INFO_SYNC, sync);
        server.setIqHandler(SecureModeIqHandler.NAMESPACE, new SecureModeIqHandler());
        // start returns the port that signInStoredLogin points the app at.
        int port = server.start();
        // The same MD5-encoded value is both the server account's password and the stored login's,
        // so the two match.
        String password = Md5Utils.MD5Encode("secret");
        server.addUser("alice", password);
        server.addUser("bob", Md5Utils.MD5Encode("bob-secret"));
        // bob is online on a local client with resource "desk", and he announces himself with a
        // bare presence.
        bob = server.signInLocal("bob", "desk");
        bob.send("<presence/>");
        // Adds the field support_sms_msg, set to true, to alice's stored login; a null result
        // means she was not signed in.
        Intent main = StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password, ",\"support_sms_msg\":true");
        assertNotNull("alice was not signed in", main);
        home = Robolectric.buildActivity(MainActivity.class, main).setup();
        // Empties the queue of started activities so that later reads of the next started activity
        // see only what the tests start.
        shadowOf(home.get()).clearNextStartedActivities();
    }

    @After
    public void tearDown() throws Exception {
        // Singletons outlive a test, so this undoes the scanner's injected frame, the basic-info
        // flag the server's settings cleared, and secure mode.
        CaptureActivity.setFrame(null);
        AppConfigManager.getInstance().setForbiddenModifyBasicInfo(true);
        AKeyManager.getInstance().setSecurity(false);
        home.pause().stop().destroy();
        StandInSignIn.signOut(server);
    }

    @Test
    public void aMembersDestroyOrderEmptiesTheGroupChat() throws Exception {
        // Creates a room with bob from the home screen and returns its chat; the room is the first
        // one muc holds.
        GroupChatActivity chat = StandInGroups.createFromHome(home.get(), DOMAIN, "bob");
        String roomJid = muc.getRooms().get(0).getName() + "@conference." + DOMAIN;
        // bob joins the room under the nickname bob before posting, so his message comes from a
        // member.
        bob.send("<presence to='" + roomJid + "/bob'/>");
        ListView shown = chat.findViewById(R.id.chat_msg_list);
        bob.send(GroupMessageHandlersTest.roomMessage(roomJid, "room-1", "text", "soon gone").toXML().toString());
        // The lambda maps the unmet condition to null, so await gives a non-null value only once
        // the list shows the message.
        assertNotNull("the room message is not shown", await(() -> shown.getCount() == 1 ? true : null));

        // The destroy order comes from bob, a member, not from alice.
        bob.send(GroupMessageHandlersTest.roomDestroyOrder(roomJid, DOMAIN).toXML().toString());
        // A count of 0 means the order also cleared the message the open chat already showed.
        assertNotNull("the open chat still shows it", await(() -> shown.getCount() == 0 ? true : null));

        // bob writes again; the chat opened again from its session row shows only that.
        bob.send(GroupMessageHandlersTest.roomMessage(roomJid, "room-2", "text", "after").toXML().toString());
        // Waits until the new message is stored before looking for the session row, so the row
        // exists.
        assertNotNull(await(() -> MessageManager.getInstance().getOneMessageByUniqueId("room-2")));
        ListView sessions = home.get().findViewById(R.id.main_session_list);
        String name = chat.getTitleText();
        Integer row = await(() -> {
            for (int i = 0; i < sessions.getCount(); i++) {
                // A session row's item text begins with the session's name, so a row is matched by
                // starting with the chat's title.
                if (String.valueOf(sessions.getAdapter().getItem(i)).startsWith(name)) return i;
            }
            return null;
        });
        // If no row matched, the failure message lists every row.
        assertNotNull(SessionListTest.rows(sessions).toString(), row);
        // The list's click handling gets the position and the id, both the row index here, so no
        // view is passed.
        sessions.performItemClick(null, row, row);
        // The tap only queues a start intent; the test builds the chat screen from it.
        GroupChatActivity again = Robolectric.buildActivity(GroupChatActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        ListView reopened = again.findViewById(R.id.chat_msg_list);
        assertNotNull(await(() -> reopened.getCount() > 0 ? true : null));
        // Exactly one row: the message from before the destroy order is not brought back.
        assertEquals(1, reopened.getCount());
        assertEquals("room-2", ((ak.im.module.ChatMessage) reopened.getItemAtPosition(0)).getUniqueId());
    }

    @Test
    public void scanningBobsCodeOpensHisInfoAndAPictureWithoutACodeNothing() throws Exception {
        // Waits until bob is a known contact, so that the scanned code can open his info.
        assertNotNull(await(() -> UserManager.getInstance().getContacterByUserName("bob")));
        // bob shows his code (as his Mine tab's QR row starts it).
        QRCodeActivity bobsCode = Robolectric.buildActivity(QRCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                QRCodeActivity.class).putExtra("type", "userinfo").putExtra("name", "bob").putExtra("info", "bob-1")).setup().get();
        // Feeds the bitmap QRCodeActivity drew to CaptureActivity as the frame it decodes.
        CaptureActivity.setFrame(((BitmapDrawable) ((ImageView) bobsCode.findViewById(R.id.media_image)).getDrawable()).getBitmap());
        // Grants the camera permission before the scanner is started.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        CaptureActivity scanner = scan();
        // Waits until the scanner has started something after reading the frame.
        Intent info = await(() -> shadowOf(scanner).getNextStartedActivity());
        assertNotNull("the scan opened nothing", info);
        assertEquals(NewUserInfoActivity.class.getName(), info.getComponent().getClassName());
        // The info screen gets bob's full jid: the user name from the code plus the domain.
        assertEquals("bob@" + DOMAIN, info.getStringExtra("aim_user"));

        // A blank 300 by 300 bitmap holds no code.
        CaptureActivity.setFrame(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        CaptureActivity blank = scan();
        // With no code found, the scanner only finishes; the next line checks that it started
        // nothing.
        assertNotNull(await(() -> blank.isFinishing() ? true : null));
        assertNull(shadowOf(blank).getNextStartedActivity());
    }

    @Test
    public void thePhoneChangeFormShowsEnglishOrZhHansTexts() throws Exception {
        // languages is app-wide, so the finally block sets back the locale read here and later
        // tests keep their language.
        LocaleManager languages = LocaleManager.getInstance(RuntimeEnvironment.getApplication());
        Locale before = languages.getCurrentLocale();
        try {
            // Title and hint are joined with "/", so one comparison checks both.
            assertEquals("Change phone number/New phone number", formTexts());
            languages.setCurrentLanguage("zh-Hans");
            assertEquals("更换手机号/新手机号", formTexts());
        } finally {
            languages.setCurrentLanguage(before);
        }
    }

    /** Taps "+" and "scan" on the home screen; the scanner it opens. */
    private CaptureActivity scan() throws Exception {
        // openPlusMenu returns the opened "+" menu, and tapping its scan entry starts the scanner.
        MainMenuTest.openPlusMenu(home.get()).findViewById(R.id.scan).performClick();
        // Advances the main looper 300 ms so that the menu finishes closing and the scanner's
        // start intent is queued before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the menu closes
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
    }

    /** Taps the Mine tab, its header (the profile) and the phone row; the title and hint of the form it opens. */
    private String formTexts() throws Exception {
        // Waits until the server's sync has cleared the app's forbidden-edit flag; the profile's
        // phone row is used only after that.
        StandInSignIn.waitFor(() -> !AppConfigManager.getInstance().isForbiddenModifyBasicInfo()); // the server's settings
        home.get().findViewById(R.id.tab_mine).performClick();
        // The Mine fragment exists only after the tab tap, and its view is used once isExist is
        // true.
        StandInSignIn.waitFor(() -> home.get().getMineFragment() != null && home.get().getMineFragment().isExist());
        home.get().getMineFragment().getView().findViewById(R.id.ll_head).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                await(() -> shadowOf(home.get()).getNextStartedActivity())).setup().get();
        profile.findViewById(R.id.layout_cellphone).performClick();
        // Read without waiting: the phone row's tap queues the form's intent before performClick
        // returns.
        Intent form = shadowOf(profile).getNextStartedActivity();
        assertNotNull("the phone row opened nothing", form);
        ModifyPhoneActivity screen = Robolectric.buildActivity(ModifyPhoneActivity.class, form).setup().get();
        return ((TextView) screen.findViewById(R.id.kscreens_title)).getText() + "/"
                + ((TextView) screen.findViewById(R.id.kscreens_first_input)).getHint();
    }
}
