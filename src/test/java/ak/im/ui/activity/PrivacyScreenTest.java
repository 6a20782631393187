/*
 * Drives the privacy settings screen against a local StandInXmppServer and checks each switch's
 * round trip. A click flips the switch at once. Then either the server records the new value and
 * the app's config or user record agrees, or the server refuses and the switch and stored value
 * turn back. Setup starts the server, registers alice, signs in her stored login and sets the
 * system privacy flags before the screen is built. Teardown resets the singleton state (server
 * mode, connection, login flag), since it outlives one test.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ak.application.AKApplication;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.activity.settings.PrivacySettingActivity;
import ak.view.AKSwitchBtn;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.StandInAccountService;
import standin.xmpp.StandInPublicInfoService;
import standin.xmpp.StandInXmppServer;

/**
 * The privacy screen (settings/PrivacySettingActivity) after alice's stored login has signed in
 * against the stand-in XMPP server, whose system settings (server always on) let users show their
 * number and be found by it: being found by phone (search switch), showing the number and the screenshot punishment
 * (public info) reach the server; the server refusing a receipt switch or a public-info update
 * turns the switch back. This server keeps no user properties: its account service answers the
 * other account IQs, a property set gets service-unavailable.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyScreenTest {
    private static final String DOMAIN = "im.standin.test";
    /**
     * The bare JID under which both services key alice's switches and updates.
     */
    private static final String ALICE = "alice@" + DOMAIN;

    private StandInXmppServer server;
    /**
     * Handles every account namespace but user properties, so it holds the phone-search switch
     * while a property set finds no handler.
     */
    private final StandInAccountService accounts = new StandInAccountService();
    /**
     * Records each public-info update by user and update type, and can be told to refuse a type.
     */
    private final StandInPublicInfoService profiles = new StandInPublicInfoService();
    private ActivityController<PrivacySettingActivity> controller;

    @Before
    public void signAliceIn() throws Exception {
        // A fixed ANDROID_ID, so every run signs in with the same value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1c2a7e9b3d4c61");
        // The server account and the stored login share this MD5, so the sign-in below matches.
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        // Skipping NS_USER_PROPERTIES is what makes the read-receipt switch get refused.
        for (String namespace : StandInAccountService.NAMESPACES) {
            if (!StandInAccountService.NS_USER_PROPERTIES.equals(namespace)) {
                server.setIqHandler(namespace, accounts);
            }
        }
        server.setIqHandler(StandInPublicInfoService.NAMESPACE, profiles);
        // Users are added after start, and the returned port is where the stored login is pointed.
        int port = server.start();
        server.addUser("alice", password);
        // alice's account carries a phone number, so the phone-search switch has something to find
        // her by.
        accounts.addAccount(ALICE, password, "13800000001");
        // signInStoredLogin returns null when the sign-in fails, which fails setup here.
        assertNotNull("alice was not signed in", StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password));
        // The server's system settings, as its sync gives them.
        AppConfigManager config = AppConfigManager.getInstance();
        // Both phone switches are asserted enabled in their tests, which rests on these flags
        // being set before the screen is created.
        config.setServerMode(0);
        config.setShowNumberToFriendBySystem(true);
        config.setAllowShowNumberToFriendByUser(true);
        config.setSearchUserByPhoneSystem(true);
        config.setAllowSearchUserByPhoneDefined(true);
        // setup() runs create, start and resume, so the screen reads the flags set above.
        controller = Robolectric.buildActivity(PrivacySettingActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        // The screen goes first, then the shared state is reset and the server closed last, so
        // nothing talks to a closed server.
        controller.pause().stop().destroy();
        AppConfigManager.getInstance().setServerMode(-1);
        XMPPConnectionManager.getInstance().destroy(true);
        AKApplication.setAppHadLogin(false);
        server.close();
    }

    @Test
    public void refusedReadReceiptsSwitchTurnsBack() throws Exception {
        AKSwitchBtn readReceipts = controller.get().findViewById(R.id.common_msg_recepits_toggle_btn);
        // Captured before the click, because the refusal must bring the switch back to exactly
        // this value.
        boolean before = readReceipts.isChecked();

        readReceipts.performClick();
        // the click turned it over (the refusal comes back through the main looper)
        assertEquals(!before, readReceipts.isChecked());
        // Waits for both the switch and the stored config, since the refusal resets both.
        waitFor(() -> readReceipts.isChecked() == before && AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch() == before);
    }

    @Test
    public void findableByPhoneReachesTheServer() throws Exception {
        AKSwitchBtn searchPhone = controller.get().findViewById(R.id.search_phone_btn_me);
        assertTrue(searchPhone.isEnabled());
        // The opposite of the current state; the server stores it as "on" or "off" under
        // "phonesearch".
        boolean findable = !searchPhone.isChecked();

        searchPhone.performClick();
        // Passes only once the server has the value and the local config agrees.
        waitFor(() -> (findable ? "on" : "off").equals(accounts.getSearchSwitch(ALICE, "phonesearch"))
                && AppConfigManager.getInstance().getSearchPhoneNum() == findable);
    }

    @Test
    public void shownPhoneNumberReachesTheServer() throws Exception {
        AKSwitchBtn showPhone = controller.get().findViewById(R.id.show_phone_switch_btn);
        assertTrue(showPhone.isEnabled());
        boolean shown = !showPhone.isChecked();

        showPhone.performClick();
        // The update is sent asynchronously, so the test waits until an update of type 16 exists
        // before reading it.
        waitFor(() -> profiles.getUpdate(ALICE, 16) != null);

        assertEquals(shown, profiles.getUpdate(ALICE, 16).getShowPhoneNumber());
        // The local user record must hold the same value the server received.
        assertEquals(shown, UserManager.getInstance().getUserMe().isShowPhoneNumber());
    }

    @Test
    public void screenshotPunishmentReachesTheServer() throws Exception {
        AKSwitchBtn screenshot = controller.get().findViewById(R.id.signalchat_screenshot_toggle_btn);
        boolean punished = !screenshot.isChecked();

        screenshot.performClick();
        // Type 19 is the update the screenshot switch sends, as the asserts below read it.
        waitFor(() -> profiles.getUpdate(ALICE, 19) != null);

        assertEquals(punished, profiles.getUpdate(ALICE, 19).getScreenshotPunish());
        assertEquals(punished, UserManager.getInstance().getUserMe().isScreenShotPunish());
    }

    @Test
    public void refusedScreenshotPunishmentTurnsBack() throws Exception {
        // Set before the click, so the only update the switch sends is refused.
        profiles.refuseUpdateType(19);
        PrivacySettingActivity screen = controller.get();
        AKSwitchBtn screenshot = screen.findViewById(R.id.signalchat_screenshot_toggle_btn);
        boolean before = screenshot.isChecked();

        screenshot.performClick();
        String failed = screen.getString(R.string.add_new_user_failure);
        // String.valueOf turns a missing toast into "null", which never equals the message, so the
        // wait goes on instead of throwing.
        waitFor(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        assertEquals(before, screenshot.isChecked());
        assertEquals(before, UserManager.getInstance().getUserMe().isScreenShotPunish());
        // An empty list shows the refused update was never recorded for alice.
        assertEquals(Arrays.asList(), profiles.getUpdateTypes(ALICE));
        // A refusal keeps the screen open.
        assertFalse(screen.isFinishing());
    }
}
