package ak.im.sdk.manager;

import ak.application.AKApplication;
import ak.im.module.ReadOnlyInfo;
import ak.im.module.ReportBean;
import ak.im.module.SupportTranslateLanInfo;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.Log;
import ak.im.utils.EventBusHelper;

import app.AppContextHolder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.ProtocolStringList;
import com.view.akcsensitiveutils.AKCSensitiveUtils;

import codec.Base64Codec;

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
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import ak.im.handler.BackgroundTask;

/**
 * Holds the server-driven global switches and limits. Every value applied from a sync is also
 * written to simple data storage under its own key.
 */
public class AppConfigManager {

    private static final String TAG = "AppConfigManager";

    private boolean allowAutoAddFriend;
    private List<String> sensitiveWords;
    private String jgLicense;
    private List<Akeychat.ServerArea> serverAreas;
    private boolean hadOpenRead;
    private volatile ConcurrentHashMap<String, String> serverStatusMap;
    private boolean showNumberToFriendBySystem = false;
    private boolean allowShowNumberToFriend = false;
    private boolean searchUserByPhoneSystem = true;
    private boolean allowSearchUserByPhoneDefined = false;
    /**
     * This defaults to true, which decides whether the first sync that turns plain mode off counts
     * as a transition.
     */
    private boolean supportPlainMode = true;
    private boolean showGroupCount = true;
    private boolean supportNews = false;
    private boolean feedBackMaster = false;
    private boolean hadSetFeedBackMaster = false;
    private ReadOnlyInfo readOnlyInfo = null;
    /**
     * This stays at -1 until a silent mode value arrives from the server.
     */
    private int serverMode = -1;
    private List<String> sensitiveWords2 = new ArrayList<>();
    private HashSet<Integer> sensitivesMapping = new HashSet<>();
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
                boolean flag = updateSimpleData("V09SS1NQQUNF",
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
            setPendingUnitId(resp.getJgLicense().getLicense());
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
                boolean flag = updateSimpleData("8b78b60213c2c57c",array.toJSONString());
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
                boolean flag = updateSimpleData("fa26fbc6fe813982",array.toJSONString());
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
                boolean flag = updateSimpleData("731f64cb0c528250",array.toJSONString());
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
                    boolean flag = updateSimpleData("simple_server_areas",Base64Codec.encodeBytes(baos.toByteArray()));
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
                    showMessageDialog("您已经成为盒主，可在APP上管理盒子成员");
                EventBusHelper.sendEvent(new BecomeBoxMasterEvent());
            } else if (UserManager.getInstance().getUserMe().getName().equals(getBoxMasterName()) && !masterName.equals(UserManager.getInstance().getUserMe().getName())) {
                showMessageDialog("您已经被取消盒主身份");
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



}
