package ak.im.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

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
import standin.xmpp.StandInXmppServer;

/**
 * A complaint about a user from the complaint screen (ComplainSubmitActivity: ComplaintApi.apply
 * through AkeyChatUtils.baseApi) with a picture, at the app server's complaint desk; an app server
 * without one answers 404 and the complaint goes to the OSS center's desk (applyOther).
 */
@RunWith(RobolectricTestRunner.class)
public class ComplaintSubmitTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private StandInHttpServer http;
    private StandInComplaintDesk desk;
    private ActivityController<ComplainSubmitActivity> controller;
    private int xmppPort;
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
        http.start();
        StandInHttpSettings.pointAt(http);
        // The enterprise chosen on the choose-enterprise screen before the first sign-in.
        AppConfigManager.getInstance().chooseOneEnterprise(new EnterpriseInfo("standin"), true);
        assertNotNull("alice was not signed in", StandInSignIn.signInStoredLogin(DOMAIN, xmppPort, "alice", password));
        StandInAppServer.hold(http, DOMAIN, 1024, null);
        // Alice's own profile and role, as the server's user and role sync leave them.
        User me = UserManager.getInstance().getUserMe();
        me.setUser_role_id("member");
        me.setAkeyId("alice01");
        me.setPhone("+8613800000001");
        Role member = new Role();
        member.setId("member");
        member.setName("Member");
        RoleManager.getInstance().addRoleToRam(member);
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
        desk.on(http);

        StandInComplaintDesk.Complaint complaint = complainWithPictureAt(StandInComplaintDesk.APP_SERVER_PATH);

        assertEquals("user", complaint.fields.get("target_type"));
        assertEquals("bob", complaint.fields.get("target_id"));
        assertEquals("spam", complaint.fields.get("complain_type"));
        assertEquals("member", complaint.fields.get("target_role"));
        assertEquals("alice01", complaint.fields.get("akeyid"));
        assertEquals(1, complaint.images.size());
        assertEquals("[\"" + Md5Utils.calculateMD5(picturePath()) + "\"]", complaint.fields.get("md5s"));
    }

    @Test
    public void withoutAnAppServerDeskTheComplaintGoesToTheOssCenter() throws Exception {
        desk.onOssCenterOnly(http);

        StandInComplaintDesk.Complaint complaint = complainWithPictureAt(StandInComplaintDesk.OSS_CENTER_PATH);

        assertEquals("alice", complaint.fields.get("username"));
        assertEquals("Member", complaint.fields.get("target_role"));
        assertEquals("+8613800000001", complaint.fields.get("phonenumber"));
        assertEquals("standin", complaint.fields.get("server_id"));
    }

    /**
     * Signs alice in and complains about bob as spam with a picture; the one complaint the desks
     * got, checked to be at deskPath with the text and the picture.
     */
    private StandInComplaintDesk.Complaint complainWithPictureAt(String deskPath) throws Exception {
        signAliceIn();
        byte[] picture = picture();

        complain("Sends spam links", picture);

        List<StandInComplaintDesk.Complaint> complaints = desk.getComplaints();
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
        byte[] picture = new byte[1500];
        for (int i = 0; i < picture.length; i++) {
            picture[i] = (byte) (i * 7);
        }
        Files.write(picturePath().toPath(), picture);
        return picture;
    }

    /** Complains about bob as spam on the complaint screen with the text and the picture. */
    private void complain(String text, byte[] picture) throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ComplainSubmitActivity.class)
                .putExtra("name", "Spam").putExtra("type", "spam").putExtra("target", "user")
                .putExtra("id", "bob@" + DOMAIN);
        controller = Robolectric.buildActivity(ComplainSubmitActivity.class, start).setup();
        ComplainSubmitActivity screen = controller.get();
        GridView pictures = screen.findViewById(R.id.listView);
        screen.getComplainListAdapter().getView(0, null, pictures).findViewById(R.id.complain_image).performClick();
        ShadowActivity shadow = shadowOf(screen);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picturePath().getAbsolutePath());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imageUrl", chosen));
        ((EditText) screen.findViewById(R.id.content)).setText(text);
        screen.findViewById(R.id.sureBtn).performClick();
        assertNotNull("timed out", StandInSignIn.await(() -> {
            Intent next = shadow.peekNextStartedActivity();
            return next != null && SignUpSuccessActivity.class.getName().equals(next.getComponent().getClassName()) ? true : null;
        }, 20_000));
        assertEquals("complain", shadow.getNextStartedActivity().getStringExtra("type"));
    }
}
