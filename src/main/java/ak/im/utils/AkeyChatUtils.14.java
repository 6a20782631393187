package ak.im.utils;

import ak.application.AKApplication;
import ak.im.NewMediaRecordActivity;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.sdk.manager.AKCDiscoverManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.AddressBookActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.ImageGridViewActivity;
import ak.im.ui.activity.MainActivity;
import ak.im.ui.activity.ProfileActivity;
import ak.im.ui.activity.RecentChatListActivity;
import ak.im.ui.activity.SearchActivity;
import ak.im.ui.activity.SelectCountryActivity;
import ak.im.ui.activity.UserInfoActivity;
import ak.im.ui.activity.UserListActivity;
import ak.im.ui.activity.VideoPreviewActivity;
import ak.im.ui.activity.VoterActivity;
import ak.im.ui.activity.WebViewActivity;
import ak.im.ui.activity.WorkflowApplyActivity;
import ak.im.ui.activity.WorkflowSelectActivity;
import ak.im.uitls.AKCCheckPoint;
import ak.view.AKeyDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import com.asim.protobuf.Akeychat;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.yalantis.ucrop.UCrop;
import com.zxing.CaptureActivity;

import app.Constants;
import app.StringRes2;
import app.event.ToastEventFactory;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import observer.ResultObserver;
import kotlin.jvm.functions.Function1;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Desc:   Akeychat相关的工具类
 */
public final class AkeyChatUtils {
    private static String logTag = "AkeyChatUtils";
    private static Context appContext = AKApplication.context;
    private static int DEFAULT_REQUEST_CODE = 0x37;
    public static void startQRCodeScanActivity(final IBaseActivity iBaseActivity, final String purpose) {
        // This result is used only when the camera is not yet granted. It decides whether the
        // system request is made at all.
        final boolean shouldRequest = AkeyChatUtils.handlePermissionDenied(iBaseActivity,
                ResourceUtils.getString(iBaseActivity.getContext(), StringRes2.boxtalk_request_camera, AKApplication.getAppName()),
                Manifest.permission.CAMERA, true);
        final boolean result = judgeThePermission(Manifest.permission.CAMERA);
        if (result){
            final Intent intent = new Intent(iBaseActivity.getContext(), CaptureActivity.class);
            intent.putExtra("purpose",purpose);
            launchIntentWithDefaultCode(iBaseActivity.getActivity(),intent);
        } else if (shouldRequest) {
            // Bound to ON_DESTROY, so a result that arrives after the activity is destroyed does
            // not launch the scanner. getActivity() must be a LifecycleOwner or the cast throws.
            iBaseActivity.requestPermission(Manifest.permission.CAMERA)
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) iBaseActivity.getActivity(), Lifecycle.Event.ON_DESTROY)))
                    .subscribe(new ResultObserver<Boolean>(){
                        @Override
                        public void onNext(Boolean granted) {
                            if (granted) {
                                final Intent intent = new Intent(iBaseActivity.getContext(), CaptureActivity.class);
                                intent.putExtra("purpose", purpose);
                                launchIntentWithDefaultCode(iBaseActivity.getActivity(), intent);
                            } else {
                                // A denial is stored in MMKV with the permission name as the key.
                                AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.CAMERA,false);
                            }
                        }
                    });
        }

    }

    public static void startSearchActivity(Activity activity, String classifyType, boolean canClassify) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("search_type",classifyType);
        intent.putExtra("EXTRA_IS_CLASSIFY",canClassify);
        activity.startActivity(intent);
        // Zero resources turn off the transition animation.
        activity.overridePendingTransition(0, 0);
    }

    public static void startSelectCountry(Activity activity) {
        final Intent intent = new Intent(activity, SelectCountryActivity.class);
        startActivityForResult2(activity, intent, 25);
    }

    public static void startSelectGroupMembers4DLP(IBaseActivity iBaseActivity, String purpose, final ArrayList<String> forbiddenUsers, final int max) {
        final Intent intent = new Intent();
        // Set through the application context, but started from the caller's activity, so no
        // NEW_TASK flag is needed.
        intent.setClass(appContext, UserListActivity.class);
        intent.putExtra("purpose", "select_any_users");
        intent.putExtra("aim_group", purpose);
        intent.putExtra("radioMode", false);
        intent.putStringArrayListExtra("forbidden_list", forbiddenUsers);
        intent.putExtra("EXTRA_INT_MAX_COUNT", max);
        intent.putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER", true);
        intent.putExtra("extra_back_text", ResourceUtils.getString(iBaseActivity.getContext(), StringRes2.group_member));
        intent.putExtra("extra_data_source","ds_group_members");
        intent.putExtra("extra_remove_me", true);
        startActivityForResult2(iBaseActivity.getActivity(), intent, 16);
    }
    @SuppressLint("CheckResult")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void startSelectImageActivity(IBaseActivity iBaseActivity,String purpose,int maxNum) {
        if(iBaseActivity == null){
            Log.w(logTag,"i-base is null do not start select image activity");
            return;
        }
        final int permissionResult = checkPermissionsResult();
        // A result of 0 takes the permission-request path. Any other value opens the grid straight
        // away, and a value of 2 is passed to the grid as READ_MEDIA_VISUAL_USER_SELECTED.
        if (permissionResult == 0){
            final boolean desc = handlePermissionDenied(iBaseActivity,
                    ResourceUtils.getString(iBaseActivity.getContext(), StringRes2.boxtalk_request_store, AKApplication.getAppName())
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE,true);
            if (desc) {
                // The request result is passed on to startImageGrid, which decides whether the
                // grid opens.
                getRequestWriteAndReadPermissions(iBaseActivity.getRxPermissions()).subscribe(integer -> startImageGrid(iBaseActivity,purpose,maxNum,integer));
            }
        }else {
            final Intent i = new Intent(iBaseActivity.getContext(), ImageGridViewActivity.class);
            // Purpose is added only when non-empty.
            if (!TextUtils.isEmpty(purpose)) {
                i.putExtra("purpose", purpose);
            }
            // A negative maxNum adds no extra, so the grid uses its own limit.
            if (maxNum >= 0){
                i.putExtra("maxNum",maxNum);
            }
            i.putExtra("READ_MEDIA_VISUAL_USER_SELECTED", permissionResult == 2);
            iBaseActivity.getActivity().startActivityForResult(i, 17);
        }
    }

    public static void startSelectUserActivity(IBaseActivity iBaseActivity, final ArrayList<String> forbiddenUsers, boolean radioMode) {
        final Intent i = new Intent();
        i.setClass(appContext, AddressBookActivity.class);
        i.putExtra("purpose","select_any_users");
        i.putExtra("radioMode",radioMode);
        i.putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER",true);
        i.putStringArrayListExtra("forbidden_list",forbiddenUsers);
        startActivityForResult2(iBaseActivity.getActivity(), i, 16);
    }

    public static void startSendSMS(Activity activity, String number, String body) {
        // The number goes into a smsto: URI, and a body is added only when non-empty. NEW_TASK is
        // set on the SMS intent.
        final Intent msg = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        if (!TextUtils.isEmpty(body)) {
            msg.putExtra("sms_body", body);
        }
        msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(msg);
    }

    public static void startShareWebViewActivity(Akeychat.AKWebShare akShareKey, Activity activity) {
        // Both the share key and the activity are required. If either is null, only a warning is
        // logged.
        if (null == activity || null == akShareKey) {
            Log.w(logTag, "illegal params for start article activity");
            return;
        }

        final Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("purpose", "ak-share-web");
        intent.putExtra("ak-s-w-k", akShareKey);
        activity.startActivity(intent);
    }

    public static void startSonicWebActivity(String url, int code, Activity activity) {
        if (null == activity || url == null) {
            Log.w(logTag, "illegal params for start article activity");
            return;
        }
    }

    public static void startTargetActivityForOpenFile(Activity activity, String type, Uri uri, ResolveInfo ri) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // An explicit component from the given ResolveInfo pins the target app. Read
            // permission on the URI is granted to it.
            intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
            intent.setDataAndType(uri, type);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(logTag, "startTargetActivityForOpenFile failed,reason is " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void startUserInfoActivity(Activity activity, String jid) {
        if (null == activity || TextUtils.isEmpty(jid)) {
            Log.w(logTag, "illegal params:" + jid);
            return;
        }

        // Opening your own JID shows ProfileActivity instead of UserInfoActivity.
        if (UserManager.getInstance().isUserMebyJID(jid)) {
            activity.startActivity(new Intent(activity, ProfileActivity.class));
            return;
        }

        final Intent intent = new Intent(activity, UserInfoActivity.class);
        // Set to true only when the caller is the QR scanner activity.
        intent.putExtra("is_scan_add", activity instanceof CaptureActivity);
        intent.putExtra("aim_user", jid);
        // Replaces the component with the same class and does not change the target.
        intent.setClass(appContext, UserInfoActivity.class);
        activity.startActivity(intent);
    }

    public static void startVideoPreviewActivity(Activity activity, ChatMessage chatMessage) {
        Intent i = new Intent();
        // The intent carries only the message's unique id, so the message must be put into the
        // temp store before the preview starts.
        MessageManager.addOneMsgIntoTmp(chatMessage);
        i.putExtra("message.im.key", chatMessage.getUniqueId());
        i.setClass(appContext, VideoPreviewActivity.class);
        activity.startActivity(i);
    }

    @SuppressLint("CheckResult")
    public static void startVideoRecord(IBaseActivity iBaseActivity) {
        if (iBaseActivity == null) {
            Log.w(logTag, "illegal activity");
            return;
        }
        final boolean hasAuth = judgeThePermission(Manifest.permission.RECORD_AUDIO);
        final boolean hasCameraPermission = judgeThePermission(Manifest.permission.CAMERA);
        // Recording starts only when both audio and camera are granted.
        if (hasAuth && hasCameraPermission) {
            Intent i = new Intent();
            i.setClass(appContext, NewMediaRecordActivity.class);
            i.putExtra("oem", "carrot");
            iBaseActivity.getActivity().startActivityForResult(i, 14);
            // Turns off the transition animation into the recorder.
            iBaseActivity.getActivity().overridePendingTransition(0, 0);
        } else {
            final boolean shouldRequest = AkeyChatUtils.handlePermissionDenied(iBaseActivity,
                    ResourceUtils.getString(iBaseActivity.getContext(), StringRes2.boxtalk_request_audio, AKApplication.getAppName()),
                    Manifest.permission.RECORD_AUDIO, true);
            // Audio is asked for first. The camera branch below runs only when audio is already
            // granted and the camera is not.
            if(!hasAuth) {
                if (shouldRequest) {
                    // The audio result waits 300 ms on the io scheduler, then goes back to the
                    // main thread before onCameraPermissionResult runs.
                    iBaseActivity.getRxPermissions()
                            .request(Manifest.permission.RECORD_AUDIO)
                            .observeOn(io.reactivex.schedulers.Schedulers.io())
                            .map(new Function<Boolean, Boolean>() {
                                @Override
                                public Boolean apply(Boolean aBoolean) throws Exception {
                                    Thread.sleep(300);
                                    return aBoolean;
                                }
                            })
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(granted -> onCameraPermissionResult(iBaseActivity, granted));
                }
            } else {
                final boolean shouldRequestForCamera = handlePermissionDenied(iBaseActivity,
                        ResourceUtils.getString(iBaseActivity.getContext(), StringRes2.boxtalk_request_camera, AKApplication.getAppName()),
                        Manifest.permission.CAMERA, true);
                if (shouldRequestForCamera) {
                    iBaseActivity.getRxPermissions()
                            .request(Manifest.permission.CAMERA)
                            .subscribe(granted -> startRecordActivityOnCameraPermission(iBaseActivity, granted));
                }

            }
        }
    }

    public static void startVoIPInviteActivity(Activity activity,String gid) {
        final Intent i = new Intent(activity,UserListActivity.class);
        i.putExtra("purpose","voip_invite");
        i.putExtra("aim_group",gid);
        activity.startActivity(i);
    }

    public static void startVoterActivity(Activity activity, long vid, GroupUser gu, String aimGroup) {
        // A vid of -1 starts nothing. A null gu is not checked and would throw on getName.
        if(-1 == vid)
            return;
        final Intent intent = new Intent(activity, VoterActivity.class);
        intent.putExtra("aim_user",gu.getName());
        // aim_user comes from the group user's name and aim_group from the caller.
        intent.putExtra("aim_group", aimGroup);
        intent.putExtra("vote_id",vid);
        activity.startActivity(intent);
    }

    public static void startWebActivity(String url, Activity activity) {
        if (null == activity || url == null) {
            Log.w(logTag, "illegal params for start article activity");
            return;
        }

        final Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("purpose", "ak-url");
        intent.putExtra("ak-url-k", url);
        activity.startActivity(intent);
    }

    public static void startWebActivityForBotMenu(String url, Activity activity) {
        if (null == activity || url == null) {
            Log.w(logTag, "illegal params for start bot menu activity");
            return;
        }

        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("purpose", "bot-menu");
        intent.putExtra("ak-url-k", url);
        activity.startActivity(intent);
    }

    public static void startWebActivityForWorkSpace(String url, Activity activity) {
        if (null == activity || url == null) {
            Log.w(logTag, "illegal params for start workspace activity");
            return;
        }

        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("purpose", "work-space");
        intent.putExtra("ak-url-k", url);
        activity.startActivity(intent);
    }

    public static void startWorkflowApplyActivity(String pwfId, Activity activity) {
        final Intent intent = new Intent(appContext, WorkflowApplyActivity.class);
        intent.putExtra("purpose",pwfId);
        launchIntentWithDefaultCode(activity,intent);
    }

    public static void startWorkflowSelectActivity(String url, String name, Activity activity) {
        final Intent intent = new Intent(appContext,WorkflowSelectActivity.class);
        intent.putExtra(Constants.PRUPOSE_ARGS_ID,url);
        intent.putExtra(Constants.PRUPOSE_ARGS_NAME, name);
        startActivityForResult2(activity,intent,15);
    }

    public static void startZMWebActivity(String url, Activity activity, String nameKey, String mucName) {
        if (null == activity || url == null) {
            Log.w(logTag, "illegal params for start article activity");
            return;
        }

        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("purpose", "ak-url");
        intent.putExtra("ak-url-k", url);
        intent.putExtra("name-key", nameKey);
        intent.putExtra("chat_type", mucName);
        activity.startActivity(intent);
    }

    public static void switchToMainActivity(Activity activity){
        final Activity finishActivity = AKApplication.finishAllActivityExceptMainActivity();
        // Finishes every activity except the main one. MainActivity is started only when none is
        // returned or the returned one is already finishing. REORDER_TO_FRONT brings an existing
        // instance in the task forward instead of creating a new one.
        if (finishActivity == null || finishActivity.isFinishing()){
            final Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }

    private static void handleDialogConfirm(Function1 callback, AKeyDialog dialog, View view) {
        // Without a callback the confirm button just closes the dialog. With a callback, the
        // dialog is left open for the callback to handle.
        if (callback == null) {
            dialog.dismiss();
        }else {
            callback.invoke(Boolean.TRUE);
        }
    }

    private static void fetchDiscoverServer(String url, ObservableEmitter e) throws Exception {
        // The checkpoint is set before the lookup so the manual discovery is tracked from its
        // start. Its result is forwarded to the emitter e.
        AKCCheckPoint.initCheckActionSinglePoint("CHECKPOINT_MANUAL_IDP");
        AKCDiscoverManager.Companion.getInstance().getServer(url, 1, result -> emitDiscoverServerResult(url,e,result),false,false);
    }

    private static void startActivityForResult2(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void toCrop(Uri sourceFileUri, Uri destinationFileUri, Activity activity) {
        // Any old output at the destination is deleted first, so the crop does not leave stale
        // content behind.
        File file = new File(destinationFileUri.getPath());
        if (file.exists()) {
            file.delete();
        }
        UCrop.Options options = new UCrop.Options();
        options.setCircleDimmedLayer(true);
        options.setShowCropGrid(false);
        options.setShowCropFrame(false);
        // 16:16 is a square 1:1 crop, shown through a circular dimmed overlay. The result is
        // capped at 500 by 500 pixels.
        UCrop.of(sourceFileUri, destinationFileUri)
                .withAspectRatio(16, 16)
                .withMaxResultSize(500, 500)
                .withOptions(options)
                .start(activity);
    }

    public static void toRecentChatListForTransmit(IBaseActivity iBaseActivity) {
        final Intent i = new Intent();
        i.setClass(appContext, RecentChatListActivity.class);
        i.putExtra("purpose","dHJhbnNtaXRfbXNncw==");
        startActivityForResult2(iBaseActivity.getActivity(), i, 19);
    }

    /**
     * Builds a text file of all non-empty reviewer feedback for the group and hands it on as a
     * file message. Empty input of any kind ends in a toast or a log and sends nothing.
     */
    public static void transmitReviewFeedback(Group group, Akeychat.MucReviewInfo reviewInfo, Activity activity) {
        if (reviewInfo == null) {
            Log.w(logTag, "info is empty");
            return;
        }
        if (group == null) {
            Log.w(logTag, "your group is null pls check it");
            return;
        }

        final Akeychat.MucReviewResult result = reviewInfo.getResult();
        if (null == result) {
            Log.w(logTag, "empty result");
            showToast(StringRes2.nothing_feedback);
            return;
        }

        final List<Akeychat.UserMucReviewResult> userReviewResultListList = result.getUserReviewResultListList();
        if (userReviewResultListList == null || userReviewResultListList.size() == 0) {
            Log.w(logTag, "empty vote list");
            showToast(StringRes2.nothing_feedback);
            return;
        }

        // Created only when the first reply with non-empty feedback is found. If it is still null
        // after the loop, there is nothing to write, so no file is made and only a toast is shown.
        StringBuilder feedbacks = null;
        for (Akeychat.UserMucReviewResult replyResult : userReviewResultListList) {
            if (!replyResult.hasFeedback()) {
                continue;
            }

            final String feedback = replyResult.getFeedback();
            if (TextUtils.isEmpty(feedback)) {
                continue;
            }

            if (null == feedbacks) {
                feedbacks = new StringBuilder();
            }

            final String userName = getMemberDisplayName(group, replyResult.getReviewer(), activity);
            // Each entry is "name : text" followed by a blank line, using CRLF pairs.
            feedbacks.append(userName).append(" : ").append(feedback).append("\r\n\r\n");
        }

        // Null here means every reply was missing feedback or had an empty one.
        if (null == feedbacks) {
            showToast(StringRes2.nothing_feedback);
            return;
        }

        String vs = handleFileName(reviewInfo.getSubject());

        // Keeps only the first 64 chars of the cleaned subject. A 100-char subject keeps chars 0
        // to 63 before it goes into the file name.
        if (vs.length() > 64) {
            vs = vs.substring(0, 64);
        }
        String fn = String.format(StringResUtils.getStrByResId(StringRes2.feedback_x_sub), vs);
        String path = FileUtil.getFilePathByWith(group.getName());
        File f = new File(path + fn);
        int i = 1;
        // Finds the first free file name by adding "-1", "-2" and so on to the trimmed subject.
        // For example, if the file for "Q" exists it tries "Q-1", then "Q-2". The suffix comes
        // after the 64-char cut, so the name part can be longer than 64.
        while (f.exists()) {
            String name = vs + "-" + i;
            fn = String.format(StringResUtils.getStrByResId(StringRes2.feedback_x_sub), name);
            f = new File(path + fn);
            ++i;
        }
        try {

            // Vault paths are written as raw bytes through AvatarPathUtils to the path FileUtil
            // maps them to. Other paths get the same text through FileUtil.write, replacing any
            // content.
            if (FileUtil.isVaultPath(f.getPath())) {
                AvatarPathUtils.write(new File(FileUtil.Companion.getPath(f.getPath())),feedbacks.toString().getBytes());
            }else {
                FileUtil.write(f, new String(feedbacks.toString().getBytes(), "utf-8"), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("feedbackfile", "f path is " + f.getPath() + "," + "** ab is " + f.getAbsolutePath() + ", exist is " + FileUtil.isFileExist(f.getPath()) + FileUtil.isFileExist(f.getAbsolutePath()));
        // The feedback file is sent on as a file message marked "never_burn", then handed to the
        // transmit flow.
        final ChatMessage transmitMsg = MessageManager.getInstance().generateOneFileMessage(f.getPath(), null, null, "never_burn", "", null, false, false);
        prepareTransmitMsg(transmitMsg,activity);
    }

    public static void transmitToAKCloud(ChatMessage chatMessage, IBaseActivity iBaseActivity) {
        if (iBaseActivity != null) {
            iBaseActivity.showPGDialog(null, StringResUtils.getStrByResId(StringRes2.please_wait),true);
        }
        // The conversion runs on the io scheduler and results arrive on the main thread. The
        // progress dialog is dismissed in onNext, onError and onComplete, so on success it is
        // dismissed twice.
        Observable.just(chatMessage)
                .map(new Function<ChatMessage, ChatMessage>() {
                    @Override
                    public ChatMessage apply(ChatMessage cm) throws Exception {
                        final String type = cm.getType();
                        // Only image messages that have an attachment wait for the full image
                        // download. All other messages pass through unchanged.
                        if (cm.getAttachment() != null && "image".equals(type)) {
                            //确保大图下载完毕
                            boolean ok = FileUtil.downloadImageSource(cm);
                            if (!ok) {
                                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(StringRes2.download_failed)));
                                // Throwing sends the chain to onError, which skips
                                // makeCollectMessage and closes the dialog. The user has already
                                // been told through the toast event.
                                throw new Exception();
                            }else {
                                return cm;
                            }
                        }
                        return cm;
                    }
                })
                .map(cm -> makeCollectMessage(chatMessage,cm))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ChatMessage>() {
                    @Override
                    public void onComplete() {
                        if (iBaseActivity != null) {
                            iBaseActivity.dismissPGDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (iBaseActivity != null) {
                            iBaseActivity.dismissPGDialog();
                        }
                    }

                    @Override
                    public void onNext(ChatMessage cm) {
                        Log.i(logTag, "collect over,is main:" + (Thread.currentThread() == Looper.getMainLooper().getThread()));
                        if (iBaseActivity != null) {
                            iBaseActivity.dismissPGDialog();
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }
                });
    }

    /**
     * Same flow as transmitReviewFeedback, but it reads voter results and voter names.
     */
    public static void transmitVoteFeedback(Group group, Akeychat.MucVoteInfo reviewInfo, Activity activity) {
        if (reviewInfo == null) {
            Log.w(logTag, "info is empty");
            return;
        }
        if (group == null) {
            Log.w(logTag, "your group is null pls check it");
            return;
        }

        final Akeychat.MucVoteResult result = reviewInfo.getResult();
        if (null == result) {
            Log.w(logTag, "empty result");
            showToast(StringRes2.nothing_feedback);
            return;
        }

        final List<Akeychat.UserMucVoteResult> userReviewResultListList = result.getUserVoteResultListList();
        if (userReviewResultListList == null || userReviewResultListList.size() == 0) {
            Log.w(logTag, "empty vote list");
            showToast(StringRes2.nothing_feedback);
            return;
        }

        StringBuilder feedbacks = null;
        for (Akeychat.UserMucVoteResult replyResult : userReviewResultListList) {
            if (!replyResult.hasFeedback()) {
                continue;
            }

            final String feedback = replyResult.getFeedback();
            if (TextUtils.isEmpty(feedback)) {
                continue;
            }

            if (null == feedbacks) {
                feedbacks = new StringBuilder();
            }

            final String userName = getMemberDisplayName(group, replyResult.getVoter(), activity);
            feedbacks.append(userName).append(" : ").append(feedback).append("\r\n\r\n");
        }

        if (null == feedbacks) {
            showToast(StringRes2.nothing_feedback);
            return;
        }

        String vs = handleFileName(reviewInfo.getSubject());

        if (vs.length() > 64) {
            vs = vs.substring(0, 64);
        }
        String fn = String.format(StringResUtils.getStrByResId(StringRes2.feedback_x_sub), vs);
        String path = FileUtil.getFilePathByWith(group.getName());
        File f = new File(path + fn);
        int i = 1;
        // Same free-name search as for review feedback: "-1", "-2" and so on are added to the
        // trimmed subject until no file exists at that path.
        while (f.exists()) {
            String name = vs + "-" + i;
            fn = String.format(StringResUtils.getStrByResId(StringRes2.feedback_x_sub), name);
            f = new File(path + fn);
            ++i;
        }
        try {

            if (FileUtil.isVaultPath(f.getPath())) {
                AvatarPathUtils.write(new File(FileUtil.Companion.getPath(f.getPath())),feedbacks.toString().getBytes());
            }else {
                FileUtil.write(f, new String(feedbacks.toString().getBytes(), "utf-8"), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final ChatMessage transmitMsg = MessageManager.getInstance().generateOneFileMessage(f.getPath(), null, null, "never_burn", "", null, false, false);
        prepareTransmitMsg(transmitMsg,activity);
    }

}
