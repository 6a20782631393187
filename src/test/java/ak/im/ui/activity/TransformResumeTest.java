package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ak.application.AKApplication;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.StandInFriendService;
import standin.xmpp.StandInXmppServer;

/**
 * An interrupted transform (MainActivity's recovery): dave's two messages were being sent on to
 * bob and carol when the app stopped, and the table it keeps says so. alice's next start asks
 * whether to go on; Continue sends both messages to both peers, and the table is left empty, so
 * the start after that asks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class TransformResumeTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String TABLE = "{\"forward-1\":{"
            + "\"bob\":{\"index\":[\"0\"],\"dave-1\":[\"\",\"false\"],\"dave-2\":[\"\",\"false\"]},"
            + "\"carol\":{\"index\":[\"1\"],\"dave-1\":[\"\",\"false\"],\"dave-2\":[\"\",\"false\"]}}}";

    private final StandInXmppServer server = new StandInXmppServer(DOMAIN);
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() throws Exception {
        if (main != null) {
            main.pause().stop().destroy();
        }
        StandInSignIn.signOut(server);
    }

    @Test
    public void continueSendsTheMessagesToThePeersAndEmptiesTheTable() throws Exception {
        StandInFriendService friends = new StandInFriendService(DOMAIN);
        StandInSignIn.setIqHandler(server, friends, StandInFriendService.ROSTER_NAMESPACE, StandInFriendService.GET_FRIENDS_NAMESPACE);
        int port = server.start();
        for (String user : new String[]{"alice", "bob", "carol", "dave"}) {
            server.addUser(user, Md5Utils.MD5Encode("secret"));
            friends.addUser(user, null);
        }
        friends.addRosterItem("alice@" + DOMAIN, "bob@" + DOMAIN, "Bob");
        friends.addRosterItem("alice@" + DOMAIN, "carol@" + DOMAIN, "Carol");
        StandInXmppServer.LocalClient dave = server.signInLocal("dave", "desk");
        dave.send("<message to='alice@" + DOMAIN + "' type='chat' id='dave-1'><body>first</body></message>");
        dave.send("<message to='alice@" + DOMAIN + "' type='chat' id='dave-2'><body>second</body></message>");
        StandInXmppServer.LocalClient bob = server.signInLocal("bob", "desk");
        StandInXmppServer.LocalClient carol = server.signInLocal("carol", "desk");
        StandInSignIn.storeLogin(DOMAIN, port, "alice", Md5Utils.MD5Encode("secret"), "");
        AppConfigManager config = AppConfigManager.getInstance();
        config.getMMKV().putString(config.transFormTableKey(), TABLE);

        start();
        Dialog prompt = StandInSignIn.await(this::prompt, 30_000);
        assertNotNull("no prompt", prompt);
        StandInSignIn.waitFor(() -> MessageManager.getInstance().getOneMessageByUniqueId("dave-2") != null);
        StandInViews.findText(prompt.getWindow().getDecorView(), main.get().getString(R.string.continue_btn)).performClick();
        Set<String> sent = new HashSet<>(Arrays.asList("<body>first</body>", "<body>second</body>"));
        assertEquals(sent, bodies(bob));
        assertEquals(sent, bodies(carol));
        StandInSignIn.waitFor(() -> JSON.parseObject(config.getMMKV().getString(config.transFormTableKey(), "")).isEmpty());

        main.pause().stop().destroy();
        XMPPConnectionManager.getInstance().destroy(true);
        AKApplication.setAppHadLogin(false);
        start();
        // the home screen has looked at the table: it found nothing left to do
        StandInSignIn.waitFor(() -> config.getMMKV().getString(config.transFormTableKey(), "").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(prompt());
    }

    /** Starts the launcher, which signs in, and the home screen it opens. */
    private void start() throws Exception {
        Intent home = StandInSignIn.await(shadowOf(Robolectric.buildActivity(AKeyLauncherActivity.class)
                .setup().get())::getNextStartedActivity, 30_000);
        assertNotNull("not signed in", home);
        main = Robolectric.buildActivity(MainActivity.class, home).setup();
    }

    /** The prompt to go on with the transform, if it shows (other dialogs may show over it). */
    private Dialog prompt() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && StandInViews.findText(dialog.getWindow().getDecorView(),
                    main.get().getString(R.string.recovery_transform_hint)) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The bodies of the first two messages delivered to client (the main looper runs meanwhile; 30 s at most). */
    private static Set<String> bodies(StandInXmppServer.LocalClient client) throws Exception {
        Set<String> found = new HashSet<>();
        StandInSignIn.await(() -> {
            String stanza = client.next(50);
            if (stanza != null && stanza.startsWith("<message") && stanza.contains("<body>")) {
                found.add(stanza.substring(stanza.indexOf("<body>"), stanza.indexOf("</body>") + 7));
            }
            return found.size() == 2 ? found : null;
        }, 30_000);
        return found;
    }
}
