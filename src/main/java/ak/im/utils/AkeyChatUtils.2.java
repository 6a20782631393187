package ak.im.utils;

import ak.application.AKApplication;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IMMessage;
import ak.im.module.User;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.AddFriendNoticeManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.task.DialogTask;
import ak.im.ui.activity.IBaseActivity;
import ak.im.uitls.AKCCheckPoint;
import ak.view.AKeyDialog;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import com.asim.protobuf.Akeychat;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.Observable;
import event.GroupChangeEvent;
import app.event.ToastEventFactory;
import app.StringRes;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.pjsip.pjsua2.app.SipCall;
import org.pjsip.pjsua2.app.VoIpManager;

/**
 * AkeyChat utils 工具类，提供应用内的通用方法
 */
public final class AkeyChatUtils {

    private static String TAG = "AkeyChatUtils";
    /**
     * This is read once when the class loads; later reassignment of appContext is not seen.
     */
    private static Context context = AKApplication.appContext;

    /**
     * 申请相机权限，已授权则直接拍照
     */
    private static void requestCameraAndCapture(IBaseActivity iBaseActivity, AKeyDialog dialog) {
        // handlePermissionDenied runs on every call, even when the permission is already held. Its
        // result only gates the runtime request below.
        boolean doNext = handlePermissionDenied(iBaseActivity,
                ResourceUtils.getString(iBaseActivity.getContext(), StringRes.boxtalk_request_camera, AKApplication.getAppName()),
                "android.permission.CAMERA", true);
        if (judgeThePermission("android.permission.CAMERA")) {
            dialog.dismiss();
            String path;
            // From API 23 the photo goes to a temp path. Older releases write into the global
            // cache directory under a generated capture name.
            if (Build.VERSION.SDK_INT >= 23) {
                path = FileUtil.genTempFilePath(".jpg");
            } else {
                path = FileUtil.getGlobalCachePath() + FileUtil.genCaptureImageName();
            }
            // The path is stored in both the temp picture and web URI slots before captureImage
            // starts.
            AppConfigManager.getInstance().setTempPic(path);
            Log.d(TAG, "file name :" + path);
            File file = new File(path);
            AppConfigManager.getInstance().setUriForWeb(path);
            captureImage(iBaseActivity.getActivity(), file, iBaseActivity);
        } else if (doNext) {
            // The dialog stays open until the grant result arrives.
            iBaseActivity.getRxPermissions().request("android.permission.CAMERA")
                    .subscribe((granted) -> onCameraPermissionResult(dialog, iBaseActivity, granted));
        }
    }

    /**
     * 关闭对话框，无通话时取消退出标记
     */
    private static void onVoipLogoutCancel(AKeyDialog dialog, SipCall call, View view) {
        dialog.dismiss();
        // The pending-logout flag is cleared only when no call is passed; with a call, it stays
        // set.
        if (call == null) {
            VoIpManager.setIsWantLogout(false);
        }
    }

    private static void onCaptureImageClick(IBaseActivity iBaseActivity, AKeyDialog dialog, View view) {
        iBaseActivity.getMainHandler().post(() -> requestCameraAndCapture(iBaseActivity, dialog));
    }

    /**
     * 关闭对话框，无通话时取消退出标记
     */
    private static void onVoipLogoutDismiss(AKeyDialog dialog, SipCall call, View view) {
        dialog.dismiss();
        if (call == null) {
            VoIpManager.setIsWantLogout(false);
        }
    }

    private static void onPickImagePermissionResult(AKeyDialog dialog, IBaseActivity iBaseActivity, Boolean granted) throws Exception {
        if (granted) {
            dialog.dismiss();
            pickImage(iBaseActivity.getActivity());
        }
    }

    private static void onFilePermissionResult(IBaseActivity iBaseActivity, Boolean granted) throws Exception {
        if (granted) {
            startFilePickActivity(iBaseActivity.getActivity(), null);
        }
    }

    /**
     * 申请存储权限，已授权则直接选择图片
     */
    private static void requestStorageAndPickImage(IBaseActivity iBaseActivity, AKeyDialog dialog) {
        boolean doNext = handlePermissionDenied(iBaseActivity,
                ResourceUtils.getString(iBaseActivity.getContext(), StringRes.boxtalk_request_store, AKApplication.getAppName()),
                "android.permission.READ_EXTERNAL_STORAGE", true);
        if (judgeThePermission("android.permission.READ_EXTERNAL_STORAGE")) {
            dialog.dismiss();
            pickImage(iBaseActivity.getActivity());
        } else if (doNext) {
            RxPermissions rxPermissions = iBaseActivity.getRxPermissions();
            // From API 33 image and video reads are separate media permissions; below that,
            // READ_EXTERNAL_STORAGE is requested. RxPermissions reports a single boolean that is
            // true only when every requested permission is granted.
            if (Build.VERSION.SDK_INT >= 33) {
                rxPermissions.request("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                                "android.permission.WRITE_EXTERNAL_STORAGE")
                        .subscribe((granted) -> onPickImagePermissionResult(dialog, iBaseActivity, granted));
            } else {
                rxPermissions.request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                        .subscribe((granted) -> onPickImagePermissionResult(dialog, iBaseActivity, granted));
            }
        }
    }

    private static void onFilePermissionResultForMedia(IBaseActivity iBaseActivity, Boolean granted) throws Exception {
        if (granted) {
            startFilePickActivity(iBaseActivity.getActivity(), null);
        }
    }

    private static void onPickImageClick(IBaseActivity iBaseActivity, AKeyDialog dialog, View view) {
        iBaseActivity.getMainHandler().post(() -> requestStorageAndPickImage(iBaseActivity, dialog));
    }

    private static void onFilePermissionResultForStorage(IBaseActivity iBaseActivity, Boolean granted) throws Exception {
        if (granted) {
            startFilePickActivity(iBaseActivity.getActivity(), null);
        }
    }

    /**
     * 群成员踢人
     */
    private static void kickMemberFromGroup(GroupUser user, Group group) {
        try {
            // The kick call takes a JSON array of JIDs; here it holds one member.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(user.getUser().getJID());
            //调用踢人业务
            String r = GroupManager.getInstance().kickMemberFromExistGroup(group.getName(), jsonArray);
            // kick_failed shows the generic failure toast and kick_success updates local state.
            // Any other string is shown to the user as is.
            if ("kick_failed".equals(r)) {
                EventBus.getDefault().post(ToastEventFactory.newToastEvent(AKStringUtils.getStrByResId(StringRes.kick_failed)));
            } else if ("kick_success".equals(r)) {
                // The member is removed from the manager map before GroupChangeEvent is posted, so
                // listeners see the updated map.
                group.getmGroupManagerMap().remove(user.getName());
                EventBusHelper.sendEvent(new GroupChangeEvent(group.getName()));
            } else {
                EventBus.getDefault().post(ToastEventFactory.newToastEvent(r));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * keyWord must occur in str. Its last occurrence is colored main_green and the text on either
     * side black_33. With "a-bc-d" and "-", startIndex is 4, giving black [0,4), green [4,5) and
     * black [5,6). If keyWord is absent, startIndex is -1 and setSpan throws.
     */
    public static SpannableStringBuilder addColorToStr(String str, String keyWord){
        Context context = app.AppContextHolder.get();
        int startIndex = str.lastIndexOf(keyWord);
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        int defColor = context.getResources().getColor(app.ColorRes.black_33);
        ForegroundColorSpan defaultColor = new ForegroundColorSpan(defColor);
        builder.setSpan(defaultColor, 0, startIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan color = new ForegroundColorSpan(context.getResources().getColor(app.ColorRes.main_green));
        builder.setSpan(color, startIndex, startIndex+keyWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan defaultColor2 = new ForegroundColorSpan(context.getResources().getColor(app.ColorRes.black_33));
        builder.setSpan(defaultColor2, startIndex+keyWord.length(), str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 根据User加好友
     */
    public static void addFriend(User newFriend, Activity activity) {
        AkeyChatUtils.addFriend(newFriend.getJID(), activity);
    }

    public static void addFriendByUser(final User user, final IBaseActivity iBaseActivity){
        int userRole;
        if (user != null && AKStringUtils.isContainsSplicer(user.getName())) {
            // A name containing the splicer is treated as role 0 without a role lookup, so it
            // takes the plain addFriend path.
            userRole = 0;
        } else {
            userRole = RoleManager.getInstance().getRoleResult(user.getUser_role_id());
        }
        // Role 3 skips the contact-count limit, so it reaches the forbidden toast below instead of
        // the limit dialog.
        if (userRole != 3 && !AppConfigManager.getInstance().isWithinScopeOfMaxNum(UserManager.getInstance().getContactCount())) {
            iBaseActivity.showAlertDialog(ResourceUtils.getString(iBaseActivity.getActivity(), StringRes.friend_num_hint,
                            AppConfigManager.getInstance().getLimitNumForFriend()),
                    ResourceUtils.getString(iBaseActivity.getActivity(), StringRes.do_delete),
                    ResourceUtils.getString(iBaseActivity.getActivity(), StringRes.cancel),
                    view -> onFriendLimitDeleteClick(iBaseActivity, view),
                    view -> onFriendLimitCancelClick(iBaseActivity, view));
            return;
        }
        // Roles 0 and 2 send a normal request. Role 1 opens the chat when the user is already a
        // friend, and otherwise auto-adds. Role 3 shows a toast. Any other value does nothing.
        switch (userRole) {
            case 0:
            case 2:
                AkeyChatUtils.addFriend(user, iBaseActivity.getActivity());
                break;
            case 1: {
                String jid = user.getName();
                if (UserManager.getInstance().isMyFriend(jid)) {
                    Log.w(TAG, "is my friend chat directly");
                    AkeyChatUtils.startChatActivity(iBaseActivity.getActivity(), user.getJID(), null,
                            "single", null);
                } else {
                    // The auto-add request and its subscription are queued first;
                    // checkRequestAddFriend then processes the queue.
                    UserManager.getInstance().requestAutoAddFriend(user.getPhone(), user.getName(), "username");
                    AkeyChatUtils.generateAutoAddFriendSub(jid, false, true, iBaseActivity);
                    // 检查申请加好友队列
                    UserManager.getInstance().checkRequestAddFriend();
                }
            }
            break;
            case 3:
                iBaseActivity.showToast(StringRes.forbidden_chat);
                break;
        }
    }

    /**
     * 根据二维码分享信息自动添加好友
     */
    public static void addFriendFromShareInfo() {
        Akeychat.QRCodeShareInfo shareInfo = AppConfigManager.getInstance().getLastQrCodeShareInfo();
        if (null == shareInfo){
            return;
        }

        // An explicit autoAddFriend of false returns early and leaves the share info stored. When
        // the field is absent, auto-adding is allowed.
        if (shareInfo.hasAutoAddFriend() && !shareInfo.getAutoAddFriend()){
            return;
        }
        // The stored share info is cleared before the expiry, format and server checks, so a given
        // share info is processed at most once, even when it turns out expired or invalid.
        AppConfigManager.getInstance().setLastQrCodeShareInfo(null);

        long curTime = TimeUtils2.getRightTime();
        // An expiredtime of -1 means no expiry. Any other value is compared with the time from
        // TimeUtils2.getRightTime.
        if (shareInfo.getExpiredtime() != -1 && curTime > shareInfo.getExpiredtime()){
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes.invite_code_expired));
            return;
        }

        if (!shareInfo.hasShareuser()){
            Log.w(TAG, "has not shareuser");
            return;
        }

        String shareUser = shareInfo.getShareuser();
        int atPos = shareUser.indexOf("@");
        // An atPos of 0 or less rejects both a missing '@' and an empty user part.
        if (atPos <= 0){
            Log.w(TAG, "invalid shareuser");
            return;
        }

        String username = shareUser.substring(0, atPos);
        String domain = shareUser.substring(atPos + 1);
        String extra = AppConfigManager.getInstance().getServerIdByJid(shareUser);
        // A JID from another domain is accepted only when a server id is mapped for it. That id is
        // then appended to the username, so "bob@other" with id "7" is looked up as "bob#7".
        if (!AppConfigManager.getInstance().getServer().getXmppDomain().equalsIgnoreCase(domain) &&
                TextUtils.isEmpty(extra)){
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes.other_server_invite_code));
            return;
        }

        if (!TextUtils.isEmpty(extra)){
            username += "#" + extra;//for extra server
        }

        // The self check uses the full shared JID, while the contact lookup below uses the
        // composed username, which may carry the "#id" suffix.
        if (UserManager.getInstance().isUserMebyJID(shareUser)){
            Log.d(TAG, username + " is me");
            return;
        }
        User user = UserManager.getInstance().getContacterByUserName(username);
        if (null != user){
            Log.d(TAG, user + " is my friend");
            return;
        }

        try {
            User userme = UserManager.getInstance().getOneStrangerFormServer(username);
            if (null == userme){
                Log.w(TAG, "the username " + username + " is not exist");
                return;
            }
            int roleResult = RoleManager.getInstance().getRoleResult(userme.getUser_role_id());
            final Activity activity = AKApplication.getTopActivity();
            // The limit dialog needs a top activity. When there is none, the flow falls through to
            // the role switch even when the contact count is over the limit.
            if (roleResult != 3 && !AppConfigManager.getInstance().isWithinScopeOfMaxNum(UserManager.getInstance().getContactCount()) && null != activity) {
                final AKeyDialog dialog = new AKeyDialog(activity);
                dialog.setTip(ResourceUtils.getString(activity,StringRes.friend_num_hint,
                        AppConfigManager.getInstance().getLimitNumForFriend()));
                dialog.setPositiveButton(ResourceUtils.getString(activity,StringRes.do_delete),
                        view -> onShareFriendLimitDeleteClick(dialog, activity, view));
                dialog.setNegativeButton(ResourceUtils.getString(activity,StringRes.cancel),
                        view -> onShareFriendLimitCancelClick(dialog, view));
                // Only show() is posted to the UI thread; the dialog itself is built on the
                // calling thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                return;
            }
            // Role 2 subscribes directly, role 1 goes through the auto-add request queue and role
            // 3 is only logged. Role 0 and unknown roles do nothing here, unlike in
            // addFriendByUser.
            switch (roleResult) {
                case 2:
                    UserManager.getInstance().createSubscriber(userme.getJID(), userme.getDisplayName(), "");
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes.add_new_user));
                    break;
                case 1:
                    UserManager.getInstance().requestAutoAddFriend(userme.getPhone(), userme.getName(), "username");
                    AkeyChatUtils.generateAutoAddFriendSub(userme.getName(), false, true, null);
                    // 检查申请加好友队列
                    UserManager.getInstance().checkRequestAddFriend();
                    break;
                case 3:
                    Log.e(TAG, "QR auto add friend failed ,forbidden");
                    break;
            }
        }catch (Exception e){

            // Any failure in the server lookup or the add steps is only logged.
            AkeyChatUtils.logException(e);
        }
    }

    /**
     * This returns 0 on success, and -1 when createSubscriber or a later step throws. On success,
     * hasShown chooses between a toast and updating the stored notice tips. On failure with
     * hasShown, the notice for that JID is deleted.
     */
    public static int addUser(final User user, final String remoteNoticeTips, final boolean hasShown) {
        Context context = app.AppContextHolder.getResource();
        try {
            UserManager.getInstance().createSubscriber(user.getJID(), "", remoteNoticeTips);
            if (hasShown) {
                showToast(ResourceUtils.getString(context, StringRes.add_new_user));
            } else {
                AddFriendNoticeManager.getInstance().updateAddFriendNoticeTips(user.getJID(), remoteNoticeTips);
            }
            // Field res is 0 on success and 1 on failure; e is 0 in both cases.
            AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                put("e", 0 + "");
                put("pn", user.getName());
                put("res", 0 + "");
            }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.getValue());
            return 0;
        } catch (Exception e) {
            AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                put("e", 0 + "");
                put("pn", user.getName());
                put("res", 1 + "");
            }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.getValue());
            e.printStackTrace();
            showToast(ResourceUtils.getString(context, StringRes.add_new_user_failure));
            if (hasShown) {
                AddFriendNoticeManager.getInstance().delNoticeByWith(user.getJID());
            }
            return -1;
        }
    }

    private static void watchMemberMsg(User user, IBaseActivity iBaseActivity, Group group) {
        watchSomeoneMsg(user, iBaseActivity.getActivity(), group);
    }

    /**
     * 确认踢出群成员
     */
    private static void onKickMemberConfirm(AKeyDialog dialog, GroupUser user, Group group, IBaseActivity iBaseActivity, View view) {
        dialog.dismiss();
        // The dialog is dismissed first, then the kick runs inside DialogTask with the
        // kiking_member progress text.
        DialogTask task = new DialogTask(() -> kickMemberFromGroup(user, group), StringRes.kiking_member,
                false, iBaseActivity);
        task.execute(new String[]{"kik-mem"});
    }

    /**
     * The base URL is the scheme prefix, host, ":", port and a trailing "/", which Retrofit
     * requires for a base URL. Connect, read and write timeouts are each 5 seconds. When
     * addAccToken is false, a null token is passed.
     */
    public static Retrofit baseApi(boolean addAccToken) {
        String hostName = AppConfigManager.getInstance().getServer().getAppSrvHost();
        int port = AppConfigManager.getInstance().getServer().getAppSrvPort();
        String url = AppConfigManager.getInstance().getServer().getSvrUrltype() + hostName + ":" + port + "/";
        String accessToken = addAccToken ? AppConfigManager.getInstance().getAccessToken() : null;
        OkHttpClient client = HttpURLTools.getOkHttpClientBuilder(url, accessToken, false)
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .writeTimeout(5000, TimeUnit.MILLISECONDS) // write timeout
                .build();
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();
    }

    /**
     * This returns true when the message's attachment can be used for the operation. An opEnumCode
     * of 5 swaps the hint to src_file_loss_hint. Types other than video, image, file and audio
     * always pass, and toasts are posted only when toast is set.
     */
    public static boolean beforeOpCheckMessageAttach(final ChatMessage cm, boolean toast, boolean supportSendFile, int opEnumCode) {
        String type = cm.getType();
        int transmitTypeStrRes = StringRes.need_download_before_forward;
        if (opEnumCode == 5){
            transmitTypeStrRes = StringRes.src_file_loss_hint;
        }
        //新加密文件判断
        if (AppConfigManager.getInstance().isUseNewEncryptFile()&&!MessageManager.isFromOtherBox(cm.getFrom())){
            Attachment at = cm.getAttachment();
            if (at!=null&&at.getVerson()==1&&!TextUtils.isEmpty(at.getFileKeyBase64())){
                Log.i(TAG, "the msg is UseNewEncryptFile,uid is "+cm.getUniqueId());
                return true;
            }
        }

        // When with, from and the own JID are all equal, the message passes without the per-type
        // file checks.
        boolean a = cm.getWith().equals(cm.getFrom());
        boolean b = UserManager.getInstance().getUserMe().getJID().equals(cm.getFrom());
        Log.i(TAG,"lwxtr a is " + a + ",b is " + b + "," + cm.getWith() +"***" +cm.getFrom());
        if (a){
            if (b){
                return true;
            }
        }

        if ("video".equals(type)) {
            if (!FileUtil.checkPathValid(cm.getAttachment().getSrcUri())) {
                if(toast){
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(transmitTypeStrRes));
                }
                return false;
            }
        } else if ("image".equals(type)) {
            Attachment at = cm.getAttachment();
            String srcUri;
            String fileKey;
            // Anti-shot images are checked by origin URI and origin key; other images by src URI
            // and key.
            if (cm.getAttachment().getAntiShot() == 1){
                srcUri = cm.getAttachment().getOriginUri();
                fileKey = at.getOriginKey();
            } else {
                srcUri = cm.getAttachment().getSrcUri();
                fileKey = at.getKey();
            }
            if (!FileUtil.checkPathValid(srcUri)) {
                String localPath = FileUtil.getImagePathByWith(cm.getWith(), at.isReadOnly()) +
                        AvatarPathUtils.getLocalSrcImageNameByKey(fileKey);
                // If neither the stored URI nor the cached copy under the chat's image path
                // exists, the image still passes. If only the cached copy exists, the attachment's
                // srcUri is rewritten to that copy.
                if (!FileUtil.checkPathValid(localPath)) {
                    return true;
                }
                at.setSrcUri(localPath);
            }
        } else if ("file".equals(type)) {
            Log.i(TAG, "mForwardMsg CHAT_FILE");
            // Files are rejected first when sending files is not supported, before any path is
            // examined.
            if (!supportSendFile) {
                Log.w(TAG, "forbidden send file");
                if(toast){
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes.forbidden_send_file));
                }
                return false;
            }

            String srcUri = cm.getAttachment().getSrcUri();
            if (srcUri == null || srcUri.length() == 0) {
                if(toast){
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(transmitTypeStrRes));
                }
                return false;
            }

            // A received file whose status is still undownload is rejected even though it has a
            // srcUri.
            if ("recv_message".equals(cm.getDir()) && "undownload".equals(
                    cm.getAttachment().getFileStatus())) {
                if(toast){
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(transmitTypeStrRes));
                }
                return false;
            }

            if (!FileUtil.checkPathValid(srcUri)) {
                if(toast){
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(transmitTypeStrRes));
                }
                return false;
            }
        } else if("audio".equals(type)){
            if (!FileUtil.checkPathValid(cm.getAttachment().getSrcUri())) {
                if(toast){
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(transmitTypeStrRes));
                }
                return false;
            }
        }
        return true;
    }

    public static boolean beforeTransmitDoCheck(final ChatMessage cm, boolean toast, boolean supportSendFile){
        if (null == cm){
            return false;
        }

        // A burn-after-read message can be forwarded only by its sender.
        if ("burn_after_read".equals(cm.getDestroy()) && !"send_message".equals(cm.getDir())) {
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes.transmit_include_not_supported_msg));
            }
            return false;
        }

        String type = cm.getType();
        // Votes, reviews, calls, tips, screenshots and red-pocket messages are never forwardable;
        // each sends the same toast when toast is set.
        if("muc_vote".equals(type)){
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes.transmit_include_not_supported_msg));
            }
            return false;
        } else if("muc_review".equals(type)){
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes.transmit_include_not_supported_msg));
            }
            return false;
        } else if("sip_call".equals(type)){
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes.transmit_include_not_supported_msg));
            }
            return false;
        } else if("voip_call".equals(type)){
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes.transmit_include_not_supported_msg));
            }
            return false;
        } else if("call".equals(type)){
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes.transmit_include_not_supported_msg));
            }
            return false;
        } else if("ak_call".equals(type)){
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes.transmit_include_not_supported_msg));
            }
            return false;
        } else if("ak_mcu_call".equals(type)){
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes.transmit_include_not_supported_msg));
            }
            return false;
        } else if("tips".equals(type)){
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes.transmit_include_not_supported_msg));
            }
            return false;
        } else if("screenshot".equals(type)){
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes.transmit_include_not_supported_msg));
            }
            return false;
        } else if("redpocket".equals(type)){
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes.transmit_include_not_supported_msg));
            }
            return false;
        } else if("tips_redpocket".equals(type)){
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes.transmit_include_not_supported_msg));
            }
            return false;
        } else if("articles".equals(type)){
            ArrayList<IMMessage.ArticleMsgInfo> articlesInfo = cm.getArticlesInfo();
            // A null or empty article list passes. Otherwise every non-null article must allow
            // forwarding.
            if(null != articlesInfo && articlesInfo.size() > 0){
                boolean allow = true;
                for (IMMessage.ArticleMsgInfo ami : articlesInfo){
                    // A null entry counts as forwardable, and the loop stops at the first entry
                    // that does not.
                    allow = null == ami || ami.allowForward;
                    if(!allow){
                        break;
                    }
                }

                if(!allow){
                    if(toast){
                        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes.transmit_include_not_supported_msg));
                    }
                    return false;
                }
            }
        }

        // The attachment check runs last with operation code 5, so missing sources show the
        // src_file_loss_hint text.
        if (!beforeOpCheckMessageAttach(cm, toast, supportSendFile, 5)){
            return false;
        }
        return true;
    }

    /**
     * This builds the same client as baseApi(false): the same URL and timeouts, with no access
     * token.
     */
    public static Retrofit boxtalkBaseApi() {
        String hostName = AppConfigManager.getInstance().getServer().getAppSrvHost();
        int port = AppConfigManager.getInstance().getServer().getAppSrvPort();
        String url = AppConfigManager.getInstance().getServer().getSvrUrltype() + hostName + ":" + port + "/";
        String accessToken = null;
        OkHttpClient client = HttpURLTools.getOkHttpClientBuilder(url, accessToken, false)
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .writeTimeout(5000, TimeUnit.MILLISECONDS) // write timeout
                .build();
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();
    }

    /**
     * 根据被踢者是否本人，显示踢群成员或踢群主对话框
     */
    private static void showKickDialog(final GroupUser user, final Group group, final IBaseActivity baseActivity) {
        // Kicking oneself opens the owner dialog, anyone else the member dialog. Both require
        // checkIsConnected; otherwise nothing is shown.
        if (!user.getUser().getJID().equals(UserManager.getInstance().getUserMe().getJID())) {
            if (checkIsConnected()) {
                showKickMemberDialog(user, group, baseActivity);
            }
        } else {
            if (checkIsConnected()) {
                showKickOwnerDialog(user, baseActivity, group.getName());
            }
        }
    }

    private static void dismissDialog(AKeyDialog dialog, View view) {
        dialog.dismiss();
    }

    public static Observable<String> cacheWebViewBitmap(Bitmap capture, String hashString) {
        return Observable.just(capture).map(bitmap -> saveBitmapToCache(hashString, bitmap));
    }

}
