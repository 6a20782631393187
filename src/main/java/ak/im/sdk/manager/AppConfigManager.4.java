package ak.im.sdk.manager;

import ak.im.loginDB.AppLoginDBHelper;
import ak.im.module.ChatMessage;
import ak.im.module.GroupSpeakBean;
import ak.im.module.LanResourceData;
import ak.im.module.LoginConfig;
import ak.im.module.PrivacyConfig;
import ak.im.module.QueryModel;
import ak.im.module.ReadOnlyInfo;
import ak.im.module.ReportBean;
import ak.im.module.RequestSignUpResult;
import ak.im.module.ResetPwdData;
import ak.im.module.Role;
import ak.im.module.SecurityConfig;
import ak.im.module.Server;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.uitls.AKTools;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.NtpClient;
import ak.im.utils.TimeUtils2;
import android.app.Dialog;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import com.view.akcencrypt.api.AKCEncryptWrapper;
import io.reactivex.Flowable;

import app.ActionRes;

import network.ApiClientBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于记录基础的一些配置信息
 *
 */
public class AppConfigManager {

    private static final String TAG = "AppConfigManager";

    private static AppLoginDBHelper loginDbHelper;

    private long silentModeStartTime;

    private ReportBean reportBean;

    private long silentModeEndTime;

    private String serverStatus;

    private RequestSignUpResult reqSignUpResult;

    private List<String> sensitiveWords;

    private String currentOssHost;

    private String currentOssHostNew;

    private String jgLicense;

    private Akeychat.QRCodeShareInfo lastQrCodeShareInfo;

    private List<Akeychat.ServerArea> serverAreaList;

    private List<GroupSpeakBean> groupSpeakBeans;

    private LoginConfig loginConfig ;

    private PrivacyConfig privacyConfig;

    private SecurityConfig securityConfig;

    Dialog permissionDialog;

    String serverSeatId;

    private long boxRootId;

    private String serverId;

    private String passcode;

    private volatile ConcurrentHashMap<String, String> serverStatusMap;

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

    private int serverMode = 0;

    private boolean hadSetFeedBackMaster = false;
    private boolean feedBackMaster = false;

    private int groupChatMessageStoreDay = -1;

    private transient int pwdSaveCount=-1;

    private ReadOnlyInfo readOnlyInfo=null;

    private HashMap<String,String> settingsCache=new HashMap<>();

    private boolean closePushWhenDesktopActive = true;

    @NonNull
    private ConcurrentHashMap<String,Akeychat.ServerSyncResponseV2> bundServers = new ConcurrentHashMap<>();

    @NonNull
    private ConcurrentHashMap<String,Akeychat.ServerSyncResponseV2> friendServers = new ConcurrentHashMap<>();

    private String loginCode = "";     //最近一次获取的loginCode

    private int getLoginCodeTimes = -1;

    private List<String> sensitives2 = new ArrayList<>();
    private HashSet<Integer> spanBlockList = new HashSet<>();
    JSONArray needUploadBlacklist = new JSONArray();  // 黑名单

    /**
     * 通讯录好友限制上限
     */
    private int limitNumForFriend=-1;

    private int  loginStatus = 0;

    private int  showSipNotifyTimes =-1;

    boolean openForeground = false;

    private boolean needShowMinimalDialog = true;

    String serverVersion = "";

    private boolean oneKeyLogin = false;

    public boolean debugEnabled = false;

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
                .flatMap(data -> chainResetPwdSmsCode(phone, count, data));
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
        for (String host : ActionRes.NTP_HOSTS) {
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
        for(String preUrl : downloadList) {
            if(preUrl.startsWith("https://") && url.startsWith("http://")){
                preUrl = preUrl.replace("https://","http://");
            }
            if(url.startsWith(preUrl)) {
                return new Pair<>(url.replace(preUrl,""),downloadList.indexOf(preUrl));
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
        return spanBlockList;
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

}
