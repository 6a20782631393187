package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import java.util.Collections;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.activity.settings.PrivacySettingActivity;
import ak.view.AKSwitchBtn;
import app.smack.CancelUserApplyInfoIq;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.SecureModeIqHandler;
import standin.xmpp.StandInAccountService;
import standin.xmpp.StandInXmppServer;

/**
 * alice's account on the server, through the app's own calls (AppConfigManager, the phone-change,
 * privacy and chat-setting screens, AKeyManager's passcode check), after her stored login has signed
 * in against the stand-in XMPP server, whose account service keeps her password, phone number, SMS
 * codes, cancellation, trusted devices, passcode, properties, search switches and push status per
 * contact.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    /**
     * Must match the domain the server is built with, since the JIDs below and the sign-in use it.
     */
    private static final String DOMAIN = "im.standin.test";
    private static final String ALICE = "alice@" + DOMAIN;
    /**
     * Registered with the account service and set on the local user, so both sides start from the
     * same number in the phone tests.
     */
    private static final String ALICE_PHONE = "13800000001";

    private StandInXmppServer server;
    private StandInAccountService accounts;
    /**
     * A field initializer, so each test instance gets its own handler; it holds which accounts
     * have secure mode open.
     */
    private final SecureModeIqHandler secureMode = new SecureModeIqHandler();
    /**
     * The MD5 of "secret": the same hash is given to the server login, the account record and the
     * sign-in, and checkPassword compares against it.
     */
    private String password;

    @Before
    public void signAliceIn() throws Exception {
        password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        accounts = new StandInAccountService();
        // Handlers must be in place before start so that the first IQs after sign-in are already
        // answered.
        StandInSignIn.setIqHandler(server, accounts, StandInAccountService.NAMESPACES);
        server.setIqHandler(SecureModeIqHandler.NAMESPACE, secureMode);
        // start returns the port that the stored login connects to.
        int port = server.start();
        // alice needs both a server login, to sign in, and an account record, which holds her
        // phone, codes and settings.
        server.addUser("alice", password);
        accounts.addAccount(ALICE, password, ALICE_PHONE);
        // A null result means the sign-in failed, and every test of the class stops here.
        assertNotNull("alice was not signed in", StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password));
    }

    @After
    public void tearDown() throws Exception {
        // The app's singletons outlive one test: bob is no contact of the next one.
        UserManager.getInstance().delUserLocal("bob");
        // verifySecurityCode in the passcode test turns security on, and the trusted-device test
        // sets isMasterDevice; both would otherwise carry into the next test.
        AKeyManager.getInstance().setSecurity(false);
        AppConfigManager.getInstance().isMasterDevice = false;
        StandInSignIn.signOut(server);
    }

    @Test
    public void passwordCheckAcceptsOnlyTheAccountsPassword() {
        AppConfigManager config = AppConfigManager.getInstance();

        // Return code 0 is success. The hash of any other word, here "guess", must come back as
        // WRONG_PASSWORD.
        assertEquals(0, config.checkPassword(password).blockingFirst().getResult().getReturnCode());
        assertEquals(StandInAccountService.WRONG_PASSWORD,
                config.checkPassword(Md5Utils.MD5Encode("guess")).blockingFirst().getResult().getReturnCode());
    }

    @Test
    public void phoneNumberChangesWithTheSmsCodeSentToTheNewNumber() throws Exception {
        // The local user starts with the registered number, so the wrong-code test can show that
        // it stays unchanged.
        UserManager.getInstance().getUserMe().setPhone(ALICE_PHONE);
        ModifyPhoneActivity screen = Robolectric.buildActivity(ModifyPhoneActivity.class).setup().get();

        requestCode(screen, "13900000002");
        // The code the account service recorded for the new number, or null when no code was sent
        // there.
        String code = accounts.smsCodeSentTo("13900000002");
        assertNotNull("no code was sent to the new number", code);
        ((EditText) screen.findViewById(R.id.kscreens_second_input)).setText(code);
        // Submits the code; the screen finishes only after the change succeeds, which waitFor
        // waits for.
        screen.findViewById(R.id.kscreens_button).performClick();
        waitFor(screen::isFinishing);

        // The change must show both on the server and in the local user.
        assertEquals("13900000002", accounts.getPhone(ALICE));
        assertEquals("13900000002", UserManager.getInstance().getUserMe().getPhone());
    }

    @Test
    public void wrongSmsCodeLeavesThePhoneNumber() throws Exception {
        UserManager.getInstance().getUserMe().setPhone(ALICE_PHONE);
        ModifyPhoneActivity screen = Robolectric.buildActivity(ModifyPhoneActivity.class).setup().get();

        requestCode(screen, "13900000002");
        // Picks a code that always differs from the one sent: if the server sent "000000",
        // "111111" is used, otherwise "000000".
        String wrong = "000000".equals(accounts.smsCodeSentTo("13900000002")) ? "111111" : "000000";
        ((EditText) screen.findViewById(R.id.kscreens_second_input)).setText(wrong);
        screen.findViewById(R.id.kscreens_button).performClick();
        // The refusal shows as a toast, so the test waits for its text before checking that
        // nothing changed.
        waitFor(() -> "wrong sms code".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        assertFalse(screen.isFinishing());
        assertEquals(ALICE_PHONE, accounts.getPhone(ALICE));
        assertEquals(ALICE_PHONE, UserManager.getInstance().getUserMe().getPhone());
    }

    @Test
    public void cancellationIsAppliedForWithTheSmsCodeAndWithdrawn() {
        AppConfigManager config = AppConfigManager.getInstance();

        // Asks the server to send a cancellation code to alice's phone; the result's params carry
        // the request id that cancleUser must send back.
        Akeychat.OpBaseResult sent = config.QueryCancleUserSms().blockingFirst().getResult();
        assertEquals(0, sent.getReturnCode());
        String code = accounts.smsCodeSentTo(ALICE_PHONE);
        // The application needs the phone, that request id and the code sent to the phone.
        assertEquals(0, config.cancleUser(ALICE_PHONE, sent.getParams(), code).blockingFirst().getResult().getReturnCode());
        // A non-null reason means the server recorded the application.
        assertNotNull("no cancellation applied for", accounts.getCancelReason(ALICE));
        // QueryCancelUser emits the reply IQ itself, so the return code is read from its response.
        CancelUserApplyInfoIq info = (CancelUserApplyInfoIq) config.QueryCancelUser().blockingFirst();
        assertEquals(0, info.getmResponse().getResult().getReturnCode());

        // Withdrawing clears the reason, and a later query answers NO_CANCEL_APPLICATION.
        assertEquals(0, config.CancelCancelUser().blockingFirst().getResult().getReturnCode());
        assertNull(accounts.getCancelReason(ALICE));
        info = (CancelUserApplyInfoIq) config.QueryCancelUser().blockingFirst();
        assertEquals(StandInAccountService.NO_CANCEL_APPLICATION, info.getmResponse().getResult().getReturnCode());
    }

    @Test
    public void cancellationWithAWrongSmsCodeIsRefused() {
        AppConfigManager config = AppConfigManager.getInstance();

        String reqId = config.QueryCancleUserSms().blockingFirst().getResult().getParams();
        // Same choice as in the phone test: a code that never equals the one sent.
        String wrong = "000000".equals(accounts.smsCodeSentTo(ALICE_PHONE)) ? "111111" : "000000";

        assertEquals(StandInAccountService.WRONG_SMS_CODE,
                config.cancleUser(ALICE_PHONE, reqId, wrong).blockingFirst().getResult().getReturnCode());
        // A refused code must leave no application behind.
        assertNull(accounts.getCancelReason(ALICE));
    }

    @Test
    public void mainTrustDeviceIsKnownAndAnotherDeviceTakenOffline() throws Exception {
        // The resource of the app's own connection; marking it as alice's main device makes this
        // client the master device.
        String resource = XMPPConnectionManager.getInstance().getConnection().getUser().getResourceOrEmpty().toString();
        accounts.setMainDevice(ALICE, resource);
        // Two more devices are online; one is taken offline below, and the other shows that only
        // the chosen one went.
        accounts.deviceOnline(ALICE, "pad-3");
        accounts.deviceOnline(ALICE, "phone-2");
        AppConfigManager config = AppConfigManager.getInstance();

        // The query is answered asynchronously and sets isMasterDevice, so the test waits for the
        // flag before taking another device offline.
        config.queryMasterDevice();
        waitFor(() -> config.isMasterDevice);
        assertEquals(0, config.offLineDevice("pad-3").blockingFirst().getResult().getReturnCode());

        // Of the devices marked online, only phone-2 may remain.
        assertEquals(new TreeSet<>(Collections.singleton("phone-2")), accounts.getOnlineDevices(ALICE));
    }

    @Test
    public void securityPasscodeIsSetBeforeSecureModeOpens() throws Exception {
        // -1 marks "no answer yet"; the callback sets a result of at least 0.
        AtomicInteger result = new AtomicInteger(-1);

        // Asks to open safe mode with passcode "2468"; the server must first store the passcode
        // and then open secure mode.
        AKeyManager.getInstance().verifySecurityCode(null, "akey.passcode.secmode", "2468",
                Akeychat.SecurityOperate.OpenSafeMode, result::set);
        waitFor(() -> result.get() >= 0);

        assertEquals(AKeyManager.RESULT_OPENED, result.get());
        Akeychat.SetSecurityPasscode passcode = accounts.getSecurityPasscode(ALICE);
        // The server keeps the passcode as the MD5 of the digits, not as the digits.
        assertEquals(Md5Utils.MD5Encode("2468"), passcode.getPasscode());
        assertEquals("on", passcode.getSecuritySwitch());
        assertTrue(secureMode.isOpen(ALICE));
    }

    @Test
    public void privacySwitchesReachTheServer() throws Exception {
        // The controller is kept so that the activity can be taken through pause, stop and destroy
        // at the end.
        ActivityController<PrivacySettingActivity> controller = Robolectric.buildActivity(PrivacySettingActivity.class).setup();
        PrivacySettingActivity screen = controller.get();
        AKSwitchBtn readReceipts = screen.findViewById(R.id.common_msg_recepits_toggle_btn);
        AKSwitchBtn searchAsimId = screen.findViewById(R.id.search_asim_btn_me);
        // Each switch is flipped from its current state, so the test changes something whatever
        // state the screen starts in.
        boolean receipts = !readReceipts.isChecked();
        boolean searchable = !searchAsimId.isChecked();

        readReceipts.setChecked(receipts);
        searchAsimId.setChecked(searchable);
        // Waits for both effects: the local search flag and the read-receipts property on the
        // server, which is stored as "true" or "false".
        waitFor(() -> AppConfigManager.getInstance().getSearchAsimId() == searchable
                && String.valueOf(receipts).equals(accounts.getProperty(ALICE, "sendRecvReadReceipts")));

        // Only the asim-id search switch was sent; the phone search switch was never set, so the
        // server has none.
        assertEquals(searchable ? "on" : "off", accounts.getSearchSwitch(ALICE, "akeyidsearch"));
        assertNull(accounts.getSearchSwitch(ALICE, "phonesearch"));
        assertEquals(receipts, readReceipts.isChecked());
        controller.pause().stop().destroy();
    }

    @Test
    public void pushStatusOfAContactReachesTheServer() throws Exception {
        // bob must be among alice's contacts for the chat-setting screen to show him; tearDown
        // removes him again.
        User bob = new User("bob");
        bob.setJID("bob@" + DOMAIN);
        UserManager.getInstance().addOneUserIntoContacters(bob);
        // The screen finds the contact from the JID in the "aim_user" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleChatSettingActivity.class)
                .putExtra("aim_user", bob.getJID());
        SingleChatSettingActivity screen = Robolectric.buildActivity(SingleChatSettingActivity.class, intent).setup().get();

        // One click on the receive-message switch must set bob's push status on the server to
        // "close".
        screen.findViewById(R.id.mRecvMessageSwitch).performClick();
        waitFor(() -> UserManager.getInstance().getUserIncontacters(bob.getJID()).getPushStatus());

        assertEquals("close", accounts.getPushStatus(ALICE, bob.getJID()));
    }

    /** Types the new number and asks for the code, until the screen shows the code input. */
    private static void requestCode(ModifyPhoneActivity screen, String newPhone) throws Exception {
        ((EditText) screen.findViewById(R.id.kscreens_first_input)).setText(newPhone);
        // The side button asks for a code to the number typed into the first input.
        screen.findViewById(R.id.kscreens_side_button).performClick();
        TextView codeInput = screen.findViewById(R.id.kscreens_second_input);
        // The code input becoming visible shows that the request has been answered, so the caller
        // can read the code sent.
        waitFor(() -> codeInput.getVisibility() == android.view.View.VISIBLE);
    }
}
