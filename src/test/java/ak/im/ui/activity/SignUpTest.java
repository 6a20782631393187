package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import ak.im.module.EnterpriseInfo;
import ak.im.module.RequestSignUpResult;
import ak.im.module.ResetPwdData;
import ak.im.module.Server;
import ak.im.module.SignUpBuilder;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.ui.view.CountryRelativeLayout;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.http.StandInSignUpService;
import standin.http.StandInHttpServer;

/**
 * Sign-up and password reset over the app server's HTTP API (network.AKAPI) through
 * AppConfigManager, and password reset on ResetPasswordActivity (its own requests to the same
 * paths), against the stand-in app server's account service.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * The same string is sent with each request and later compared with the phone field of the
     * stored account.
     */
    private static final String PHONE = "008613800000001";

    private StandInHttpServer http;
    private StandInSignUpService accounts;

    @Before
    public void startStandIn() throws Exception {
        http = new StandInHttpServer().trustInJvm();
        accounts = new StandInSignUpService().on(http);
        http.start();
        // pointAt and appServerAt both change the app's HTTP settings; restore in tearDown undoes
        // them so later tests start from the original values.
        StandInHttpSettings.pointAt(http);
        StandInHttpSettings.appServerAt(http, "im.standin.test");
    }

    @After
    public void tearDown() throws Exception {
        StandInHttpSettings.restore();
        http.close();
    }

    @Test
    public void signUpWithTheSmsCodeCreatesTheAccount() {
        AppConfigManager config = AppConfigManager.getInstance();
        // blockingFirst waits for the first result; return code 0 is what these tests treat as
        // success.
        RequestSignUpResult request = config.getRequestIdBeforeSign(PHONE, 1, "Carol").blockingFirst();
        assertEquals(0, request.getReturnCode());
        String code = accounts.smsCodeSentTo(PHONE);
        assertNotNull("no sms code was sent", code);

        // A wrong code is refused; the one sent is taken.
        assertEquals(2, config.verifySMSCodeForSignUp(request.getReqId(), "000000").blockingFirst().getReturnCode());
        // The correct code still returns 0 after the wrong one returned 2, so a refused attempt
        // leaves the request usable.
        assertEquals(0, config.verifySMSCodeForSignUp(request.getReqId(), code).blockingFirst().getReturnCode());

        // As InputProfilesActivity builds it.
        request.setPassword("s3cret-Pass");
        config.setReqSignUpResult(request);
        SignUpBuilder builder = new SignUpBuilder();
        builder.setReqId(request.getReqId());
        builder.setUserName(request.getUserName());
        builder.setPassword(request.getPassword());
        builder.setNickname("Carol");
        builder.setPasscode("2468");
        // The returned array holds the key data at index 0 and the serial at index 1.
        String[] akey = AKeyManager.getInstance().bindingAkeyWhenSignUp();
        builder.setKeydata(akey[0]);
        builder.setSn(akey[1]);
        assertEquals(0, config.doRealSignUp(builder).blockingFirst().getReturnCode());

        Map<String, String> account = accounts.account(request.getUserName());
        assertNotNull("the server holds no account", account);
        assertEquals("Carol", account.get("nickname"));
        assertEquals("s3cret-Pass", account.get("password"));
        // The passcode is stored as the MD5 of "2468", while the password is stored as given.
        assertEquals(Md5Utils.MD5Encode("2468"), account.get("passcode"));
        assertEquals(PHONE, account.get("phone"));
    }

    @Test
    public void finishSignUpOnItsScreenCreatesTheAccountWithTheEnteredData() throws Exception {
        // As the sign-up screens leave it: a server that sends SMS codes, the request made and its
        // code verified.
        AppConfigManager config = AppConfigManager.getInstance();
        config.setAndSaveServerInfo(Server.loads("{\"enterprise_id\":\"standin\",\"xmpp_domain\":\"im.standin.test\","
                + "\"appsrv_host\":\"127.0.0.1\",\"appsrv_port\":" + http.port() + ",\"support_sms_msg\":true}"), false);
        RequestSignUpResult request = config.getRequestIdBeforeSign(PHONE, 1, "Carol").blockingFirst();
        assertEquals(0, config.verifySMSCodeForSignUp(request.getReqId(), accounts.smsCodeSentTo(PHONE)).blockingFirst().getReturnCode());
        config.setReqSignUpResult(request);

        // The device is on Wi-Fi.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The capabilities are set on the active network, with Wi-Fi transport and internet
        // capability.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);

        ak.im.BeepInputDataActivity activity = Robolectric.buildActivity(ak.im.BeepInputDataActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.nickNameInput)).setText("Carol");
        // A password the app does not take is refused on the screen with its message.
        ((EditText) activity.findViewById(R.id.codeInput)).setText("short1");
        activity.findViewById(R.id.sign_continue).performClick();
        assertEquals(activity.getString(R.string.pwd_length_less),
                ((TextView) activity.findViewById(R.id.error_pwd)).getText().toString());
        assertEquals(null, accounts.account(request.getUserName()));

        ((EditText) activity.findViewById(R.id.codeInput)).setText("s3cret-Pass1");
        activity.findViewById(R.id.sign_continue).performClick();
        waitFor(activity::isFinishing);

        assertEquals("", ((TextView) activity.findViewById(R.id.error_name)).getText().toString());
        Map<String, String> account = accounts.account(request.getUserName());
        assertNotNull("the server holds no account", account);
        assertEquals("Carol", account.get("nickname"));
        assertEquals("s3cret-Pass1", account.get("password"));
        assertEquals(PHONE, account.get("phone"));
        // The passcode is empty because this screen enters none.
        assertEquals("", account.get("passcode"));
        // A finished sign-up leaves the request's user name as the configured user name.
        assertEquals(request.getUserName(), config.getUsername());
    }

    @Test
    public void resetPasswordWithTheSmsCodeSetsTheNewPassword() {
        // The arguments are name, phone and old password, in that order.
        accounts.addAccount("dave", PHONE, "old-pass");
        AppConfigManager config = AppConfigManager.getInstance();
        ResetPwdData request = config.getRequestAndSMSCodeForResetPwd(PHONE, 1).blockingFirst();
        assertEquals(0, request.getReturnCode());
        String code = accounts.smsCodeSentTo(PHONE);
        assertNotNull("no sms code was sent", code);

        assertEquals(0, config.verifySMSCodeForResetPwd(request.getReqId(), code).blockingFirst().getReturnCode());
        // The new password is set only after the same request id has passed SMS verification.
        assertEquals(0, config.doResetPwd(request.getReqId(), "new-pass").blockingFirst().getReturnCode());
        assertEquals("new-pass", accounts.account("dave").get("password"));
    }

    @Test
    public void resetPasswordOnItsScreenSetsTheNewPassword() throws Exception {
        accounts.addAccount("erin", "13800000002", "old-pass");
        // As the choose-enterprise screen leaves it, with a server that sends SMS codes.
        EnterpriseInfo enterprise = new EnterpriseInfo("standin");
        enterprise.discoverServerIP = http.hostAndPort();
        EnterpriseManager.getInstance().chooseEnterprise(enterprise);
        AppConfigManager.getInstance().setAndSaveServerInfo(Server.loads("{\"enterprise_id\":\"standin\","
                + "\"xmpp_domain\":\"im.standin.test\",\"appsrv_host\":\"127.0.0.1\",\"appsrv_port\":"
                + http.port() + ",\"support_sms_msg\":true}"), false);

        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        ((CountryRelativeLayout) activity.findViewById(R.id.country_relative_layout)).setmCountryCurrentText("China(+86)");
        ((EditText) activity.findViewById(R.id.reset_user_name)).setText("13800000002");
        activity.findViewById(R.id.get_sms_code_txt).performClick();
        waitFor(() -> accounts.smsCodeSentTo("13800000002") != null);
        String code = accounts.smsCodeSentTo("13800000002");
        assertNotNull("no sms code was sent", code);
        // The confirm button becomes clickable only after the code request has completed.
        waitFor(() -> activity.findViewById(R.id.ensure_reset_psd_btn).isClickable());

        ((EditText) activity.findViewById(R.id.verify_code_edit_text)).setText(code);
        ((EditText) activity.findViewById(R.id.pwd_txt)).setText("Fresh&Pass2024");
        ((EditText) activity.findViewById(R.id.pwd_txt_again)).setText("Fresh&Pass2024");
        activity.findViewById(R.id.ensure_reset_psd_btn).performClick();
        waitFor(activity::isFinishing);

        assertEquals("Fresh&Pass2024", accounts.account("erin").get("password"));
        // A successful reset finishes the screen and shows password_reset_success as a toast.
        assertEquals(activity.getString(R.string.password_reset_success), ShadowToast.getTextOfLatestToast());
    }
}
