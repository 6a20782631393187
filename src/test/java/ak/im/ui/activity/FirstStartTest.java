package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ak.application.AKApplication;
import ak.im.module.CountryModel;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.http.StandInDiscoveryService;
import standin.http.StandInHttpServer;
import standin.http.StandInSignUpService;
import standin.xmpp.StandInXmppServer;

/**
 * A new user's first start, from a fresh install (nothing stored): the launcher's server row opens
 * the chooser, the enterprise id typed there finds the server through the discovery stand-in, and
 * choosing it lets the typed login sign in (the launcher discovers the server's access nodes);
 * a forgotten password is reset with the SMS code on ResetPasswordActivity, for a number of the
 * country picked, and the new password signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    private static final String DOMAIN = "im.standin.test";

    // One set of servers for the app process (this class's JVM), started by the first test in
    // Robolectric's sandbox: discovery keeps the nodes it read for the process.
    private static StandInHttpServer http;
    private static StandInXmppServer xmpp;
    private static StandInSignUpService accounts;

    @Before
    public void pointAtStandIns() throws Exception {
        AKApplication.setAppHadLogin(false);
        if (http == null) {
            startStandIns();
        }
        StandInHttpSettings.pointAt(http);
    }

    private static void startStandIns() throws Exception {
        xmpp = new StandInXmppServer(DOMAIN);
        int xmppPort = xmpp.start();
        http = new StandInHttpServer().trustInJvm();
        StandInDiscoveryService discovery = new StandInDiscoveryService().on(http).xmppAt("127.0.0.1", xmppPort);
        accounts = new StandInSignUpService().on(http).signInAt(xmpp);
        http.start();
        // Two enterprises of one XMPP server: each test chooses one the app process has not met.
        for (String id : new String[]{"standin", "orchard"}) {
            JsonObject server = new JsonObject();
            server.addProperty("enterprise_id", id);
            server.addProperty("xmpp_domain", DOMAIN);
            server.addProperty("appsrv_host", "127.0.0.1");
            server.addProperty("appsrv_port", http.port());
            server.addProperty("support_sms_msg", true);
            discovery.holdServer(id, server);
        }
    }

    /** Signs out as the app's exit does: the password is not kept, so the next start shows the form. */
    @After
    public void signOut() {
        StandInHttpSettings.restore();
        XMPPConnectionManager.getInstance().destroy(true);
        AKApplication.setAppHadLogin(false);
        AppConfigManager.getInstance().clearPwdInSharedPref();
    }

    @Test
    public void freshInstallChoosesTheServerByItsIdAndTheTypedLoginSignsIn() throws Exception {
        xmpp.addUser("alice", Md5Utils.MD5Encode("secret"));
        ActivityController<AKeyLauncherActivity> launcher = chooseServer("standin");

        Intent next = signIn(launcher.get(), "alice", "secret");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(xmpp.getOnlineJids().toString(), xmpp.getOnlineJids().stream().anyMatch(jid -> jid.startsWith("alice@" + DOMAIN + "/")));
    }

    @Test
    public void aResetWithTheSmsCodeSetsThePasswordThatSignsIn() throws Exception {
        accounts.addAccount("erin", "00447700900123", "Old&Pass2020");
        ActivityController<AKeyLauncherActivity> launcher = chooseServer("orchard");
        launcher.get().findViewById(R.id.launcher_reset_password).performClick();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                shadowOf(launcher.get()).getNextStartedActivity()).setup().get();

        // The country picked goes with the number.
        reset.findViewById(R.id.country_relative_layout).performClick();
        Intent pick = shadowOf(reset).getNextStartedActivity();
        SelectCountryActivity countries = Robolectric.buildActivity(SelectCountryActivity.class, pick).setup().get();
        ListView list = countries.findViewById(R.id.people_list);
        int uk = 0;
        while (!((CountryModel) list.getAdapter().getItem(uk)).getCountryNumber().replace("+", "").equals("44")) {
            uk++;
        }
        list.performItemClick(null, uk, uk);
        shadowOf(reset).receiveResult(pick, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        ((EditText) reset.findViewById(R.id.reset_user_name)).setText("7700900123");
        reset.findViewById(R.id.get_sms_code_txt).performClick();
        StandInSignIn.waitFor(() -> accounts.smsCodeSentTo("00447700900123") != null);
        StandInSignIn.waitFor(() -> reset.findViewById(R.id.ensure_reset_psd_btn).isClickable());

        ((EditText) reset.findViewById(R.id.pwd_txt)).setText("Fresh&Pass2024");
        ((EditText) reset.findViewById(R.id.pwd_txt_again)).setText("Fresh&Pass2024");
        // A wrong code is refused.
        ((EditText) reset.findViewById(R.id.verify_code_edit_text)).setText("000000");
        reset.findViewById(R.id.ensure_reset_psd_btn).performClick();
        StandInSignIn.waitFor(() -> "wrong sms code".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ((EditText) reset.findViewById(R.id.verify_code_edit_text)).setText(accounts.smsCodeSentTo("00447700900123"));
        reset.findViewById(R.id.ensure_reset_psd_btn).performClick();
        StandInSignIn.waitFor(reset::isFinishing);

        Intent next = signIn(launcher.get(), "erin", "Fresh&Pass2024");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(xmpp.getOnlineJids().toString(), xmpp.getOnlineJids().stream().anyMatch(jid -> jid.startsWith("erin@" + DOMAIN + "/")));
    }

    /** Starts the launcher and chooses the server of id on the chooser its server row opens. */
    private static ActivityController<AKeyLauncherActivity> chooseServer(String id) throws Exception {
        ActivityController<AKeyLauncherActivity> launcher = Robolectric.buildActivity(AKeyLauncherActivity.class).setup();
        NewChooseEnterpriseActivity chooser = StandInHttpSettings.findServer(launcher.get(), id);
        chooser.findViewById(R.id.chat_enterprise_confirm_btn).performClick();
        assertTrue(chooser.isFinishing());
        launcher.pause().resume();
        assertEquals(launcher.get().getString(R.string.login_server_id) + id,
                ((TextView) launcher.get().findViewById(R.id.launcher_server)).getText().toString());
        return launcher;
    }

    /** Types the login on the launcher and taps login; the intent the launcher then started. */
    private static Intent signIn(AKeyLauncherActivity launcher, String key, String password) throws Exception {
        ((EditText) launcher.findViewById(R.id.launcher_login_key)).setText(key);
        ((EditText) launcher.findViewById(R.id.launcher_password)).setText(password);
        launcher.findViewById(R.id.launcher_login).performClick();
        Intent next = StandInSignIn.await(shadowOf(launcher)::getNextStartedActivity, 30_000);
        assertNotNull(key + " was not signed in", next);
        return next;
    }
}
