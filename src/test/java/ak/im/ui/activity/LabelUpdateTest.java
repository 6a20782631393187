/*
 * Checks that labels typed on LabelActivity are saved both on the server and in the signed-in
 * user. signAliceIn builds StandInXmppServer, routes its public-info namespace to the
 * StandInPublicInfoService held in publicInfo and signs alice in through StandInSignIn; tearDown
 * signs her out after every test. The test adds two labels one at a time, confirms, waits for the
 * screen to finish and then reads what the service stored and what UserManager holds.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.UserManager;
import carrot.chat.com.R;
import standin.xmpp.StandInPublicInfoService;
import standin.xmpp.StandInXmppServer;

/**
 * Alice edits her labels on the label screen (LabelActivity, through LabelUpdatePresenter), after
 * her stored login has signed in against the stand-in XMPP server, whose public-info service keeps
 * what she saves.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelUpdateTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private final StandInPublicInfoService publicInfo = new StandInPublicInfoService();

    @Before
    public void signAliceIn() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        // Set before startAndSignIn so that requests in this namespace reach publicInfo.
        server.setIqHandler(StandInPublicInfoService.NAMESPACE, publicInfo);
        StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
    }

    @After
    public void tearDown() throws Exception {
        StandInSignIn.signOut(server);
    }

    @Test
    public void savedLabelsReachTheServerAndAlice() throws Exception {
        LabelActivity activity = Robolectric.buildActivity(LabelActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.people_input);
        // Each label is typed into the same field and added with the action button in turn, so the
        // add order is the order the asserts expect.
        for (String label : new String[]{"golf", "chess"}) {
            input.setText(label);
            activity.findViewById(R.id.people_input_action).performClick();
        }

        activity.findViewById(R.id.people_confirm).performClick();

        // The lambda returns null while the screen is still open, so await keeps polling;
        // finishing is taken as the save having completed.
        assertNotNull("the labels were not saved", await(() -> activity.isFinishing() ? true : null));
        // The service keeps alice's labels under key 23 for her JID as a JSON array string, in the
        // order they were added.
        assertEquals("[\"golf\",\"chess\"]", publicInfo.get("alice@" + DOMAIN, 23));
        assertEquals(Arrays.asList("golf", "chess"), UserManager.getInstance().getUserMe().getLabelArray());
    }
}
