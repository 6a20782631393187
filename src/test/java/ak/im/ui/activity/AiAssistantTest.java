package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.provider.Settings;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ak.application.AKApplication;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import crypto.Md5Utils;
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
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1c2a7e9b3d4c61");
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        assistant = new StandInAiAssistant();
        for (String namespace : StandInAiAssistant.NAMESPACES) {
            server.setIqHandler(namespace, assistant);
        }
        int port = server.start();
        server.addUser("alice", password);
        assertNotNull("alice was not signed in", StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password));
    }

    @After
    public void tearDown() throws Exception {
        XMPPConnectionManager.getInstance().destroy(true);
        AKApplication.setAppHadLogin(false);
        server.close();
    }

    @Test
    public void questionReachesTheAssistantAndTheBotsReplyIsStopped() {
        AppConfigManager config = AppConfigManager.getInstance();

        assertEquals(0, config.getAiReply("How do I change my phone number?", "").blockingFirst()
                .getResult().getReturnCode());
        assertEquals(Collections.singletonList("How do I change my phone number?"), assistant.getQuestions(ALICE));

        assertEquals(0, config.stopAiBotRequest("helper-bot@" + DOMAIN, "msg-7").blockingFirst()
                .getResult().getReturnCode());
        assertEquals(Collections.singletonList("helper-bot@" + DOMAIN + "/msg-7"), assistant.getStoppedReplies(ALICE));
    }
}
