/*
 * Checks that choosing the language for alice's received translations reaches the translation
 * service. The service keeps that language per user, and a language outside its list is refused
 * with the server's reason while the earlier choice stays. Each test builds a fresh server in the
 * @Before and registers the service's handlers before alice signs in. change() turns the
 * asynchronous result into a plain return value by collecting whichever callback fires into a
 * queue.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;


import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.AppConfigManager;
import standin.xmpp.StandInTranslationService;
import standin.xmpp.StandInXmppServer;

/**
 * The language alice's received messages are translated into, set through
 * AppConfigManager.changeRcvTranslateLanToServer after her stored login has signed in against the
 * stand-in XMPP server, whose translation service keeps each user's language.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslationTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String ALICE = "alice@" + DOMAIN;

    private StandInXmppServer server;
    /**
     * The service accepts only en, zh-CN and ja, so "tlh" in the second test falls outside its
     * list.
     */
    private final StandInTranslationService translation = new StandInTranslationService("en", "zh-CN", "ja");

    @Before
    public void signAliceIn() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        // The handlers are in place before sign-in, so the translation IQs have somewhere to go as
        // soon as alice's session is up.
        StandInSignIn.setIqHandler(server, translation, StandInTranslationService.NAMESPACES);
        StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
    }

    @After
    public void tearDown() throws Exception {
        StandInSignIn.signOut(server);
    }

    @Test
    public void receiveLanguageIsSetOnTheServer() throws Exception {
        assertEquals("success", change("ja"));
        assertEquals("ja", translation.getReceiveLanguage(ALICE));
    }

    @Test
    public void unsupportedLanguageIsRefusedWithTheServersReason() throws Exception {
        // Setting en first gives the refused change a known earlier value, and the assertion after
        // "tlh" fails checks that value.
        assertEquals("success", change("en"));

        assertEquals("language not supported", change("tlh"));
        assertEquals("en", translation.getReceiveLanguage(ALICE));
    }

    /** What changeRcvTranslateLanToServer emits on the main thread, within 15 s. */
    private static String change(String language) throws Exception {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // The value callback and the error callback both feed the same queue, so one poll sees
        // whichever came first; the type check below tells them apart.
        AppConfigManager.getInstance().changeRcvTranslateLanToServer(language).subscribe(results::add, results::add);
        // LinkedBlockingQueue.poll returns null while the queue is empty, so the wait ends at the
        // first emission.
        Object result = StandInSignIn.await(results::poll);
        // An error becomes an AssertionError carrying it as its cause, so the report shows the
        // real failure rather than a ClassCastException from the cast.
        if (result instanceof Throwable) {
            throw new AssertionError("the change failed", (Throwable) result);
        }
        return (String) result;
    }
}
