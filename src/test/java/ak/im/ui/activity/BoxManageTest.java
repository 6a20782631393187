/*
 * A single StandInBoxService on a local HTTPS server answers the box calls, and the app's HTTP
 * settings point at it for the duration of each test. AppConfigManager is a singleton whose static
 * boxLastConnectReqCount carries the number of waiting connection requests: getBoxInfo sets it
 * from the server, and opening AddBoxActivity resets it to 0. Both screens load over the network,
 * so the tests poll with waitFor until the expected state is visible and only then assert.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.module.BoxTalkMember;
import ak.im.module.ServerInfo;
import ak.im.sdk.manager.AppConfigManager;
import carrot.chat.com.R;
import standin.http.StandInBoxService;
import standin.http.StandInHttpServer;

/**
 * The box management screens against the stand-in box server: BoxTalkManageActivity shows the
 * box's inter-connection state through AppConfigManager.getBoxInfo (BoxApi box_info) and its
 * members (box_usermanagement/list); AddBoxActivity lists the connection requests of other servers
 * (server/inter_connection/get_info, get_record_info) and marks them seen (clear/req_count).
 */
@RunWith(RobolectricTestRunner.class)
public class BoxManageTest {
    private StandInHttpServer http;
    private StandInBoxService box;

    @Before
    public void startStandIn() throws Exception {
        http = new StandInHttpServer().trustInJvm();
        box = new StandInBoxService().on(http);
        http.start();
        StandInHttpSettings.pointAt(http);
        // The app server is named by a domain of its own here, not the XMPP domain used by the
        // other tests.
        StandInHttpSettings.appServerAt(http, "box.standin.test");
    }

    @After
    public void tearDown() throws Exception {
        StandInHttpSettings.restore();
        http.close();
    }

    @Test
    public void boxStateAndMembersAreShown() throws Exception {
        // With inter-connection open, the state line is expected to use
        // R.string.chat_box_connect_on, formatted with the number of waiting requests: two here.
        box.setInnerConnectOpen(true);
        box.requestConnection("server-b", "Partner company");
        box.requestConnection("server-c", "Supplier");
        box.addMember("alice", "Alice");
        box.addMember("bob", "Bob");
        // The box's master, as the server's configuration sync names it.
        AppConfigManager.getInstance().setBoxMasterName("alice");

        BoxTalkManageActivity activity = Robolectric.buildActivity(BoxTalkManageActivity.class).setup().get();
        TextView state = activity.findViewById(R.id.chat_box_manage_state);
        ListView members = activity.findViewById(R.id.chat_box_manage_members);
        // Both conditions are waited for together, since the state line and the member list arrive
        // through separate requests.
        waitFor(() -> state.getText().length() > 0 && members.getAdapter().getCount() == 2);

        assertEquals(activity.getString(R.string.chat_box_connect_on, 2), state.getText().toString());
        // The two requests seeded above are also recorded in the static count by getBoxInfo.
        assertEquals(2, AppConfigManager.boxLastConnectReqCount);
        assertEquals(2, members.getAdapter().getCount());
        // The nicknames are collected into a TreeSet, so the check does not depend on the order in
        // which the members are listed.
        Set<String> nicknames = new TreeSet<>();
        for (int i = 0; i < 2; i++) {
            nicknames.add(((BoxTalkMember) members.getAdapter().getItem(i)).getNickname());
        }
        assertEquals(new TreeSet<>(Arrays.asList("Alice", "Bob")), nicknames);
    }

    @Test
    public void waitingConnectionRequestsAreListedAndMarkedSeen() throws Exception {
        box.requestConnection("server-b", "Partner company");
        // Running getBoxInfo synchronously first leaves the count at 1, so the drop to 0 below can
        // only come from opening AddBoxActivity.
        AppConfigManager.getInstance().getBoxInfo().blockingFirst();
        assertEquals(1, AppConfigManager.boxLastConnectReqCount);

        AddBoxActivity activity = Robolectric.buildActivity(AddBoxActivity.class).setup().get();
        // Waits for both effects of opening the screen: the count cleared and the row for server-b
        // listed.
        waitFor(() -> AppConfigManager.boxLastConnectReqCount == 0 && hasRow(activity, "server-b"));

        // Opening the screen marks the requests seen on the box, and lists the one waiting.
        assertEquals(0, box.unseenRequests());
        assertEquals(0, AppConfigManager.boxLastConnectReqCount);
        assertTrue(hasRow(activity, "server-b"));
        // The waiting requests are kept by server id, and the description is the one given when
        // the request was made.
        assertEquals("Partner company",
                AppConfigManager.getInstance().getCurrentWaitDealServerInfo().get("server-b").getDescription());
    }

    /**
     * A linear scan of the rows the screen holds; with no rows, or no row for that id, it returns
     * false.
     */
    private static boolean hasRow(AddBoxActivity activity, String serverId) {
        for (ServerInfo row : activity.getDatas()) {
            if (serverId.equals(row.getServer_id())) {
                return true;
            }
        }
        return false;
    }
}
