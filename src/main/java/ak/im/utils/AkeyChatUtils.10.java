package ak.im.utils;

import ak.application.AKApplication;
import ak.im.NewMediaRecordActivity;
import ak.im.module.AKStrException;
import ak.im.module.AppAction;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.FolderPreviewItem;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.im.modules.mask.MaskManager;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.UserManager;
import ak.im.task.ChatImageLoadTask;
import ak.im.ui.activity.AddBoxActivity;
import ak.im.ui.activity.BurnMsgViewActivity;
import ak.im.ui.activity.DealAddBoxActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.ImageGridViewActivity;
import ak.im.ui.activity.ImagePreviewActivity;
import ak.im.ui.activity.VideoPreviewActivity;
import ak.im.ui.activity.lock.PatternLockActivity;
import ak.im.uitls.AKCCheckPoint;
import ak.view.AKeyDialog;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;

import app.event.EmptyMarkerN;
import app.event.ToastEventFactory;

import validation.PhoneNumberChecker;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import app.AppContextHolder;
import app.ColorRes;
import app.StringRes2;

import display.UserDisplayUtils;

import observer.ResultObserver;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.pjsip.pjsua2.app.CallActivity;
import org.pjsip.pjsua2.app.ThreeTeeCallActivity;

/**
 * 功能：基本公用方法
 */
public final class AkeyChatUtils {
    private static String logTag = "AkeyChatUtils";

    public static ResultObserver<String> autoJoinObserver;
    /**
     * The context is read once when the class loads.
     */
    private static Context appContext = AKApplication.appContext;
    private static int defaultRequestCode = 55;

    public static boolean isAKeyAssistant(String jid) {
        if (!TextUtils.isEmpty(jid)) {
            return jid.contains("customerservice");
        }
        return false;
    }

    public static boolean isChina(String inputCountryCode) {
        return "86".equals(inputCountryCode);
    }

    /*
    判断是否输入的手机号码符合国际惯例
     */
    public static boolean isCountryMobileNumber(TextView mEditText) {
        // All whitespace is stripped first, so "138 0013 8000" is checked as "13800138000".
        String num = mEditText.getText().toString().replaceAll("\\s*", "");
        if (!PhoneNumberChecker.INSTANCE.isCountryMobileNumber(num)) {
            mEditText.setFocusable(true);
            mEditText.requestFocus();
            mEditText.setError(ResourceUtils.getString(mEditText.getContext(), StringRes2.phone_number_form_error));
            return false;
        } else {
            return true;
        }
    }

    public static boolean isDeviceScreenLocked(Context pContext) {
        KeyguardManager keyguardManager = (KeyguardManager) pContext.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /*
    判断是否输入为空
     */
    public static boolean isEmpty(TextView mEditText, String content) {
        Resources resources = AppContextHolder.get().getResources();
        String keyStr = mEditText.getText().toString().trim();
        // Input is trimmed first, so whitespace only counts as empty.
        if (StringResUtils.empty(keyStr)) {
            mEditText.setFocusable(true);
            mEditText.requestFocus();
            // The error shows the caller's field label, a space, then the fixed text.
            String errorMsg = content + " " + ResourceUtils.getString(resources, StringRes2.can_not_be_empty);
            mEditText.setError(errorMsg);
            return true;
        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isIgnoringBatteryOptimizations() {
        boolean isIgnoring = false;
        //获取系统版本号
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Below API 23 there is no battery optimization, and this reports false.
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            Context context = AppContextHolder.get();
            String packageName = context.getPackageName();
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName);
        }
        return isIgnoring;
    }

    public static boolean isKnownType(String intentType) {
        boolean isKnownType = false;
        // Only these six exact strings are known types. Matching is case-sensitive, and null is
        // unknown.
        isKnownType |= "userinfo".equals(intentType);
        isKnownType |= "groupinfo".equals(intentType);
        isKnownType |= "channelinfo".equals(intentType);
        isKnownType |= "botinfo".equals(intentType);
        isKnownType |= "url".equals(intentType);
        isKnownType |= "server".equals(intentType);
        return isKnownType;
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * 功能：是否是手机号码
     *
     * @param mEditText 输入框
     */
    public static boolean isMobileNumber(TextView mEditText) {
        String num = mEditText.getText().toString().replaceAll("\\s*", "");
        if (!PhoneNumberChecker.INSTANCE.isMobileNumber(num)) {
            mEditText.setFocusable(true);
            mEditText.requestFocus();
            mEditText.setError(ResourceUtils.getString(AppContextHolder.get().getResources(), StringRes2.phone_number_form_error));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断host是需要校验证书
     */
    public static boolean isNeedVerifyCertificate(URL url) {
        // A null URL never needs certificate verification.
        if (url == null) {
            return false;
        }
        return isNeedVerifyCertificate(url.getHost(), url.getProtocol());
    }

    public static boolean isOutsideSend(String ts) {
        if (TextUtils.isEmpty(ts)) {
            return false;
        }
        // Any value with at least one character on each side of a slash counts, such as "a/b", as
        // does the literal "outside_send". Null or empty is never outside.
        return ts.matches("(.)+/(.)+") || "outside_send".equals(ts);
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            // A disabled package counts as not installed.
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 判断手机号
     *
     * @param callingCode 区号
     * @param number      手机号
     * @return 空，表示正确的
     */
    public static String isValidPhoneNumberLength(String callingCode, String number, boolean bNeedToast) {
        String item = ResourceUtils.getString(AppContextHolder.getResource(), StringRes2.illegal_phone_number);
        // Only calling codes 86 and 852 have a length rule: 11 and 8 digits. Any other code
        // passes. For ("86", "1380013800"), which has 10 digits, the error text is returned. The
        // number must not be null.
        if ((!"86".equals(callingCode) || number.length() == 11) && (!"852".equals(callingCode) || number.length() == 8)) {
            item = "";
        }
        // An empty return means the number is valid, so a toast is only sent for a failure when
        // the caller asks for one.
        if (!item.isEmpty() && bNeedToast) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(item));
        }
        return item;
    }

    public static boolean isWifiNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContextHolder.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Having no active network counts as not Wi-Fi.
        if (activeNetInfo == null) {
            Log.w(logTag, "network info is null");
            return false;
        }
        return ConnectivityManager.TYPE_WIFI == activeNetInfo.getType();
    }

    private static void observeAutoJoinMuc(String groupName, boolean change_lock_state) {
        // Each call replaces the shared observer, so only the latest group request gets handled.
        autoJoinObserver = new ResultObserver<String>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.w(logTag, "check time-on error:" + System.currentTimeMillis());
            }

            @Override
            public void onNext(String s) {
                Log.i(logTag, "auto join muc complete");
                // Navigation happens only when the group is already in the local list.
                if (GroupManager.getInstance().isGroupExist(groupName)) {
                    Activity top = AKApplication.getTopActivity();
                    if (top != null) {
                        // The pending auto-join request is cleared only when there is a top
                        // activity to open the chat on. Otherwise it stays pending.
                        GroupManager.getInstance().clearAutoJoinMUCRequest();
                        AkeyChatUtils.startChatActivity(top, StringResUtils.getGroupNameBySimpleName(groupName), null, "group", null);
                    } else {
                        Log.w(logTag, "activity size error");
                    }
                    // The lock is started whether or not the chat could be opened.
                    if (change_lock_state) {
                        AKeyManager.getInstance().maybeStartLock();
                    }
                } else {
                    Log.w(logTag, "do not exist in my group list:" + groupName);
                }
            }

            @Override
            public void onComplete() {
            }
        };
    }

    private static void throwUserNotFound(ObservableEmitter emitter) throws Exception {
        throw new RuntimeException(StringResUtils.getStrByResId(StringRes2.not_find_user));
    }

    private static void dismissDialog3(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * 判断附件大小
     *
     * @param uri 文件uri
     */
    public static int judgeFileSize(Uri uri) {
        String fileStr = FileUtil.getPath(AppContextHolder.get(), uri);
        return judgeFileSize(fileStr);
    }

    public static boolean judgeThePermission(String permission) {
        // From API 33 the old storage permissions are checked as READ_MEDIA_IMAGES instead. Other
        // permissions are checked as given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if ("android.permission.READ_EXTERNAL_STORAGE".equals(permission) || "android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)) {
                permission = "android.permission.READ_MEDIA_IMAGES";
            }
        }
        // The check runs against the app's own package, not a caller-supplied one.
        return PackageManager.PERMISSION_GRANTED == AKApplication.appContext.getPackageManager().checkPermission(permission, AKApplication.getAsimPackageName());
    }

    private static String getMemberDisplayName(Group g, String chatName, Activity activity) {
        GroupUser groupMember = g.getMemberByName(chatName);
        String to_member_name;
        if (groupMember != null) {
            to_member_name = UserDisplayUtils.getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(groupMember);
        } else {
            User u = UserManager.getInstance().getUserInfoByName(chatName, false, false);
            // If the name is not a group member, the user's nickname is used. If the user is
            // unknown too, the logged-out account text is used.
            to_member_name = u != null ? u.getNickName() : ResourceUtils.getString(activity, StringRes2.the_account_was_logout);
        }
        return to_member_name;
    }

    private static void emitUser2(User u, ObservableEmitter e) throws Exception {
        e.onNext(u);
        e.onComplete();
    }

    private static void startImageGrid(IBaseActivity pActivity, String purpose, int maxNum, Integer SDK_INT) throws Exception {
        // A value of 0 launches nothing. A value of 2 marks the user-selected partial media access
        // flag. Any other non-zero value opens the grid with that flag false.
        if (SDK_INT != 0) {
            Intent intentImageGrid = new Intent(pActivity.getContext(), ImageGridViewActivity.class);
            if (!TextUtils.isEmpty(purpose)) {
                intentImageGrid.putExtra("purpose", purpose);
            }
            // A negative maxNum leaves the extra out, so the grid uses its own limit.
            if (maxNum >= 0) {
                intentImageGrid.putExtra("maxNum", maxNum);
            }
            intentImageGrid.putExtra("READ_MEDIA_VISUAL_USER_SELECTED", SDK_INT == 2);
            // The result comes back under request code 17.
            pActivity.getActivity().startActivityForResult(intentImageGrid, 17);
        }
    }

    private static void emitGroup2(Group g, ObservableEmitter e) throws Exception {
        e.onNext(g);
        e.onComplete();
    }

    private static void startRecordActivityOnPermission(IBaseActivity pActivity, Boolean permission_result) throws Exception {
        if (permission_result) {
            Intent recordVideoIntent = new Intent();
            recordVideoIntent.setClass(appContext, NewMediaRecordActivity.class);
            recordVideoIntent.putExtra("oem", "carrot");
            // The result comes back under request code 14. The transition override must follow
            // startActivityForResult so it applies to this launch.
            pActivity.getActivity().startActivityForResult(recordVideoIntent, 14);
            //去除Activity跳转动画
            pActivity.getActivity().overridePendingTransition(0, 0);
        } else {
            // A denial is recorded in MMKV under the permission name itself.
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.CAMERA, false);
        }
    }

    /**
     * 列出文件夹全部子文件
     *
     * @param ap_attachment 压缩包消息
     * @return 文件列表
     */
    public static ArrayList<FolderPreviewItem> listFolderItem(ChatMessage ap_attachment) {
        String path = getUnzipFolderPath(ap_attachment);
        return listFolderItem(path, ap_attachment);
    }

    public static void loadBitmap(ChatMessage cm, ImageView iv, Bitmap bitmap, boolean isLongPic, int[] wh) {
        loadChatMessageBitmap(cm, iv, bitmap, false, isLongPic, wh);
    }

    public static Observable<Bitmap> loadBitmapWithRx(String cached) {
        return Observable.create(e -> emitBitmapFromFile(cached, e));
    }

    public static void loadChatMessageBitmap(ChatMessage cm, ImageView iv, Bitmap bitmap, boolean isRefMsg, boolean isLongPic, int[] wh) {
        Log.i(logTag, "loadChatMessageBitmap msg id:" + cm.getUniqueId());
        String filePath = GlideImageManager.getInstance().getCachedPath(cm.getUniqueId(), isRefMsg);
        if (!isLongPic) {
            GlideImageManager.getInstance().refreshImageViewWH(iv, cm, wh);
        }
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // A cached file under 10 bytes is deleted and treated as missing, so the branch below
            // starts a fresh ChatImageLoadTask instead of displaying it.
            if (file.exists() && file.length() < 10) {
                file.delete();
                filePath = "";
            }
        }
        if (!TextUtils.isEmpty(filePath)) {
            GlideImageManager.getInstance().displayChatMessageImage(filePath, ColorRes.image_loading, iv, cm, wh, isRefMsg);
            Log.w(logTag, "load image from cached local path:" + cm.hashCode() + ",id:" + cm.getUniqueId());
        } else {
            Log.i(logTag, "loadChatMessageBitmap ,local path is null,do work");
            ChatImageLoadTask t = new ChatImageLoadTask(isLongPic);
            // The given placeholder bitmap is shown while the task runs.
            iv.setImageBitmap(bitmap);
            t.setCurrentMsg(cm);
            t.setIsRefMsg(isRefMsg);
            t.setWH(wh);
            t.execute();
        }
    }

    public static Attachment loadRefAttachment(Attachment attachment) {
        if (attachment == null) {
            Log.w(logTag, "attachment is null");
            return null;
        }
        Attachment content2 = null;
        String content = attachment.getRefBody();
        if (!StringResUtils.isEmptyString(content)) {
            // Returns null when the ref body is empty or cannot be parsed.
            content2 = Attachment.loads(content);
            if (content2 != null) {
                content2.setRefMsgHead(attachment.getRefMsgHead());
                // Fields already set in the parsed ref body win. The outer attachment only fills
                // the ones left empty.
                if (TextUtils.isEmpty(content2.getRefUid())) {
                    content2.setRefUid(attachment.getRefUid());
                }
                if (TextUtils.isEmpty(content2.getRefSrc())) {
                    content2.setRefSrc(attachment.getRefSrc());
                }
                if (TextUtils.isEmpty(content2.getRefMsgType())) {
                    content2.setRefMsgType(attachment.getRefMsgType());
                }
                // A ref sequence of -1 counts as unset and is taken from the outer attachment.
                if (content2.getRefSeq() == -1) {
                    content2.setRefSeq(attachment.getRefSeq());
                }
            }
        }
        return content2;
    }

    public static void logException(Throwable pThrowable) {
        Log.w(logTag, "error message is " + pThrowable.getMessage());
        StackTraceElement[] stackTraceElementAry = pThrowable.getStackTrace();
        if (stackTraceElementAry != null) {
            for (StackTraceElement stackTraceElement : stackTraceElementAry) {
                // Each stack frame is logged on its own line, tagged with the current thread's
                // name.
                Log.w("thread:" + Thread.currentThread().getName(), stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + "(" + stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber() + ")");
            }
        }
    }

    public static void logForTranslate(HashMap<String, String> params) {
        try {
            if (params.containsKey("tt")) {
                // "tt" holds a start time in milliseconds and is replaced by the elapsed time.
                // With tt "1000" and a current time of 1500, it becomes "500". A non-numeric value
                // throws; that is caught, and the log is still sent with the original value.
                Long timing = Long.valueOf(params.get("tt"));
                params.put("tt", "" + (System.currentTimeMillis() - timing));
            }
        } catch (Exception e) {
            Log.i(logTag, "logForTranslate failed");
        }
        AKCCheckPoint.aliyunLog2(params, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_TRANSLATE.getValue());
    }

    public static void logNormalAppAction(boolean isGroupChat, String chatJid, AppAction action, String from, long totalTraffic) {
        HashMap<String, String> params = new HashMap<>();
        logNormalAppAction(isGroupChat, chatJid, action, from, totalTraffic, params);
    }

    public static void logRXException(Throwable pThrowable) {
        AkeyChatUtils.logException(pThrowable);
        // Only AKStrException shows its description to the user. Other errors are only logged.
        if (pThrowable instanceof AKStrException) {
            AKStrException ex = (AKStrException) pThrowable;
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(ex.des));
        }
    }

    public static void logRemoteDestroyAction(boolean isGroupChat, String chatJid, AppAction action) {
        try {
            // A full jid is cut to its local part, so "abc@host" becomes "abc" before the group
            // lookup and logging.
            if (!TextUtils.isEmpty(chatJid) && chatJid.contains("@")) {
                chatJid = chatJid.split("@")[0];
            }
            Group g = null;
            ArrayList<String> syncInfoTypes = new ArrayList<>();
            syncInfoTypes.add("global_roles");
            if (isGroupChat) {
                g = GroupManager.getInstance().getGroupBySimpleName(chatJid);
            }
            HashMap<String, String> params = new HashMap<>();
            JSONObject record = new JSONObject();
            String role_id = UserManager.getInstance().getUserMe().getUser_role_id();
            // A missing role id is logged as "none" so the record always carries "r".
            role_id = TextUtils.isEmpty(role_id) ? "none" : role_id;
            record.put("r", role_id);
            if (isGroupChat && g != null) {
                boolean lock = g.isAllowRemoteDestroy();
                // The group list version is only requested and logged when a group chat resolves
                // to a known group.
                syncInfoTypes.add("groups_list");
                record.put("gv", g.getmVersionCode());
                record.put("g", "" + (lock ? 1 : 0));
            }
            SparseArray<Long> vcs = SyncManager.getSingleton().getSyncInfoVersionCode(syncInfoTypes);
            if (vcs != null) {
                // If the SparseArray has no entry for a key, unboxing null into a long throws. The
                // catch below then logs it and nothing is sent.
                long role_v = vcs.get(11);
                if (syncInfoTypes.contains("groups_list")) {
                    long gv = vcs.get(5);
                    record.put("glv", gv);
                }
                record.put("rv", role_v);
            }
            AkeyChatUtils.generalAppActionMap(params, chatJid, isGroupChat ? "1" : "0", action, record.toJSONString(), 0);
            AKCCheckPoint.aliyunLog(params, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APP_ACTION.getValue());
        } catch (Exception e) {
            Log.e(logTag, "logRemoteDestroyAction failed,e is " + e.getMessage());
        }
    }

    private static boolean isNotSpecialActivity(Activity a) {
        // Returns false for lock, call and box screens and for activities the mask manager claims.
        // Any other activity returns true.
        boolean isSpecialPage = false;
        isSpecialPage = a instanceof PatternLockActivity;
        isSpecialPage = isSpecialPage || a instanceof ThreeTeeCallActivity;
        isSpecialPage = isSpecialPage || a instanceof CallActivity;
        isSpecialPage = isSpecialPage || a instanceof AddBoxActivity;
        isSpecialPage = isSpecialPage || a instanceof DealAddBoxActivity;
        isSpecialPage = isSpecialPage || MaskManager.Companion.getInstance().inAppActivities(a);
        return !isSpecialPage;
    }

    private static void emitGroupStream(Group g, ObservableEmitter e) throws Exception {
        e.onNext(g);
        e.onComplete();
    }

    private static void onCameraPermissionResult(IBaseActivity pActivity, Boolean b) throws Exception {
        if (b) {//获取到权限
            Log.debug("权限", "here" + Thread.currentThread().getName());
            boolean pass = handlePermissionDenied(pActivity, ResourceUtils.getString(pActivity.getContext(), StringRes2.boxtalk_request_camera, AKApplication.getAppName()), Manifest.permission.CAMERA, true);
            // The camera is only requested when handlePermissionDenied lets the flow continue.
            if (pass) {
                pActivity.getRxPermissions().request(Manifest.permission.CAMERA).subscribe(aBoolean -> startRecordActivityOnPermission(pActivity, aBoolean));
            }
        } else {
            // RECORD_AUDIO is only stored as false when it is still not granted.
            if (!judgeThePermission(Manifest.permission.RECORD_AUDIO)) AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.RECORD_AUDIO, false);
        }
    }

    /**
     * 功能：根据是否闭音 暂停
     *
     * @param bMute   如果{@code bMute} ==true 暂停应用内音乐
     */
    public static boolean muteAudioFocus(Context context, boolean bMute) {
        if (context == null) {
            Log.d("ANDROID_LAB", "context is null.");
            return false;
        }
        boolean bFlag = false;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (bMute) {
            // Transient focus asks other players to pause only for a while. The null listener
            // means no focus-change callbacks arrive.
            int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            bFlag = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            // Abandoning with a null listener matches the null listener used when focus was
            // requested.
            int result = am.abandonAudioFocus(null);
            bFlag = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        Log.d("ANDROID_LAB", "pauseMusic bMute=" + bMute + " result=" + bFlag);
        return bFlag;
    }

    private static void dismissAndGoMain(IBaseActivity pActivity, View v) {
        pActivity.dismissAlertDialog();
        switchToMainActivity(pActivity.getActivity());
        EventBusHelper.sendEvent(new EmptyMarkerN());
    }

    private static void throwGroupNotFound(ObservableEmitter e) throws Exception {
        throw new RuntimeException(ResourceUtils.getString(AKApplication.getResourceForString(), StringRes2.not_find_group));
    }

    private static void startRecordActivityOnCameraPermission(IBaseActivity pActivity, Boolean b) throws Exception {
        if (b) {
            Intent recordVideoIntent = new Intent();
            recordVideoIntent.setClass(appContext, NewMediaRecordActivity.class);
            recordVideoIntent.putExtra("oem", "carrot");
            pActivity.getActivity().startActivityForResult(recordVideoIntent, 14);
            //去除Activity跳转动画
            pActivity.getActivity().overridePendingTransition(0, 0);
        } else {
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.CAMERA, false);
        }
    }

    public static boolean needEncryption(String chatType, String peerjid) {
        if (TextUtils.isEmpty(chatType) || TextUtils.isEmpty(peerjid)) {
            Log.w(logTag, "illegal params,chat type:" + chatType + ",with:" + peerjid);
            return false;
        }
        // Group chats depend only on the global security state. Channel, bot and feedback chats
        // are never encrypted.
        if ("group".equals(chatType)) {
            return AKeyManager.isSecurity();
        } else if ("channel".equals(chatType)) {
            return false;
        } else if ("bot".equals(chatType)) {
            return false;
        } else if ("feedback".equals(chatType)) {
            return false;
        }
        String name = UserManager.getInstance().getUserNameByJid(peerjid);
        User u;
        // The own account is read through getUserMe instead of the contact list.
        if (AppConfigManager.getInstance().getUsername().equals(name)) {
            u = UserManager.getInstance().getUserMe();
        } else {
            u = UserManager.getInstance().getContacterByUserName(name);
        }
        if (u == null) {
            Log.w(logTag, "get user is null,name:" + name + ",with:" + peerjid);
            return false;
        }
        // The assistant account is never encrypted. Other one-to-one chats need a non-empty
        // binding id and the security state on.
        boolean st0_always_encrypt = !isAKeyAssistant(u.getJID());
        String bindingID = u.getBindingID();
        return st0_always_encrypt && !TextUtils.isEmpty(bindingID) && AKeyManager.isSecurity();
    }

    public static boolean needSpeakerMode(SensorEvent event, float maximumRange) {
        boolean bs = false;
        float distance = event.values[0];
        // When the sensor's maximum range is exactly 4, a reading of 7 returns true and a reading
        // of 3 returns false. For any other range, a positive distance returns true and zero or
        // less returns false.
        if (maximumRange == 4 && distance == 7) {
            bs = true;
        } else if (maximumRange == 4 && distance == 3) {
            bs = false;
        } else if (distance > 0.0) {
            bs = true;
        } else {
            bs = false;
        }
        return bs;
    }

    /**
     * 按正常格式显示手机号码
     * 使用注意，这个方法是用于立刻显示手机号码时兼容以00开头的手机号码用的，不能用于加密等会保存到数据库中的手机号，因为它改变了原手机号码的位数.
     *
     * @param phone 未加+的手机号码
     * @param list  区号列表，未加+的
     * @return 格式化的手机号码
     */
    public static String newShowPhone(String phone, List<String> list) {
        String newphone = phone;
        // A null number yields an empty string rather than null.
        if (phone == null) {
            newphone = "";
        } else if (!newphone.startsWith("00")) {
            // Any non-null number not starting with "00" is shown as Chinese, so "13800000000"
            // becomes "+86 13800000000".
            newphone = "+86 " + phone;
        } else {
            if (list == null) {
                newphone = phone;
            } else {
                // Only the second entry of the list is used, so the list needs at least two
                // entries. For "0085212345678" with "852" there, the result is "+852 12345678". If
                // the number does not start with "00" plus that code, it is returned unchanged.
                String code = list.get(1); // 非常不准确
                if (phone.startsWith("00" + code)) {
                    newphone = "+" + code + " " + phone.replace("00" + code, "");
                }
            }
        }
        return newphone;
    }

    private static void dismissAlert(IBaseActivity pActivity, View v) {
        pActivity.dismissAlertDialog();
    }

    private static void throwErrorForResult(Object object, ObservableEmitter groupObservableEmitter) throws Exception {
        if ("empty".equals(object)) {
            throw new RuntimeException(StringResUtils.getStrByResId(StringRes2.not_find_group));
        }
        if ("error".equals(object)) {
            throw new RuntimeException(StringResUtils.getStrByResId(StringRes2.net_err_op_failed));
        }
        // This method always throws. "empty" and "error" map to fixed texts, and any other object
        // uses its toString().
        throw new RuntimeException(object.toString());
    }

    private static ChatMessage checkBurnPermission(String chatJid, String chatType, ChatMessage cm) throws Exception {
        String checkResult = AkeyChatUtils.checkSendMessagePermission(chatJid, chatType, cm.getType(), "never_burn");
        // "C-S-M-P" is the only passing result. Any other result string becomes the exception
        // message.
        if (!"C-S-M-P".equals(checkResult)) {
            throw new IllegalStateException(checkResult);
        }
        return cm;
    }

    /**
     * 打开阅后即焚界面
     *
     * @param a         当前Activity
     * @param imMessage 阅后即焚的消息
     */
    public static void openBurnMessage(Activity a, ChatMessage imMessage) {
        // A null activity returns before anything is stored or launched.
        if (a == null) {
            Log.w(logTag, "activity is null");
            return;
        }
        Intent openIntent = new Intent();
        String msgType = imMessage.getType();
        String isGroupTag = imMessage.getChatType();
        // The side tag is always "right" here, whatever the sender.
        openIntent.putExtra("burn_message_left_or_right_tag", "right");
        openIntent.putExtra("burn_message_single_or_group_tag", isGroupTag);
        openIntent.putExtra("message.im.key", imMessage.getUniqueId());
        // The message is put into the temporary store before launch, and the intent carries only
        // its unique id.
        MessageManager.addOneMsgIntoTmp(imMessage);
        // Images and videos open their preview screens. Every other type opens the burn message
        // view.
        if ("image".equals(msgType)) {
            openIntent.setClass(appContext, ImagePreviewActivity.class);
        } else if ("video".equals(msgType)) {
            openIntent.setClass(appContext, VideoPreviewActivity.class);
        } else {
            openIntent.setClass(appContext, BurnMsgViewActivity.class);
        }
        a.startActivity(openIntent);
    }
}
