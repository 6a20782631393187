/*
 * Robolectric tests of submitting a complaint about bob. startServers only builds the HTTP and
 * XMPP servers and the complaint desk and adds alice; the HTTP server starts in signInOnly, after
 * each test has put its handlers on it. signInOnly points the app's HTTP settings at that server,
 * chooses an enterprise, signs alice in and calls StandInAppServer.hold, and signAliceIn then adds
 * the profile fields and role that the desks' fields are checked against. complain drives
 * ComplainSubmitActivity, including the picture and the privacy box, and returns the Intent the
 * screen starts next. tearDown destroys that screen, signs out, restores the HTTP settings and
 * closes the HTTP server.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.asim.protobuf.Akeychat;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import ak.im.module.EnterpriseInfo;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.UserManager;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.http.StandInComplaintDesk;
import standin.http.StandInHttpServer;
import standin.xmpp.StandInAccountService;
import standin.xmpp.StandInComplaintService;
import standin.xmpp.StandInFriendService;
import standin.xmpp.StandInPublicInfoService;
import standin.xmpp.StandInSyncService;
import standin.xmpp.StandInXmppServer;

/**
 * A complaint about a user from the complaint screen (ComplainSubmitActivity: ComplaintApi.apply
 * through AkeyChatUtils.baseApi) with a picture, at the app server's complaint desk; an app server
 * without one answers 404 and the complaint goes to the OSS center's desk (applyOther). A complaint
 * about a friend (whose account id came with the friends loaded at sign-in) is listed with the
 * server's complaints.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplaintSubmitTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private StandInHttpServer http;
    private StandInComplaintDesk desk;
    /**
     * Holds the screen complain built, so tearDown can destroy it; it stays null if a test fails
     * before complain.
     */
    private ActivityController<ComplainSubmitActivity> controller;
    private int xmppPort;
    /**
     * The MD5 of "secret", shared by the XMPP account, the friend test's accounts and the stored
     * login.
     */
    private String password;

    @Before
    public void startServers() throws Exception {
        http = new StandInHttpServer().trustInJvm();
        desk = new StandInComplaintDesk();
        password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        xmppPort = server.start();
        server.addUser("alice", password);
    }

    private void signAliceIn() throws Exception {
        signInOnly();
        // Alice's own profile and role, as the server's user and role sync leave them.
        User me = UserManager.getInstance().getUserMe();
        // The app-server desk gets this role id, "member", as target_role, while the OSS center
        // gets the role's name, "Member", through RoleManager.
        me.setUser_role_id("member");
        me.setAkeyId("alice01");
        me.setPhone("+8613800000001");
        Role member = new Role();
        member.setId("member");
        member.setName("Member");
        RoleManager.getInstance().addRoleToRam(member);
    }

    private void signInOnly() throws Exception {
        http.start();
        // The settings must point at the HTTP server before sign-in so the app's HTTP calls reach
        // it; tearDown restores them.
        StandInHttpSettings.pointAt(http);
        // The enterprise chosen on the choose-enterprise screen before the first sign-in.
        AppConfigManager.getInstance().chooseOneEnterprise(new EnterpriseInfo("standin"), true);
        assertNotNull("alice was not signed in", StandInSignIn.signInStoredLogin(DOMAIN, xmppPort, "alice", password));
        StandInAppServer.hold(http, DOMAIN, 1024, null);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        StandInSignIn.signOut(server);
        StandInHttpSettings.restore();
        http.close();
    }

    @Test
    public void complaintWithPictureReachesTheAppServerDesk() throws Exception {
        // The desk's handlers go on before signInOnly starts the HTTP server.
        desk.on(http);

        StandInComplaintDesk.Complaint complaint = complainWithPictureAt(StandInComplaintDesk.APP_SERVER_PATH);

        assertEquals("user", complaint.fields.get("target_type"));
        assertEquals("bob", complaint.fields.get("target_id"));
        assertEquals("spam", complaint.fields.get("complain_type"));
        assertEquals("member", complaint.fields.get("target_role"));
        assertEquals("alice01", complaint.fields.get("akeyid"));
        assertEquals(1, complaint.images.size());
        // md5s is a JSON array holding the MD5 of the same evidence.jpg file whose bytes were
        // uploaded.
        assertEquals("[\"" + Md5Utils.calculateMD5(picturePath()) + "\"]", complaint.fields.get("md5s"));
    }

    @Test
    public void withoutAnAppServerDeskTheComplaintGoesToTheOssCenter() throws Exception {
        // Only the OSS center path answers here, so the app-server path gets a 404 and the screen
        // falls back to applyOther.
        desk.onOssCenterOnly(http);

        StandInComplaintDesk.Complaint complaint = complainWithPictureAt(StandInComplaintDesk.OSS_CENTER_PATH);

        assertEquals("alice", complaint.fields.get("username"));
        assertEquals("Member", complaint.fields.get("target_role"));
        assertEquals("+8613800000001", complaint.fields.get("phonenumber"));
        assertEquals("standin", complaint.fields.get("server_id"));
    }

    @Test
    public void complaintAboutAFriendIsListedWithTheServersComplaints() throws Exception {
        // bob is alice's friend; the server keeps both accounts, with their ids, and alice's role.
        StandInAccountService accounts = new StandInAccountService();
        // withAccounts lets the friend list carry each friend's account id.
        StandInFriendService friends = new StandInFriendService(DOMAIN).withAccounts(accounts);
        StandInComplaintService complaints = new StandInComplaintService();
        StandInSyncService sync = new StandInSyncService(null, accounts, new StandInPublicInfoService());
        StandInSignIn.setIqHandler(server, friends, StandInFriendService.ROSTER_NAMESPACE,
                StandInFriendService.GET_FRIENDS_NAMESPACE);
        StandInSignIn.setIqHandler(server, complaints, StandInComplaintService.NAMESPACES);
        server.setIqHandler(StandInSyncService.NS_ALL_INFO_SYNC, sync);
        // A server of today's version: after a complaint the screen lists the complaints made.
        sync.setGlobalParams(Akeychat.GlobalParamsSyncResponse.newBuilder().setVersion("13.0.0").build());
        // Each user gets an account with the same password, an id made of the user name plus "01"
        // (bob gets "bob01"), and a friend entry.
        for (String user : new String[]{"alice", "bob"}) {
            accounts.addAccount(user + "@" + DOMAIN, password, null);
            accounts.setAccountId(user + "@" + DOMAIN, user + "01");
            friends.addUser(user, null);
        }
        accounts.setRole("alice@" + DOMAIN, "member");
        friends.addRosterItem("alice@" + DOMAIN, "bob@" + DOMAIN, "Bob");
        // The desk is built on the complaint service and the accounts, so a complaint posted over
        // HTTP shows up in the service's list.
        new StandInComplaintDesk(complaints, accounts).on(http);
        signInOnly();
        // Complaining waits until bob's user info has the id "bob01", which shows it came with the
        // friends loaded at sign-in.
        StandInSignIn.waitFor(() -> UserManager.getInstance().getUserInfoByName("bob") != null
                && "bob01".equals(UserManager.getInstance().getUserInfoByName("bob").getAkeyId()));

        Intent next = complain("Sends spam links", picture());

        // With the server version set to 13.0.0, the screen moves on to the complaint list rather
        // than the SignUpSuccessActivity the other tests reach.
        assertEquals(NewComplaintListActivity.class.getName(), next.getComponent().getClassName());
        NewComplaintListActivity list = Robolectric.buildActivity(NewComplaintListActivity.class, next).setup().get();
        ListView rows = list.findViewById(R.id.kscreens_list);
        StandInSignIn.waitFor(() -> rows.getCount() == 1);
        // The row's item, turned into a string, is the complaint's key in the service, and its
        // state there must be "submitted".
        assertEquals("submitted", complaints.getState(String.valueOf(rows.getAdapter().getItem(0))));
    }

    /**
     * Signs alice in and complains about bob as spam with a picture; the one complaint the desks
     * got, checked to be at deskPath with the text and the picture.
     */
    private StandInComplaintDesk.Complaint complainWithPictureAt(String deskPath) throws Exception {
        // Called after the test has put its desk handlers on the HTTP server, because signing in
        // starts that server.
        signAliceIn();
        byte[] picture = picture();

        Intent next = complain("Sends spam links", picture);

        assertEquals(SignUpSuccessActivity.class.getName(), next.getComponent().getClassName());
        // The success screen is told through its type extra that a complaint was sent.
        assertEquals("complain", next.getStringExtra("type"));
        List<StandInComplaintDesk.Complaint> complaints = desk.getComplaints();
        // Exactly one complaint must have arrived at this desk.
        assertEquals(1, complaints.size());
        StandInComplaintDesk.Complaint complaint = complaints.get(0);
        assertEquals(deskPath, complaint.desk);
        assertEquals("Sends spam links", complaint.fields.get("content"));
        assertArrayEquals(picture, complaint.images.get(0).bytes);
        return complaint;
    }

    private File picturePath() {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "evidence.jpg");
    }

    private byte[] picture() throws Exception {
        // The bytes are i * 7 cut to a byte, which wraps at 256; for example i = 37 gives 259 and
        // so the byte 3.
        byte[] picture = new byte[1500];
        for (int i = 0; i < picture.length; i++) {
            picture[i] = (byte) (i * 7);
        }
        // Written to evidence.jpg, so the picker's result and the MD5 check both refer to the same
        // file.
        Files.write(picturePath().toPath(), picture);
        return picture;
    }

    /**
     * Complains about bob as spam on the complaint screen with the text and the picture; the
     * screen started next.
     */
    private Intent complain(String text, byte[] picture) throws Exception {
        // type becomes complain_type and target becomes target_type. The desk receives target_id
        // "bob", the local part of this JID.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ComplainSubmitActivity.class)
                .putExtra("name", "Spam").putExtra("type", "spam").putExtra("target", "user")
                .putExtra("id", "bob@" + DOMAIN);
        controller = Robolectric.buildActivity(ComplainSubmitActivity.class, start).setup();
        ComplainSubmitActivity screen = controller.get();
        GridView pictures = screen.findViewById(R.id.listView);
        // The grid's first cell is drawn with getView and its image clicked, which starts the
        // picture picker for a result.
        screen.getComplainListAdapter().getView(0, null, pictures).findViewById(R.id.complain_image).performClick();
        ShadowActivity shadow = shadowOf(screen);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picturePath().getAbsolutePath());
        // The picker's answer is a list of paths under "imageUrl", here with the one evidence
        // file.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imageUrl", chosen));
        // Cleared so that the Intent read after submitting is the next screen, not the picker.
        shadow.clearNextStartedActivities();
        ((EditText) screen.findViewById(R.id.content)).setText(text);
        // Without her consent to the privacy terms the complaint can't be sent.
        CheckBox privacy = screen.findViewById(R.id.check_privacy);
        // Switching the box off and back on checks that the submit button follows it.
        privacy.setChecked(false);
        assertFalse(screen.findViewById(R.id.sureBtn).isEnabled());
        privacy.setChecked(true);
        screen.findViewById(R.id.sureBtn).performClick();
        // Waits up to 20 seconds, since submitting goes through the HTTP server before the next
        // screen starts.
        Intent next = StandInSignIn.await(shadow::getNextStartedActivity, 20_000);
        assertNotNull("timed out", next);
        return next;
    }
}
