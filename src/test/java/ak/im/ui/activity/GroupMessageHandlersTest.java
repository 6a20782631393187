package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;

import ak.im.handler.RoomRemoteDestroyHandler;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import crypto.Md5Utils;
import standin.xmpp.StandInControlMessageService;
import standin.xmpp.StandInMucService;
import standin.xmpp.StandInXmppServer;

/**
 * The handlers of a room's messages: alice (the app, signed in through its stored login) makes a
 * group with bob through the people picker (CreateGroupTask), bob, a second user signed in on the
 * stand-in XMPP server from inside the test, enters the room; room messages reach alice's client,
 * remote destroys of the room's messages go both ways, and a new sign-in enters the rooms again.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMessageHandlersTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private StandInMucService muc;
    private StandInXmppServer.LocalClient bob;
    private String password;
    private int port;
    private String roomJid;

    @Before
    public void makeGroupWithBob() throws Exception {
        password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        muc = new StandInMucService(server, DOMAIN);
        // Not kept in a field: constructing it against this server and room service is all the
        // setup needs of it.
        new StandInControlMessageService(server, muc, DOMAIN);
        port = server.start();
        server.addUser("alice", password);
        server.addUser("bob", Md5Utils.MD5Encode("bob's secret"));
        bob = server.signInLocal("bob", "desk");
        // bob's initial presence goes out before alice signs in and the room is made with him.
        bob.send("<presence/>");
        // A null result means the stored login did not sign alice in; every test needs her
        // connected before the room is made.
        assertNotNull("alice was not signed in", StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password));

        // The part of roomJid before '@' is the room's bare name, which the destroy test compares
        // against the order's body.
        roomJid = StandInSignIn.makeGroupWith(muc, bob, "bob", DOMAIN);
    }

    @After
    public void tearDown() throws Exception {
        // Signs out against this test's own server, since each test builds a new one in
        // makeGroupWithBob.
        StandInSignIn.signOut(server);
    }

    @Test
    public void roomMessagesReachAlice() throws Exception {
        // alice stores the incoming message under its message.prop.id, so the lookup below uses
        // the same id, grp-msg-1.
        bob.send(roomMessage(roomJid, "grp-msg-1", "text", "hi all").toXML().toString());
        ChatMessage text = await(() -> MessageManager.getInstance().getOneMessageByUniqueId("grp-msg-1"));
        assertNotNull("the room message was not stored", text);
        assertEquals("hi all", text.getContent());
        // A received group message is stored with the room as its partner and the sender as the
        // plain name "bob".
        assertEquals(roomJid, text.getWith());
        assertEquals("bob", text.getFrom());
        assertEquals("group", text.getChatType());
        assertEquals("recv_message", text.getDir());

        // A type this client does not read is kept as "unknown" with its body.
        bob.send(roomMessage(roomJid, "grp-msg-2", "magic_box", "{\"box\":1}").toXML().toString());
        ChatMessage unknown = await(() -> MessageManager.getInstance().getOneMessageByUniqueId("grp-msg-2"));
        assertNotNull("the message of unknown type was not stored", unknown);
        assertEquals("unknown", unknown.getType());
        assertEquals("{\"box\":1}", unknown.getContent());
        assertEquals(roomJid, unknown.getWith());
    }

    @Test
    public void remoteDestroyOfTheRoomGoesBothWays() throws Exception {
        bob.send(roomMessage(roomJid, "grp-msg-3", "text", "soon gone").toXML().toString());
        // Waits until alice holds the message, so the destroy order below has a stored copy to act
        // on.
        assertNotNull(await(() -> MessageManager.getInstance().getOneMessageByUniqueId("grp-msg-3")));

        // bob destroys the room's messages through gremotedestroy.<domain>: alice's are destroyed.
        String name = roomJid.split("@")[0];
        bob.send(roomDestroyOrder(roomJid, DOMAIN).toXML().toString());
        // The ternary turns false into null so await keeps polling until the copy is marked
        // deleted.
        assertNotNull("alice's copy was not destroyed", await(() -> MessageManager.getInstance()
                .isChatMessageDeleted("grp-msg-3") ? true : null));

        // alice destroys them: bob, the other member, gets the order.
        MessageManager.getInstance().addDBHandler(new RoomRemoteDestroyHandler(roomJid));
        // nextRoomDestroy skips any other messages bob gets until the control message arrives.
        Message order = nextRoomDestroy();
        // The body names the room by the part of roomJid before '@', the same form
        // roomDestroyOrder builds.
        assertEquals("{\"mucroom\":\"" + name + "\"}", order.getBody());
        assertEquals(roomJid, JivePropertiesManager.getProperty(order, "message.prop.with"));
        // Only the bare part of alice's sender address is fixed; the prefix check leaves her
        // resource open.
        assertTrue(order.getFrom().toString().startsWith("alice@" + DOMAIN + "/"));
    }

    @Test
    public void aNewSignInEntersTheRoomsAgain() throws Exception {
        // A second stored-login sign-in against the same port gives alice a new connection, which
        // must join the room by itself.
        assertNotNull("alice was not signed in again", StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password));
        // The ternary maps a not-yet-joined room to null so await retries.
        assertNotNull("the new connection did not enter the room",
                await(() -> GroupManager.getInstance().getMUC(roomJid).isJoined() ? true : null));

        bob.send(roomMessage(roomJid, "grp-msg-4", "text", "welcome back").toXML().toString());
        ChatMessage text = await(() -> MessageManager.getInstance().getOneMessageByUniqueId("grp-msg-4"));
        assertNotNull("the room message did not reach the new connection", text);
        assertEquals("welcome back", text.getContent());
    }

    /** A member's order to destroy the room's messages, as RoomRemoteDestroyHandler writes one. */
    static Message roomDestroyOrder(String roomJid, String domain) throws Exception {
        // Addressed to the domain's gremotedestroy service rather than to the room; the body holds
        // only the room's bare name.
        Message destroy = new Message(JidCreate.from("gremotedestroy." + domain), "{\"mucroom\":\"" + roomJid.split("@")[0] + "\"}");
        destroy.setType(Message.Type.chat);
        // nanoTime gives each order built in one run its own id.
        JivePropertiesManager.addProperty(destroy, "message.prop.id", "ctrl-" + System.nanoTime());
        JivePropertiesManager.addProperty(destroy, "message.prop.type", "message.prop.type.ctrl");
        JivePropertiesManager.addProperty(destroy, "message.prop.with", roomJid);
        JivePropertiesManager.addProperty(destroy, "message.prop.ctrl.msgtype", "room_remote_destroy");
        return destroy;
    }

    /** A room message from a member, as the app's send path writes one. */
    static Message roomMessage(String roomJid, String id, String type, String body) throws Exception {
        // A groupchat message to the room's address, so it reaches alice as a room message with
        // these properties.
        Message m = new Message(JidCreate.from(roomJid), body);
        m.setType(Message.Type.groupchat);
        JivePropertiesManager.addProperty(m, "message.prop.id", id);
        JivePropertiesManager.addProperty(m, "message.prop.ctrl.msgtype", type);
        JivePropertiesManager.addProperty(m, "message.prop.chattype", "group");
        JivePropertiesManager.addProperty(m, "message.prop.with", roomJid);
        return m;
    }

    /**
     * Polls bob's stream in 100 ms steps within an overall 15 s deadline; anything not starting
     * with "<message", such as presence or iq, is dropped without parsing.
     */
    private Message nextRoomDestroy() throws Exception {
        long deadline = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < deadline) {
            String xml = bob.next(100);
            if (xml != null && xml.startsWith("<message")) {
                Message m = PacketParserUtils.parseStanza(xml);
                if ("room_remote_destroy".equals(JivePropertiesManager.getProperty(m, "message.prop.ctrl.msgtype"))) {
                    return m;
                }
            }
        }
        // Fails the test outright rather than returning null, so callers never get an empty order.
        throw new AssertionError("bob received no room_remote_destroy");
    }
}
