/*
 * Checks that the complaint list, opened for bob as a user target, shows only alice's complaints
 * against bob in the order they were made. It then checks that tapping the first row starts the
 * details screen with that complaint's id, and that the details text ends with its formatted
 * state. JUnit makes a new instance for each test, so each test gets a fresh complaint service.
 * That service is registered as the server's IQ handler before alice signs in, so complaints added
 * in the test are answered over XMPP.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import carrot.chat.com.R;
import standin.xmpp.StandInComplaintService;
import standin.xmpp.StandInXmppServer;

/**
 * Alice's complaints against bob, after her stored login has signed in against the stand-in XMPP
 * server, whose complaint service keeps the complaints made: the complaint list screen (what
 * ComplainSubmitActivity opens after a complaint) lists them, and a tap opens one's details with
 * the state of its handling.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplaintTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    /**
     * Holds the complaints the test makes and answers the app's complaint requests once it is
     * registered in signAliceIn.
     */
    private final StandInComplaintService complaints = new StandInComplaintService();

    @Before
    public void signAliceIn() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        // The handler is registered before the server starts and alice signs in, so it is in place
        // for the app's first request.
        StandInSignIn.setIqHandler(server, complaints, StandInComplaintService.NAMESPACES);
        StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, failed ones included, so each sign-in is undone
        // against that test's own server.
        StandInSignIn.signOut(server);
    }

    @Test
    public void complaintsAgainstBobAreListedAndShowTheirState() throws Exception {
        String first = complaints.complain("alice", "bob", "under review");
        String second = complaints.complain("alice", "bob", "closed");
        // These two complaints must not be listed: one is against carol, the other is by dave. The
        // screen therefore has to filter on both the complainant and the target.
        complaints.complain("alice", "carol", "closed");
        complaints.complain("dave", "bob", "closed");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewComplaintListActivity.class)
                .putExtra("complaint_name", "bob").putExtra("complaint_target", "user");
        NewComplaintListActivity activity = Robolectric.buildActivity(NewComplaintListActivity.class, open).setup().get();
        ListView list = activity.findViewById(R.id.kscreens_list);

        // The lambda yields null rather than false while the count is not 2, because await's
        // result is checked for null.
        assertNotNull("the complaints were not listed", await(() -> list.getCount() == 2 ? true : null));
        // Rows hold the complaint ids, first before second, in the order they were made.
        assertEquals(Arrays.asList(first, second), Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Robolectric records the started intent instead of opening the screen, so the details
        // activity is built from this intent by hand below.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComplaintDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(first, details.getStringExtra("complaint_id"));

        ComplaintDetailsActivity shown = Robolectric.buildActivity(ComplaintDetailsActivity.class, details).setup().get();
        TextView text = shown.findViewById(R.id.kscreens_text);
        // The expected line is the app's state string formatted with the first complaint's state,
        // and it must follow a line break at the end of the text.
        String state = shown.getString(R.string.kscreens_complaint_state, "under review");
        assertNotNull("the state was not shown", await(() -> text.getText().toString().endsWith("\n" + state) ? true : null));
    }
}
