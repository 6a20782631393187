package ak.im.sdk.manager;

import ak.im.module.AKExternalApp;
import ak.im.module.GroupSpeakBean;
import ak.im.module.PrivacyConfig;
import ak.im.module.QueryModel;
import ak.im.module.ReadOnlyInfo;
import ak.im.module.ReportBean;
import ak.im.module.SecurityConfig;
import ak.im.module.SupportTranslateLanInfo;
import ak.im.module.UpdateBean;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.EventBusHelper;
import ak.im.utils.TimeUtils2;
import app.smack.LicenseInfoIQ;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import codec.Base64Codec;
import event.LicenseInfoLoadedEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import observer.ResultObserver;
import org.jivesoftware.smack.packet.Stanza;

public class ConfigManager {
    /**
     * transient keeps this field out of Java serialization of the manager.
     */
    private transient long lastSyncTime;

    private long lastCheckTime;

    private boolean signUp = false;

    private HashMap<String, String> settingsCache = new HashMap<>();

    private PrivacyConfig privacyConfig;
    private SecurityConfig securityConfig;

    private List<GroupSpeakBean> groupSpeakBeans;

    HashMap<String, AKExternalApp> externalApps;
    /**
     * This map is initialized at declaration and is never null.
     */
    @NonNull
    private ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> bundServers = new ConcurrentHashMap<>();

    private List<String> sensitiveWords;

    /**
     * Both collections start non-null, although the loaders still check for null before clearing.
     */
    private List<String> sensitiveWords2 = new ArrayList<>();
    private HashSet<Integer> sensitivesMapping = new HashSet<>();


    private Akeychat.LicenseInfo licenseInfo;

    private List<Akeychat.ServerArea> serverAreas;

    /**
     * This is set from the stored feedback_map_show_pop value during loadSimpleData.
     */
    boolean feedbackMapHadUnRead = false;
    long feedbackMapLastTime = 0L;

    private boolean apiLimitDownload = false;
    private boolean trafficLimitDownload = false;

    private boolean initialized = false;

    /**
     * This stays null until a read-only value has been applied.
     */
    private ReadOnlyInfo readOnlyInfo = null;

    private int retryCount = 0;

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
                .map(stanza -> passThroughStanza(stanza))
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
        if (!ConfigManager.getInstance().isSupportABKey()) {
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
}
