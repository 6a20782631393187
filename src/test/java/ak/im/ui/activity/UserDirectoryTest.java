/*
 * Searches for users through AddUserActivity and UserManager.queryUserFromServer against a
 * directory that knows bob and carol by account id and phone number. A match by account id is
 * listed by display name, and clicking its row starts NewUserInfoActivity with the user's JID
 * under "aim_user". A phone-number lookup returns a User carrying name, JID and account id. An
 * unknown key gives null from UserManager, and on the screen an empty list with the empty view
 * shown. search() drives the screen and uses the empty view's visibility as its sign that an
 * answer has arrived.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.module.User;
import ak.im.sdk.manager.UserManager;
import carrot.chat.com.R;
import standin.xmpp.StandInUserDirectory;
import standin.xmpp.StandInXmppServer;

/**
 * Searching a user by account id or phone number from AddUserActivity, through
 * UserManager.queryUserFromServer (UserSearchIQ, then UsersBasicInfoQueryIq), after alice's stored
 * login has signed in against the stand-in XMPP server, whose directory knows the users.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDirectoryTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private StandInUserDirectory directory;

    @Before
    public void signAliceIn() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        directory = new StandInUserDirectory();
        StandInSignIn.setIqHandler(server, directory, StandInUserDirectory.NAMESPACES);
        StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
        // The assertions read these entries this way: carol-id finds Carol by display name, and
        // 13800000001 finds bob with account id bob-id.
        directory.addUser("bob", "bob-id", "Bob", "13800000001");
        directory.addUser("carol", "carol-id", "Carol", "13800000002");
    }

    @After
    public void tearDown() throws Exception {
        StandInSignIn.signOut(server);
    }

    @Test
    public void userFoundByAccountIdIsListedAndOpens() throws Exception {
        AddUserActivity activity = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        ListView list = search(activity, "carol-id");

        assertEquals(1, list.getCount());
        // The list item is the display name "Carol", not her account name or JID.
        assertEquals("Carol", list.getItemAtPosition(0));
        assertEquals(View.GONE, activity.findViewById(R.id.people_empty).getVisibility());
        // Position 0 is the only row; the profile it starts must carry carol's full JID, not her
        // account id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewUserInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("carol@" + DOMAIN, info.getStringExtra("aim_user"));
    }

    @Test
    public void userFoundByPhoneCarriesItsAccountId() {
        // The key is a phone number, yet the result still carries the account id the directory
        // holds for bob.
        User bob = UserManager.getInstance().queryUserFromServer("13800000001");

        assertEquals("bob", bob.getName());
        assertEquals("bob@" + DOMAIN, bob.getJID());
        assertEquals("bob-id", bob.getAkeyId());
    }

    @Test
    public void unknownKeyShowsNoUser() throws Exception {
        // The phone lookup on its own returns null for a number the directory lacks; the screen is
        // then tried with an unknown account id.
        assertNull(UserManager.getInstance().queryUserFromServer("13899999999"));
        AddUserActivity activity = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        ListView list = search(activity, "nobody-id");

        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.people_empty).getVisibility());
    }

    /** Types the key, presses search and waits (10 s at most) for the screen to show the answer. */
    static ListView search(AddUserActivity activity, String key) throws Exception {
        ((EditText) activity.findViewById(R.id.people_input)).setText(key);
        View empty = activity.findViewById(R.id.people_empty);
        // INVISIBLE serves as a marker: an answer leaves the empty view GONE or VISIBLE, as the
        // tests assert. Setting the marker before the click stops a VISIBLE left over from setup
        // from ending the wait early.
        empty.setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.people_input_action).performClick();
        ListView list = activity.findViewById(R.id.people_list);
        // Waits at most 10 s for the marker to change; the list is read by the caller only after
        // this returns.
        StandInSignIn.waitFor(() -> empty.getVisibility() != View.INVISIBLE, 10_000);
        return list;
    }
}
