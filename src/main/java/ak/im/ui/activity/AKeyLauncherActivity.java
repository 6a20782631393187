package ak.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ak.application.AKApplication;
import ak.im.handler.ReJoinAllGroupHandler;
import ak.im.module.AKCDiscoverInstance;
import ak.im.module.AccountInfo;
import ak.im.module.Server;
import ak.im.module.ServerNetInfo;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.IntentManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.view.AccountListAdapter;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Log;
import ak.im.utils.OneKeyLoginUtils;
import ak.push.AKPushManager;
import ak.view.AKeyDialog;
import app.approval.details.LoginPresenter;
import app.smack.AKLoginException;
import app.smack.AKSASLMechanism;
import app.event.CheckTransformEvent;
import app.event.LoginTypeHolder;
import app.smack.LoginErrorInfo;
import carrot.chat.com.R;
import contract.LoginContract;
import crypto.Md5Utils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import observer.ResultObserver;
import ui.LoginView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The app's launcher and sign-in screen. A signed-in app goes straight on to MainActivity, which
 * gets the caller's intent under "enter_main_activity_purpose_key". Otherwise the stored login of
 * AppConfigManager signs in through XMPPConnectionManager (at discovery's best access node);
 * without one the login form shows, with the saved accounts and, where the server allows it, the
 * carrier's one-key login, and it leads on to choosing the server (NewChooseEnterpriseActivity),
 * signing up (InputPhoneActivity; a finished sign-up signs in, LoginTypeHolder) and resetting the
 * password (ResetPasswordActivity). Refused sign-ins are explained by LoginPresenter.
 */
public class AKeyLauncherActivity extends OldActivity implements LoginView {
    private static final String TAG = "AKeyLauncherActivity";
    /** AccountInfo's login category of a phone number; other keys are account ids. */
    private static final int LOGIN_CATEGORY_PHONE = 1;
    private static final int LOGIN_CATEGORY_ACCOUNT = 2;
    /** The category of a phone number verified by the carrier (one-key login). */
    private static final int LOGIN_CATEGORY_PHONE_AUTO = 3;
    /** The login type of a sign-in the user asked for (LoginTypeHolder's types). */
    private static final String LOGIN_TYPE_MANUAL = "manual_login";

    private Intent purpose;
    private EditText loginKeyEdit;
    private EditText passwordEdit;
    private List<AccountInfo> accounts;
    private ListPopupWindow accountPopup;
    private PhoneNumberAuthHelper authHelper;
    private LoginContract loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        purpose = getIntent().getParcelableExtra("enter_main_activity_purpose_key");
        // A tapped push notification (AKPushManager) names the message to open; the home screen opens it.
        if (getIntent().hasExtra("asim_message_type")) {
            IntentManager.getSingleton().handleIntent(this, getIntent().getStringExtra("asim_message_type"),
                    JSON.parseObject(getIntent().getStringExtra("asim_message_body")));
        }
        if (AKApplication.isAppHadLogin()) {
            enterMainActivity();
            return;
        }
        setContentView(R.layout.activity_akey_launcher);
        EventBusHelper.register(this);
        loginPresenter = new LoginPresenter(this);
        AppConfigManager config = AppConfigManager.getInstance();
        findViewById(R.id.launcher_server).setOnClickListener(v -> AkeyChatUtils.startChooseEnterpriseActivity(this, null));
        findViewById(R.id.launcher_sign_up).setOnClickListener(v -> AkeyChatUtils.startInputPhoneActivity(getIBaseActivity(), null));
        findViewById(R.id.launcher_reset_password).setOnClickListener(v -> startActivity(new Intent(this, ResetPasswordActivity.class)));
        loginKeyEdit = findViewById(R.id.launcher_login_key);
        passwordEdit = findViewById(R.id.launcher_password);
        loginKeyEdit.setText(config.getLoginKey());
        findViewById(R.id.launcher_login).setOnClickListener(this::onLoginClick);

        accounts = new ArrayList<>();
        for (AccountInfo info : config.getAccountInfos()) {
            if (!TextUtils.isEmpty(info.getPhone())) {
                accounts.add(info);
            }
        }
        accountPopup = new ListPopupWindow(this);
        accountPopup.setAnchorView(loginKeyEdit);
        accountPopup.setAdapter(new AccountListAdapter(accounts, this));
        accountPopup.setOnItemClickListener((parent, view, position, id) -> onAccountChosen(position));
        findViewById(R.id.launcher_accounts).setOnClickListener(v -> {
            if (!accounts.isEmpty()) {
                accountPopup.show();
            }
        });

        authHelper = PhoneNumberAuthHelper.getInstance(this, OneKeyLoginUtils.getTokenResultListener(new WeakReference<>(this)));
        if (hasStoredLogin(config)) {
            signIn("", false);
        } else {
            OneKeyLoginUtils.startOneLogin(this, authHelper);
        }
    }

    /** The server may have been chosen meanwhile. */
    @Override
    protected void onResume() {
        super.onResume();
        TextView serverView = findViewById(R.id.launcher_server);
        Server server = AppConfigManager.getInstance().getServer();
        if (serverView != null) {
            serverView.setText(server == null ? getString(R.string.launcher_choose_server)
                    : getString(R.string.login_server_id) + server.getEnterpriseId());
        }
    }

    /** A finished sign-up stored its login: sign in with it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginTypeHolder holder) {
        if (LoginTypeHolder.isAutoLogin(holder.getLoginType())) {
            loginKeyEdit.setText(AppConfigManager.getInstance().getLoginKey());
            signIn(holder.getLoginType(), false);
        }
    }

    private static boolean hasStoredLogin(AppConfigManager config) {
        return config.getServer() != null
                && !TextUtils.isEmpty(config.getPassword())
                && (!TextUtils.isEmpty(config.getUsername()) || !TextUtils.isEmpty(config.getLoginKey()));
    }

    /** A saved account with its password signs in at once; without one its key fills the form. */
    private void onAccountChosen(int position) {
        AccountInfo info = accounts.get(position);
        accountPopup.dismiss();
        loginKeyEdit.setText(info.getPhone());
        passwordEdit.setText("");
        if (TextUtils.isEmpty(info.getPwd())) {
            return;
        }
        AppConfigManager config = AppConfigManager.getInstance();
        config.setOneKeyLogin(false);
        config.setLoginKey(info.getPhone());
        config.setLoginCategory(info.isUserPhone() ? LOGIN_CATEGORY_PHONE : LOGIN_CATEGORY_ACCOUNT);
        config.setUsername(info.getUnitId());
        config.setPassword(info.getPwd());
        signIn(LOGIN_TYPE_MANUAL, true);
    }

    private void onLoginClick(View v) {
        String loginKey = loginKeyEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            getIBaseActivity().showToast(R.string.passwd_not_null);
            return;
        }
        AppConfigManager config = AppConfigManager.getInstance();
        config.setOneKeyLogin(false);
        if (!loginKey.equals(config.getLoginKey())) {
            // The user name of another account must not go with this key.
            config.setUsername("");
        }
        config.setLoginKey(loginKey);
        config.setLoginCategory(TextUtils.isDigitsOnly(loginKey) ? LOGIN_CATEGORY_PHONE : LOGIN_CATEGORY_ACCOUNT);
        // The login password is the MD5 of what the user typed, as a sign-up stores it.
        config.setPassword(Md5Utils.MD5Encode(password));
        signIn(LOGIN_TYPE_MANUAL, true);
    }

    /**
     * Connects to the current server and signs in with the stored login, off the main thread.
     * loginType and manual tell the server how the sign-in came about ("" and false: the app
     * signs in by itself with the stored login).
     */
    private void signIn(String loginType, boolean manual) {
        AppConfigManager config = AppConfigManager.getInstance();
        if (config.getServer() == null) {
            getIBaseActivity().showToast(R.string.launcher_choose_server);
            return;
        }
        getIBaseActivity().showPGDialog(R.string.please_wait);
        AKSASLMechanism.initContext(getApplicationContext(), AKSASLMechanism.LoginConfig2.newBuilder()
                .setResource(config.getResource())
                .setVersion(config.getVersion())
                .setAccessToken(config.getAccessToken())
                .setLoginType(loginType)
                .setIsManualLogin(manual));
        Observable.fromCallable(this::connectAndLogin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean ok) {
                        getIBaseActivity().dismissPGDialog();
                        onSignedIn();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        getIBaseActivity().dismissPGDialog();
                        onSignInFailed(e);
                    }
                });
    }

    private Boolean connectAndLogin() throws Exception {
        AppConfigManager config = AppConfigManager.getInstance();
        XMPPConnectionManager xmpp = XMPPConnectionManager.getInstance();
        Server server = config.getServer();
        // Discovery's XMPP access node of the server, else its best one, when it found one (a
        // server chosen on a fresh install is discovered now); else the xmpp domain.
        AKCDiscoverInstance discovered = AKCDiscoverInstance.queryDiscoverInstanceBy(server.getEnterpriseId());
        if (discovered == null) {
            server = config.startDiscover(server.getEnterpriseId(), false, true).blockingFirst();
            discovered = AKCDiscoverInstance.queryDiscoverInstanceBy(server.getEnterpriseId());
        }
        ServerNetInfo node = discovered == null || discovered.getServer_net_info().size() <= discovered.getBestAccessServerNetInfo()
                ? null : discovered.getServer_net_info().get(discovered.getBestAccessServerNetInfo());
        for (ServerNetInfo each : discovered == null ? new ArrayList<ServerNetInfo>() : discovered.getServer_net_info()) {
            node = "xmpp".equals(each.getNode_type()) ? each : node;
        }
        if (node != null && !TextUtils.isEmpty(node.getHost()) && node.getPort() > 0) {
            xmpp.connect(server, node.getHost(), node.getPort());
        } else {
            xmpp.connect(server);
        }
        String username = TextUtils.isEmpty(config.getUsername()) ? config.getLoginKey() : config.getUsername();
        xmpp.login(this, username, config.getPassword(), config.getResource());
        SyncManager.getSingleton().syncAllInfoAfterSignIn();
        // The new connection is in none of my rooms yet: it enters all of them.
        MessageManager.getInstance().addDBHandler(new ReJoinAllGroupHandler());
        UserManager.getInstance().loadFriends();
        // A push token that came before the sign-in is sent to the server now.
        AKPushManager.Companion.getInstance().maybeRegisterPushToServer();
        return true;
    }

    private void onSignedIn() {
        Log.i(TAG, "signed in");
        AppConfigManager config = AppConfigManager.getInstance();
        config.saveLoginConfig();
        config.saveLoginKeyAndCategory();
        // The signed-in account is kept among the saved accounts (settings -> change account).
        config.addCurrentLoginAccount();
        config.loadPrivacyConfig();
        AKApplication.setAppHadLogin(true);
        config.loadLicenseInfoFromServer();
        config.queryMasterDevice();
        // A transform that an earlier run left unfinished: the home screen asks whether to go on.
        if (!TextUtils.isEmpty(config.getMMKV().getString(config.transFormTableKey(), ""))) {
            EventBusHelper.sendEventStick(new CheckTransformEvent());
        }
        enterMainActivity();
    }

    private void onSignInFailed(Throwable e) {
        if (e instanceof AKLoginException) {
            AKLoginException loginException = (AKLoginException) e;
            loginPresenter.handleLoginResult(new LoginErrorInfo(loginException.errorCode, loginException, loginException.des));
        } else {
            showLoginResultDialog(getString(R.string.login_failed_hint_7), 0);
        }
    }

    private void enterMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        if (purpose != null) {
            intent.putExtra("enter_main_activity_purpose_key", purpose);
        }
        startActivity(intent);
        finish();
    }

    /**
     * The carrier verified the phone number: ret is its JSON with the token, which the one-key
     * sign-in sends as phone_autoauth_token.
     */
    public void onTokenSuccess(String ret) {
        authHelper.quitLoginPage();
        JSONObject result = JSON.parseObject(ret);
        String token = result == null ? null : result.getString("token");
        if (TextUtils.isEmpty(token)) {
            Log.w(TAG, "one-key login without token:" + ret);
            return;
        }
        AppConfigManager config = AppConfigManager.getInstance();
        config.setOneKeyLogin(true);
        config.setLoginCategory(LOGIN_CATEGORY_PHONE_AUTO);
        config.patternUnlockCode = "one_key_login_name";
        config.sessionKey = token;
        signIn(LOGIN_TYPE_MANUAL, true);
    }

    /** No one-key login (not available or refused): the login form stays. */
    public void onTokenFailed(String ret) {
        Log.i(TAG, "one-key login failed:" + ret);
        authHelper.quitLoginPage();
    }

    /**
     * Asks whether the saved account of the row is to be removed from the list; on confirm it is
     * deleted from AppConfigManager's accounts and the row goes.
     */
    public void showDialog(AccountListAdapter adapter, int position) {
        AccountInfo info = accounts.get(position);
        AKeyDialog dialog = new AKeyDialog(this);
        dialog.setTip(getString(R.string.account_delete_dialog))
                .setPositiveButton(getString(R.string.confirm), v -> {
                    dialog.dismiss();
                    AppConfigManager.getInstance().deleteAccount(info);
                    accounts.remove(info);
                    adapter.notifyDataSetChanged();
                    if (accounts.isEmpty()) {
                        accountPopup.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), v -> dialog.dismiss())
                .show();
    }

    @Override
    public void showLoginResultDialog(String tip, int code) {
        getIBaseActivity().showAlertDialog(tip);
    }

    @Override
    public void showLoginResultDialogHasDetailErrorInfo(AKLoginException exception, int code) {
        String detail = AKLoginException.getStr(exception);
        getIBaseActivity().showAlertDialog(TextUtils.isEmpty(detail) ? exception.des : exception.des + "\n" + detail);
    }

    @Override
    public void showUpgradeHintDialog(String hint) {
        getIBaseActivity().showAlertDialog(hint);
    }

    @Override
    public void dismissLoginResultDialog() {
        getIBaseActivity().dismissAlertDialog();
    }

    @Override
    protected void onDestroy() {
        if (loginPresenter != null) {
            loginPresenter.destroy();
            EventBusHelper.unregister(this);
        }
        super.onDestroy();
    }
}
