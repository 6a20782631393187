package ak.im.sdk.manager;

import state.AppStateHolder;

import ak.application.AKApplication;
import ak.db.ChatDbHelper;
import ak.im.loginDB.AppLoginDBHelper;
import ak.im.module.AKExternalApp;
import ak.im.module.AKStrException;
import ak.im.module.AKWorkspaceApplicationCategory;
import ak.im.module.AccountInfo;
import ak.im.module.BaseWorkflow;
import ak.im.module.CAData;
import ak.im.module.EnterpriseConfig;
import ak.im.module.GroupSpeakBean;
import ak.im.module.LanResourceData;
import ak.im.module.LoginConfig;
import ak.im.module.OtherBoxNotice;
import ak.im.module.PrivacyConfig;
import ak.im.module.QueryModel;
import ak.im.module.ReadOnlyInfo;
import ak.im.module.ReportBean;
import ak.im.module.RequestSignUpResult;
import ak.im.module.ResetPwdData;
import ak.im.module.SecurityConfig;
import ak.im.module.Server;
import ak.im.module.ServerInfo;
import ak.im.module.SupportTranslateLanInfo;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.HttpURLTools;
import ak.im.utils.ImageFileUtil;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import app.smack.AiChatIq;
import app.smack.AutoReplySetIQ;
import app.smack.CurrentTrustDeviceTypeIq;
import app.smack.DeviceAuthListIQ;
import app.smack.InterceptBotMsgIQ;
import app.smack.OfflineTrustDeviceIq;
import app.smack.PhoneNumberChangeIQ;
import app.smack.QueryExternalAppsIQ;
import ak.view.AKeyDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Flowable;
import io.reactivex.Observable;

import codec.Base64Codec;
import app.StringRes2;
import crypto.Md5Utils;
import crypto.CipherUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import org.jivesoftware.smack.packet.Stanza;
import org.reactivestreams.Publisher;

public class AppConfigManager {
    private static AppLoginDBHelper loginDBHelper;
    public static volatile OtherBoxNotice otherBoxNotice;
    public static volatile long boxLastConnectTime;
    public static volatile boolean boxInnerConnectOpen;
    public static volatile int boxLastConnectReqCount;
    private JSONObject countryBean;
    private String boxRoot;
    private long boxRootId;
    private ReportBean reportBean;
    private boolean signUp;
    private long checkCacheTime;
    private String jgLicense;
    private long utcOffset;
    private AtomicReference<String> accessToken;
    private boolean autoLogin;
    private transient long pwdSetDate;
    HashMap<String, AKExternalApp> externalApps;
    HashMap<String, AKWorkspaceApplicationCategory> categoriesById;
    private boolean caLoaded;
    private CAData caData;
    private Akeychat.Workspace workspace;
    private RequestSignUpResult reqSignUpResult;
    private List<String> sensitiveWords;
    private ResetPwdData resetPwdData;
    private String deviceId;
    private String hwPushToken;
    private String serverStatus;
    private boolean useOssHost;
    private Akeychat.LicenseInfo licenseInfo;
    private String cloudFS;
    private String birthDay;
    private boolean hadOpenRead;
    private Akeychat.QRCodeShareInfo qrCodeShareInfo;
    private List<Akeychat.ServerArea> serverAreas;
    private List<GroupSpeakBean> groupSpeakBeans;
    private String currentMd5Pwd;
    private LoginConfig loginConfig;
    private String serverId;
    private boolean allowAutoAddFriend;
    private PrivacyConfig privacyConfig;
    private String currentOssHost;
    private String boxMasterName;
    private String akeyIdSwitch;
    private EnterpriseConfig enterpriseConfig;
    private SecurityConfig securityConfig;
    String downloadUrlBySelf;
    Dialog permissionDialog;
    String downloadUrlByHuawei;
    private long globalClearTime;
    private String cachedToken;
    private String bindNumberSplit;
    private ChatDbHelper dbHelper;
    private String downloadUrlByKuPai;
    public AppStateHolder appStateHolder;
    private volatile ConcurrentHashMap<String, String> serverStatusMap;
    public String sessionKey;
    private long locationTimestamp;
    public boolean promptEnabled = true;
    private boolean debugEnabled = false;
    private boolean useDefaultAccount = false;
    private boolean feedbackModel = false;
    private boolean monitorScreenCapture = false;
    private boolean loginInProgress = false;
    private HashMap<String, ServerInfo> currentWaitDealServerInfo = new HashMap<>();
    private ArrayList<AccountInfo> accountInfos = new ArrayList<>();
    public boolean autoStartEnabled = false;
    private boolean useOssHostNew = false;
    private boolean showAddress = false;
    private boolean searchUserByPhoneSystem = true;
    private boolean allowShowNumberToFriend = false;
    private boolean apiLimited = false;
    private int maxMemberCount = 2000;
    private String tempPic = "";
    private boolean normalMessageSwitch = true;
    private boolean sipMessageSwitch = true;
    private boolean apiLimitDownload = false;
    private boolean allowSearchUserByPhoneDefined = false;
    private boolean publicDisplayMucroomCount = false;
    private boolean openAutoUpdate = true;
    private boolean openShowAllOnLockScreen = true;
    private boolean globalSupportVoip = false;
    private String deleteRootFlagKey = "hadDeleteRootNew150";
    private boolean allowFindRobotBack = true;
    private boolean ignoreCanLeave = false;
    private boolean hadClosedMessageNotifyTips = false;
    private boolean hadClosedSipNotifyTips = false;
    private boolean allowFindSatelliteDevice = true;
    private boolean hadGotoNotifyWeb = false;
    private boolean hadGotoNotifyWebForSip = false;
    private HashMap<String, List<GroupSpeakBean>> groupSpeakMap = new HashMap<>();
    private int userVisibleDayFlag = 0;
    private int chooseLan = 0;
    private boolean hadGotoNotifyWebForNormal = false;
    private String currentDeviceIp = "";
    private byte[] keyBytes = null;
    private byte[] ivBytes = null;
    private int limitNumForFriend = -1;
    String loginDate = null;
    ArrayList<String> recentKeys = new ArrayList<>();
    boolean dataLoaded = false;
    long lastSyncTime = 0L;
    private boolean caLoadedForLoginUser = false;
    private boolean hadSetFeedBackMaster = false;
    private boolean showFeedbackWarningView = false;
    private boolean supportCustomService = true;
    private int retryCount = 0;
    private boolean showFeedbackWarningView2 = false;
    private boolean ignoreLoginCheck = false;
    private int userVisibleDay = -1;
    private int deviceIdHash = -1;
    private boolean hadAutoCloseFrontTask = false;
    private transient int loginStatus = -1;
    public boolean isMasterDevice = false;
    private String defaultKeyId = "3027bb1bee17415d8211c91740e7d0b8";
    private String defaultServerUrl = "https://203.0.113.1:8443/myb";
    private boolean hadSysTemNotify = false;
    private boolean mediaInserting = false;
    private Uri avatarUri = null;
    private boolean hadAgreeTranslateWarning = false;
    public AccountInfo currentAccount = null;
    private ReadOnlyInfo readOnlyInfo = null;
    private HashMap<String, String> settingsCache = new HashMap<>();
    private int singleChatMessageStoreDay = -1;
    private boolean supportGroupWatermark = false;
    private boolean canMucAudio = true;
    public boolean hadSetLanguage = false;
    private String[] credentialPair = {"", ""};
    public boolean needRefresh = false;
    @NonNull
    private ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> bundServers = new ConcurrentHashMap<>();
    @NonNull
    private ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> friendServers = new ConcurrentHashMap<>();
    private String patternUnlockCode = "";
    private int groupChatMessageStoreDay = -1;
    public String netCheckHtml = "";
    private String tempToken = "";
    private List<String> sensitiveWords2 = new ArrayList<>();
    private HashSet<Integer> sensitivesMapping = new HashSet<>();
    private String uriForWeb = "";
    String[] recentEmojiArrays = new String[0];
    HashSet<String> recentEmojiSets = new HashSet<>();
    JSONArray needUploadBlacklist = new JSONArray();
    HashMap<String, Long> blockRefreshMap = new HashMap<>();
    private boolean hadDeleteRoot = false;
    public ArrayList<String> blacklistItems = new ArrayList<>();
    boolean hasFeedBackToken = false;
    public boolean allFeedbackAiReply = false;
    public boolean allowPrivateReplyQQ = true;
    public boolean appSessionListAutoReply = false;
    public boolean hadStartForeground = false;
    private int discoveryVersion = -1;
    private String feedbackSessionKey = "";
    private boolean openForeground = false;
    private boolean feedbackUnread = false;
    private long feedbackStickTime = -1L;
    private boolean supportNews = false;
    private String feedBackMaster = "";
    public HashMap<String, String> serverUrlMap = new HashMap<>();
    private int currentFeedbackCode = 0;
    private HashMap extraConfigMap = new HashMap<>();
    private boolean supportRemoteWipe = false;
    private boolean supportPatternUnlock = false;
    private int feedbackMsgType = -1;
    private boolean supportTranslate = false;
    private boolean fixedTopChat = false;
    private boolean supportBurnFeatureFlag = false;
    private boolean supportBurnFeature = true;
    private boolean allowPermissionUpgrade = true;
    boolean supportDLP = false;
    boolean supportGroupReceipt = false;
    boolean supportABKey = false;
    boolean displayCustomerBot = true;
    private boolean forbiddenModifyBasicInfo = true;
    String loginCode = "";
    private boolean loginByFeedBack = false;
    public String rcvTranslateLan = "";
    private long warningTipsTime = 0L;
    private String serverVersion = "";
    public boolean oneKeyLogin = false;
    boolean encryptedMode = false;
    private int oldAppVersion = 0;
    public boolean allowShowNumberToFriendBySystem = false;
    private HashMap<String, Akeychat.DesktopStatusInfo> desktopStatusInfoMap = new HashMap<>();
    private List<Akeychat.DesktopStatusInfo> desktopStatusInfos = new ArrayList<>();
    private boolean hadCheckedUpdate = false;
    private boolean skipCalculatorLockByNotice = false;
    private boolean sign = false;
    private int onlineDesktopCount = 0;
    private String capture = "";
    private boolean closePushWhenDesktopActive = true;
    private long lastFeatureSyncTime = -1L;
    private boolean supportWorkflow = false;
    private boolean supportRedPacket = false;
    private boolean showNumberToFriendBySystem = false;
    public int retainDays = 30;
    private boolean allowForward = true;
    private List<LanResourceData> lanResourceDatas = new ArrayList<>();
    private String authToken = "";
    private boolean translateLanLoaded = false;
    private List<SupportTranslateLanInfo> supportTranslateLanList = new ArrayList<>();
    private boolean silentModeForever = false;
    private Context context;
    @Deprecated
    private SharedPreferences oldDataPrefs;
    @Deprecated
    private SharedPreferences enterprisePrefs;
    private float fontSize;

    private static ObservableSource buildSourceFor(String value) throws Exception {
        // Nothing is emitted until the source is subscribed.
        return Observable.create(emitter -> emitForValue(value, emitter));
    }

    private static Akeychat.CustomerAskResponse toCustomerAskResponse(Stanza stanza) throws Exception {
        return ((AiChatIq) stanza).getResponse();
    }

    private static Akeychat.DeviceAuthListResponse toDeviceAuthListResponse(Stanza stanza) throws Exception {
        return ((DeviceAuthListIQ) stanza).getmResponse();
    }

    private static ResetPwdData fillResetPwdData(ResetPwdData request, String phone, ResetPwdData result) throws Exception {
        result.setReqId(request.getReqId());
        result.setPhone(phone);
        return result;
    }

    /**
     * The SMS code is requested only when the earlier step returned code 0. Its result is stamped
     * with the original request id and phone. Any other return code passes the earlier data
     * through unchanged.
     */
    private Publisher requestResetPwdSmsCode(String phone, Integer type, ResetPwdData data) throws Exception {
        if (data.getReturnCode() == 0) {
            return getSMSCodeBeforeResetPwd(phone, data.getReqId(), type).map(result -> fillResetPwdData(data, phone, result));
        }
        return Flowable.just(data);
    }

    /**
     * A null cursor yields an empty model rather than failing. The position argument is not used.
     */
    private static QueryModel readSyncInfoModel(Cursor cursor, int position) {
        QueryModel model = new QueryModel<>();
        if (cursor != null) {
            String key = cursor.getString(cursor.getColumnIndex("key"));
            String value = cursor.getString(cursor.getColumnIndex("value"));
            model.setKey(key);
            model.setValue(value);
            Log.i("AppConfigManager", "we get sync info,type:" + key + ",ver_code:" + value);
        }
        return model;
    }

    private static QueryModel readSyncVersionModel(Cursor cursor, int position) {
        QueryModel model = new QueryModel<>();
        if (cursor != null) {
            String key = cursor.getString(cursor.getColumnIndex("key"));
            String value = cursor.getString(cursor.getColumnIndex("value"));
            model.setKey(key);
            model.setValue(value);
            Log.i("AppConfigManager", "we get sync info,type:" + key + ",ver_code:" + value);
        }
        return model;
    }

    private static QueryModel readKeyValueModel(Cursor cursor, int position) {
        QueryModel model = new QueryModel<>();
        if (cursor != null) {
            String key = cursor.getString(cursor.getColumnIndex("key"));
            String value = cursor.getString(cursor.getColumnIndex("value"));
            model.setKey(key);
            model.setValue(value);
            Log.i("AppConfigManager", "1we get sync info,key:" + key + ",value:" + value);
        }
        return model;
    }

    private static int syncFeedbackSessionNow() {
        return SessionManager.getInstance().syncFeedbackSession(true);
    }

    /**
     * The timer tick is ignored; it only triggers the save.
     */
    private void saveEnterpriseConfigAfterDelay(Long tick) throws Exception {
        saveEnterpriseConfig();
    }

    /**
     * The data column holds a Base64-encoded ServerSyncResponseV2. Each row that parses is also
     * added to the in-memory server cache as it is read.
     */
    private Akeychat.ServerSyncResponseV2 readServerSyncResponse(Cursor cs, int i) {
        int dataIndex = cs.getColumnIndex("data");
        try {
            Akeychat.ServerSyncResponseV2 r = Akeychat.ServerSyncResponseV2.parseFrom(Base64Codec.decode(cs.getString(dataIndex)));
            addServerIntoRAM(r);
            return r;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void addAppToCategory(AKWorkspaceApplicationCategory category, AKExternalApp app) {
        if (category != null && app != null) {
            category.getApps().add(app);
            return;
        }
        Log.w("AppConfigManager", "category or app is null:" + app);
    }

    /**
     * The timer tick is ignored; it only triggers the save.
     */
    private void saveEnterpriseConfigOnTimer(Long tick) throws Exception {
        saveEnterpriseConfig();
    }

    /**
     * The map is created lazily, and a LinkedHashMap keeps apps in arrival order. A second app
     * with the same id replaces the first.
     */
    private synchronized void putExternalApp(AKExternalApp app) {
        if (externalApps == null) {
            externalApps = new LinkedHashMap<>();
        }
        externalApps.put(app.getId(), app);
    }

    private static Akeychat.OfflienTrustDeviceResponse toOfflineTrustDeviceResponse(Stanza stanza) throws Exception {
        return ((OfflineTrustDeviceIq) stanza).getmResponse();
    }

    private synchronized void putCategory(AKWorkspaceApplicationCategory category) {
        if (categoriesById == null) {
            categoriesById = new LinkedHashMap<>();
        }
        // Categories are keyed by the decimal string of their long id.
        categoriesById.put(Long.toString(category.getId()), category);
    }

    /**
     * A matching IQ emits exactly one response and then completes. Any other stanza type ends the
     * stream with an "other-error" failure.
     */
    private static void emitExternalAppsResponse(Stanza stanza, ObservableEmitter emitter) throws Exception {
        if (stanza instanceof QueryExternalAppsIQ) {
            emitter.onNext(((QueryExternalAppsIQ) stanza).getMResponse());
            emitter.onComplete();
        } else {
            emitter.onError(new AKStrException("other-error"));
        }
    }

    private void showTipDialog(String message) {
        // The dialog is built on the main looper, so this method can be called from any thread.
        // The top activity is read when the runnable runs, not when it is posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            private void dismissOnClick(AKeyDialog dialog, View view) {
                dialog.dismiss();
            }

            private void dismissOnDismiss(AKeyDialog dialog, DialogInterface dialogInterface) {
                dialog.dismiss();
            }

            @Override
            public void run() {
                AKeyDialog dialog = new AKeyDialog(AKApplication.getTopActivity());
                dialog.setTitle(AKApplication.getAppName());
                dialog.setMessage(message);
                dialog.setPositiveButton(ResourceUtils.getString(AKApplication.getTopActivity(), StringRes2.ensure),
                        view -> dismissOnClick(dialog, view));
                dialog.setOnDismissListener(dialogInterface -> dismissOnDismiss(dialog, dialogInterface));
                dialog.show();
            }
        });
    }

    private static ObservableSource createExternalAppsSource(Stanza stanza) throws Exception {
        return Observable.create(emitter -> emitExternalAppsResponse(stanza, emitter));
    }

    /**
     * Without license info the switch counts as invalid.
     */
    private boolean isAkeyIdSwitchValid() {
        if (getLicenseInfo() == null) {
            return false;
        }
        return getLicenseInfo().hasSwitch();
    }

    private ArrayList parseExternalApps(Context context, boolean forceLoad, Akeychat.ExternalApplicationsResponse response) throws Exception {
        List<Akeychat.ExternalAppTypeWithApps> externalAppTypeWithAppsList = response.getExternalAppTypeWithAppsList();
        // Both shared lookup maps are emptied before the response is read, so apps and categories
        // missing from the new response do not linger from an earlier load.
        HashMap<String, AKExternalApp> appMap = externalApps;
        if (appMap != null) {
            appMap.clear();
        }
        HashMap<String, AKWorkspaceApplicationCategory> categoryMap = categoriesById;
        if (categoryMap != null) {
            categoryMap.clear();
        }
        ArrayList list = new ArrayList<>();
        if (externalAppTypeWithAppsList != null) {
            // Workflow data is loaded before the loop because getBaseWorkflowById below reads from
            // it.
            boolean supportWorkflowWithOA = isSupportWorkflowWithOA();
            if (supportWorkflowWithOA) {
                WorkflowManager.Companion.getInstance().loadWorkflowData(context, forceLoad);
            }
            for (Akeychat.ExternalAppTypeWithApps apps : externalAppTypeWithAppsList) {
                AKWorkspaceApplicationCategory category = createCategory(apps);
                // Each category starts from an empty app list, so reparsing does not leave stale
                // or doubled entries.
                category.getApps().clear();
                for (Akeychat.WorkspaceApplication application : apps.getWorkspaceApplicationsList()) {
                    // Desktop-platform apps are always left out of the local list.
                    if (application.getExternalApplicationPlatform()
                            == Akeychat.ExternalApplicationPlatform.DesktopPlatform) {
                        Log.w("AppConfigManager", "desk top app do not add into local");
                        continue;
                    }
                    // Workflow apps are kept only when OA workflows are supported. A document
                    // approval and signature workflow also needs approval and signature support.
                    if (Akeychat.WorkspaceApplicationType.WorkflowApplication == application.getType()) {
                        if (!supportWorkflowWithOA) {
                            continue;
                        }
                        BaseWorkflow baseWorkflowById = WorkflowManager.Companion.getInstance()
                                .getBaseWorkflowById(application.getId());
                        if (baseWorkflowById != null && baseWorkflowById.isDocApprovalAndSignature()
                                && !isSupportApprovalAndSignature()) {
                            Log.w("AppConfigManager", "not support for:" + baseWorkflowById.getName());
                            continue;
                        }
                    } else if (Akeychat.WorkspaceApplicationType.BotApplication == application.getType()
                            ? !isSupportBot()
                            : Akeychat.WorkspaceApplicationType.ChannelApplication == application.getType()
                            && !isSupportChannel()) {
                        continue;
                    }
                    createExternalApp(application, category);
                }
                // A category is added even if all of its apps were skipped, so empty categories
                // can appear in the result.
                list.add(category);
            }
        }
        // A null app-type list gives an empty result, but the maps are still cleared.
        return list;
    }

    private void clearLoginTypeIfNeeded() {
        // For customized login categories the saved login key, phone, password and country fields
        // are wiped, and the category is reset to 2.
        if (AkeyChatUtils.needClearLoginTypeForCustomized(loginConfig.getLoginCategory())) {
            loginConfig.setLoginKey("");
            loginConfig.setPhone("");
            loginConfig.setPassword("");
            loginConfig.setCountryCode("");
            loginConfig.setCountryName("");
            loginConfig.setCountryRegion("");
            loginConfig.setLoginCategory(2);
        }
    }

    /**
     * When OA workflows are supported, the approval management entries come first, followed by the
     * parsed categories. The list is emitted as a single item either way.
     */
    private ObservableSource prependApprovalManageList(Context context, ArrayList list) throws Exception {
        if (!isSupportWorkflowWithOA()) {
            return Observable.just(list);
        }
        ArrayList approvalList = WorkflowManager.Companion.getInstance().approvalManageList(context);
        approvalList.addAll(list);
        return Observable.just(approvalList);
    }

    private synchronized void clearAppServerAddress() {
        // The stored server address is cleared only while the app has not logged in. After login
        // it is left as is.
        if (!AKApplication.isAppHadLogin()) {
            Log.w("AppConfigManager", "enterprise version clear app server address.");
            getLoginDbHelper().putString("c3efa684ec28a6ccfc9ca0a1f855c479", "");
        }
    }

    private static Akeychat.CurrentTrustDeviceTypeResponse toCurrentTrustDeviceTypeResponse(Stanza stanza) throws Exception {
        return ((CurrentTrustDeviceTypeIq) stanza).getmResponse();
    }

    private synchronized void resetAppServerAddress() {
        clearAppServerAddress();
    }

    private static Akeychat.PhoneNumberChangeReqResponse toPhoneNumberChangeResponse(Stanza stanza) throws Exception {
        return ((PhoneNumberChangeIQ) stanza).getMResponse();
    }

    // Checks whether some subset of the list adds up to the target.
    private static boolean canChooseToTarget(List<Integer> list, Integer target) {
        // Each mask value picks a subset: bit i set means list element i is added. Masks run from
        // 1 up to 2^n - 2, so the empty subset is never tried here and the full set is handled
        // after the loop. Cost doubles with every element added.
        int mask = 1;
        while (true) {
            double current = mask;
            // For an empty list the limit is 0, the loop never runs, and only the total check
            // below can match, so the result is true only for a target of 0.
            double limit = Math.pow(2.0, list.size()) - 1.0;
            int index = 0;
            if (!(current < limit)) {
                break;
            }
            new HashSet<>();
            Integer sum = 0;
            for (; index < list.size(); index++) {
                double exponent = index;
                // Tests whether bit "index" is set in the mask. For example, with list [3, 5, 7]
                // and mask 3 (binary 011), indices 0 and 1 are picked, and a target of 8 matches
                // on 3 + 5.
                if (((int) Math.pow(2.0, exponent) & mask) == Math.pow(2.0, exponent)) {
                    sum = sum.intValue() + list.get(index).intValue();
                }
            }
            // Integer.equals compares values, not references, so boxed sums above the
            // small-integer cache still match. A null target never matches here.
            if (sum.equals(target)) {
                return true;
            }
            mask++;
        }
        // The all-elements subset is left out of the loop, so it is summed on its own.
        Integer total = 0;
        for (Integer item : list) {
            total = total.intValue() + item.intValue();
        }
        if (total.equals(target)) {
            return true;
        }
        return false;
    }

    private void onMediaScanned(String path, Uri uri) {
        avatarUri = uri;
        // The insert flag is cleared only once the scanner reports back with the URI.
        mediaInserting = false;
        Log.d("AppConfigManager", "==== insert to MediaStore.Uri: " + uri);
    }

    private String downloadAndDecrypt(String url, String keyId, String viId) {
        try {
            // The download times out after 10000 ms. Any failure in download or decryption returns
            // null instead of throwing.
            byte[] bytesFromHttpsUrl = HttpURLTools.getBytesFromHttpsUrl(url, 10000, null, null);
            // The downloaded bytes are read as text in the platform default charset before
            // decryption.
            return CipherUtil.decrypt(new String(bytesFromHttpsUrl), AKeyManager.getInstance().getSensitiveKey(keyId),
                    AKeyManager.getInstance().getSensitiveVi(viId));
        } catch (Exception e) {
            return null;
        }
    }

    private static Akeychat.SetAutoReplyResponse toSetAutoReplyResponse(Stanza stanza) throws Exception {
        return ((AutoReplySetIQ) stanza).getmProtoResponse();
    }

    private void downloadStartupPage(String url) {
        // Startup pages are fetched only when the server's cloud FS is "seaweedfs", and only when
        // a URL is given.
        if (!"seaweedfs".equals(getServer().getCloudFS())) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The cache file name is the MD5 of the URL, so each distinct URL is downloaded once and
        // later calls reuse the file.
        String path = FileUtil.getAKCachePath(context) + Md5Utils.MD5Encode(url);
        if (!FileUtil.isFileExist(path)) {
            Log.i("AppConfigManager", "start download startupPageUrl");
            // A 600000 ms (ten minute) timeout is used, and the access token is sent with the
            // request.
            ImageFileUtil.saveFile(HttpURLTools.getBytesFromHttpsUrl(url, 600000, getAccessToken(), null), path);
        }
    }

    /**
     * The same server object is returned so this can sit inside a map step after saving.
     */
    private static Server saveServerInfo(Server server) throws Exception {
        getInstance().setAndSaveServerInfo(server);
        return server;
    }

    private static Akeychat.InterceptBotMsgResponse toInterceptBotMsgResponse(Stanza stanza) throws Exception {
        return ((InterceptBotMsgIQ) stanza).getmResponse();
    }

    // Makes the saved country region agree with the saved country code.
    private void fixCountryRegion() {
        String countryRegion = loginConfig.getCountryRegion();
        String countryCode = loginConfig.getCountryCode();
        String countryName = loginConfig.getCountryName();
        // Nothing is corrected unless both code and region are already set. An empty value on
        // either side leaves the region untouched.
        if (!countryCode.isEmpty() && !countryRegion.isEmpty()) {
            // Calling code 1 is shared by two regions. A region already set to US or CA is kept,
            // and otherwise the country name decides between CA and US.
            if ("1".equals(countryCode)) {
                if (!countryRegion.equals("US") && !countryRegion.equals("CA")) {
                    if (!"\u52a0\u62ff\u5927".equals(countryName) && !"Canada".equals(countryName)) {
                        loginConfig.setCountryRegion("US");
                    } else {
                        loginConfig.setCountryRegion("CA");
                    }
                }
                return;
            }
            if ("852".equals(countryCode)) {
                if (!countryRegion.equals("HK")) {
                    loginConfig.setCountryRegion("HK");
                }
                return;
            }
            if ("86".equals(countryCode)) {
                if (!countryRegion.equals("CN")) {
                    loginConfig.setCountryRegion("CN");
                }
                return;
            }
            // Every other code is looked up in the current-language country list. An entry holds
            // the calling code at index 1 and the region at index 2. The first matching entry
            // wins, and a code with no entry leaves the region unchanged.
            Iterator<List<String>> iterator = getCurrentLanguageCountryList().iterator();
            List<String> country;
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                country = iterator.next();
            } while (!country.get(1).equals(countryCode));
            if (!country.get(2).equals(countryRegion)) {
                loginConfig.setCountryRegion(country.get(2));
            }
        }
    }
}
