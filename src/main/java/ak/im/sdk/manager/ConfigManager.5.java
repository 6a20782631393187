package ak.im.sdk.manager;

import ak.im.loginDB.AppLoginDBHelper;
import ak.im.module.AccountInfo;
import ak.im.module.ComplaintCodeTime;
import ak.im.module.EnterpriseConfig;
import ak.im.module.EnterpriseInfo;
import ak.im.module.GroupSpeakBean;
import ak.im.module.LanResourceData;
import ak.im.module.LoginConfig;
import ak.im.module.PrivacyConfig;
import ak.im.module.SecurityConfig;
import ak.im.module.Server;
import ak.im.utils.Log;
import ak.im.utils.StringResUtils;
import ak.im.utils.TimeUtils2;
import app.smack.AutoReplySetIQ;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.view.akcencrypt.api.AKCEncryptWrapper;
import io.reactivex.Observable;

import codec.Base64Codec;

import app.ActionRes;
import brand.BrandConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds app settings in fields. Some setters also write to MMKV, the login database or
 * SharedPreferences; setters that write nothing change only the in-memory value.
 */
public class ConfigManager {

    /**
     * Static, so every instance shares one login database helper.
     */
    private static AppLoginDBHelper loginDBHelper;

    private Context context;
    private byte[] keyBytes = null;
    private byte[] decryptIv = null;
    private boolean autoLogin;
    private ArrayList<AccountInfo> accountInfos = new ArrayList<>();
    String boxRoot;
    private long boxRootId;
    private String authToken = "";//auth token
    private int currentFeedbackCode = 0;
    private long feedbackStickTime = -1;//置顶的时间戳
    private boolean aiReply = false;
    private boolean appSessionListAutoReply = false;
    private boolean isStopDownloadOver = false;
    private boolean allowShowNumberToFriend = false;//未设置的时候默认是false
    private boolean allowSearchUserByPhoneDefined = false;//未设置的时候默认是false
    private JSONObject countryBean;
    private boolean normalMessageSwitch = true;
    private String boxMasterName;
    private boolean allowFindSatelliteDevice;//允许查找卫星设备
    private String connectedSatelliteDeviceAddress;

    private boolean allowAutoAddFriend = false;
    private String language = "";
    private boolean fixedTopChat = false;
    private String deleteRootFlagKey = "hadDeleteRootNew150";
    private PrivacyConfig privacyConfig;
    private SecurityConfig securityConfig;


    private boolean forbiddenModifyBasicInfo = true;//默认禁止修改
    private String serverId;
    private int oldAppVersion = 0;
    /**
     * volatile makes a replaced map reference visible to other threads at once.
     */
    private volatile ConcurrentHashMap<String, String> serverStatusMap;

    private EnterpriseConfig enterpriseConfig;
    private LoginConfig loginConfig;
    String discoveryId;

    private boolean apiLimitDownload = false;
    private String pendingLoginToken;
    private boolean globalSupportVoip = true;

    private boolean feedBackMaster = false;
    private int groupChatMessageStoreDay = -1;//群聊消息本地留存时间

    private HashMap<String, String> settingsCache = new HashMap<>();
    private List<GroupSpeakBean> groupSpeakBeans;

    private boolean closePushWhenDesktopActive = true;//是否在pc在线时不显示手机推送通知

    public boolean autoLoginFlag = false;

    /**
     * saveNewServerId reads both slots and only uses slot 0 when slot 1 matches the current
     * enterprise.
     */
    private String[] tempServerInfo = new String[]{"", ""};//临时服务器信息：[0] 服务器id，[1] enterpriseId
    private String blacklistEnterpriseKey;

    private String loginCode = ""; //登录时获取的验证码
    private int getLoginCodeTimes = -1; //获取loginCode的次数

    private int limitNumForFriend = -1;//好友数量上限
    private String netCheckHtml = "";//网络检测hmtl接口数据
    private boolean hadSetFeedBackMaster = false;//用来判断是否已经进行过feedback状态
    private boolean hadClosedSysTemNotify = false;
    private boolean hadSysTemNotify = false;
    private boolean hadSysTemTips = false;

    private String complaintKey = "";//投诉key
    private int loginStatus = 0;//登录的不同阶段

    private HashMap complaintCodeTimeHashMap = new HashMap();//投诉情况

    private String akeyIdSwitch;

    private String currentMd5Pwd;
    private boolean hadOpenRead;
    private Akeychat.QRCodeShareInfo lastQrCodeShareInfo;
    private String passcode;
    Dialog permissionDialog;
    String hwPushToken = null;
    boolean feedbackMapHadUnRead = false;
    long feedbackMapLastTime = 0L;
    private long globalClearTime;

    private boolean hadClosedMessageNotifyTips = false;
    private boolean hadClosedSipNotifyTips = false;
    private boolean hadGotoNotifyWeb = false;
    private boolean hadGotoNotifyWebForSip = false;
    private boolean hadGotoNotifyWebForNormal = false;
    boolean openForeground = false;
    boolean hadStartForeground = false;
    boolean hadAutoCloseFrontTask = false;
    boolean firstToShow = true;
    private boolean canMucAudio = true;
    private boolean oneKeyLogin = false;
    private long checkCacheTime = 0;//检查缓存文件的时间
    private String currentDeviceIp = "";//默认是空字符串

    boolean boxOffLine = false;//box是否离线
    private int chooseLan = 0;//选择的语言
    public boolean debugEnabled = false;//是debug启用或关闭
    private boolean ignoreCanLeave = false;
    private boolean loginByFeedBack = false;
    private boolean feedbackModel = false;
    private boolean allFeedbackAiReply = false;
    private boolean displayCustomerBot = true;//是否在列表中展示客服，true：展示，false：不显示

    private List<LanResourceData> lanResourceDatas=new ArrayList<>();

    private boolean hadAgreeTranslateWarning = false;//是否同意翻译警告

    private float fontSize;

    /**
     * Rebuilds the in-memory extra config map from the enterprise map and writes each entry to the
     * login database. It returns early, writing nothing, when either the config or its map is
     * null.
     */
    @SuppressLint("ApplySharedPref")
    public void saveEnterpriseConfig() {
        // The field is read once into a local, so the null check and all later use refer to the
        // same object even if the field is reassigned meanwhile.
        EnterpriseConfig testEnterConfig = enterpriseConfig;
        if (testEnterConfig == null) {
            Log.w("AppConfigManager", "enterprise config is null cancel enterprise");
            return;
        }

        Map<String, EnterpriseInfo> enterpriseInfoMap = testEnterConfig.getmEnterpriseMap();
        if (enterpriseInfoMap == null) {
            Log.w("AppConfigManager", "enterprises is null cancel enterprise");
            return;
        }
        Log.i("AppConfigManager", "xyz enterpriseInfoMap size is " + enterpriseInfoMap.size());
        Iterator<String> iterator = enterpriseInfoMap.keySet().iterator();
        String key;
        EnterpriseInfo enterpriseInfo;
        // The map is cleared before the loop, so enterprises no longer present drop out of memory.
        // An empty enterprise map leaves the in-memory map empty and still sets the marker below.
        getExtraConfigMap().clear();
        while (iterator.hasNext()) {
            key = iterator.next();
            enterpriseInfo = enterpriseInfoMap.get(key);
            Log.i("AppConfigManager", "xyz current enterprise  is " + key + "  " + enterpriseInfo);
            // Entries with an empty key or a null info are skipped; they go neither to memory nor
            // to the database.
            if (StringResUtils.isEmptyString(key) || enterpriseInfo == null) continue;
            // Key and value are both encoded the same way before storing, so memory and database
            // share identical encoded keys.
            String eider = encodeServerData(key);
            String ed = encodeServerData(enterpriseInfo.toJsonString());
            getExtraConfigMap().put(eider, ed);
            loginDBHelper.put(eider, ed, 1);
        }
        // The marker is written only after the loop, and with commit so it is on disk before the
        // method returns.
        getMMKV().putLong("b9810d5fec350b9ff10671205aaa63b6", 1L).commit();

    }

    public void saveFontSize(float fontSize) {
        this.setFontSize(fontSize);
        getLoginDbHelper().putFloat("font_size",fontSize);
    }

    public void saveLanResourceData(){
        // Serializes the whole current list, already reduced to one entry per language code.
        this.getMMKV().putString("lanResourceData", JSON.toJSONString(lanResourceDatas));
    }

    /**
     * Shares the "choose_lan" preferences file with setChooseLan, under a separate key. apply
     * writes asynchronously.
     */
    public void saveLanTag(String lanTag) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("choose_lan", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("choose_lan_tag", lanTag);
        editor.apply();
    }

    public synchronized void saveLoginConfig() {
        saveLoginConfig(true);
    }


    public void saveLoginKeyAndCategory() {
        getMMKV().putString("4eef1db24e30556f9efc3673b4535ba8", encodeServerData(loginConfig.getLoginKey()));
        getMMKV().putInt("4eef1db24e30556f9efc3673b4535ba8", loginConfig.getLoginCategory());
        getMMKV().commit();
    }

    public void saveNeedUploadListValue() {
        getLoginDbHelper().putString("black_list_report", getNeedUploadBlacklist().toJSONString());
    }

    /**
     * Writes only when the value differs from the stored one, with a missing entry read as true. A
     * true value is therefore never written while no entry exists, and reading with default true
     * still gives true.
     */
    public void saveNewOssCenterHost() {
        if (getMMKV().getBoolean("useOssHost", true) != isUseOssHost()) {
            getMMKV().putBoolean("useOssHost", isUseOssHost());
        }
    }

    /**
     * Same write-only-on-change rule as saveNewOssCenterHost, under its own key.
     */
    public void saveNewOssCenterHostNew() {
        if (getMMKV().getBoolean("useOssHostNew", true) != isUseOssHostNew()) {
            getMMKV().putBoolean("useOssHostNew", isUseOssHostNew());
        }
    }

    /**
     * The pending id is adopted only when the pending enterprise id matches the current server.
     * Both slots start as empty strings, so equals never sees null here.
     */
    public void saveNewServerId() {
        if (tempServerInfo[1].equals(getServer().getEnterpriseId())) {
            setServerId(tempServerInfo[0]);
        }
        Log.i("AppConfigManager", "saveNewServerId success ,id is " + serverId);
    }

    /**
     * Order: the plain password goes into the login config, then the MD5 derived from it, then the
     * encrypted form of the given md5. This is synchronized with the other password setters.
     */
    public synchronized void savePassword(String generatedPassword, String md5) {
        setPassword(generatedPassword);
        putMD5Password(generatedPassword);
        saveEncryptedPassword(md5);
    }

    public void savePhone(String phone) {
        // The in-memory phone is set before, and independently of, the encryption below.
        loginConfig.setPhone(phone);
        String encryptedPhone = phone;//默认是原来的phone
        try {
            byte[] encryDatas = AKCEncryptWrapper.getInstance().NativeEncryptData(phone.getBytes(), phone.getBytes().length, getKey(), decryptIv);
            if (encryDatas == null) {
                Log.e("AppConfigManager", "NativeEncryptData Error,encrypt phone.[" + StringResUtils.bytesToHexString(encryDatas) + "]");
            }
            encryptedPhone = Base64Codec.encodeBytes(encryDatas);
        } catch (Exception e) {
        }
        Log.d("xyzphone", "phone is " + encryptedPhone);
        // Both writes use apply, so they may not be on disk yet when the method returns.
        getMMKV().putBoolean("NEW_ENCR_PHONE", true).apply();
        getMMKV().putString("0a6cee4f7ecb1d0c", encryptedPhone).apply();
    }

    /**
     * 保存需要重新发送发送收集log的通知消息
     */
    public synchronized void saveReSendCollectLogNotice(String log) {
        loginConfig.setReSendCollectLogNotice(log);
        getMMKV().putString("resend_collect_log_notice", log).apply();
    }

    /**
     * The passcode is committed synchronously. The three switches, lock mode and pattern go to
     * PrivateInfoManager. securityConfig must be non-null.
     */
    public synchronized void saveSecurityConfig() {
        getMMKV().putString("security_cfg_sec_mode_passcode", securityConfig.getSecModePasscode()).commit();
        PrivateInfoManager.Companion.getInstance().setPrivacySwitch(securityConfig.isSecModeSwitchHide(), "secModeSwitchHidden");
        PrivateInfoManager.Companion.getInstance().setPrivacySwitch(securityConfig.isAutoClose(), "securityModeAutoClose");
        PrivateInfoManager.Companion.getInstance().setPrivacySwitch(securityConfig.isScanABKey(), "autoScanABKey");
        PrivateInfoManager.Companion.getInstance().setLockMode(securityConfig.getLockMode());
        PrivateInfoManager.Companion.getInstance().setPatternUnlockCode(securityConfig.getPatternUnlockCode());
        Log.i("AppConfigManager", "getUsername() is " + getUsername());
    }

    public void saveServerContentValues(ArrayList<ContentValues> values) {
        getDbHelper().insert("servers", values);
    }

    public void saveServerIntoRAM(Server server) {
        loginConfig.setServer(server);
    }

    public void saveWebViewCookie(String name, String cookieStr) {
        getLoginDbHelper().putString(name, cookieStr);

    }

    //设置同一设备用户的自动登录
    public synchronized void setAccount() {
        if (BrandConfig.isFlavor("boxtalk")) {//设备同一用户只有BOX能用
            if (TextUtils.isEmpty(loginConfig.getPassword())) {
                String ac = getMMKV().getString("account_uid", "");
                String acPw = getMMKV().getString("account_pwd", "");
                if (!TextUtils.isEmpty(loginConfig.getUsername()) && loginConfig.getUsername().equals(ac) && (!TextUtils.isEmpty(acPw))) {
                    loginConfig.setPassword(acPw);
                }
            }
        }
    }

    /**
     * The caller's list is kept, not a copy, so later changes by the caller show through.
     */
    public void setAccountInfos(ArrayList<AccountInfo> accountInfos) {
        this.accountInfos = accountInfos;
    }

    /**
     * The tag is always stored. The date is stored and set only when the tag is above 0, so a tag
     * of 0 or less leaves any earlier date in place.
     */
    public void setAccountPwdTagWithData(AccountInfo accountInfo) {
        getLoginDbHelper().putInt("123sdffds", accountInfo.getSavePwdTag());
        if (accountInfo.getSavePwdTag() > 0) {
            getLoginDbHelper().putLong("1AD-23-S12", accountInfo.getSavePwdData());
            setPwdSetDate(accountInfo.getSavePwdData());
        }
    }

    /**
     * With isDel false, only memory changes. With isDel true, the value is also written through
     * updateSimpleData as "true" or "false". Several setters below follow the same pattern.
     */
    public void setAiReply(boolean aiReply, boolean isDel) {
        this.aiReply = aiReply;
        if (isDel) {
            updateSimpleData("feed_back_all_ai_current", String.valueOf(aiReply));
        }
    }

    public void setAkeyIdSwitch(String akeyIdSwitch) {
        this.akeyIdSwitch = akeyIdSwitch;
    }

    public void setAllFeedbackAiReply(boolean allFeedbackAiReply, boolean isDel) {
        this.allFeedbackAiReply = allFeedbackAiReply;
        if (isDel) {
            updateSimpleData("feed_back_all_ai_history", String.valueOf(allFeedbackAiReply));
        }
    }

    public void setAllowAutoAddFriend(boolean allowAutoAddFriend) {
        this.allowAutoAddFriend = allowAutoAddFriend;
    }

    /**
     * 设置是否允许查找卫星设备
     */
    public synchronized void setAllowFindSatelliteDevice(boolean allow) {
        allowFindSatelliteDevice = allow;
    }

    public void setAllowSearchUserByPhoneDefined(boolean allowCookieNumber) {
        this.allowSearchUserByPhoneDefined = allowCookieNumber;
    }

    public void setAllowShowNumberToFriendByUser(boolean allow) {
        this.allowShowNumberToFriend = allow;
    }

    /**
     * 保存服务器信息
     */
    public void setAndSaveServerInfo(Server server) {

        setAndSaveServerInfo(server, false);
    }

    public void setApiLimitDownload(boolean apiLimitDownload, boolean isDel) {
        this.apiLimitDownload = apiLimitDownload;
        if (isDel) {
            updateSimpleData("getApiLimitedAlarm", apiLimitDownload + "");
        }
    }

    public void setAppSessionListAutoReply(boolean appSessionListAutoReply, boolean isDel) {
        this.appSessionListAutoReply = appSessionListAutoReply;
        if (isDel) {
            updateSimpleData("feed_back_all_ai_history_new", String.valueOf(appSessionListAutoReply));
        }
    }

    /**
     * The storage key combines enterprise and service, for example "e1_s2_auth_token". The field
     * keeps only the most recent token, whatever serviceId was given. The current server must be
     * non-null.
     */
    public void setAuthToken(String authToken, String serviceId /*如果有第二个服务器的时候，用此表示是那个服务器 */) {
        getMMKV().putString(getServer().getEnterpriseId() + "_" + serviceId + "_auth_token", authToken);
        this.authToken = authToken;
    }

    public void setBoxMasterName(String name) {
        this.boxMasterName = name;
    }

    public void setBoxOffLine(boolean offLine) {
        this.boxOffLine = offLine;
    }

    /**
     * An unchanged value skips the synchronous commit. The argument is dereferenced, so null
     * throws here.
     */
    public synchronized void setBoxRoot(String boxRoot) {
        if (boxRoot.equals(this.boxRoot)) return;
        this.boxRoot = boxRoot;
        getMMKV().putString("box_talk_root", this.boxRoot).commit();
    }

    public synchronized void setBoxRootId(long boxRootId) {
        Log.d("testid", "root is " + boxRootId);
        // Compared with the field, which starts at 0. Setting 0 before any other value therefore
        // writes nothing.
        if (boxRootId == this.boxRootId) return;
        this.boxRootId = boxRootId;
        getMMKV().putLong("box_talk_root_id", this.boxRootId).commit();
    }

    public void setCanMucAudio(boolean canMucAudio) {
        this.canMucAudio = canMucAudio;
    }


    public void setCheckCacheTime(long timestamp) {
        getMMKV().putLong("check_cache_file_time", timestamp);
        this.checkCacheTime = timestamp;
    }

    /**
     * The choice is kept in two places, the "choose_lan" SharedPreferences and MMKV, which must
     * stay in step. Mode 0 is the private mode.
     */
    public void setChooseLan(int chooseLan) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("choose_lan", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("choose_lan", chooseLan);
        editor.apply();
        getMMKV().putInt("choose_lan", chooseLan);
        this.chooseLan = chooseLan;
    }

    /**
     * The uid stored here is the one setAccount compares against the username.
     */
    public void setChosenAccount(String account) {
        getMMKV().putString("account_uid", account);
        getMMKV().putBoolean("is_chosen_login", true);
        Log.i("AppConfigManager", "the account of has been chosen is " + account);
    }

    /**
     * 设置pc在线的时候是否关闭推送通知
     */
    public void setClosePushWhenDesktopActive(boolean closePushWhenDesktopActive) {
        this.closePushWhenDesktopActive = closePushWhenDesktopActive;
    }

    public void setComplaintCodeTimeHashMap(HashMap<String, ComplaintCodeTime> hashMap) {
        complaintCodeTimeHashMap = hashMap;
    }

    public void setComplaintKey(String complaintKey) {
        this.complaintKey = complaintKey;
    }

    public void setConnectedSatelliteDeviceAddress(String connectAddress) {
        this.connectedSatelliteDeviceAddress = connectAddress;
    }

    public synchronized void setConstraintUnSec(boolean constraintUnSec) {
        securityConfig.setConstraintUnSec(constraintUnSec);
    }

    public void setCountryBean(JSONObject countryBean) {
        this.countryBean = countryBean;
    }

    public synchronized void setCountryCode(String code) {
        loginConfig.setCountryCode(code);
    }

    /**
     * 保存国家id、name以及region
     */
    public synchronized void setCountryDate(String code, String name, String region) {
        // Returns without any change while the login config is not loaded.
        if (loginConfig == null) {
            return;
        }
        loginConfig.setCountryName(name);
        loginConfig.setCountryCode(code);
        loginConfig.setCountryRegion(region);
    }

    public synchronized void setCountryName(String name) {
        // Returns without any change while the login config is not loaded.
        if (loginConfig == null) {
            return;
        }
        loginConfig.setCountryName(name);
    }

    public synchronized void setCountryRegion(String code) {
        // Returns without any change while the login config is not loaded.
        if (loginConfig == null) {
            return;
        }
        loginConfig.setCountryRegion(code);
    }

    public void setCurrentDeviceIp(String currentDeviceIp) {
        this.currentDeviceIp = currentDeviceIp;
    }

    public void setCurrentFeedbackCode(int code) {
        Log.debug("aliyunLog", "setCurrentFeedbackCode " + code);
        this.currentFeedbackCode = code;
        getMMKV().putInt("currentFeedbackCode", code);
    }

    public void setCurrentMd5Pwd(String pwd) {
        this.currentMd5Pwd = pwd;
    }

    /**
     * Committed synchronously, before the field is updated.
     */
    public void setDiscoveryId(String discoveryId) {
        getMMKV().putString("account_discovery_id", discoveryId).commit();
        this.discoveryId = discoveryId;
    }

    public void setDisplayCustomerBot(boolean displayCustomerBot, boolean isUpdate) {
        this.displayCustomerBot = displayCustomerBot;
        if (isUpdate) {
            updateSimpleData("display_customer_bot", displayCustomerBot + "");
        }
    }

    public synchronized void setEncryptedPassword(String password) {
        loginConfig.setEncryptedPassword(password);
    }

    public void setFeedBackMaster(boolean isFeedBackMaster) {
        this.feedBackMaster = isFeedBackMaster;
    }

    /**
     * Sends an auto-reply IQ for the group and maps the reply packet to the response type.
     */
    public Observable<Akeychat.SetAutoReplyResponse> setFeedbackAi(String groupJid, boolean status) {
        return XMPPConnectionManager.Companion.getInstance().sendIQWithRx(new AutoReplySetIQ(groupJid, status)).map(packet -> {
            return extractSetAutoReplyResponse(packet);
        });
    }

    /**
     * Unlike the isDel setters, this always persists the flag.
     */
    public void setFeedbackMapHadUnRead(boolean feedbackMapHadUnRead) {
        this.feedbackMapHadUnRead = feedbackMapHadUnRead;
        updateSimpleData("feedback_map_show_pop", feedbackMapHadUnRead + "");
    }

    public void setFeedbackMapLastTime(long lastTime) {
        this.feedbackMapLastTime = lastTime;
    }

    public void setFeedbackModel(boolean isFeedbackModel) {
        this.feedbackModel = isFeedbackModel;
    }

    /**
     * The key is per user, for example "u1_stick", so each account keeps its own stick time.
     */
    public void setFeedbackStickTime(long feedbackStickTime) {
        this.feedbackStickTime = feedbackStickTime;
        getMMKV().putLong(getInstance().getUsername() + "_stick", feedbackStickTime);
    }

    public void setFileReadStatus(String id, String text) {
        // Kept only in the in-memory cache; nothing is persisted here.
        settingsCache.put(id, text);
    }

    public void setFirstToShow(boolean firstToShow) {
        this.firstToShow = firstToShow;
    }

    public void setFixedTopChat(boolean fixedTopChat) {
        this.fixedTopChat = fixedTopChat;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setForbiddenModifyBasicInfo(boolean forbiddenModifyBasicInfo) {
        this.forbiddenModifyBasicInfo = forbiddenModifyBasicInfo;
    }

    public void setGetLoginCodeTimes(int loginCodeTimes) {
        this.getLoginCodeTimes = loginCodeTimes;
    }

    public void setGlobalClearTime(long clearGlobalTime) {
        this.globalClearTime = clearGlobalTime;
        getMMKV().putLong("feedback_global_clear_time", clearGlobalTime);
    }

    public void setGlobalSupportVoip(boolean globalSupportVoip, boolean isDel) {
        this.globalSupportVoip = globalSupportVoip;
        if (isDel) {
            updateSimpleData("global_voip", globalSupportVoip + "");
        }
    }

    public void setGroupChatMessageStoreDay(int groupChatMessageStoreDay) {
        this.groupChatMessageStoreDay = groupChatMessageStoreDay;
    }

    /**
     * The save time is written before the token itself.
     */
    public synchronized void setHWPushToken(String hwPushToken) {
        getLoginDbHelper().putLong("hw_push_token_time", TimeUtils2.getRightTime());
        getLoginDbHelper().putString("hw_push_token", hwPushToken);
        this.hwPushToken = hwPushToken;
    }

    /**
     * The value is persisted before the field is updated.
     */
    public void setHadAgreeTranslateWarning(boolean isAgree, boolean isUpdate) {
        if (isUpdate) {
            updateSimpleData("hadAgreeTranslateWarning", isAgree + "");
        }
        this.hadAgreeTranslateWarning = isAgree;
    }

    public void setHadAutoCloseFrontTask(boolean hadAutoCloseFrontTask) {
        this.hadAutoCloseFrontTask = hadAutoCloseFrontTask;
        getMMKV().putBoolean("hadAutoCloseFrontTask", hadAutoCloseFrontTask);
    }

    public void setHadClosedMessageNotifyTips(boolean hadClosedMessageNotifyTips) {
        this.hadClosedMessageNotifyTips = hadClosedMessageNotifyTips;
    }

    public void setHadClosedSipNotifyTips(boolean hadClosedSipNotifyTips) {
        this.hadClosedSipNotifyTips = hadClosedSipNotifyTips;
        getMMKV().putBoolean("hadClosedSipNotifyTips", hadClosedSipNotifyTips);
    }

    public void setHadClosedSysTemNotify(boolean hadClosedSysTemNotify) {
        this.hadClosedSysTemNotify = hadClosedSysTemNotify;
    }

    /**
     * The flag is stored under the key held in deleteRootFlagKey.
     */
    public void setHadDeleteRoot(boolean hadDeleteRoot) {
        getMMKV().putBoolean(deleteRootFlagKey, hadDeleteRoot);
    }

    public void setHadGotoNotifyWeb(boolean hadGotoNotifyWeb) {
        this.hadGotoNotifyWeb = hadGotoNotifyWeb;
        getMMKV().putBoolean("hadGotoNotifyWeb", hadGotoNotifyWeb);
    }

    public void setHadGotoNotifyWebForNormal(boolean hadGotoNotifyWebForNormal) {
        this.hadGotoNotifyWebForNormal = hadGotoNotifyWebForNormal;
        getMMKV().putBoolean("hadGotoNotifyWebForNormal", hadGotoNotifyWebForNormal);
    }

    public void setHadGotoNotifyWebForSip(boolean hadGotoNotifyWebForSip) {
        this.hadGotoNotifyWebForSip = hadGotoNotifyWebForSip;
        getMMKV().putBoolean("hadGotoNotifyWebForSip", hadGotoNotifyWebForSip);
    }

    public void setHadOpenRead(boolean hadOpenRead) {
        getMMKV().putBoolean(ActionRes.HAD_OPEN_READ, hadOpenRead);
        this.hadOpenRead = hadOpenRead;
    }

    public void setHadSetFeedBackMaster(boolean hadSetFeedBackMaster) {
        this.hadSetFeedBackMaster = hadSetFeedBackMaster;
    }

    public void setHadStartForeground(boolean hadStartForeground) {
        this.hadStartForeground = hadStartForeground;
    }

    public void setHadSysTemNotify(boolean hadSysTemNotify) {
        this.hadSysTemNotify = hadSysTemNotify;
    }

    public void setHadSysTemTips(boolean hadSysTemTips) {
        this.hadSysTemTips = hadSysTemTips;
    }

    public void setIDNO(String idNo) {
        privacyConfig.setIdNO(idNo);
    }

    public void setIgnoreCanLeave(boolean ignoreCanLeave) {
        this.ignoreCanLeave = ignoreCanLeave;
        getMMKV().putBoolean("ignore_can_leave", ignoreCanLeave);
    }

    public void setIsstopdownloadover(boolean isDownloadOver) {
        this.isStopDownloadOver = isDownloadOver;
    }

    /**
     * Keeps only the first entry for each language code and preserves order. For example, codes
     * en, zh, en give en, zh. A null argument gives an empty list, never null.
     */
    public void setLanResourceDatas(List<LanResourceData> lanResourceDatas) {
        //判断是否有相同的语言
        ArrayList<LanResourceData> datas=new ArrayList<>();
        if(lanResourceDatas!=null){
            HashSet<String> tempSet=new HashSet<>();
            for(LanResourceData o:lanResourceDatas){
                String code=o.getLng_code();
                // A HashSet accepts null, so entries with a null code are also reduced to the
                // first one.
                if(tempSet.contains(code)){
                    continue;
                }
                tempSet.add(code);
                datas.add(o);
            }
        }
        this.lanResourceDatas=datas;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * The argument is unboxed, so null throws before anything is written.
     */
    public void setLastDailyReportTime(Long lastDailyReportTime) {
        getMMKV().putLong("last_statistics", lastDailyReportTime);
        getMMKV().commit();
    }

    public void setLastQrCodeShareInfo(Akeychat.QRCodeShareInfo lastQrCodeShareInfo) {
        this.lastQrCodeShareInfo = lastQrCodeShareInfo;
    }

    public void setLimitNumForFriend(int rosterLimit) {
        Log.i("AppConfigManager", "rosterCountLimit is " + rosterLimit);
        limitNumForFriend = rosterLimit;
    }

    public synchronized void setLockMode(int lockMode) {
        securityConfig.setLockMode(lockMode);
    }

    /**
     * Persists only when isUpdate is true; otherwise only memory changes.
     */
    public void setLoginByFeedBack(boolean loginByFeedBack, boolean isUpdate) {
        this.loginByFeedBack = loginByFeedBack;
        if (isUpdate) {
            getMMKV().putBoolean("is_feedback_login", this.loginByFeedBack);
        }
    }

    public void setLoginCategory(int loginCategory) {
        this.loginConfig.setLoginCategory(loginCategory);
    }

    public void setLoginCode(String loginCode) {
        this.loginCode = loginCode;
    }

    public void setLoginKey(String loginKey) {
        this.loginConfig.setLoginKey(loginKey);
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    //保存m5m值
    public void setM5MBase(String m5m) {
        // The field and the "M5M" entry hold the same value, committed synchronously.
        this.blacklistEnterpriseKey = m5m;
        getMMKV().putString("M5M", m5m).commit();
    }

    public void setNetCheckHtml(String netCheckHtml) {
        this.netCheckHtml = netCheckHtml;
    }

    public void setNewEncryptedSp() {
        getMMKV().putLong("69615c092a5d5d84ac037aa65696f051", 2L);
    }

    public synchronized void setNoShotCount(long shotCount) {
        privacyConfig.setNoShotCount(shotCount);
    }

    public void setNormalMessageSwitch(boolean normalMessageSwitch) {
        this.normalMessageSwitch = normalMessageSwitch;
        getMMKV().putBoolean("normalMessageSwitch", normalMessageSwitch);
    }

    public void setOneKeyLogin(boolean oneKeyLogin) {
        getMMKV().putBoolean("is_one_key_login", oneKeyLogin);
        this.oneKeyLogin = oneKeyLogin;
    }

    public synchronized void setOnline(boolean isOnLine) {
        Log.i("AppConfigManager", "setOnline isOnLine: " + isOnLine);
        loginConfig.setOnline(isOnLine);
    }

    public void setOpenForeground(boolean openForeground) {
        this.openForeground = openForeground;
        getMMKV().putBoolean("openForeground", openForeground);
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public synchronized void setPassword(String password) {
        loginConfig.setPassword(password);
    }

    public synchronized void setPatternUnlockCode(String patternUnlockCode) {
        securityConfig.setPatternUnlockCode(patternUnlockCode);
    }

    public void setPermissionDialog(Dialog permission_dialog) {
        this.permissionDialog = permission_dialog;
    }

    public synchronized void setPhone(String phone) {
        loginConfig.setPhone(phone);
    }

    public synchronized void setPrivacyDestroySwitch(boolean destroySwitch) {
        privacyConfig.setDestroyReceipts(destroySwitch);
    }

    public synchronized void setPrivacyMessageNoticeVoice(boolean messageNoticeVoice) {
        privacyConfig.setMessageNoticeVoice(messageNoticeVoice);
    }

}
