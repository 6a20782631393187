package ak.im.utils;

import ak.application.AKApplication;
import ak.im.module.AKTopic;
import ak.im.module.Attachment;
import ak.im.module.BoxBean;
import ak.im.module.ChatMessage;
import ak.im.module.CheckImgResult;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.ImageTokenResult;
import ak.im.module.User;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.sdk.manager.AddFriendNoticeManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.IBaseActivity;
import ak.view.AKeyDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Debug;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;
import io.reactivex.Observable;
import app.event.ToastEventFactory;

import id.UnitResult;
import ak.im.R;
import app.AppContextHolder;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import calladapter.RxCallAdapterFactory;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.jivesoftware.smack.XMPPConnection;

import converter.JsonConverterFactory;

import retrofit2.Retrofit;

import callback.AvatarCallback;

import app.net.AccessTokenInterceptor;
import app.net.FileUploadUtil;
import app.net.ImageCheckApi;
import app.net.RetryInterceptor;
import app.net.ServerDiscoveryApi;

public final class AkeyChatUtils {

    private static String logTag = AkeyChatUtils.class.getSimpleName();
    private static Context appContext = AKApplication.h;
    private static final Canvas canvas = new Canvas();

    public static final int dp100Px = DensityUtils.dip2px(100);
    private static final int dp100PxSecondary = DensityUtils.dip2px(100);

    public static HashMap<String, Integer> errorResIds = new HashMap<>();


    public static int[] calculateScaledSize(ChatMessage message) {
        return calculateScaledSize(message.getAttachment(), "group".equals(message.getChatType()));
    }

    public static int[] calculateThumbnailSize(int width, int height) {
        // Aspect ratio is width over height. A height of 0 gives Infinity, or NaN when both are 0,
        // so the cast height below ends up 0.
        float ratio = width * 1.0f / height;
        // Wider than tall: width is fixed at 100dp and height follows the ratio. For example,
        // 200x100 gives ratio 2, so the result is dp100Px by dp100Px/2.
        if (ratio > 1) {
            width = dp100Px;
            height = (int) (width / ratio);
        } else {
            // Very tall images (ratio below 0.4) have their height fixed at 100dp instead. For
            // example, 100x400 gives ratio 0.25, so the result is dp100Px*0.25 by dp100Px.
            if (ratio < 0.4f) {
                height = dp100PxSecondary;
                width = (int) (height * ratio);
            } else {
                // Ratios from 0.4 to 1 keep width at 100dp, so height can reach 250dp. For
                // example, 100x200 gives dp100Px by 2*dp100Px.
                width = dp100Px;
                height = (int) (width / ratio);
            }
        }
        return new int[]{width, height};
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static JobScheduler jobScheduler;
    private static int defaultRequestCode = 55;

    /**
     * Cancels only job id 55, and does nothing until a scheduler has been assigned.
     */
    public static void cancelConnectivityJobScheduler() {
        if (jobScheduler != null){
            jobScheduler.cancel(defaultRequestCode);
        }
    }

    @SuppressLint("CheckResult")
    public static void captureImage(Activity activity, File f, IBaseActivity iBaseActivity) {
        // Both the activity and the target file are required. If either is missing, the call only
        // logs and returns.
        if (activity == null || f == null) {
            Log.w(logTag, "illegal params:" + activity + ",f：" + f);
            return;
        }

        boolean judgePermission = handlePermissionDenied(iBaseActivity, ResourceUtils.getString(iBaseActivity.getContext(), R.string.boxtalk_request_camera,AKApplication.getAppName()),
                Manifest.permission.CAMERA, true);
        // When the camera permission is already held, capture starts at once with request code 4.
        // Otherwise the runtime request is made only if judgePermission is true, and its result
        // goes to startCameraCapture.
        if (judgeThePermission(Manifest.permission.CAMERA)){
            AKApplication.k = true;
            activity.startActivityForResult(getImageCaptureIntent(activity, f), 4);
        }else if (judgePermission){
            iBaseActivity.getRxPermissions().request(Manifest.permission.CAMERA).subscribe(granted -> startCameraCapture(activity,f,granted));
        }
    }

    /**
     * 检测账号密码密度
     *
     * @param pwd
     * @return
     */
    public static boolean checkAKPwd(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.passwd_not_null)));
            return false;
        }
        // Length must be 8 to 30 characters inclusive. The first rule that fails posts its toast
        // and stops the check.
        int l = pwd.length();
        if (l < 8 || l > 30) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.pwd_length_less)));
            return false;
        }
        // Any character outside 0x21-0xFF is rejected, which includes spaces, control characters
        // and anything beyond Latin-1.
        Pattern p = Pattern.compile("[^\\x21-\\xff]", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(pwd);
        if (m.find()) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.pwd_contains_illegal_chars)));
            return false;
        }
        p = Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE);
        m = p.matcher(pwd);
        boolean num = m.find();
        // Only ASCII a-z counts as a letter here. At least one digit and one letter are both
        // required.
        p = Pattern.compile("[a-z]+", Pattern.CASE_INSENSITIVE);
        m = p.matcher(pwd);
        boolean english = m.find();
        if (!(num && english)) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.pwd_must_include_number_and_letter)));
            return false;
        }
        return true;
    }

    public static boolean checkBackendPermission(Activity mContext, View view, AvatarCallback<Boolean, UnitResult> callback) {
        // The dialog is shown only on API 24+ while battery optimization still applies. It returns
        // false, and the callback is then driven by the dialog buttons.
        if (!isIgnoringBatteryOptimizations() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AKeyDialog dialog = new AKeyDialog(mContext);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTip(ResourceUtils.getString(mContext, R.string.app_backend_dialog_msg));
            dialog.setNegativeButton(ResourceUtils.getString(mContext, R.string.app_backend_dialog_cancel),
                    v -> handleDialogConfirm(callback, dialog, v));
            dialog.setPositiveButton(ResourceUtils.getString(mContext, R.string.app_backend_dialog_ok),
                    v -> gotoNotifyWeb(mContext, dialog, v));
            dialog.show();
            // The dialog is stored on the view under R.id.tv_approval_key so the caller can reach
            // it later.
            if (view != null) view.setTag(R.id.tv_approval_key, dialog);
            return false;
        } else {
            // No dialog is needed, so the callback receives false and the method returns true.
            if (callback != null)
                callback.invoke(false);
            return true;
        }
    }

    @SuppressLint("BatteryLife")
    public static void checkBatteryOptimizations(Activity mContext) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent();
        String packageName = appContext.getPackageName();
        // If already exempt, this opens the general optimization list. Otherwise it asks for an
        // exemption for this package, which needs the "package:" data URI.
        if (isIgnoringBatteryOptimizations()) {
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        } else {
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
        }
        mContext.startActivity(intent);
    }

    public static Observable<CheckImgResult> checkImage(ImageTokenResult imageTokenResult, File file, String fileName) {
        String basURL = imageTokenResult.getAddress();
        OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(basURL, AppConfigManager.getInstance().getAccessToken(), true);
        // The Host header interceptor is added only when the token result names a host.
        if (!TextUtils.isEmpty(imageTokenResult.getHost())) {
            builder.addInterceptor(chain -> addHostHeader(imageTokenResult, chain));
        }
        OkHttpClient okHttpClient = builder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(basURL).addCallAdapterFactory(RxCallAdapterFactory.create())
                .addConverterFactory(FileUploadUtil.getAKGsonConvertFactory())
                .build();
        ImageCheckApi api = retrofit.create(ImageCheckApi.class);
        // Parts are sent in the order tenant, api, file.
        List<MultipartBody.Part> stringStringHashMap = new ArrayList<>();
        MultipartBody.Part fileRequestBody = MultipartBody.Part.createFormData("file", fileName, RequestBody.create(MediaType.parse("application/octet-stream"), file));
        RequestBody tenantBody = RequestBody.create(MediaType.parse("text/plain"), "mx_mx");
        RequestBody apiBody = RequestBody.create(MediaType.parse("text/plain"), "imageRecognition");
        MultipartBody.Part tenantPart = MultipartBody.Part.createFormData("tenant", null, tenantBody);
        MultipartBody.Part apiPart = MultipartBody.Part.createFormData("api", null, apiBody);
        stringStringHashMap.add(tenantPart);
        stringStringHashMap.add(apiPart);
        stringStringHashMap.add(fileRequestBody);
        return api.checkImage(imageTokenResult.getSign(), imageTokenResult.getTs(), stringStringHashMap);
    }

    public static Observable<File> checkImageRotation(Context context, File file) {
        return Observable.just(file).map(image -> rotateImageFile(context, image));
    }
    

    /**
     * 判断是否已经联通
     *
     * @return boolean
     */
    public static boolean checkIsConnected() {
        Context context = AppContextHolder.get();
        boolean b = false;
        XMPPConnection connection = XMPPConnectionManager.Companion.getInstance().getConnection();

        if (connection != null && connection.isAuthenticated()) {
            b = true;
        } else {
            showToast(ResourceUtils.getString(context, R.string.message_server_unavailable) + ResourceUtils.getString(context, R.string.apoint) + ResourceUtils.getString(context, R.string.eidt_wait));
        }
        return b;
    }

    public static boolean checkIsDebuggableIfNecessary(Context context) {
        int flag =  (context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        return flag != 0;
    }

    public static boolean checkIsDebuggerConnectIfNecessary() {
        return Debug.isDebuggerConnected();
    }

    public static void checkMainThread() {
        if(Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("should be invoke in main thread");
        }
    }

    public static Observable<CheckImgResult> checkNickName(ImageTokenResult imageTokenResult, String nickName, boolean isTermAddress) {
        String basURL = imageTokenResult.getAddress();
        // Term addresses use the temporary token, and the normal access token is used everywhere
        // else.
        String access_token = isTermAddress ? AppConfigManager.getInstance().getTemp_token() : AppConfigManager.getInstance().getAccessToken();
        OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(basURL, access_token, true);
        List<Interceptor> list = builder.interceptors();
        // The access-token interceptor is dropped from the builder because the token is passed
        // explicitly to checkNickName. Removal only happens if the returned interceptor equals one
        // already in the list.
        if(!TextUtils.isEmpty(access_token)){
            AccessTokenInterceptor interceptor = AccessTokenInterceptor.getAccessTokenInterceptor(access_token);
            if(list != null) list.remove(interceptor);
        }
        if (!TextUtils.isEmpty(imageTokenResult.getHost())) {
            builder.addInterceptor(chain -> addHostHeaderCopy(imageTokenResult, chain));
        }
        OkHttpClient okHttpClient = builder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(basURL).addCallAdapterFactory(RxCallAdapterFactory.create())
                .addConverterFactory(FileUploadUtil.getAKGsonConvertFactory())
                .build();
        ImageCheckApi api = retrofit.create(ImageCheckApi.class);
        // The nickname string is sent unchanged as the body, labeled as JSON.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), nickName);
        return api.checkNickName(access_token, imageTokenResult.getSign(), imageTokenResult.getTs(), requestBody);
    }

    /**
     * 通过反射检测 AppOps 权限状态，出错时返回 -1
     */
    public static int checkOp(Context context, int op) {
        int flag;
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Class clazz = AppOpsManager.class;
            // checkOpNoThrow is invoked by reflection with (op, uid, package). Any failure,
            // including the method not existing, yields -1.
            Method method = clazz.getDeclaredMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
            method.setAccessible(true);
            // Binder.getCallingUid returns this process's own uid when not serving a binder call.
            flag = (int) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
        } catch (Exception e) {
            flag = -1;
        }
        return flag;
    }

    /**
     * HUAWEI 设备通过 AppOpsManagerEx 检测权限状态，出错时返回 -1
     */
    public static int checkOpForHm(Context context){
        int flag;
        try {
            Class<?> classType = Class.forName("com.huawei.android.app.AppOpsManagerEx");
            // Any failure here, such as the class being absent, yields -1.
            Object testObject = classType.newInstance();

            Method method = classType.getDeclaredMethod("checkHwOpNoThrow", new Class[]{AppOpsManager.class, int.class, int.class, String.class});
            flag = (int) method.invoke(testObject,
                    (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE),
                    100000, Binder.getCallingUid(), context.getPackageName());
            // Positive results collapse to 1. Zero stays 0, and negative values returned by the
            // call pass through unchanged.
            if (flag > 0) {
                flag = 1;
            }
        } catch (Exception exception) {
            flag = -1;
        }
        return flag;
    }

    /**
     * 媒体读取权限：0 未授权，1 全部授权，2 仅部分授权
     */
    public static int checkPermissionsResult() {
        int sdk = Build.VERSION.SDK_INT;
        int flag = 0;
        // On API 33+ both image and video read permissions are needed for full access (1). Partial
        // selection (2) is checked only above API 33.
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(AppContextHolder.get(), Manifest.permission.READ_MEDIA_IMAGES)
                    && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(AppContextHolder.get(), Manifest.permission.READ_MEDIA_VIDEO)) {
                flag = 1;
            } else if (sdk > Build.VERSION_CODES.TIRAMISU && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(AppContextHolder.get(), "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")) {
                flag = 2;
            }
        } else {
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(AppContextHolder.get(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                flag = 1;
            }
        }
        return flag;
    }

    public static final String checkSendMessagePermission(String from, String chatType, String groupJID, String to) {
        if ("group".equals(chatType)) {
            // The sender's local part is taken before '@'. If there is no '@', the whole string is
            // used.
            return GroupManager.checkSendGroupMessage(from.split("@")[0], groupJID);
        } else if ("single".equals(chatType)) {
            return UserManager.checkSendSingleMessage(from.split("@")[0], groupJID, to);
        } else if ("channel".equals(chatType)) {
            // Channel, bot and feedback chats always return the fixed code "C-S-M-P" without any
            // lookup. A null or unknown chatType gets the not-supported text.
            return "C-S-M-P";
        } else if ("bot".equals(chatType)) {
            return "C-S-M-P";
        } else if ("feedback".equals(chatType)) {
            return "C-S-M-P";
        } else {
            return "not-supported-chat type";
        }
    }

    public static final String checkSendPermissionAndChatMessageExist(String from, String chatType, String groupJID, String to, String packID, boolean isMultiLine) {
        String result_code = null;
        // The deleted-message check runs only for multi-line sends. When it hits, the permission
        // check is skipped.
        if (isMultiLine && MessageManager.getInstance().isChatMessageDeleted(packID)) {
            result_code = StringResUtils.getStrByResId(R.string.msg_is_deleted_or_remote_destroied);
        }
        if (result_code == null) {
            result_code = checkSendMessagePermission(from, chatType, groupJID, to);
        }
        return result_code;
    }

    public static String checkTextBeforeSend(String str) {
        // Null, empty or whitespace-only text returns null.
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim())) {
            return null;
        } else {
            String applyTitle = AKTopic.findTopic(str);
            if (applyTitle != null) {
                // When the trimmed text is exactly as long as the topic found in it, one trailing
                // space is kept after trimming. All other text is simply trimmed.
                if (str.trim().length() == applyTitle.trim().length()) {
                    str = str.trim() + " ";
                } else {
                    str = str.trim();
                }
            } else {
                str = str.trim();
            }
            return str;
        }
    }

    public static void checkTimeDiff(long timeDiff, String typeName) {
        Log.i(logTag, "check time diff," + typeName + ":" + timeDiff);
    }

    public static void clearRefInfo(ChatMessage chatMessage) {
        if (chatMessage == null) {
            Log.w(logTag, "msg is null");
            return;
        }
        Attachment attachments = chatMessage.getAttachment();
        if (attachments == null) {
            return;
        }
        attachments.setRefUid(null);
        attachments.setRefSrc(null);
        attachments.setRefBody(null);
        attachments.setRefMsgType(null);
        // A refSeq of -1 goes with the cleared reference fields.
        attachments.setRefSeq(-1);
    }


    /**
     * 将view 转换成bitmap
     *
     * @param view 控件
     * @return Bitmap
     */
    public static Bitmap createBitmapFromView(View view) {
        // For an ImageView with a BitmapDrawable, the drawable's own bitmap is returned rather
        // than a copy.
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        view.clearFocus();
        Bitmap bitmap = createBitmapSafely(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888, 1);
        if (bitmap != null) {
            // The static canvas is shared, so drawing is serialized. Detaching the bitmap
            // afterwards keeps the canvas from holding the last one.
            synchronized (canvas) {
                canvas.setBitmap(bitmap);
                view.draw(canvas);
                canvas.setBitmap(null);
            }
        }
        return bitmap;
    }


    /**
     * retryCount is the number of extra attempts after an OutOfMemoryError, with a GC between
     * them, so 1 allows two tries. It returns null once retries run out, and other errors are not
     * caught.
     */
    public static Bitmap createBitmapSafely(int width, int height, Bitmap.Config config, int retryCount) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (retryCount > 0) {
                System.gc();
                return createBitmapSafely(width, height, config, retryCount - 1);
            }
            return null;
        }
    }

    public static void crop(Uri sourceUri, Uri destinationUri, IBaseActivity iBaseActivity) {
        crop(sourceUri, destinationUri, iBaseActivity, true);
    }

    private static String setGroupMemberSpeakBan(Group group, GroupUser groupUser, boolean isBan, String role) throws Exception {
        String[] key = new String[]{"ban_speak_mems"};
        // The flag sent is the negation of isBan. For example, isBan=true sends "false".
        String[] value = new String[]{groupUser.getName(), (!isBan) + ""};
        String msg = GroupManager.getInstance().updateGroupInfoToServer(group, key, value);
        // A null reply from the server becomes an empty string.
        return msg == null ? "" : msg;
    }



    private static void destroyGroupSilently(String groupJID) {
        destroyGroup(groupJID);
    }

    public static GeneratedMessage dealIqResponseParam(Akeychat.OpBaseResult response, GeneratedMessage generatedMessageV3) {
        // The error map is filled lazily on the first call.
        if (errorResIds.isEmpty()) {
            initMap();
        }
        if (generatedMessageV3 == null || response == null) return generatedMessageV3;
        String params = response.getParams();
        int returnCode = response.getReturnCode();
        Log.i(logTag, "dealIqResponseParam code:" + returnCode);
        // Return code 0 and codes without local text leave the message untouched.
        if (returnCode == 0) return generatedMessageV3;
        String str = getLocalErrorByReturnCode(returnCode,params);
        if (TextUtils.isEmpty(str)) return generatedMessageV3;
        // The local error text replaces the description on a rebuilt copy of the result.
        response = Akeychat.OpBaseResult.newBuilder(response).setDescription(str).build();
        Descriptors.FieldDescriptor key2field = null;
        // getAllFields lists only fields that are set. The first one holding an OpBaseResult is
        // replaced, and if none holds one, the original message is returned.
        Map<Descriptors.FieldDescriptor, Object> allFields = generatedMessageV3.getAllFields();
        for (Descriptors.FieldDescriptor key1 : allFields.keySet()) {
            Object obj = allFields.get(key1);
            Log.i(logTag, "dealIqResponseParam key:" + key1.getFullName() + ",value is " + obj.getClass().getName());
            if (obj instanceof Akeychat.OpBaseResult) {
                key2field = key1;
                break;
            }
        }
        if (key2field != null) {
            Log.i(logTag, "dealIqResponseParam key not null");
            return (GeneratedMessage) generatedMessageV3.toBuilder().setField(key2field,response).build();
        }
        return generatedMessageV3;
    }

    public static void delBritVideoMeeting(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("xylink-private://joinMeeting");
        intent.setData(uri);
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 64);
        // The intent is started only when some installed activity resolves the URI.
        boolean isInstall = activities != null && activities.size() > 0;
        if (isInstall) {
            ComponentName componentName = intent.resolveActivity(context.getPackageManager());
            if (componentName != null) {
                context.startActivity(intent);
            }
        }
    }

    public static int deleteOneFriend(User user, IBaseActivity iBaseActivity) {
        if (user == null) {
            Log.w(logTag, "be deleted user is null");
            // Early rejections return -1. Reaching the connection check returns 0 even when
            // offline or in a call, so 0 does not mean the dialog was shown.
            return -1;
        }
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(iBaseActivity.getActivity());
            return -1;
        }
        String jidUser = user.getJID();
        if (isAKeyAssistant(jidUser)) {
            AkeyChatUtils.showToast(ResourceUtils.getString(iBaseActivity.getContext(), R.string.delete_customerservice_hint, user.getDisplayName()));
            return -1;
        }
        // If an unstable chat with this user is active, this warns and also finishes the calling
        // activity.
        if (jidUser.equals(UnstableChatManager.getIntance().getmActiveUnstableChatJID())) {
            AkeyChatUtils.showToast(user.getDisplayName()
                    + ResourceUtils.getString(iBaseActivity.getContext(), R.string.in_a_voice_call_new_unstablemessage_with_you)
                    + ResourceUtils.getString(iBaseActivity.getContext(), R.string.apoint) + ResourceUtils.getString(iBaseActivity.getContext(), R.string.eidt_wait));
            iBaseActivity.getActivity().finish();
            return -1;
        }
        if (checkIsConnected()) {
            if (AddFriendNoticeManager.getInstance().getmCurrentCallUser() != null
                    && AddFriendNoticeManager.getInstance().getmCurrentCallUser().getJID().equals(user.getJID())) {
                AkeyChatUtils.showToast(AddFriendNoticeManager.getInstance().getmCurrentCallUser().getDisplayName()
                        + ResourceUtils.getString(iBaseActivity.getContext(), R.string.in_a_voice_call_with_you)
                        + ResourceUtils.getString(iBaseActivity.getContext(), R.string.apoint) + ResourceUtils.getString(iBaseActivity.getContext(), R.string.eidt_wait));
            } else {
                showDeleteUserDialog(iBaseActivity, user);
            }
        }
        return 0;
    }

    public static void destroyGroup(String groupJID) {
        // Messages are hidden before the group itself is destroyed.
        MessageManager.getInstance().hideAllMessagesByGroup(groupJID);
        GroupManager.getInstance().destroyOneGroup(groupJID,false);
    }

    public static void destroyGroupAllMsgs(IBaseActivity iBaseActivity, Group group) {
        if (group == null) {
            Log.w(logTag, "group is not exist; ");
            showToast(ResourceUtils.getString(iBaseActivity.getContext(), R.string.group_expired));
            return;
        }
        AKeyDialog keyDialog = new AKeyDialog(iBaseActivity.getContext());
        keyDialog.setTitle(ResourceUtils.getString(iBaseActivity.getContext(), R.string.destroy_group_all_messages));
        keyDialog.setMessage(ResourceUtils.getString(iBaseActivity.getContext(), R.string.destroy_group_all_messages_dialog_message));
        keyDialog.setCanceledOnTouchOutside(false)
                .setPositiveButton(ResourceUtils.getString(iBaseActivity.getContext(), R.string.ok),
                        v -> clearGroupHistory(keyDialog, group, v))
                .setNegativeButton(ResourceUtils.getString(iBaseActivity.getContext(), R.string.cancel),
                        v -> dismissDialog(keyDialog, v));
        keyDialog.show();
    }

    public static Observable<BoxBean> discoverBox(String baseUrl, String discoveryTag) {
        // An empty base URL returns null rather than an Observable, so callers must check for it.
        if (TextUtils.isEmpty(baseUrl)) {
            Log.w(logTag, "base url is empty");
            return null;
        }
        Log.i(logTag, "will discover server from:" + baseUrl);
        OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(baseUrl, AppConfigManager.getInstance().getAccessToken(), true);
        List<Interceptor> list = builder.interceptors();
        for(Interceptor it : list) {
            if(it instanceof RetryInterceptor){
                list.remove(it);
                Log.i(logTag,"we remove a retry interceptor");
            }
        }
        // Discovery uses a single RetryInterceptor(3) and 5-second connect, read and write
        // timeouts.
        builder.addInterceptor(new RetryInterceptor(3));
        builder.connectTimeout(5000L, TimeUnit.MILLISECONDS).readTimeout(5000L, TimeUnit.MILLISECONDS)
                .writeTimeout(5000L, TimeUnit.MILLISECONDS);
        OkHttpClient httpClient = builder.build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient)
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .addConverterFactory(JsonConverterFactory.create()).build();
        ServerDiscoveryApi myService = retrofit.create(ServerDiscoveryApi.class);
        return myService.discoverBox("discovery", discoveryTag);
    }

}
