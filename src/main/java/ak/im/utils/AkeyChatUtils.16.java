package ak.im.utils;

import ak.application.AKApplication;
import ak.im.module.AKTopic;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.CheckImgResult;
import ak.im.module.Group;
import ak.im.module.ImageTokenResult;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.ApprovalNotificationManger;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.AddressBookActivity;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.FolderPreviewActivity;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.NewUnStableChatActivity;
import ak.im.ui.activity.ProfileActivity;
import ak.im.ui.activity.SearchActivity;
import ak.im.ui.activity.UserInfoActivity;
import ak.im.ui.activity.VideoPreviewActivity;
import ak.im.ui.activity.WebViewActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.uitls.AKCCheckPoint;
import ak.view.AKeyDialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import crypto.Md5Utils;
import app.event.ToastEventFactory;
import ak.im.R;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import androidscheduler.AndroidSchedulers;
import autodispose.AutoDisposeConverter;
import calladapter.RxCallAdapterFactory;
import callback.AvatarCallback;
import cipher.EncryptUtils;
import converter.ResponseConverterFactory;
import observer.ResultObserver;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import scheduler.Schedulers;

public final class AkeyChatUtils {
    private static String logTag = "AkeyChatUtils";

    private static Context appContext = AKApplication.appContext;

    /**
     * The density comes from the system resources and is read once when the class loads, as are
     * the dp-to-pixel sizes below.
     */
    private static final float displayDensity = Resources.getSystem().getDisplayMetrics().density; //区域与分辨率的密度
    private static final Canvas canvas = new Canvas();
    private static int defaultRequestCode = 55;
    /**
     * Does nothing when i is null. Touching outside the dialog cancels it, and the optional
     * listener is told. btn_1 takes a photo and btn_2 picks one; both handlers receive the dialog.
     */
    public static void showDialogChooseImage(final IBaseActivity i, DialogInterface.OnCancelListener onDialogCancelListener) {
        if (null == i) {
            Log.w(logTag, "null i base");
            return;
        }
        View inflate = LayoutInflater.from(appContext).inflate(
                R.layout.shoot_pic_or_select_dialog_layout, null);
        final AKeyDialog dialog = new AKeyDialog(i.getActivity());
        if (onDialogCancelListener != null)
            dialog.setOnCancelListener(onDialogCancelListener);
        dialog.setView(inflate).setViewWidth(236).setCanceledOnTouchOutside(true).show();
        Button btn_1 = inflate.findViewById(R.id.btn_1);
        btn_1.setOnClickListener(v -> takePhotoFromDialog(i,dialog,v));

        Button btn_2 = inflate.findViewById(R.id.btn_2);
        btn_2.setOnClickListener(v -> pickPhotoFromDialog(i,dialog,v));
    }
    public static String getUnzipFolderPath(ChatMessage message) {
        if (message.getAttachment() != null) {
            message.getAttachment().isReadOnly();
        }
        // One folder per message: the cache folder of the chat partner plus the MD5 of the
        // message's unique id.
        return FileUtil.getCacheFileByWith(message.getWith()) + Md5Utils.MD5Encode(message.getUniqueId());
    }
    /**
     * The extras are passed on under the keys shown, and the screen is started with the default
     * request code.
     */
    public static void startFolderPreviewActivity(IBaseActivity i,String messageIMKey,String folderChatMessageIMKey
            ,String attachmentFilePath,String folderFilePath,boolean is_only_read) {
        Intent intent = new Intent(i.getContext(), FolderPreviewActivity.class);
        intent.putExtra("message.im.key", messageIMKey);
        intent.putExtra("folder_key", folderChatMessageIMKey);
        intent.putExtra("attachment.file.path.key",attachmentFilePath);
        intent.putExtra("folder_file_path",folderFilePath);
        intent.putExtra("only_read",is_only_read);
        launchIntentWithDefaultCode(i.getActivity(), intent);
    }
    public static void startSearchActivity(Activity activity, String from, boolean showPartnerType, String searchHint) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("search_type", from);
        intent.putExtra("EXTRA_IS_CLASSIFY", showPartnerType);
        intent.putExtra("EXTRA_SEARCH_HINT", searchHint);
        intent.putExtra("add_user", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);//Disable animation of translation
    }
    public static void startVideoPreviewActivity(Activity activity,ChatMessage cb,String filePath){
        Intent intent = new Intent();
        // The intent carries only the unique id, so the message is put into MessageManager's
        // temporary store first.
        MessageManager.addOneMsgIntoTmp(cb);
        intent.putExtra("message.im.key",cb.getUniqueId());
        intent.putExtra("attachment.file.path.key",filePath);
        intent.setClass(appContext, VideoPreviewActivity.class);
        activity.startActivity(intent);
    }
    public static void startWebActivity(String url, Activity activity, boolean showMenu) {
        // A null activity or url only logs a warning and starts nothing.
        if (activity == null || url == null) {
            Log.w(logTag, "illegal params for start article activity");
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("purpose", "ak-url");
        intent.putExtra("ak-url-k", url);
        intent.putExtra("web_forbidden_copy", showMenu);
        activity.startActivity(intent);
    }
    public static final int dp100Px = DensityUtils.dip2px(100.0F);
    private static final int dp150Px = DensityUtils.dip2px(150.0F);
    private static final int dp100PxSecondary = DensityUtils.dip2px(100.0F);
    private static final int dp240Px = DensityUtils.dip2px(240.0F);

    /**
     * Zero in either dimension is treated as 100dp so the ratio never divides by zero. With
     * density 2 (100dp = 200px, 150dp = 300px, 240dp = 480px): 400x200 gives {300, 200}, 100x400
     * gives {200, 480}, 300x400 gives {300, 400}, and 0x0 gives {200, 200}.
     */
    public static int[] calculateScaledSize(int imgWidth, int imgHeight) {
        final float imgRate;
        int adjustWidth = imgWidth == 0 ? dp100Px : imgWidth;
        int adjustHeight = imgHeight == 0 ? dp100Px : imgHeight;
        // width/height -> X/max; X = width*max/height
        imgRate = 1.0F * adjustWidth / adjustHeight;
        // Wide images get a width of 150dp or 100dp, and their height never drops below 100dp.
        if (imgRate > 1) {
            adjustWidth = adjustWidth > dp100Px ? dp150Px : dp100Px;
            adjustHeight = (int) (adjustWidth / imgRate);
            adjustHeight = adjustHeight > dp100PxSecondary ? adjustHeight : dp100PxSecondary;
        } else if (imgRate < 0.5) {
            adjustHeight = adjustHeight > dp100PxSecondary ? dp240Px : dp100PxSecondary;
            adjustWidth = (int) (dp240Px * imgRate);
            adjustWidth = adjustWidth > dp100Px ? adjustWidth : dp100Px;
        } else {
            adjustWidth = adjustWidth > dp100Px ? dp150Px : dp100Px;
            adjustHeight = (int) (adjustWidth / imgRate);
        }
        return new int[]{adjustWidth, adjustHeight};
    }

    /**
     * Shows a progress dialog, then decodes the bitmap on an IO thread. The result is handed to
     * the subscriber on the main thread.
     */
    public static void recogniseQRCode(Bitmap imgBitmap, IBaseActivity i, Activity activity) {
        i.showPGDialog(null, ResourceHelper.getStrByResId(R.string.recognising_qr__code));
        QrCodeReader.readQRCodeInfoFromBitmapByRX(imgBitmap)
                .flatMap(text -> flattenQrCodeDataCopy(text)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(generateUGCHandleSubscriber(i,activity,false,null));
    }
    public static void openFile(Activity activity, String filePath){
        openFile(activity,filePath,null);
    }
    /**
     * Starts the address book for a result with request code 16. The hint is added only when it is
     * non-null.
     */
    public static void startSelectUserActivity(IBaseActivity i, ArrayList<String> users_filtered,
                                               boolean can_select_but_add_list, int maxCount,
                                               String hint_prfix) {
        Intent intent = new Intent();
        intent.setClass(appContext, AddressBookActivity.class);
        intent.putExtra("purpose","select_any_users");
        intent.putExtra("radioMode", can_select_but_add_list);
        intent.putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER", true);
        intent.putExtra("EXTRA_INT_MAX_COUNT", maxCount);
        // When hint_prfix is null, no hint extra is set at all.
        if (hint_prfix != null)
            intent.putExtra("hint_prefix", hint_prfix);
        intent.putStringArrayListExtra("forbidden_list", users_filtered);
        startActivityForResult2(i.getActivity(),intent,16);
    }
    public static void openFile(Activity activity, String filePath, String fileName){
        openFile(activity,filePath,null,fileName);
    }
    public static String getLan(){
        return getLan(false);
    }
    public static void startUserInfoActivity(Activity activity, String user_jid, int mode, String user_name) {
        // A null activity or an empty jid only logs a warning.
        if (activity == null || TextUtils.isEmpty(user_jid)) {
            Log.w(logTag, "illegal params:" + user_jid);
            return;
        }
        // The current user gets ProfileActivity, and no extras are passed to it.
        if (UserManager.getInstance().isUserMebyJID(user_jid)) {
            activity.startActivity(new Intent(activity, ProfileActivity.class));
        } else {
            Intent intent = new Intent(activity, UserInfoActivity.class);
            intent.putExtra("aim_user", user_jid);
            intent.putExtra("group_mode", mode);
            intent.putExtra("group_name_key", user_name);
            intent.setClass(appContext, UserInfoActivity.class);
            activity.startActivity(intent);
        }
    }

    @SuppressLint("CheckResult")
    @TargetApi(16)
    public static void startSelectImageActivity(IBaseActivity i, String from) {
        startSelectImageActivity(i, from, -1);
    }

    /**
     * With useAppServer, the baseUrl argument is ignored. The URL is rebuilt from the configured
     * scheme, host and port, and the access token is attached. Otherwise the given baseUrl is used
     * without a token. Retrofit rejects a base URL that does not end in "/".
     */
    public static Retrofit baseApi(boolean useAppServer, String baseUrl) {
        String appSrvHost = AppConfigManager.getInstance().getServer().getAppSrvHost();
        int appSrvPort = AppConfigManager.getInstance().getServer().getAppSrvPort();
        OkHttpClient.Builder okHttpClientBuilder;
        if (useAppServer) {
            baseUrl = AppConfigManager.getInstance().getServer().getSvrUrltype() + appSrvHost + ":" + appSrvPort + "/";
            okHttpClientBuilder = HttpURLTools.getOkHttpClientBuilder(baseUrl, AppConfigManager.getInstance().getAccessToken(), false);
        } else {
            okHttpClientBuilder = HttpURLTools.getOkHttpClientBuilder(baseUrl, null, false);
        }
        TimeUnit unit = TimeUnit.MILLISECONDS;
        // Connect, read and write each time out after 5 seconds.
        OkHttpClient client = okHttpClientBuilder.connectTimeout(5000L, unit).readTimeout(5000L, unit).writeTimeout(5000L, unit)
                .build();
        return new Retrofit.Builder().baseUrl(baseUrl).client(client).addCallAdapterFactory(RxCallAdapterFactory.create())
                .addConverterFactory(ResponseConverterFactory.create()).build();
    }

    /**
     * Same client settings as baseApi without the app server. The URL is used as given, with no
     * access token, so it must end in "/" for Retrofit.
     */
    public static Retrofit boxtalkBaseApi(String baseUrl) {
        OkHttpClient.Builder okHttpClientBuilder = HttpURLTools.getOkHttpClientBuilder(baseUrl, null, false);
        TimeUnit unit = TimeUnit.MILLISECONDS;
        OkHttpClient client = okHttpClientBuilder.connectTimeout(5000L, unit).readTimeout(5000L, unit).writeTimeout(5000L, unit)
                .build();
        return new Retrofit.Builder().baseUrl(baseUrl).client(client).addCallAdapterFactory(RxCallAdapterFactory.create())
                .addConverterFactory(ResponseConverterFactory.create()).build();
    }

    /**
     * Calls cb with true only when the second request reports at least one match. A null or blank
     * single name is answered with false before any request. A failure while reading the names is
     * logged, and the check still goes ahead.
     */
    public static void checkNickName(AutoDisposeConverter<ImageTokenResult> atd, AutoDisposeConverter<CheckImgResult> ugcATD, final JSONArray user_names, final String DEFAULT_DICT, Object user_or_group, final boolean current_if_error, final AvatarCallback<Boolean, String> cb) {
        try {
            if (user_names.size() == 1) {
                String username = user_names.getString(0);
                Log.debug(logTag,"checkNickName:"+username+"****");
                if (username == null) {
                    cb.invoke(false);
                    return;
                }
                    if (TextUtils.isEmpty(username.trim())) {
                    cb.invoke(false);
                    return;
                }
            }
        }catch (Exception e){
            Log.e(logTag, "checkNickName failed,e:" + e.getMessage());
            AkeyChatUtils.logException(e);
        }
        // If building the parameters throws, param is still sent with whatever fields were already
        // set.
        JSONObject param = new JSONObject();
        try {
            String enterpriseId = AppConfigManager.getInstance().getServer().getEnterpriseId();
            User me = UserManager.getInstance().getUserMe();
            param.put("api", "sensitiveWordsDetector");
            param.put("tenant", "mx_mx");
            param.put("textList", user_names);
            param.put("dict", "mx_check_words");
            param.put("triggerUser", AppConfigManager.getInstance().getUsername());
            param.put("triggerTenant", "mx_" + enterpriseId);
            param.put("scene", DEFAULT_DICT);
            JSONObject args = new JSONObject();
            args.put("triggerUserAKeyId", me.getAkeyId());
            // Both phone numbers are encrypted with the same key and IV pair, fetched once for
            // this request.
            byte[] rawKey = AKeyManager.getInstance().getSensitiveKey(AKCAppConfiguration.instance.getSurveillanceKey4());
            byte[] raw_iv = AKeyManager.getInstance().getSensitiveVi(AKCAppConfiguration.instance.getSurveillanceIv4());
            args.put("triggerUserPhone", EncryptUtils.encrypt(me.getPhone(), rawKey, raw_iv));
            // Target fields start as empty strings so the keys are always present. A User target
            // fills the user fields, a Group target fills only the group fields, and any other
            // object leaves them all empty.
            args.put("targetUserPhone", "");
            args.put("targetUserAKeyId", "");
            args.put("targetUserName", "");
            args.put("targetGroupAKeyId", "");
            args.put("targetGroupName", "");
            if(user_or_group instanceof User){
                User targetUser = (User) user_or_group;
                args.put("targetUserPhone", EncryptUtils.encrypt(targetUser.getPhone(), rawKey, raw_iv));
                args.put("targetUserAKeyId", targetUser.getAkeyId());
                args.put("targetUserName", targetUser.getName());
            }else if(user_or_group instanceof Group){
                Group g = (Group)user_or_group;
                args.put("targetGroupAKeyId",g.getAkeyId());
                args.put("targetGroupName",g.getName());
            }
            args.put("triggerType", "app");
            param.put("sceneArgs", args);
        }catch (Exception e){
            AkeyChatUtils.logException(e);
        }
        String base="nickname";
        // There are two steps. First a token is fetched; only a return code of 0 leads to the
        // actual name check, and any other code or error answers false.
        getCheckApiToken(base, param.toJSONString(),current_if_error).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .as(atd).subscribe(new ResultObserver<ImageTokenResult>() {
            @Override
            public void onNext(ImageTokenResult itr) {
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                    put("t", "0");
                    put("res", "" + itr.getReturn_code());
                    put("tex", itr.getDescription());
                }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_Text_RECOGNITION.getValue());
                try {
                    if (itr.getReturn_code() == 0) {
                        checkNickName(itr, param.toJSONString(),current_if_error).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(ugcATD).subscribe(new ResultObserver<CheckImgResult>() {
                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                cb.invoke(false);
                                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                                    put("t", "1");
                                    put("res", "-2");
                                    put("tex", e.getMessage());
                                }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_Text_RECOGNITION.getValue());
                            }

                            @Override
                            public void onNext(CheckImgResult ugcImgResult) {
                                // A null data object or a null or empty match array counts as no
                                // match.
                                boolean matched = (ugcImgResult.getData() != null && ugcImgResult.getData().getMatch() != null && ugcImgResult.getData().getMatch().length > 0);
                                if (!matched) {
                                    String resultString = JSON.toJSONString(ugcImgResult);
                                    Log.i(logTag, "checkNickName failed:" + resultString);
                                }
                                cb.invoke(matched);
                                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                                    put("t", "1");
                                    // When a match is found, -1 is logged in place of the server
                                    // code.
                                    put("res", matched ? "-1" : "" + ugcImgResult.getCode());
                                    put("tex", ugcImgResult.getMessage());
                                    put("msg",DEFAULT_DICT);
                                }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_Text_RECOGNITION.getValue());
                            }
                        });
                    } else {
                        String resultString = JSON.toJSONString(itr);
                        Log.i(logTag, "getCheckApiToken failed:" + resultString);
                        cb.invoke(false);
                    }
                } catch (Exception ex) {
                    // An exception thrown here is logged, and cb is not called for it.
                    AkeyChatUtils.logException(ex);
                }
            }

            @Override
            public void onError(Throwable e) {
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                    put("t", "0");
                    put("res", "-1");
                    put("tex", e.getMessage());
                }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_Text_RECOGNITION.getValue());
                e.printStackTrace();
                cb.invoke(false);
            }
        });
    }
    /**
     * Returns 0 on success and -1 on an IOException. Other exceptions are not caught here.
     */
    public static int unzipFolderArchive(ChatMessage message) {
        Attachment attachment = message.getAttachment();
        try {
            String base = getUnzipFolderPath(message);
            // Any earlier extraction is deleted first so that files from it cannot mix with the
            // new content.
            if (FileUtil.checkPathValid(base))FileUtil.deleteFile(base);
            ZipUtils.unZipFile(attachment.getSrcUri(), base);
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }
    /**
     * Opens the screen for session_type. A session type not listed here launches nothing.
     */
    public static void startChatActivity(Activity activity, String sessionWith, ChatMessage cb, String session_type, AKTopic akTopic, String extra_source, ArrayList<ChatMessage> chatMessagesIMKeyArray) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("message.im.key.array", chatMessagesIMKeyArray);
        // The waiting transmit list is cleared before any check, so it is cleared even when no
        // screen opens.
        MessageManager.getInstance().clearWaitingTransmitList();
        if ("single".equals(session_type) || "unstable".equals(session_type)) {
            // Single and unstable sessions open only for a known contact or for the current user;
            // otherwise this returns silently.
            if (!UserManager.getInstance().contactersContainsKey(sessionWith) && !UserManager.getInstance().isUserMebyJID(sessionWith)) {
                return;
            }
            if ("single".equals(session_type)) {
                intent.setClass(appContext, ChatActivity.class);
                intent.putExtra("message.prop.chattype", "single");
                intent.putExtra("purpose",extra_source);
                intent.putExtra("aim_user", sessionWith);
                if (cb != null) {
                    // The message is registered with MessageManager before the assistant-file
                    // check, so it stays registered even when that check stops the launch.
                    MessageManager.addOneMsgIntoTmp(cb);
                    intent.putExtra("message.im.key", cb);
                    if (isAKeyAssistant(cb.getWith()) && "file".equals(cb.getType())) {
                        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.file_can_not_sendto_customeservice));
                        return;
                    }
                }
                intent.putExtra("start_mode_key", AKeyManager.isSecurity());
                // A topic is passed on when given; CLEAR_TOP is added only when there is no topic.
                if (akTopic != null)
                    intent.putExtra("topic",akTopic.topic);
                else
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);//Disable animation of translation
            } else if ("unstable".equals(session_type)) {
                intent.setClass(appContext, NewUnStableChatActivity.class);
                intent.putExtra("message.prop.chattype", "unstable");
                String owner = UserManager.getInstance().getUserMe().getJID();
                intent.putExtra("unstable.key", UnstableChatManager.getIntance().getUnstableChatOwner(owner,sessionWith));
                intent.putExtra("aim_user", sessionWith);
                // setFlags replaces any flags on the intent instead of adding to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);//Disable animation of translation
            } else {
                Log.w(logTag, "other chat type");
            }
        } else if ("group".equals(session_type)) {
            // The group must be known to GroupManager under its simple name; otherwise nothing
            // opens.
            if (GroupManager.getInstance().groupExistsInGroupmanagerBySimplename(GroupManager.getInstance().getSimpleNameByGroupname(sessionWith))) {
                intent.setClass(appContext, GroupChatActivity.class);
                intent.putExtra("message.prop.chattype", "group");
                intent.putExtra("purpose",extra_source);
                intent.putExtra("aim_group", sessionWith);
                if (cb != null) {
                    MessageManager.addOneMsgIntoTmp(cb);
                    intent.putExtra("message.im.key", cb);
                }
                intent.putExtra("start_mode_key", AKeyManager.isSecurity());
                if (akTopic != null)
                    intent.putExtra("topic",akTopic.topic);
                else
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);//Disable animation of translation
            } else {
                Log.w(logTag, "group is not exit " + sessionWith);
            }
        }else if("channel".equals(session_type) || "bot".equals(session_type)){
            boolean isChannel = "channel".equals(session_type);
            intent.setClass(appContext, ChatActivity.class);
            intent.putExtra("message.prop.chattype", isChannel? "channel" : "bot");
            // Only the part before the first "@" is kept as the target id.
            sessionWith = sessionWith.split("@")[0];
            intent.putExtra("aim_user", sessionWith);
            if (cb != null) {
                MessageManager.addOneMsgIntoTmp(cb);
                intent.putExtra("message.im.key", cb);
                // Because && binds tighter than ||, card messages are refused for bots as well as
                // channels, while file messages are refused only for channels.
                if(isChannel && "file".equals(cb.getType()) || "card".equals(cb.getType())){
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(ResourceHelper.getStrByResId(R.string.channel_not_support_the_msg)));
                    return;
                }
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("start_mode_key", AKeyManager.isSecurity());
            intent.putExtra("purpose",extra_source);
            launchIntentWithDefaultCode(activity, intent);
            activity.overridePendingTransition(0, 0);//Disable animation of translation
        }else if("approval_notice".equals(session_type)){
            startApprovalNotificatinActivity(activity);
            // The sender id is stored after the approval screen has been started.
            ApprovalNotificationManger.Companion.getInstance().setWith(sessionWith);
        }else if("session_type_notification".equals(session_type)){
            startNotificatinListActivity(activity);
        }else if("session_type_my_satellite".equals(session_type)){
            startSatelliteChat(activity);
        }
    }
    public static void wakeScreen(Context context) {
    }
    public static boolean needClearLoginTypeForCustomized(int loginType){
        return false;
    }
    public static boolean isNewPackage() {
        boolean is_new = false;
        return is_new;
    }
    private static boolean isLogUploadAllowed(){
        return true;
    }

    public static boolean checkIsRootIfNecessary() {
        return false;
    }

    public static boolean oemNeedServerCertificateVerify(){
        return true;
    }
}
