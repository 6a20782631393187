package ak.im.sdk.manager;

import ak.im.module.AKBot;
import ak.im.module.AKCDiscoverGlobal;
import ak.im.module.EnterpriseConfig;
import ak.im.module.GroupSpeakBean;
import ak.im.module.LoginConfig;
import ak.im.module.PrivacyConfig;
import ak.im.module.ReadOnlyInfo;
import ak.im.module.ReportBean;
import ak.im.module.RequestSignUpResult;
import ak.im.module.ResetPwdData;
import ak.im.module.SecurityConfig;
import ak.im.module.Server;
import ak.im.module.SupportTranslateLanInfo;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import app.smack.StopAiBotIQ;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import com.google.gson.JsonArray;
import com.view.akcsensitiveutils.AKCSensitiveUtils;
import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import api.AKApiClient;
import api.SignUpVerifyResult;
import ak.im.handler.ResultCallback;
import observer.ResultObserver;

/**
 * Holds server, login, privacy and security settings in memory. Some setters also persist their
 * value to the simple_data table, to MMKV or through the login database helper; the rest last only
 * for the process.
 */
public class ConfigManager {

    private long silentModeStartTime;

    private ReportBean reportBean;

    private long silentModeEndTime;

    private String serverStatus;

    private long utcOffset;

    private transient long pwdSetDate;

    private Akeychat.Workspace workspace;

    private RequestSignUpResult reqSignUpResult;

    private List<String> sensitiveWords;

    private ResetPwdData resetPwdData;

    private String userNameFromIntent;

    private String passwordFromIntent;

    private boolean useOssHost;

    private Akeychat.LicenseInfo licenseInfo;

    private String jgLicense;

    private boolean useOssHostNew;

    private List<GroupSpeakBean> groupSpeakBeans;

    private LoginConfig loginConfig;

    private PrivacyConfig privacyConfig;

    private String blacklistEnterpriseKey;

    private EnterpriseConfig enterpriseConfig;

    private SecurityConfig securityConfig;

    String baseURLOfServer;

    private String serverId;

    /**
     * Volatile so that a map created in updateServerStatus by one thread is seen by other threads
     * without taking the ConfigMarker lock. It stays null until the first status update.
     */
    private volatile ConcurrentHashMap<String, String> serverStatusMap;

    private boolean supportABKey = false;

    private boolean scanning = false;

    private boolean signUp = false;

    private boolean skipCalculatorLockByNotice = false;

    private boolean showNumberToFriendBySystem = false;

    private boolean searchUserByPhoneSystem = true;

    private boolean publicDisplayMucroomCount = false;

    private int maxMemberCount = 2000;

    private boolean supportPlainMode = true;

    private boolean supportFileSend = true;

    private boolean supportWorkflow = false;

    private boolean supportDLP = false;

    private boolean supportRedPacket = false;

    private boolean supportGroupReceipt = true;

    private boolean supportBurnFeature = true;

    private boolean supportGroupWatermark = false;

    private boolean supportCA = false;

    private boolean supportNews = false;

    private boolean supportCustomService = true;

    private boolean sign = false;

    private boolean pwdSet = false;

    private int oldAppVersion = 0;

    private int preVersionCodeForSettingDialog = 0;

    private String tempPic = "";

    private byte[] keyBytes = null;

    long feedbackMapLastTime = 0L;

    private boolean showAddress = false;

    private boolean trafficLimitDownLoad = false;

    private int serverMode = 0;

    private int singleChatMessageStoreDay = -1;   //单聊消息的存储周期

    private boolean singleChatMessageStoreDayForMiyun = false;

    private transient int pwdSaveCount = -1;

    private boolean apiLimited = false;

    private ReadOnlyInfo readOnlyInfo = null;

    private int userVisibleDay = -1;

    private boolean userVisibleForMiyun = false;

    private boolean closePushWhenDesktopActive = true;

    private String[] tempServerInfo = {"", ""};

    @NonNull
    private ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> friendServers = new ConcurrentHashMap<>();

    private List<String> sensitiveWords2 = new ArrayList<>();

    private HashSet<Integer> sensitivesMapping = new HashSet<>();

    private String uriForWeb = "";

    JSONArray needUploadBlacklist = new JSONArray();

    HashMap<String, Long> blackListTimestamps = new HashMap<>();

    private boolean testId = false;

    boolean successForPush = false;

    private long warningTipsTime = -1L;

    private int showSipNotifyTimes = -1;

    private boolean sipMessageSwitch = true;

    String serverVersion = "";

    public boolean debugEnabled = false;

    //临时token
    private String tempToken = "";

    private boolean showFeedbackWarningView = true;

    private String rcvTranslateLan = "";

    private boolean supportTranslate = false;

    private List<SupportTranslateLanInfo> supportTranslateLanList = new ArrayList<>();

    @Deprecated
    private SharedPreferences enterprisePrefs;

    @Deprecated
    private SharedPreferences oldDataPrefs;

    // 仅用作创建serverStatusMap时的锁
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfigMarker {
    }

    /**
     * These privacy setters require privacyConfig to be loaded first. They synchronize on this
     * instance, alongside the other config writers.
     */
    public synchronized void setPrivacyRecvAndReadSwitch(boolean enable) {
        privacyConfig.setRecvAndReadReceipts(enable);
    }

    public synchronized void setPrivacySearchAsimId(boolean enable) {
        privacyConfig.setSearchAsimIds(enable);
    }

    public synchronized void setPrivacySearchPhoneNum(boolean enable) {
        privacyConfig.setSearchPhoneNums(enable);
    }

    public synchronized void setPrivacyShowSwitch(boolean enable) {
        privacyConfig.setShowReceipts(enable);
    }

    public void setPublicDisplayMucroomCount(boolean publicDisplayMucroomCount) {
        this.publicDisplayMucroomCount = publicDisplayMucroomCount;
    }

    public synchronized void setPublicSwitch(boolean enable) {
        privacyConfig.setPublicSwitch(enable);
    }

    public void setPwdSaveValidDate(int pwdSaveValidDate) {
        pwdSaveCount = pwdSaveValidDate;
    }

    public void setPwdSetDate(long pwdSetDate) {
        this.pwdSetDate = pwdSetDate;
    }

    public void setRcvTranslateLan(String lan, boolean save) {
        // With save set, the value is also written to simple_data under "translate_lan". Otherwise
        // it lives only in memory for this process.
        if (save) {
            updateSimpleData("translate_lan", lan);
        }
        rcvTranslateLan = lan;
    }

    public void setReadOnlyInfo(String json) {
        Log.i("AppConfigManager", "readOnlyInfo json is " + json);
        readOnlyInfo = ReadOnlyInfo.loads(json);
    }

    public synchronized void setRemoteDestroyCount(long count) {
        privacyConfig.setRemoteDestroyCount(count);
    }

    public void setReportBean(ReportBean bean) {
        // toString() runs before the assignment, so a null bean throws and the previous bean stays
        // in place.
        Log.debug("AppConfigManager", bean.toString());
        reportBean = bean;
    }

    public void setReqSignUpResult(RequestSignUpResult reqSignUpResult) {
        this.reqSignUpResult = reqSignUpResult;
    }

    /**
     * Requires loginConfig to be loaded before it is called.
     */
    public synchronized void setRootPath(String rootPath) {
        loginConfig.setRootPath(rootPath);
    }

    /**
     * Requires securityConfig to be loaded before it is called.
     */
    public synchronized void setScanABKey(boolean scanABKey) {
        securityConfig.setScanABKey(scanABKey);
    }

    public synchronized void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    public void setSearchUserByPhoneSystem(boolean searchUserByPhoneSystem) {
        this.searchUserByPhoneSystem = searchUserByPhoneSystem;
    }

    public synchronized void setSecModeSwitchHide(boolean hide) {
        securityConfig.setSecModeSwitchHide(hide);
    }

    public synchronized void setSecurityAutoClose(boolean autoClose) {
        securityConfig.setAutoClose(autoClose);
    }

    public void setSensitiveWords(List<String> sensitiveWords) {
        this.sensitiveWords = sensitiveWords;
    }

    public void setSensitives(List<String> sensitives) {
        // The old list is cleared first, so this replaces rather than merges, and a null list
        // throws after the clear. Entries are lower-cased with the device's default locale, so
        // text compared against them must be lower-cased the same way.
        sensitiveWords2.clear();
        for (String word : sensitives) {
            sensitiveWords2.add(word.toLowerCase(Locale.getDefault()));
        }
    }

    public void setSensitivesMapping(HashSet<Integer> sensitivesMapping) {
        this.sensitivesMapping = sensitivesMapping;
    }

    public void setServerId(String serverId) {
        // The blank check comes before the trim, so a null or empty id is passed through
        // unchanged. Whatever getServerIdByDomain returns is kept in memory and also persisted
        // under "server_id".
        String id = this.serverId = AkeyChatUtils.getServerIdByDomain(!TextUtils.isEmpty(serverId) ? serverId.trim() : serverId);
        getMMKV().putString("server_id", id);
    }

    public void setServerMode(int serverMode) {
        this.serverMode = serverMode;
    }

    public void setServerStatus(String serverStatus) {
        this.serverStatus = serverStatus;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public void setShowAddress(boolean showAddress) {
        this.showAddress = showAddress;
    }

    public void setShowFeedbackWarningView(boolean showFeedbackWarningView) {
        this.showFeedbackWarningView = showFeedbackWarningView;
        // Also persisted to MMKV under the same name as the field.
        getMMKV().putBoolean("showFeedbackWarningView", showFeedbackWarningView);
    }

    public void setShowNumberToFriendBySystem(boolean showNumberToFriendBySystem) {
        this.showNumberToFriendBySystem = showNumberToFriendBySystem;
    }

    public void setShowSipNotifyTimes(int showSipNotifyTimes) {
        this.showSipNotifyTimes = showSipNotifyTimes;
        getMMKV().putInt("showSipNotifyTimes", showSipNotifyTimes);
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    public void setSignUp(boolean signUp) {
        this.signUp = signUp;
    }

    public void setSilentModeEndTime(long silentModeEndTime) {
        this.silentModeEndTime = silentModeEndTime;
    }

    public void setSilentModeStartTime(long silentModeStartTime) {
        this.silentModeStartTime = silentModeStartTime;
    }

    public void setSingleChatMessageStoreDay(int singleChatMessageStoreDay) {
        this.singleChatMessageStoreDay = singleChatMessageStoreDay;
    }

    public void setSingleChatMessageStoreDayUsedForMiyun(boolean usedForMiyun) {
        singleChatMessageStoreDayForMiyun = usedForMiyun;
    }

    public synchronized void setSipCount(long count) {
        privacyConfig.setSipCount(count);
    }

    public void setSipMessageSwitch(boolean sipMessageSwitch) {
        this.sipMessageSwitch = sipMessageSwitch;
        getMMKV().putBoolean("sipMessageSwitch", sipMessageSwitch);
    }

    public void setSuccessForPush(boolean successForPush) {
        this.successForPush = successForPush;
    }

    public synchronized void setSupportABKey(boolean supportABKey) {
        this.supportABKey = supportABKey;
    }

    public void setSupportBurnFeature(boolean supportBurnFeature) {
        this.supportBurnFeature = supportBurnFeature;
    }

    public void setSupportCA(boolean supportCA) {
        this.supportCA = supportCA;
    }

    public void setSupportCustomService(boolean supportCustomService) {
        this.supportCustomService = supportCustomService;
    }

    public void setSupportDLP(boolean supportDLP) {
        this.supportDLP = supportDLP;
    }

    public void setSupportFileSend(boolean supportFileSend) {
        this.supportFileSend = supportFileSend;
    }

    public void setSupportGroupReceipt(boolean supportGroupReceipt) {
        this.supportGroupReceipt = supportGroupReceipt;
    }

    public void setSupportGroupWatermark(boolean supportGroupWatermark) {
        this.supportGroupWatermark = supportGroupWatermark;
    }

    public void setSupportNews(boolean supportNews) {
        this.supportNews = supportNews;
    }

    public void setSupportPlainMode(boolean supportPlainMode) {
        this.supportPlainMode = supportPlainMode;
    }

    public void setSupportRedPacket(boolean supportRedPacket) {
        this.supportRedPacket = supportRedPacket;
    }

    public void setSupportTranslate(boolean support, boolean save) {
        if (save) {
            // Stored as the text "true" or "false", so readers must parse it back.
            updateSimpleData("support_translate", "" + support);
        }
        supportTranslate = support;
    }

    public void setSupportTranslateLanList(List<SupportTranslateLanInfo> list, boolean save) {
        if (save) {
            // Persisted as a JSON string of the whole list.
            updateSimpleData("support_translate_list", JSON.toJSONString(list));
        }
        supportTranslateLanList = list;
    }

    public void setSupportWorkflow(boolean supportWorkflow) {
        this.supportWorkflow = supportWorkflow;
    }

    public void setTempPic(String tempPic) {
        this.tempPic = tempPic;
    }

    public void setTempServerInfo(String first, String second) {
        // Writes into the existing two-element array rather than replacing it, so any holder of
        // the array sees the new values.
        String[] info = this.tempServerInfo;
        info[0] = first;
        info[1] = second;
    }

    public void setTemp_token(String temp_token) {
        this.tempToken = temp_token;
    }

    public void setTestId(boolean testId) {
        this.testId = testId;
    }

    public synchronized void setToken(boolean token) {
        loginConfig.setToken(token);
    }

    public void setTrafficLimitDownLoad(boolean trafficLimitDownLoad, boolean save) {
        this.trafficLimitDownLoad = trafficLimitDownLoad;
        // Persisted under "trafficLimitedAlarm", a key that does not match the field name.
        if (save) {
            updateSimpleData("trafficLimitedAlarm", "" + trafficLimitDownLoad);
        }
    }

    public synchronized void setUnstableCount(long count) {
        privacyConfig.setUnstableCount(count);
    }

    public void setUriForWeb(String uriForWeb) {
        this.uriForWeb = uriForWeb;
    }

    public void setUseOssHost(boolean useOssHost) {
        this.useOssHost = useOssHost;
    }

    public void setUseOssHostNew(boolean useOssHostNew) {
        this.useOssHostNew = useOssHostNew;
    }

    public void setUserVisibleDay(int userVisibleDay) {
        this.userVisibleDay = userVisibleDay;
    }

    public void setUserVisibleForMiyun(boolean userVisibleForMiyun) {
        this.userVisibleForMiyun = userVisibleForMiyun;
    }

    public synchronized void setUsername(String username) {
        loginConfig.setUsername(username);
        // Every username write also marks the username as version 2.
        loginConfig.setUserNameVersion(2);
    }

    public void setUtcOffset(long utcOffset) {
        this.utcOffset = utcOffset;
    }

    public void setWarningTipsTime(long warningTipsTime) {
        this.warningTipsTime = warningTipsTime;
        // The key is prefixed with the current server id, so each server keeps its own value. This
        // must therefore be called after the server id it belongs to is set.
        getMMKV().putLong(getServerId() + "warningTipsTime", warningTipsTime);
    }

    public void setmMaxMemberCount(int maxMemberCount) {
        this.maxMemberCount = maxMemberCount;
    }

    public synchronized void setmOldAppVersion(int oldAppVersion) {
        this.oldAppVersion = oldAppVersion;
        // Persisted through the login database helper rather than the simple_data table.
        getLoginDbHelper().putInt("simple_data_app_ver_key", oldAppVersion);
    }

    public void setmPasswordFromIntent(String passwordFromIntent) {
        this.passwordFromIntent = passwordFromIntent;
    }

    public synchronized void setmPreVer4SettingDialog(int preVersionCode) {
        this.preVersionCodeForSettingDialog = preVersionCode;
        getLoginDbHelper().putInt("pre_version_code_for_setting_dialog", preVersionCode);
    }

    public void setmReqsetPwdData(ResetPwdData data) {
        resetPwdData = data;
    }

    public void setmSkipClaculatorLockByNotice(boolean skipCalculatorLockByNotice) {
        this.skipCalculatorLockByNotice = skipCalculatorLockByNotice;
    }

    public void setmUserNameFromIntent(String userNameFromIntent) {
        this.userNameFromIntent = userNameFromIntent;
    }

    public void setmWorkspace(Akeychat.Workspace workspace) {
        this.workspace = workspace;
    }

    public boolean showAiAutoReply() {
        return isSupportBot() && isAiReply() && canDealFeedback();
    }

    public String showContacrsUi() {
        // Yields a suffix such as "/500" for a limit of 500. A zero or negative limit gives "".
        return getLimitNumForFriend() > 0 ? ("/" + getLimitNumForFriend()) : "";
    }

    public Observable<Server> startDiscover(String domain, boolean useCached, boolean handleResult) {
        Server server = getServer();
        // A cached server is reused only when the caller allows it and the server is still
        // effective. Otherwise discovery runs for the given domain.
        if (useCached && server != null && server.isEffective()) {
            return Observable.just(server);
        }
        TextUtils.isEmpty(domain);
        Observable<Server> discovered = flatMapStringServerInfoTo(DiscoverManager.getInstance().discoverServer(domain));
        // Without handleResult the caller gets the raw discovery result, which is not passed
        // through processDiscoveredServer.
        if (!handleResult) {
            return discovered;
        }
        if (discovered == null) {
            return discovered;
        }
        return discovered.map(result -> processDiscoveredServer(result));
    }

    public Observable<Akeychat.InterceptBotMsgResponse> stopAiBotRequest(String jid, String messageId) {
        return XMPPConnectionManager.Companion.getInstance().sendIQWithRx(new StopAiBotIQ(jid, messageId), 20000L)
                .map(stanza -> parseInterceptBotMsgResponse(stanza));
    }

    public boolean supportAiReplay() {
        boolean hasCustomBot = false;
        for (AKBot bot : BotManager.getSingleton().getBotMap().values()) {
            // The flag is overwritten on every pass, so the break is what keeps a true result.
            // Without it, a later bot that is not custom or not enabled would reset it to false.
            hasCustomBot = bot.isCustom && bot.isEnable();
            if (hasCustomBot) {
                break;
            }
        }
        // AI reply requires at least one enabled custom bot, the app-level switch, the user's role
        // permission and bot support.
        return hasCustomBot && AKCAppConfiguration.INSTANCE.supportAiReplay()
                && UserManager.getInstance().getUserMeRole().isAllow_use_smart_reply() && isSupportBot();
    }

    public boolean supportFeedback() {
        return getServer() != null && getServer().isSupport_feedback() && AKCAppConfiguration.INSTANCE.supportFeedback();
    }

    public boolean supportNormalFeedback() {
        Log.debug("AppConfigManager", "supportFeedback " + supportFeedback() + ",isFeedBackMaster " +
                isFeedBackMaster());
        // Normal feedback applies only to users who are not the feedback master, and only once a
        // master has been set.
        return supportFeedback() && !isFeedBackMaster()&& isHadSetFeedBackMaster();
    }

    public String transFormTableKey() {
        // An empty username falls back to the current time in milliseconds, so each call then
        // yields a different key, for example "transform_table-1700000000000".
        String key = "transform_table-"
                + (TextUtils.isEmpty(getUsername()) ? String.valueOf(System.currentTimeMillis()) : getUsername());
        Log.i("AppConfigManager", "transFormTableKey " + key);
        return key;
    }

    public int transformSizeLimit() {
        return AKCAppConfiguration.INSTANCE.forwardMsgMultiLimit();
    }

    public void updateAndInitReportBean() {
        ReportBean localReportBean = getReportBean();
        if (localReportBean != null) {
            Observable.just(localReportBean).map(bean -> checkAndReportSensitive(bean))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                    new ResultObserver<Boolean>() {
                        @Override
                        public void onError(Throwable e) {
                            // The sensitive-word utility is enabled on failure as well as on
                            // success. A failed check therefore still leaves it usable when
                            // surveillance or tagging is on.
                            if (AKCAppConfiguration.INSTANCE.supportSurveillance() || ConfigManager.getInstance().needMarkTag()) {
                                AKCSensitiveUtils.Companion.getInstance().setCanUse(true);
                            }
                            Log.e("AppConfigManager", "UpdateReportBean is failed");
                            AkeyChatUtils.logException(e);
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            if (AKCAppConfiguration.INSTANCE.supportSurveillance() || ConfigManager.getInstance().needMarkTag()) {
                                AKCSensitiveUtils.Companion.getInstance().setCanUse(true);
                            }

                        }
                    });
        } else {
            // With no local report bean nothing is scheduled, and the sensitive-word utility is
            // not enabled here.
            Log.i("AppConfigManager", "local reportBean is null");
        }

    }

    public Observable<Long> updatePwdSaveValidDate(int pwdSaveValidDate) {
        return Observable.timer(0L, TimeUnit.SECONDS).map(local -> savePwdState(pwdSaveValidDate, local));
    }

    public void updateServerContentValues(ArrayList<ContentValues> values, ArrayList<String[]> whereArgs) {
        // Rows are matched on server_id using the given where arguments.
        getDbHelper().update("servers", values, "server_id=?", whereArgs);
    }

    public void updateServerStatus(final String serverName, String status) {
        // The map is created lazily under the ConfigMarker class lock, so two threads calling this
        // at once cannot each install their own map and lose the other's entry. The put runs
        // outside the lock because ConcurrentHashMap handles concurrent writes.
        synchronized (ConfigMarker.class) {
            if (serverStatusMap == null) {
                serverStatusMap = new ConcurrentHashMap<>();
            }
        }
        serverStatusMap.put(serverName, status);
    }

    public void updateServerVersionCode(long versionCode) {
        // The version is recorded under the "server_list" sync key.
        SyncManager.getSingleton().updateSyncInfo("server_list", versionCode);
    }

    public long updateSimpleData(String key, String value) {
        // This is an upsert on simple_data keyed by "key": an existing row is updated, otherwise a
        // new one is inserted. The result is whatever update or insert returns.
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        if (getDbHelper().isExistsByField("simple_data", "key", key)) {
            return getDbHelper().update("simple_data", values, "key=?", new String[]{key});
        }
        return getDbHelper().insert("simple_data", values);
    }

    public synchronized void uploadBlackListErrorToOSS() {
        judgeTiming(Observable.just("").map(new io.reactivex.functions.Function<String, Object>() {
            @Override
            public Object apply(String input) throws Exception {
                try {
                    // When nothing is pending, no request is made.
                    if (ConfigManager.this.getNeedUploadBlacklist().size() == 0) {
                        return input;
                    }
                    Log.i("AppConfigManager", "loadBlackListFromServer start");
                    Response response = AKCDiscoverGlobal.Companion.apiCall(ConfigManager.getCountServerURL(),
                            "app/license/report", 0, "POST", new HashMap(), true, 5L, new ArrayList(),
                            ConfigManager.this.needUploadBlacklist.toString(), "").execute();
                    if (response.code() != 200) {
                        Log.i("AppConfigManager",
                                "uploadBlackListErrorToOSS failed,code is " + response.code() + ",des is " + response.message());
                    } else {
                        // Only a 200 reply clears the pending list and persists the empty state.
                        // Any other code, or a thrown error, leaves the entries in place for the
                        // next upload.
                        ConfigManager.this.needUploadBlacklist = new JSONArray();
                        ConfigManager.this.saveNeedUploadListValue();
                        Log.i("AppConfigManager", "uploadBlackListErrorToOSS finish");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.i("AppConfigManager", "loadBlackListFromServer failed,e is " + e.getMessage());
                }
                return input;
            }
        }));
    }

    public void uploadBlackListToServer(Server server) {
        // With no explicit server, both the login config and the stored server must exist, because
        // the upload then falls back to getServer() for its target.
        if (server == null && (getmLoginCfg() == null || getServer() == null)) {
            Log.i("AppConfigManager", "uploadBlackListToServer server is null");
        } else {
            judgeTiming(Observable.just("").map(new io.reactivex.functions.Function<String, Object>() {
                @Override
                public Object apply(String input) throws Exception {
                    try {
                        Server target = server;
                        if (target == null) {
                            target = ConfigManager.this.getServer();
                        }
                        // Uploads are gated per enterprise id by shouldUploadBlacklist.
                        if (!ConfigManager.this.shouldUploadBlacklist(target.getEnterpriseId())) {
                            Log.i("AppConfigManager", "had upload,dont upload");
                            return input;
                        }
                        Log.i("AppConfigManager", "uploadBlackListToServer start");
                        JsonArray blacklist = new JsonArray();
                        for (String item : ConfigManager.this.getBlacklist()) {
                            blacklist.add(item);
                        }
                        // An empty blacklist sends no request and records no timestamp.
                        if (blacklist.size() == 0) {
                            Log.i("AppConfigManager", "no black list ,stop upload");
                            return input;
                        }
                        HashMap map = new HashMap<>();
                        map.put("license_key_blacklist", blacklist.toString());
                        Response response = AKCDiscoverGlobal.Companion.apiCall(ConfigManager.this.getBaseURL(target),
                                "app/sync_license_key_blacklist", 0, "POST", map, false, 5L, new ArrayList(), "",
                                ConfigManager.this.getAccessToken()).execute();
                        Log.i("AppConfigManager", "uploadBlackListToServer response is " + response.toString());
                        if (response.code() == 200) {
                            // Only a successful reply records the upload time for this enterprise
                            // id and persists it. A failed reply records nothing.
                            ConfigManager.this.blackListTimestamps.put(target.getEnterpriseId(), ConfigManager.this.getNowTime());
                            ConfigManager.this.saveBlacklistTimestamps();
                            Log.i("AppConfigManager", "uploadBlackListToServer success");
                        }
                    } catch (Throwable e) {
                        // Errors are swallowed and the input is passed through, so a failed upload
                        // never errors the stream.
                        e.printStackTrace();
                    }
                    return input;
                }
            }));
        }
    }

    public synchronized void uploadSecurityConfig(ResultCallback callback, String value) {
        securityConfig.uploadConfig(callback, value);
    }

    public Flowable<ResetPwdData> verifySMSCodeForResetPwd(String reqId, String smsCode) {
        String baseURL = getInstance().getBaseURL();
        // Whether the certificate is verified is decided from the base URL.
        AKApiClient client = new AKApiClient(baseURL, false, AkeyChatUtils.isNeedVerifyCertificate(baseURL));
        HashMap<String, String> map = new HashMap<>();
        map.put("reqid", reqId);
        map.put("smscode", smsCode);
        return client.getAKAPI().verifySMSCodeForResetPwd(map);
    }

    public Flowable<SignUpVerifyResult> verifySMSCodeForSignUp(String reqId, String smsCode) {
        String baseURL = getInstance().getBaseURL();
        AKApiClient client = new AKApiClient(baseURL, false, AkeyChatUtils.isNeedVerifyCertificate(baseURL));
        HashMap<String, String> map = new HashMap<>();
        map.put("reqid", reqId);
        map.put("smscode", smsCode);
        map.put("platform", "Android");
        // Sign-up verification also sends the platform, app version, device brand and resource
        // along with the code.
        map.put("versioncode", getVersion());
        map.put("app_device_name", Build.BRAND);
        map.put("resource", getResource());
        return client.getAKAPI().verifySMSCodeForSignUp(map);
    }

}
