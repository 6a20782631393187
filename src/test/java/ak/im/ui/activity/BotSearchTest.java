/*
 * A signed-in XMPP session is set up: StandInBotService is registered for its namespaces before
 * alice signs in, so it answers the managers' queries. Each test offers two entries, searches for
 * one by its inner id, and blocks on the first list the returned observable emits. BotManager and
 * ChannelManager are singletons, and the tests check that each keeps the found object as a
 * temporary entry under its name.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.ChannelManager;
import standin.xmpp.StandInBotService;
import standin.xmpp.StandInXmppServer;

/**
 * Bot and channel searches through BotManager and ChannelManager, as AkeyChatUtils runs them for a
 * scanned bot or channel, after alice's stored login has signed in against the stand-in XMPP
 * server, whose directory offers the bots and channels.
 */
@RunWith(RobolectricTestRunner.class)
public class BotSearchTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private StandInBotService directory;

    @Before
    public void signAliceIn() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        directory = new StandInBotService();
        // Registered before the sign-in, so the service answers from the session's first query.
        StandInSignIn.setIqHandler(server, directory, StandInBotService.NAMESPACES);
        StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
    }

    @After
    public void tearDown() throws Exception {
        StandInSignIn.signOut(server);
    }

    @Test
    public void scannedBotIsFoundAndKept() {
        // Two bots are offered so the search must pick out one by name; the last argument is what
        // bot.isCustom is expected to carry, true here and false for the news bot.
        directory.offerBot("weather-bot", "Weather", "av-weather", true);
        directory.offerBot("news-bot", "News", "av-news", false);
        BotManager bots = BotManager.getSingleton();

        // blockingFirst waits on the calling thread for the first emitted list, so the assertions
        // below see the completed result.
        ArrayList<AKBot> found = bots.searchBotFromServer("weather-bot", Akeychat.BotQueryRequestType.BotInnerIdType)
                .blockingFirst();

        assertEquals(1, found.size());
        AKBot bot = found.get(0);
        assertEquals("weather-bot", bot.name);
        assertEquals("Weather", bot.nick);
        assertEquals("av-weather", bot.avatarKey);
        assertTrue(bot.isCustom);
        // assertSame checks that the manager keeps the very instance it returned, not an equal
        // copy.
        assertSame(bot, bots.getTempBotByName("weather-bot"));
        // An unknown name yields an empty list rather than an error.
        assertEquals(0, bots.searchBotFromServer("no-such-bot", Akeychat.BotQueryRequestType.BotInnerIdType)
                .blockingFirst().size());
    }

    @Test
    public void scannedChannelIsFoundAndKept() {
        directory.offerChannel("daily-news", "Daily News", "av-daily");
        directory.offerChannel("tech-talk", "Tech Talk", "av-tech");
        ChannelManager channels = ChannelManager.getSingleton();

        ArrayList<AKChannel> found = channels.searchChannelFromServer("tech-talk",
                Akeychat.ChannelQueryRequestType.ChannelInnerIdType).blockingFirst();

        assertEquals(1, found.size());
        AKChannel channel = found.get(0);
        assertEquals("tech-talk", channel.name);
        assertEquals("Tech Talk", channel.nick);
        assertEquals("av-tech", channel.avatarKey);
        // Like bots, the found channel is kept by the singleton under its name as the same
        // instance.
        assertSame(channel, channels.getTempChannelByName("tech-talk"));
    }
}
