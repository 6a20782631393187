package ak.im.sdk.manager;

import ak.application.AKApplication;
import ak.im.module.AccountInfo;
import ak.im.module.BoxInfoBean;
import ak.im.module.CAData;
import ak.im.module.ComplaintCodeTime;
import ak.im.module.EnterpriseConfig;
import ak.im.module.Group;
import ak.im.module.LoginConfig;
import ak.im.module.ReadOnlyInfo;
import ak.im.module.ResetPwdData;
import ak.im.module.Role;
import ak.im.module.Server;
import ak.im.module.ServerInfo;
import ak.im.module.UpdateBean;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.LocaleManager;
import ak.im.utils.ResourceUtils;
import app.smack.AiChatIq;
import app.smack.DeviceAuthListIQ;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.google.gson.Gson;
import io.reactivex.Flowable;
import io.reactivex.Observable;

import codec.Base64Codec;
import common.EmptyTextProvider;
import app.AppContextHolder;
import app.StringRes2;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import network.ApiClientBuilder;
import app.net.BoxApi;

public class AppConfigManager {
    private static final String TAG = "AppConfigManager";
    private static final String AUTH_TOKEN_KEY = "auth_token";
    private Context context;

    private String currentOssHost;
    private AtomicReference<String> accessToken;

    public volatile static boolean boxInnerConnectOpen;

    public volatile static int boxLastConnectReqCount;

    public volatile static long boxLastConnectTime;
    private boolean caLoaded;
    private CAData caData;
    private EnterpriseConfig enterpriseConfig;
    private String currentMd5Pwd;
    private String boxMasterName;
    String boxRoot;
    private long boxRootId;
    private String connectedSatelliteDeviceAddress;

    private JSONObject countryBean;
    private LoginConfig loginConfig;
    private HashMap<String, ServerInfo> currentWaitDealServerInfo = new HashMap<>();
    private ArrayList<AccountInfo> accountInfos = new ArrayList<>();
    private byte[] keyBytes = null;

    ArrayList<String> feedbackMasterReplyList = new ArrayList<>();
    long feedbackMapLastTime = 0;

    private int retryCount = 0;

    private ReadOnlyInfo readOnlyInfo = null;

    HashSet<String> blacklist = new HashSet<>();

    //数据缓存
    private HashMap<String, String> settingsCache = new HashMap<>();

    private boolean enabled = true;

    private float fontSize;
    @NonNull
    private ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> bundServers = new ConcurrentHashMap<>();

    private Akeychat.Workspace workspace;
    private String authToken = "";//缓存token

    private HashSet<Integer> sensitivesMapping = new HashSet<>();

    private long silentModeStartTime;
    private long silentModeEndTime;

    private String complaintKey = "";
    private HashMap complaintCodeTimeHashMap = new HashMap();

    private boolean oneKeyLogin = false;

    private String currentDeviceIp = "";//当前设备ip地址
    public boolean extXmppLoginRegSuccess = false;
    private HashMap<String, Akeychat.DesktopStatusInfo> desktopStatusInfoMap = new HashMap<>();
    private List<Akeychat.DesktopStatusInfo> desktopStatusInfos = new ArrayList<>();
    private int currentFeedbackCode = 0;
    private long feedbackStickTime = -1;
    String discoveryId;
    private long checkCacheTime = 0;//上次检测缓存时间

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

    private int chooseLan = 0;


    /**
     * SOURCE retention means the marker is gone after compilation and cannot be read at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfigMarker {

    }

    public void downLoadSeaweedLogin() {
        // login_background_url
        String login_background_url = getServer().getStartupPageUrl();
        // login_logo_url
        String login_logo_url = getServer().getEnterpriseLogo();
        // The background image is cached before the logo.
        cacheStartupPage(login_background_url);
        cacheStartupPage(login_logo_url);
    }


    public Observable<Akeychat.CustomerAskResponse> getAiReply(String content, String ext) {
        // The AI reply waits up to 20 seconds (20 * 1000 ms).
        return XMPPConnectionManager.Companion.getInstance().sendIQWithRx(new AiChatIq(content, ext), 20 * 1000L).map(AppConfigManager::extractCustomerAskResponse);
    }

    public Observable<Akeychat.DeviceAuthListResponse> getDeviceList() {
        return XMPPConnectionManager.Companion.getInstance().sendIQWithRx(new DeviceAuthListIQ()).map(AppConfigManager::extractDeviceAuthListResponse);
    }

    public Observable<Server> flatMapStringServerInfoTo(Observable<String> observable) {
        // A null source returns null, not an empty stream.
        if (observable == null)
            return null;
        return observable.flatMap(AppConfigManager::createDownloadObservable);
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
                result = ResourceUtils.getString(context, StringRes2.chat_set_3);
            else
                result = ResourceUtils.getString(context, StringRes2.chat_set_3) + ResourceUtils.getString(context, StringRes2.chat_set_2, chatFlag) + " >";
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
                    result = ResourceUtils.getString(context, StringRes2.chat_set_2, chat_flag > independentUserVisibleDay ? independentUserVisibleDay : chat_flag);
                } else if (chat_flag <= 0 && independentUserVisibleDay <= 0) {
                    result = ResourceUtils.getString(context, StringRes2.group_speak_no);
                } else {
                    result = ResourceUtils.getString(context, StringRes2.chat_set_2, chat_flag <= 0 ? independentUserVisibleDay : chat_flag);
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
                    result = ResourceUtils.getString(context, StringRes2.chat_set_2, chatMessageStoreDay);
                } else {
                    result = ResourceUtils.getString(context, StringRes2.group_speak_no);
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
        if (authToken == null) {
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
            data.add(ResourceUtils.getString(context, StringRes2.china_name));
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

    private volatile ConcurrentHashMap<String, String> serverStatusMap;

}
