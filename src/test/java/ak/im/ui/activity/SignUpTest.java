package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.provider.Settings;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ak.im.module.RequestSignUpResult;
import ak.im.module.ResetPwdData;
import ak.im.module.SignUpBuilder;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import crypto.Md5Utils;
import standin.http.StandInAccountService;
import standin.http.StandInHttpServer;

/**
 * Sign-up and password reset over the app server's HTTP API (network.AKAPI) through
 * AppConfigManager, against the stand-in app server's account service.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private static final String PHONE = "008613800000001";

    private StandInHttpServer http;
    private StandInAccountService accounts;

    @Before
    public void startStandIn() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1c2a7e9b3d4c61");
        http = new StandInHttpServer().trustInJvm();
        accounts = new StandInAccountService().on(http);
        http.start();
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
        RequestSignUpResult request = config.getRequestIdBeforeSign(PHONE, 1, "Carol").blockingFirst();
        assertEquals(0, request.getReturnCode());
        String code = accounts.smsCodeSentTo(PHONE);
        assertNotNull("no sms code was sent", code);

        // A wrong code is refused; the one sent is taken.
        assertEquals(2, config.verifySMSCodeForSignUp(request.getReqId(), "000000").blockingFirst().getReturnCode());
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
        String[] akey = AKeyManager.getInstance().bindingAkeyWhenSignUp();
        builder.setKeydata(akey[0]);
        builder.setSn(akey[1]);
        assertEquals(0, config.doRealSignUp(builder).blockingFirst().getReturnCode());

        Map<String, String> account = accounts.account(request.getUserName());
        assertNotNull("the server holds no account", account);
        assertEquals("Carol", account.get("nickname"));
        assertEquals("s3cret-Pass", account.get("password"));
        assertEquals(Md5Utils.MD5Encode("2468"), account.get("passcode"));
        assertEquals(PHONE, account.get("phone"));
    }

    @Test
    public void resetPasswordWithTheSmsCodeSetsTheNewPassword() {
        accounts.addAccount("dave", PHONE, "old-pass");
        AppConfigManager config = AppConfigManager.getInstance();
        ResetPwdData request = config.getRequestAndSMSCodeForResetPwd(PHONE, 1).blockingFirst();
        assertEquals(0, request.getReturnCode());
        String code = accounts.smsCodeSentTo(PHONE);
        assertNotNull("no sms code was sent", code);

        assertEquals(0, config.verifySMSCodeForResetPwd(request.getReqId(), code).blockingFirst().getReturnCode());
        assertEquals(0, config.doResetPwd(request.getReqId(), "new-pass").blockingFirst().getReturnCode());
        assertEquals("new-pass", accounts.account("dave").get("password"));
    }
}
