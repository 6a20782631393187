package ak.im.sdk.manager;

import ak.db.DBHelper;
import ak.im.module.AKCDiscoverGlobal;
import ak.im.module.ChatMessage;
import ak.im.module.EnterpriseConfig;
import ak.im.module.EnterpriseInfo;
import ak.im.module.LoginConfig;
import ak.im.module.ReadOnlyInfo;
import ak.im.module.Role;
import ak.im.module.SecurityConfig;
import ak.im.module.Server;
import ak.im.module.User;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.SwipeMenuBridge;
import app.smack.OfflineDeviceIq;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import observer.ResultObserver;

import okhttp3.Response;

public class ConfigManager {
    boolean hadAutoCloseFrontTask = false;
    private static final String TAG = "AppConfigManager";

    /**
     * The holder is initialized on first access, so the JVM creates the single instance lazily and
     * only once across threads.
     */
    private static class InstanceHolder {
        static ConfigManager instance = new ConfigManager();
    }

    /**
     * This must run before any getter that reads loginConfig, enterpriseConfig or securityConfig,
     * since those are only assigned here. Mode 1 loads the stored configs and then writes them
     * back. Any other mode loads the plain login and enterprise data. afterConfigLoaded runs in
     * both cases.
     */
    public synchronized void init(long saveLoginMode) {
        countryCode = getLocalAreaCode();
        Log.debug("devcountryBean", "countryBean is " + countryBean);
        if (saveLoginMode == 1) {

            loadEnterpriseConfig2();
            loadEnterpriseConfig();
            loadAccountList();
            savePhone(loginConfig.getPhone());
            saveEnterpriseConfig();
            saveLoginConfig();
        } else {
            loadLoginConfig();
            loadEnterprisePlain();
            loadAccountList();
        }
        afterConfigLoaded();
        if (enterpriseConfig.getCurrentEnterpriseInfo() != null) {
            EnterpriseInfo enterpriseInfo = enterpriseConfig.getCurrentEnterpriseInfo();
            Log.i("devtestid", "here " + enterpriseInfo.discoverServerIP);
            // The enterprise discover server is only a fallback. An id that is already set is
            // never overwritten.
            if (TextUtils.isEmpty(getServerId())) {
                if (TextUtils.isEmpty(getServerId()))
                    setServerId(enterpriseInfo.discoverServerIP);
            }
        }
        Log.w(TAG, "init login config: " + loginConfig);
        // securityConfig is replaced on every init, so values set earlier through
        // loadAppLockConfig must be loaded again afterwards.
        securityConfig = new SecurityConfig();
        setPwdSetDate(getLoginDbHelper().getLong("1AD-23-S12", 0));
        // -1 is the default so that a missing value reads as "never expires" in isPwdInvalid.
        setPwdSaveValidDate(getLoginDbHelper().getInt("123sdffds", -1));
        setNewEncryptedSp();
        try {
            String loginStr = getLoginDbHelper().getString("black_list", "");
            String[] loginBack = loginStr.split("\n");
            if (loginBack.length > 0) {
                blacklist.addAll(Arrays.asList(loginBack));
            }
            Log.i(TAG, "devblack list is " + loginStr);
        } catch (Exception e) {
            getLoginDbHelper().putString("black_list", "");
            e.printStackTrace();
        }
        try {
            String jsonStr = getLoginDbHelper().getString("need_upload_black_list", "");
            JSONObject jsonObject = (JSONObject) JSON.parse(jsonStr);
            Log.i(TAG, "devblack map is " + jsonObject.toJSONString());
            for (String key : jsonObject.keySet()) {
                blackListTimestamps.put(key, jsonObject.getLongValue(key));
            }
        } catch (Exception e) {
            getLoginDbHelper().putString("need_upload_black_list", "");
            e.printStackTrace();
        }
        try {
            String jsonstr2 = getLoginDbHelper().getString("black_list_report", "");
            if (!TextUtils.isEmpty(jsonstr2)) {
                needUploadBlacklist = JSON.parseArray(jsonstr2);
            }
            Log.i(TAG, "devblack needUploadBlacklist is " + jsonstr2);
        } catch (Exception e) {
            getLoginDbHelper().putString("black_list_report", "");
            e.printStackTrace();
        }

        oneKeyLogin = getMMKV().getBoolean("is_one_key_login", false);
        chooseLan = getMMKV().getInt("choose_lan", 0);
    }

    public void initDBHelper(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * With SOURCE retention this marker is gone after compilation and cannot be read by
     * reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfigMarker {
    }


    private transient long pwdSetDate;
    private transient int pwdSaveCount = -1;

    private LoginConfig loginConfig;
    /**
     * volatile makes a replaced map visible to other threads without locking. Readers must still
     * handle a null map.
     */
    private volatile ConcurrentHashMap<String, String> serverStatusMap;

    /**
     * 判断jid所在box是否在线
     */
    public boolean isOnlineBoxByJid(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return false;
        }
        String serverId = getServerIdByJid(jid);
        if (TextUtils.isEmpty(serverId)) {
            return false;
        }
        if (getServerStatusMap() == null) {
            return false;
        }
        // Only the exact status "available" counts as online. A missing id, an unknown server or a
        // null map all mean offline.
        return "available".equals(getServerStatusMap().get(serverId));
    }


    private String serverId;


    private DBHelper dbHelper;

    private String akeyIdSwitch;
    private String countryCode;

    private JSONObject countryBean;

    public String isAkeyIdSwitch() {
        return akeyIdSwitch;
    }


    public boolean isIsstopdownloadover() {
        return isStopDownloadOver;
    }

    private boolean isStopDownloadOver = false;
    String boxRoot;

    private SecurityConfig securityConfig;

    public synchronized boolean isConstraintUnSec() {
        return securityConfig.isConstraintUnSec();
    }

    public synchronized boolean isSecModeSwitchHide() {
        return securityConfig.isSecModeSwitchHide();
    }

    public synchronized boolean isSecurityAutoClose() {
        return securityConfig.isAutoClose();
    }

    public synchronized void loadAppLockConfig() {
        AppLockManager.Companion lockManagerCompanion = AppLockManager.Companion;
        int lockMode = lockManagerCompanion.getInstance().getLockMode();
        securityConfig.setLockMode(lockMode);
        String patternUnlockCode = lockManagerCompanion.getInstance().getPatternUnlockCode();
        securityConfig.setPatternUnlockCode(patternUnlockCode);
    }

    private Akeychat.Workspace workspace;

    public boolean isWorkspaceOpen() {
        if (workspace == null) {
            return false;
        }
        // The workspace also needs a valid license with the workspace switch on. Without workspace
        // data it is always closed.
        if (isLicenseValid() && getLicenseInfo().getSwitch().getWorkspaceSwitch()) {
            return workspace.getFuncOpen();
        }
        Log.w(TAG, "license switch is off");
        return false;
    }

    private boolean signUp = false;

    public boolean isSignUp() {
        return signUp;
    }

    public synchronized boolean isOnline() {
        return loginConfig.isOnline();
    }

    private boolean scanning = false;

    public synchronized boolean isScanning() {
        return scanning;
    }

    private boolean skipCalculatorLockByNotice = false;

    public boolean ismSkipClaculatorLockByNotice() {
        return skipCalculatorLockByNotice;
    }

    private boolean showNumberToFriendBySystem = false;

    public boolean isShowNumberToFriendBySystem() {
        return showNumberToFriendBySystem;
    }


    private boolean allowShowNumberToFriend = false;

    public boolean isAllowShowNumberToFriendByUser() {
        return allowShowNumberToFriend;
    }


    private boolean searchUserByPhoneSystem = true;
    private boolean allowSearchUserByPhoneDefined = false;//用户自己设置的是否在通讯录中被检索到

    public boolean isSearchUserByPhoneSystem() {
        return searchUserByPhoneSystem;
    }

    public boolean isAllowSearchUserByPhoneDefined() {
        return allowSearchUserByPhoneDefined;
    }

    private boolean publicDisplayMucroomCount = false;//是否公开显示群聊房间成员数量

    public boolean isPublicDisplayMucroomCount() {
        return publicDisplayMucroomCount;
    }

    private boolean allowFindSatelliteDevice;

    public synchronized boolean isAllowFindSatelliteDevice() {
        return allowFindSatelliteDevice;
    }

    private boolean allowAutoAddFriend;

    public boolean isAllowAutoAddFriend() {
        return allowAutoAddFriend;
    }

    public boolean isUseOssHost() {
        return useOssHost;
    }

    private boolean supportFileSend = true;

    public boolean isSupportFileSend() {
        // The app configuration can force file sending on, whatever the server setting says.
        if (AKCAppConfiguration.instance.canIgnoreFileSend())
            return true;
        return supportFileSend;
    }

    private boolean useOssHost;//是否使用oss的host

    public boolean isUseOssHostNew() {
        return useOssHostNew;
    }

    private boolean useOssHostNew;//是否使用新的oss的host

    private Uri avatarUri = null;

    private EnterpriseConfig enterpriseConfig;

    private boolean supportWorkflow = false;

    public boolean isSupportWorkflow() {
        return supportWorkflow;
    }

    public boolean isSupportWorkflowWithOA() {
        // Unlike isSupportWorkflow, this variant also needs a valid license with the OA switch on.
        if(!isLicenseValid()||!getLicenseInfo().getSwitch().getOaSwitch()){
            Log.w(TAG,"license switch is off");
            return false;
        }
        return supportWorkflow;
    }

    public boolean isSupportApprovalAndSignature() {
        if (!isLicenseValid()) {
            return false;
        }
        return getLicenseInfo().getSwitch().getDocApprovalSignature();
    }

    private boolean supportDLP = false;

    public boolean isSupportDLP() {
        return supportDLP;
    }

    private boolean supportRedPacket = false;

    public boolean isSupportRedPacket() {
        return supportRedPacket;
    }

    private boolean supportGroupReceipt = true;

    public boolean isSupportGroupReceipt() {
        return supportGroupReceipt;
    }

    private boolean supportBurnFeature = true;

    public boolean isSupportBurnFeature() {
        return supportBurnFeature;
    }

    private boolean fixedTopChat = false;

    /**
     * 是否允许置顶聊天
     */
    public boolean isFixedTopChat() {
        return fixedTopChat;
    }

    /**
     * This MMKV key holds the root-deleted flag. A new key name starts again from false.
     */
    private String deleteRootFlagKey = "hadDeleteRootNew150";

    public boolean isHadDeleteRoot() {
        return getMMKV().getBoolean(deleteRootFlagKey, false);
    }


    private boolean forbiddenModifyBasicInfo = true;

    /**
     * 是否禁止修改用户基本信息
     */
    public boolean isForbiddenModifyBasicInfo() {
        return forbiddenModifyBasicInfo;
    }

    private boolean supportGroupWatermark = false;//群聊水印功能开关

    public boolean isSupportGroupWatermark() {
        return supportGroupWatermark;
    }

    private boolean supportCA = false;

    public boolean isSupportCA() {
        return supportCA;
    }

    private boolean supportNews = false;

    public boolean isSupportNews() {
        // News needs a valid license, the license news switch, and the server setting.
        if(!getInstance().isLicenseValid()){
            Log.w(TAG,"license is invalidity");
            return false;
        }
        if(!getInstance().getLicenseInfo().getSwitch().getNewsSwitch()){
            return false;
        }
        return supportNews;
    }

    private boolean supportCustomService = true;

    public boolean isSupportCustomService() {
        return supportCustomService;
    }

    private boolean sign = false;

    public boolean isSign() {
        return sign;
    }

    private boolean chosenLogin = false;

    public boolean isChosenLogin() {
        return chosenLogin;
    }

    private byte[] keyBytes = null;
    private byte[] decryptIv = null;

    public boolean isFeedbackMapHadUnRead() {
        return feedbackMapHadUnRead;
    }

    boolean feedbackMapHadUnRead = false;
    long feedbackMapLastTime = 0;

    private boolean showAddress = false;

    /**
     * 会话中的地址图标是否显示
     */
    public boolean isShowAddress() {
        return showAddress;
    }

    private boolean globalSupportVoip = true;

    public boolean isGlobalSupportVoip() {
        return globalSupportVoip;
    }

    public boolean isOpenForeground() {
        return openForeground;
    }

    private boolean hadSetFeedBackMaster = false;

    public boolean isHadSetFeedBackMaster() {
        Log.debug(TAG, "isHadSetFeedBackMaster " + hadSetFeedBackMaster);
        return hadSetFeedBackMaster;
    }

    /**
     * 是否是反馈有权限的反馈者
     */
    private boolean feedBackMaster = false;

    public boolean isFeedBackMaster() {
        return feedBackMaster;
    }

    /**
     * 保存的密码是否已过期
     */
    public boolean isPwdInvalid() {
        // A count of zero or less, including the -1 default, means the saved password never
        // expires.
        if (pwdSaveCount <= 0)
            return false;
        long rightTime = SwipeMenuBridge.getRightTime();
        // The expiry is the set date plus the saved count in days. Example: 7 days adds
        // 604,800,000 ms. The day product is done in int before the 1000L widens it, which holds
        // for counts up to 24,855.
        if (pwdSetDate + pwdSaveCount * 24 * 60 * 60 * 1000L < rightTime) {
            return true;
        }
        return false;
    }

    public boolean isNeedAnyOfficeLogin() {
        // Both the user name and the password from the intent must be present.
        if (getmUserNameFromIntent() == null || getmPasswordFromIntent() == null)
            return false;
        return true;

    }

    private boolean singleChatMessageStoreDayForMiyun = false;

    public boolean isSingleChatMessageStoreDayUsedForMiyun() {
        return singleChatMessageStoreDayForMiyun;
    }

    public boolean isMasterDevice = false;

    private ReadOnlyInfo readOnlyInfo = null;
    private HashMap<String, String> settingsCache = new HashMap<>();
    private int storedConfigValue = -1;

    private boolean userVisibleForMiyun = false;

    public boolean isUserVisibleForMiyun() {
        return userVisibleForMiyun;
    }

    private HashSet<Integer> storedIds = new HashSet<>();
    HashSet<String> blacklist = new HashSet<>();
    JSONArray needUploadBlacklist = new JSONArray();
    HashMap<String, Long> blackListTimestamps = new HashMap<>();

    private boolean testId = false;

    public boolean isTestId() {
        // The test-node override turns this off even when the id is marked as a test id.
        return testId && !AKCAppConfiguration.instance.canUpdateNodeForTest();
    }

    public boolean isToken() {
        // Returns false before init has assigned loginConfig, instead of throwing.
        if (loginConfig == null) return false;
        return loginConfig.isToken();
    }

    /**
     * 是否使用新的文件加密方案
     */
    public boolean isUseNewEncryptFile() {
        // Only file encryption version 1 selects the new scheme. Other versions use the old one.
        return getServer().getFile_encrypt_ver() == 1;
    }

    boolean successForPush = false;

    public boolean isSuccessForPush() {
        return successForPush;
    }


    public boolean isOldServer() {
        Server server = getServer();
        if (server != null) {
            if (server.getProductType().equals("zenchat")) {
                return isOldServer(new int[]{2, 0, 0});
            } else if (server.getProductType().equals("bonchat")) {
                return isOldServer(new int[]{0, 0, 0});
            }
        }
        // Unknown product types and a null server use the 12.7.129 threshold. "zenchat" uses 2.0.0
        // and "bonchat" uses 0.0.0.
        return isOldServer(new int[]{12, 7, 129});

    }

    /**
     * 好友数量上限，-1表示不限制
     */
    private int limitNumForFriend = -1;

    public boolean isWithinScopeOfMaxNum(int current) {
        if (limitNumForFriend == -1) return true;
        if (AKCAppConfiguration.instance.canIgnoreRosterLimit()) return true;
        // -1 means no limit. Otherwise the limit is exclusive. Example: with a limit of 500, a
        // current count of 499 may add one more and 500 may not.
        return current < limitNumForFriend;
    }


    private boolean hadClosedSysTemNotify = false;
    private boolean hadSysTemNotify = false;
    private boolean hadSysTemTips = false;
    private boolean hadClosedMessageNotifyTips = false;
    private boolean hadClosedSipNotifyTips = false;
    private boolean hadGotoNotifyWeb = false;
    private boolean hadGotoNotifyWebForSip = false;
    private boolean hadGotoNotifyWebForNormal = false;

    public boolean isHadClosedSysTemNotify() {
        return hadClosedSysTemNotify;
    }

    public boolean isHadSysTemNotify() {
        return hadSysTemNotify;
    }

    public boolean isHadSysTemTips() {
        return hadSysTemTips;
    }

    public boolean isHadClosedMessageNotifyTips() {
        return hadClosedMessageNotifyTips;
    }

    public boolean isHadClosedSipNotifyTips() {
        return hadClosedSipNotifyTips;
    }

    public boolean isHadGotoNotifyWeb() {
        return hadGotoNotifyWeb;
    }

    public boolean isHadGotoNotifyWebForSip() {
        return hadGotoNotifyWebForSip;
    }

    public boolean isHadGotoNotifyWebForNormal() {
        return hadGotoNotifyWebForNormal;
    }

    public boolean isHadOpenRead() {

        return hadOpenRead;
    }


    /**
     * 普通消息走系统通知栏
     */
    public boolean isNormalMessageSwitch() {


        return normalMessageSwitch;
    }

    private boolean hadOpenRead;
    private boolean normalMessageSwitch = true;

    private boolean sipMessageSwitch = true;

    /**
     * sip消息走系统通知栏
     */
    public boolean isSipMessageSwitch() {


        return sipMessageSwitch;
    }


    boolean openForeground = false;
    boolean hadStartForeground = false;

    public boolean isHadStartForeground() {
        return hadStartForeground;
    }

    public boolean isHadAutoCloseFrontTask() {
        return hadAutoCloseFrontTask;
    }

    boolean firstToShow = true;

    public boolean isFirstToShow() {
        return firstToShow;
    }

    private boolean canMucAudio = true;

    /**
     * 是否允许群音频会议
     */
    public boolean isCanMucAudio() {
        // Group audio is also off whenever VoIP is globally disabled.
        return canMucAudio && isGlobalSupportVoip();
    }

    private boolean oneKeyLogin = false;

    public boolean isOneKeyLogin() {
        return oneKeyLogin;
    }

    boolean boxOffLine = false;

    /**
     * 盒子不在线
     */
    public boolean isBoxOffLine() {
        return boxOffLine;
    }


    public synchronized boolean isScanABKey() {
        return false;
    }

    public synchronized boolean isSupportABKey() {
        return false;
    }


    private int chooseLan = 0;

    public boolean debugEnabled = false;


    private boolean ignoreCanLeave = false;

    public boolean isIgnoreCanLeave() {
        return ignoreCanLeave;
    }

    private boolean loginByFeedBack = false;

    public boolean isLoginByFeedBack() {
        return loginByFeedBack;
    }

    private boolean feedbackModel = false;

    public boolean isFeedbackModel() {
        return feedbackModel;
    }

    private boolean showFeedbackWarningView = true;

    public boolean isShowFeedbackWarningView() {
        return showFeedbackWarningView;
    }

    private boolean aiReply = false;


    public boolean isAiReply() {
        return aiReply;
    }

    private boolean appSessionListAutoReply = false;


    public boolean isAppSessionListAutoReply() {
        return appSessionListAutoReply;
    }


    private boolean allFeedbackAiReply = false;

    public boolean isAllFeedbackAiReply() {

        return allFeedbackAiReply;

    }

    private boolean displayCustomerBot = true;//是否显示智能客服入口 默认显示

    public boolean isDisplayCustomerBot() {
        return displayCustomerBot;
    }

    private boolean supportTranslate = false;

    public boolean isSupportTranslate() {
        return supportTranslate;
    }

    private boolean hadAgreeTranslateWarning = false;

    public boolean isHadAgreeTranslateWarning() {
        return hadAgreeTranslateWarning;
    }

    private Context context;

    public boolean judgeCanAddByServerId(String serverId) {
        if (TextUtils.isEmpty(serverId)) {
            return false;
        }
        // An unknown or empty server id, or no bound servers at all, never allows self-adding.
        if (getBundServers().size() == 0)
            return false;
        if (getBundServers().get(serverId) == null) {
            return false;
        }
        return getBundServers().get(serverId).getAllowSelfAddFriend();
    }

    public boolean isCloudType(String type) {
        if (getServer() == null)
            return false;
        // A null server means no cloud type matches. type itself must not be null.
        return type.equals(getServer().getCloudFS());
    }

    public boolean isMasterForBox() {
        // The user is box master only when the user name equals the box master name. A null user
        // name is never master.
        return getUsername() != null && getUsername().equals(getBoxMasterName());
    }

    /**
     * 是否首次请求该权限，相机和录音权限每次都视为首次
     */
    public boolean isFirstToRequestPermission(String permission) {
        // The first call for a permission returns true and records false. Camera and record-audio
        // are never recorded, so they report true on every call.
        boolean flag = getMMKV().getBoolean(permission, true);
        if (flag && !permission.equals(Manifest.permission.CAMERA) && !permission.equals(Manifest.permission.RECORD_AUDIO)) {
            getMMKV().putBoolean(permission, false);
        }
        return flag;
    }

    private boolean closePushWhenDesktopActive = true;

    public boolean isClosePushWhenDesktopActive() {
        return closePushWhenDesktopActive;
    }

    public boolean kickDeskTop(Akeychat.DesktopStatusInfo info) {
        try {
            XMPPConnectionManager mConnection = XMPPConnectionManager.Companion.getInstance();
            OfflineDeviceIq offlineDeviceIq = new OfflineDeviceIq(info.getResource());
            OfflineDeviceIq iqResult = (OfflineDeviceIq) mConnection.sendIQDirectly(offlineDeviceIq);
            Akeychat.OpBaseResult result = iqResult.getmResponse().getResult();
            // Only return code 0 counts as success, and only then is the device dropped from the
            // cached desktop list. Any failure or exception returns false and leaves the list
            // unchanged.
            if (result.getReturnCode() == 0) {
                getInstance().getDesktopStatusInfos().remove(info);
                return true;
            }
            Log.i(TAG, "queryDesktopStatus failed , " + result.getReturnCode() + "," + result.getDescription());
        } catch (Exception e) {
            Log.i(TAG, "queryDesktopStatus error," + e.getMessage());
            AkeyChatUtils.logException(e);
        }
        return false;
    }

    @SuppressLint("CheckResult")
    public void judgeTiming(Observable<Object> observable) {
        ResultObserver<Object> resultObserver = new ResultObserver<Object>() {
            @Override
            public void onNext(Object value) {
            }

            @Override
            public void onError(Throwable reason) {
                reason.printStackTrace();
            }
        };
        // 主线程上切到io线程执行
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            observable.subscribe(resultObserver);
        } else {
            observable.subscribeOn(Schedulers.io()).subscribe(resultObserver);
        }
    }

    /**
     * Server entries are only ever added to the local blacklist, never removed, and the merged set
     * is then saved. Non-200 replies, a missing "data" field and any thrown error all leave the
     * saved list as it was.
     */
    public void loadBlackListFromServer() {
        judgeTiming(Observable.just("").map(new Function<String, Object>() {
            @Override
            public Object apply(String value) throws Exception {
                try {
                    Log.i(TAG, "loadBlackListFromServer start");
                    Response response = AKCDiscoverGlobal.Companion.apiCall(getCountServerURL(), "app/license/blacklist", 0,
                            "GET", new HashMap<>(), false, 5L, new ArrayList<>()).execute();
                    Log.i(TAG, "resonse is " + response.toString());
                    if (response.code() != 200) {
                        Log.i(TAG, "loadBlackListFromServer failed,code is " + response.code() + ",des is " + response.message());
                    } else {
                        String body = response.body().source().readUtf8();
                        Log.i(TAG, "loadBlackListFromServer body is " + body);
                        if (body != null) {
                            JsonObject bodyObject = JsonParser.parseString(body).getAsJsonObject();
                            // Each element of "data" must be a JSON string. Any other element
                            // throws and ends the loop, and the names already added are not saved.
                            if (bodyObject.has("data")) {
                                JsonArray dataArray = bodyObject.getAsJsonArray("data");
                                for (int i = 0; i < dataArray.size(); i++) {
                                    ConfigManager.this.getBlacklist().add(dataArray.get(i).getAsString());
                                }
                                ConfigManager.this.saveBlackList();
                            }
                            Log.i(TAG, "loadBlackListFromServer finish");
                        } else {
                            Log.i(TAG, "loadBlackListFromServer body is null");
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.i(TAG, "loadBlackListFromServer failed,e is " + e.getMessage());
                }
                return value;
            }
        }));
    }

    public boolean judgeOnlyReadByFileName(final String fileNameOrUrl, final boolean isFocus, final ChatMessage msg) {
        String judge = FileUtil.judgeOnlyReadBySwitch(fileNameOrUrl, isFocus);
        // With no read-only settings loaded, no file is read-only.
        if (readOnlyInfo == null) {
            return false;
        }
        // A message of type video is judged as video whatever its file name says.
        if (msg != null && "video".equals(msg.getType()))
            judge = "video";
        switch (judge) {
            // Folders and archives share the zip switch.
            case "folder":
            case "zip":
                return readOnlyInfo.isZip_open();
            case "picture":
                return readOnlyInfo.isImage_open();
            case "video":
                return readOnlyInfo.isAudio_vedio_open();
            case "document":
                return readOnlyInfo.isDoc_open();
            // Unrecognised kinds are never treated as read-only.
            default:
                return false;
        }
    }

    public boolean isShowOnlyReadIcon() {
        boolean b = getInstance().isLicenseValid();
        if (!b) {
            Log.w(TAG, "b info is invalidity");
            return false;
        }
        if (getInstance().getLicenseInfo().getSwitch().getDocReadonlySwitch()) {
            // The icon needs both the license read-only switch and the server function switch.
            if (readOnlyInfo != null && readOnlyInfo.isFunc_open()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否强制只读会话
     */
    public boolean isOnlyReadSession() {
        // Unlike isShowOnlyReadIcon, this does not check the license. It needs both the function
        // switch and forced use.
        if (readOnlyInfo != null) {
            Log.i(TAG, "readOnlyInfo is not null");
            return readOnlyInfo.isFunc_open() && readOnlyInfo.isForceUse();
        } else {
            Log.i(TAG, "readOnlyInfo is null");
            return false;
        }
    }

    /*
    * 查询文件名对应的状态记录
    * */
    public boolean judgeIsReadStatusFile(String fileName) {
        String result = settingsCache.get(fileName);
        // Missing entries are false. Any value other than "true" (case-insensitive) also parses to
        // false.
        if (TextUtils.isEmpty(result))
            return false;
        return Boolean.parseBoolean(result);
    }

    public boolean isOffServerModel() {
        if (AKCAppConfiguration.instance.ignoreOffWork()) {
            return false;
        }
        // Mode 0 forces off-work mode off and mode 1 forces it on. Any other value falls through
        // to the daily time window below.
        int serverMode = getServerMode();
        switch (serverMode) {
            case 0:
                return false;
            case 1:
                return true;
            default:
                break;
        }
        long currentTimeMillis = System.currentTimeMillis();
        long offset = TimeZone.getDefault().getOffset(currentTimeMillis);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long todayZeroTime = c.getTimeInMillis();
        long startTime = getSilentModeStartTime();
        long endTime = getSilentModeEndTime();
        // The silent window start and end are offsets from midnight in the server's UTC offset.
        // Shifting them by the gap between getUtcOffset() and the device offset, both in
        // milliseconds, moves them onto local midnight. Example: server offset 28,800,000 and
        // device offset 0 give a shift of -28,800,000.
        long currentStartTime = todayZeroTime + startTime - (getUtcOffset() - offset);
        long currentEndTime = todayZeroTime + endTime - (getUtcOffset() - offset);
        // Midnight is taken from the device clock, but "now" comes from
        // SwipeMenuBridge.getRightTime(), so a skewed device clock moves the window and the
        // current time differently.
        long currentTime = SwipeMenuBridge.getRightTime();
        Log.i(TAG, "currentStartTime " + currentStartTime + "," + currentEndTime + "," + currentTime);
        // The server counts as off whenever the time falls outside [start, end]. Example: start
        // 32,400,000 (09:00) and end 64,800,000 (18:00) with equal offsets mean 20:00 is off and
        // 12:00 is not. A window whose end is before its start is off all day.
        final boolean isScope = currentTime < currentStartTime || currentTime > currentEndTime;
        Log.i(TAG, "isOffServerModel " + isScope);
        return isScope;
    }

    public boolean isMasterDevice() {
        User me = UserManager.getInstance().getUserMe();
        boolean ret = false;
        if (me != null) {
            Role role = UserRoleManager.getInstance().getRoleById(me.getUser_role_id());
            if (role != null && role.isTrustdevicelogin()) {
                // The public isMasterDevice field alone is not enough. The user's role must also
                // allow trusted-device login, and with no current user the result is false.
                if (isMasterDevice) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public boolean isProjectMode() {
        // context must be set before this is called, or it throws. The flag lives in the
        // "simple_data" preferences, not in MMKV.
        SharedPreferences sp = context.getSharedPreferences("simple_data", Context.MODE_PRIVATE);
        return sp.getBoolean("is_project_mode", false);
    }
}
