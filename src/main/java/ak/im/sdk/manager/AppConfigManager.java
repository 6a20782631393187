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
import carrot.chat.com.R;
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
import ak.im.module.AKCDiscoverInstance;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.EnterpriseInfo;
import ak.im.module.ServerNetInfo;
import ak.im.module.SignUpBuilder;
import ak.im.module.UpdateBean;
import ak.im.module.User;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.uitls.AKTools;
import ak.im.utils.EventBusHelper;
import ak.im.utils.TimeUtils2;
import app.smack.CancelAuthDeviceIQ;
import app.smack.CancelUserSubIq;
import app.smack.PasswordCheckIQ;
import app.smack.PhoneNumberChangeIQ2;
import android.Manifest;
import android.os.Build;
import app.AppContextHolder;
import brand.BrandConfig;
import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.view.akcencrypt.api.AKCEncryptWrapper;
import app.event.EmptyMarkerO;
import java.io.File;
import java.util.Map;
import network.ApiClientBuilder;
import network.BaseResponse;
import ak.im.module.BoxInfoBean;
import ak.im.module.ComplaintCodeTime;
import ak.im.module.Group;
import ak.im.module.Role;
import ak.im.utils.LocaleManager;
import android.content.ContentValues;
import common.EmptyTextProvider;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import app.net.BoxApi;
import ak.im.utils.NtpClient;
import android.util.Pair;
import androidx.annotation.Nullable;
import app.ActionRes;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import android.content.pm.PackageManager;
import org.jetbrains.annotations.NotNull;
import com.google.protobuf.ProtocolStringList;
import com.view.akcsensitiveutils.AKCSensitiveUtils;
import app.event.AkeyIdChangedEvent;
import app.event.AllowStateHolder;
import app.event.BaseEventMarker;
import event.BecomeBoxMasterEvent;
import event.CancelBoxMasterEvent;
import app.event.DismissDialogEvent;
import app.event.EmptyMarkerB;
import app.event.EmptyMarkerE;
import app.event.EmptyMarkerR;
import app.event.EmptyMarkerS;
import app.event.EmptyMarkerW;
import app.event.GroupCountChangeEvent;
import app.event.GroupReceiptEvent;
import event.MessageStoreDayChangedEvent;
import app.event.OldStatus;
import app.event.PhoneChangedEvent;
import event.PublicUserInterfaceChangedEvent;
import event.ReadOnlyForceCancelEvent;
import event.ReadOnlyInfoChangedEvent;
import app.event.SearchPhoneChangedEvent;
import event.SilentModeChangedEvent;
import app.event.SupportCustomServiceChangeEvent;
import app.event.SupportFlag;
import app.event.SupportFlagHolder;
import app.event.SupportState;
import app.event.SupportStateHolder;
import app.event.SupportToggle;
import app.event.TargetIdHolder;
import app.event.Toggle;
import event.VoipSwitchChangedEvent;
import app.event.WorkspaceChangedEvent;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import ak.im.handler.BackgroundTask;
import app.smack.DesktopStatusListIq;
import app.smack.FromToPair;
import app.smack.SpeechFrequencyIQ;
import app.smack.OtherServersStatusRequest;
import android.media.MediaScannerConnection;
import event.DesktopStatusChangedEvent;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Function;
import observer.ResultObserver;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import app.event.EmptyMarkerU;
import ak.im.utils.DensityUtils;
import com.tencent.mmkv.MMKV;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.provider.Settings;
import androidx.core.content.ContextCompat;
import crypto.Decryptor;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import ak.event.NeedShowHintFromServerException;
import ak.im.utils.StringResUtils;
import app.smack.CancelApplyCancelIQ;
import app.smack.CancelUserApplyInfoIq;
import app.smack.CancelUserSmsCodeIQ;
import app.smack.TranslateInfoSetIQ;
import android.content.res.Resources;
import ak.im.handler.ResultCallback;
import events.SecurityConfigEvent;
import locale.LanguageUtils;
import org.greenrobot.eventbus.EventBus;
import ak.im.module.AKCDiscoverGlobal;
import app.smack.OfflineDeviceIq;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import okhttp3.Response;
import app.smack.LicenseInfoIQ;
import com.google.gson.reflect.TypeToken;
import event.LicenseInfoLoadedEvent;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Type;
import ak.im.module.AKBot;
import app.smack.StopAiBotIQ;
import java.util.Locale;
import network.ApiClientBuilder;
import api.SignUpVerifyResult;

/**
 * Central store for login, account, enterprise, server and sensitive-word state; values are
 * persisted through getMMKV() and the login DB helper, so memory and storage must be updated
 * together.
 */
/**
 * 用于记录基础的一些配置信息
 *
 */
/**
 * 配置管理
 */
/**
 * Holds the server-driven global switches and limits. Every value applied from a sync is also
 * written to simple data storage under its own key.
 */
/**
 * 应用配置数据管理器<br>
 * INFO: 所有配置数据的读取应该从这里，配置的编辑也应该通过这里<br>
 * #此类主要用于管理当前应用的一些配置数据。例如：当前登录配置、服务器配置等<br>
 */
/**
 * Holds app settings in fields. Some setters also write to MMKV, the login database or
 * SharedPreferences; setters that write nothing change only the in-memory value.
 */
/**
 * Holds server, login, privacy and security settings in memory. Some setters also persist their
 * value to the simple_data table, to MMKV or through the login database helper; the rest last only
 * for the process.
 */
public class AppConfigManager {
    public static volatile OtherBoxNotice otherBoxNotice;
    private String boxRoot;
    private AtomicReference<String> accessToken;
    private boolean autoLogin;
    HashMap<String, AKWorkspaceApplicationCategory> categoriesById;
    private boolean caLoaded;
    private CAData caData;
    private String deviceId;
    private String cloudFS;
    private String birthDay;
    private Akeychat.QRCodeShareInfo qrCodeShareInfo;
    private List<GroupSpeakBean> groupSpeakBeans;
    private String boxMasterName;
    String downloadUrlBySelf;
    String downloadUrlByHuawei;
    private String cachedToken;
    private String bindNumberSplit;
    private ChatDbHelper dbHelper;
    private String downloadUrlByKuPai;
    public AppStateHolder appStateHolder;
    public String sessionKey;
    private long locationTimestamp;
    public boolean promptEnabled = true;
    private boolean useDefaultAccount = false;
    private boolean monitorScreenCapture = false;
    private boolean loginInProgress = false;
    private HashMap<String, ServerInfo> currentWaitDealServerInfo = new HashMap<>();
    private ArrayList<AccountInfo> accountInfos = new ArrayList<>();
    public boolean autoStartEnabled = false;
    private boolean normalMessageSwitch = true;
    private boolean openAutoUpdate = true;
    private boolean openShowAllOnLockScreen = true;
    private boolean allowFindRobotBack = true;
    private boolean hadClosedSipNotifyTips = false;
    private boolean hadGotoNotifyWeb = false;
    private boolean hadGotoNotifyWebForSip = false;
    private HashMap<String, List<GroupSpeakBean>> groupSpeakMap = new HashMap<>();
    private int userVisibleDayFlag = 0;
    private boolean hadGotoNotifyWebForNormal = false;
    private byte[] ivBytes = null;
    String loginDate = null;
    ArrayList<String> recentKeys = new ArrayList<>();
    boolean dataLoaded = false;
    private boolean caLoadedForLoginUser = false;
    private boolean showFeedbackWarningView2 = false;
    private boolean ignoreLoginCheck = false;
    private int deviceIdHash = -1;
    private boolean hadAutoCloseFrontTask = false;
    private String defaultKeyId = "3027bb1bee17415d8211c91740e7d0b8";
    private String defaultServerUrl = "https://203.0.113.1:8443/myb";
    private boolean hadSysTemNotify = false;
    private boolean mediaInserting = false;
    public AccountInfo currentAccount = null;
    public boolean hadSetLanguage = false;
    private String[] credentialPair = {"", ""};
    public boolean needRefresh = false;
    String[] recentEmojiArrays = new String[0];
    HashSet<String> recentEmojiSets = new HashSet<>();
    HashMap<String, Long> blockRefreshMap = new HashMap<>();
    private boolean hadDeleteRoot = false;
    boolean hasFeedBackToken = false;
    public boolean allowPrivateReplyQQ = true;
    public boolean hadStartForeground = false;
    private int discoveryVersion = -1;
    private String feedbackSessionKey = "";
    private boolean feedbackUnread = false;
    public HashMap<String, String> serverUrlMap = new HashMap<>();
    private int currentFeedbackCode = 0;
    private boolean supportRemoteWipe = false;
    private boolean supportPatternUnlock = false;
    private int feedbackMsgType = -1;
    private boolean supportBurnFeatureFlag = false;
    private boolean allowPermissionUpgrade = true;
    boolean encryptedMode = false;
    public boolean allowShowNumberToFriendBySystem = false;
    private HashMap<String, Akeychat.DesktopStatusInfo> desktopStatusInfoMap = new HashMap<>();
    private List<Akeychat.DesktopStatusInfo> desktopStatusInfos = new ArrayList<>();
    private boolean hadCheckedUpdate = false;
    private int onlineDesktopCount = 0;
    private String capture = "";
    private long lastFeatureSyncTime = -1L;
    public int retainDays = 30;
    private boolean allowForward = true;
    private boolean translateLanLoaded = false;
    private boolean silentModeForever = false;

    private static ObservableSource buildSourceFor(String value) throws Exception {
        // Nothing is emitted until the source is subscribed.
        return Observable.create(emitter -> emitServer(value, emitter));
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
                dialog.setPositiveButton(ResourceUtils.getString(AKApplication.getTopActivity(), R.string.ensure),
                        view -> dismissOnClick(dialog, view));
                dialog.setOnDismissListener(dialogInterface -> dismissOnDismiss(dialog, dialogInterface));
                dialog.show();
            }
        });
    }

    private static ObservableSource<Akeychat.ExternalApplicationsResponse> createExternalAppsSource(Stanza stanza) throws Exception {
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
                AKWorkspaceApplicationCategory category = createWorkspaceCategory(apps);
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
        scannedUri = uri;
        waitingForScan = false;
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
	public static final String NEW_PHONE_KEY = "NEW_ENCR_PHONE";

	public String patternUnlockCode = "";
	public boolean debugEnabled = false;


	/**
	 * Builds an AccountInfo from the logged-in user and current config, adds it to the account
	 * list and makes it current. The enterprise config is saved before the account is added and
	 * the login config after, so both stores hold the new account.
	 */
	public void addCurrentLoginAccount() {
		User me = UserManager.getInstance().getUserMe();
		LoginConfig loginConfig = getmLoginCfg();
		String countryName = getCountryName();
		String countryRegion = getCountryRegion();
		// If either country field is missing, both are replaced from the country-code table: index
		// 0 holds the name and index 2 the region.
		if (TextUtils.isEmpty(countryName) || TextUtils.isEmpty(countryRegion)) {
			String countryCode = getCountryCode();
			countryName = AKApplication.getCountryDate(countryCode).get(0);
			countryRegion = AKApplication.getCountryDate(countryCode).get(2);
		}

		if (TextUtils.isEmpty(getLoginKey())) {
			Log.i(TAG, "loginKey is empty");
			// An empty login key falls back to the phone number, except for login category 2 or
			// when no phone is stored.
			if (getLoginCategory() != 2 && !TextUtils.isEmpty(getPhone())) {
				Log.i(TAG, "loginKey is empty,use phone");
				setLoginKey(getPhone());
				saveLoginKeyAndCategory();
			}
		}

		EnterpriseInfo enterpriseInfo = EnterpriseManager.getInstance().getCurrentEnterpriseInfo();
		if (TextUtils.isEmpty(enterpriseInfo.discoverServerIP)) {
			AKCDiscoverInstance instance = AKCDiscoverInstance.Companion.queryDiscoverInstanceBy(AKCDiscoverManager.Companion.getInstance().getLastServerSearchKey());
			if (instance != null) {
				List<ServerNetInfo> server_net_info = instance.getServer_net_info();
				// The best-access index is used only when it lies inside the list. For example,
				// with 2 entries an index of 2 is skipped and the discover IP stays empty.
				if (server_net_info.size() > instance.getBestAccessServerNetInfo()) {
					enterpriseInfo.discoverServerIP = server_net_info.get(instance.getBestAccessServerNetInfo()).ip();
				}
			}
		}
		AccountInfo accountInfo = new AccountInfo(me.getAkeyId(), me.getNickName(), loginConfig.getUsername(),
				getLoginKey(), loginConfig.getPassword(), loginConfig.getServer(),
				getLoginCategory(), me.getHeadImgThumb(), getmPwdSetDate(),
				getPwdSaveValidDate(), enterpriseInfo, countryName, countryRegion);
		if (TextUtils.isEmpty(accountInfo.getEnt().getUserInput())) {
			Log.i(TAG, "account server userInput is empty");
		}
		accountInfo.setOneKeyLogin(oneKeyLogin);
		Log.i(TAG, "new account added: " + accountInfo.toString());
		saveEnterpriseConfig();
		this.addAccount(accountInfo);
		this.currentAccount = accountInfo;
		saveLoginConfig();
	}

	/**
	 * A null response is ignored. A later response with the same id replaces the earlier one.
	 */
	public void addServerIntoRAM(Akeychat.ServerSyncResponseV2 serverInfo) {
		if (serverInfo == null) {
			return;
		}
		Log.i(TAG, "addServerIntoRAM " + serverInfo.toString());
		bundServers.put(serverInfo.getId(), serverInfo);
	}

	/**
	 * The whole list is re-serialized on every add, and duplicate ids are not filtered.
	 */
	public void addToFeedbackMasterReplyList(String id) {
		feedbackMasterReplyList.add(id);
		updateSimpleData("feedback_global_clear_time", JSON.toJSONString(feedbackMasterReplyList));
	}

	/**
	 * Writes the app uuid as a device backup. Above Android Q it goes through MediaStore only when
	 * no backup file exists at the expected path, so an existing one is kept. On older versions
	 * the file is deleted and rewritten.
	 */
	public void backUpDeviceInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("asim_app_uuid", loginConfig.getUuid());

			// 这里是处理手机端备份的情况
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
				try {
					Uri uri;
					String name = null;
					if (AkeyChatUtils.isNewPackage()) {
						File file = new File(FileUtil.getNewPkBkDevicePath());
						if (!file.exists()) {
							name = "device-h.amr";
						}
					} else {
						File file = new File(FileUtil.getNewAppVersionBkDevicePath());
						if (!file.exists()) {
							name = "device.amr";
						}
					}

					Log.d(TAG, "backUpDeviceInfo name:" + name);
					if (!TextUtils.isEmpty(name)) {
						uri = FileUtil.writeToMediaStoreForBackUps(name);
						FileUtil.write(AppContextHolder.get().getContentResolver().openOutputStream(uri), jsonObject.toString());
					}
				} catch (Exception e) {
					Log.e(TAG, "onScanCompleted dealHead failed ,reason is " + e.getMessage());
					e.printStackTrace();
				}
			} else {
				FileUtil.deleteFile(FileUtil.getNewAppVersionBkDevicePath());
				FileUtil.write(FileUtil.getNewAppVersionBkDevicePath(), jsonObject.toString());
			}
		} catch (Exception e) {
			Log.e(TAG, "back cp device failed");
			AkeyChatUtils.logException(e);
		}
	}

	/**
	 * Backs up login data to a new file, unless a restore file already holds the same enterprise
	 * and the same two stored values.
	 */
	public void backUpLoginInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			ArrayList<JSONObject> restoreList = FileUtil.searchRestoreFile();

			if (restoreList.size() > 0) {
				for (JSONObject jsonObject1 : restoreList) {
					// A failure here only logs and moves to the next restore file. A missing
					// stored value throws inside this block, so that entry counts as no match.
					try {
						String enterpriseId = Server.loads(getLoginDbHelper().getString("c3efa684ec28a6ccfc9ca0a1f855c479", null)).getEnterpriseId();
						if (enterpriseId.equals(getServer().getEnterpriseId())) {
							if (getMMKV().getString("11c7fdb5492dca76", "").equals(jsonObject1.getString("11c7fdb5492dca76"))) {
								if (getMMKV().getString("25924daa3e3520b2d5fd84f72ff05fbb", null).equals(jsonObject1.getString("25924daa3e3520b2d5fd84f72ff05fbb"))) {
									Log.i(TAG, "dont backup");
									return;
								}
							}
						}
					} catch (Exception e) {
						Log.i(TAG, "backUpLoginInfo judge failed,reason is " + e.getMessage());
					}
				}
			}
			JSONObject sharedPreference = new JSONObject();
			for (Map.Entry<String, String> entry : getExtraConfigMap().entrySet()) {
				sharedPreference.put(entry.getKey(), entry.getValue());
			}
			jsonObject.put("7f16ead8b6604a8bb2ee774fc6fd3099", sharedPreference.toJSONString());


			jsonObject.put("c3efa684ec28a6ccfc9ca0a1f855c479", getLoginDbHelper().getString("c3efa684ec28a6ccfc9ca0a1f855c479", ""));
			jsonObject.put("11c7fdb5492dca76", getMMKV().getString("11c7fdb5492dca76", null));
			jsonObject.put("0a6cee4f7ecb1d0c", getMMKV().getString("0a6cee4f7ecb1d0c", null));
			jsonObject.put("25924daa3e3520b2d5fd84f72ff05fbb", getMMKV().getString("25924daa3e3520b2d5fd84f72ff05fbb", null));
			jsonObject.put("4eef1db24e30556f9efc3673b4535ba8", getMMKV().getInt("4eef1db24e30556f9efc3673b4535ba8", BrandConfig.getDefaultLoginCategory()));
			jsonObject.put("60f3e77a22b1fcc3103835127f2f4f4f", getMMKV().getString("60f3e77a22b1fcc3103835127f2f4f4f", null));
			jsonObject.put("new_country_name", getMMKV().getString("new_country_name", null));
			jsonObject.put("new_country_region", getMMKV().getString("new_country_region", null));

			jsonObject.put("69615c092a5d5d84ac037aa65696f051", getMMKV().getLong("69615c092a5d5d84ac037aa65696f051", 1L));
			jsonObject.put("box_talk_root_id", getMMKV().getLong("box_talk_root_id", 0L));
			jsonObject.put("server_id", getMMKV().getString("server_id", ""));
			jsonObject.put("app_version", 13189L);
			jsonObject.put("backup_time", System.currentTimeMillis());


			// 使用新key进行加密电话号码
			jsonObject.put(NEW_PHONE_KEY, true);
			Log.d("dbg", "box root id is " + getMMKV().getLong("box_talk_root_id", 0L));
			Log.d("dbgback", "json length is " + jsonObject.toJSONString().length());
			// Above Android Q each backup gets a timestamped name, so files accumulate. Older
			// versions overwrite one fixed path.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
				try {
					Uri uri;
					uri = FileUtil.writeToMediaStoreForBackUps(System.currentTimeMillis() + "bk.amr");
					FileUtil.write(AppContextHolder.get().getContentResolver().openOutputStream(uri), jsonObject.toString());
				} catch (Exception e) {
					Log.e(TAG, "backup failed, " + e.getMessage());
					e.printStackTrace();
				}
			} else {
				FileUtil.write(FileUtil.getNewAppVersionBkFilePath(), jsonObject.toString());
			}
		} catch (Exception e) {
			Log.e(TAG, "BACKUP FAILED");
			AkeyChatUtils.logException(e);
		}
	}

	/**
	 * From Android 13 the backup needs READ_MEDIA_AUDIO. Without it, a sticky event is posted, so
	 * a subscriber registered later still receives it, and nothing is written.
	 */
	public void backupData() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (!AkeyChatUtils.judgeThePermission(Manifest.permission.READ_MEDIA_AUDIO)) {
				EventBusHelper.sendEventStick(new EmptyMarkerO());
				return;
			}
		}
		backUpLoginInfo();
		backUpDeviceInfo();
	}

	/**
	 * A null bean stores an empty string, which clears the cached strategy.
	 */
	public void cacheUpdateStrategy(UpdateBean bean) {
		Gson gson = new Gson();

		String json = "";
		if (bean != null) {
			json = gson.toJson(bean);
		}
		getMMKV().putString("update_strategy", json);
		getMMKV().commit();
	}

	public boolean canAutoUpLoad(String type) {
		long elapsed;
		long now = TimeUtils2.getRightTime();
		elapsed = now - getMMKV().getLong(this.getServerId() + "-" + type, 0);
		// 86400000 ms is 24 hours. A missing stored time reads as 0, so the first call returns
		// true.
		boolean doUpload = elapsed >= 86400000L;
		if (doUpload) {
			getMMKV().putLong(this.getServerId() + "-" + type, now);
		}
		return doUpload;
	}

	public boolean canDealFeedback() {
		return supportFeedback() && isFeedBackMaster();
	}

	public boolean canLogToday() {
		long saveTime = getMMKV().getLong("push_sdk_failed_date", 0);
		int times = getMMKV().getInt("push_sdk_failed_times", 0);
		// True only when the last failure was not today and fewer than 3 failures are counted. A
		// stored date of 0 never matches today.
		return !TimeUtils2.isTheSameDay(saveTime, TimeUtils2.getRightTime()) && times < 3;
	}

	public Observable<Akeychat.CancelAuthDeviceResponse> cancelDevice(String deviceId) {
		return XMPPConnectionManager.Companion.getInstance().sendIQWithRx(new CancelAuthDeviceIQ(deviceId)).map(AppConfigManager::parseCancelAuthDeviceResponse);
	}

	public Observable<Akeychat.CancelUserSubResponse> cancleUser(String phoneNum, String reqId, String smsCode) {
		return XMPPConnectionManager.Companion.getInstance().sendIQWithRx(new CancelUserSubIq(reqId, smsCode, ""))
				.map(AppConfigManager::parseCancelUserSubResponse);
	}

	/**
	 * Flips between the host and the IP form only when the failing current host equals the
	 * preferred one. This keeps repeated failures on an already switched host from flipping back.
	 * For example, with useOssHost true and current equal to oss(), the flag becomes false and
	 * current becomes ossIp(). Returns whether a switch happened.
	 */
	public boolean changeNewOssCenterHost() {
		String savedUrl;

		if (getMMKV().getBoolean("useOssHost", true)) {
			savedUrl = AKCAppConfiguration.Companion.getInstance().oss();
		} else {
			savedUrl = AKCAppConfiguration.Companion.getInstance().ossIp();
		}
		Log.debug(TAG, "changeNewOssCenterHost saved is " + savedUrl + ",current is " + currentOssHost);
		if (savedUrl.equals(currentOssHost)) {
			setUseOssHost(!isUseOssHost());
			currentOssHost = isUseOssHost() ? AKCAppConfiguration.Companion.getInstance().oss() : AKCAppConfiguration.Companion.getInstance().ossIp();
			return true;
		}
		return false;
	}

	/**
	 * Same toggle as changeNewOssCenterHost, applied to the "new" OSS pair and tracked in
	 * cachedDeviceKey.
	 */
	public boolean changeNewOssCenterHostNew() {
		String savedUrl;

		if (getMMKV().getBoolean("useOssHostNew", true)) {
			savedUrl = AKCAppConfiguration.Companion.getInstance().ossNew();
		} else {
			savedUrl = AKCAppConfiguration.Companion.getInstance().ossIpNew();
		}
		Log.debug(TAG, "changeNewOssCenterHostNew saved is " + savedUrl + ",current is " + cachedDeviceKey);
		if (savedUrl.equals(cachedDeviceKey)) {
			setUseOssHostNew(!isUseOssHostNew());
			cachedDeviceKey = isUseOssHostNew() ? AKCAppConfiguration.Companion.getInstance().ossNew() : AKCAppConfiguration.Companion.getInstance().ossIpNew();
			return true;
		}
		return false;
	}

	public Observable<Akeychat.PhoneNumberChangeSubResponse> changePhone(String reqId, String newPhoneNum, String aaid, String smsCode, String originPhone) {
		PhoneNumberChangeIQ2 iq = new PhoneNumberChangeIQ2(UserManager.getIQFromTo(), reqId, smsCode, newPhoneNum, aaid, originPhone);
		return XMPPConnectionManager.Companion.getInstance().sendIQWithRx(iq).map(AppConfigManager::parsePhoneNumberChangeResponse);
	}

	public Observable<String> changeRcvTranslateLanToServer(final String newLan) {
		return Observable.just(newLan)
				.map(AppConfigManager::changeReceiveTranslateLanguage)
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
	}

	/**
	 * When the report hash is unchanged, the previously stored report words are carried into the
	 * new bean. A null bean stores an empty string and clears the in-memory bean.
	 */
	public void checkAndUpdateReportBean(ReportBean reportBean) {
		String jsonStr = "";
		ReportBean olderReportBean = getReportBean();
		if (reportBean != null) {
			ReportBean.markTagAndReport currentReportContent = reportBean.getMarkTagAndReport();
			if (olderReportBean != null) {
				// Any failure while comparing, such as a null hash, is only printed, and the new
				// bean is saved unchanged.
				try {
					ReportBean.markTagAndReport oldReportContent = olderReportBean.getMarkTagAndReport();
					if (oldReportContent != null) {
						String oldHash = oldReportContent.getReportMgcHash();
						String newHash = currentReportContent.getReportMgcHash();
						if (newHash.equals(oldHash)) {// 哈希未变时保留旧的上报内容
							currentReportContent.setReportWord(oldReportContent.getReportWord());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			jsonStr = JSON.toJSONString(reportBean);
		}
		updateSimpleData("simple_report_bean", jsonStr);
		setReportBean(reportBean);

	}

	public Observable<Akeychat.PasswordCheckResponse> checkPassword(String password) {
		PasswordCheckIQ iq = new PasswordCheckIQ(UserManager.getIQFromTo(), password);
		return XMPPConnectionManager.Companion.getInstance().sendIQWithRx(iq).map(AppConfigManager::parsePasswordCheckResponse);
	}


	/**
	 * Returns true when the text hits the sensitive list. Accepts a ChatMessage (text content or
	 * file name) or a String. Any other type throws inside the try block and yields false, as do
	 * empty text and other message types.
	 */
	public boolean checkSensitive(Object o) {
		try {
			String s = "";
			HashSet<Integer> integers = new HashSet<>();
			if (o instanceof ChatMessage) {
				ChatMessage message = (ChatMessage) o;
				String type = message.getType();
				if ("text".equals(type)) {
					s = message.getContent();
				} else if ("file".equals(type)) {
					Attachment attachment = message.getAttachment();
					if (attachment != null) {
						s = attachment.getFilename();
					}
				}
			} else {
				s = (String) o;
			}
			if (TextUtils.isEmpty(s)) {
				return false;
			}
			// Spaces and line breaks are removed and case is folded before matching, so "Ab c\n"
			// is checked as "abc".
			s = s.replaceAll(" ", "").replaceAll("\n", "").replaceAll("\r", "");
			s = s.toLowerCase();
			for (String temp : sensitiveWords2) {
				temp = temp.toLowerCase();
				if (TextUtils.isEmpty(s) || TextUtils.isEmpty(temp) || !s.contains(temp)) {
					continue;
				}
				// Hash codes are collected in a set, so a word matched several times counts once.
				integers.add(temp.hashCode());
			}
			ArrayList<Integer> all = new ArrayList<>(integers);
			long start = System.currentTimeMillis();
			for (Integer target : sensitivesMapping) {
				// Every rule sits inside the loop, so an empty sensitivesMapping never returns
				// true, even with 5 or more matches.
				if (all.size() >= 5) {
					return true;
				}
				if (all.size() == 1 && all.get(0).longValue() == target.intValue()) {
					return true;
				}
				if (canChooseToTarget(all, target)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "checkSensitive failed,error is " + e.getMessage());
		}
		return false;
	}


	public boolean checkUsernameIsNew() {
		return loginConfig.getUserNameVersion() == 2;
	}

	/**
	 * 最终选中的企业信息
	 *
	 * @param enterpriseInfo 企业信息
	 */
	public void chooseOneEnterprise(EnterpriseInfo enterpriseInfo, boolean resetUserInfo) {
		clearLoginState();
		resetUserInfo();
		enterpriseConfig.addOneEnterpriseInfo(enterpriseInfo);
		enterpriseConfig.setCurrentEnterprise(enterpriseInfo);
		saveEnterpriseConfig();
	}

	public synchronized void cleanAutoAccount() {

	}


	/**
	 * 应用退出时清除 当前账号数据，为下次登陆做准备
	 */
	public synchronized void clearAccountDataWhenExit() {
		getMMKV().putString("account_uid", "");
		getMMKV().putString("account_pwd", "");
		getMMKV().putString("account", "");
		getMMKV().commit();
	}

	public void clearPhoneAndLoginKey() {
		getMMKV().putString("0a6cee4f7ecb1d0c", "");
		getMMKV().putString("4eef1db24e30556f9efc3673b4535ba8", "");
	}

	/**
	 * Clears every stored form of the password, both in memory and in storage, and commits.
	 */
	public synchronized void clearPwdInSharedPref() {
		loginConfig.setPassword("");
		loginConfig.setEncryptedPassword("");
		putMD5Password(null);
		saveEncryptedPassword(null);
		getMMKV().putString("password", null);
		getMMKV().putString("0b8b946432f1ac91f0b07bd5f8df6587", null);
		getMMKV().commit();
	}

	/**
	 * Ends the current login: the config is no longer complete and the next login is not by token.
	 */
	private void clearLoginState() {
		loginConfig.setComplete(false);
		loginConfig.setToken(false);
		getMMKV().putBoolean("is_login_by_token", false).commit();
	}

	/**
	 * Drops the current enterprise and persists that, together with the server config.
	 */
	private void clearEnterpriseConfig() {
		enterpriseConfig.setCurrentEnterprise(null);
		saveEnterpriseConfig();
		saveServerConfig();
	}

	/**
	 * The stored encryption version of the local login data (1 when none is stored), which
	 * decryptedContent hands to AKApplication.decryptLocalContent.
	 */
	private long getCipherMode() {
		return getMMKV().getLong("69615c092a5d5d84ac037aa65696f051", 1L);
	}

	/**
	 * Applies the current enterprise: its discovery server becomes the server id.
	 */
	public void applyChosenEnterprise() {
		EnterpriseInfo info = enterpriseConfig.getCurrentEnterpriseInfo();
		if (info != null && !TextUtils.isEmpty(info.discoverServerIP)) {
			setServerId(info.discoverServerIP);
		}
	}

	/**
	 * Once the login and enterprise data are loaded, the current enterprise is applied as if just
	 * chosen.
	 */
	private void afterConfigLoaded() {
		applyChosenEnterprise();
	}

	/**
	 * The end of the set-up in the constructor: the security config, replaced by init, is loaded.
	 * Posted: loading it calls getInstance(), which gives null until the constructor has returned.
	 */
	private void onInitFinished() {
		new Handler(Looper.getMainLooper()).post(this::loadSecurityConfig);
	}

	/**
	 * Server statuses belong to the server that was loaded before, so they are reset.
	 */
	private void prepareServerLoad() {
		resetServerStatus();
	}

	private void saveUsername(String username) {
		getMMKV().putString("11c7fdb5492dca76", encodeServerData(username)).commit();
	}

	private String loadNewUsername() {
		return loadUsername();
	}

	/**
	 * Changes memory only. Nothing is persisted here, unlike
	 * clearServerConfigWhenEnterpriseIsEmpty.
	 */
	public void clearServerAndEnterprise() {
		loginConfig.setServer(null);
		enterpriseConfig.setCurrentEnterprise(null);
	}

	public void clearServerConfigWhenEnterpriseIsEmpty() {
		loginConfig.setServer(null);
		clearEnterpriseConfig();
	}

	/**
	 * Acts only when the lock mode is 0. Unlike closeLockSwitch, it keeps (saves) the new lock
	 * settings even when their upload fails.
	 */
	public void closeABKeyLockSwitch() {
		if (getLockMode() == 0) {
			this.setLockMode(3);
			setPatternUnlockCode("");
			uploadAppLockConfig(false);
		}
	}

	/**
	 * 关闭锁定状态，清除锁定keyCode
	 */
	public synchronized void closeLockSwitch() {
		this.setPatternUnlockCode("");
		this.setLockMode(3);
		uploadAppLockConfig(true);
	}

	public int contentSizeLimit() {
		return AKCAppConfiguration.Companion.getInstance().textMsgLengthLimit();
	}

	/**
	 * 解密手机号
	 *
	 * @param phone 需要被解密的手机号
	 * @return 解密后的手机号
	 */
	public String decryptPhone(String phone) {
		// Any decode or decrypt failure returns an empty string, so callers cannot tell a failure
		// from an empty number.
		String result = "";
		try {
			byte[] encryptData = Base64Codec.decode(phone);
			byte[] decryptData = AKCEncryptWrapper.getInstance().NativeDecryptData(encryptData, encryptData.length, this.getKey(), decryptIv);
			result = new String(decryptData);
		} catch (Exception ignored) {
		}
		return result;
	}

	public String decryptedContent(String str) {
		return AKApplication.decryptLocalContent(str, getCipherMode(), getDeviceId());
	}


	/**
	 * A null argument is ignored. Removal uses AccountInfo equality and takes only the first equal
	 * entry, then the whole list is rewritten.
	 */
	public void deleteAccount(AccountInfo accountInfo) {
		if (accountInfo == null) {
			return;
		}
		accountInfos.remove(accountInfo);
		getMMKV().putString("carrot.chat.com", JSON.toJSONString(accountInfos));
		getMMKV().commit();
	}


	public void deleteLoginSimpleDataByField(String field, String value) {
		loginDBHelper.deleteByField(field, value);
	}

	public void deleteServerByIds(ArrayList<String> strings) {
		getDbHelper().deleteByField("servers", "server_id", strings);
	}

	/**
	 * The field is cleared after dismissing, so a second call does nothing.
	 */
	public void dismissPermissionDialog() {
		if (permissionDialog != null) {
			permissionDialog.dismiss();
			permissionDialog = null;
		}

	}

	/**
	 * Certificate verification depends on the base URL. The passcode is sent as its MD5 hash, and
	 * leading zeros are removed from the phone before it is sent.
	 */
	public Flowable<BaseResponse> doRealSignUp(SignUpBuilder builder) {
		String baseURL = AppConfigManager.getInstance().getBaseURL();
		boolean verifyServer = AkeyChatUtils.isNeedVerifyCertificate(baseURL);
		ApiClientBuilder apiClientBuilder = new ApiClientBuilder(baseURL, false, verifyServer);
		HashMap<String, String> params = new HashMap<>();
		params.put("reqid", builder.getReqId());
		params.put("password", builder.getPassword());
		params.put("name", builder.getUserName());
		params.put("app_plt", "Android");
		params.put("app_ver", getVersion());
		params.put("ver", "2");
		params.put("nickname", builder.getNickname());
		params.put("sex", "Male".toLowerCase());
		params.put("sn", builder.getSn());
		params.put("passcode", Md5Utils.MD5Encode(builder.getPasscode()));
		params.put("keydata", builder.getKeydata());
		params.put("cc", AppConfigManager.getInstance().getCountryRegion());
		params.put("ccc", AppConfigManager.getInstance().getCountryCode());
		params.put("nn", AKTools.removeLeadingZeros(getPurePhone(AppConfigManager.getInstance().getPhone())));
		params.put("app_device_name", Build.BRAND);
		params.put("resource", getResource());
		return apiClientBuilder.getAKAPI().doSignUp(params);
	}
    private static final String AUTH_TOKEN_KEY = "auth_token";

    private String currentOssHost;

    public volatile static boolean boxInnerConnectOpen;

    public volatile static int boxLastConnectReqCount;

    public volatile static long boxLastConnectTime;
    private String connectedSatelliteDeviceAddress;

    private JSONObject countryBean;

    ArrayList<String> feedbackMasterReplyList = new ArrayList<>();

    private int retryCount = 0;

    HashSet<String> blacklist = new HashSet<>();

    //数据缓存
    private HashMap<String, String> settingsCache = new HashMap<>();

    private boolean enabled = true;

    private float fontSize;

    private Akeychat.Workspace workspace;

    private HashSet<Integer> sensitivesMapping = new HashSet<>();

    private long silentModeStartTime;

    private boolean oneKeyLogin = false;

    private String currentDeviceIp = "";//当前设备ip地址
    public boolean extXmppLoginRegSuccess = false;
    String discoveryId;

    /**
     * 取版本号的前三段
     *
     * @return eg 1.2.3.4 返回 1.2.3，不含"."时返回原版本
     */
    public String getBigVersion() {
        String bigVersion = getVersion();
        if (bigVersion.contains(".")) {
            String[] v = bigVersion.split("\\.");
            int minei = Math.min(2, v.length - 1);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= minei; i++) {
                sb.append(v[i]);
                if (i < minei)
                    sb.append(".");
            }
            bigVersion = sb.toString();
        }
        return bigVersion;
    }

    public int getChooseLan() {
        return chooseLan;
    }

    public void downLoadSeaweedLogin() {
        // login_background_url
        String login_background_url = getServer().getStartupPageUrl();
        // login_logo_url
        String login_logo_url = getServer().getEnterpriseLogo();
        // The background image is cached before the logo.
        downloadStartupPage(login_background_url);
        downloadStartupPage(login_logo_url);
    }


    public Observable<Akeychat.CustomerAskResponse> getAiReply(String content, String ext) {
        // The AI reply waits up to 20 seconds (20 * 1000 ms).
        return XMPPConnectionManager.Companion.getInstance().sendIQWithRx(new AiChatIq(content, ext), 20 * 1000L).map(AppConfigManager::toCustomerAskResponse);
    }

    public Observable<Akeychat.DeviceAuthListResponse> getDeviceList() {
        return XMPPConnectionManager.Companion.getInstance().sendIQWithRx(new DeviceAuthListIQ()).map(AppConfigManager::toDeviceAuthListResponse);
    }

    public Observable<Server> flatMapStringServerInfoTo(Observable<String> observable) {
        // A null source returns null, not an empty stream.
        if (observable == null)
            return null;
        return observable.flatMap(AppConfigManager::buildSourceFor);
    }

    public ContentValues generateServerInfoContentValues(Akeychat.ServerSyncResponseV2 responseV2) {
        // The domain is required even though only the id and the Base64 of the whole message are
        // stored.
        if (responseV2 == null || TextUtils.isEmpty(responseV2.getId()) || TextUtils.isEmpty(responseV2.getDomain()))
            return null;
        ContentValues contentValues = new ContentValues();
        contentValues.put("server_id", responseV2.getId());
        contentValues.put("data", Base64Codec.encodeBytes(responseV2.toByteArray()));
        return contentValues;
    }


    public Flowable<ResetPwdData> doResetPwd(String token, String password) {
        String baseUrl = getInstance().getBaseURL();
        ApiClientBuilder apiClientBuilder = new ApiClientBuilder(baseUrl, false, AkeyChatUtils.isNeedVerifyCertificate(baseUrl));
        HashMap<String, String> body = new HashMap<>();
        // The reset token travels under the "reqid" key.
        body.put("reqid", token);
        body.put("password", password);
        return apiClientBuilder.getAKAPI().resetPwd(body);
    }

    /**
     * @return banner图url，workspace为null时返回null
     */
    public String getBannerUrl() {
        if (workspace == null) {
            return null;
        }
        return getDownloadUrl() + workspace.getBannerUrl();
    }

    public synchronized String getBaseURL(Server server) {
        // The port is always written out, even when it is 443.
        return "https://" + server.getAppSrvHost() + ":" + server.getAppSrvPort() + "/";
    }

    public String getChatLongTime(boolean isHidden, boolean isGroup, final Group groupInfo) {
        Context context = AppContextHolder.getResource();
        String result = "";

        AppConfigManager appConfigManager = AppConfigManager.getInstance();
        boolean isSpecial = appConfigManager.isSingleChatMessageStoreDayUsedForMiyun();
        int singleChatFlag = appConfigManager.getSingleChatMessageStoreDay();
        int groupChatFlag = appConfigManager.getGroupChatMessageStoreDay();
        boolean independentUserVisibleDayForMiyun = appConfigManager.isUserVisibleForMiyun();
        int independentUserVisibleDay = appConfigManager.getUserVisibleDay();
        Role role = UserRoleManager.getInstance().getUserMeRole();
        boolean isUserVisibleDayUsedForMiyun = false;
        int independentSettingUserVisibleDay = -1;
        if (role != null) {
            isUserVisibleDayUsedForMiyun = role.isUserVisibleDayUsedForMiyun();
            independentSettingUserVisibleDay = role.getUserVisibleDay();
        }

        Log.i(TAG, "current getChatLongTime is " + isSpecial + "**" + singleChatFlag + "**" + groupChatFlag + "**" + independentUserVisibleDayForMiyun + "**" + independentUserVisibleDay + "**" + isUserVisibleDayUsedForMiyun + "**" + independentSettingUserVisibleDay);
        if (isHidden) {
            // -1 means no day limit. Only a positive result adds the day count to the text.
            int chatFlag = -1;
            // The user's own visible-day setting takes precedence over the role's. Each one counts
            // only when its Miyun flag is set, so a value of 10 with the flag false still yields
            // -1.
            if (independentUserVisibleDay > -1) {
                chatFlag = independentUserVisibleDayForMiyun ? independentUserVisibleDay : -1;
            } else if (independentSettingUserVisibleDay > -1) {
                chatFlag = isUserVisibleDayUsedForMiyun ? independentSettingUserVisibleDay : -1;
            }
            if (singleChatFlag > -1 && isSpecial) {
                // The empty branch keeps the user's limit when it is no larger than the
                // single-chat cap. Otherwise the cap wins. Example: user 30, cap 7, isSpecial true
                // gives 7.
                if (chatFlag > -1 && chatFlag <= singleChatFlag) {

                } else {
                    chatFlag = singleChatFlag;
                }
            }
            if (chatFlag < 0)
                result = ResourceUtils.getString(context, R.string.chat_set_3);
            else
                result = ResourceUtils.getString(context, R.string.chat_set_3) + ResourceUtils.getString(context, R.string.chat_set_2, chatFlag) + " >";
        } else {
            // groupInfo is dereferenced here, so it must be non-null whenever isGroup is true and
            // isHidden is false.
            if (isGroup) {
                //群聊
                int chat_flag = groupChatFlag;
                // A group's own store day above 0 overrides the server-wide group default. In this
                // branch 0 counts as unset for both values.
                if (groupInfo.getGroupMessageStoreDay() > 0)
                    chat_flag = groupInfo.getGroupMessageStoreDay();
                if (independentUserVisibleDay <= 0)
                    independentUserVisibleDay = independentSettingUserVisibleDay;
                // When both values are positive, the smaller one is shown. Example: group 30 and
                // user 7 give 7.
                if (chat_flag > 0 && independentUserVisibleDay > 0) {
                    result = ResourceUtils.getString(context, R.string.chat_set_2, chat_flag > independentUserVisibleDay ? independentUserVisibleDay : chat_flag);
                } else if (chat_flag <= 0 && independentUserVisibleDay <= 0) {
                    result = ResourceUtils.getString(context, R.string.group_speak_no);
                } else {
                    result = ResourceUtils.getString(context, R.string.chat_set_2, chat_flag <= 0 ? independentUserVisibleDay : chat_flag);
                }
            } else {
                //单聊
                int chatMessageStoreDay = -1;
                // Unlike the group branch, 0 counts as a real value here, so a user setting of 0
                // yields "0 days" rather than falling through to the role.
                if (independentUserVisibleDay > -1) {
                    chatMessageStoreDay = independentUserVisibleDay;
                } else if (independentSettingUserVisibleDay > -1) {
                    chatMessageStoreDay = independentSettingUserVisibleDay;
                }
                // With no user or role value, the single-chat default is used. Otherwise the
                // default acts as a cap, so user 30 with default 15 gives 15.
                if (chatMessageStoreDay <= -1 || (singleChatFlag > -1 && chatMessageStoreDay > singleChatFlag))
                    chatMessageStoreDay = singleChatFlag;
                if (chatMessageStoreDay > -1) {
                    result = ResourceUtils.getString(context, R.string.chat_set_2, chatMessageStoreDay);
                } else {
                    result = ResourceUtils.getString(context, R.string.group_speak_no);
                }
            }
        }
        return result;
    }

    /**
     * This must make the same decisions as getChatLongTime and return the day count instead of
     * text. -1 means no limit. Change both methods together.
     */
    public int getChatLongTimeForInt(boolean isHidden, boolean isGroup, final Group groupInfo) {
        int result = -1;
        boolean isSpecial = isSingleChatMessageStoreDayUsedForMiyun();
        int singleChatFlag = getSingleChatMessageStoreDay();
        int groupChatFlag = getGroupChatMessageStoreDay();

        boolean independentUserVisibleDayForMiyun = isUserVisibleForMiyun();
        int independentUserVisibleDay = getUserVisibleDay();

        Role role = UserRoleManager.getInstance().getUserMeRole();
        boolean isUserVisibleDayUsedForMiyun = false;
        int independentSettingUserVisibleDay = -1;
        if (role != null) {
            isUserVisibleDayUsedForMiyun = role.isUserVisibleDayUsedForMiyun();
            independentSettingUserVisibleDay = role.getUserVisibleDay();
        }

        Log.i(TAG, "current getChatLongTime is " + isSpecial + "**" + singleChatFlag + "**" + groupChatFlag + "**" + independentUserVisibleDayForMiyun + "**" + independentUserVisibleDay + "**" + isUserVisibleDayUsedForMiyun + "**" + independentSettingUserVisibleDay);
        if (isHidden) {
            int chatFlag = -1;
            if (independentUserVisibleDay > -1) {
                chatFlag = independentUserVisibleDayForMiyun ? independentUserVisibleDay : -1;
            } else if (independentSettingUserVisibleDay > -1) {
                chatFlag = isUserVisibleDayUsedForMiyun ? independentSettingUserVisibleDay : -1;
            }
            if (singleChatFlag > -1 && isSpecial) {
                if (chatFlag > -1 && chatFlag <= singleChatFlag) {

                } else {
                    chatFlag = singleChatFlag;
                }
            }
            result = chatFlag;
        } else {
            if (isGroup) {
                //群聊
                int chat_flag = groupChatFlag;
                if (groupInfo.getGroupMessageStoreDay() > 0)
                    chat_flag = groupInfo.getGroupMessageStoreDay();
                if (independentUserVisibleDay <= 0)
                    independentUserVisibleDay = independentSettingUserVisibleDay;
                if (chat_flag > 0 && independentUserVisibleDay > 0) {
                    result = chat_flag > independentUserVisibleDay ? independentUserVisibleDay : chat_flag;
                } else if (chat_flag <= 0 && independentUserVisibleDay <= 0) {
                    result = -1;
                } else {
                    result = chat_flag <= 0 ? independentUserVisibleDay : chat_flag;
                }
            } else {
                //单聊
                int chatMessageStoreDay = -1;
                if (independentUserVisibleDay > -1) {
                    chatMessageStoreDay = independentUserVisibleDay;
                } else if (independentSettingUserVisibleDay > -1) {
                    chatMessageStoreDay = independentSettingUserVisibleDay;
                }
                if (chatMessageStoreDay <= -1 || (singleChatFlag > -1 && chatMessageStoreDay > singleChatFlag))
                    chatMessageStoreDay = singleChatFlag;
                result = chatMessageStoreDay;
            }
        }
        return result;
    }

    public CAData getCAData() {
        // getCAData throws until the CA info is loaded. Callers must load it first.
        if (!caLoaded)
            throw new IllegalStateException("ca info doesn't load,please load it");
        return caData;
    }

    /**
     * 获取本地更新策略
     *
     * @return 本地更新策略
     */
    public UpdateBean getCachedUpdateStrategy() {
        // An empty or missing value gives null from Gson, and so does a parse failure. Callers
        // must handle null.
        String strategyJson = getMMKV().getString("update_strategy", "");
        try {
            return new Gson().fromJson(strategyJson, UpdateBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "parse json error:" + strategyJson);
            return null;
        }
    }


    public String getAccessToken() {
        // The token is a random UUID created on first use and kept for this instance's lifetime. A
        // restart gives a new token.
        if (accessToken == null)
            accessToken = new AtomicReference<>(UUID.randomUUID().toString());
        return accessToken.get();
    }

    public ArrayList<AccountInfo> getAccountInfos() {
        return accountInfos;
    }

    public synchronized HashSet<String> getBlacklist() {
        // Items are merged into the set on every call and never removed from it. The empty string
        // is dropped after merging. The returned set is the live field.
        blacklist.addAll(Arrays.asList(blacklistItems));
        blacklist.remove("");
        return blacklist;
    }

    public Observable<BoxInfoBean> getBoxInfo() {
        // Sends the box connect time and stores the returned flags in the static fields that other
        // code reads. server_info must be present in the response.
        return AkeyChatUtils.boxtalkBaseApi().create(BoxApi.class).boxInfo(getAccessToken(), boxLastConnectTime).map(new io.reactivex.functions.Function<BoxInfoBean, BoxInfoBean>() {
            @Override
            public BoxInfoBean apply(@NonNull BoxInfoBean boxInfoBean) throws Exception {
                BoxInfoBean.Server_info server_info = boxInfoBean.getServer_info();
                // The fields are static and volatile, so any thread sees the last values written
                // by getBoxInfo.
                AppConfigManager.boxInnerConnectOpen = server_info.isLicense_innerconnect_open();

                AppConfigManager.boxLastConnectReqCount = server_info.getLast_connect_req_count();
                Log.i(TAG, "last_connect_req_count " + AppConfigManager.boxLastConnectReqCount);
                return boxInfoBean;
            }
        });
    }

    public synchronized String getBoxRoot() {
        return boxRoot;
    }

    public synchronized long getBoxRootId() {
        return boxRootId;
    }

    @NonNull
    public ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> getBundServers() {
        return bundServers;
    }

    public synchronized String getCollect_log() {
        // Unlike getCountryRegion and getCountryName, this requires loginConfig to be set, or it
        // throws a NullPointerException.
        return loginConfig.getCollect_log();
    }

    public String getConnectedSatelliteDeviceAddress() {
        return connectedSatelliteDeviceAddress;
    }

    /**
     * The codes are seaweedfs "2", aliyun "1" and aws "3". Anything else, including qiniu, gives
     * "0". The result is null when there is no server.
     */
    public String getCurrentClouds() {
        Server server = getInstance().getServer();
        if (server == null) {
            return null;
        }
        if ("seaweedfs".equals(server.getCloudFS())) {
            return "2";
        }
        if ("aliyun".equals(server.getCloudFS())) {
            return "1";
        }
        if ("aws".equals(server.getCloudFS())) {
            return "3";
        }
        return "0";
    }

    public String getCurrentDeviceIp() {
        return currentDeviceIp;
    }

    public String getCurrentServerDomain() {
        Server server = getServer();
        if (server != null) {
            return server.getXmppDomain();
        }
        return "";
    }

    public HashMap<String, ServerInfo> getCurrentWaitDealServerInfo() {
        return currentWaitDealServerInfo;
    }

    public HashMap<String, Akeychat.DesktopStatusInfo> getDesktopStatusInfoMap() {
        return desktopStatusInfoMap;
    }

    public List<Akeychat.DesktopStatusInfo> getDesktopStatusInfos() {
        return desktopStatusInfos;
    }


    public int getCurrentFeedbackCode() {
        return currentFeedbackCode;
    }

    public synchronized String getDownloadUrl() {
        Server server = getInstance().getServer();
        if (server == null) {
            new Exception("server is null return return empty download url").printStackTrace();
            return null;
        }
        // The seaweedfs prefix ends with "fid=", so callers append the file id directly. The other
        // back ends return the server-supplied prefix as is.
        if ("seaweedfs".equals(server.getCloudFS())) {
            return "https://" + server.getAppSrvHost() + ":" + server.getAppSrvPort() + "/app/seaweedfsdownload?fid=";
        }
        if ("aliyun".equals(server.getCloudFS())) {
            return server.getAliyunfsDownloadUrlPrefix();
        }
        if ("aws".equals(server.getCloudFS())) {
            return server.getAwsDownloadUrlPrefix();
        }
        return server.getQiniuDownloadUrlPrefix();
    }

    public synchronized String getEncryptedPassword() {
        return loginConfig.getEncryptedPassword();
    }

    public ArrayList<String> getFeedbackMasterReplyList() {
        return feedbackMasterReplyList;
    }

    public long getFeedbackMapLastTime() {
        return feedbackMapLastTime;
    }


    public long getFeedbackStickTime() {
        long now = System.currentTimeMillis();
        // -1 marks "not read yet". Defaulting to now and storing it only when the default came
        // back stamps the first call per user and keeps it afterwards.
        if (feedbackStickTime == -1) {
            feedbackStickTime = getMMKV().getLong(AppConfigManager.getInstance().getUsername() + "_stick", now);
            if (feedbackStickTime == now) {
                getMMKV().putLong(AppConfigManager.getInstance().getUsername() + "_stick", feedbackStickTime);
            }
        }
        return feedbackStickTime;
    }

    public synchronized String getFileBucketName() {
        Server server = getInstance().getServer();
        if (server == null) {
            new Exception("server is null return return empty file bucket name url").printStackTrace();
            return null;
        }
        // A bucket name exists only for qiniu. Every other back end gets null.
        if ("qiniu".equals(server.getCloudFS())) {
            return server.getQiniuFileBucketName();
        }
        return null;
    }


    public long getCheckCacheTime() {
        // This reads storage on every call. It is 0 when no check has been recorded yet.
        checkCacheTime = getMMKV().getLong("check_cache_file_time", 0);
        return checkCacheTime;
    }

    public String getCurrentServerStatus() {
        String currentServiceStatus = "normal";
        try {
            switch (getServerMode()) {
                case 1:
                    currentServiceStatus = "immediately";
                    break;
                case 2:
                    long now = System.currentTimeMillis();
                    long utcOffset = TimeZone.getDefault().getOffset(now);
                    Calendar instance = Calendar.getInstance();
                    instance.set(Calendar.HOUR_OF_DAY, 0);
                    instance.set(Calendar.MINUTE, 0);
                    instance.set(Calendar.SECOND, 0);
                    instance.set(Calendar.MILLISECOND, 0);
                    long startTime = instance.getTimeInMillis();
                    long silentModeStartTime = getSilentModeStartTime();
                    long silentModeEndTime = getSilentModeEndTime();
                    // The silent-mode times are offsets from midnight, and getUtcOffset() must be
                    // in milliseconds like TimeZone.getOffset. The server's midnight is moved into
                    // device time. Example: device at UTC+8 and server offset 0 give a diff of
                    // -8h, so an offset of 1h shows as 09:00 on this device.
                    long utcOffsetDiff = getUtcOffset() - utcOffset;
                    startTime = startTime - utcOffsetDiff;
                    silentModeStartTime = startTime + silentModeStartTime;
                    silentModeEndTime = startTime + silentModeEndTime;

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                    currentServiceStatus = simpleDateFormat.format(new Date(silentModeStartTime)) + "-" + simpleDateFormat.format(new Date(silentModeEndTime));
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentServiceStatus;
    }


    public String getComplaintKey() {
        return complaintKey;
    }

    public HashMap<String, ComplaintCodeTime> getComplaintCodeTimeHashMap() {
        return complaintCodeTimeHashMap;
    }

    public String getDiscoveryId() {
        return discoveryId;
    }


    public String getAuthToken() {
        if (TextUtils.isEmpty(authToken)) {
            authToken = getMMKV().getString(getServer().getEnterpriseId() + "_" + getUsername() + "_" + AUTH_TOKEN_KEY, "");
        }
        return authToken;
    }

    /**
     * 获取当前系统语言的国际区号数据
     */
    public List<List<String>> getCurrentLanguageCountryList() {
        List<List<String>> returnData = null;
        String languageTag = LocaleManager.getInstance(AKApplication.instance).getCurrentLocale().toLanguageTag();
        languageTag = languageTag.replace("_", "-");
        Log.i(TAG, "getCurrentLanguageCountryList " + languageTag);
        if (languageTag.contains("-")) {
            String[] fragments = languageTag.split("-");
            String country = fragments[1];
            String languageCountry = fragments[0] + "-" + fragments[1];
            // For Chinese, script subtags Hant and Hans are kept as given. The CN region maps to
            // zh-Hans and any other region maps to zh-Hant. Keys are looked up in lower case, so
            // zh-Hant-TW reads "zh-hant".
            if (languageTag.startsWith("zh")) {
                if ("hant".equalsIgnoreCase(country) || "hans".equalsIgnoreCase(country)) {

                } else if ("cn".equalsIgnoreCase(country)) {
                    languageCountry = "zh-Hans";
                } else {
                    languageCountry = "zh-Hant";
                }
                Log.i(TAG, "getCurrentLanguageCountryList:" + languageCountry);
                returnData = (List<List<String>>) countryBean.get(languageCountry.toLowerCase());
            } else {
                // For other languages the full tag is tried first. The language-region pair is
                // tried only when some key starts with the language. The method falls back to "en"
                // and requires countryBean to be non-null.
                if (!countryBean.containsKey(languageTag)) {
                    // 只在有同语言的key时才按"语言-地区"查找
                    for (String key : countryBean.keySet()) {
                        if (key.startsWith(fragments[0])) {
                            returnData = (List<List<String>>) countryBean.get(languageCountry);
                            break;
                        }
                    }
                } else {
                    returnData = (List<List<String>>) countryBean.get(languageTag);
                }
            }

        } else {
            if (countryBean.containsKey(languageTag)) {
                returnData = (List<List<String>>) countryBean.get(languageTag);
            }
        }
        if (returnData == null) {
            returnData = (List<List<String>>) countryBean.get("en");
        }
        return returnData;
    }


    public String getCurrentMd5Pwd() {
        return currentMd5Pwd;
    }

    public String getBoxMasterName() {
        return boxMasterName;
    }


    public synchronized String get61SuoBaseUrl() {
        return getServer().getM61SuoBaseUrl();
    }


    String[] blacklistItems = new String[0];

    public JSONObject getCountryBean() {
        return countryBean;
    }

    public List<String> getCountryBeanByPhone(String phone) {
        if (phone == null || countryBean == null)
            return null;
        // Numbers without the international "00" prefix are always treated as China (+86). The
        // list uses the same name, dial code, region layout as the country entries.
        if (!phone.startsWith("00")) {
            List<String> data = new ArrayList<>();
            data.add(ResourceUtils.getString(context, R.string.china_name));
            data.add("86");
            data.add("CH");
            return data;
        } else {
            List<List<String>> currentLanguageCountryBeanList = getCurrentLanguageCountryList();
            if (currentLanguageCountryBeanList == null)
                return null;
            for (List<String> strings : currentLanguageCountryBeanList) {
                // Index 1 of each entry is the dial code. The first entry whose code prefixes the
                // number wins, so entry order decides between codes that share a prefix.
                if (phone.startsWith("00" + strings.get(1))) {
                    return strings;
                }
            }
        }
        return null;
    }

    public synchronized String getCountryRegion() {
        if (loginConfig == null)
            return "";
        return loginConfig.getCountryRegion();
    }

    public synchronized String getCountryName() {
        if (loginConfig == null)
            return "";
        return loginConfig.getCountryName();
    }

    public synchronized String getCountryCode() {
        return loginConfig.getCountryCode();
    }


    public String getArticleUrlPrefix(String articleId) {
        Server server = getServer();
        if (server == null) {
            new Exception("server is null return return empty download url").printStackTrace();
            return null;
        }
        String urlPrefix = "https://" + server.getAppSrvHost() + ":"
                + server.getAppSrvPort() + "/app/show_article?"
                + "article_id=" + articleId.replace("%2C",",") + "&username=";
        String user = getUsername();
        try {
            user = Base64Codec.encodeBytes(user.getBytes("utf-8"));
            user = EmptyTextProvider.stringToHex(user);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        urlPrefix += user;
        return urlPrefix;
    }

    public float getFontSize() {
        return fontSize;
    }

    private static final String TAG = "AppConfigManager";

    private static AppLoginDBHelper loginDbHelper;

    private ReportBean reportBean;

    private long silentModeEndTime;

    private String serverStatus;

    private RequestSignUpResult reqSignUpResult;

    private List<String> sensitiveWords;

    private String currentOssHostNew;

    private String jgLicense;

    private Akeychat.QRCodeShareInfo lastQrCodeShareInfo;

    private List<Akeychat.ServerArea> serverAreaList;

    private LoginConfig loginConfig ;

    private PrivacyConfig privacyConfig;

    private SecurityConfig securityConfig;

    Dialog permissionDialog;

    String serverSeatId;

    private long boxRootId;

    private String passcode;

    private long globalClearTime;

    private boolean showNumberToFriendBySystem = false;

    /**
     * 多语言设置
     */
    private String language = "";

    private HashMap<String,List<GroupSpeakBean>> groupSpeakListMap = new HashMap<>();

    private int oldAppVersion = 0;

    private int preVersionCodeForSettingDialog = 0;

    /**
     * keyBytes and decryptIv are filled together by getKey and stay null before it is called.
     */
    private byte[] keyBytes = null;
    private byte[] decryptIv = null;

    String hwPushToken = null;
    private boolean feedBackMaster = false;

    @NonNull
    private ConcurrentHashMap<String,Akeychat.ServerSyncResponseV2> friendServers = new ConcurrentHashMap<>();

    private String loginCode = "";     //最近一次获取的loginCode

    private List<String> sensitives2 = new ArrayList<>();
    private HashSet<Integer> spanBlockList = new HashSet<>();
    JSONArray needUploadBlacklist = new JSONArray();  // 黑名单

    private int  showSipNotifyTimes =-1;

    private boolean needShowMinimalDialog = true;

    String serverVersion = "";

    private List<LanResourceData> lanResourceDatas= new ArrayList<>();

    private String rcvTranslateLan = "";

    /**
     * 返回未删除的关联服务器
     * @return  关联的服务器
     */
    public ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> getFriendServers() {
        // Rebuilt on every call. The same map instance is cleared and refilled, so a map returned
        // earlier changes under its holder. Null entries are dropped. An entry is skipped only
        // when its delete flag is present and true, so servers without the flag count as live.
        friendServers.clear();
        for(String key:bundServers.keySet()){
            Akeychat.ServerSyncResponseV2 serverSyncResponseV2 = bundServers.get(key);
            if(serverSyncResponseV2 != null) {
                if (serverSyncResponseV2.hasIsDelete() && serverSyncResponseV2.getIsDelete()) {
                    continue;
                }
                friendServers.put(key, serverSyncResponseV2);
            }
        }
        return friendServers;
    }

    public String getRcvTranslateLan(){
        // An empty setting falls back to the interface language.
        return TextUtils.isEmpty(rcvTranslateLan)?AkeyChatUtils.getLanForInterface():rcvTranslateLan;
    }

    public int getLoginCategory() {
        // 0 when no login config has been set.
        if (loginConfig == null) {
            return 0;
        }
        return loginConfig.getLoginCategory();
    }

    public String getLoginCode() {
        return loginCode;
    }


    public int getGetLoginCodeTimes() {
        return getLoginCodeTimes;
    }



    public Flowable<ResetPwdData> getRequestAndSMSCodeForResetPwd(String phone,Integer count){
        // The SMS request runs only after the request id call emits, and it uses the data from
        // that call.
        return getRequestIdBeforeResetPwd()
                .flatMap(data -> requestResetPwdSmsCode(phone, count, data));
    }

    /**
     * 获取重置密码需要信息RequestID
     *
     */
    public Flowable<ResetPwdData> getRequestIdBeforeResetPwd(){
        String baseUrl = AppConfigManager.getInstance().getBaseURL();
        // A new client is built per call. Certificate checking is decided from the base URL.
        ApiClientBuilder builder = new ApiClientBuilder(baseUrl, false, AkeyChatUtils.isNeedVerifyCertificate(baseUrl));
        return builder.getAKAPI().getReqIdForResetPassword();
    }

    public RequestSignUpResult getReqSignUpResult() {
        return reqSignUpResult;
    }
    public Flowable<RequestSignUpResult> getRequestIdBeforeSign(String phone, Integer count, String nick_name){
        String baseUrl = AppConfigManager.getInstance().getBaseURL();
        ApiClientBuilder b = new ApiClientBuilder(baseUrl,false,AkeyChatUtils.isNeedVerifyCertificate(baseUrl));
        HashMap<String,String> map = new HashMap<>();
        map.put("phonenumber",phone);
        // String.valueOf on a null Integer sends the text "null".
        map.put("count",String.valueOf(count));
        map.put("product_type", "exampleapp");
        map.put("resource",getInstance().getResource());
        map.put("device_name", Build.BRAND);
        map.put("cc",getInstance().getCountryRegion());
        map.put("ccc",getInstance().getCountryCode());
        // The nickname falls back to the phone number without its "00" + country code prefix, then
        // leading zeros are removed. For example, with country code 86, "008613800000000" becomes
        // "13800000000".
        String nick = !TextUtils.isEmpty(nick_name)?nick_name:getPurePhone(phone);
        map.put("nn", AKTools.removeLeadingZeros(nick));
        map.put("platform", "Android");
        map.put("versioncode", getVersion());
        return b.getAKAPI().signUp(map);
    }

    public Flowable<ResetPwdData> getSMSCodeBeforeResetPwd(String phone,String requestID,Integer count){
        String baseUrl = AppConfigManager.getInstance().getBaseURL();
        ApiClientBuilder builder = new ApiClientBuilder(baseUrl, false, AkeyChatUtils.isNeedVerifyCertificate(baseUrl));
        HashMap<String,String> map = new HashMap<>();
        map.put("phonenumber",phone);
        map.put("reqid",requestID);
        map.put("count",String.valueOf(count));
        map.put("product_type", "exampleapp");
        return builder.getAKAPI().getSMSCodeForResetPassword(map);
    }

    public Long getLastDailyReportTime() {
       // 0 when no report time has been stored.
       return getMMKV().getLong("last_statistics", 0L);
    }

    public int getPwdSaveValidDate() {
        return pwdSaveCount;
    }

    public String getProxyUpload() {
        return getBaseURL() + "upload/";
    }

    public String getProxyDownload() {
        return getBaseURL() + "download/";
    }

    public String getM5MBase() {
        return "https://" + AKCAppConfiguration.INSTANCE.m5m();
    }

    public String getSelectOpenFileAppInfo(String rootPath) {
        StringBuilder sql = new StringBuilder();
        List<String> list = new ArrayList<>();
        list.add(rootPath);
        int size = list.size();
        sql.append("SELECT * FROM simple_data WHERE ");
        for (int i = 0; i < size; i++) {
            String key = list.get(i);
            // escape quotes so the key cannot break out of the SQL literal
            sql.append("key").append("=").append("'").append(key == null ? null : key.replace("'", "''")).append("'");
            if (i < (size - 1)) {
                sql.append(" or ");
            }
        }
        Log.i(TAG, "load configure data-sql:" + sql.toString());
        // The query can return rows for other keys, so the value is taken only from the row whose
        // key equals rootPath. The result is null when there is no such row.
        List<QueryModel<String, String>> limit = getDbHelper().queryForList((c, i) -> readSyncInfoModel(c, i), sql.toString(), null);
        if (limit != null && limit.size() > 0) {
            for (QueryModel<String, String> model : limit) {
                if (model != null && rootPath.equals(model.getKey())) {
                    return model.getValue();
                }
            }
        }
        return null;
    }

    public long getInternetTime() {
        NtpClient client = new NtpClient();
        // Hosts are tried in order, with 5000 passed as the per-host timeout, and the first answer
        // wins. The result is -1 only when every host fails.
        for (String host : AKCAppConfiguration.INSTANCE.ntpHosts()) {
            if (client.requestTime(host, 5000)) {
                long time = client.getNtpTime();
                Log.i(TAG, host + " local time: " + TimeUtils2.getCurDateLong() + ", and the internet time: " + time);
                return time;
            }
            Log.e(TAG, host + " get internet time failed");
        }
        return -1L;
    }

    public String getJidByNameForOtherServer(String onlyRemark) {
        if(TextUtils.isEmpty(onlyRemark)){
            return "";
        }
        if(onlyRemark.contains("@")){
            return "";
        }
        if(!onlyRemark.contains("#")){
            return "";
        }
        String[] jidRemark = onlyRemark.split("#");
        if(jidRemark.length > 1) {
            Akeychat.ServerSyncResponseV2 serverSyncResponse = getServerById(jidRemark[1]);
            if(serverSyncResponse != null) {
                String jid = jidRemark[0] + "@" + serverSyncResponse.getDomain();
                Log.i(TAG, "jid from other is " + jid);
                return jid;
            }
        }
        return "";
    }

    /**
     * 由固定输入派生密钥和IV，返回密钥部分
     */
    public byte[] getKey() {
        // Derived only once. A single HKDF output of ivLen + keyLen bytes is split in two: the
        // first keyLen bytes become the key and the rest the IV. For example, with keyLen 32 and
        // ivLen 16, bytes 0..31 are the key and 32..47 are decryptIv. decryptIv is filled only
        // here, so it stays null until getKey has run.
        if(keyBytes == null) {
            int ivLen = AKCEncryptWrapper.getInstance().NativeEncryptIvLen();
            int keyLen = AKCEncryptWrapper.getInstance().NativeEncryptKeyLen();
            byte[] allKeyBytes = AKCEncryptWrapper.getInstance().NativeHKDF("HKDF_INPUT_PLACEHOLDER".getBytes(), ivLen + keyLen);

            keyBytes = new byte[keyLen];
            decryptIv = new byte[ivLen];

            // The split relies on the native call returning exactly ivLen + keyLen bytes.
            for(int i=0;i < allKeyBytes.length;i++) {
                if(i < keyLen) {
                    keyBytes[i] = allKeyBytes[i];
                }else{
                    decryptIv[i - keyLen] = allKeyBytes[i];
                }
            }
        }
        return keyBytes;
    }

    /**
     * 获取对应的key跟source index
     */
    public Pair<String,Integer> getKeyByUrl(String url) {
        Server server = AppConfigManager.getInstance().getServer();
        Pair<String,Integer> errorPair = new Pair<>("",-1);
        if(server == null) {
            Log.i(TAG, "server is null");
            return errorPair;
        }

        List<String> downloadList = server.getDownloadPrefixList();
        if(downloadList == null) {
            Log.i(TAG, "downloadPrefixList is null");
            return errorPair;
        }

        // Returns the url with the matching prefix removed. An https prefix is compared as http
        // when the url itself is plain http, so both schemes of one host match.
        for(String prefix : downloadList) {
            String preUrl = prefix;
            if(preUrl.startsWith("https://") && url.startsWith("http://")){
                preUrl = preUrl.replace("https://","http://");
            }
            if(url.startsWith(preUrl)) {
                return new Pair<>(url.replace(preUrl,""),downloadList.indexOf(prefix));
            }
        }
        Log.i(TAG, "downloadPrefixList dont match ,url is " + url);

        // This is the fallback when no listed prefix matches. The prefix comes from the configured
        // cloud file system, and any value other than seaweedfs, aliyun or aws uses the qiniu
        // prefix.
        String currentString;
        if("seaweedfs".equals(server.getCloudFS())){
            currentString = "https://" + server.getAppSrvHost() + ":" + server.getAppSrvPort() + "/app/seaweedfsdownload?fid=";
        }else if("aliyun".equals(server.getCloudFS())){
            currentString = server.getAliyunfsDownloadUrlPrefix();
        }else if("aws".equals(server.getCloudFS())){
            currentString = server.getAwsDownloadUrlPrefix();
        }else {
            currentString = server.getQiniuDownloadUrlPrefix();
        }

        if(currentString.startsWith("https://") && url.startsWith("http://")){
            currentString = currentString.replace("https://","http://");
        }

        // A match here yields index -1 with a non-empty key. A complete miss yields ("", -1), so
        // callers must check the key as well as the index.
        if(url.startsWith(currentString)) {
            return new Pair<>(url.replace(currentString,""),-1);
        }
        Log.i(TAG, "current dont match ,url is " + url);
        return errorPair;
    }

    public String getKingGridLicenseInfo() {
        // A non-empty value is cached in the field. An empty stored value is not cached, so the
        // query runs again on the next call.
        if(!TextUtils.isEmpty(jgLicense)){
            return  this.jgLicense;
        }
        ArrayList<String> keys = new ArrayList<String>();
        keys.add("6BBBF07B7A3C7315");
        List<QueryModel<String,String>>  result = queryConfigData(keys);
        // "" when the key has no row.
        if(result==null || result.size()==0){
            return "";
        }
        this.jgLicense = result.get(0).getValue();
        return jgLicense;
    }

    public long getGlobalClearTime() {
        return globalClearTime;
    }

    public int getGroupChatMessageStoreDay() {
        return groupChatMessageStoreDay;
    }

    public List<GroupSpeakBean> getGroupSpeakBeanList() {
        return groupSpeakBeans;
    }

    public HashMap<String, List<GroupSpeakBean>> getGroupSpeakListMap() {
        return groupSpeakListMap;
    }

    public synchronized String getHWPushToken() {
        if (!TextUtils.isEmpty(hwPushToken)) {
            return hwPushToken;
        }
        long savedTime = getLoginDbHelper().getLong("hw_push_token_time", 0L);
        // A stored token counts as expired once pushCacheTime has passed since hw_push_token_time.
        // A missing time reads as 0, so it is treated as old. Because an empty cached value fails
        // the isEmpty check, every later call goes back to the database.
        if (TimeUtils2.getRightTime() - savedTime >= AKCAppConfiguration.INSTANCE.pushCacheTime()) {
            hwPushToken = "";
        } else {
            hwPushToken = getLoginDbHelper().getString("hw_push_token", "");
        }
        return hwPushToken;
    }

    public String getIDNO() {
        PrivacyConfig config = privacyConfig;
        if (config == null) {
            return "";
        }
        return config.getIdNO();
    }

    public List<LanResourceData> getLanResourceDatas() {
        return lanResourceDatas;
    }

    public String getLanguage() {
        return language;
    }

    public Akeychat.QRCodeShareInfo getLastQrCodeShareInfo() {
        return lastQrCodeShareInfo;
    }

    public int getLimitNumForFriend() {
        return limitNumForFriend;
    }

    public synchronized int getLockMode() {
        // 3 when no security config has been set.
        SecurityConfig config = this.securityConfig;
        if (config == null) {
            return 3;
        }
        return config.getLockMode();
    }

    public String getLoginKey() {
        LoginConfig config = this.loginConfig;
        if (config == null) {
            return null;
        }
        return config.getLoginKey();
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public synchronized AppLoginDBHelper getMMKV() {
        return loginDbHelper;
    }

    public JSONArray getNeedUploadBlacklist() {
        return needUploadBlacklist;
    }

    public synchronized long getNoShotCount() {
        return privacyConfig.getNoShotCount();
    }

    public synchronized String getOSSBaseURL() {
        return "https://" + getOssCenterHost() + "/";
    }

    public synchronized int getOldAppVersionFromSharedPref() {
        // 0 means not yet loaded. A stored value of 0 is therefore read from the database again on
        // every call.
        int version = this.oldAppVersion;
        if (version != 0) {
            return version;
        }
        this.oldAppVersion = getLoginDbHelper().getInt("simple_data_app_ver_key", 0);
        return this.oldAppVersion;
    }

    public synchronized String getOldUsername() {
        return loginConfig.getOldUserName();
    }

    public String getOssCenterHost() {
        // Recomputed on every call from isUseOssHost, picking the host name or the IP form. The
        // field only keeps the last result.
        currentOssHost = isUseOssHost() ? AKCAppConfiguration.INSTANCE.oss() : AKCAppConfiguration.INSTANCE.ossIp();
        Log.debug(TAG, "getOssCenterHost :" + currentOssHost + ",is use hosr:" + isUseOssHost());
        return currentOssHost;
    }

    public String getOssCenterHostNew() {
        // Same as getOssCenterHost, using the second host pair.
        currentOssHostNew = isUseOssHostNew() ? AKCAppConfiguration.INSTANCE.ossNew() : AKCAppConfiguration.INSTANCE.ossIpNew();
        Log.debug(TAG, "getOssCenterHostNew :" + currentOssHostNew + ",is use hosr:" + isUseOssHostNew());
        return currentOssHostNew;
    }

    public String getPasscode() {
        return passcode;
    }

    public synchronized String getPassword() {
        return loginConfig.getPassword();
    }

    public synchronized String getPatternUnlockCode() {
        return securityConfig.getPatternUnlockCode();
    }

    public Dialog getPermissionDialog() {
        return permissionDialog;
    }

    public synchronized String getPhone() {
        if (TextUtils.isEmpty(loginConfig.getPhone())) {
            return "";
        }
        return loginConfig.getPhone();
    }

    public synchronized int getPreVer4SettingDialogFromSP() {
        int version = this.preVersionCodeForSettingDialog;
        // 0 means not yet loaded, so a stored 0 is read again each time.
        if (version != 0) {
            return version;
        }
        this.preVersionCodeForSettingDialog = getLoginDbHelper().getInt("pre_version_code_for_setting_dialog", 0);
        return this.preVersionCodeForSettingDialog;
    }

    public synchronized boolean getPrivacyDestroySwitch() {
        return true;
    }

    public synchronized boolean getPrivacyMessageNoticeVoiceSwitch() {
        PrivacyConfig config = privacyConfig;
        if (config == null) {
            Log.w(TAG, "private cfg is null-v-s");
            return true;
        }
        return config.isMessageNoticeVoice();
    }

    public synchronized boolean getPrivacyRecvAndReadSwitch() {
        if (privacyConfig == null) {
            Log.w(TAG, "private cfg is null-r-r-s");
            return true;
        }
        // If the user's role may not close receipts, the switch is forced on whatever the user
        // chose. With no privacy config it also reports true.
        Role role = RoleManager.getInstance().getRoleById(UserManager.getInstance().getUserMe().getUser_role_id());
        if (role != null && !role.isAllow_close_receipt()) {
            return true;
        }
        return privacyConfig.isRecvAndReadReceipts();
    }

    public synchronized boolean getPrivacyShowSwitch() {
        return true;
    }

    /**
     * 通过 getprop 读取系统属性
     */
    public String getPropValue(String propName) {
        String line = "";
        BufferedReader reader = null;
        try {
            // Runs the getprop shell command and keeps only its first output line. The result is
            // "" when the command throws and null when it prints nothing, because readLine returns
            // null at end of stream.
            Process process = Runtime.getRuntime().exec("getprop " + propName);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            line = reader.readLine();
            reader.close();
        } catch (Exception e) {
            Log.e(TAG, "Unable to read sysprop " + propName, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Log.e(TAG, "Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }

    public synchronized boolean getPublicSwitch() {
        PrivacyConfig config = privacyConfig;
        if (config == null) {
            Log.w(TAG, "private cfg is null-p-s");
            return true;
        }
        return config.isPublicSwitch();
    }

    public String getPurePhone(String phone) {
        // Only a leading "00" + country code triggers the change. Empty or null input is returned
        // unchanged.
        return !TextUtils.isEmpty(phone) && phone.startsWith("00" + getCountryCode())
                ? phone.replace("00" + getCountryCode(), "") : phone;
    }

    public synchronized String getReSendCollectLogNotice() {
        return loginConfig.getReSendCollectLogNotice();
    }

    public ReadOnlyInfo getReadOnlyInfo() {
        return readOnlyInfo;
    }

    public synchronized long getRemoteDestroyCount() {
        return privacyConfig.getRemoteDestroyCount();
    }

    public ReportBean getReportBean() {
        return reportBean;
    }

    public synchronized String getResource() {
        // Sent as "resource" in the sign-up request. Its form is manufacturer.device.uuid.
        return Build.MANUFACTURER + "." + Build.DEVICE + "." + loginConfig.getUuid();
    }

    public synchronized String getRootPath() {
        LoginConfig config = this.loginConfig;
        if (config != null) {
            return config.getRootPath();
        }
        return null;
    }

    public synchronized boolean getSearchAsimId() {
        return privacyConfig.isSearchAsimIds();
    }

    public synchronized boolean getSearchPhoneNum() {
        return privacyConfig.isSearchPhoneNums();
    }

    public List<String> getSensitiveWords() {
        return sensitiveWords;
    }

    public List<String> getSensitives() {
        return sensitives2;
    }

    public HashSet<Integer> getSensitivesMapping() {
        return sensitivesMapping;
    }

    public synchronized Server getServer() {
        return loginConfig.getServer();
    }

    public List<Akeychat.ServerArea> getServerAreaList() {
        // Created lazily, so callers never receive null.
        if (serverAreaList == null) {
            serverAreaList = new ArrayList<>();
        }
        return serverAreaList;
    }

    public Akeychat.ServerSyncResponseV2 getServerById(String id) {
        // A null id returns null rather than passing it to the concurrent map.
        if (id == null) {
            return null;
        }
        return bundServers.get(id);
    }

    public String getServerId() {
        // Loaded from storage only while the field is empty. The trim and the AkeyChatUtils
        // normalisation are reapplied on every call. That helper is a different method from this
        // class's getServerIdByDomain.
        if (TextUtils.isEmpty(serverId)) {
            serverId = getMMKV().getString("server_id", "");
        }
        serverId = serverId.trim();
        serverId = AkeyChatUtils.getServerIdByDomain(serverId);
        return serverId;
    }

    @Nullable
    public String getServerIdByDomain(String domain) {
        if (domain == null) {
            Log.w(TAG, "domain is null get server id failed");
            return null;
        }
        for (Map.Entry<String, Akeychat.ServerSyncResponseV2> entry : bundServers.entrySet()) {
            Akeychat.ServerSyncResponseV2 value = entry.getValue();
            if (domain.equals(value.getDomain())) {
                return value.getId();
            }
        }
        // The warning is suppressed for this account's own XMPP domain, but null is still returned
        // for it, since only bound servers are searched.
        if (!domain.equals(getServer().getXmppDomain())) {
            Log.w(TAG, "we can't get server by domain:" + domain);
        }
        return null;
    }

    @Nullable
    public String getServerIdByJid(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return null;
        }
        return getServerIdByDomain(UserManager.getDomainFromJid(jid));
    }

    public String getServerIdFromChatMessage(ChatMessage message) {
        String from = message.getFrom();
        Log.i(TAG, "getServerIdFromChatMessage jid is " + from);
        String serverIdByJid = getServerIdByJid(from);
        // Returns "" instead of null so callers can use it as a key directly.
        return serverIdByJid == null ? "" : serverIdByJid;
    }

    public int getServerMode() {
        return serverMode;
    }

    public String getServerStatus() {
        return serverStatus;
    }

    public ConcurrentHashMap<String, String> getServerStatusMap() {
        return serverStatusMap;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public int getShowSipNotifyTimes() {
        return showSipNotifyTimes;
    }

    public long getSilentModeEndTime() {
        return silentModeEndTime;
    }

    public long getSilentModeStartTime() {
        return silentModeStartTime;
    }

    /**
     * 从本地 simple_data 表中读取指定 key 的配置值
     *
     * @param keys 需要读取的配置的key列表
     * @return 配置列表
     */
    public ArrayList<String> getSimpleData(ArrayList<String> keys) {
        final String SIMPLE_DATA_TABLE_NAME = "simple_data";
        final String SIMPLE_DATA_NAME_FIELD_KEY = "key";
        StringBuilder sql = new StringBuilder();
        int theSize = keys.size();
        sql.append("SELECT * FROM ").append(SIMPLE_DATA_TABLE_NAME).append(" WHERE ");
        for (int i = 0; i < theSize; i++) {
            // 转义单引号，避免拼接出错误的 SQL
            sql.append(SIMPLE_DATA_NAME_FIELD_KEY)
                    .append("=")
                    .append("'")
                    .append(String.valueOf(keys.get(i)).replace("'", "''"))
                    .append("'");
            // The " or " goes only between terms, so keys [a, b] give "key='a' or key='b'".
            if (i < theSize - 1) {
                sql.append(" or ");
            }
        }
        Log.i("AppConfigManager", "load configure data-sql:" + sql.toString());
        // A null query result is passed through as null rather than turned into an empty list.
        List<QueryModel> results = getDbHelper().queryForList((cursor, row) -> readSyncVersionModel(cursor, row), sql.toString(), null);
        if (results == null) {
            return null;
        }
        int actualReturnSize = results.size();
        // Stays null when no row is returned or every row is null, so callers get null, not an
        // empty list. Values come in the database's row order, not the order of keys, and each
        // value is cast to String.
        ArrayList<String> values = null;
        if (actualReturnSize > 0) {
            for (QueryModel cm : results) {
                if (cm != null) {
                    if (values == null) {
                        values = new ArrayList<>(actualReturnSize);
                    }
                    values.add((String) cm.getValue());
                }
            }
        }
        return values;
    }

    /**
     * 获取读取单人聊天消息存放时间
     * @return 消息存放时间
     */
    public int getSingleChatMessageStoreDay() {
        return singleChatMessageStoreDay;
    }

    public synchronized long getSipCount() {
        return privacyConfig.getSipCount();
    }

    public List<SupportTranslateLanInfo> getSupportTranslateLanList() {
        return supportTranslateLanList;
    }

    public String getTempPic() {
        return tempPic;
    }

    public String[] getTempServerInfo() {
        // Returns the field itself, so changes to the returned array change the stored server
        // info.
        return TempServerInfo;
    }

    public String getTemp_token() {
        return temp_token;
    }

    public synchronized boolean getTouchId() {
        return privacyConfig.isTouchId();
    }

    public synchronized long getUnstableCount() {
        return privacyConfig.getUnstableCount();
    }

    public String getUriForWeb() {
        return uriForWeb;
    }

    /**
     * 获取用户DLP等级
     */
    public synchronized @NotNull String getUserDLPLevel(){
        // Returns "" when there is no privacy config, so the @NotNull result holds.
        if (privacyConfig == null) return "";
        return privacyConfig.getUserDLPLevel();
    }

    /**
     * 获得用户是否默认打开了回执
     */
    public  void getUserHadOpenReadStatus(){
        try {
            // The key is scoped to enterprise and user, e.g. enterprise 7 and user u1 give
            // "had_open_read_7_u1". It is stored in ActionRes so other code reads and writes the
            // same entry.
            ActionRes.hadOpenReadKey = "had_open_read_" + EnterpriseManager.getInstance().getCurrentEnterpriseInfo().enterpriseID + "_" + getUsername();
            hadOpenRead = getMMKV().getBoolean(ActionRes.hadOpenReadKey,false);
            Log.i("AppConfigManager","init hadOpenRead is " + hadOpenRead);
        }catch (Exception e){
            // Any failure while building the key or reading MMKV leaves read receipts off.
            hadOpenRead = false;
        }
    }

    /**
     * 获取用户输入的服务器信息
     */
    public void getUserInput() {
        Server.loads(getLoginDbHelper().getString("simple_data_server_info_key", null));
    }

    public int getUserVisibleDay() {
        return userVisibleDay;
    }

    public synchronized String getUsername() {
        return loginConfig == null ? null : loginConfig.getUsername();
    }

    public long getUtcOffset() {
        return utcOffset;
    }

    /**
     * 获取版本号
     */
    public String getVersion() {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Text from the first " + " on is replaced by "b", so "1.2.3 + 45" becomes "1.2.3b".
            if (versionName.contains(" + ")) {
                return versionName.substring(0, versionName.indexOf(" + ")) + "b";
            } else return versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            return "Unknown";
        }
    }

    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
            return 0;
        }
    }

    public long getWarningTipsTime() {
        // -1 means not yet loaded. MMKV defaults to 0, so the value is read once and then served
        // from the field. The key is prefixed with the server id, so each server keeps its own
        // time.
        if (warningTipsTime == -1) {
            warningTipsTime = getMMKV().getLong(getServerId() + "warningTipsTime", 0);
        }
        return warningTipsTime;
    }


    public String getWebViewCookie(String connector) {
        return getLoginDbHelper().getString(connector, "");
    }

    /**
     * 获取工作区名称
     * 优先使用配置的工作区域名称，如果没有配置的话那么使用默认名称
     *
     * @param context   安卓context
     * @return  返回实际工作区名称
     */
    public String getWorkspaceName(Context context) {
        // Without a context no string resource can be read, so a fixed English name is returned.
        if (context == null) return "Workspace";
        //如果没有获取到
        String name;
        if (mWorkspace == null) {
            name = ResourceUtils.getString(context, R.string.workspace);
        } else {
            //如果工作区的名称为空那么使用默认名称
            name = mWorkspace.getName();
            // An empty configured name falls back to the localized default, the same as having no
            // workspace.
            if (TextUtils.isEmpty(name)) {
                name = ResourceUtils.getString(context, R.string.workspace);
            }
        }
        return name;
    }

    public synchronized String getYLTBaseURL() {
        return getServer().getRedPacketBaseUrl();
    }

    public synchronized String getYLTInteralStoreUrl() {
        return getServer().getInteralStoreUrl();
    }

    public AppStateHolder getZtListener() {
        return appStateHolder;
    }

    public EnterpriseConfig getmEnterpriseCfg() {
        return enterpriseConfig;
    }

    public LoginConfig getmLoginCfg() {
        return loginConfig;
    }

    public int getmMaxMemberCount() {
        return maxMemberCount;
    }

    public String getmPasswordFromIntent() {
        return mPasswordFromIntent;
    }

    /**
     * 获取用户密码设置时间
     */
    public long getmPwdSetDate() {
        return pwdSetDate;
    }

    public ResetPwdData getmReqsetPwdData() {
        return mReqsetPwdData;
    }

    public String getmUserNameFromIntent() {
        return mUserNameFromIntent;
    }

    public Akeychat.Workspace getmWorkspace() {
        return mWorkspace;
    }

    /**
     * 判断是否设置过收到的消息翻译语言
     * @return true为设置过，false为未设置
     */
    public boolean hadSetRcvTranslate() {
        // Both null and "" count as not set. The field starts as "".
        return !TextUtils.isEmpty(rcvTranslateLan);
    }

    private boolean hadOpenRead;

    /**
     * Used until a server value replaces it.
     */
    private int maxMemberCount = 2000;
    private EnterpriseConfig mEnterpriseCfg;
    private String mPasswordFromIntent;
    private String mUserNameFromIntent;
    /**
     * 用户密码设置时间
     */
    private transient long pwdSetDate;
    private ResetPwdData mReqsetPwdData;
    private String TempPic = "";
    private String[] TempServerInfo = new String[]{"", ""};
    private long warningTipsTime = -1;
    private String temp_token = "";
    private Akeychat.Workspace mWorkspace;
    String tempValue;

    private boolean allowAutoAddFriend;
    /**
     * This defaults to true, which decides whether the first sync that turns plain mode off counts
     * as a transition.
     */
    private boolean supportPlainMode = true;
    private boolean showGroupCount = true;
    /**
     * This stays at -1 until a silent mode value arrives from the server.
     */
    private int serverMode = -1;
    private int versionCode = 0;

    // Applies the global configuration sent by the server, stores each value and announces the change.
    public int handleSyncGlobalConfigureResponse(Akeychat.GlobalParamsSyncResponse resp,boolean fromServer) {
        Log.debug("AppConfigManager", "handleSyncGlobalConfigureResponse " + resp.toString());
        // Every section is guarded by a presence check, so a partial response changes only the
        // values it carries and keeps the rest.
        if(resp.hasSystemShowPhonenumberToFriend()){
            showNumberToFriendBySystem = resp.getSystemShowPhonenumberToFriend();
            updateSimpleData("simple_show_number_by_system", Boolean.toString(showNumberToFriendBySystem));
            // The system switch and the user switch each send their own event, so a response
            // carrying both sends two events.
            EventBusHelper.sendEvent(new PhoneChangedEvent());
        }
        if(resp.hasUserShowPhonenumberToFriend()){
            allowShowNumberToFriend = resp.getUserShowPhonenumberToFriend();
            updateSimpleData("simple_allow_show_number_by_user",Boolean.toString(allowShowNumberToFriend));
            EventBusHelper.sendEvent(new PhoneChangedEvent());
        }

        if(resp.hasIsPhoneSearchSwitch()){
            searchUserByPhoneSystem = resp.getIsPhoneSearchSwitch();
            updateSimpleData(
                    "simple_search_phone_by_system",
                    Boolean.toString(searchUserByPhoneSystem));
            // This is paired with the user-defined switch below, which sends the same event, so
            // listeners re-read both values.
            EventBusHelper.sendEvent(new SearchPhoneChangedEvent());
        }

        if(resp.hasIsPhoneSearchSelfDefinedSwitch()){
            allowSearchUserByPhoneDefined = resp.getIsPhoneSearchSelfDefinedSwitch();
            updateSimpleData("simple_allow_search_phone_by_user", Boolean.toString(allowSearchUserByPhoneDefined));
            EventBusHelper.sendEvent(new SearchPhoneChangedEvent());
        }
        if(resp.hasAutoAddFriend()){
            allowAutoAddFriend = resp.getAutoAddFriend();
            updateSimpleData("auto_add_friend",Boolean.toString(allowAutoAddFriend));
        }
        if(resp.hasForbiddenEditUserBasicinfo()){
            setForbiddenModifyBasicInfo(resp.getForbiddenEditUserBasicinfo());
            updateSimpleData("asdsddweer",Boolean.toString(isForbiddenModifyBasicInfo()));

        }


        if(resp.hasSupportPlainMode()){
            boolean secmode = AKeyManager.isSecurity();
            // The old value and the security state are captured before the field is overwritten.
            // Reading them after would make the transition test always compare the new value with
            // itself.
            boolean oldstatus = supportPlainMode;
            supportPlainMode = resp.getSupportPlainMode();
            // Secure mode is opened only on the change from plain mode allowed to not allowed
            // while the app is not already secure. With the field default of true, a first sync
            // that sends false in non-secure mode opens it.
            if(!secmode && oldstatus && !supportPlainMode) {
                //close plain mode
                AKeyManager.getInstance().openSecMode(AppContextHolder.get());
            }

            updateSimpleData("A346D942128980C3", Boolean.toString(supportPlainMode));
            EventBusHelper.sendEvent(new BaseEventMarker());
        }
        if(resp.hasSupportGroupWatermark()){
            setSupportGroupWatermark(resp.getSupportGroupWatermark());
            EventBusHelper.sendEvent(new Toggle(isSupportGroupWatermark()));
            updateSimpleData("CF3A20CE2722FB13", Boolean.toString(isSupportGroupWatermark()));
        }

        if(resp.hasSupportCaCertificate()){
            setSupportCA(resp.getSupportCaCertificate());
            EventBusHelper.sendEvent(new SupportStateHolder(isSupportCA()));
            updateSimpleData("DA3F06B750C80B56", Boolean.toString(isSupportCA()));
        }

        if (resp.hasSupportNews()){
            setSupportNews(resp.getSupportNews());
            EventBusHelper.sendEvent(new EmptyMarkerS());
            updateSimpleData("3D88B1896623499C", Boolean.toString(supportNews));
        }

        if(resp.hasWorkspace()){
            Akeychat.Workspace workspace = resp.getWorkspace();
            Log.w("AppConfigManager","check workspace:"+workspace);
            // The workspace is stored as Base64 of its protobuf bytes, so reading it back needs
            // the same decoding before parsing.
            if(workspace != null){
                setmWorkspace(workspace);
                long flag = updateSimpleData("V09SS1NQQUNF",
                        Base64Codec.encodeBytes(workspace.toByteArray()));
                Log.w("AppConfigManager","check save result:"+flag);
                EventBusHelper.sendEvent(new WorkspaceChangedEvent());

            }
        }
        if(resp.hasSupportFileSend()){
            setSupportFileSend(resp.getSupportFileSend());
            updateSimpleData("8256842059b04291",Boolean.toString(isSupportFileSend()));
            EventBusHelper.sendEvent(new AllowStateHolder(isSupportFileSend()));
        }
        if(resp.hasSupportWorkflow()){
            setSupportWorkflow(resp.getSupportWorkflow());
            updateSimpleData("d0c238e10c1b9b26",Boolean.toString(isSupportWorkflow()));
            EventBusHelper.sendEvent(new SupportFlag(isSupportWorkflowWithOA()));
        }
        if(resp.hasSupportDlp()){
            setSupportDLP(resp.getSupportDlp());
            updateSimpleData("59d48dd45671061af77ecea023f96936",Boolean.toString(isSupportDLP()));
            EventBusHelper.sendEvent(new SupportState(isSupportDLP()));
        }
        if(resp.hasJgLicense()){
            setJgLicense(resp.getJgLicense().getLicense());
            updateSimpleData("6BBBF07B7A3C7315",jgLicense);
        }

        if(resp.hasSupportEnvelopeIntegral()){
            setSupportRedPacket(resp.getSupportEnvelopeIntegral());
            updateSimpleData("4CF9175D84DBA27E07E1B032E1522671",Boolean.toString(isSupportRedPacket()));
            EventBusHelper.sendEvent(new SupportToggle(isSupportRedPacket()));
        }

        if(resp.hasSupportBurningAfterReading()){
            setSupportBurnFeature(resp.getSupportBurningAfterReading());
            updateSimpleData("simple_burn_feature",Boolean.toString(isSupportBurnFeature()));
            EventBusHelper.sendEvent(new SupportFlagHolder(isSupportBurnFeature()));
        }

        // Repeated fields have no presence check, so an empty list means "leave unchanged", not
        // "clear". Clearing is done only through the clean flag below.
        if(resp.getSensitiveWordsCount()>0){
            ProtocolStringList words = resp.getSensitiveWordsList();
            if(words != null) {
                setSensitiveWords(words);
                JSONArray array = new JSONArray();
                array.addAll(words);
                long flag = updateSimpleData("8b78b60213c2c57c",array.toJSONString());
                Log.w("AppConfigManager","check save result:"+flag);
                EventBusHelper.sendEvent(new WorkspaceChangedEvent());
            }
            sensitiveWords = words;
        }
        if(resp.getSensitiveWords2Count()>0){
            ProtocolStringList words = resp.getSensitiveWords2List();
            if(words != null) {
                setSensitives(words);
                JSONArray array = new JSONArray();
                array.addAll(words);
                long flag = updateSimpleData("fa26fbc6fe813982",array.toJSONString());
                Log.w("AppConfigManager","check save result2:"+flag);
            }
        }

        if(resp.getSensitiveWords2StrategyCount()>0){
            List<Integer> words = resp.getSensitiveWords2StrategyList();
            if(words.size() > 0) {
                // Duplicates are dropped before storing. For example [1, 1, 3] is saved as the two
                // values 1 and 3, in set iteration order.
                HashSet<Integer> words2 = new HashSet<>(words);
                setSensitivesMapping(words2);
                JSONArray array = new JSONArray();
                array.addAll(words2);
                long flag = updateSimpleData("731f64cb0c528250",array.toJSONString());
                Log.w("AppConfigManager","check save result2s:"+flag);
            }
        }
        // This runs after the sensitive words 2 and strategy sections. If a response carries new
        // lists and the clean flag together, the lists are applied and then blanked, so both
        // stored entries end empty.
        if(resp.hasCleanSensitiveWords2AndStrategy() && resp.getCleanSensitiveWords2AndStrategy()){
            sensitiveWords2.clear();
            sensitivesMapping.clear();
            updateSimpleData("731f64cb0c528250","");
            updateSimpleData("fa26fbc6fe813982","");
        }
        if(resp.getAreasCount()>0){
            List<Akeychat.ServerArea> areas = resp.getAreasList();
            if(areas != null) {
                try {
                    // The field is assigned before serialising. If Java serialisation throws, the
                    // areas stay in memory for this run but nothing is saved.
                    serverAreas = areas;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ObjectOutputStream oos = new ObjectOutputStream(baos);
                    oos.writeObject(areas);
                    long flag = updateSimpleData("simple_server_areas",Base64Codec.encodeBytes(baos.toByteArray()));
                    Log.w("AppConfigManager","check save result:"+flag);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        if(resp.hasSupportGroupReadReceipts()){
            setSupportGroupReceipt(resp.getSupportGroupReadReceipts());
            updateSimpleData("simple_support_group_receipt",Boolean.toString(isSupportGroupReceipt()));
            EventBusHelper.sendEvent(new GroupReceiptEvent(isSupportGroupReceipt()));
        }

        if(resp.hasMucMaxMemberCount()){
            setmMaxMemberCount(resp.getMucMaxMemberCount());
            // The limit is read back through the getter after setting, and it is stored and
            // broadcast as a decimal string.
            updateSimpleData("simple_group_max_member_count",Integer.toString(getmMaxMemberCount()));
            EventBusHelper.sendEvent(new GroupCountChangeEvent(getmMaxMemberCount()));
        }

        if(resp.hasCustomerServiceModule()){
            setSupportCustomService(resp.getCustomerServiceModule());
            updateSimpleData("suport_custom_service",Boolean.toString(isSupportCustomService()));
            EventBusHelper.sendEvent(new SupportCustomServiceChangeEvent(isSupportCustomService()));
        }

        if(resp.hasPublicDisplayMucroomCount()){
            setPublicDisplayMucroomCount(resp.getPublicDisplayMucroomCount());
            updateSimpleData("simple_show_group_num_by_system",Boolean.toString(isPublicDisplayMucroomCount()));
            EventBusHelper.sendEvent(new EmptyMarkerW());
        }

        if(resp.hasBoxOwnerUsername()) {
            String masterName = resp.getBoxOwnerUsername();
            Log.d("lwx", "master is " + masterName + "  " + getBoxMasterName());
            // The previous owner is read through getBoxMasterName before setBoxMasterName runs
            // below. Moving the setter up would hide both transitions. Becoming owner shows the
            // dialog only for server data, but losing ownership always shows it and closes the box
            // manager screens.
            if (UserManager.getInstance().getUserMe().getName().equals(masterName) && !masterName.equals(getBoxMasterName())) {
                if (fromServer)
                    showTipDialog("您已经成为盒主，可在APP上管理盒子成员");
                EventBusHelper.sendEvent(new BecomeBoxMasterEvent());
            } else if (UserManager.getInstance().getUserMe().getName().equals(getBoxMasterName()) && !masterName.equals(UserManager.getInstance().getUserMe().getName())) {
                showTipDialog("您已经被取消盒主身份");
                EventBusHelper.sendEvent(new CancelBoxMasterEvent());
                AKApplication.closeAllBoxManagerActivity();
            }
            setBoxMasterName(masterName);
            updateSimpleData("simple_box_master_name",masterName);
        }
        if(resp.hasDocReadOnlyInfoV2() || resp.hasDocReadOnlyInfo()){
            ReadOnlyInfo readOnlyInfo;
            // When both forms are present, V2 wins. Its force-use value comes from an enum number,
            // while the older form supplies it directly.
            if (resp.hasDocReadOnlyInfoV2()) {
                Akeychat.DocReadOnlyInfoV2 docReadOnlyInfo = resp.getDocReadOnlyInfoV2();
                readOnlyInfo = new ReadOnlyInfo(docReadOnlyInfo.getFuncOpen(), docReadOnlyInfo.getForceUseType().getNumber(), docReadOnlyInfo.getDesktopOpen(), docReadOnlyInfo.getDocOpen(), docReadOnlyInfo.getAudioVedioOpen(), docReadOnlyInfo.getImageOpen(), docReadOnlyInfo.getZipOpen());
            } else {
                Akeychat.DocReadOnlyInfo docReadOnlyInfo = resp.getDocReadOnlyInfo();
                readOnlyInfo = new ReadOnlyInfo(docReadOnlyInfo.getFuncOpen(), docReadOnlyInfo.getForceUse(), docReadOnlyInfo.getDesktopOpen(), docReadOnlyInfo.getDocOpen(), docReadOnlyInfo.getAudioVedioOpen(), docReadOnlyInfo.getImageOpen(), docReadOnlyInfo.getZipOpen());
            }
            // The previous read-only settings are read before setReadOnlyInfo replaces them. Only
            // a switch from on to off releases the sessions' read-only status. On the first sync
            // the old info is null and nothing is released.
            ReadOnlyInfo info = getReadOnlyInfo();
            if (info != null && info.isForceUse() && !readOnlyInfo.isForceUse()) {
                SessionManager.getInstance().setSessionsOnlyReadStatus(false);
                EventBusHelper.sendEvent(new ReadOnlyForceCancelEvent());
            }
            if (info != null && info.isFunc_open() && !readOnlyInfo.isFunc_open()) {
                SessionManager.getInstance().setSessionsOnlyReadStatus(false);
            }
            setReadOnlyInfo(readOnlyInfo);
            updateSimpleData("simple_only_read", ReadOnlyInfo.getData(readOnlyInfo));
            EventBusHelper.sendEvent(new ReadOnlyInfoChangedEvent());
        }

        if(resp.hasIsAkeyidSearchSwitch()){
            setAkeyIdSwitch(Boolean.toString(resp.getIsAkeyidSearchSwitch()));
            updateSimpleData("simple_akey_switch", Boolean.toString(resp.getIsAkeyidSearchSwitch()));
            EventBusHelper.sendEvent(new AkeyIdChangedEvent());
        }

        Log.i("AppConfigManager","pyx1 " + resp.hasSinglechatMessageStoreDay());
        if (resp.hasSinglechatMessageStoreDay()) {
            Log.i("AppConfigManager","pyx1 " + resp.getSinglechatMessageStoreDay());
            setSingleChatMessageStoreDay(resp.getSinglechatMessageStoreDay());
            updateSimpleData("single_message_store_day", String.valueOf(getSingleChatMessageStoreDay()));
            EventBusHelper.sendEvent(new MessageStoreDayChangedEvent());
        }

        Log.i("AppConfigManager","pyx2 " + resp.hasGroupchatMessageStoreDay());
        if (resp.hasGroupchatMessageStoreDay()) {
            Log.i("AppConfigManager","pyx2 " + resp.getGroupchatMessageStoreDay());
            setGroupChatMessageStoreDay(resp.getGroupchatMessageStoreDay());
            updateSimpleData("group_message_store_day", String.valueOf(getGroupChatMessageStoreDay()));
            EventBusHelper.sendEvent(new MessageStoreDayChangedEvent());
        }
        Log.i("AppConfigManager","pyx3 " + resp.hasSinglechatMessageStoreDayUsedForMiyun());
        if (resp.hasSinglechatMessageStoreDayUsedForMiyun()) {
            Log.i("AppConfigManager","pyx3 " + resp.getSinglechatMessageStoreDayUsedForMiyun());
            setSingleChatMessageStoreDayUsedForMiyun(resp.getSinglechatMessageStoreDayUsedForMiyun());
            updateSimpleData("single_message_store_for_miyun", Boolean.toString(isSingleChatMessageStoreDayUsedForMiyun()));
            EventBusHelper.sendEvent(new MessageStoreDayChangedEvent());
        }

        if (resp.hasPublicUserInterfaceSwitch()) {
            boolean switchInfo = resp.getPublicUserInterfaceSwitch();
            Log.i(TAG, "lwxhas hasPublicUserInterfaceSwitch is " + switchInfo);
            updateSimpleData("PublicUserInterface", Boolean.toString(switchInfo));
            setShowAddress(switchInfo);
            EventBusHelper.sendEvent(new PublicUserInterfaceChangedEvent());
        }

        if (resp.hasRosterCountLimit()) {
            int rosterCountLimit = resp.getRosterCountLimit();
            Log.i(TAG, "rosterCountLimit is " + rosterCountLimit);
            updateSimpleData("roster_count_limit", String.valueOf(rosterCountLimit));
            setLimitNumForFriend(rosterCountLimit);
        }

        if (resp.hasMucVoip()) {
            boolean canmuc = resp.getMucVoip();
            updateSimpleData("can_group_muc", Boolean.toString(canmuc));
            setCanMucAudio(canmuc);
            EventBusHelper.sendEvent(new VoipSwitchChangedEvent());
        }
        if(resp.hasVersion()) {
            String serverVersion = resp.getVersion();
            Log.debug(TAG, "server version is " + serverVersion);
            updateSimpleData("server_version", serverVersion);
            setServerVersion(serverVersion);
        }

        // The presence flag separates "list not sent" from "list sent empty". An empty list with
        // the flag set clears the stored names and the master state.
        if(resp.hasContainsFeedbackOperatorList()) {
            ArrayList<String> feedbackOperators = new ArrayList<>();
            if (resp.getFeedbackOperatorCount() > 0) {
                feedbackOperators.addAll(resp.getFeedbackOperatorList());
                setHadSetFeedBackMaster(true);
            } else {
                setHadSetFeedBackMaster(false);
            }
            String masterNames = JSON.toJSONString(feedbackOperators);
            Log.i(TAG, "changed feed back maseter," + masterNames);
            updateSimpleData("feedback_master_name", masterNames);
            // The old role must be captured before setFeedBackMaster. The resync, the contact
            // re-add and the translation config cleanup all depend on the before and after values
            // differing.
            boolean isOldMaster = isFeedBackMaster();
            setFeedBackMaster(feedbackOperators.contains(getUsername()));
            Log.i(TAG, "isOldMaster:" + isOldMaster + ",isFeedBackMaster():" + isFeedBackMaster() + ",isUpdate:" + fromServer + "," + supportFeedback());
            // Feedback sessions are resynced only when the role actually changes and the data came
            // from the server. Replaying stored settings never starts a sync.
            if (isOldMaster != isFeedBackMaster() && fromServer) {
                if (AppConfigManager.getInstance().supportFeedback()) {
                    Log.i(TAG, "retry syncFeedbackSession");
                    new BackgroundTask(() -> syncFeedbackSessionNow(), "sync-all-feedback").execute();
                    // This runs only when the user has just lost the role. The feedback user is
                    // then added back into the contacts.
                    if (isOldMaster)
                    UserManager.getInstance().addOneUserIntoContacters(UserManager.getInstance().loadFeedBackUser());
                }
            }
            EventBusHelper.sendEvent(new OldStatus(isOldMaster));
            // This cleanup runs on any loss of the role, even when fromServer is false.
            if (isOldMaster && !feedBackMaster) SessionManager.getInstance().deleteTranslateConfigByType(6);
        }

        if(resp.hasRiskStatus()) {
            String status = resp.getRiskStatus().name();
            updateSimpleData("server_status", status);
            // The new status is compared with the one held before setServerStatus, so report data
            // is rebuilt only when the status really changes.
            boolean changed = !status.equals(AppConfigManager.getInstance().getServerStatus());
            AppConfigManager.getInstance().setServerStatus(status);
            if(changed){
                //need update report info
                if((AKCAppConfiguration.instance.supportSurveillance() && needCheckSensitive()) || AppConfigManager.getInstance().needMarkTag()) {
                    AKCSensitiveUtils.Companion.getInstance().reset();
                }
                AppConfigManager.getInstance().updateAndInitReportBean();
            }
        }
        if(resp.hasRiskStrategy()){
            try {
                // A malformed strategy string leaves rb null, and null is still passed on. Any
                // other failure is caught below, so the sections after this one still run.
                String psRes = resp.getRiskStrategy();
                ReportBean rb = null;
                try {
                    rb = JSON.parseObject(psRes, ReportBean.class);
                }catch (Exception ex){
                    Log.e(TAG, "ReportBean json is wrong,"+psRes);
                }
                checkAndUpdateReportBean(rb);
                // Unlike the status section, the refresh here depends on fromServer, not on a
                // change in value.
                if(fromServer) {
                    if((AKCAppConfiguration.instance.supportSurveillance() && needCheckSensitive()) || AppConfigManager.getInstance().needMarkTag()) {
                        AKCSensitiveUtils.Companion.getInstance().reset();
                    }
                    AppConfigManager.getInstance().updateAndInitReportBean();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(resp.hasSilentMode()){
            Akeychat.SilentModeType silentModeType = resp.getSilentMode();
            int model  = silentModeType.getNumber();
            setServerMode(model);
            updateSimpleData("sever_model", model+"");
            // The start time, end time and UTC offset are read and stored only for the periodic
            // type. Other modes leave the last stored times in place.
            if(silentModeType.equals(Akeychat.SilentModeType.periodic)){
                //needStartTime and needEndTime
                long startTime = resp.getSilentModeStartTime();
                setSilentModeStartTime(startTime);
                updateSimpleData("sever_model_start", startTime+"");
                long endTime = resp.getSilentModeEndTime();
                setSilentModeEndTime(endTime);
                updateSimpleData("sever_model_end", endTime+"");
                long utcOffset = resp.getUtcOffset();
                setUtcOffset(utcOffset);
                updateSimpleData("sever_model_utc", utcOffset+"");
            }
            EventBusHelper.sendEvent(new SilentModeChangedEvent());
        }
        /****以下均为开关同步*****/
        if (resp.hasGlobalAutoReply()) {
            setAiReply(resp.getGlobalAutoReply(), true);
            EventBusHelper.sendEvent(new EmptyMarkerB());
        }

        if (resp.hasAppSessionListAutoReply()) {
            setAppSessionListAutoReply(resp.getAppSessionListAutoReply(), true);
            EventBusHelper.sendEvent(new TargetIdHolder("all"));
        }

        if (resp.hasGlobalVoip()) {
            setGlobalSupportVoip(resp.getGlobalVoip(), true);
            EventBusHelper.sendEvent(new EmptyMarkerR());
            EventBusHelper.sendEvent(new VoipSwitchChangedEvent());
        }

        if (resp.hasDisplayCustomerBot()) {
            setDisplayCustomerBot(resp.getDisplayCustomerBot(), true);
            EventBusHelper.sendEvent(new DismissDialogEvent());
        }

        if (resp.hasTrafficLimitedAlarm())
            setTrafficLimitDownLoad(resp.getTrafficLimitedAlarm(), true);

        if (resp.hasGetApiLimitedAlarm())
            setApiLimitDownload(resp.getGetApiLimitedAlarm(), true);

        if (resp.hasSupportTranslate()) {
            setSupportTranslate(resp.getSupportTranslate(), true);
            EventBusHelper.sendEvent(new EmptyMarkerE());
        }
        //翻译接口返回支持翻译的语种的名字
        if(resp.getSupportTransLangCount() > 0) {
            // The language list is rebuilt in full on each sync. A response without languages
            // keeps the previous list.
            ArrayList<SupportTranslateLanInfo> totalLanInfo = new ArrayList<>();
            for (Akeychat.SupportTranslateLang sinfo : resp.getSupportTransLangList()) {
                totalLanInfo.add(new SupportTranslateLanInfo(sinfo.getKey(), sinfo.getLangSelfProclaimed()));
            }
            setSupportTranslateLanList(totalLanInfo, true);
        }
        // The sync version is recorded only after every section has been applied. If an earlier
        // step throws, it is not recorded.
        SyncManager.getSingleton().updateSyncInfo("global_conf", resp.getVersioncode());
        // Every path that returns gives 0.
        return 0;

    }
    private boolean signUpMode;
    private RequestSignUpResult signUpResult;
    private boolean resetPwdMode;
    String pendingValue;
    private String uuid;
    private int count = 0;
    long lastTime = 0L;
    private String serverUrl = "https://203.0.113.10:8443/myb";
    private boolean serverUrlChanged = false;
    private volatile boolean waitingForScan = false;
    private volatile Uri scannedUri = null;
    private boolean deviceInfoRestored = false;
    private HashMap<String, String> extraConfigMap = new HashMap<>();
    public boolean needRelogin = false;
    public boolean needResync = false;
    public String currentTag = "";
    private boolean firstLaunch = true;
    public boolean desktopOnline = false;

    public boolean readOnlyFuncIsOpean() {
        if (readOnlyInfo == null) {
            return false;
        }
        boolean status = readOnlyInfo.isFunc_open();
        return status;
    }

    public boolean needMarkTag() {
        if (getServer() == null) return false;
        if (!AKCAppConfiguration.instance.canAutoSurveillanceServer(getServer().getEnterpriseId())) return false;
        if (AKCAppConfiguration.instance.autoSupportSurveillance()) {
            if (Akeychat.RiskStatus.normal.name().equals(getServerStatus()) || Akeychat.RiskStatus.blacklist.name().equals(getServerStatus())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void newClearServerConfig() {
        setServerId("");
        EnterpriseConfig mEnterpriseConfig = enterpriseConfig;
        if (mEnterpriseConfig != null) {
            mEnterpriseConfig.setCurrentEnterprise(null);
        }
        if (loginConfig != null) {
            loginConfig.setServer(null);
        }
        EnterpriseManager.getInstance().setmCurrentEnterpriseInfo(null);
        getLoginDbHelper().putString("c3efa684ec28a6ccfc9ca0a1f855c479", "");
    }

    public void newRestoreChoosedDate(JSONObject object) {
        Log.d("devback","restore json is "+object.toJSONString());
        Long version = 1L;
        if (object.containsKey("69615c092a5d5d84ac037aa65696f051")) {
            version = object.getLong("69615c092a5d5d84ac037aa65696f051");
        }
        getMMKV().putLong("69615c092a5d5d84ac037aa65696f051", version);
        String encryptedContent = object.getString("11c7fdb5492dca76");

        if (version < 2L) {
            decryptedContent(encryptedContent);
        }
        JSONObject extra = object.getJSONObject("7f16ead8b6604a8bb2ee774fc6fd3099");

        getExtraConfigMap().clear();

        for (String key : extra.keySet()) {
            String value = extra.getString(key);
            getExtraConfigMap().put(key, value);
            loginDBHelper.put(key, value, 1);
        }
        getLoginDbHelper().putString("c3efa684ec28a6ccfc9ca0a1f855c479", object.getString("c3efa684ec28a6ccfc9ca0a1f855c479"));
        getMMKV().putLong("b9810d5fec350b9ff10671205aaa63b6", 1L).commit();
        getMMKV().putString("11c7fdb5492dca76", object.getString("11c7fdb5492dca76"));
        getMMKV().putString("0a6cee4f7ecb1d0c", object.getString("0a6cee4f7ecb1d0c"));
        getMMKV().putString("25924daa3e3520b2d5fd84f72ff05fbb", object.getString("25924daa3e3520b2d5fd84f72ff05fbb"));
        getMMKV().putInt("4eef1db24e30556f9efc3673b4535ba8", object.getInteger("4eef1db24e30556f9efc3673b4535ba8"));
        getMMKV().putString("60f3e77a22b1fcc3103835127f2f4f4f", object.getString("60f3e77a22b1fcc3103835127f2f4f4f"));
        getMMKV().putString("new_country_name", object.getString("new_country_name"));
        getMMKV().putString("new_country_region", object.getString("new_country_region"));
        getMMKV().putLong("box_talk_root_id", object.getLong("box_talk_root_id"));
        getMMKV().putBoolean("is_one_key_login", object.getBoolean("is_one_key_login") == null ? false : object.getBoolean("is_one_key_login"));
        getMMKV().putBoolean("NEW_ENCR_PHONE", object.containsKey("NEW_ENCR_PHONE") ? object.getBoolean("NEW_ENCR_PHONE") : false);

        Log.d("dev", "boxrootid is " + object.getInteger("box_talk_root_id"));
        String temp = object.getString("server_id");
        Log.d("dev", "SERVER_ID is " + temp);
        Log.i("AppConfigManager", "init(version) " + version);
        setServerId(temp);
        getMMKV().commit();
        init(version);
        loginDBHelper.logAllData();
    }

    public void putMD5Password(String password) {
        getMMKV().putString("c3e24f33c35654a4", password).commit();
    }

    public Observable<Akeychat.OfflienTrustDeviceResponse> offLineDevice(String deviceId) {
        OfflineTrustDeviceIq offlineTrustDeviceIq = new OfflineTrustDeviceIq(deviceId);
        return XMPPConnectionManager.Companion.getInstance()
                .sendIQWithRx(offlineTrustDeviceIq)
                .map(AppConfigManager::toOfflineTrustDeviceResponse);
    }

    public void openABKeyLockSwitch() {
        setLockMode(0);
        setPatternUnlockCode("");
        uploadAppLockConfig(true);
    }

    public void openPatternLockSwitch(String code) {
        setPatternUnlockCode(code);
        setLockMode(1);
        uploadAppLockConfig(true);
    }

    public EnterpriseInfo parseEnterpriseInfo(Server server, String id) {
        EnterpriseInfo enterpriseInfo = null;
        try {
            String key = id;
            if (server == null) {
                Log.w("AppConfigManager", "info obj is null");
                return null;
            }
            if (!TextUtils.isEmpty(server.getEnterpriseId())) {
                key = server.getEnterpriseId();
            }

            enterpriseInfo = new EnterpriseInfo(key);
            enterpriseInfo.enterpriseName = (server.getEnterpriseName());
            enterpriseInfo.enterpriseLogoUrl = (server.getEnterpriseLogo());
            enterpriseInfo.enterpriseDescription = (server.getEnterpriseDes());
            enterpriseInfo.cloudVendor = server.getCloudFS();
            enterpriseInfo.uploadUrl = server.getQiniuUploadUrlPrefix();
            enterpriseInfo.downloadUrlPrefix = server.getQiniuDownloadUrlPrefix();
            enterpriseInfo.fileBucketName = server.getQiniuFileBucketName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enterpriseInfo;
    }

    public List<Akeychat.DesktopStatusInfo> queryDesktopStatus() {
        try {
            Log.debug("devq", "start" + Thread.currentThread().getName());
            DesktopStatusListIq desktopStatusListIq = (DesktopStatusListIq) XMPPConnectionManager.Companion.getInstance().sendIQDirectly(new DesktopStatusListIq());
            Log.debug("devq", "end");
            Akeychat.DesktopStatusListResponse desktopStatusListResponse = desktopStatusListIq.getmResponse();
            Akeychat.OpBaseResult result = desktopStatusListResponse.getResult();
            if (result.getReturnCode() == 0) {
                List<Akeychat.DesktopStatusInfo> desktopStatusInfoList = desktopStatusListResponse.getDesktopStatusInfoList();
                desktopStatusInfos.clear();
                desktopStatusInfos.addAll(desktopStatusInfoList);
                bubbleSort(desktopStatusInfos);
                desktopStatusInfoMap.clear();
                for (Akeychat.DesktopStatusInfo info : desktopStatusInfos) {
                    desktopStatusInfoMap.put(info.getResource(), info);
                }
                EventBusHelper.sendEvent(new DesktopStatusChangedEvent());
                return desktopStatusInfoList;
            } else {
                Log.i("AppConfigManager", "lwxq queryDesktopStatus failed , " + result.getReturnCode() + "," + result.getDescription());
                return null;
            }
        } catch (Exception e) {
            Log.i("AppConfigManager", "lwxq queryDesktopStatus error," + e.getMessage());
            AkeyChatUtils.logException(e);
        }
        return null;
    }

    public Observable<ArrayList<AKWorkspaceApplicationCategory>> queryExternalApp(@NonNull Context context, boolean hasAdminEntrance) {
        FromToPair fromToPair = UserManager.getIQFromTo();
        QueryExternalAppsIQ queryExternalAppsIQ = new QueryExternalAppsIQ(fromToPair);
        return XMPPConnectionManager.Companion.getInstance().
                sendIQWithRx(queryExternalAppsIQ)
                .flatMap(AppConfigManager::createExternalAppsSource)
                .map(externalApplicationsResponse -> parseExternalApps(context,hasAdminEntrance,externalApplicationsResponse))
                .flatMap(categoryArrayList->prependApprovalManageList(context,categoryArrayList))
                ;

    }

    public void queryGroupFrequency(ArrayList<String> groups) {
        if (groups == null || groups.size() <= 0) {
            return;
        }
        XMPPConnection connection = XMPPConnectionManager.Companion.getInstance().getConnection();
        if (connection == null || !connection.isAuthenticated()) {
            Log.w("AppConfigManager", "connection is null or not authenticated sign failed");
            return;
        }
        SpeechFrequencyIQ groupFrequencyRequest = new SpeechFrequencyIQ(groups);
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(
                groupFrequencyRequest.getStanzaId()));
        try {
            connection.sendStanza(groupFrequencyRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("AppConfigManager", "encounter excp(fail) when reset group sign .");
            collector.cancel();
            return;
        }

        try {
            SpeechFrequencyIQ groupFrequencyResponse = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
            Akeychat.GetSpeechFrequencyLimitCountResponse response = groupFrequencyResponse.getMResponse();
            if (response.getResult().getReturnCode() != 0) {
                return;
            }
            List<Akeychat.SpeechFrequencyLimitCountInfo> countInfoList = response.getInfoList();
            for (Akeychat.SpeechFrequencyLimitCountInfo countInfo : countInfoList) {
                String groupName = SessionManager.getInstance().getAKSessionBySessionId(countInfo.getSessionId()).getWith();
                int frequencyCount = (int) countInfo.getCount();
                if (groupSpeakListMap.get(groupName) != null) {
                    List<GroupSpeakBean> oldGroupFrequencyList = getGroupSpeakListMap().get(groupName);
                    if (oldGroupFrequencyList != null && oldGroupFrequencyList.size() > 0) {
                        long oldTimestamp = TimeUtils2.formatStr2Long(oldGroupFrequencyList.get(0).getTime(), "yyyy/MM/dd HH:mm");
                        // keep the cached list when it is newer than the server's data
                        if (response.getTimestamp() < oldTimestamp) {
                            continue;
                        }
                    }
                    groupSpeakListMap.remove(groupName);
                }

                String time = TimeUtils2.long2ymFormat(response.getTimestamp());
                List<GroupSpeakBean> groupFrequencyList = new ArrayList<>();
                for (int i = 0; i < frequencyCount; i++) {
                    groupFrequencyList.add(new GroupSpeakBean(groupName, "", time));
                }
                Log.i("AppConfigManager", "groupSpeakListMap put groupName is " + groupName + ",list size is " + groupFrequencyList.size() + ",time is " + time);
                groupSpeakListMap.put(groupName, groupFrequencyList);
            }
            Log.d("AppConfigManager", "query group frequency success");

        } catch (Exception e) {
            e.printStackTrace();
            collector.cancel();

        }

    }

    public void queryMasterDevice() {
        XMPPConnectionManager.Companion.getInstance().
                sendIQWithRx(new CurrentTrustDeviceTypeIq())
                .map(AppConfigManager::toCurrentTrustDeviceTypeResponse)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultObserver<Akeychat.CurrentTrustDeviceTypeResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        Log.i("AppConfigManager", "queryMasterDevice failed ,error is " + e.getMessage());
                        e.printStackTrace();

                    }

                    @Override
                    public void onNext(Akeychat.CurrentTrustDeviceTypeResponse currentTrustDeviceTypeResponse) {
                        Akeychat.OpBaseResult result = currentTrustDeviceTypeResponse.getResult();
                        if(0 == result.getReturnCode()) {
                            if(currentTrustDeviceTypeResponse.getAuthDeviceType() == Akeychat.AuthDeviceType.MainTrustDevice) {
                                Log.i("AppConfigManager", "current device is master device");
                                isMasterDevice = true;
                            }else{
                                Log.i("AppConfigManager", "current device is not master device");
                            }
                        }else{
                            Log.i("AppConfigManager", "queryMasterDevice is not 0 ,error is " + result.getDescription());
                        }

                    }
                });
    }

    public void queryRemoteServerStatus() {
        if (bundServers.size() == 0) {
            Log.w("AppConfigManager", "there is nothing connected server so do not need query ");
            return;
        }
        FromToPair fromToPair = UserManager.getIQFromTo();
        OtherServersStatusRequest otherServersStatusRequest = new OtherServersStatusRequest(fromToPair);
        Observable.just(otherServersStatusRequest).map(new Function<OtherServersStatusRequest, Stanza>() {
            @Override
            public Stanza apply(@NonNull OtherServersStatusRequest stanza) throws Exception {
                Stanza stan = XMPPConnectionManager.Companion.getInstance().sendIQDirectly(otherServersStatusRequest);
                if (stan instanceof OtherServersStatusRequest) {
                    Akeychat.OtherServersStatusResponse response = ((OtherServersStatusRequest) stan).getMResponse();
                    Log.i("AppConfigManager", "queryRemoteServerStatus is " + response.toString());
                    resetServerStatus();
                    List<Akeychat.ServerStatus> infos = response.getServerStatusListList();
                    if (infos.size() > 0) {
                        for (Akeychat.ServerStatus info : infos) {
                            String status = info.getStatus() ? "available" : "unavailable";
                            String id = info.getServerId();
                            updateServerStatus(id, status);
                        }
                    } else {
                        Log.w("AppConfigManager", "size is 0 check smt");
                    }

                }
                return stan;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new ResultObserver<Stanza>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.i("AppConfigManager", "queryRemoteServerStatus failed,reason is " + e.getMessage());
            }

            @Override
            public void onNext(Stanza stanza) {

            }
        });

    }

    public void removeServerFromRAM(String id) {
        if (id == null || bundServers == null) {
            Log.w("AppConfigManager", "id or bund servers is null,id:" + id);
            return;
        }

        bundServers.remove(id);
    }

    public Observable<Akeychat.PhoneNumberChangeReqResponse> requestChangePhone(String old,String newOne) {
        PhoneNumberChangeIQ phoneNumberChangeIQ = new PhoneNumberChangeIQ(UserManager.getIQFromTo(), newOne, old);
        return XMPPConnectionManager.Companion.getInstance().sendIQWithRx(phoneNumberChangeIQ).map(AppConfigManager::toPhoneNumberChangeResponse);
    }

    public void resetServerStatus() {
        if (serverStatusMap != null) {
            serverStatusMap.clear();
        }
    }

    public void resetUserInfo() {
        loginConfig.setUserNameVersion(1);
        loginConfig.setUsername(null);
        loginConfig.setPassword(null);
        loginConfig.setEncryptedPassword(null);
        loginConfig.setPhone(null);
        loginConfig.setOldUserName(null);
        saveEncryptedPassword2(loginConfig.getUsername());
        putMD5Password(loginConfig.getPassword());
        saveEncryptedPassword(loginConfig.getEncryptedPassword());
    }

    public void resetUserInfoExceptUNmae() {
        loginConfig.setPassword(null);
        loginConfig.setEncryptedPassword(null);
        loginConfig.setPhone(null);
        loginConfig.setOldUserName(null);
        putMD5Password(loginConfig.getPassword());
        saveEncryptedPassword(loginConfig.getEncryptedPassword());
    }

    public void resetUserInfoForExist() {
        loginConfig.setUserNameVersion(1);
        loginConfig.setPassword(null);
        loginConfig.setEncryptedPassword(null);
        loginConfig.setPhone(null);
        loginConfig.setLoginKey(null);
        loginConfig.setOldUserName(null);
        saveEncryptedPassword2(loginConfig.getUsername());
        putMD5Password(loginConfig.getPassword());
        saveEncryptedPassword(loginConfig.getEncryptedPassword());
    }

    public void restoreDeInfo() {
        if (deviceInfoRestored) {
            return;
        }
        deviceInfoRestored = true;
        try {
            Log.i("AppConfigManager", "restore device info");
            String backupPath;
            if (AkeyChatUtils.isNewPackage() && Build.VERSION.SDK_INT >= 30) {
                backupPath = FileUtil.getNewPkBkDevicePath();
                if (!FileUtil.checkPathValid(backupPath)) {
                    backupPath = "";
                }
            } else {
                backupPath = null;
            }
            if (TextUtils.isEmpty(backupPath)) {
                backupPath = FileUtil.getNewAppVersionBkDevicePath();
                if (!FileUtil.isFileExist(backupPath) && Build.VERSION.SDK_INT < 30) {
                    backupPath = FileUtil.getOldAppVersionBkDevicePath();
                    if (!FileUtil.isFileExist(backupPath)) {
                        Log.d("AppConfigManager", "the backup device file is not exist");
                        return;
                    }
                }
            }
            String content;
            if (Build.VERSION.SDK_INT >= 30) {
                waitingForScan = true;
                MediaScannerConnection.scanFile(AppContextHolder.get(), new String[]{backupPath}, null,
                        (path, uri) -> onMediaScanned(path, uri));
                long startTime = System.currentTimeMillis();
                // wait up to one second for the scan callback to provide the file's uri
                while (System.currentTimeMillis() - startTime < 1000L && waitingForScan) {}
                waitingForScan = false;
                Uri uri = scannedUri;
                scannedUri = null;
                content = FileUtil.readFile(uri);
            } else {
                content = FileUtil.readFile(new File(backupPath));
            }
            JSONObject object = JSON.parseObject(content);
            if (object == null) {
                Log.d("AppConfigManager", "jo device is null");
                return;
            }
            String appUuid = object.getString("asim_app_uuid");
            if (!TextUtils.isEmpty(appUuid)) {
                uuid = appUuid;
                loginConfig.setUuid(appUuid);
                Log.i("AppConfigManager", "restore device info success , info is " + appUuid);
            } else {
                Log.i("AppConfigManager", "save the device info is empty");
            }
        } catch (Exception e) {
            Log.e("AppConfigManager", "load device failed");
            AkeyChatUtils.logException(e);
        }
    }

    protected synchronized void saveServerConfig() {
        Server server = loginConfig.getServer();
        if (server != null) {
            Log.d("AppConfigManager", "dev server id is:" + server.getEnterpriseId());
            Log.d("AppConfigManager", server.getUserInput() + " dev server type is:" + server.getProductType());
            getLoginDbHelper().putString("c3efa684ec28a6ccfc9ca0a1f855c479", encodeServerData(server.getSeverData()));
        }
    }

    public synchronized void saveAccountInfos() {
        getMMKV().putString("carrot.chat.com", JSON.toJSONString(accountInfos));
    }

    public void saveAnyOfficeInfo(String loginKey, String password) {
        String encryptedPassword = AKeyManager.getInstance().encryptPasswordByPublicKey(password);
        String md5Password = Md5Utils.MD5Encode(password);
        getInstance().setLoginKey(loginKey);
        getInstance().savePassword(md5Password, encryptedPassword);
    }

    public void saveBlackList() {
        StringBuffer buffer = new StringBuffer();
        Iterator iterator = getBlacklist().iterator();
        while (iterator.hasNext()) {
            buffer.append((String) iterator.next() + "\n");
        }
        getLoginDbHelper().putString("black_list", buffer.toString());
    }

    public synchronized void saveCollect_log(String collectLog) {
        loginConfig.setCollect_log(collectLog);
        getMMKV().putString("collect_log", loginConfig.getCollect_log()).apply();
    }
    private static AppLoginDBHelper loginDataBase;
    private boolean configFlag;
    String primaryConfigValue;
    String secondaryConfigValue;
    private String extraConfigValue;
    private volatile ConcurrentHashMap<String, String> configCache;
    private int configIndex = -1;
    //记住密码的有效天数，小于0为未设置
    private transient int pwdSaveCount = -1;
    private HashMap<String, String> extraStringMap = new HashMap<>();
    private boolean markFlag = false;
    private boolean enableFlag = true;
    private String[] pairValues = {"", ""};
    public boolean needReload = false;
    private boolean allowFlag = true;
    @Deprecated
    private SharedPreferences simpleDataPref;
    @Deprecated
    private SharedPreferences enterprisePref;

    private AppConfigManager() {
        long currentTimeMillis = System.currentTimeMillis();
        context = AppContextHolder.get();
        String processName = getCurrentProcessName(context);
        // Setup runs only in the process with this name. Elsewhere all fields keep their defaults.
        if (!TextUtils.isEmpty(processName) && processName.equals("carrot.chat.com")) {
            Log.w("AppConfigManager", "AppConfigManager is initialized");
            loginDataBase = AppLoginDBHelper.getDataBase(context);
            loginDbHelper = loginDBHelper = loginDataBase;
            //首次运行时从旧的SharedPreferences迁移数据
            if (!MMKV.defaultMMKV().getBoolean("F25CE706DE7E01F1", false)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("asim_im_settings_pref", Context.MODE_PRIVATE);
                getMMKV().importDataFromSp(sharedPreferences);
                getMMKV().putBoolean("F25CE706DE7E01F1", true);
            } else if (loginDataBase.getAll().size() < 1) {
                simpleDataPref = context.getSharedPreferences("simple_data", Context.MODE_PRIVATE);
                getMMKV().importDataFromSp(simpleDataPref);
            }
            // The enterprise preferences are imported whenever the enterprise map is empty, not
            // just once.
            if (loginDataBase.getAllEnterpriseMap().size() < 1) {
                enterprisePref = context.getSharedPreferences("enterprise_pref", Context.MODE_PRIVATE);
                getMMKV().importDataFromSpEnterprise(enterprisePref);
            }
            fontSize = getLoginDbHelper().getFloat("font_size", 1.0F);
            getOssCenterHost();
            long newEncryptedVer = getMMKV().getLong("69615c092a5d5d84ac037aa65696f051", 1L);
            Log.d("AppConfigManager", "newEncryptedVer is " + newEncryptedVer);
            init(newEncryptedVer);
            Log.i("AppConfigManager", "check time diff:" + (System.currentTimeMillis() - currentTimeMillis));
            loginDataBase.logAllData();
            Log.i("imgpng", "MAX_WIDTH_FOR_DISPLAY_IN_GROUP is " + DensityUtils.dip2px(160.0F));
            onInitFinished();
        }
    }

    public void setAndSaveServerInfo(Server server, boolean isNeedEvent) {
        if (server == null) {
            Log.d("AppConfigManager", "server is null ,end");
            return;
        }
        // In the boxtalk flavor, the scan flag is kept when the enterprise stays the same.
        if (BrandConfig.isFlavor("boxtalk") && getServer() != null && getServer().getEnterpriseId().equals(server.getEnterpriseId())) {
            server.setScan(getServer().isScan());
        }
        // An empty user input keeps the previous one, but only for the same enterprise.
        if (TextUtils.isEmpty(server.getUserInput()) && getServer() != null) {
            if (server.getEnterpriseId().equals(getServer().getEnterpriseId())) {
                server.setUserInput(getServer().getUserInput());
                Log.d("AppConfigManager", "userInput is " + server.getUserInput());
            }
        }
        // The old server is read before saving, so the comparison is against the settings in use
        // until now.
        Server orginalServer = loginConfig.getServer();
        boolean needSendEvent = false;
        //这里比较配置列表，发现参数改变之后，立即广播配置改变事件
        if (isNeedEvent && orginalServer != null) {
            if (!orginalServer.getSipDomain().equals(server.getSipDomain()) || !orginalServer.getSipHost().equals(server.getSipHost())
                    || !orginalServer.getSipTurnServerHost().equals(server.getSipTurnServerHost())
                    || !orginalServer.getStunHost().equals(server.getStunHost()) || !(orginalServer.getStunPort() == server.getStunPort())
                    || !(orginalServer.getSipTurnServerPort() == server.getSipTurnServerPort())
                    || !(orginalServer.isUseStun() == server.isUseStun()) || !(orginalServer.getTlsPort() == server.getTlsPort())
                    || !(orginalServer.getSipPort() == server.getSipPort()) || !orginalServer.getMcuDomain().equals(server.getMcuDomain())
                    || !orginalServer.getMcuIP().equals(server.getMcuIP()) || !orginalServer.getMcuPort().equals(server.getMcuPort())
                    || !(orginalServer.getMcuTLSPort() == server.getMcuTLSPort())
                    || !(orginalServer.getMcuTurnServerHost().equals(server.getMcuTurnServerHost()))
                    || !(orginalServer.getMcuTurnServerPort() == server.getMcuTurnServerPort())) {
                needSendEvent = true;
                Log.e("AppConfigManager", "pjsip  parameters may changed ,send PjsipParametersChanged");
            }
        }

        saveServerIntoRAM(server);
        saveServerConfig();
        // The event is sent only after the new server has been saved, and only if a call-related
        // field changed.
        if (isNeedEvent && needSendEvent) {
            EmptyMarkerU m = new EmptyMarkerU();
            EventBusHelper.sendEvent(m);
        }

    }

    public synchronized void saveLoginConfig(boolean saveCountry) {
        saveServerConfig();
        saveUsername(loginConfig.getUsername());
        boolean clearPassword = false;
        // A negative count keeps the password. Zero always clears it. A positive count clears it
        // only once the no-argument isPwdInvalid() reports it expired.
        int saveDays = pwdSaveCount;
        if (saveDays == 0) {
            clearPassword = true;
        } else if (saveDays > 0) {
            clearPassword = isPwdInvalid();
        }
        if (clearPassword) {
            putMD5Password(null);
            saveEncryptedPassword(null);
        } else {
            putMD5Password(loginConfig.getPassword());
            saveEncryptedPassword(loginConfig.getEncryptedPassword());
        }
        if (saveCountry) {
            saveCountryCode(loginConfig.getCountryCode());
            saveCountryName(loginConfig.getCountryName());
            saveCountryRegion(loginConfig.getCountryRegion());
        }

        getMMKV().putString("data_root_path", loginConfig.getRootPath());

        getMMKV().putString("asim_app_uuid", loginConfig.getUuid());
        saveLoginKey(loginConfig.getLoginKey());

        getMMKV().putInt("4eef1db24e30556f9efc3673b4535ba8", loginConfig.getLoginCategory());
        getMMKV().putLong("b9810d5fec350b9ff10671205aaa63b6", 1L);
        // 保存登录过的账户信息
        getMMKV().putString("carrot.chat.com", JSON.toJSONString(accountInfos));
        getMMKV().putBoolean("is_login_by_token", loginConfig.isToken());
        // All values above are written with one commit at the end.
        getMMKV().commit();
    }

    public void setReadOnlyInfo(ReadOnlyInfo readOnlyInfo) {
        this.readOnlyInfo = readOnlyInfo;
    }

    /**
     * A negative validity never clears the password and zero always clears it. A positive value
     * counts days from pwdSetDate.
     */
    public boolean isPwdInvalid(int pwdSaveValidat, long pwdSetDate) {
        if (pwdSaveValidat < 0) {
            return false; //不用清除密码
        }
        if (pwdSaveValidat == 0) {
            return true; //用完立即清除密码
        }
        // Expired once the set time plus the validity days has passed. The day count is multiplied
        // as an int up to the seconds step and only then widened by 1000L. 7 days gives 7*24*60*60
        // = 604800, then 604,800,000 ms.
        return pwdSetDate + pwdSaveValidat * 24 * 60 * 60 * 1000l < TimeUtils2.getRightTime();
    }

    /**
     * method to check if server version is old than test version. to achieve compatibility with old server.
     *
     * @param oldServer the oldest version
     * @return true if it's old.
     */
    public boolean isOldServer(int[] oldServer) {
        int i = 0;
        try {
            if (TextUtils.isEmpty(serverVersion) || !serverVersion.contains(".")) {
                return true;
            }
            // At least three dot-separated parts are needed. Parts are compared in order against
            // oldServer, and the first unequal part decides. "3.2.1" is old against {3,2,2} and
            // not old against {3,1,9}.
            String[] sv = serverVersion.split("\\.");
            if (sv.length < 3) {
                return true;
            }
            for (int vv : oldServer) {
                int v = Integer.parseInt(sv[i]);
                if ((v - vv) > 0) {
                    return false;
                } else if ((v - vv) < 0) {
                    return true;
                } else {
                    i++;
                }
            }
            // If every compared part is equal, the version counts as old, so {3,2,1} against
            // "3.2.1" returns true.
            return true;
        } catch (Exception e) {
            Log.e("AppConfigManager", "isOldServer error " + e.getMessage() + ". " + serverVersion);
            return true;
        }
    }

    public synchronized String getBaseURL() {
        Server server_info = getServer();
        if (server_info == null) return "";
        return "https://" + server_info.getAppSrvHost() + ":" + server_info.getAppSrvPort() + "/";
    }

    /**
     * 添加账号
     *
     * @param account_info 账号信息
     * @param isSaveSp     是否保存到Sp
     */
    public void addAccount(AccountInfo account_info, boolean isSaveSp) {
        if ("".equals(account_info.getUnitId().trim())) {
            Log.i("AppConfigManager", "new add account uid is null");
            return;
        }
        int index = -1;//查找相同的信息
        for (int i = 0; i < accountInfos.size(); i++) {
            AccountInfo t = accountInfos.get(i);
            // The same account is matched by unit id, or by the same enterprise together with the
            // same phone.
            if (account_info.getUnitId().equals(t.getUnitId()) || (t.getEnt().getEnterpriseId().equals(account_info.getEnt().getEnterpriseId())
                    && t.getPhone().equals(account_info.getPhone()))) {
                index = i;
                // When the tags differ, the new entry gets a save date if the existing entry
                // remembers passwords. Otherwise its date is reset to 0.
                if (account_info.getSavePwdTag() != t.getSavePwdTag()) {
                    if (t.getSavePwdTag() >= 0) {
                        if (account_info.getSavePwdData() == 0) {//当前时间没有保存，需要设置时间为当前时间
                            account_info.setSavePwdData(TimeUtils2.getCurDateLong());
                        }
                    } else { //如果是以前没有保存的情况
                        account_info.setSavePwdData(0);
                    }
                }
                account_info.setSavePwdTag(t.getSavePwdTag());//将有效期统一
                break;
            }
        }
        // The older duplicate is dropped so each account appears once.
        if (index >= 0) {//存在相同信息，要取对应保存密码的属性，避免密码都清理掉
            accountInfos.remove(index);//移除相同的
            getInstance().setPwdSaveValidDate(account_info.getSavePwdTag());
            getInstance().setPwdSetDate(account_info.getSavePwdData());
        } else {
            getInstance().setPwdSaveValidDate(-1);
            getInstance().setPwdSetDate(0);
            // A new account takes the current pwdSaveCount and pwdSetDate as its own.
            account_info.setSavePwdTag(pwdSaveCount);
            account_info.setSavePwdData(pwdSetDate);
        }

        if (account_info.getSavePwdTag() == 0) { // 如果不记住密码则密码清空
            account_info.setPwd("");
        }
        // The most recently added account is kept at the front of the list.
        accountInfos.add(0, account_info);
        if (isSaveSp) {
            getMMKV().putString("carrot.chat.com", JSON.toJSONString(accountInfos));
            getMMKV().commit();
        }

        // These two values are written even when isSaveSp is false.
        getLoginDbHelper().putInt("123sdffds", pwdSaveCount);
        getLoginDbHelper().putLong("1AD-23-S12", pwdSetDate);
    }

    /**
     * 检查群组中的发言次数，超过限制时返回最大发言次数，否则返回-1
     */
    public int CheckGroupSpeakBeans(GroupSpeakBean speakBean) {
        int maxSpeak = 0;
        Group speakGroup = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(speakBean.getGroupName()));
        if (speakGroup == null) {
            return -1;
        }
        //0.根据群组发言频率确定发言次数，为0时根据角色的发言限制确定
        if (speakGroup.getSpeakFrenquency() == 0) {
            Role role = RoleManager.getInstance().getUserMeRole();
            if (role == null || !role.isAllow_role_send_message_limit()) {
                //如果是未设置，清理缓存中该群组所有记录
                groupSpeakListMap.remove(speakBean.getGroupName());
                return -1;
            } else {
                try {
                    maxSpeak = Integer.valueOf(role.getRole_send_message_limit());
                } catch (Exception e) {
                    Log.e("AppConfigManager", "parse role send message limit failed," + e.getMessage());
                    return -1;
                }
            }
        } else {
            //1.如果是群主或者管理员
            if (speakGroup.isOwnerOrManager(UserManager.getInstance().getUserMe().getJID())) {
                return -1;
            }
        }
        // A role limit that parses to 0, or a group frequency, falls back to 10 for frequency 1
        // and to 5 otherwise.
        if (maxSpeak == 0) {
            if (speakGroup.getSpeakFrenquency() == 1) {
                maxSpeak = 10;
            } else {
                maxSpeak = 5;
            }
        }

        List<GroupSpeakBean> beans = groupSpeakListMap.get(speakBean.getGroupName());
        if (beans != null && !beans.isEmpty()) {
            GroupSpeakBean firstBean = beans.get(0);
            // Only messages whose time equals the first cached entry's time are counted against
            // the limit.
            if (firstBean.getTime().equals(speakBean.getTime())) {
                if (beans.size() >= maxSpeak) {
                    return maxSpeak;//超过发言限制
                }
            }
        }
        return -1;
    }

    private static Stanza passStanza(Stanza stanza) throws Exception {
        return stanza;
    }

    private String encodeServerData(String dataStr) {
        return dataStr;
    }

    /**
     * 是否需要去去掉客服小蜜蜂
     */
    public static boolean isNeedHideCustomServiceUI() {
        return true;
    }

    public boolean isSupportPlainMode() {
        return false;
    }

    public void judgeCurrentServerMode() {

    }

    /**
     * 是否隐藏投诉
     */
    public boolean needHideComplain() {
        return false;
    }

    public void setOssCenterHost(String host) {

    }

    /**
     * The unchecked cast lets a checked exception be thrown without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfigDef {
    }

    private String tempPic = "";
    private ReadOnlyInfo roInfo = null;
    private boolean userVisibleEnabled = false;
    private String cachedDeviceKey;
    private boolean blacklistChanged = false;
    private Akeychat.QRCodeShareInfo qrcodeShareInfo;
    private String countryCode;
    private String extraLicense;
    private String idSwitch;
    /**
     * Sensitive-word and mark-tag lists are downloaded only while the bean holds no words yet.
     * Returns true only when something new was downloaded, and in that case the whole bean is
     * persisted so later calls skip the download.
     */
    private Boolean checkAndReportSensitive(ReportBean reportBean) throws Exception {
        ReportBean.markTagAndReport reportTag = reportBean.getMarkTagAndReport();
        boolean needUpdateInfo = false;
        if(needCheckSensitive()){
            if(TextUtils.isEmpty(reportTag.getReportWord())){
                String surveillance = downloadAndDecrypt(reportTag.getReportMgcFromUrl(), AKCAppConfiguration.instance.getSurveillanceKey1(), AKCAppConfiguration.instance.getSurveillanceIv1());
                if(!TextUtils.isEmpty(surveillance)){
                    reportTag.setReportWord(surveillance);
                    needUpdateInfo = true;
                }
            }
            // Report words reach the sensitive-word engine only when surveillance is supported,
            // while mark-tag words below are applied whenever marking is needed.
            if(!TextUtils.isEmpty(reportTag.getReportWord())){
                if(AKCAppConfiguration.instance.supportSurveillance()){
                    AKCSensitiveUtils.Companion.getInstance().configSensitiveWords("unset","unset",1,reportTag.getReportWord());
                }
            }
        }
        if(needMarkTag()){
            if(TextUtils.isEmpty(reportTag.getMarkTagWord())){
                String markTag = downloadAndDecrypt(reportTag.getMarkTagMgcFromUrl(), AKCAppConfiguration.instance.getSurveillanceKey1(), AKCAppConfiguration.instance.getSurveillanceIv1());
                if(!TextUtils.isEmpty(markTag)){
                    reportTag.setMarkTagWord(markTag);
                    needUpdateInfo = true;
                }
            }
            if(!TextUtils.isEmpty(reportTag.getMarkTagWord())){
                AKCSensitiveUtils.Companion.getInstance().configSensitiveWords("mark","mark",0,reportTag.getMarkTagWord());
            }
        }
        // The bean is saved under "simple_report_bean" only after a download added words, so an
        // unchanged bean is never rewritten.
        if(needUpdateInfo){
            updateSimpleData("simple_report_bean",JSON.toJSONString(reportBean));
        }
        return needUpdateInfo;
    }
    /**
     * Rewrites the account's region so it agrees with its dialing code. If either the code or the
     * region is empty, the account is left untouched.
     */
    private void fixRegionForAccount(AccountInfo info){
        String region = info.getCountryRegion();
        String code = info.getCountryCode();
        String name = info.getCountryName();
        Log.i("AppConfigManager","fixRegionForAccount "+region+","+code);
        if(code.isEmpty() || region.isEmpty())
            return;
        // Code 1 is shared by two regions, so the country name decides: either listed name gives
        // CA, anything else gives US.
        if("1".equals(code)){
            if(!region.equals("US") && !region.equals("CA")){
                if("\u52a0\u62ff\u5927".equals(name) || "Canada".equals(name)){
                    info.setCountryRegion("CA");
                }else{
                    info.setCountryRegion("US");
                }
            }
        }else if("852".equals(code)){
            if(!region.equals("HK"))
                info.setCountryRegion("HK");
        }else if("86".equals(code)){
            if(!region.equals("CN"))
                info.setCountryRegion("CN");
        }else{
            // Each entry is read as index 1 = dialing code and index 2 = region; the first entry
            // with a matching code wins.
            for(List<String> list : getCurrentLanguageCountryList()){
                if(list.get(1).equals(code)){
                    Log.i("AppConfigManager","fixRegionForAccount list:"+list.get(1)+","+list.get(2));
                    if(!list.get(2).equals(region)){
                        info.setCountryRegion(list.get(2));
                    }
                    break;
                }
            }
        }
    }
    /**
     * A result of 0 drops the stored password, and a positive result stamps the current time as
     * the set date. The pwdState argument is returned unchanged.
     */
    private Long savePwdState(int result, Long pwdState) throws Exception {
        setPwdSaveValidDate(result);
        if(result == 0){
            clearPwdInSharedPref();
        }
        getLoginDbHelper().putInt("123sdffds",result);
        if(result > 0){
            // The field must be set first because the next line persists pwdSetDate rather than a
            // local value.
            setPwdSetDate(TimeUtils2.getRightTime());
            getLoginDbHelper().putLong("1AD-23-S12",pwdSetDate);
        }
        return pwdState;
    }
    /**
     * Returns null for null input. Otherwise the app is registered and then attached to the
     * category, and only typed workflow applications get a workflow type.
     */
    private AKExternalApp createExternalApp(Akeychat.WorkspaceApplication application, AKWorkspaceApplicationCategory category) {
        if(application == null){
            Log.w("AppConfigManager","null proto data do not generate ak external app");
            return null;
        }
        String appId = application.getId();
        String appName = getAppName(application);
        String desc = application.getDescription();
        String platForm = application.getExternalApplicationPlatform().name();
        String appUrl = application.getAppurl();
        String avatarKey = getAppIconUrl(application);
        Long priority = application.getPriority();
        int type = application.getType().getNumber();
        AKExternalApp externalApp = new AKExternalApp(appId,type,appName,appUrl,desc,platForm,avatarKey,priority);
        putExternalApp(externalApp);
        if(application.hasType()){
            if(application.getType() == Akeychat.WorkspaceApplicationType.WorkflowApplication){
                externalApp.setWorkflowlType(appId);
            }
        }
        addAppToCategory(category, externalApp);
        return externalApp;
    }
    /**
     * Copies every stored enterprise entry into a fresh EnterpriseConfig, decrypting both keys and
     * values when encryptedMode is on.
     */
    @SuppressLint("CheckResult")
    private void loadEnterpriseConfig() {
        enterpriseConfig = new EnterpriseConfig();
        Map<String, String> extras = getExtraConfigMap();
        Set<Map.Entry<String, String>> extraSet = extras.entrySet();
        Iterator<Map.Entry<String, String>> eit = extraSet.iterator();
        Map<String, String> actualMap = new HashMap<>(extras.size());
        Log.e("AppConfigManager", "enterprise mmkv size is  " + extras.size());
        while (eit.hasNext()) {
            Map.Entry<String, String> entry = eit.next();
            String key = entry.getKey();
            String value = entry.getValue();
            Log.i("AppConfigManager", "current enterprise data is " + key + "  " + value);
            if (encryptedMode) {
                key = decryptedContent(key);
                value = decryptedContent(value);
            }
            actualMap.put(key, value);
        }
        enterpriseConfig.loadEnterprise(actualMap, getServer());
        // In plain mode a save is scheduled on an io thread with a zero delay, so it runs after
        // this method returns.
        if (!encryptedMode) {
            Observable.timer(0, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.io()).subscribe(sr -> saveEnterpriseConfigAfterDelay(sr));
        }
    }
    /**
     * Returns null for null input. An existing category with the same id is updated in place, so
     * repeated protos never create duplicates.
     */
    private AKWorkspaceApplicationCategory createWorkspaceCategory(Akeychat.ExternalAppTypeWithApps appTypeWithApps) {
        if(appTypeWithApps == null){
            Log.w("AppConfigManager","null proto data do not generate ak WorkspaceApplication app");
            return null;
        }
        Long typeId = appTypeWithApps.getId();
        String name = appTypeWithApps.getName();
        Long priority = appTypeWithApps.getPriority();
        AKWorkspaceApplicationCategory category = this.getCategoryById(typeId);
        if(category == null){
            category = new AKWorkspaceApplicationCategory(typeId,name,priority);
            putCategory(category);
        }else{
            category.setName(name);
            category.setPriority(priority);
        }
        return category;
    }
    private String loadCountryCode() {
        // The fallback is the in-memory code, encoded like stored values so it goes through the
        // same decryption when nothing is saved.
        String def = this.countryCode;
        String actualDef = encodeServerData(def);
        String encryptedData = getMMKV().getString("60f3e77a22b1fcc3103835127f2f4f4f", actualDef);
        return decryptedContent(encryptedData);
    }
    /**
     * Sorts in place by login time, newest first. Lists with zero or one element pass through
     * unchanged, and equal times keep their order.
     */
    public static void bubbleSort(List<Akeychat.DesktopStatusInfo> arr){
        //数组arr中的元素为带排序的数,n为需要排序的元素个数
        int n = arr.size();
        for(int i=0;i<n-1;i++){
            for(int j=0;j<n-i-1;j++){
                if(arr.get(j).getLoginTime()<arr.get(j+1).getLoginTime()){
                    Akeychat.DesktopStatusInfo temp = arr.get(j);
                    arr.set(j,arr.get(j+1));
                    arr.set(j+1,temp);
                }
            }
        }
    }
    /**
     * The sum of word hash codes ignores order, so a reordered blacklist hashes the same.
     * Duplicate words each add to the sum.
     */
    private long blacklistHash() {
        long retVal = 0;
        for(String word : getBlacklist()){
            retVal += (long) word.hashCode();
        }
        return retVal;
    }
    private String loadLoginKey() {
        String encryptedLoginKey = getMMKV().getString("25924daa3e3520b2d5fd84f72ff05fbb", null);
        String decryptedLoginKey = decryptedContent(encryptedLoginKey);
        return decryptedLoginKey;
    }
    private ChatDbHelper getDbHelper() {
        if(dbHelper == null) {
            Log.w("AppConfigManager", "db helper is null get it from database-helper");
            dbHelper = ChatDbHelper.getDataBaseHelper();
        }
        return dbHelper;
    }
    @Deprecated
    private String loadSavedPassword() {
        String encrypted = getMMKV().getString("bd72f1cbb51e0a5488579f42c4dd7eb3", null);
        String password = decryptedContent(encrypted);
        return password;
    }
    /**
     * Lookup order is the cached id, then the restored device info (only with read permission),
     * and finally an id derived from ANDROID_ID.
     */
    private String getDeviceId() {
        // If there is already an ID saved,简单返回
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        // Android 13 (SDK 33) and later check READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES:Manifest.permission.READ_EXTERNAL_STORAGE;
        if(ContextCompat.checkSelfPermission(context,permission)== PackageManager.PERMISSION_GRANTED){
            Log.i("AppConfigManager","current  have read permission,try restore device info");
            restoreDeInfo();
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
        }
        // Both branches below build a name-based UUID from ANDROID_ID, so the same ANDROID_ID
        // always yields the same id. The random UUID is never returned.
        String uuid = null;
        UUID uniqueId = UUID.randomUUID();
        String str = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.e("DeviceId", "androidId is " + str);
        try {
            if (!"9774d56d682e549c".equals(str)) {
                final byte[] data = str.getBytes("UTF-8");
                uniqueId = UUID.nameUUIDFromBytes(data);
            } else {
                Log.w("AppConfigManager", "permission denied");
                final String id = str;
                uuid = UUID.nameUUIDFromBytes(id.getBytes("UTF-8")).toString();
                deviceId = uuid;
                return uuid;
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        String id = uniqueId.toString();
        uuid = id;
        deviceId = uuid;
        return uuid;
    }
    /**
     * Prefers the stored MD5. Otherwise it reads the password from the encrypted key or the older
     * "password" key and clears that source right after reading.
     */
    private String loadPwdMd5() {
        String md5 = getMMKV().getString("c3e24f33c35654a4",null);
        if(TextUtils.isEmpty(md5)){
            String encryptedPwd = getMMKV().getString("0b8b946432f1ac91f0b07bd5f8df6587",null);
            String pwdStr;
            if(TextUtils.isEmpty(encryptedPwd)) {
                pwdStr = getMMKV().getString("password", null);
                getMMKV().putString("password",null).apply();
                Log.w("AppConfigManager","load pwd from 2.0 pre");
            }else {
                getMMKV().putString("0b8b946432f1ac91f0b07bd5f8df6587", null).apply();
                pwdStr = decryptedContent(encryptedPwd);
                Log.w("AppConfigManager","load pwd from 2.0+");
            }
            md5 = Source.Utils.MD5Encode(pwdStr);
        }else{
            Log.w("AppConfigManager","md5 is not null");
        }
        return md5;
    }
    private synchronized HashMap<String, String> getExtraConfigMap() {
        return loginDBHelper.getAllEnterpriseMap();
    }
    private String loadPhone() {
        String encrypted = getMMKV().getString("0a6cee4f7ecb1d0c",null);
        String phoneFromMMKv = decryptedContent(encrypted);
        return phoneFromMMKv;
    }
    /**
     * Categories are keyed by the decimal string of the id, for example 42 becomes "42". A map
     * that was never built yields null.
     */
    private synchronized AKWorkspaceApplicationCategory getCategoryById(long typeId) {
        if (categoriesById == null) {
            return null;
        } else {
            return categoriesById.get(Long.toString(typeId));
        }
    }
    private String loadUsername() {
        String encrypted = getMMKV().getString("11c7fdb5492dca76",null);
        return decryptedContent(encrypted);
    }
    public static String getCountServerURL(){
        return "https://"+ AKCAppConfiguration.instance.stats()+"/";
    }
    /**
     * The holder class creates the singleton lazily and thread-safely when it is first loaded.
     */
    public static AppConfigManager getInstance() {
        return InstanceHolder.instance;
    }
    public static void goToSetting(Context context){
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        context.startActivity(intent);
    }

    private synchronized AppLoginDBHelper getLoginDbHelper() {
        return AppConfigManager.loginDBHelper;
    }
    /**
     * commit writes synchronously, so the code is on disk before this method returns.
     */
    private void saveCountryCode(String newCountryCode) {
        String encrypted = encodeServerData(newCountryCode);
        getMMKV().putString("60f3e77a22b1fcc3103835127f2f4f4f",encrypted).commit();
    }
    private Akeychat.LicenseInfo getLicenseInfo() {
        return this.licenseInfo;
    }
    /**
     * Builds one query that ORs an equality test per key, for example ["a","b"] gives key='a' or
     * key='b'. With an empty list the WHERE clause is left without a condition.
     */
    private List<QueryModel<String,String>> queryConfigData(ArrayList<String> keys) {
        StringBuilder builder = new StringBuilder();
        int size = keys.size();
        builder.append("SELECT * FROM simple_data WHERE ");
        for(int i = 0;i<size;i++){
            builder.append("key");
            builder.append("=");
            builder.append("'");
            // quotes inside a key are doubled so the key stays one SQL literal
            builder.append(String.valueOf(keys.get(i)).replace("'", "''"));
            builder.append("'");
            if(i<size-1){
                builder.append(" or ");
            }
        }
        Log.i("AppConfigManager","load configure data-sql:"+builder.toString());
        List<QueryModel<String,String>> dataList = getDbHelper().queryForList((cursor, index) -> readKeyValueModel(cursor,index),builder.toString(),null);
        return dataList;
    }
    /**
     * An account with no recorded hash always counts as changed.
     */
    private boolean isBlacklistChanged(String account){
        long hash = blacklistHash();
        Long oldHash = blackListTimestamps.get(account);
        if(oldHash == null){
            return true;
        }
        return hash != oldHash.longValue();
    }
    /**
     * -1 means not computed yet. An id whose hash happens to be -1 is simply recomputed on every
     * call, and a null id yields 0 without caching.
     */
    private int getDeviceIdHash() {
        String id = getDeviceId();
        if (id == null) {
            return 0;
        }
        if (deviceIdHash == -1) {
            deviceIdHash = id.hashCode();
        }
        return deviceIdHash;
    }
    /**
     * Sets encryptedMode to true, so a later loadEnterpriseConfig decrypts and skips its
     * plain-mode save.
     */
    private synchronized void loadEnterpriseConfig2() {
        loginConfig = new LoginConfig();
        encryptedMode = true;
        loginConfig.setUserNameVersion(2);
        loginConfig.setLoginKey(getMMKV().getString("25924daa3e3520b2d5fd84f72ff05fbb", null));
        // phones are stored with the new encryption when flagged or in the "pro" flavor
        boolean newEncryptedPhone = getMMKV().getBoolean("NEW_ENCR_PHONE", false) || BrandConfig.isFlavor("pro");
        String encryptedPhone = getMMKV().getString("0a6cee4f7ecb1d0c", null);
        loginConfig.setPhone(newEncryptedPhone ? decryptPhone(encryptedPhone) : Decryptor.decrypt("PHONE_DECRYPT_KEY", encryptedPhone));
        loginConfig.setLoginCategory(getMMKV().getInt("4eef1db24e30556f9efc3673b4535ba8", BrandConfig.getDefaultLoginCategory()));
        loginConfig.setCountryCode(getMMKV().getString("60f3e77a22b1fcc3103835127f2f4f4f", countryCode));
        loginConfig.setCountryName(getMMKV().getString("new_country_name", ""));
        loginConfig.setCountryRegion(getMMKV().getString("new_country_region", ""));
        // Runs before the stored server entry is parsed.
        prepareServerLoad();
        Server server = Server.loads(getLoginDbHelper().getString("c3efa684ec28a6ccfc9ca0a1f855c479", null));
        String username = getMMKV().getString("11c7fdb5492dca76", null);
        Log.i("AppConfigManager", "load newName is " + username);
        // A saved username replaces any earlier one and keeps the name version at 2.
        if (!TextUtils.isEmpty(username)) {
            loginConfig.setUsername(username);
            loginConfig.setUserNameVersion(2);
        }
        loginConfig.setServer(server);
        String uuid = getDeviceId();
        Log.i("AppConfigManager",
                "check saved id:" + getMMKV().getString("asim_app_uuid", null) + ",current device id:" + uuid);
        String md5Pwd = getMMKV().getString("c3a48f229e79c40c", null);
        loginConfig.setPassword(md5Pwd);
        loginConfig.setEncryptedPassword(getMMKV().getString("021dfbbc5e0d8895", null));
        loginConfig.setUuid(uuid);
        loginConfig.setCollect_log(getMMKV().getString("collect_log", null));
        loginConfig.setReSendCollectLogNotice(getMMKV().getString("resend_collect_log_notice", null));
        // The config starts out incomplete.
        loginConfig.setComplete(false);
        loginConfig.setToken(getMMKV().getBoolean("is_login_by_token", false));
    }
    private void saveCountryName(String newCountryName) {
        getMMKV().putString("new_country_name",newCountryName).commit();
    }
    /**
     * No type gives "". An explicit icon URL always wins; otherwise the icon comes from the
     * channel, workflow or bot with the same id.
     */
    private String getAppIconUrl(Akeychat.WorkspaceApplication application) {
        if(!application.hasType()){
            Log.w("AppConfigManager","proto doesn't has WorkspaceApplicationType");
            return "";
        }
        if(!TextUtils.isEmpty(application.getIconurl())){
            return application.getIconurl();
        }
        String iconUrl = "";
        // type 1: workflow, 2: channel, 3: bot
        switch (application.getType().getNumber()){
            case 2:{
                iconUrl = ChannelManager.getSingleton().getChannelAnyway(application.getId()).avatarKey;
                break;
            }
            case 1:{
                BaseWorkflow baseWorkflow = WorkflowManager.Companion.getInstance().getBaseWorkflowById(application.getId());
                // An unknown workflow yields "" rather than failing.
                if( baseWorkflow == null){
                    Log.w("AppConfigManager","get BaseWorkflow null");
                    return "";
                }
                iconUrl = baseWorkflow.getIconUrl();
                break;
            }
            case 3:{
                iconUrl = BotManager.getSingleton().getBotAnyway(application.getId()).avatarKey;
                break;
            }
            default:{
                iconUrl = "";
                break;
            }

        }
        return iconUrl;
    }
    private void saveCountryRegion(String newCountryRegion) {
        getMMKV().putString("new_country_region",newCountryRegion).commit();
    }
    /**
     * Same lookup order as the icon: no type gives "", then an explicit name, then the named
     * channel, workflow or bot.
     */
    private String getAppName(Akeychat.WorkspaceApplication application) {
        if(!application.hasType()){
            Log.w("AppConfigManager","proto doesn't has WorkspaceApplicationType");
            return "";
        }
        if(!TextUtils.isEmpty(application.getName())){
            return application.getName();
        }
        String appName = "";
        // type 1: workflow, 2: channel, 3: bot
        switch (application.getType().getNumber()){
            case 3:{
                appName = BotManager.getSingleton().getBotAnyway(application.getId()).name;
                break;
            }
            case 2:{
                appName = ChannelManager.getSingleton().getChannelAnyway(application.getId()).name;
                break;
            }
            case 1:{
                BaseWorkflow baseWorkflow = WorkflowManager.Companion.getInstance().getBaseWorkflowById(application.getId());
                if( baseWorkflow == null){
                    Log.w("AppConfigManager","get BaseWorkflow null");
                    return "";
                }
                appName = baseWorkflow.getName();
                break;
            }
            default:{
                appName = "";
                break;
            }
        }
        return appName;
    }
    private void saveEncryptedPassword(String password){
        getMMKV().putString("021dfbbc5e0d8895",password).commit();
    }
    /**
     * Returns null when no running process has this pid.
     */
    private String getCurrentProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) cxt
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
    public static boolean isAsim(){
        return BrandConfig.isFlavor("ansimixin") || BrandConfig.isFlavor("enterprise");
    }
    public static boolean isSupportBot(){
        // The license is checked first, so switches are read only from valid license info.
        if(!AppConfigManager.getInstance().isLicenseValid()){
            Log.w("AppConfigManager","b info is invalidity");
            return false;
        }
        return AppConfigManager.getInstance().getLicenseInfo().getSwitch().getBotSwitch();
    }
    public static boolean isSupportChannel(){
        if(!AppConfigManager.getInstance().isLicenseValid()){
            Log.w("AppConfigManager","c info is invalidity");
            return false;
        }
        return AppConfigManager.getInstance().getLicenseInfo().getSwitch().getChannelSwitch();
    }
    /**
     * A missing server means the feature is reported as unsupported.
     */
    public static boolean isSupportPush(){
        Server server = AppConfigManager.getInstance().getServer();
        if(server == null)
            return false;
        return server.isSupportPushMsg();
    }
    public static boolean isSupportSmsService(){
        Server server = AppConfigManager.getInstance().getServer();
        return server != null && server.isSupportSmsMsg();
    }
    public static boolean isSupportRegisterUser(){
        Server server = AppConfigManager.getInstance().getServer();
        if(server == null)
            return false;
        return server.isSupportRegisterUser();
    }
    /**
     * Same as loadEnterpriseConfig but never decrypts; entries are used exactly as stored.
     */
    @SuppressLint("CheckResult")
    private void loadEnterprisePlain() {
        enterpriseConfig = new EnterpriseConfig();
        Map<String, String> extras = getExtraConfigMap();
        Set<Map.Entry<String, String>> extraSet = extras.entrySet();
        Iterator<Map.Entry<String, String>> eit = extraSet.iterator();
        Map<String, String> actualMap = new HashMap<>(extras.size());
        Log.e("AppConfigManager", "enterprise mmkv size is  " + extras.size());
        while (eit.hasNext()) {
            Map.Entry<String, String> entry = eit.next();
            String key = entry.getKey();
            String value = entry.getValue();
            Log.i("AppConfigManager", "current enterprise data is " + key + "  " + value);
            actualMap.put(key, value);
        }
        enterpriseConfig.loadEnterprise(actualMap, getServer());
        if (!encryptedMode) {
            Observable.timer(0, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.io()).subscribe(sr -> saveEnterpriseConfigOnTimer(sr));
        }
    }
    private String configText;
    private String extraInfo;
    private String cachedInfo;
    private String savedInfo;
    String cachedValue = null;
    private boolean needChangePattern = false;
    private boolean needChangeSecurityAnswer = false;
    private boolean needRegetLoginCode = false;
    private boolean closeNetCheck = true;
    private boolean forbitReqNotice = false;
    public AccountInfo chosenAccount = null;
    private HashMap<String, String> keyValueCache = new HashMap<>();
    public boolean hasRegPage = false;
    @NonNull
    private ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> serverSyncMap = new ConcurrentHashMap<>();
    @NonNull
    private ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> serverSyncBackupMap = new ConcurrentHashMap<>();
    private String skipSmsCodeFlag = "";
    private int skipSmsCode = -1;
    HashMap<String, Long> blackListUploadMap = new HashMap<>();
    private String netCheckPagePath = "";
    private boolean closeKeyboardLock = true;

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
                        fixRegionForAccount(info);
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
                                    info.setEnterpriseInfo(enterpriseConfig.getmEnterpriseMap()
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
        getMMKV().putString("25924daa3e3520b2d5fd84f72ff05fbb", encodeServerData(encryptKey)).commit();
    }

    /**
     * 获取区号
     * @return
     */
    private String getLocalAreaCode() {
        // Reloads countryBean from the bundled country JSON on every call, as a side effect of
        // reading the area code.
        countryBean = JSON.parseObject(StringResUtils.COUNTRY_INFO_JSON);
        Context resources = AppContextHolder.getResource();
        return ResourceUtils.getString(resources, R.string.local_area_code);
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
        loadNotifySettings();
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
        String uuid = getDeviceId();
        String savedUuid = getMMKV().getString("asim_app_uuid", null);
        Log.i("AppConfigManager", "check saved id:" + savedUuid + ",current device id:" + uuid);
        // the saved password is only valid on the device it was saved on
        if (uuid.equals(savedUuid) && !TextUtils.isEmpty(savedUuid)) {
            String password = loadPwdMd5();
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
                    AppConfigManager.this.saveSecurityConfig();
                } else if (reloadOnFailure) {
                    AppConfigManager.getInstance().loadSecurityConfig();
                    EventBus.getDefault().post(new SecurityConfigEvent());
                } else {
                    AppConfigManager.this.saveSecurityConfig();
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
    private static String changeReceiveTranslateLanguage(String language) throws Exception {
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
                    R.string.login_failed_hint_7), true));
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
                groupSpeakListMap.remove(bean.getGroupName());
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
        if (checkLimit && !groupSpeakListMap.containsKey(bean.getGroupName())) {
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
        if (groupSpeakListMap.containsKey(bean.getGroupName())) {
            List<GroupSpeakBean> list = groupSpeakListMap.get(bean.getGroupName());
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

    /**
     * The holder is initialized on first access, so the JVM creates the single instance lazily and
     * only once across threads.
     */
    private static class InstanceHolder {
        static AppConfigManager instance = new AppConfigManager();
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
            loadAccountInfos();
            savePhone(loginConfig.getPhone());
            saveEnterpriseConfig();
            saveLoginConfig();
        } else {
            loadLoginConfig();
            loadEnterprisePlain();
            loadAccountInfos();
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

    public void initDBHelper(ChatDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * With SOURCE retention this marker is gone after compilation and cannot be read by
     * reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfigMarker {
    }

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

    private String akeyIdSwitch;

    public String isAkeyIdSwitch() {
        return akeyIdSwitch;
    }


    public boolean isIsstopdownloadover() {
        return isStopDownloadOver;
    }

    private boolean isStopDownloadOver = false;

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

    public boolean isShowNumberToFriendBySystem() {
        return showNumberToFriendBySystem;
    }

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

    public synchronized boolean isAllowFindSatelliteDevice() {
        return allowFindSatelliteDevice;
    }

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

    public boolean isFeedbackMapHadUnRead() {
        return feedbackMapHadUnRead;
    }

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

    public boolean isHadSetFeedBackMaster() {
        Log.debug(TAG, "isHadSetFeedBackMaster " + hadSetFeedBackMaster);
        return hadSetFeedBackMaster;
    }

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
        long rightTime = TimeUtils2.getRightTime();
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
    private int storedConfigValue = -1;

    private boolean userVisibleForMiyun = false;

    public boolean isUserVisibleForMiyun() {
        return userVisibleForMiyun;
    }

    private HashSet<Integer> storedIds = new HashSet<>();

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
    private boolean hadSysTemTips = false;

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

    private boolean sipMessageSwitch = true;

    /**
     * sip消息走系统通知栏
     */
    public boolean isSipMessageSwitch() {


        return sipMessageSwitch;
    }


    boolean openForeground = false;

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

    public boolean isOneKeyLogin() {
        return oneKeyLogin;
    }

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

    public boolean isDisplayCustomerBot() {
        return displayCustomerBot;
    }

    private boolean supportTranslate = false;

    public boolean isSupportTranslate() {
        return supportTranslate;
    }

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
                                    AppConfigManager.this.getBlacklist().add(dataArray.get(i).getAsString());
                                }
                                AppConfigManager.this.saveBlackList();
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
        // TimeUtils2.getRightTime(), so a skewed device clock moves the window and the
        // current time differently.
        long currentTime = TimeUtils2.getRightTime();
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
    /**
     * transient keeps this field out of Java serialization of the manager.
     */
    private transient long lastSyncTime;

    private long lastCheckTime;

    HashMap<String, AKExternalApp> externalApps;
    /**
     * This map is initialized at declaration and is never null.
     */
    @NonNull
    private ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> bundServers = new ConcurrentHashMap<>();

    /**
     * Both collections start non-null, although the loaders still check for null before clearing.
     */
    private List<String> sensitiveWords2 = new ArrayList<>();


    private Akeychat.LicenseInfo licenseInfo;

    private List<Akeychat.ServerArea> serverAreas;

    /**
     * This is set from the stored feedback_map_show_pop value during loadSimpleData.
     */
    boolean feedbackMapHadUnRead = false;

    private boolean apiLimitDownload = false;
    private boolean trafficLimitDownload = false;

    private boolean initialized = false;

    /**
     * This stays null until a read-only value has been applied.
     */
    private ReadOnlyInfo readOnlyInfo = null;

    /**
     * CA
     */
    public void loadCAData() {
        ArrayList<String> strings = new ArrayList<>();
        strings.add("d3bcc5b2e4d580e3");
        List<QueryModel<String, String>> models = queryConfigData(strings);
        // Only the first returned row is used. If nothing is stored, the CA fields keep their
        // current values.
        if (models.size() == 0) {
            Log.w("AppConfigManager", "nothing local ca info");
            return;
        }
        // The stored value is decrypted before JSON parsing. A null parse result means no usable
        // CA data, and the update is skipped.
        JSONObject jsonObject = JSON.parseObject(decryptedContent(models.get(0).getValue()));
        if (jsonObject == null) {
            Log.w("AppConfigManager", "nothing ca data");
            return;
        }
        updateCAData(jsonObject.getString("name"), jsonObject.getString("phone"), jsonObject.getString("id"), jsonObject.getString("pin"));
    }

    /**
     * IQ-load LicenseInfo
     */
    public void loadLicenseInfoFromServer() {
        LicenseInfoIQ iq = new LicenseInfoIQ(UserManager.getIQFromTo());
        XMPPConnectionManager.Companion.getInstance().sendIQWithRx(iq)
                .map(stanza -> passStanza(stanza))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Stanza>() {
                    @Override
                    public void onError(Throwable e) {
                        // On failure licenseInfo is left untouched, and only the error is logged.
                        super.onError(e);
                        Log.e("AppConfigManager", "loadLicenseInfoFromServer failed try reconnect");
                    }

                    @Override
                    public void onNext(Stanza stanza) {
                        // licenseInfo is replaced only when the reply is a LicenseInfoIQ. Any
                        // other stanza leaves the previous value in place.
                        if (stanza instanceof LicenseInfoIQ) {
                            LicenseInfoIQ iq = (LicenseInfoIQ) stanza;
                            Akeychat.LicenseInfoResponse response = iq.getMResponse();
                            licenseInfo = response.getLicenseInfo();
                            // The event is sent after the assignment, so listeners that react to
                            // it read the new license info.
                            EventBusHelper.sendEvent(new LicenseInfoLoadedEvent());
                        }
                    }
                });
    }

    public void loadPrivacyConfig() {
        // This assumes the privacy manager returns a non-null config, since toString is called on
        // it right away.
        privacyConfig = PrivacyConfigManager.Companion.getInstance().getPrivacyConfig();
        Log.i("AppConfigManager", "privacy cfg:" + privacyConfig.toString());
    }

    /**
     * Synchronized so that concurrent loads do not interleave writes to the shared securityConfig.
     * securityConfig must already be non-null; it is not created here.
     */
    public synchronized void loadSecurityConfig() {
        securityConfig.setSecModePasscode(getMMKV().getString("security_cfg_sec_mode_passcode", null));
        boolean secModeSwitchHide = PrivacyConfigManager.Companion.getInstance().getPrivacySwitch("secModeSwitchHidden");
        securityConfig.setSecModeSwitchHide(secModeSwitchHide);
        boolean autoClose = PrivacyConfigManager.Companion.getInstance().getPrivacySwitch("securityModeAutoClose");
        securityConfig.setAutoClose(autoClose);
        boolean autoScanABKey = PrivacyConfigManager.Companion.getInstance().getPrivacySwitch("autoScanABKey");
        // The stored auto-scan switch is overridden to false whenever ABKey support is off,
        // whatever the user chose.
        if (!AppConfigManager.getInstance().isSupportABKey()) {
            autoScanABKey = false;
        }
        securityConfig.setScanABKey(autoScanABKey);
        // The app-lock settings are loaded after the security-mode fields are filled in.
        loadAppLockConfig();
        Log.i("AppConfigManager", "mSecurityCfg cfg:" + securityConfig.toString());

    }


    public ArrayList<Akeychat.ServerSyncResponseV2> loadServersFromDB() {
        // Every row of the servers table is mapped through readServerSyncResponse.
        List<Akeychat.ServerSyncResponseV2> history = getDbHelper().queryForList(this::readServerSyncResponse, "SELECT * FROM servers", null);
        ArrayList<Akeychat.ServerSyncResponseV2> serverSyncResponses = new ArrayList<>();
        // This always returns a fresh, non-null list. It is empty when the query yields nothing.
        if (history != null) {
            serverSyncResponses.addAll(history);
        }
        return serverSyncResponses;
    }

    public void loadSimpleData() {
        // Nothing is loaded without a user name. The feedback-master check below also compares
        // against this name.
        if (TextUtils.isEmpty(getUsername())) {
            Log.w("AppConfigManager", "user name is null do not load it");
            return;
        }
        ArrayList<String> items = new ArrayList<>();


        items.add("auto_add_friend");
        items.add("asdsddweer");
        items.add("A346D942128980C3");
        items.add("8256842059b04291");
        items.add("CF3A20CE2722FB13");
        items.add("DA3F06B750C80B56");
        items.add("3D88B1896623499C");
        items.add("V09SS1NQQUNF");
        items.add("d0c238e10c1b9b26");
        items.add("59d48dd45671061af77ecea023f96936");

        items.add("8b78b60213c2c57c");
        items.add("fa26fbc6fe813982");
        items.add("731f64cb0c528250");
        items.add("simple_server_areas");
        items.add("E9A8A6232F18841D");
        items.add("F42F5AE19D649066");
        items.add("simple_support_group_receipt");
        items.add("simple_fixed_top_chat");
        items.add("4CF9175D84DBA27E07E1B032E1522671");
        items.add("simple_burn_feature");

        items.add("simple_group_max_member_count");
        items.add("suport_custom_service");
        items.add("simple_show_number_by_system");
        items.add("simple_allow_show_number_by_user");
        items.add("simple_search_phone_by_system");
        items.add("simple_allow_search_phone_by_user");
        items.add("simple_show_group_num_by_system");
        items.add("simple_box_master_name");
        items.add("simple_only_read");
        items.add("simple_akey_switch");


        items.add("single_message_store_day");
        items.add("group_message_store_day");
        items.add("single_message_store_for_miyun");

        items.add("PublicUserInterface");

        items.add("roster_count_limit");
        items.add("can_group_muc");
        items.add("server_version");

        items.add("feedback_master_name");
        items.add("feedback_map_show_pop");
        items.add("feedback_global_clear_time");

        items.add("simple_report_bean");

        items.add("server_status");


        /// 服务器模式信息
        items.add("sever_model");
        items.add("sever_model_start");
        items.add("sever_model_end");
        items.add("sever_model_utc");
        items.add("feed_back_all_ai_current");
        items.add("feed_back_all_ai_history");
        items.add("feed_back_all_ai_history_new");
        items.add("global_voip");
        items.add("display_customer_bot");

        items.add("getApiLimitedAlarm");
        items.add("trafficLimitedAlarm");

        items.add("translate_lan");
        items.add("support_translate");
        items.add("support_translate_list");
        items.add("hadAgreeTranslateWarning");

        // A key must be listed above and also have a branch below to take effect. Rows whose key
        // has no branch are fetched and ignored.
        List<QueryModel<String, String>> models = queryConfigData(items);
        // When nothing is stored, no setter runs and every in-memory value stays as it was.
        if (models != null && models.size() > 0) {
            for (QueryModel<String, String> model : models) {
                // Null rows are skipped so one missing entry cannot stop the rest.
                if (model == null)
                    continue;
                String key = model.getKey();
                if ("auto_add_friend".equals(key)) {
                    boolean autoAddFriend = Boolean.parseBoolean(model.getValue());
                    setAllowAutoAddFriend(autoAddFriend);
                } else if ("asdsddweer".equals(key)) {
                    boolean onlyShowNative = Boolean.parseBoolean(model.getValue());
                    setForbiddenModifyBasicInfo(onlyShowNative);
                } else if ("A346D942128980C3".equals(key)) {
                    boolean isPlainMode = Boolean.parseBoolean(model.getValue());
                    setSupportPlainMode(isPlainMode);
                } else if ("8256842059b04291".equals(key)) {
                    boolean fileSend = Boolean.parseBoolean(model.getValue());
                    setSupportFileSend(fileSend);
                } else if ("CF3A20CE2722FB13".equals(key)) {
                    boolean groupWatermark = Boolean.parseBoolean(model.getValue());
                    setSupportGroupWatermark(groupWatermark);
                } else if ("DA3F06B750C80B56".equals(key)) {
                    boolean isSupportCA = Boolean.parseBoolean(model.getValue());
                    setSupportCA(isSupportCA);
                } else if ("3D88B1896623499C".equals(key)) {
                    boolean isSupportNews = Boolean.parseBoolean(model.getValue());
                    setSupportNews(isSupportNews);
                } else if ("d0c238e10c1b9b26".equals(key)) {
                    boolean isSupportWorkFlow = Boolean.parseBoolean(model.getValue());
                    setSupportWorkflow(isSupportWorkFlow);
                } else if ("59d48dd45671061af77ecea023f96936".equals(key)) {
                    boolean isSupportDLP = Boolean.parseBoolean(model.getValue());
                    setSupportDLP(isSupportDLP);
                } else if ("simple_support_group_receipt".equals(key)) {
                    boolean isSupportGroupReceipt = Boolean.parseBoolean(model.getValue());
                    setSupportGroupReceipt(isSupportGroupReceipt);
                } else if ("simple_fixed_top_chat".equals(key)) {
                    boolean isFixedTopChat = Boolean.parseBoolean(model.getValue());
                    setFixedTopChat(isFixedTopChat);
                } else if ("4CF9175D84DBA27E07E1B032E1522671".equals(key)) {
                    boolean isSupportRedPacket = Boolean.parseBoolean(model.getValue());
                    setSupportRedPacket(isSupportRedPacket);
                } else if ("simple_burn_feature".equals(key)) {
                    boolean isSupport = Boolean.parseBoolean(model.getValue());
                    setSupportBurnFeature(isSupport);
                } else if ("V09SS1NQQUNF".equals(key)) {
                    try {
                        // The value is Base64 of Workspace protobuf bytes. If parsing fails, the
                        // workspace keeps whatever was set before.
                        Akeychat.Workspace workspace = Akeychat.Workspace.parseFrom(Base64Codec.decode(model.getValue()));
                        setmWorkspace(workspace);
                        Log.i("AppConfigManager", "check workspace:" + getmWorkspace().toString());
                    } catch (IOException e) {
                        Log.w("AppConfigManager", "load workspace failed");
                        e.printStackTrace();
                    }
                } else if ("8b78b60213c2c57c".equals(key)) {
                    JSONArray array = JSON.parseArray(model.getValue());
                    if (array != null) {
                        // The list is rebuilt only when the stored value parses to a JSON array.
                        // Otherwise the earlier contents are kept. An existing list is cleared in
                        // place rather than replaced.
                        if (sensitiveWords == null) {
                            sensitiveWords = new com.google.protobuf.LazyStringArrayList();
                        } else {
                            sensitiveWords.clear();
                        }
                        for (int i = 0; i < array.size(); i++) {
                            sensitiveWords.add(array.getString(i));
                        }
                    }
                } else if ("fa26fbc6fe813982".equals(key)) {
                    JSONArray array = JSON.parseArray(model.getValue());
                    if (array != null) {
                        Log.i("AppConfigManager", "sensitive is " + array.toJSONString());
                        // The list is emptied before setSensitives receives the parsed words. A
                        // conversion failure is swallowed so the remaining keys still load.
                        if (sensitiveWords2 == null) {
                            sensitiveWords2 = new ArrayList<>();
                        } else {
                            sensitiveWords2.clear();
                        }
                        try {
                            setSensitives(array.toJavaList(String.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if ("731f64cb0c528250".equals(key)) {
                    JSONArray array = JSON.parseArray(model.getValue());
                    if (array != null) {
                        Log.i("AppConfigManager", "sensitive s is " + array.toJSONString());
                        // This set is refilled from scratch on each load, so entries that were
                        // dropped from storage do not linger.
                        if (sensitivesMapping == null) {
                            sensitivesMapping = new HashSet<>();
                        } else {
                            sensitivesMapping.clear();
                        }
                        for (int i = 0; i < array.size(); i++) {
                            sensitivesMapping.add(array.getInteger(i));
                        }
                    }
                } else if ("simple_server_areas".equals(key)) {
                    try {

                        // The stored value is a Base64 string of a Java-serialized list, read back
                        // with an unchecked cast. On any failure the exception is printed and the
                        // previous serverAreas stays in place.
                        byte[] a = Base64Codec.decode(model.getValue());
                        ByteArrayInputStream inputStream = new ByteArrayInputStream(a);
                        ObjectInputStream inputStream1 = new ObjectInputStream(inputStream);
                        serverAreas = (List<Akeychat.ServerArea>) inputStream1.readObject();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.i("AppConfigManager", "check ServerArea:");
                } else if ("E9A8A6232F18841D".equals(key)) {
                    setAllowFindSatelliteDevice(Boolean.parseBoolean(model.getValue()));

                } else if ("F42F5AE19D649066".equals(key)) {
                    setConnectedSatelliteDeviceAddress(model.getValue());
                } else if ("simple_group_max_member_count".equals(key)) {
                    // Integer.parseInt throws on a null or non-numeric value, and nothing here
                    // catches it. The loop stops, and rows after this one are not applied.
                    setmMaxMemberCount(Integer.parseInt(model.getValue()));
                } else if ("suport_custom_service".equals(key)) {
                    setSupportCustomService(Boolean.parseBoolean(model.getValue()));
                } else if ("simple_allow_search_phone_by_user".equals(key)) {
                    setAllowSearchUserByPhoneDefined(Boolean.parseBoolean(model.getValue()));
                } else if ("simple_search_phone_by_system".equals(key)) {
                    setSearchUserByPhoneSystem(Boolean.parseBoolean(model.getValue()));
                } else if ("simple_allow_show_number_by_user".equals(key)) {
                    setAllowShowNumberToFriendByUser(Boolean.parseBoolean(model.getValue()));
                } else if ("simple_show_number_by_system".equals(key)) {
                    setShowNumberToFriendBySystem(Boolean.parseBoolean(model.getValue()));
                } else if ("simple_show_group_num_by_system".equals(key)) {
                    setPublicDisplayMucroomCount(Boolean.parseBoolean(model.getValue()));
                } else if ("simple_box_master_name".equals(key)) {
                    setBoxMasterName(model.getValue());
                } else if ("simple_only_read".equals(key)) {
                    setReadOnlyInfo(model.getValue());
                } else if ("simple_akey_switch".equals(key)) {
                    setAkeyIdSwitch(model.getValue());
                }
                else if ("single_message_store_day".equals(key)) {
                    // Same parse rule: a non-numeric stored value ends the whole load at this row.
                    setSingleChatMessageStoreDay(Integer.parseInt(model.getValue()));
                } else if ("group_message_store_day".equals(key)) {
                    setGroupChatMessageStoreDay(Integer.parseInt(model.getValue()));
                } else if ("single_message_store_for_miyun".equals(key)) {
                    setSingleChatMessageStoreDayUsedForMiyun(Boolean.parseBoolean(model.getValue()));
                } else if ("PublicUserInterface".equals(key)) {
                    setShowAddress(Boolean.parseBoolean(model.getValue()));
                } else if ("roster_count_limit".equals(key)) {
                    setLimitNumForFriend(Integer.parseInt(model.getValue()));
                } else if ("can_group_muc".equals(key)) {
                    setCanMucAudio(Boolean.parseBoolean(model.getValue()));
                } else if ("server_version".equals(key)) {
                    setServerVersion(model.getValue());
                } else if ("feedback_master_name".equals(key)) {
                    String masters = model.getValue();

                    Log.debug("AppConfigManager", "FEEDBACK_MASTER_NAME*" + masters + "*");
                    // An empty value and the literal "[]" both count as "no feedback master
                    // configured". Otherwise membership is a plain substring test on the raw
                    // string, not a parsed list. For example, user "ab" matches the value ["abc"].
                    if (!TextUtils.isEmpty(masters) && !masters.equals("[]")) {
                        setHadSetFeedBackMaster(true);
                        setFeedBackMaster(masters.contains(getUsername()));
                    } else {
                        setHadSetFeedBackMaster(false);
                        setFeedBackMaster(false);
                    }
                } else if ("feedback_map_show_pop".equals(key)) {
                    feedbackMapHadUnRead = Boolean.parseBoolean(model.getValue());
                } else if ("feedback_global_clear_time".equals(key)) {
                    // Parsed entries are appended to the reply list, and nothing is cleared here
                    // first. An empty or unparsable array adds nothing.
                    JSONArray array = JSON.parseArray(model.getValue());
                    if (array != null && array.size() > 0) {
                        List<String> temp = array.toJavaList(String.class);
                        getFeedbackMasterReplyList().addAll(temp);
                    }
                } else if ("simple_report_bean".equals(key)) {
                    try {
                        setReportBean(JSON.parseObject(model.getValue(), ReportBean.class));
                    } catch (Exception e) {
                        AkeyChatUtils.logException(e);
                    }
                } else if ("server_status".equals(key)) {
                    setServerStatus(model.getValue());
                }
                /// 服务器模式信息
                else if ("sever_model".equals(key)) {
                    // Integer.parseInt is not guarded here. A bad value stops the remaining keys
                    // from loading.
                    int serverMode = Integer.parseInt(model.getValue());
                    setServerMode(serverMode);
                } else if ("sever_model_start".equals(key)) {
                    // Long.parseLong is not guarded either. The start, end and UTC values of the
                    // server mode each abort the loop on bad input.
                    long modeStart = Long.parseLong(model.getValue());
                    Log.debug("AppConfigManager", "SEVER_MODEL_START :" + modeStart);
                    setSilentModeStartTime(modeStart);

                } else if ("sever_model_end".equals(key)) {
                    long modeEnd = Long.parseLong(model.getValue());
                    Log.debug("AppConfigManager", "SEVER_MODEL_END :" + modeEnd);
                    setSilentModeEndTime(modeEnd);

                } else if ("sever_model_utc".equals(key)) {
                    long modeUTC = Long.parseLong(model.getValue());
                    Log.debug("AppConfigManager", "SEVER_MODEL_UTC :" + modeUTC);
                    setUtcOffset(modeUTC);

                } else if ("feed_back_all_ai_current".equals(key)) {
                    // Boolean.parseBoolean never throws. A null value or anything other than
                    // "true" (in any letter case) becomes false.
                    Boolean isOpen = Boolean.parseBoolean(model.getValue());
                    Log.debug("AppConfigManager", "FEED_BACK_ALL_AI_CURRENT :" + isOpen);
                    setAiReply(isOpen, false);

                } else if ("feed_back_all_ai_history".equals(key)) {
                    Boolean isOpen = Boolean.parseBoolean(model.getValue());
                    Log.debug("AppConfigManager", "FEED_BACK_ALL_AI_HISTORY :" + isOpen);
                    setAllFeedbackAiReply(isOpen, false);

                } else if ("feed_back_all_ai_history_new".equals(key)) {
                    Boolean isOpen = Boolean.parseBoolean(model.getValue());
                    Log.debug("AppConfigManager", "FEED_BACK_ALL_AI_HISTORY_NEW :" + isOpen);
                    setAppSessionListAutoReply(isOpen, false);

                } else if ("global_voip".equals(key)) {
                    boolean isOpen = true;
                    try {
                        isOpen = Boolean.parseBoolean(model.getValue());
                        Log.debug("AppConfigManager", "GLOBAL_VOIP :" + isOpen);

                    } catch (Exception e) {
                        Log.debug("AppConfigManager", "GLOBAL_VOIP :" + e.getMessage());
                    }
                    setGlobalSupportVoip(isOpen, false);

                }  else if ("display_customer_bot".equals(key)) {
                    boolean isOpen = true;
                    try {
                        isOpen = Boolean.parseBoolean(model.getValue());
                        Log.debug("AppConfigManager", "DISPLAY_CUSTOMER_BOT :" + isOpen);

                    } catch (Exception e) {
                        Log.debug("AppConfigManager", "DISPLAY_CUSTOMER_BOT :" + e.getMessage());
                    } setDisplayCustomerBot(isOpen, false);

                } else if ("getApiLimitedAlarm".equals(key)) {
                    boolean isOpen = false;
                    try {
                        isOpen = Boolean.parseBoolean(model.getValue());
                        Log.debug("AppConfigManager", "GET_API_LIMITED_ALARM :" + isOpen);

                    } catch (Exception e) {
                        Log.debug("AppConfigManager", "GET_API_LIMITED_ALARM :" + e.getMessage());
                    }
                    setApiLimitDownload(isOpen, false);

                }
                else if ("trafficLimitedAlarm".equals(key)) {
                    boolean isOpen = false;
                    try {
                        isOpen = Boolean.parseBoolean(model.getValue());
                        Log.debug("AppConfigManager", "GET_API_LIMITED_ALARM :" + isOpen);

                    } catch (Exception e) {
                        Log.debug("AppConfigManager", "GET_API_LIMITED_ALARM :" + e.getMessage());
                    }
                    setTrafficLimitDownLoad(isOpen, false);

                }
                else if ("translate_lan".equals(key)) {
                    String lan = model.getValue();
                    // An empty stored language leaves the current receive-translation language
                    // unchanged.
                    if(!TextUtils.isEmpty(lan)){
                        setRcvTranslateLan(lan, false);
                    }
                }
                else if ("support_translate".equals(key)) {
                    boolean isOpen = false;
                    try {
                        isOpen = Boolean.parseBoolean(model.getValue());
                        Log.debug("AppConfigManager", "GET_API_LIMITED_ALARM :" + isOpen);

                    } catch (Exception e) {
                        Log.debug("AppConfigManager", "GET_API_LIMITED_ALARM :" + e.getMessage());
                    }
                    setSupportTranslate(isOpen, false);

                }
                else if ("support_translate_list".equals(key)) {
                    try {
                        Gson gson = new Gson();
                        Type lst = new TypeToken<List<SupportTranslateLanInfo>>() {
                        }.getType();
                        Log.i("AppConfigManager", "SUPPORT_TRANSLATE_LIST value:" + model.getValue());

                        // Gson returns null for a null or empty string. That null is handed to the
                        // setter as is.
                        List<SupportTranslateLanInfo> inf = gson.fromJson(model.getValue(), lst);

                        setSupportTranslateLanList(inf, false);
                    } catch (Exception e1) {
                        Log.e("AppConfigManager", "SUPPORT_TRANSLATE_LIST init failed:" + e1.getMessage());
                    }

                }
                else if ("hadAgreeTranslateWarning".equals(key)) {
                    boolean isOpen = false;
                    try {
                        isOpen = Boolean.parseBoolean(model.getValue());
                        Log.debug("AppConfigManager", "HAD_AGREE_TRANSLATE_WARNING :" + isOpen);

                    } catch (Exception e) {
                        Log.debug("AppConfigManager", "HAD_AGREE_TRANSLATE_WARNING :" + e.getMessage());
                    }
                    setHadAgreeTranslateWarning(isOpen, false);

                }

            }
        }
    }



    public void logSdkFailed() {
        // Each failure adds one to the stored count and stamps the time of the latest failure.
        int times = getMMKV().getInt("push_sdk_failed_times", 0);
        times = times + 1;
        getMMKV().putLong("push_sdk_failed_date", TimeUtils2.getRightTime());
        getMMKV().putLong("push_sdk_failed_times", times);
    }

    public boolean needCheckSensitive() {
        // This is true only when the server status equals the "surveillance" risk-status name
        // exactly. A null status gives false.
        return Akeychat.RiskStatus.surveillance.name().equals(getServerStatus());
    }

    public boolean needHideUpdatePop(UpdateBean mBean) {
        // The update popup is hidden only when the stored skipped version equals the bean's target
        // version exactly. No stored version or a null bean means the popup is shown.
        String key = getMMKV().getString("skip_version", "");
        if (TextUtils.isEmpty(key) || mBean == null) {
            return false;
        }
        return key.equals(mBean.getTargetVersion());
    }

    public boolean needLimitDownload() {
        // Downloads are limited only when at least one alarm flag is on and the app configuration
        // also limits this enterprise. Without a current server, the server id is used as the
        // lookup key.
        return (trafficLimitDownload || apiLimitDownload) && AKCAppConfiguration.INSTANCE.limitDownload(getServer() == null ? getServerId()
                : getServer().getEnterpriseId());
    }

    /**
     * Static, so every instance shares one login database helper.
     */
    private static AppLoginDBHelper loginDBHelper;
    private String authToken = "";//auth token
    private long feedbackStickTime = -1;//置顶的时间戳
    private boolean allowShowNumberToFriend = false;//未设置的时候默认是false
    private boolean allowFindSatelliteDevice;//允许查找卫星设备


    private boolean forbiddenModifyBasicInfo = true;//默认禁止修改
    private String pendingLoginToken;
    private int groupChatMessageStoreDay = -1;//群聊消息本地留存时间

    private boolean closePushWhenDesktopActive = true;//是否在pc在线时不显示手机推送通知

    public boolean autoLoginFlag = false;

    /**
     * saveNewServerId reads both slots and only uses slot 0 when slot 1 matches the current
     * enterprise.
     */
    private String[] tempServerInfo = new String[]{"", ""};//临时服务器信息：[0] 服务器id，[1] enterpriseId
    private int getLoginCodeTimes = -1; //获取loginCode的次数
    private String netCheckHtml = "";//网络检测hmtl接口数据
    private boolean hadSetFeedBackMaster = false;//用来判断是否已经进行过feedback状态

    private String complaintKey = "";//投诉key
    private int loginStatus = 0;//登录的不同阶段

    private HashMap complaintCodeTimeHashMap = new HashMap();//投诉情况

    private String currentMd5Pwd;

    private boolean hadClosedMessageNotifyTips = false;
    private long checkCacheTime = 0;//检查缓存文件的时间

    boolean boxOffLine = false;//box是否离线
    private int chooseLan = 0;//选择的语言
    private boolean displayCustomerBot = true;//是否在列表中展示客服，true：展示，false：不显示

    private boolean hadAgreeTranslateWarning = false;//是否同意翻译警告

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
        SharedPreferences sharedPreferences = context.getSharedPreferences("choose_lan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("choose_lan_tag", lanTag);
        editor.apply();
    }

    public synchronized void saveLoginConfig() {
        saveLoginConfig(true);
    }


    public void saveLoginKeyAndCategory() {
        getMMKV().putString("25924daa3e3520b2d5fd84f72ff05fbb", encodeServerData(loginConfig.getLoginKey()));
        getMMKV().putInt("4eef1db24e30556f9efc3673b4535ba8", loginConfig.getLoginCategory());
        getMMKV().commit();
    }

    /**
     * The blacklist goes up once per enterprise: an id with a recorded upload time is skipped.
     */
    private boolean shouldUploadBlacklist(String enterpriseId) {
        return !blackListTimestamps.containsKey(enterpriseId);
    }

    private long getNowTime() {
        return TimeUtils2.getRightTime();
    }

    /**
     * Stores the upload times as one JSON object, the form init reads back into
     * blackListTimestamps.
     */
    private void saveBlacklistTimestamps() {
        JSONObject object = new JSONObject();
        for (String key : blackListTimestamps.keySet()) {
            object.put(key, blackListTimestamps.get(key));
        }
        getLoginDbHelper().putString("need_upload_black_list", object.toJSONString());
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
     * stay in step.
     */
    public void setChooseLan(int chooseLan) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("choose_lan", Context.MODE_PRIVATE);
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
            return toSetAutoReplyResponse(packet);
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
        getMMKV().putBoolean(ActionRes.hadOpenReadKey, hadOpenRead);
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

    private long utcOffset;

    private ResetPwdData resetPwdData;

    private String userNameFromIntent;

    private String passwordFromIntent;

    private String blacklistEnterpriseKey;

    String baseURLOfServer;

    /**
     * Volatile so that a map created in updateServerStatus by one thread is seen by other threads
     * without taking the ConfigMarker lock. It stays null until the first status update.
     */
    private volatile ConcurrentHashMap<String, String> serverStatusMap;

    private boolean supportABKey = false;

    private boolean pwdSet = false;

    long feedbackMapLastTime = 0L;

    private boolean trafficLimitDownLoad = false;

    private int singleChatMessageStoreDay = -1;   //单聊消息的存储周期

    private boolean apiLimited = false;

    private int userVisibleDay = -1;

    private String uriForWeb = "";

    HashMap<String, Long> blackListTimestamps = new HashMap<>();

    //临时token
    private String tempToken = "";

    private List<SupportTranslateLanInfo> supportTranslateLanList = new ArrayList<>();

    @Deprecated
    private SharedPreferences enterprisePrefs;

    @Deprecated
    private SharedPreferences oldDataPrefs;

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
        // A null bean is logged as "null" and clears the in-memory bean.
        Log.debug("AppConfigManager", String.valueOf(bean));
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
        this.mPasswordFromIntent = passwordFromIntent;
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
        this.mUserNameFromIntent = userNameFromIntent;
    }

    public void setmWorkspace(Akeychat.Workspace workspace) {
        this.workspace = workspace;
        this.mWorkspace = workspace;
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
        // through saveServerInfo.
        if (!handleResult) {
            return discovered;
        }
        if (discovered == null) {
            return discovered;
        }
        return discovered.map(result -> saveServerInfo(result));
    }

    public Observable<Akeychat.InterceptBotMsgResponse> stopAiBotRequest(String jid, String messageId) {
        return XMPPConnectionManager.Companion.getInstance().sendIQWithRx(new StopAiBotIQ(jid, messageId), 20000L)
                .map(stanza -> toInterceptBotMsgResponse(stanza));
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
                            if (AKCAppConfiguration.INSTANCE.supportSurveillance() || AppConfigManager.getInstance().needMarkTag()) {
                                AKCSensitiveUtils.Companion.getInstance().setCanUse(true);
                            }
                            Log.e("AppConfigManager", "UpdateReportBean is failed");
                            AkeyChatUtils.logException(e);
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            if (AKCAppConfiguration.INSTANCE.supportSurveillance() || AppConfigManager.getInstance().needMarkTag()) {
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
                    if (AppConfigManager.this.getNeedUploadBlacklist().size() == 0) {
                        return input;
                    }
                    Log.i("AppConfigManager", "loadBlackListFromServer start");
                    Response response = AKCDiscoverGlobal.Companion.apiCall(AppConfigManager.getCountServerURL(),
                            "app/license/report", 0, "POST", new HashMap(), true, 5L, new ArrayList(),
                            AppConfigManager.this.needUploadBlacklist.toString(), "").execute();
                    if (response.code() != 200) {
                        Log.i("AppConfigManager",
                                "uploadBlackListErrorToOSS failed,code is " + response.code() + ",des is " + response.message());
                    } else {
                        // Only a 200 reply clears the pending list and persists the empty state.
                        // Any other code, or a thrown error, leaves the entries in place for the
                        // next upload.
                        AppConfigManager.this.needUploadBlacklist = new JSONArray();
                        AppConfigManager.this.saveNeedUploadListValue();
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
                            target = AppConfigManager.this.getServer();
                        }
                        // Uploads are gated per enterprise id by shouldUploadBlacklist.
                        if (!AppConfigManager.this.shouldUploadBlacklist(target.getEnterpriseId())) {
                            Log.i("AppConfigManager", "had upload,dont upload");
                            return input;
                        }
                        Log.i("AppConfigManager", "uploadBlackListToServer start");
                        JsonArray blacklist = new JsonArray();
                        for (String item : AppConfigManager.this.getBlacklist()) {
                            blacklist.add(item);
                        }
                        // An empty blacklist sends no request and records no timestamp.
                        if (blacklist.size() == 0) {
                            Log.i("AppConfigManager", "no black list ,stop upload");
                            return input;
                        }
                        HashMap map = new HashMap<>();
                        map.put("license_key_blacklist", blacklist.toString());
                        Response response = AKCDiscoverGlobal.Companion.apiCall(AppConfigManager.this.getBaseURL(target),
                                "app/sync_license_key_blacklist", 0, "POST", map, false, 5L, new ArrayList(), "",
                                AppConfigManager.this.getAccessToken()).execute();
                        Log.i("AppConfigManager", "uploadBlackListToServer response is " + response.toString());
                        if (response.code() == 200) {
                            // Only a successful reply records the upload time for this enterprise
                            // id and persists it. A failed reply records nothing.
                            AppConfigManager.this.blackListTimestamps.put(target.getEnterpriseId(), AppConfigManager.this.getNowTime());
                            AppConfigManager.this.saveBlacklistTimestamps();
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
        ApiClientBuilder client = new ApiClientBuilder(baseURL, false, AkeyChatUtils.isNeedVerifyCertificate(baseURL));
        HashMap<String, String> map = new HashMap<>();
        map.put("reqid", reqId);
        map.put("smscode", smsCode);
        return client.getAKAPI().verifySMSCodeForResetPwd(map);
    }

    public Flowable<SignUpVerifyResult> verifySMSCodeForSignUp(String reqId, String smsCode) {
        String baseURL = getInstance().getBaseURL();
        ApiClientBuilder client = new ApiClientBuilder(baseURL, false, AkeyChatUtils.isNeedVerifyCertificate(baseURL));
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

    /**
     * The licence that LicenseInfoIQ loads (loadLicenseInfoFromServer) is valid only while its
     * expiry time lies ahead of the server-corrected clock. Until it has been loaded, every check
     * that depends on it answers false.
     */
    public boolean isLicenseValid() {
        Akeychat.LicenseInfo info = getLicenseInfo();
        if (info == null) {
            return false;
        }
        return info.getExpireTime() > TimeUtils2.getRightTime();
    }

    // Flags that MainActivity, AKSASLMechanism and OneKeyLoginUtils set and read directly.
    // showAutoStartTip starts true: MainActivity only ever clears it once the ROM and locale are
    // known.
    public boolean showAutoStartTip = true;
    public boolean dontUseFcm = false;
    public boolean fcmTipShown = false;
    public boolean isFcmPush = false;
    public String loginPhone = "";
    public boolean oneKeyCheckboxClicked = false;
}
