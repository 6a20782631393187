/*
 * Checks that after alice signs in, UserManager counts bob and carol (her two roster entries) as
 * friends with their roster names, and does not count dave. It also checks that the contacts
 * fragment's list shows those names. One friend service holds four users plus alice's roster, and
 * answers both the roster and the get-friends namespaces from the same data. Sign-in is done by
 * hand here: the server starts, alice is added with the MD5 of her password, and her stored login
 * signs in at the returned port.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.UserManager;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.StandInFriendService;
import standin.xmpp.StandInXmppServer;

/**
 * alice's friends after her stored login has signed in against the stand-in XMPP server: the
 * launcher's sign-in loads them (the roster's user names, then the server's friends through
 * GetFriendsIQ) into UserManager under the names of her roster, and the contacts tab lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String ALICE = "alice@" + DOMAIN;

    private StandInXmppServer server;
    /**
     * Holds the server's users and rosters; it is filled in setUp before any sign-in.
     */
    private final StandInFriendService friends = new StandInFriendService(DOMAIN);

    @Before
    public void setUp() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        // The same object is registered for both namespaces, so the roster and the friends list
        // agree.
        server.setIqHandler(StandInFriendService.ROSTER_NAMESPACE, friends);
        server.setIqHandler(StandInFriendService.GET_FRIENDS_NAMESPACE, friends);
        for (String user : new String[]{"alice", "bob", "carol", "dave"}) {
            friends.addUser(user, null);
        }
        // The third argument is the name that should become the contact's display name.
        friends.addRosterItem(ALICE, "bob@" + DOMAIN, "Bobby");
        friends.addRosterItem(ALICE, "carol@" + DOMAIN, "Carol C");
    }

    @After
    public void tearDown() throws Exception {
        // The app's friends outlive a test in this process: the next test starts without these.
        UserManager.getInstance().delUserLocal("bob");
        UserManager.getInstance().delUserLocal("carol");
        StandInSignIn.signOut(server);
    }

    @Test
    public void signInLoadsTheServersFriendsIntoTheContactsTab() throws Exception {
        signInAlice();

        UserManager users = UserManager.getInstance();
        // Bob is checked by full JID and carol by bare user name, so isMyFriend must accept both
        // forms.
        assertTrue(users.isMyFriend("bob@" + DOMAIN));
        assertTrue(users.isMyFriend("carol"));
        assertEquals("Bobby", users.getContacterByUserName("bob").getDisplayName());
        assertEquals("Carol C", users.getContacterByUserName("carol").getDisplayName());
        // Dave exists on the server but is not in alice's roster, so he must not count as a
        // friend.
        assertFalse(users.isMyFriend("dave"));

        // ActivitySupport serves only as a host for the contacts fragment.
        ActivitySupport host = Robolectric.buildActivity(ActivitySupport.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactFragment()).commitNow();
        // Runs the main looper's pending tasks so the list's adapter is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = host.findViewById(R.id.main_contact_list);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Building each row from the adapter reads every item, not only the rows the ListView
            // has laid out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        // containsAll allows extra rows; the collected names are the failure message.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Bobby", "Carol C")));
    }

    private void signInAlice() throws Exception {
        // The MD5 string is both the server's stored password and the login's password, so the two
        // must match.
        String password = Md5Utils.MD5Encode("secret");
        // start returns the port, and the stored login needs it, so the server starts before alice
        // is added and signed in.
        int port = server.start();
        server.addUser("alice", password);
        Intent main = StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password);
        // A null result means the stored login did not reach the main screen.
        assertNotNull("alice was not signed in", main);
    }
}
