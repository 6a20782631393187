package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import ak.im.utils.AkeyChatUtils;
import standin.xmpp.StandInFriendService;
import standin.xmpp.StandInXmppServer;

/**
 * A link that names a phone number (tophonenumber) opened in the app after alice's stored login
 * has signed in against the stand-in XMPP server: the number of her friend bob, whose profile the
 * sign-in loaded with it, opens the chat with bob (AkeyChatUtils.handleBrowserOpenEvent, through
 * UserManager.getUserByPhone).
 */
@RunWith(RobolectricTestRunner.class)
public class FriendByPhoneTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String ALICE = "alice@" + DOMAIN;
    private static final String BOB_PHONE = "13800000002";

    private StandInXmppServer server;
    private final StandInFriendService friends = new StandInFriendService(DOMAIN);

    @Before
    public void signAliceIn() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        server.setIqHandler(StandInFriendService.ROSTER_NAMESPACE, friends);
        server.setIqHandler(StandInFriendService.GET_FRIENDS_NAMESPACE, friends);
        friends.addUser("alice", "13800000001");
        friends.addUser("bob", BOB_PHONE);
        friends.addRosterItem(ALICE, "bob@" + DOMAIN, "Bobby");
        StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
    }

    @After
    public void tearDown() throws Exception {
        StandInSignIn.signOut(server);
    }

    @Test
    public void aFriendsPhoneNumberOpensTheChatWithThem() throws Exception {
        ActivitySupport host = Robolectric.buildActivity(ActivitySupport.class).setup().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null) {
            // what the sign-in started is not looked at here
        }
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("akey://chat?tophonenumber=" + BOB_PHONE));
        AkeyChatUtils.handleBrowserOpenEvent(link, false, host);

        Intent chat = await(app::getNextStartedActivity);
        assertNotNull("no chat was opened", chat);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("bob", chat.getStringExtra("aim_user"));
    }
}
