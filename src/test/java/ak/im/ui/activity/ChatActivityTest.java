/*
 * Robolectric tests of the one-to-one chat screen. Before each test, signAliceIn builds a
 * StandInXmppServer with the secure-mode IQ handler and a friend service that puts bob in alice's
 * roster, signs bob in as a local client that sends presence, and then signs alice in through her
 * stored login. The tests drive ChatActivity through its views and read what bob's LocalClient
 * receives, parsing the XML with Smack's PacketParserUtils. Announced sends reach the sendFinished
 * queue through onSendFinished once a test registers with EventBus. tearDown unregisters, leaves
 * secure mode and signs out, so the next test begins signed out.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.EventBusHelper;
import app.event.ChatMessageEvent;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.SecureModeIqHandler;
import standin.xmpp.StandInFriendService;
import standin.xmpp.StandInXmppServer;

/**
 * The one-to-one chat with "bob", opened with the extras AkeyChatUtils.startChatActivity puts,
 * after alice's stored login has signed in against the stand-in XMPP server; bob is a second user
 * signed in on the stand-in from inside the test (in alice's roster); text another app shares
 * reaches the chat picked through JumpActivity, the home screen and the recent chats.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String ALICE = "alice@" + DOMAIN;
    private static final String BOB = "bob@" + DOMAIN;

    private StandInXmppServer server;
    /**
     * Kept in a field and also set on the server, so a test can ask it whether alice's secure mode
     * is open after AKeyManager opened it.
     */
    private final SecureModeIqHandler secureMode = new SecureModeIqHandler();
    /**
     * bob's own session on the server; next(ms) waits that long for the next stanza he receives,
     * and the tests treat null as nothing having arrived.
     */
    private StandInXmppServer.LocalClient bob;
    /** The messages whose sending the app announced finished (ChatMessageEvent). */
    private final BlockingQueue<ChatMessage> sendFinished = new LinkedBlockingQueue<>();

    @Before
    public void signAliceIn() throws Exception {
        // The server account and the stored login must agree, so the same MD5 value of "secret"
        // goes to addUser and to signInStoredLogin.
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        server.setIqHandler(SecureModeIqHandler.NAMESPACE, secureMode);
        // bob is in alice's roster: the chat screens open for contacts.
        StandInFriendService friends = new StandInFriendService(DOMAIN);
        StandInSignIn.setIqHandler(server, friends, StandInFriendService.ROSTER_NAMESPACE,
                StandInFriendService.GET_FRIENDS_NAMESPACE);
        friends.addUser("bob", null);
        friends.addRosterItem(ALICE, BOB, "Bob");
        // start picks the port, and the stored login needs it below to reach this server.
        int port = server.start();
        server.addUser("alice", password);
        server.addUser("bob", Md5Utils.MD5Encode("bob's secret"));
        // bob signs in with resource "desk" and sends presence before alice logs in, so the server
        // already holds his live session when her messages go out.
        bob = server.signInLocal("bob", "desk");
        bob.send("<presence/>");

        // Returns the Intent of the screen that follows sign-in; a null result is read as alice
        // not being signed in.
        Intent main = StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password);
        assertNotNull("alice was not signed in", main);
    }

    /** What the app's stop (AKCoreService) leaves: no connection, no user database, not signed in. */
    @After
    public void tearDown() throws Exception {
        // Unregistered first, so events raised while signing out no longer reach this test object
        // or its queue.
        EventBusHelper.unregister(this);
        // Secure mode lives in the AKeyManager singleton, so a test that opened it would leave it
        // open for the next test without this reset.
        AKeyManager.getInstance().setSecurity(false);
        StandInSignIn.signOut(server);
    }

    @Test
    public void typedTextIsSentToBob() throws Exception {
        // Text goes out in secure mode only: alice opens it as the home screen's key button does.
        assertEquals(AKeyManager.RESULT_OPENED, AKeyManager.getInstance().openSecModeNow());
        assertTrue(secureMode.isOpen(ALICE));
        ChatActivity chat = openChatWithBob();
        // Registered only after the chat has opened, so the queue holds the announcement for the
        // send made by the click below.
        EventBusHelper.register(this);

        ((EditText) chat.findViewById(R.id.chat_input)).setText("hello bob");
        chat.findViewById(R.id.chat_send_btn).performClick();

        // Waits up to 15 seconds for the stanza that the click sends.
        String xml = bob.next(15_000);
        assertNotNull("bob received nothing", xml);
        Message received = PacketParserUtils.parseStanza(xml);
        assertEquals("hello bob", received.getBody());
        // The sender is alice's full JID, with a resource after the slash, so only the bare part
        // and the slash are checked.
        assertTrue(received.getFrom().toString().startsWith(ALICE + "/"));
        assertEquals("text", JivePropertiesManager.getProperty(received, "message.prop.ctrl.msgtype"));

        // The message.prop.id property ties the stanza to the announced ChatMessage and to the
        // stored row looked up below.
        String id = (String) JivePropertiesManager.getProperty(received, "message.prop.id");
        ChatMessage finished = sendFinished.poll(15, TimeUnit.SECONDS);
        assertNotNull("the send was not announced", finished);
        assertEquals(id, finished.getUniqueId());
        assertEquals("success", finished.getStatus());
        // Running the main looper lets the chat screen handle the same event; only after that are
        // the input cleared and the row listed.
        shadowOf(Looper.getMainLooper()).idle(); // the chat screen takes the announcement too

        ChatMessage sent = MessageManager.getInstance().getOneMessageByUniqueId(id);
        assertNotNull("the sent message was not stored", sent);
        assertEquals("success", sent.getStatus());
        assertEquals(BOB, sent.getWith());
        assertEquals("send_message", sent.getDir());
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
        assertEquals("hello bob", shownText(chat, 0));
    }

    @Test
    public void messageFromBobIsStoredAndShown() throws Exception {
        ChatActivity chat = openChatWithBob();

        // Bob's message is sent while the chat is already open, so it has to appear live rather
        // than come from history.
        sayHiFromBob("bob-msg-1");

        ListView list = chat.findViewById(R.id.chat_msg_list);
        // The lambda yields null until the adapter holds exactly one row, so await only gets a
        // value once bob's message is listed.
        assertNotNull("the message did not show", await(() -> list.getAdapter().getCount() == 1 ? true : null));
        assertEquals("hi alice", shownText(chat, 0));

        ChatMessage stored = MessageManager.getInstance().getOneMessageByUniqueId("bob-msg-1");
        assertNotNull("the message was not stored", stored);
        assertEquals("hi alice", stored.getContent());
        assertEquals(BOB, stored.getWith());
        assertEquals("recv_message", stored.getDir());

        // Opened again, the chat lists it from the database.
        ChatActivity again = openChatWithBob();
        assertNotNull(await(() -> ((ListView) again.findViewById(R.id.chat_msg_list)).getAdapter().getCount() == 1
                ? true : null));
        assertEquals("hi alice", shownText(again, 0));
    }

    @Test
    public void textSharedFromAnotherAppReachesTheChatPicked() throws Exception {
        // A message from bob comes first, so the recent-chat list has exactly one entry to tap,
        // and the chat has stored history to show.
        sayHiFromBob("bob-msg-2");
        assertNotNull(await(() -> MessageManager.getInstance().getOneMessageByUniqueId("bob-msg-2")));
        // Secure mode is opened so that the shared text is allowed to go out.
        assertEquals(AKeyManager.RESULT_OPENED, AKeyManager.getInstance().openSecModeNow());

        // Another app shares text: Android starts the activity of this app that takes it.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared note");
        // The package manager resolves the share against the app's manifest, so this checks which
        // activity declares it takes text/plain.
        ResolveInfo taker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0);
        assertNotNull("no activity takes shared text", taker);
        assertEquals(JumpActivity.class.getName(), taker.activityInfo.name);
        // Each screen is built from the Intent the previous one started: JumpActivity, then
        // MainActivity, then RecentChatListActivity, then ChatActivity. await waits until
        // getNextStartedActivity has one.
        JumpActivity jump = Robolectric.buildActivity(JumpActivity.class, share).setup().get();
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                await(shadowOf(jump)::getNextStartedActivity)).setup().get();
        RecentChatListActivity recent = Robolectric.buildActivity(RecentChatListActivity.class,
                await(shadowOf(home)::getNextStartedActivity)).setup().get();
        ListView chats = recent.findViewById(R.id.chat_recent_list);
        assertNotNull("no recent chat", await(() -> chats.getAdapter().getCount() == 1 ? true : null));
        // Clicking position 0 with a freshly drawn row stands for the user picking bob's chat.
        chats.performItemClick(chats.getAdapter().getView(0, null, chats), 0, 0);
        Intent chatIntent = await(shadowOf(recent)::getNextStartedActivity);
        assertNotNull("no chat opened", chatIntent);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();

        // Each pass runs the main looper, so the chat's queued work can send the note, and then
        // polls bob for 50 ms. Stanzas that are not messages leave body unchanged, and the loop
        // ends on "shared note" or after 15 seconds.
        long deadline = System.currentTimeMillis() + 15_000;
        String body = null;
        while (!"shared note".equals(body) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            String xml = bob.next(50);
            body = xml != null && xml.startsWith("<message") ? ((Message) PacketParserUtils.parseStanza(xml)).getBody() : body;
        }
        assertEquals("shared note", body);
        // The stored history shows above the note sent while it loaded.
        assertNotNull(await(() -> ((ListView) chat.findViewById(R.id.chat_msg_list)).getAdapter().getCount() == 2 ? true : null));
        assertEquals("hi alice", shownText(chat, 0));
        assertEquals("shared note", shownText(chat, 1));
    }

    /**
     * With EventBus's default mode this runs on the posting thread, and the blocking queue hands
     * the message to the test thread waiting in poll.
     */
    @Subscribe
    public void onSendFinished(ChatMessageEvent event) {
        sendFinished.add(event.getMsg());
    }

    /** Bob writes "hi alice" to alice in a one-to-one chat, as a message with that id. */
    private void sayHiFromBob(String id) throws Exception {
        // Addressed to alice's bare JID. The Jive properties give the id, the text type and the
        // single chat type, the same set that alice's outgoing message is checked for.
        Message hi = new Message(JidCreate.entityBareFrom(ALICE), "hi alice");
        hi.setType(Message.Type.chat);
        JivePropertiesManager.addProperty(hi, "message.prop.id", id);
        JivePropertiesManager.addProperty(hi, "message.prop.ctrl.msgtype", "text");
        JivePropertiesManager.addProperty(hi, "message.prop.chattype", "single");
        // Serialized with toXML and written raw on bob's connection.
        bob.send(hi.toXML().toString());
    }

    /** As AkeyChatUtils.startChatActivity starts a single chat with a contact. */
    private ChatActivity openChatWithBob() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("message.prop.chattype", "single");
        // purpose is put explicitly as null, matching what startChatActivity puts.
        intent.putExtra("purpose", (String) null);
        intent.putExtra("aim_user", BOB);
        // Follows the current secure setting, so a chat opened after openSecModeNow starts in
        // secure mode.
        intent.putExtra("start_mode_key", AKeyManager.isSecurity());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Runs the main looper so the chat's queued loading has finished before the test reads its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    /** The text line of the list's row at position, as the chat draws it. */
    private static String shownText(ChatActivity chat, int position) {
        ListView list = chat.findViewById(R.id.chat_msg_list);
        // A null convertView makes the adapter build a fresh row; text2 of that row holds the
        // message text.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(android.R.id.text2)).getText().toString();
    }
}
