/*
 * Signs alice in on a StandInXmppServer whose bot directory answers her app. Each test pushes a
 * presence to her that carries an empty x element of one namespace, then reads the app's
 * singletons. A bot-update push makes BotManager read a bot again, and an unsubscribe push drops
 * it. Two clean-message pushes delete stored messages, and only the second also deletes the note
 * in her chat with herself. pushPresence fails the test unless the server delivered the presence
 * to an online alice.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.asim.protobuf.Akeychat;


import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;

import ak.im.module.AKBot;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.MessageFactory;
import ak.im.sdk.manager.MessageManager;
import crypto.Md5Utils;
import standin.xmpp.StandInBotService;
import standin.xmpp.StandInXmppServer;
import standin.xmpp.XmlElement;

/**
 * Presences the server pushes to the signed-in app (alice, through her stored login against the
 * stand-in XMPP server) and what the app holds after each.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerPushTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String ALICE = "alice@" + DOMAIN;

    private StandInXmppServer server;
    private StandInBotService directory;

    @Before
    public void signAliceIn() throws Exception {
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        directory = new StandInBotService();
        // directory answers every bot namespace on server.
        StandInSignIn.setIqHandler(server, directory, StandInBotService.NAMESPACES);
        int port = server.start();
        server.addUser("alice", password);
        server.addUser("bob", Md5Utils.MD5Encode("bob's secret"));
        // Only the stored login is signed in; no activity is built in these tests.
        assertNotNull("alice was not signed in", StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password));
    }

    @After
    public void tearDown() throws Exception {
        StandInSignIn.signOut(server);
    }

    @Test
    public void botUpdateIsReadAgainAndUnsubscribedBotIsDropped() throws Exception {
        // The directory first offers the bot under the nick Weather.
        directory.offerBot("weather-bot", "Weather", "av-weather", true);
        BotManager bots = BotManager.getSingleton();
        // The fetched object is kept, and the later checks read that same instance, so the update
        // has to change it in place.
        AKBot bot = bots.searchBotFromServer("weather-bot", Akeychat.BotQueryRequestType.BotInnerIdType)
                .blockingFirst().get(0);
        // Changes only the directory's copy; the app sees it only after the push.
        directory.offerBot("weather-bot", "Weather Now", "av-weather-2", true);

        pushPresence("weather-bot@" + DOMAIN, "http://messenger.example/protocol/xmpp/iq/updatebot");

        assertNotNull("the bot was not read again", await(() -> "Weather Now".equals(bot.nick) ? true : null));
        assertEquals("av-weather-2", bot.avatarKey);

        // Putting the bot in the map under its name gives the unsubscribe something to drop;
        // getBotByName then returns null.
        bots.getBotMap().put(bot.name, bot); // alice has the bot
        pushPresence("weather-bot@" + DOMAIN, "http://akey.im/protocol/xmpp/iq/unsubscribebot");

        assertNotNull("the bot was not dropped", await(() -> bots.getBotByName("weather-bot") == null ? true : null));
    }

    @Test
    public void cleanedMessagesAreDeleted() throws Exception {
        // bob writes from a local client on the server, not from a second app.
        StandInXmppServer.LocalClient bob = server.signInLocal("bob", "desk");
        MessageManager messages = MessageManager.getInstance();

        sendToAlice(bob, "bob-msg-1", "hi alice");
        assertNotNull("the message was not stored", await(() -> messages.getOneMessageByUniqueId("bob-msg-1")));
        // a note in alice's chat with herself (the private cloud, MiYun)
        ChatMessage note = MessageFactory.generateOneTextMessage("a note", "single", ALICE, "never_burn", null, null);
        // The note is stored directly, not sent: it sits in alice's chat with herself.
        messages.saveIMMessage(note);
        // Pushed from the bare domain; this namespace deletes bob's message but keeps the note.
        pushPresence(DOMAIN, "http://akey.im/protocol/xmpp/presence/cleanmessage#cleanallmessageforuser");
        assertTrue("the message was not deleted", await(() -> messages.isChatMessageDeleted("bob-msg-1") ? true : null));
        assertFalse("the MiYun note was deleted too", messages.isChatMessageDeleted(note.getUniqueId()));

        sendToAlice(bob, "bob-msg-2", "hi again");
        assertNotNull("the message was not stored", await(() -> messages.getOneMessageByUniqueId("bob-msg-2")));
        // This namespace deletes the note as well, and the message deleted earlier stays gone from
        // the store.
        pushPresence(DOMAIN, "http://akey.im/protocol/xmpp/presence/cleanmessage#cleanallmessageincludemiyun");
        assertTrue("the message was not deleted", await(() -> messages.isChatMessageDeleted("bob-msg-2") ? true : null));
        assertTrue("the MiYun note was kept", messages.isChatMessageDeleted(note.getUniqueId()));
        assertNull(messages.getOneMessageByUniqueId("bob-msg-1"));
    }

    /** A presence from the sender to alice carrying an empty x of the namespace. */
    private void pushPresence(String from, String namespace) {
        XmlElement presence = new XmlElement("presence").attr("from", from).attr("to", ALICE)
                .add(new XmlElement("x").attr("xmlns", namespace));
        // deliver returning false means alice had no online session to receive it.
        assertTrue("alice is not online", server.deliver(ALICE, presence));
    }

    private static void sendToAlice(StandInXmppServer.LocalClient bob, String id, String text) throws Exception {
        // The id property becomes the unique id the tests look the message up by.
        Message message = new Message(JidCreate.entityBareFrom(ALICE), text);
        message.setType(Message.Type.chat);
        JivePropertiesManager.addProperty(message, "message.prop.id", id);
        JivePropertiesManager.addProperty(message, "message.prop.ctrl.msgtype", "text");
        JivePropertiesManager.addProperty(message, "message.prop.chattype", "single");
        bob.send(message.toXML().toString());
    }
}
