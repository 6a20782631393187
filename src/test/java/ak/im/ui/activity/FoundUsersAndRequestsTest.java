package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.jivesoftware.smack.roster.Roster;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.task.BaseTask;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.StandInFriendService;
import standin.xmpp.StandInUserDirectory;
import standin.xmpp.StandInXmppServer;

/**
 * People, from alice's home screen (her stored login signed in against the stand-in XMPP server):
 * a user found from the "+" menu's add friend shows the nickname the directory knows, on the found
 * row and the info screen; a friend request that the other user accepts stays accepted; a request
 * accepted in the notification list from a user not met before shows his nickname and account id
 * (contacts row, info screen) and leaves a roster item that keeps a remark; a friend without a
 * remark shows his nickname in the contacts tab; the messages tab's notifications row shows its
 * name and loses its count once the list is read.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundUsersAndRequestsTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String ALICE = "alice@" + DOMAIN;

    private final StandInXmppServer server = new StandInXmppServer(DOMAIN);
    private final StandInFriendService friends = new StandInFriendService(DOMAIN, server);
    private MainActivity home;

    @Before
    public void signAliceIn() throws Exception {
        StandInSignIn.setIqHandler(server, friends, StandInFriendService.ROSTER_NAMESPACE,
                StandInFriendService.ADD_FRIEND_NAMESPACE, StandInFriendService.GET_FRIENDS_NAMESPACE);
        StandInUserDirectory directory = new StandInUserDirectory();
        StandInSignIn.setIqHandler(server, directory, StandInUserDirectory.NAMESPACES);
        directory.addUser("kenji", "kenji-7", "Kenji M", "13900000007");
        directory.addUser("ines", "ines-8", "Ines R", "13900000008");
        directory.addUser("omar", "omar-5", "Omar S", null);
        directory.addUser("lena", "lena-3", "Lena P", null);
        for (String name : new String[]{"alice", "kenji", "ines", "omar", "lena"}) {
            friends.addUser(name, null);
        }
        friends.withDirectory(directory).addRosterItem(ALICE, "lena@" + DOMAIN, "");
        home = Robolectric.buildActivity(MainActivity.class, StandInSignIn.startAndSignIn(server, DOMAIN, "alice")).setup().get();
        server.addUser("ines", Md5Utils.MD5Encode("ines's secret"));
        server.addUser("omar", Md5Utils.MD5Encode("omar's secret"));
        // the server is in service: the add-friend and accept actions are open
        AppConfigManager.getInstance().setServerMode(0);
    }

    @After
    public void tearDown() throws Exception {
        AppConfigManager.getInstance().setServerMode(-1);
        UserManager.getInstance().delUserLocal("lena");
        UserManager.getInstance().delUserLocal("omar");
        StandInSignIn.signOut(server);
    }

    @Test
    public void aFoundUserShowsTheNicknameTheDirectoryKnows() throws Exception {
        NewUserInfoActivity info = openFound("kenji-7", "Kenji M");

        assertEquals("Kenji M", ((TextView) info.findViewById(R.id.user_nickname_txt)).getText().toString());
        assertEquals("kenji-7", ((TextView) info.findViewById(R.id.account_id)).getText().toString());
    }

    @Test
    public void aRequestTheOtherUserAcceptsStaysAccepted() throws Exception {
        StandInXmppServer.LocalClient ines = server.signInLocal("ines", "phone");
        ines.send("<presence/>");
        NewUserInfoActivity info = openFound("13900000008", "Ines R");
        info.findViewById(R.id.add_friend_layout).performClick();
        Intent asking = await(shadowOf(info)::getNextStartedActivity);
        TipsInputActivity tips = Robolectric.buildActivity(TipsInputActivity.class, asking).setup().get();
        ((EditText) tips.findViewById(R.id.chat_tips_input)).setText("hola ines");
        tips.findViewById(R.id.chat_tips_send_btn).performClick();
        shadowOf(info).receiveResult(asking, shadowOf(tips).getResultCode(), shadowOf(tips).getResultIntent());
        assertNotNull("ines was not asked", await(() -> NotificationListTest.presenceTo(ines, "subscribe")));

        // ines accepts as the app does: the roster item, her subscription, and alice's granted
        ines.send("<iq type='set' id='accept-1'><query xmlns='jabber:iq:roster'><item jid='" + ALICE + "'/></query></iq>");
        ines.send("<presence type='subscribe' to='" + ALICE + "'/>");
        ines.send("<presence type='subscribed' to='" + ALICE + "'/>");
        assertNotNull(await(() -> UserManager.getInstance().isMyFriend("ines") ? true : null));
        assertNull("alice refused ines", await(() -> NotificationListTest.presenceTo(ines, "unsubscribed"), 2_000));
    }

    @Test
    public void aNewcomerAcceptedInTheListShowsHisNicknameAndKeepsARemark() throws Exception {
        friends.askFriendship("omar", "alice", "salaam");
        RecyclerView list = openNotifications().findViewById(R.id.mRVNotification);
        NotificationListTest.button(list, R.id.btnNotificationAgree).performClick();

        assertNotNull("no contacts row Omar S", contactsShowing("Omar S"));
        NewUserInfoActivity info = UserInfoScreenTest.open("omar@" + DOMAIN);
        assertEquals("Omar S", ((TextView) info.findViewById(R.id.user_nickname_txt)).getText().toString());
        assertEquals("omar-5", ((TextView) info.findViewById(R.id.account_id)).getText().toString());
        Roster roster = Roster.getInstanceFor(XMPPConnectionManager.getInstance().getConnection());
        assertNotNull("no roster item for omar", await(() -> roster.getEntry(JidCreate.bareFrom("omar@" + DOMAIN))));
        assertTrue(new BaseTask(home, "omar@" + DOMAIN, "Omi").execute().get());
        assertEquals("Omi", friends.rosterOf(ALICE).get("omar@" + DOMAIN));
    }

    @Test
    public void aFriendWithoutARemarkShowsHisNickname() throws Exception {
        assertNotNull("no contacts row Lena P", contactsShowing("Lena P"));
    }

    @Test
    public void theNotificationsRowIsNamedAndClearsWhenRead() throws Exception {
        friends.inviteToRoom("omar", "chess", "alice");
        openNotifications();

        String word = home.getString(R.string.main_notifications);
        assertNotNull(rows().toString(), await(() -> rows().contains(word) ? true : null));
    }

    /** Searches the key from the "+" menu's add friend, checks the found row and opens it. */
    private NewUserInfoActivity openFound(String key, String row) throws Exception {
        MainMenuTest.openPlusMenu(home).findViewById(R.id.add_friend).performClick();
        AddUserActivity search = Robolectric.buildActivity(AddUserActivity.class, MainMenuTest.nextStarted(home)).setup().get();
        ListView found = UserDirectoryTest.search(search, key);
        assertEquals(row, found.getItemAtPosition(0));
        found.performItemClick(found.getChildAt(0), 0, 0);
        return Robolectric.buildActivity(NewUserInfoActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
    }

    /** Taps the messages tab's notifications row, which shows one unread notification. */
    private NotificationListActivity openNotifications() throws Exception {
        String unread = home.getString(R.string.main_notifications) + "  " + home.getString(R.string.main_unread_count, 1);
        Integer row = await(() -> rows().indexOf(unread) >= 0 ? rows().indexOf(unread) : null);
        assertNotNull(rows().toString(), row);
        ((ListView) home.findViewById(R.id.main_session_list)).performItemClick(null, row, row);
        return Robolectric.buildActivity(NotificationListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The contacts tab's rows once they show the name, else null. */
    private List<Object> contactsShowing(String name) throws Exception {
        home.findViewById(R.id.tab_contacts).performClick();
        return await(() -> LoginToHomeScreenTest.rows(home, R.id.main_contact_list).contains(name)
                ? LoginToHomeScreenTest.rows(home, R.id.main_contact_list) : null);
    }

    private List<Object> rows() {
        return SessionListTest.rows(home.findViewById(R.id.main_session_list));
    }
}
