/*
 * Covers the paths for adding a friend, with alice signed in through her stored login and bob
 * signed in as a raw local client that reads the stanzas he receives. The friend service answers
 * both the roster and the add-friend namespaces, and it knows alice and bob but not carol, so
 * requests for carol are refused. Toasts reach the test through an EventBus subscription (onToast)
 * that fills a queue, which tests poll with a timeout. The last test sends a subscription request,
 * counts the subscribe presences bob receives, and has the server accept before opening the
 * contacts tab from the home screen's intent.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.task.BaseTask;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusHelper;
import app.event.ToastEventFactory;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.StandInFriendService;
import standin.xmpp.StandInXmppServer;

/**
 * Adding a friend after alice's stored login has signed in against the stand-in XMPP server:
 * AkeyChatUtils.addFriendByUser (what the user-info screen calls) sends a friend request through
 * TipsInputActivity when the server does not allow adding at once, and an add-friend IQ when it
 * does; bob is a second user signed in on the stand-in. A request bob accepts makes him a friend
 * the contacts tab lists.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String ALICE = "alice@" + DOMAIN;
    private static final String BOB = "bob@" + DOMAIN;

    private StandInXmppServer server;
    private StandInFriendService friends;
    /** The home screen the launcher started. */
    private Intent main;
    /**
     * bob's raw connection: send writes a stanza and next returns the next one received, or null
     * after the given wait.
     */
    private StandInXmppServer.LocalClient bob;
    /**
     * Filled by onToast on the EventBus thread and polled by the tests, so a blocking, thread-safe
     * queue is used.
     */
    private final BlockingQueue<ToastEventFactory> toasts = new LinkedBlockingQueue<>();

    @Before
    public void signAliceIn() throws Exception {
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        friends = new StandInFriendService(DOMAIN, server);
        server.setIqHandler(StandInFriendService.ROSTER_NAMESPACE, friends);
        server.setIqHandler(StandInFriendService.ADD_FRIEND_NAMESPACE, friends);
        int port = server.start();
        server.addUser("alice", password);
        server.addUser("bob", Md5Utils.MD5Encode("bob's secret"));
        // Only users known to the friend service can be added; carol is left out, so the server
        // refuses her.
        friends.addUser("alice", null);
        friends.addUser("bob", "13800000002");
        // bob signs in with resource "desk" and sends initial presence, as an online client would.
        bob = server.signInLocal("bob", "desk");
        bob.send("<presence/>");

        // Kept so that MainActivity can be built from the same intent that the launcher produced.
        main = StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password);
        assertNotNull("alice was not signed in", main);
    }

    @After
    public void tearDown() throws Exception {
        // Drops the subscription so that later tests' toasts do not land in this instance's queue.
        EventBusHelper.unregister(this);
        AppConfigManager.getInstance().setAllowAutoAddFriend(false);
        AKeyManager.getInstance().setSecurity(false);
        StandInSignIn.signOut(server);
    }

    @Test
    public void autoAddOfUnknownUserShowsServerRefusal() throws Exception {
        // With auto-add allowed, addFriendByUser sends the add-friend IQ directly instead of
        // opening TipsInputActivity.
        AppConfigManager.getInstance().setAllowAutoAddFriend(true);
        // Registered before the call so that a quick refusal toast is not missed.
        EventBusHelper.register(this);
        // The activity only provides the base-activity interface that addFriendByUser needs.
        ActivitySupport host = Robolectric.buildActivity(ActivitySupport.class).setup().get();
        AkeyChatUtils.addFriendByUser(stranger("carol"), host.getIBaseActivity());

        // Waits for a toast; null means none arrived in time.
        ToastEventFactory toast = await(toasts::poll);
        assertNotNull("the refusal was not shown", toast);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lng_error_20101), toast.text);
        assertTrue(friends.requestsOf(ALICE).isEmpty());
        // No screen, such as TipsInputActivity, may have been started for a refused add.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void autoAddOfBobIsRecordedByServer() throws Exception {
        AppConfigManager.getInstance().setAllowAutoAddFriend(true);
        EventBusHelper.register(this);
        ActivitySupport host = Robolectric.buildActivity(ActivitySupport.class).setup().get();
        AkeyChatUtils.addFriendByUser(stranger("bob"), host.getIBaseActivity());

        // await keeps asking while the supplier returns null, so the supplier maps "not yet
        // recorded" to null.
        assertNotNull("bob was not asked", await(() -> friends.requestsOf(ALICE).contains(BOB) ? true : null));
        // The reply (return code 0) goes to the same handler, which shows nothing for a success.
        assertNull("a successful add showed an error", await(toasts::poll, 2_000));
    }

    @Test
    public void bobAcceptsTheRequestAndTheContactsTabListsHim() throws Exception {
        stranger("bob");
        // createSubscriber runs on its own thread with a 15-second join limit; a failure there is
        // rethrown unchecked.
        Thread request = new Thread(() -> {
            try {
                UserManager.getInstance().createSubscriber(BOB, "", "hi bob");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        request.start();
        request.join(15_000);
        int subscribes = 0;
        // Drains bob's stanzas: it waits 3 seconds for the first and 1 second for each further
        // one, until none comes, counting presences whose type is subscribe in either quote style;
        // (?s) lets the pattern span line breaks.
        for (String stanza = bob.next(3_000); stanza != null; stanza = bob.next(1_000)) {
            if (stanza.startsWith("<presence") && stanza.matches("(?s).*type=[\"']subscribe[\"'].*")) {
                subscribes++;
            }
        }
        // Exactly one subscribe presence: none, or a duplicate, fails the test.
        assertEquals(1, subscribes);

        friends.acceptSubscription("bob", "alice");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, main).setup();
        home.get().findViewById(R.id.tab_contacts).performClick();
        ListView contacts = home.get().findViewById(R.id.main_contact_list);
        // Waits until the list holds exactly one entry and that entry is bob.
        StandInSignIn.waitFor(() -> contacts.getCount() == 1
                && "bob".equals(((User) contacts.getAdapter().getItem(0)).getDisplayName()));

        // Renaming bob to "Bobby" must finish with true and show as his name in alice's roster on
        // the server.
        assertTrue(new BaseTask(home.get(), BOB, "Bobby").execute().get());
        assertEquals("Bobby", friends.rosterOf(ALICE).get(BOB));
        home.pause().stop().destroy();
    }

    @Subscribe
    public void onToast(ToastEventFactory event) {
        toasts.add(event);
    }

    /** A user the app met (e.g. in a search) and keeps as a stranger. */
    private static User stranger(String name) {
        User user = new User(name);
        user.setJID(name + "@" + DOMAIN);
        // Kept in memory as a stranger, which is how addFriendByUser and createSubscriber find the
        // user.
        UserManager.getInstance().addOneStrangerIntoRam(user);
        return user;
    }
}
