/*
 * Tests alice's own profile screen against a StandInXmppServer whose StandInPublicInfoService
 * records or refuses updates by type. Setup signs in a stored login, allows basic-info edits,
 * saves a server info that supports SMS, then builds the home screen and the profile. Each edit
 * test takes one path: a row click, edit() building UserInfoModActivity from the intent the
 * profile started for result, saveAndReturn() saving and handing the result back, then waits for
 * the server and the profile text. The request field carries the started intent between the two
 * helpers, so edit must come first.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.asim.protobuf.Akeychat;

import ak.application.AKApplication;
import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.StandInPublicInfoService;
import standin.xmpp.StandInXmppServer;

/**
 * alice's own profile (ProfileActivity, edited through UserInfoModActivity), with the home screen
 * the launcher opened after her stored login signed in against the stand-in XMPP server (it sends
 * her public-info updates): nickname, gender and signature, email, a refused update, and the rows
 * to her phone, account id, department and labels.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreenTest {
    private static final String DOMAIN = "im.standin.test";
    /**
     * The bare JID under which the service keys alice's updates.
     */
    private static final String ALICE = "alice@" + DOMAIN;

    private StandInXmppServer server;
    private final StandInPublicInfoService profiles = new StandInPublicInfoService();
    /**
     * The home screen is built before the profile and destroyed after it.
     */
    private ActivityController<MainActivity> home;
    private ActivityController<ProfileActivity> controller;
    /** The intent of the edit screen the profile started last. */
    private Intent request;

    @Before
    public void signAliceIn() throws Exception {
        // A fixed ANDROID_ID, so every run signs in with the same value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1c2a7e9b3d4c61");
        // The server account and the stored login share this MD5 of the password.
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        server.setIqHandler(StandInPublicInfoService.NAMESPACE, profiles);
        int port = server.start();
        server.addUser("alice", password);
        // The returned intent is what the launcher would start next; it is null if the sign-in
        // failed.
        Intent main = StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password);
        assertNotNull("alice was not signed in", main);
        // The server is always on, lets users change their basic info and sends SMS.
        AppConfigManager.getInstance().setServerMode(0);
        // Edits must be allowed for the rows to open the edit screen; teardown sets this back to
        // true.
        AppConfigManager.getInstance().setForbiddenModifyBasicInfo(false);
        // The server info points at the local host and turns SMS support on, parsed from JSON by
        // Server.loads.
        AppConfigManager.getInstance().setAndSaveServerInfo(Server.loads("{\"enterprise_id\":\"standin\",\"xmpp_domain\":\""
                + DOMAIN + "\",\"appsrv_host\":\"127.0.0.1\",\"support_sms_msg\":true}"), false);
        SettingsScreensTest.restartEventBusMainPoster();
        // The home screen gets the sign-in's intent, as the launcher would start it.
        home = Robolectric.buildActivity(MainActivity.class, main).setup();
        // The profile is built without an intent, so it shows the signed-in user.
        controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        // What the home screen started on its own is no concern of these tests.
        shadowOf(controller.get()).clearNextStartedActivities();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        home.pause().stop().destroy();
        AppConfigManager.getInstance().setServerMode(-1);
        AppConfigManager.getInstance().setForbiddenModifyBasicInfo(true);
        XMPPConnectionManager.getInstance().destroy(true);
        AKApplication.setAppHadLogin(false);
        server.close();
    }

    @Test
    public void nicknameGenderAndSignatureReachTheServer() throws Exception {
        ProfileActivity profile = controller.get();

        profile.findViewById(R.id.rl_to_edit).performClick();
        UserInfoModActivity edit = edit(profile, 2);
        ((EditText) edit.findViewById(R.id.kscreens_first_input)).setText("Alice W.");
        edit.findViewById(R.id.kscreens_female).performClick();
        ((EditText) edit.findViewById(R.id.kscreens_second_input)).setText("on call today");
        saveAndReturn(profile, edit);
        // Nickname and gender travel in a type-4 update, as the asserts read them; the test waits
        // for both 4 and 2 before reading.
        waitFor(() -> profiles.getUpdateTypes(ALICE).containsAll(Arrays.asList(4, 2)));

        assertEquals("Alice W.", profiles.getUpdate(ALICE, 4).getNickname());
        // Gender is compared by the Akeychat.Sex enum name.
        assertEquals(Akeychat.Sex.Female.toString(), profiles.getUpdate(ALICE, 4).getGender());
        // The signature is checked on the local user record.
        assertEquals("on call today", UserManager.getInstance().getUserMe().getRemark());
        // The profile refreshes after the result, so its text is awaited rather than read at once.
        waitFor(() -> "Alice W.".contentEquals(((TextView) profile.findViewById(R.id.tv_nickname)).getText())
                && "on call today".contentEquals(((TextView) profile.findViewById(R.id.tv_signature)).getText()));
    }

    @Test
    public void emailReachesTheServer() throws Exception {
        ProfileActivity profile = controller.get();

        profile.findViewById(R.id.layout_email_address).performClick();
        // The email row opens the editor with request code 26, while the server records the email
        // under update type 24.
        UserInfoModActivity edit = edit(profile, 26);
        ((EditText) edit.findViewById(R.id.kscreens_first_input)).setText("alice@mail.standin.test");
        saveAndReturn(profile, edit);
        waitFor(() -> profiles.getUpdate(ALICE, 24) != null);

        assertEquals("alice@mail.standin.test", profiles.getUpdate(ALICE, 24).getEmail());
        waitFor(() -> "alice@mail.standin.test".contentEquals(((TextView) profile.findViewById(R.id.tv_email_address)).getText()));
    }

    @Test
    public void refusedNicknameIsTakenBack() throws Exception {
        // Refused before the edit, and the old nickname kept for comparison.
        profiles.refuseUpdateType(4);
        String before = UserManager.getInstance().getUserMe().getNickName();
        ProfileActivity profile = controller.get();

        profile.findViewById(R.id.rl_to_edit).performClick();
        UserInfoModActivity edit = edit(profile, 2);
        ((EditText) edit.findViewById(R.id.kscreens_first_input)).setText("Alice W.");
        saveAndReturn(profile, edit);
        String failed = profile.getString(R.string.update_user_me_fail);
        waitFor(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        assertEquals(before, UserManager.getInstance().getUserMe().getNickName());
        // No type-4 update is stored for a refused request.
        assertNull(profiles.getUpdate(ALICE, 4));
    }

    @Test
    public void rowsOpenPhoneAccountIdDepartmentAndLabels() {
        ProfileActivity profile = controller.get();
        // Parallel arrays: rows[i] must open opened[i].
        int[] rows = {R.id.layout_cellphone, R.id.ll_akid, R.id.layout_org, R.id.layout_label};
        Class<?>[] opened = {ModifyPhoneActivity.class, ModifyAsimIdActivity.class, OrganizationEditActivity.class,
                LabelActivity.class};

        for (int i = 0; i < rows.length; i++) {
            profile.findViewById(rows[i]).performClick();
            // Each pop removes the intent, so every loop pass reads only what its own row started;
            // setup cleared earlier starts.
            Intent next = shadowOf(profile).getNextStartedActivity();
            assertNotNull("row " + i + " opened nothing", next);
            assertEquals(opened[i].getName(), next.getComponent().getClassName());
        }
    }

    /** The edit screen the profile started for requestCode, opened with the extras it was given. */
    private UserInfoModActivity edit(ProfileActivity profile, int requestCode) {
        // Gives the intent and request code of the last activity the profile started for result.
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        assertNotNull("no edit screen started", started);
        assertEquals(requestCode, started.requestCode);
        assertEquals(UserInfoModActivity.class.getName(), started.intent.getComponent().getClassName());
        // Kept so saveAndReturn can return the result keyed to this same intent.
        request = started.intent;
        // Built from the started intent, so the edit screen gets the extras the profile gave it.
        return Robolectric.buildActivity(UserInfoModActivity.class, started.intent).setup().get();
    }

    /** Saves the edit screen and hands its result back to the profile, as the system does. */
    private void saveAndReturn(ProfileActivity profile, UserInfoModActivity edit) {
        edit.findViewById(R.id.kscreens_button).performClick();
        // A successful save finishes the editor with RESULT_OK; anything else fails here before
        // the profile is told.
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Hands the result intent to the profile's result handling for the request it made.
        shadowOf(profile).receiveResult(request, Activity.RESULT_OK,
                shadowOf(edit).getResultIntent());
    }
}
