package ak.im.sdk.manager;

import ak.im.loginDB.AppLoginDBHelper;
import ak.im.module.AKWorkspaceApplicationCategory;
import ak.im.module.AccountInfo;
import ak.im.module.CAData;
import ak.im.module.EnterpriseConfig;
import ak.im.module.EnterpriseInfo;
import ak.im.module.GroupSpeakBean;
import ak.im.module.LoginConfig;
import ak.im.module.ReadOnlyInfo;
import ak.im.module.RequestSignUpResult;
import ak.im.module.ResetPwdData;
import ak.im.module.Server;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.TimeUtils2;
import app.smack.CurrentTrustDeviceTypeIq;
import app.smack.DesktopStatusListIq;
import app.smack.FromToPair;
import app.smack.GroupFrequencyRequest;
import app.smack.OfflineTrustDeviceIq;
import app.smack.OtherServersStatusRequest;
import app.smack.PhoneNumberChangeIQ;
import app.smack.QueryExternalAppsIQ;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.AppContextHolder;
import event.DesktopStatusChangedEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import crypto.Md5Utils;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Function;
import observer.ResultObserver;
import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;

public class AppConfigManager {
    private static AppLoginDBHelper loginDBHelper;
    private boolean signUpMode;
    private CAData caData;
    private RequestSignUpResult signUpResult;
    private ResetPwdData resetPwdData;
    private boolean resetPwdMode;
    private LoginConfig loginConfig;
    private EnterpriseConfig enterpriseConfig;
    String pendingValue;
    private String uuid;
    private volatile ConcurrentHashMap<String, String> serverStatusMap;
    private boolean initialized = false;
    private ArrayList<AccountInfo> accountInfos = new ArrayList<>();
    private HashMap<String, List<GroupSpeakBean>> groupSpeakListMap = new HashMap<>();
    private int count = 0;
    long lastTime = 0L;
    public boolean isMasterDevice = false;
    private String serverUrl = "https://203.0.113.10:8443/myb";
    private boolean serverUrlChanged = false;
    private boolean waitingForScan = false;
    private Uri scannedUri = null;
    private boolean deviceInfoRestored = false;
    private ReadOnlyInfo readOnlyInfo = null;
    private HashMap<String, String> extraConfigMap = new HashMap<>();
    public boolean needRelogin = false;
    public boolean needResync = false;
    @NonNull
    private ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> bundServers = new ConcurrentHashMap<>();
    public String currentTag = "";
    private boolean firstLaunch = true;
    public boolean desktopOnline = false;
    private HashMap<String, Akeychat.DesktopStatusInfo> desktopStatusInfoMap = new HashMap<>();
    private List<Akeychat.DesktopStatusInfo> desktopStatusInfos = new ArrayList<>();
    private Context context;

    public boolean readOnlyFuncIsOpean() {
        if (readOnlyInfo == null) {
            return false;
        }
        boolean status = readOnlyInfo.isFunc_open();
        return status;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfigMarker {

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
                .map(AppConfigManager::extractOfflineTrustDeviceResponse);
    }

    public void openABKeyLockSwitch() {
        setLockMode(0);
        setPatternUnlockCode("");
        savePatternLockState(true);
    }

    public void openPatternLockSwitch(String code) {
        setPatternUnlockCode(code);
        setLockMode(1);
        savePatternLockState(true);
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
                .flatMap(AppConfigManager::parseExternalAppStanza)
                .map(externalApplicationsResponse -> buildExternalAppList(context,hasAdminEntrance,externalApplicationsResponse))
                .flatMap(categoryArrayList->prependApprovalList(context,categoryArrayList))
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
        GroupFrequencyRequest groupFrequencyRequest = new GroupFrequencyRequest(groups);
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(
                groupFrequencyRequest.getStanzaId()));
        try {
            connection.sendStanza(groupFrequencyRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("AppConfigManager", "encounter excp(fail) when reset group sign .");
            return;
        }

        try {
            GroupFrequencyRequest groupFrequencyResponse = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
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

        }

    }

    public void queryMasterDevice() {
        XMPPConnectionManager.Companion.getInstance().
                sendIQWithRx(new CurrentTrustDeviceTypeIq())
                .map(AppConfigManager::extractCurrentTrustDeviceTypeResponse)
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
        PhoneNumberChangeIQ phoneNumberChangeIQ = new PhoneNumberChangeIQ(UserManager.getIQFromTo(), old, newOne);
        return XMPPConnectionManager.Companion.getInstance().sendIQWithRx(phoneNumberChangeIQ).map(AppConfigManager::extractPhoneNumberChangeResponse);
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

}
