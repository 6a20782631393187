/*
 * Keeps one shared instance of the login and enterprise configuration, read from an MMKV-style key
 * store (getMMKV), the static login database helper and the chat database. loadLoginConfig fills a
 * LoginConfig from stored keys and sets encryptedMode to true. That flag later decides whether the
 * enterprise loaders decrypt each key and value and whether they save the config again in the
 * background. Workspace application protos become categories and external apps, with names and
 * icons looked up by type when the proto leaves them blank. Helpers also record password state,
 * correct the country region from the dialing code, derive a device id and set up sensitive-word
 * lists from downloaded, decrypted data.
 */
package ak.im.sdk.manager;

import ak.db.ChatDbHelper;
import ak.im.loginDB.AppLoginDBHelper;
import ak.im.module.AKExternalApp;
import ak.im.module.AKWorkspaceApplicationCategory;
import ak.im.module.AccountInfo;
import ak.im.module.BaseWorkflow;
import ak.im.module.EnterpriseConfig;
import ak.im.module.GroupSpeakBean;
import ak.im.module.LoginConfig;
import ak.im.module.QueryModel;
import ak.im.module.ReadOnlyInfo;
import ak.im.module.ReportBean;
import ak.im.module.Server;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.Log;
import ak.im.utils.TimeUtils2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import androidx.core.content.ContextCompat;

import brand.BrandConfig;
import com.alibaba.fastjson.JSON;
import com.asim.protobuf.Akeychat;
import com.view.akcsensitiveutils.AKCSensitiveUtils;
import crypto.Decryptor;
import io.reactivex.Observable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class ConfigManager {
    /**
     * Static and shared by every caller, and read without a null check by getLoginDbHelper and
     * getExtraConfigMap, so it has to be assigned before either one runs.
     */
    private static AppLoginDBHelper loginDBHelper;

    private String tempPic = "";
    private List<GroupSpeakBean> groupSpeakBeans;
    private boolean canMucAudio = true;
    private int oldAppVersion = 0;
    private int preVersionCodeForSettingDialog = 0;
    private boolean useOssHost;
    private boolean useOssHostNew;
    private String serverId;
    private String discoveryId;
    private float fontSize;
    /**
     * Stays false until loadLoginConfig sets it. While true, loadEnterpriseConfig decrypts each
     * key and value, and neither enterprise loader schedules its background save.
     */
    private boolean encryptedMode = false;
    private Context context;

    private volatile ConcurrentHashMap<String, String> serverStatusMap;
    private ChatDbHelper dbHelper;
    /**
     * -1 means the hash has not been computed yet. An id whose hashCode is really -1 is therefore
     * hashed again on every call.
     */
    private int deviceIdHash = -1;
    private HashMap<String, List<GroupSpeakBean>> groupSpeakListMap = new HashMap<>();

    /**
     * Set only by savePwdState when the result is positive, then written to the login database.
     */
    private transient long pwdSetDate;
    private int groupChatMessageStoreDay = -1;
    private transient int pwdSaveCount = -1;
    private boolean pwdSet = false;
    private boolean supportBurnFeature = true;
    private boolean fixedTopChat = false;
    private Uri avatarUri = null;
    private boolean dataLoaded = false;
    public AccountInfo currentAccount = null;
    private ReadOnlyInfo roInfo = null;
    private LoginConfig loginConfig;
    private EnterpriseConfig enterpriseConfig;
    private String currentMd5Pwd;
    private String deviceId;
    private boolean hadGotoNotifyWebForSip = false;
    private boolean sign = false;
    private boolean supportCustomService = true;
    private String deleteRootFlagKey = "hadDeleteRootNew150";
    private HashMap<String, String> settingsCache = new HashMap<>();
    private int userVisibleDay = -1;
    private boolean userVisibleEnabled = false;
    private String blacklistEnterpriseKey;
    private String cachedDeviceKey;
    private boolean closePushWhenDesktopActive = true;
    private boolean blacklistChanged = false;
    public boolean autoLogin = false;
    private Akeychat.QRCodeShareInfo qrcodeShareInfo;
    private String countryCode;
    private String extraLicense;
    private Akeychat.LicenseInfo licenseInfo;
    /**
     * Keyed by the decimal string of the category id, for example 42 becomes "42". While the map
     * is null, getCategoryById returns null.
     */
    HashMap<String, AKWorkspaceApplicationCategory> categoriesById;
    String boxMasterName;
    String boxRoot;
    private String idSwitch;
    private long boxRootId;
    /**
     * Despite the name, each value is the blacklistHash sum recorded for an account, which
     * isBlacklistChanged compares with the current sum.
     */
    HashMap<String, Long> blackListTimestamps = new HashMap<>();
    @Deprecated
    private SharedPreferences oldDataPrefs;
    /**
     * Handles two word lists the same way: report words and mark-tag words. A list is downloaded
     * and decrypted with the surveillance key and IV only when its check is enabled and the bean
     * has no cached words. Cached or freshly fetched words are then passed to AKCSensitiveUtils.
     * Report words are also gated by supportSurveillance. Returns true only when at least one list
     * was newly fetched; exceptions from the download propagate to the caller.
     */
    private Boolean checkAndReportSensitive(ReportBean reportBean) throws Exception {
        ReportBean.markTagAndReport reportTag = reportBean.getMarkTagAndReport();
        boolean needUpdateInfo = false;
        if(needCheckSensitive()){
            if(TextUtils.isEmpty(reportTag.getReportWord())){
                // An empty download result leaves the bean and needUpdateInfo unchanged, so the
                // next call tries again.
                String surveillance = downloadAndDecrypt(reportTag.getReportMgcFromUrl(), AKCAppConfiguration.instance.getSurveillanceKey1(), AKCAppConfiguration.instance.getSurveillanceIv1());
                if(!TextUtils.isEmpty(surveillance)){
                    reportTag.setReportWord(surveillance);
                    needUpdateInfo = true;
                }
            }
            if(!TextUtils.isEmpty(reportTag.getReportWord())){
                if(AKCAppConfiguration.instance.supportSurveillance()){
                    // Report words are registered under "unset" with the value 1; mark words below
                    // use "mark" with 0.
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
        // Writing the bean back as JSON stores the fetched words, so later calls find them cached
        // and skip the download.
        if(needUpdateInfo){
            updateSimpleData("simple_report_bean",JSON.toJSONString(reportBean));
        }
        return needUpdateInfo;
    }
    /**
     * Corrects the stored region to match the dialing code; an empty code or region leaves the
     * account untouched. Example: code "1" with region "GB" becomes "CA" when the name matches
     * either compared Canada name, and "US" otherwise. Codes 852 and 86 force "HK" and "CN".
     */
    private void fixRegionForAccount(AccountInfo info){
        String region = info.getCountryRegion();
        String code = info.getCountryCode();
        String name = info.getCountryName();
        Log.i("AppConfigManager","fixRegionForAccount "+region+","+code);
        if(code.isEmpty() || region.isEmpty())
            return;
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
            // Each row holds the dialing code at index 1 and the region at index 2. Only the first
            // row whose code matches is used, because of the break.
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
     * Stores the result code in every case. A result of 0 also clears the password held in shared
     * preferences, and a positive result records the current corrected time as the set date. The
     * pwdState argument is returned unchanged.
     */
    private Long savePwdState(int result, Long pwdState) throws Exception {
        setPwdSaveValidDate(result);
        if(result == 0){
            clearPwdInSharedPref();
        }
        getLoginDbHelper().putInt("123sdffds",result);
        if(result > 0){
            setPwdSetDate(TimeUtils2.getRightTime());
            getLoginDbHelper().putLong("1AD-23-S12",pwdSetDate);
        }
        return pwdState;
    }
    /**
     * Returns null for a null proto. Otherwise it builds the app from the proto fields, where the
     * name and icon come from getAppName and getAppIconUrl with their type-based fallbacks,
     * registers it, marks workflow apps with their own id and adds the app to the given category.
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
     * Rebuilds enterpriseConfig from the enterprise map held by the login database, decrypting
     * both key and value when encryptedMode is on.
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
        if (!encryptedMode) {
            // A zero-delay timer on the io scheduler runs the save off the calling thread. The
            // returned disposable is not kept, which is why CheckResult is suppressed.
            Observable.timer(0, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.io()).subscribe(sr -> saveEnterpriseConfigOnComplete(sr));
        }
    }
    /**
     * Reuses the cached category with the same id and only refreshes its name and priority, so
     * repeated syncs do not create duplicates. New categories are registered with putCategory.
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
    /**
     * The in-memory code goes through the same encoding that saveCountryCode writes, so a missing
     * key is decrypted on the same path as a stored value.
     */
    private String loadCountryCode() {
        String def = this.countryCode;
        String actualDef = encodeServerData(def);
        String encryptedData = getMMKV().getString("60f3e77a22b1fcc3103835127f2f4f4f", actualDef);
        return decryptedContent(encryptedData);
    }
    /**
     * Sorts in place, newest loginTime first. Swaps happen only on a strictly smaller time, so
     * equal times keep their order. Example: times 5, 9, 7 become 9, 5, 7 and then 9, 7, 5 in the
     * first pass, and the second pass changes nothing. Lists of size 0 or 1 are left as they are.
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
     * Adds up each word's hashCode as a long, so the result does not depend on order. An empty
     * list gives 0, and a duplicate word counts twice.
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
    /**
     * Created lazily from the shared database helper on first use and then reused.
     */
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
     * Returns the cached id when there is one. With media read permission (READ_MEDIA_IMAGES from
     * API 33, READ_EXTERNAL_STORAGE before that), restoreDeInfo gets a chance to fill deviceId
     * first. Otherwise both branches below end with a name-based UUID built from the ANDROID_ID
     * bytes, so the same ANDROID_ID always gives the same id, and the result is cached.
     */
    private String getDeviceId() {
        // If there is already an ID saved,简单返回
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES:Manifest.permission.READ_EXTERNAL_STORAGE;
        if(ContextCompat.checkSelfPermission(context,permission)== PackageManager.PERMISSION_GRANTED){
            Log.i("AppConfigManager","current  have read permission,try restore device info");
            restoreDeInfo();
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
        }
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
            // UTF-8 is a charset every Java runtime must support, so this wrap only satisfies the
            // checked exception.
            throw new RuntimeException(e);
        }
        String id = uniqueId.toString();
        uuid = id;
        deviceId = uuid;
        return uuid;
    }
    /**
     * Prefers the stored MD5. If it is missing, the password moves from the 2.0+ encrypted key, or
     * failing that from the older plain "password" key, and the key it was read from is cleared.
     * The password is then hashed. The hash is only returned, so storing it is up to the caller.
     */
    private String loadPwdMd5() {
        String md5 = getMMKV().getString("c3a48f229e79c40c",null);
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
    /**
     * Synchronized on the instance, like getLoginDbHelper and getCategoryById.
     */
    private synchronized HashMap<String, String> getExtraConfigMap() {
        return loginDBHelper.getAllEnterpriseMap();
    }
    private String loadPhone() {
        String encrypted = getMMKV().getString("0a6cee4f7ecb1d0c",null);
        String phoneFromMMKv = decryptedContent(encrypted);
        return phoneFromMMKv;
    }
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
    /**
     * Wraps the configured stats host with an https scheme and a trailing slash.
     */
    public static String getCountServerURL(){
        return "https://"+ AKCAppConfiguration.instance.stats()+"/";
    }
    public static ConfigManager getInstance() {
        return InstanceHolder.instance;
    }
    /**
     * Holder idiom: the instance is created on the first getInstance call, and Java class
     * initialisation makes that creation happen once across threads.
     */
    private static class InstanceHolder {
        static ConfigManager instance = new ConfigManager();
    }
    public static void goToSetting(Context context){
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        context.startActivity(intent);
    }

    private synchronized AppLoginDBHelper getLoginDbHelper() {
        return ConfigManager.loginDBHelper;
    }
    private void saveCountryCode(String newCountryCode) {
        String encrypted = encodeServerData(newCountryCode);
        getMMKV().putString("60f3e77a22b1fcc3103835127f2f4f4f",encrypted).commit();
    }
    private Akeychat.LicenseInfo getLicenseInfo() {
        return this.licenseInfo;
    }
    /**
     * Builds one OR query over the key column; for example, keys a and b give "WHERE key='a' or
     * key='b'". Keys must not be empty: with none, the WHERE clause has no condition. Rows are
     * mapped by readSyncKeyValueModel.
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
        List<QueryModel<String,String>> dataList = getDbHelper().queryForList((cursor, index) -> readSyncKeyValueModel(cursor,index),builder.toString(),null);
        return dataList;
    }
    /**
     * An account with no recorded sum always counts as changed. This method only compares and
     * never updates blackListTimestamps.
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
     * Returns 0 when no id is available. Otherwise the id's hashCode is computed once and kept in
     * deviceIdHash.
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
     * Sets encryptedMode first, so enterprise loading that runs later decrypts its entries. Unlike
     * loadLoginKey and loadPwdMd5, the login key, username and MD5 password are taken here exactly
     * as stored. prepareServerLoad runs before the server string is read and parsed, and the
     * config is left marked incomplete.
     */
    private synchronized void loadLoginConfig() {
        loginConfig = new LoginConfig();
        encryptedMode = true;
        loginConfig.setUserNameVersion(2);
        loginConfig.setLoginKey(getMMKV().getString("25924daa3e3520b2d5fd84f72ff05fbb", null));
        // phones are stored with the new encryption when flagged or in the "pro" flavor
        boolean newEncryptedPhone = getMMKV().getBoolean("NEW_ENCR_PHONE", false) || BrandConfig.isFlavor("pro");
        String encryptedPhone = getMMKV().getString("0a6cee4f7ecb1d0c", null);
        loginConfig.setPhone(newEncryptedPhone ? decryptPhone(encryptedPhone) : Decryptor.decrypt("PHONE_DECRYPT_KEY", encryptedPhone));
        loginConfig.setLoginCategory(getMMKV().getInt("4eef1db24e30556f9efc3673b4535ba8", BrandConfig.getDefaultLoginCategory()));
        loginConfig.setCountryCode(loadCountryCode());
        loginConfig.setCountryName(getMMKV().getString("new_country_name", ""));
        loginConfig.setCountryRegion(getMMKV().getString("new_country_region", ""));
        prepareServerLoad();
        Server server = Server.loads(getLoginDbHelper().getString("c3efa684ec28a6ccfc9ca0a1f855c479", null));
        String username = getMMKV().getString("11c7fdb5492dca76", null);
        Log.i("AppConfigManager", "load newName is " + username);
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
        loginConfig.setEncryptedPassword(getMMKV().getString("029df93e5291c4e4", null));
        loginConfig.setUuid(uuid);
        loginConfig.setCollect_log(getMMKV().getString("collect_log", null));
        loginConfig.setReSendCollectLogNotice(getMMKV().getString("resend_collect_log_notice", null));
        loginConfig.setComplete(false);
        loginConfig.setToken(getMMKV().getBoolean("is_login_by_token", false));
    }
    private void saveCountryName(String newCountryName) {
        getMMKV().putString("new_country_name",newCountryName).commit();
    }
    /**
     * An explicit icon URL in the proto wins. Otherwise the icon comes from the channel, workflow
     * or bot with the same id. A proto without a type, an unknown type or a missing workflow gives
     * an empty string.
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
     * Same order as getAppIconUrl: no type gives an empty string, then an explicit name wins, then
     * the name of the bot, channel or workflow with the same id is used.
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
        getMMKV().putString("029df93e5291c4e4",password).commit();
    }
    /**
     * Finds this process by matching its pid among the running processes, and returns null when
     * none matches.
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
    /**
     * True for either of the two flavors.
     */
    public static boolean isAsim(){
        return BrandConfig.isFlavor("ansimixin") || BrandConfig.isFlavor("enterprise");
    }
    /**
     * The license is checked first, so getLicenseInfo is never dereferenced while the license is
     * invalid; an invalid license means false.
     */
    public static boolean isSupportBot(){
        if(!ConfigManager.getInstance().isLicenseValid()){
            Log.w("AppConfigManager","b info is invalidity");
            return false;
        }
        return ConfigManager.getInstance().getLicenseInfo().getSwitch().getBotSwitch();
    }
    public static boolean isSupportChannel(){
        if(!ConfigManager.getInstance().isLicenseValid()){
            Log.w("AppConfigManager","c info is invalidity");
            return false;
        }
        return ConfigManager.getInstance().getLicenseInfo().getSwitch().getChannelSwitch();
    }
    /**
     * Without a server, push is reported as unsupported, and the same holds for SMS and
     * registration below.
     */
    public static boolean isSupportPush(){
        Server server = ConfigManager.getInstance().getServer();
        if(server == null)
            return false;
        return server.isSupportPushMsg();
    }
    public static boolean isSupportSmsService(){
        Server server = ConfigManager.getInstance().getServer();
        return server != null && server.isSupportSmsMsg();
    }
    public static boolean isSupportRegisterUser(){
        Server server = ConfigManager.getInstance().getServer();
        if(server == null)
            return false;
        return server.isSupportRegisterUser();
    }
    /**
     * Same flow as loadEnterpriseConfig but with no decryption step, and it uses a different save
     * callback when encryptedMode is off.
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
            Observable.timer(0, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.io()).subscribe(sr -> saveEnterprisePlainOnComplete(sr));
        }
    }
}
