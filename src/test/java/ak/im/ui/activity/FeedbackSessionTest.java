package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.asim.protobuf.Akeychat;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.AppConfigManager;
import standin.xmpp.StandInFeedbackService;
import standin.xmpp.StandInXmppServer;

/**
 * The customer-service (feedback) desk through AppConfigManager, after alice's stored login has
 * signed in against the stand-in XMPP server, whose feedback service keeps the operators, the
 * feedback sessions with their auto-reply switch, and the feedback session syncs it was asked.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackSessionTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String ALICE = "alice@" + DOMAIN;

    private StandInXmppServer server;
    private StandInFeedbackService feedback;

    @Before
    public void signAliceIn() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        feedback = new StandInFeedbackService();
        StandInSignIn.setIqHandler(server, feedback, StandInFeedbackService.NAMESPACES);
        StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
        // The server info (from discovery, which the stand-in does not serve) offers feedback.
        AppConfigManager.getInstance().getServer().setSupport_feedback(true);
    }

    @After
    public void tearDown() throws Exception {
        StandInSignIn.signOut(server);
    }

    @Test
    public void operatorSyncsTheFeedbackSessionsAndSwitchesAutoReply() throws Exception {
        feedback.addOperator("alice");
        String session = feedback.openSession("bob");
        AppConfigManager config = AppConfigManager.getInstance();

        // The server's global parameters name alice as operator: the app takes the role and syncs
        // all feedback sessions (since 0).
        assertEquals(0, config.handleSyncGlobalConfigureResponse(feedback.globalParams(), true));
        StandInSignIn.waitFor(() -> !feedback.getSyncs(ALICE).isEmpty());

        assertTrue(config.isFeedBackMaster());
        assertEquals(Collections.singletonList(0L), feedback.getSyncs(ALICE));
        assertEquals(0, config.setFeedbackAi(session, true).blockingFirst().getResult().getReturnCode());
        assertEquals(Boolean.TRUE, feedback.getAutoReply(session));
    }

    @Test
    public void autoReplyForASessionTheServerDoesNotKeepIsRefused() {
        feedback.addOperator("alice");
        String session = feedback.openSession("bob");

        Akeychat.SetAutoReplyResponse response = AppConfigManager.getInstance()
                .setFeedbackAi("feedback_carol", true).blockingFirst();

        assertEquals(StandInFeedbackService.NO_SUCH_SESSION, response.getResult().getReturnCode());
        assertFalse(feedback.getAutoReply(session));
    }
}
