package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ak.im.module.Group;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.StandInAccountService;
import standin.xmpp.StandInMucService;
import standin.xmpp.StandInPublicInfoService;
import standin.xmpp.StandInSyncService;
import standin.xmpp.StandInXmppServer;

/**
 * The all-info sync that follows the launcher's sign-in (SyncManager.syncAllInfoAfterSignIn):
 * alice's stored version codes go to the stand-in server's sync service, and what it answers
 * changed (global parameters, the rooms she is in, servers, roles; her own profile, shown on the
 * Mine tab) lands in the app's managers, with the new version codes stored.
 */
@RunWith(RobolectricTestRunner.class)
public class AllInfoSyncTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String ALICE = "alice@" + DOMAIN;

    private StandInXmppServer server;
    private StandInSyncService sync;
    /**
     * The account and profile services are given to the sync service, which answers from them.
     */
    private final StandInAccountService accounts = new StandInAccountService();
    private final StandInPublicInfoService profiles = new StandInPublicInfoService();
    private StandInXmppServer.LocalClient bob;
    private String password;
    private int port;

    @Before
    public void startServer() throws Exception {
        password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        StandInMucService muc = new StandInMucService(server, DOMAIN);
        sync = new StandInSyncService(muc, accounts, profiles);
        // Only the all-info sync namespace is registered; room creation by bob is still answered,
        // as createRoomWithAlice asserts.
        server.setIqHandler(StandInSyncService.NS_ALL_INFO_SYNC, sync);
        accounts.addAccount(ALICE, password, "13800000001");
        port = server.start();
        server.addUser("alice", password);
        server.addUser("bob", password);
        // bob creates rooms with alice as a member before she signs in, so the sync has rooms to
        // deliver.
        bob = server.signInLocal("bob", "desk");
    }

    @After
    public void tearDown() throws Exception {
        StandInSignIn.signOut(server);
    }

    @Test
    public void signInSyncsWhatChangedSinceTheStoredVersions() throws Exception {
        createRoomWithAlice("plan", "Plan");
        sync.setGlobalParams(Akeychat.GlobalParamsSyncResponse.newBuilder().setSupportTranslate(true).build());
        sync.putRole(Akeychat.RoleSyncResponse.newBuilder().setId("staff").setName("Staff").build());
        sync.putServer(Akeychat.ServerSyncResponseV2.newBuilder().setId("branch").setDomain("branch.standin.test").build());
        // Turned off locally, so that a true value after sign-in can only have come from the sync.
        AppConfigManager.getInstance().setSupportTranslate(false, false);

        assertNotNull("alice was not signed in", StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password));

        // The room bob made with alice, as she may send in it.
        Group plan = GroupManager.getInstance().getGroupBySimpleName("plan");
        assertNotNull("the room is not among alice's groups", plan);
        assertEquals("bob", plan.getOwner());
        assertEquals("Plan", plan.getNickName());
        assertEquals("C-S-M-P", GroupManager.checkSendGroupMessage("alice", plan.getName()));
        assertTrue(AppConfigManager.getInstance().isSupportTranslate());
        assertEquals("Staff", RoleManager.getInstance().getRoleById("staff").getName());
        assertEquals("branch.standin.test", AppConfigManager.getInstance().getServerById("branch").getDomain());
        SyncManager versions = SyncManager.getSingleton();
        // After the first sync, each of the four kinds has version code 1 stored.
        assertEquals(1, versions.getSyncInfo("groups_list"));
        assertEquals(1, versions.getSyncInfo("global_conf"));
        assertEquals(1, versions.getSyncInfo("global_roles"));
        assertEquals(1, versions.getSyncInfo("server_list"));

        // Signed in again after bob made a second room: the stored versions go out, and only the
        // room list comes back new.
        XMPPConnectionManager.getInstance().destroy(true);
        createRoomWithAlice("trip", "Trip");
        assertNotNull("alice was not signed in again", StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password));

        // One recorded request per sign-in, two in all; the second one carries the versions stored
        // by the first.
        List<Akeychat.AllSyncRequest> requests = sync.getRequests("alice");
        assertEquals(2, requests.size());
        Akeychat.AllSyncRequest again = requests.get(1);
        assertEquals(1, again.getMucroomsSyncRequest().getVersioncode());
        assertEquals(1, again.getGlobalParamsSync().getVersioncode());
        assertEquals(1, again.getRolesSyncRequest().getVersioncode());
        assertEquals(1, again.getServersSyncRequest().getVersioncode());
        // Neither the favourite-images nor the translate-info sync is requested.
        assertFalse(again.hasFavouriteImagesSyncRequest());
        assertFalse(again.hasTranslateInfoRequest());
        assertNotNull(GroupManager.getInstance().getGroupBySimpleName("plan"));
        assertNotNull(GroupManager.getInstance().getGroupBySimpleName("trip"));
        // Only the room list moved on, to 2; global parameters stay at 1.
        assertEquals(2, versions.getSyncInfo("groups_list"));
        assertEquals(1, versions.getSyncInfo("global_conf"));
    }

    @Test
    public void signInLoadsMyOwnProfileIntoTheMineTab() throws Exception {
        profiles.setProfile(ALICE, "Alice", "Female");
        accounts.setRole(ALICE, "staff");
        // setAccountId reports "success" when the id was set.
        assertEquals("success", accounts.setAccountId(ALICE, "alice-7"));
        sync.putRole(Akeychat.RoleSyncResponse.newBuilder().setId("staff").setName("Staff").build());

        Intent main = StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password);
        assertNotNull("alice was not signed in", main);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, main).setup();
        // Waits until the Mine tab exists before reading its views.
        StandInSignIn.waitFor(() -> home.get().getMineFragment() != null && home.get().getMineFragment().isExist());
        View tab = home.get().getMineFragment().getView();

        assertEquals("Alice", ((TextView) tab.findViewById(R.id.tv_my_nick)).getText().toString());
        assertEquals("alice-7", ((TextView) tab.findViewById(R.id.tv_asimid)).getText().toString());
        assertEquals("Staff", RoleManager.getInstance().getUserMeRole().getName());
        assertEquals("13800000001", UserManager.getInstance().getUserMe().getPhone());
        assertEquals(1 + 2 + 1, SyncManager.getSingleton().getSyncInfo("my_public_info"));
        home.pause().stop().destroy();
    }

    /** Bob makes a room with alice as member through the server's mucroom create IQ. */
    private void createRoomWithAlice(String name, String subject) throws Exception {
        // The JSON request is built by concatenation, so the name and the subject must not contain
        // a double quote.
        bob.send("<iq type='set' id='create-" + name + "' to='" + DOMAIN + "'>"
                + "<create xmlns='" + StandInMucService.NS_MUCROOM + "'><req>{\"name\":\"" + name
                + "\",\"subject\":\"" + subject + "\",\"members\":[\"alice@" + DOMAIN + "\"]}</req></create></iq>");
        // bob's reply must arrive within 5 seconds and contain "success".
        String reply = bob.next(5000);
        assertNotNull("no answer to bob's create", reply);
        assertTrue(reply, reply.contains("success"));
    }
}
