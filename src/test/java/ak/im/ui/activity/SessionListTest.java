/*
 * Signs alice in on a StandInXmppServer with dave as a roster friend and bob and carol online as
 * local clients. One test sends to carol from the chat screen in secure mode and has bob write
 * twice, then checks SessionManager's two sessions and the rows a SessionFragment shows. The other
 * has dave write three times, finds his row with its count on the home screen, taps it and checks
 * that the count goes. rows is shared with other tests.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ak.im.module.AKSessionBean;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.SessionManager;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.SecureModeIqHandler;
import standin.xmpp.StandInFriendService;
import standin.xmpp.StandInXmppServer;

/**
 * The chats of alice (signed in through her stored login against the stand-in XMPP server) as
 * sessions: the one she starts by sending to carol and the one bob starts by writing to her, each
 * with its unread count, in SessionManager and on the messages tab (SessionFragment); opening a
 * chat from the tab clears its count.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionListTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String ALICE = "alice@" + DOMAIN;
    private static final String BOB = "bob@" + DOMAIN;
    private static final String CAROL = "carol@" + DOMAIN;

    private StandInXmppServer server;
    /**
     * Answers the secure-mode namespace; tearDown turns security off because AKeyManager outlives
     * the test.
     */
    private final SecureModeIqHandler secureMode = new SecureModeIqHandler();
    private StandInXmppServer.LocalClient bob;
    private StandInXmppServer.LocalClient carol;
    /** The home screen the launcher started. */
    private Intent main;

    @Before
    public void signAliceIn() throws Exception {
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        server.setIqHandler(SecureModeIqHandler.NAMESPACE, secureMode);
        // dave is alice's friend.
        StandInFriendService friends = new StandInFriendService(DOMAIN);
        StandInSignIn.setIqHandler(server, friends, StandInFriendService.ROSTER_NAMESPACE,
                StandInFriendService.GET_FRIENDS_NAMESPACE);
        friends.addUser("dave", null);
        friends.addRosterItem(ALICE, "dave@" + DOMAIN, "Dave");
        int port = server.start();
        server.addUser("alice", password);
        server.addUser("bob", Md5Utils.MD5Encode("bob's secret"));
        server.addUser("carol", Md5Utils.MD5Encode("carol's secret"));
        server.addUser("dave", Md5Utils.MD5Encode("dave's secret"));
        bob = server.signInLocal("bob", "desk");
        // A bare presence puts bob online; carol does the same so that she can receive alice's
        // text.
        bob.send("<presence/>");
        carol = server.signInLocal("carol", "desk");
        carol.send("<presence/>");

        // Kept so that the second test can build the home screen from it.
        main = StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password);
        assertNotNull("alice was not signed in", main);
    }

    @After
    public void tearDown() throws Exception {
        AKeyManager.getInstance().setSecurity(false);
        StandInSignIn.signOut(server);
    }

    @Test
    public void sentAndReceivedMessagesMakeTheSessionsTheMessagesTabLists() throws Exception {
        // SessionManager is a singleton of the app: an earlier test's chat with bob may be known.
        SessionManager sessions = SessionManager.getInstance();
        // Counting from the earlier unread count keeps the check right if a session with bob
        // survives another test, e.g. 1 before means 3 expected.
        long bobUnreadBefore = sessions.getAKSession(BOB) == null ? 0 : sessions.getAKSession(BOB).getUnread();

        // alice writes to carol from the chat screen (text goes out in secure mode only).
        assertEquals(AKeyManager.RESULT_OPENED, AKeyManager.getInstance().openSecModeNow());
        // openChatWith passes the current secure mode, which the line above has just opened.
        ChatActivity chat = openChatWith(CAROL);
        ((EditText) chat.findViewById(R.id.chat_input)).setText("hello carol");
        chat.findViewById(R.id.chat_send_btn).performClick();
        // A null from next means carol received nothing within the wait.
        assertNotNull("carol received nothing", carol.next(15_000));

        // bob writes to alice twice.
        bob.send(textTo(ALICE, "bob-1", "hi alice").toXML().toString());
        bob.send(textTo(ALICE, "bob-2", "are you there?").toXML().toString());

        AKSessionBean withBob = await(() -> {
            AKSessionBean s = sessions.getAKSession(BOB);
            // Returns the session only once its unread count has risen by two.
            return s != null && s.getUnread() == bobUnreadBefore + 2 ? s : null;
        });
        assertNotNull("bob's session has not 2 more unread messages", withBob);
        // The session id joins the two user names with the owner first: alice_bob.
        assertEquals("alice_bob", withBob.getSessionId());
        assertEquals("single", withBob.getChatType());
        AKSessionBean withCarol = sessions.getAKSession(CAROL);
        assertNotNull("no session with carol", withCarol);
        assertEquals("alice_carol", withCarol.getSessionId());
        // alice's own sending does not count as unread in her session with carol.
        assertEquals(0, withCarol.getUnread());

        // A bare ActivitySupport hosts the fragment alone, without the home screen.
        ActivitySupport host = Robolectric.buildActivity(ActivitySupport.class).setup().get();
        // commitNow attaches the fragment at once, and idle then runs its posted work so the
        // adapter is filled.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SessionFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter adapter = ((ListView) host.findViewById(R.id.main_session_list)).getAdapter();
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i));
        }
        assertTrue(rows.toString(), rows.contains(BOB + "  " + (bobUnreadBefore + 2) + " unread"));
        assertTrue(rows.toString(), rows.contains(CAROL));
    }

    @Test
    public void openingTheChatClearsItsUnreadCount() throws Exception {
        StandInXmppServer.LocalClient daveDesk = server.signInLocal("dave", "desk");
        for (int i = 1; i <= 3; i++) {
            daveDesk.send(textTo(ALICE, "dave-" + i, "note " + i).toXML().toString());
        }
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, main).setup();
        ListView list = home.get().findViewById(R.id.main_session_list);
        // dave is a roster friend, so his row starts with the roster name Dave and then the app's
        // unread-count text for 3.
        String unread = "Dave  " + home.get().getString(R.string.main_unread_count, 3);
        // indexOf runs twice, once to test and once to return the position.
        Integer row = await(() -> rows(list).indexOf(unread) >= 0 ? rows(list).indexOf(unread) : null);
        assertNotNull(rows(list).toString(), row);

        list.performItemClick(null, row, row);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        // Once the chat is open, the row is plain "Dave": no unread count is left.
        assertNotNull(rows(list).toString(), await(() -> rows(list).contains("Dave") ? true : null));
        // Both controllers are local to this test, so they are torn down here.
        chat.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    /**
     * Package-private so other tests can list rows; each adapter item is collected as the row
     * shows it.
     */
    static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        return rows;
    }

    private static Message textTo(String to, String id, String text) throws Exception {
        Message m = new Message(JidCreate.entityBareFrom(to), text);
        m.setType(Message.Type.chat);
        JivePropertiesManager.addProperty(m, "message.prop.id", id);
        JivePropertiesManager.addProperty(m, "message.prop.ctrl.msgtype", "text");
        JivePropertiesManager.addProperty(m, "message.prop.chattype", "single");
        return m;
    }

    /** As AkeyChatUtils.startChatActivity starts a single chat with a contact. */
    private static ChatActivity openChatWith(String jid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("message.prop.chattype", "single");
        intent.putExtra("purpose", (String) null);
        intent.putExtra("aim_user", jid);
        // Carries the current secure mode to the chat screen.
        intent.putExtra("start_mode_key", AKeyManager.isSecurity());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Idles the looper so the chat's posted setup runs before the test types.
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }
}
