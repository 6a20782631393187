/*
 * Exercises AboutAPPActivity after a real sign-in; each test opens a fresh activity through open()
 * and asserts on its views, started intents, toasts or dialogs. signAliceIn starts
 * StandInXmppServer, adds alice, signs her in with a stored login and then copies the app
 * configuration map, which tests may change. tearDown destroys the activity, closes any HTTP
 * server and clears the update offer, restores the configuration, then disconnects before closing
 * the XMPP server. Only the newer-version test starts an HTTP server; the unreachable-update test
 * sets none up.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ak.application.AKApplication;
import ak.im.FeedBackActivity;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UpdateManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.ui.activity.settings.AboutAPPActivity;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.http.StandInHttpServer;
import standin.http.StandInUpgradeService;
import standin.xmpp.StandInXmppServer;

/**
 * The about screen (settings/AboutAPPActivity) after alice's stored login has signed in against
 * the stand-in XMPP server: the version and the full build string, the terms and privacy pages,
 * the update check where the configuration allows in-app upgrades (a newer version the stand-in
 * statistics host offers opens the update dialog; an update server out of reach is told), and the
 * rating dialog leading to the market or the feedback screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private ActivityController<AboutAPPActivity> controller;
    private Map<String, Object> savedConfig;
    private StandInHttpServer http;

    @Before
    public void signAliceIn() throws Exception {
        // Set before the sign-in, which reads the device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1c2a7e9b3d4c61");
        // The server holds the MD5 form of the password, the same string the stored login
        // presents.
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        // start returns the port the sign-in connects to.
        int port = server.start();
        server.addUser("alice", password);
        assertNotNull("alice was not signed in", StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password));
        // A copy rather than a reference, so tearDown can restore the map after a test changes it
        // in place.
        savedConfig = new HashMap<>(AKCAppConfiguration.INSTANCE.getConfig());
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Takes the activity through the end of its lifecycle so it does not outlive the test.
            controller.pause().stop().destroy();
        }
        if (http != null) {
            http.close();
            // Like a new process, the next test's app has no update offer yet.
            UpdateManager.UpdateHelper.getInstance().getUpdateBeanLiveData().setValue(null);
        }
        // Clear and then putAll restore the contents of the same map object the INSTANCE holds.
        AKCAppConfiguration.INSTANCE.getConfig().clear();
        AKCAppConfiguration.INSTANCE.getConfig().putAll(savedConfig);
        XMPPConnectionManager.getInstance().destroy(true);
        AKApplication.setAppHadLogin(false);
        server.close();
    }

    @Test
    public void versionAndFullBuildAreShown() {
        AboutAPPActivity about = open();
        AppConfigManager config = AppConfigManager.getInstance();
        TextView build = about.findViewById(R.id.app_ver_txt);

        // The version line shows the big version, and the build line starts as the English app
        // name plus the big version.
        assertEquals(String.format(about.getString(R.string.settings_asim_version), config.getBigVersion()),
                text(about, R.id.tv_about_asim_version));
        assertEquals(about.getString(R.string.app_en_name_in_version) + " " + config.getBigVersion(), build.getText().toString());
        // Five taps on the build line switch it to the full string: the name, the version, a dash
        // and the app version code, possibly followed by more, hence startsWith.
        for (int i = 0; i < 5; i++) {
            build.performClick();
        }
        assertTrue(build.getText().toString(), build.getText().toString().startsWith(about.getString(R.string.app_en_name_in_version)
                + " " + config.getVersion() + "-" + AKApplication.getAppVersionCode()));
    }

    @Test
    public void termsAndPrivacyPagesOpen() {
        AboutAPPActivity about = open();

        about.findViewById(R.id.service_terms).performClick();
        // getNextStartedActivity hands the intents back in order, so the first is the terms page
        // and the second the privacy page; open() cleared any earlier ones.
        Intent terms = shadowOf(about).getNextStartedActivity();
        about.findViewById(R.id.tv_privacy).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();

        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        // The two pages differ only by the purpose extra passed to WebViewActivity.
        assertEquals("62c151646774c20e", terms.getStringExtra("purpose"));
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("234fr56gce5gc5t5", privacy.getStringExtra("purpose"));
    }

    @Test
    public void updateCheckThatReachesNoServerIsTold() throws Exception {
        AboutAPPActivity about = open();
        View check = about.findViewById(R.id.ll_update_ver);
        // The row is visible under the default configuration, which allows in-app upgrades.
        assertEquals(View.VISIBLE, check.getVisibility());

        check.performClick();
        String failed = about.getString(R.string.main_check_update_failed);
        // The check does not finish on the test thread; waitFor polls for up to 30 s for the
        // failure toast.
        waitFor(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 30_000);
    }

    @Test
    public void newerVersionTheServerOffersOpensTheUpdateDialog() throws Exception {
        http = new StandInHttpServer().trustInJvm();
        StandInUpgradeService upgrades = new StandInUpgradeService().on(http);
        http.start();
        // Points the app's HTTP settings at this server before open(), so the screen's update
        // check queries it.
        StandInHttpSettings.pointAt(http);
        // The dialog and the screen show this offer as 99.1.0, the first three parts of the
        // released 99.1.0.7.
        upgrades.release("luobo", "99.1.0.7", 31);
        AboutAPPActivity about = open();

        about.findViewById(R.id.ll_update_ver).performClick();
        String offer = about.getString(R.string.main_new_version, "99.1.0");
        waitFor(() -> SettingsScreensTest.dialogTexts().contains(offer), 30_000);

        // The first query the server received carries the app's own current version.
        assertEquals(AppConfigManager.getInstance().getVersion(), upgrades.queries().get(0).get("current_version"));
        assertEquals(String.format(about.getString(R.string.settings_asim_new_version), "99.1.0"),
                text(about, R.id.tv_about_asim_version));
    }

    @Test
    public void noUpdateCheckWithoutInAppUpgrade() {
        Map<String, Object> features = new HashMap<>();
        features.put("in-app-upgrade", false);
        // A configuration whose data.f map sets in-app-upgrade to false hides the update row;
        // tearDown restores the original map.
        AKCAppConfiguration.INSTANCE.getConfig().put("data", Collections.singletonMap("f", features));

        assertEquals(View.GONE, open().findViewById(R.id.ll_update_ver).getVisibility());
    }

    @Test
    public void ratingLeadsToMarketOrFeedback() {
        AboutAPPActivity about = open();

        about.findViewById(R.id.to_rate).performClick();
        // good leads to the market page for this package and bad to the feedback screen; the
        // rating dialog is opened again before each choice.
        rateDialog().findViewById(R.id.good).performClick();
        Intent market = shadowOf(about).getNextStartedActivity();
        about.findViewById(R.id.to_rate).performClick();
        rateDialog().findViewById(R.id.bad).performClick();
        Intent feedback = shadowOf(about).getNextStartedActivity();

        assertEquals("market://details?id=" + about.getPackageName(), market.getDataString());
        assertEquals(FeedBackActivity.class.getName(), feedback.getComponent().getClassName());
    }

    private AboutAPPActivity open() {
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist; the controller is kept for tearDown.
        controller = Robolectric.buildActivity(AboutAPPActivity.class).setup();
        // Drops the intents started while opening, so each test sees only those its own clicks
        // cause.
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller.get();
    }

    private static Dialog rateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test if the latest dialog is not showing, for example a dialog left over from
        // earlier.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(AboutAPPActivity about, int id) {
        // String.valueOf turns null text into "null" instead of throwing.
        return String.valueOf(((TextView) about.findViewById(id)).getText());
    }
}
