/*
 * Signs alice in against a StandInXmppServer whose sync names her the box owner, with a
 * StandInBoxService served by a local HTTP server, then opens her home screen and waits for the
 * Mine tab. Each test seeds the box service with requests, known servers or connections, walks
 * from the Mine tab to the server list, and opens DealAddBoxActivity from a row. It then checks
 * the status each server id holds in the list's data. The helpers find a row by server id and
 * status, lay the RecyclerView out so its view holders exist, and fail at any tap that started
 * nothing.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ak.im.module.ServerInfo;
import ak.im.sdk.manager.AppConfigManager;
import carrot.chat.com.R;
import standin.http.StandInBoxService;
import standin.http.StandInHttpServer;
import standin.xmpp.StandInSyncService;
import standin.xmpp.StandInXmppServer;

/**
 * Alice, the box's master as the server's sync names her, connects her server with other
 * servers from the Mine tab (manage row, its servers entry: AddBoxActivity, DealAddBoxActivity),
 * against the stand-in box server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerConnectionTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private StandInHttpServer http;
    private StandInBoxService box;
    private ActivityController<MainActivity> home;

    @Before
    public void signInTheBoxMaster() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        // Built with null where the room tests pass a room service; here it serves only the global
        // params.
        StandInSyncService sync = new StandInSyncService(null);
        // Only the box owner is set, to alice, so once sync runs the app takes her as the box
        // master.
        sync.setGlobalParams(Akeychat.GlobalParamsSyncResponse.newBuilder().setBoxOwnerUsername("alice").build());
        server.setIqHandler(StandInSyncService.NS_ALL_INFO_SYNC, sync);
        http = new StandInHttpServer().trustInJvm();
        box = new StandInBoxService().on(http);
        // Turns the box's inner connection switch on before any screen reads the box's state.
        box.setInnerConnectOpen(true);
        http.start();
        // The app's HTTP settings point at http before sign-in, the app server is set after it,
        // and restore in tearDown undoes both.
        StandInHttpSettings.pointAt(http);
        Intent main = StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
        StandInHttpSettings.appServerAt(http, DOMAIN);
        // The manage row that servers() expects to be visible is reached only after the master's
        // name has arrived.
        waitFor(() -> "alice".equals(AppConfigManager.getInstance().getBoxMasterName()));
        home = Robolectric.buildActivity(MainActivity.class, main).setup();
        waitFor(() -> home.get().getMineFragment() != null && home.get().getMineFragment().isExist());
    }

    @After
    public void tearDown() throws Exception {
        home.pause().stop().destroy();
        StandInSignIn.signOut(server);
        StandInHttpSettings.restore();
        http.close();
    }

    @Test
    public void pendingRequestsAreAcceptedOrRefused() throws Exception {
        // Two pending requests: the first is accepted, the second refused.
        box.requestConnection("server-b", "Partner company");
        box.requestConnection("server-c", "Unknown sender");
        AddBoxActivity list = servers();

        View pending = row(list, "server-b", "pending");
        assertTrue(((TextView) pending.findViewById(R.id.name)).getText().toString().contains("server-b"));
        // The positive button accepts, and row() then waits for server-b to hold status "done".
        deal(list, pending).findViewById(R.id.chat_box_positive_btn).performClick();
        row(list, "server-b", "done");
        // The negative button refuses, which turns the status into "reject".
        deal(list, row(list, "server-c", "pending")).findViewById(R.id.chat_box_negative_btn).performClick();
        row(list, "server-c", "reject");
    }

    @Test
    public void aTypedServerIdIsAppliedForAndAnUnknownOneRefused() throws Exception {
        // The box service knows only server-d, so the later application to server-x fails.
        box.addServer("server-d");
        AddBoxActivity list = servers();

        // The add row is adapter position 0; tapping its add_box view opens an empty form.
        DealAddBoxActivity apply = deal(list, addRow(list));
        ((EditText) apply.findViewById(R.id.chat_box_server_id)).setText("server-d");
        ((EditText) apply.findViewById(R.id.chat_box_description)).setText("Partner company");
        apply.findViewById(R.id.chat_box_positive_btn).performClick();
        // The applied server shows up with status "applying" and carries the typed description.
        row(list, "server-d", "applying");
        assertEquals("Partner company", info(list, "server-d", "applying").getDescription());

        DealAddBoxActivity unknown = deal(list, addRow(list));
        ((EditText) unknown.findViewById(R.id.chat_box_server_id)).setText("server-x");
        unknown.findViewById(R.id.chat_box_positive_btn).performClick();
        // After the refusal the form stays open, so the id can be typed again.
        waitFor(() -> "No server server-x to apply here".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void aConnectionsPermissionsChangeAndItIsRelieved() throws Exception {
        // server-e starts as an existing connection with status "done".
        box.connected("server-e");
        AddBoxActivity list = servers();

        DealAddBoxActivity change = deal(list, row(list, "server-e", "done"));
        ((CheckBox) change.findViewById(R.id.chat_box_other_add)).setChecked(false);
        change.findViewById(R.id.chat_box_positive_btn).performClick();
        // The unchecked box must come back as allow_other_add_friend false in the list's data,
        // which is null until the row is present.
        waitFor(() -> info(list, "server-e", "done") != null && !info(list, "server-e", "done").getAllow_other_add_friend());
        assertEquals(list.getString(R.string.box_content_12),
                ((TextView) row(list, "server-e", "done").findViewById(R.id.hint)).getText().toString());

        DealAddBoxActivity relieve = deal(list, row(list, "server-e", "done"));
        // On a done row the negative button relieves the connection: the form finishes and the
        // server leaves the list's data.
        relieve.findViewById(R.id.chat_box_negative_btn).performClick();
        waitFor(relieve::isFinishing);
        assertNull(info(list, "server-e", "done"));
    }

    @Test
    public void theMastersBuyRowShowsTheBoxsCode() throws Exception {
        // The buy row on the master's Mine tab opens BoxInviteCodeActivity, whose first list item
        // is the box's code.
        home.get().getMineFragment().getView().findViewById(R.id.buy_boxtalk).performClick();

        BoxInviteCodeActivity code = Robolectric.buildActivity(BoxInviteCodeActivity.class, next(home.get())).setup().get();
        assertEquals("standin", ((ListView) code.findViewById(R.id.main_list)).getAdapter().getItem(0));
    }

    /** The Mine tab's manage row, then the servers entry of the screen it opens. */
    private AddBoxActivity servers() throws Exception {
        View manage = home.get().getMineFragment().getView().findViewById(R.id.start_manager_boxtalk);
        assertEquals(View.VISIBLE, manage.getVisibility());
        manage.performClick();
        BoxTalkManageActivity manager = Robolectric.buildActivity(BoxTalkManageActivity.class, next(home.get())).setup().get();
        // The state text is empty until the box's info has loaded; the servers entry is tapped
        // only after it is filled.
        TextView state = manager.findViewById(R.id.chat_box_manage_state);
        // box_info: the box's connection switch is on, so the servers screen's rows open.
        waitFor(() -> state.getText().length() > 0);
        manager.findViewById(R.id.chat_box_manage_servers).performClick();
        return Robolectric.buildActivity(AddBoxActivity.class, next(manager)).setup().get();
    }

    /** Taps the row; the DealAddBoxActivity it opens. */
    private static DealAddBoxActivity deal(AddBoxActivity list, View row) {
        row.performClick();
        return Robolectric.buildActivity(DealAddBoxActivity.class, next(list)).setup().get();
    }

    /**
     * Asserts that something was started, so a step fails at the tap that opened nothing.
     */
    private static Intent next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        return next;
    }

    /** The list's row (its tappable layout) of serverId with status, once the list shows it. */
    private static View row(AddBoxActivity list, String serverId, String status) throws Exception {
        // A server id with a different status does not match, so this waits until the status has
        // changed.
        waitFor(() -> info(list, serverId, status) != null);
        // The adapter position is taken as the item's index in getDatas, and the tappable view
        // inside the row has the id back.
        return laidOut(list).findViewHolderForAdapterPosition(list.getDatas().indexOf(info(list, serverId, status)))
                .itemView.findViewById(R.id.back);
    }

    private static View addRow(AddBoxActivity list) {
        return laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_box);
    }

    /**
     * An unlaid RecyclerView has no view holders, and findViewHolderForAdapterPosition returns
     * null; a fixed 480 by 1600 area gives the rows room to bind.
     */
    private static RecyclerView laidOut(AddBoxActivity list) {
        RecyclerView rows = list.findViewById(R.id.content_list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        return rows;
    }

    /**
     * Returns the first entry whose id and status both match, or null when none does.
     */
    private static ServerInfo info(AddBoxActivity list, String serverId, String status) {
        for (ServerInfo info : list.getDatas()) {
            if (serverId.equals(info.getServer_id()) && status.equals(info.getStatus())) {
                return info;
            }
        }
        return null;
    }
}
