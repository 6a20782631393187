package ak.im.sdk.manager;

import ak.application.AKApplication;
import ak.event.NeedShowHintFromServerException;
import ak.im.module.AccountInfo;
import ak.im.module.CAData;
import ak.im.module.EnterpriseConfig;
import ak.im.module.EnterpriseInfo;
import ak.im.module.Group;
import ak.im.module.GroupSpeakBean;
import ak.im.module.LanResourceData;
import ak.im.module.LoginConfig;
import ak.im.module.ReadOnlyInfo;
import ak.im.module.Role;
import ak.im.module.Server;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import ak.im.utils.StringResUtils;
import app.smack.CancelApplyCancelIQ;
import app.smack.CancelAuthDeviceIQ;
import app.smack.CancelUserApplyInfoIq;
import app.smack.CancelUserSmsCodeIQ;
import app.smack.CancelUserSubIq;
import app.smack.PasswordCheckIQ;
import app.smack.PhoneNumberChangeIQ2;
import app.smack.TranslateInfoSetIQ;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import app.AppContextHolder;
import app.StringRes2;
import brand.BrandConfig;
import ak.im.handler.ResultCallback;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import events.SecurityConfigEvent;
import locale.LanguageUtils;
import state.AppStateHolder;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.Stanza;

public class ConfigManager {
    private JSONObject countryBean;
    private CAData caData;
    private boolean useOssHost;
    private String configText;
    private String jgLicense;
    private boolean useOssHostNew;
    private String extraInfo;
    private LoginConfig loginConfig;
    private String cachedInfo;
    private String savedInfo;
    private String countryCode;
    private EnterpriseConfig enterpriseConfig;
    String boxRoot;
    private String boxMasterName;
    public AppStateHolder appStateHolder;
    private volatile ConcurrentHashMap<String, String> serverStatusMap;
    private long globalClearTime;
    private ArrayList<AccountInfo> accountInfos = new ArrayList<>();
    private boolean blacklistChanged = false;
    private HashMap<String, List<GroupSpeakBean>> groupSpeakBeans = new HashMap<>();
    private boolean encryptedMode = false;
    private byte[] keyBytes = null;
    private byte[] decryptIv = null;
    private int deviceIdHash = -1;
    String cachedValue = null;
    ArrayList<String> feedbackMasterReplyList = new ArrayList<>();
    boolean feedbackMapHadUnRead = false;
    long feedbackMapLastTime = 0L;
    private boolean needChangePattern = false;
    private boolean needChangeSecurityAnswer = false;
    private boolean needRegetLoginCode = false;
    private boolean closeNetCheck = true;
    private boolean forbitReqNotice = false;
    public AccountInfo chosenAccount = null;
    private ReadOnlyInfo readOnlyInfo = null;
    private HashMap<String, String> keyValueCache = new HashMap<>();
    private String[] pairValues = {"", ""};
    public boolean hasRegPage = false;
    @NonNull
    private ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> serverSyncMap = new ConcurrentHashMap<>();
    @NonNull
    private ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> serverSyncBackupMap = new ConcurrentHashMap<>();
    private String skipSmsCodeFlag = "";
    private int skipSmsCode = -1;
    public String patternUnlockCode = "";
    private HashSet<Integer> sensitivesMapping = new HashSet<>();
    HashMap<String, Long> blackListUploadMap = new HashMap<>();
    private String netCheckPagePath = "";
    private boolean hadClosedSipNotifyTips = false;
    private int showSipNotifyTimes = -1;
    private boolean hadGotoNotifyWeb = false;
    private boolean hadGotoNotifyWebForSip = false;
    private boolean hadGotoNotifyWebForNormal = false;
    private boolean normalMessageSwitch = true;
    private boolean sipMessageSwitch = true;
    boolean openForeground = false;
    boolean hadAutoCloseFrontTask = false;
    private boolean closeKeyboardLock = true;
    private boolean ignoreCanLeave = false;
    private boolean loginByFeedBack = false;
    private int currentFeedbackCode = 0;
    private boolean showFeedbackWarningView = true;

    /**
     * Loads the saved accounts and applies the account chosen for login, if any.
     */
    private void loadAccountInfos() {
        // Accounts are read from storage only while the in-memory list is empty. Later calls keep
        // the list as it is.
        if (accountInfos.isEmpty()) {
            String accountsJson = getMMKV().getString("carrot.chat.com", "");
            if (!TextUtils.isEmpty(accountsJson)) {
                try {
                    JSONArray array = JSON.parseArray(accountsJson);
                    Log.i("AppConfigManager", "*** account count " + array.size());
                    List list = array.toJavaList(AccountInfo.class);
                    String chosenUid = getMMKV().getString("account_uid", "");
                    AccountInfo chosen = null;
                    for (int index = 0; index < list.size(); index++) {
                        AccountInfo info = (AccountInfo) list.get(index);
                        prepareAccountInfo(info);
                        if (info.getEnterpriseInfo() == null) {
                            // Each stored account must carry a server entry, because its XMPP
                            // domain is used to build the enterprise info.
                            EnterpriseInfo enterpriseInfo = parseEnterpriseInfo(info.getEnt(), info.getEnt().getXmppDomain());
                            if (enterpriseInfo != null) {
                                if (!TextUtils.isEmpty(info.getDiscoverServerIp())) {
                                    enterpriseInfo.discoverServerIP = info.getDiscoverServerIp();
                                    // An address that already contains ":" carries its own port,
                                    // so the port stays empty. A bare address gets port 30149.
                                    if (info.getDiscoverServerIp().contains(":")) {
                                        enterpriseInfo.discoverServerPort = "";
                                    } else {
                                        enterpriseInfo.discoverServerPort = "30149";
                                    }
                                    info.setEnterpriseInfo(enterpriseInfo);
                                } else if (!TextUtils.isEmpty(enterpriseInfo.enterpriseID)) {
                                    // Falls back to the enterprise already known under that ID.
                                    // With no such entry the account has no enterprise info and is
                                    // dropped below.
                                    info.setEnterpriseInfo((EnterpriseInfo) enterpriseConfig.getmEnterpriseMap()
                                            .get(enterpriseInfo.enterpriseID));
                                }
                            }
                        }
                        // Only accounts with a discover server address are kept.
                        if (info.getEnterpriseInfo() != null
                                && !TextUtils.isEmpty(info.getEnterpriseInfo().discoverServerIP)) {
                            if (AkeyChatUtils.needClearLoginTypeForCustomized(info.getLoginType())) {
                                Log.i("AppConfigManager", "isCustomizedVersion drop account ," + info.getLoginType());
                            } else {
                                accountInfos.add(info);
                                if (!TextUtils.isEmpty(info.getUnitId()) && info.getUnitId().equals(chosenUid)) {
                                    // The chosen-login flag is read once and then reset, so it
                                    // affects a single load.
                                    blacklistChanged = getMMKV().getBoolean("is_chosen_login", false);
                                    getMMKV().putBoolean("is_chosen_login", false);
                                    Log.i("AppConfigManager", "selected account is " + chosenUid);
                                    chosen = info;
                                }
                            }
                        } else {
                            Log.i("AppConfigManager", "drop the account is base " + info);
                        }
                        // Server ID falls back to the trimmed user input, or to the discover
                        // server address when the input is empty.
                        if (TextUtils.isEmpty(info.getServerId())) {
                            String userInput = info.getEnt().getUserInput();
                            Log.i("dbgid", "account input is " + userInput);
                            info.setServerId(TextUtils.isEmpty(userInput) ? info.getEnterpriseInfo().discoverServerIP
                                    : userInput.trim());
                        }
                        Log.i("dbgid", "account id is " + info.getServerId());
                    }
                    // The chosen account is applied only after the whole list is built.
                    if (chosen != null) {
                        Log.i("dbgcode", "chosenAccount code is " + chosen.getCountryCode());
                        applyChosenAccount(chosen);
                    }
                } catch (Exception e) {
                    // Accounts added before a failure stay in the list.
                    Log.e("AppConfigManager", "get account failed ,error is " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // The chosen uid is cleared even on failure, so a selection is consumed by one
                    // load.
                    getMMKV().putString("account_uid", "");
                }
            }
        }
        System.currentTimeMillis();
        if (appStateHolder == null) {
            appStateHolder = new AppStateHolder();
        }
    }

    private void saveLoginKey(String encryptKey) {
        getMMKV().putString("2508552ad77002ba31f723145a3a8e0a", encodeServerData(encryptKey)).commit();
    }

    /**
     * 获取区号
     * @return
     */
    private String getLocalAreaCode() {
        // Reloads countryBean from the bundled country JSON on every call, as a side effect of
        // reading the area code.
        countryBean = JSON.parseObject(StringResUtils.COUNTRY_INFO_JSON);
        Resources resources = AppContextHolder.getResource();
        return ResourceUtils.getString(resources, StringRes2.local_area_code);
    }

    private void saveEncryptedPassword2(String encryptedPassword) {
        getMMKV().putString("11a63f39850a062d", encodeServerData(encryptedPassword)).commit();
    }

    /**
     * Builds a new LoginConfig each time, replacing the old one. The stored long decides which set
     * of keys is read. A value above 0 selects the hashed keys and username version 2.
     */
    private synchronized void loadLoginConfig() {
        loginConfig = new LoginConfig();
        String username;
        Server server;
        // login data saved under hashed keys
        if (getMMKV().getLong("b9810d5fec350b9ff10671205aaa63b6", -1L) > 0L) {
            encryptedMode = true;
            username = loadUsername();
            Log.i("AppConfigManager", "load uname is " + username);
            loginConfig.setUsername(username);
            loginConfig.setUserNameVersion(2);
            loginConfig.setOldUserName(username);
            loginConfig.setLoginKey(loadLoginKey());
            loginConfig.setPhone(loadPhone());
            loginConfig.setLoginCategory(getMMKV().getInt("4eef1db24e30556f9efc3673b4535ba8", BrandConfig.getDefaultLoginCategory()));
            loginConfig.setCountryCode(loadCountryCode());
            server = Server.loads(decryptedContent(getLoginDbHelper().getString("c3efa684ec28a6ccfc9ca0a1f855c479", null)));
        } else {
            username = getMMKV().getString("username", null);
            Log.i("AppConfigManager", "load nuname is " + username);
            loginConfig.setUsername(username);
            loginConfig.setOldUserName(username);
            loginConfig.setLoginKey(getMMKV().getString("login_key", null));
            loginConfig.setLoginCategory(getMMKV().getInt("login_category", BrandConfig.getDefaultLoginCategory()));
            // On the plain-key path the current countryCode field is the default when none is
            // stored.
            loginConfig.setCountryCode(getMMKV().getString("countrycode", countryCode));
            server = Server.loads(getLoginDbHelper().getString("simple_data_server_info_key", null));
        }
        loginConfig.setCountryName(getMMKV().getString("new_country_name", ""));
        loginConfig.setCountryRegion(getMMKV().getString("new_country_region", ""));
        loadSavedConfig();
        String newName = loadNewUsername();
        Log.i("AppConfigManager", "load newName is " + newName);
        // A stored new username overrides the loaded one on both paths.
        if (!TextUtils.isEmpty(newName)) {
            loginConfig.setUsername(newName);
            loginConfig.setUserNameVersion(2);
        }
        // The phone is backfilled from the originally loaded username minus its first character,
        // so "a123" gives "123".
        if (!TextUtils.isEmpty(username) && TextUtils.isEmpty(loginConfig.getPhone())) {
            savePhone(username.substring(1));
        }
        loginConfig.setServer(server);
        String uuid = getDeviceUuid();
        String savedUuid = getMMKV().getString("asim_app_uuid", null);
        Log.i("AppConfigManager", "check saved id:" + savedUuid + ",current device id:" + uuid);
        // the saved password is only valid on the device it was saved on
        if (uuid.equals(savedUuid) && !TextUtils.isEmpty(savedUuid)) {
            String password = loadPassword();
            loginConfig.setPassword(password);
            loginConfig.setEncryptedPassword(getMMKV().getString("021dfbbc5e0d8895", null));
        } else {
            loginConfig.setPassword(null);
            loginConfig.setEncryptedPassword(null);
        }
        loginConfig.setUuid(uuid);
        loginConfig.setCollect_log(getMMKV().getString("collect_log", null));
        loginConfig.setReSendCollectLogNotice(getMMKV().getString("resend_collect_log_notice", null));
        loginConfig.setComplete(false);
        loginConfig.setToken(getMMKV().getBoolean("is_login_by_token", false));
    }

    /**
     * Updates an existing CAData in place, so objects already holding caData see the new values.
     */
    private void updateCAData(String commonName, String phone, String idValue, String pinValue) {
        if (caData == null) {
            caData = new CAData(commonName, phone, idValue, pinValue);
        } else {
            caData.setName(commonName);
            caData.setPhone(phone);
            caData.setId(idValue);
            caData.setPin(pinValue);
        }
    }

    private void loadNotifySettings() {
        // The field starts at -1 and becomes 0 here when nothing was stored.
        showSipNotifyTimes = getMMKV().getInt("showSipNotifyTimes", 0);
        hadClosedSipNotifyTips = getMMKV().getBoolean("hadClosedSipNotifyTips", false);
        hadGotoNotifyWeb = getMMKV().getBoolean("hadGotoNotifyWeb", false);
        sipMessageSwitch = getMMKV().getBoolean("sipMessageSwitch", true);
        normalMessageSwitch = getMMKV().getBoolean("normalMessageSwitch", true);
        openForeground = getMMKV().getBoolean("openForeground", false);
        hadGotoNotifyWebForNormal = getMMKV().getBoolean("hadGotoNotifyWebForNormal", false);
        hadGotoNotifyWebForSip = getMMKV().getBoolean("hadGotoNotifyWebForSip", false);
        ignoreCanLeave = getMMKV().getBoolean("ignore_can_leave", false);
        loginByFeedBack = getMMKV().getBoolean("is_feedback_login", false);
        globalClearTime = getMMKV().getLong("feedback_global_clear_time", 0L);
        currentFeedbackCode = getMMKV().getInt("currentFeedbackCode", 0);
        showFeedbackWarningView = getMMKV().getBoolean("showFeedbackWarningView", true);
        hadAutoCloseFrontTask = getMMKV().getBoolean("hadAutoCloseFrontTask", false);
        useOssHost = getMMKV().getBoolean("useOssHost", true);
        useOssHostNew = getMMKV().getBoolean("useOssHostNew", true);
        String jsonString = getMMKV().getString("lanResourceData", "");
        Log.d("AppConfigManager", "dbgdbgNewLan json is " + jsonString);
        // JSON that fails to parse is only logged, and the previous resource data is kept.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                setLanResourceDatas(JSON.parseArray(jsonString, LanResourceData.class));
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("AppConfigManager", "dbgdbgNewLan json failed:" + e.getMessage());
            }
        }
    }

    /**
     * Rewrites the stored blacklist upload map as one JSON object, replacing the previous value.
     */
    private void saveBlackListToUpload() {
        JSONObject object = new JSONObject();
        for (String key : blackListUploadMap.keySet()) {
            object.put(key, blackListUploadMap.get(key));
        }
        getLoginDbHelper().putString("need_upload_black_list", object.toJSONString());
    }

    private static Akeychat.CancelUserApplyCancelResponse parseCancelApplyCancelResponse(Stanza stanza) throws Exception {
        // Throws ClassCastException when the reply is not a CancelApplyCancelIQ. The same holds
        // for the other parse helpers.
        return ((CancelApplyCancelIQ) stanza).getmResponse();
    }

    private static Akeychat.CancelUserSmscodeResponse parseCancelUserSmsCodeResponse(Stanza stanza) throws Exception {
        return ((CancelUserSmsCodeIQ) stanza).getmResponse();
    }

    /**
     * Makes the account the current login. Every field is set before the login and enterprise
     * configs are saved, and the server ID is set last.
     */
    private synchronized void applyChosenAccount(AccountInfo info) {
        setPwdSaveValidDate(info.getSavePwdTag());
        setAccountPwdTagWithData(info);
        loginConfig.setServer(info.getEnt());
        loginConfig.setUsername(info.getUnitId());
        loginConfig.setPassword(info.getPwd());
        // The phone is saved only for phone logins. The category set here stays unless the account
        // carries a login type of 0 or more.
        if (info.isUserPhone()) {
            loginConfig.setLoginCategory(1);
            savePhone(info.getPhone());
        } else {
            loginConfig.setLoginCategory(2);
        }
        if (info.getLoginType() >= 0) {
            loginConfig.setLoginCategory(info.getLoginType());
        }
        // The login key is always the account phone, whatever the category.
        loginConfig.setLoginKey(info.getPhone());
        // The enterprise is added before it is made current. The timestamp is then set on the
        // current entry.
        enterpriseConfig.addOneEnterpriseInfo(info.getEnterpriseInfo());
        enterpriseConfig.setCurrentEnterprise(info.getEnterpriseInfo());
        enterpriseConfig.getCurrentEnterpriseInfo().chooseTimestamp = System.currentTimeMillis();
        if (!TextUtils.isEmpty(info.getCountryCode())) {
            if (!TextUtils.isEmpty(info.getCountryName()) && !TextUtils.isEmpty(info.getCountryRegion())) {
                setCountryDate(info.getCountryCode(), info.getCountryName(), info.getCountryRegion());
            } else {
                List<String> countryDate = AKApplication.getCountryDate(info.getCountryCode());
                // Needs at least three entries from getCountryDate. Entry 0 is the name and entry
                // 2 is the region.
                setCountryDate(info.getCountryCode(), countryDate.get(0), countryDate.get(2));
            }
        }
        setOneKeyLogin(info.isOneKeyLogin());
        saveLoginConfig();
        saveEnterpriseConfig();
        setServerId(info.getServerId());
    }

    private static Akeychat.CancelAuthDeviceResponse parseCancelAuthDeviceResponse(Stanza stanza) throws Exception {
        return ((CancelAuthDeviceIQ) stanza).getmResponse();
    }

    private void setJgLicense(String license) {
        jgLicense = license;
    }

    private static Akeychat.CancelUserSubResponse parseCancelUserSubResponse(Stanza stanza) throws Exception {
        return ((CancelUserSubIq) stanza).getmResponse();
    }

    /**
     * Uploads the app lock settings; on failure either reloads the local settings or saves them anyway.
     */
    private void uploadAppLockConfig(boolean reloadOnFailure) {
        getInstance().uploadSecurityConfig(new ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    ConfigManager.this.saveSecurityConfig();
                } else if (reloadOnFailure) {
                    ConfigManager.getInstance().loadSecurityConfig();
                    EventBus.getDefault().post(new SecurityConfigEvent());
                } else {
                    ConfigManager.this.saveSecurityConfig();
                }
            }
        }, "appLock");
    }

    private static Akeychat.PhoneNumberChangeSubResponse parsePhoneNumberChangeResponse(Stanza stanza) throws Exception {
        return ((PhoneNumberChangeIQ2) stanza).getMResponse();
    }

    /**
     * Sends the IQ directly and blocks for the reply. Return code 0 syncs the session translate
     * info and yields the literal "success". Any other code yields the server's description.
     */
    private static String changeRcvTranslateLanToServer(String language) throws Exception {
        Akeychat.TranslateInfoSetReponse mResponse = ((TranslateInfoSetIQ) XMPPConnectionManager.Companion.getInstance()
                .sendIQDirectly(new TranslateInfoSetIQ(language))).getMResponse();
        Log.i("AppConfigManager", "changeRcvTranslateLanToServer:" + mResponse.toString());
        if (mResponse.getResult().getReturnCode() == 0) {
            SyncManager.getSingleton().syncSessionTranslateInfo(mResponse.getTransSyncResponse(), -1L);
            return "success";
        }
        return mResponse.getResult().getDescription();
    }

    private static Akeychat.PasswordCheckResponse parsePasswordCheckResponse(Stanza stanza) throws Exception {
        return ((PasswordCheckIQ) stanza).getMResponse();
    }

    /**
     * Emits the server once and then completes. A server that is null or not effective ends the
     * stream with an error carrying a login hint.
     */
    private static void emitServer(String serverJson, ObservableEmitter emitter) throws Exception {
        Server server = Server.loads(serverJson);
        if (server != null && server.isEffective()) {
            emitter.onNext(server);
            emitter.onComplete();
        } else {
            emitter.onError(new NeedShowHintFromServerException(ResourceUtils.getString(AppContextHolder.getResource(),
                    StringRes2.login_failed_hint_7), true));
        }
    }

    public Observable<Akeychat.CancelUserApplyCancelResponse> CancelCancelUser() {
        return XMPPConnectionManager.Companion.getInstance().sendIQWithRx(new CancelApplyCancelIQ())
                .map(stanza -> parseCancelApplyCancelResponse(stanza));
    }

    /**
     * Checks whether a message may be sent in a group under its speak frequency limit.
     */
    public boolean CheckGroupSpeakBeans(GroupSpeakBean bean, boolean checkLimit, boolean addBean) {
        Group groupBySimpleName = GroupManager.getInstance()
                .getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(bean.getGroupName()));
        if (groupBySimpleName == null) {
            Log.i("CheckGroupSpeakBeans", "group is null " + bean.getGroupName());
            return true;
        }
        int limit = -1;
        // Frequency 0 means the group sets no limit of its own. The user's role limit then
        // applies, and it binds owners and managers too.
        if (groupBySimpleName.getSpeakFrenquency() == 0) {
            Role userMeRole = RoleManager.getInstance().getUserMeRole();
            if (userMeRole == null) {
                Log.i("CheckGroupSpeakBeans", "my role is null");
                return true;
            }
            if (userMeRole.isAllow_role_send_message_limit()) {
                String role_send_message_limit = userMeRole.getRole_send_message_limit();
                try {
                    // A role limit that does not parse, or is negative, leaves limit at -1. That
                    // counts as unlimited below.
                    limit = Integer.valueOf(role_send_message_limit);
                } catch (Exception e) {
                    Log.e("AppConfigManager", "CheckGroupSpeakBeans error is " + e.getMessage());
                }
            }
            if (limit < 0) {
                Log.i("CheckGroupSpeakBeans", "group is no speakFrenquency ");
                // With no limit in force, beans kept from earlier checks for this group are
                // dropped.
                groupSpeakBeans.remove(bean.getGroupName());
                return true;
            }
        }
        if (groupBySimpleName.getSpeakFrenquency() == 3) {
            Log.i("CheckGroupSpeakBeans", "group is no limit " + bean.getGroupName());
            return true;
        }
        // Owners and managers are exempt only when the group sets its own frequency.
        if (groupBySimpleName.getSpeakFrenquency() != 0
                && groupBySimpleName.isOwnerOrManager(UserManager.getInstance().getUserMe().getJID())) {
            Log.i("CheckGroupSpeakBeans", "group is manager " + bean.getGroupName());
            return true;
        }
        // With no bean list known for the group yet, its frequency is queried from the server. The
        // check below still runs against the current map.
        if (checkLimit && !groupSpeakBeans.containsKey(bean.getGroupName())) {
            ArrayList<String> list = new ArrayList<>();
            list.add(SessionManager.getInstance().getAKSession(bean.getGroupName()).getSessionId());
            queryGroupFrequency(list);
        }
        // A group's own frequency overrides the role limit. Frequency 1 allows 10 messages per
        // window, and any other non-zero value allows 5. Frequency 0 keeps the role limit found
        // above.
        if (limit < 0 || groupBySimpleName.getSpeakFrenquency() != 0) {
            if (groupBySimpleName.getSpeakFrenquency() == 1) {
                limit = 10;
            } else {
                limit = 5;
            }
        }
        Log.i("CheckGroupSpeakBeans",
                "group is " + groupBySimpleName.getName() + " ,time is " + limit + ",bean group name is "
                + bean.getGroupName());
        // Beans are recorded only when the map already holds a list for this group. This method
        // never creates one.
        if (groupSpeakBeans.containsKey(bean.getGroupName())) {
            List<GroupSpeakBean> list = groupSpeakBeans.get(bean.getGroupName());
            if (list != null && list.size() > 0) {
                Log.i("AppConfigManager",
                        "CheckGroupSpeakBeans groupSpeakBeans size is " + list.size() + ",limitedSize is " + limit);
                boolean found = false;
                // The first bean's time marks the current window. A bean with another time starts
                // a new window by clearing the list.
                if (list.get(0).getTime().equals(bean.getTime())) {
                    // For example, with frequency 1 and 10 beans already in this window, a checked
                    // send is refused.
                    if (list.size() >= limit && checkLimit) {
                        return false;
                    }
                    if (!checkLimit) {
                        for (GroupSpeakBean savedBean : list) {
                            if (bean.getMessageUid().equals(savedBean.getMessageUid())) {
                                // The saved instance replaces the argument so the removal below
                                // takes out the stored object.
                                bean = savedBean;
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            list.remove(bean);
                        }
                    }
                } else {
                    Log.i("AppConfigManager", "CheckGroupSpeakBeans bean time is " + bean.getTime());
                    list.clear();
                }
            }
            if (addBean) {
                list.add(bean);
            }
        }
        return true;
    }

    /**
     * Uses the stored page only when a path is set and that file exists. Otherwise it uses the
     * bundled asset. The language is appended either way, for example "?lang=en".
     */
    public String NetErrorHintWeb() {
        return (!netCheckPagePath.isEmpty() && new File(netCheckPagePath).exists() ? netCheckPagePath
                : "file:///android_asset/netcheckpage.html") + "?lang=" + LanguageUtils.getLanguage();
    }

    public Observable<Stanza> QueryCancelUser() {
        return XMPPConnectionManager.Companion.getInstance().sendIQWithRx(new CancelUserApplyInfoIq());
    }

    public Observable<Akeychat.CancelUserSmscodeResponse> QueryCancleUserSms() {
        return XMPPConnectionManager.Companion.getInstance().sendIQWithRx(new CancelUserSmsCodeIQ())
                .map(stanza -> parseCancelUserSmsCodeResponse(stanza));
    }

    /**
     * Puts the account first in the list, replacing an older entry of the same account.
     */
    public void addAccount(AccountInfo info) {
        if (TextUtils.isEmpty(info.getUnitId().trim())) {
            return;
        }
        int existingIndex = -1;
        for (int index = 0; index < accountInfos.size(); index++) {
            AccountInfo saved = accountInfos.get(index);
            // && binds tighter than ||. An entry matches on the same unit ID, or on the same
            // enterprise ID together with the same phone. Only the first match is removed.
            if (info.getUnitId().equals(saved.getUnitId()) || saved.getEnt().getEnterpriseId()
                    .equals(info.getEnt().getEnterpriseId()) && saved.getPhone().equals(info.getPhone())) {
                existingIndex = index;
                break;
            }
        }
        if (existingIndex >= 0) {
            accountInfos.remove(existingIndex);
        }
        // A save-password tag of 0 means the password is not kept.
        if (info.getSavePwdTag() == 0) {
            info.setPwd("");
        }
        accountInfos.add(0, info);
    }
}
