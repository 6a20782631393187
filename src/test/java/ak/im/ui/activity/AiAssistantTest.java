package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.AppConfigManager;
import standin.xmpp.StandInAiAssistant;
import standin.xmpp.StandInXmppServer;

/**
 * The AI assistant through AppConfigManager (getAiReply, stopAiBotRequest), after alice's stored
 * login has signed in against the stand-in XMPP server, whose assistant keeps what each user asked
 * and which bot replies each user stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class AiAssistantTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String ALICE = "alice@" + DOMAIN;

    private StandInXmppServer server;
    private StandInAiAssistant assistant;

    @Before
    public void signAliceIn() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        assistant = new StandInAiAssistant();
        // Handlers are in place before the server starts.
        StandInSignIn.setIqHandler(server, assistant, StandInAiAssistant.NAMESPACES);
        StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
    }

    @After
    public void tearDown() throws Exception {
        StandInSignIn.signOut(server);
    }

    @Test
    public void questionReachesTheAssistantAndTheBotsReplyIsStopped() {
        AppConfigManager config = AppConfigManager.getInstance();

        // Return code 0 is success; the second argument is passed as an empty string.
        assertEquals(0, config.getAiReply("How do I change my phone number?", "").blockingFirst()
                .getResult().getReturnCode());
        assertEquals(Collections.singletonList("How do I change my phone number?"), assistant.getQuestions(ALICE));

        assertEquals(0, config.stopAiBotRequest("helper-bot@" + DOMAIN, "msg-7").blockingFirst()
                .getResult().getReturnCode());
        assertEquals(Collections.singletonList("helper-bot@" + DOMAIN + "/msg-7"), assistant.getStoppedReplies(ALICE));
    }
}
