package ak.im.utils;

import ak.application.AKApplication;
import ak.im.module.ChatMessage;
import ak.im.module.GroupUser;
import ak.im.module.IMMessage;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.service.AKCoreService;
import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.ui.activity.ApprovalNotificationActivity;
import ak.im.ui.activity.ArticleListActivity;
import ak.im.ui.activity.AttachManageActivity;
import ak.im.ui.activity.BotInfoActivity;
import ak.im.ui.activity.BotListActivity;
import ak.im.ui.activity.ChannelInfoActivity;
import ak.im.ui.activity.ChannelListActivity;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.FileDownloadActivity;
import ak.im.ui.activity.FolderPreviewActivity;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.GroupInfoActivity;
import ak.im.ui.activity.GroupPreviewActivity;
import ak.im.ui.activity.GroupReviewActivity;
import ak.im.ui.activity.ImageSelectPreviewActivity;
import ak.im.ui.activity.InputPasswordActivity;
import ak.im.ui.activity.InputPhoneActivity;
import ak.im.ui.activity.InputProfilesActivity;
import ak.im.ui.activity.InputSMSCodeActivity;
import ak.im.ui.activity.LabelActivity;
import ak.im.ui.activity.NewBroadcastActivity;
import ak.im.ui.activity.NewChooseEnterpriseActivity;
import ak.im.ui.activity.NotificationListActivity;
import ak.im.ui.activity.OrganizationEditActivity;
import ak.im.ui.activity.OrganizationSelectActivity;
import ak.im.ui.activity.QRCodeActivity;
import ak.im.ui.activity.UserListActivity;
import ak.im.ui.activity.WebViewActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.view.AKeyDialog;
import android.Manifest;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import androidx.annotation.RequiresApi;
import app.StringRes;
import app.event.FeedbackStartEvent;
import app.event.ToastEventFactory;
import observer.ResultObserver;

import java.io.File;
import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class AkeyChatUtils {

    /**
     * Captured once at class load. Intents are built against it, but they are launched through the
     * caller's activity.
     */
    private static Context appContext = AKApplication.appContext;
    private static String logTag = AkeyChatUtils.class.getSimpleName();
    /**
     * Cached across calls. It is set only inside startJobService.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static JobScheduler jobScheduler;

    /**
     * Does nothing if any argument is null. In offline server mode it shows the server-off dialog
     * instead. The positive button hands the dialog, group and activity to
     * onEditGroupDescriptionClick.
     */
    public static void showKickOwnerDialog(GroupUser owner, final IBaseActivity base, final String aimGroup) {
        if (owner == null || aimGroup == null || base == null) {
            Log.w(logTag, "some var is null,pls check them");
            return;
        }

        // Checked before building the dialog, so no kick prompt appears while the server is off.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(base.getActivity());
            return;
        }

        final AKeyDialog dialog = new AKeyDialog(base.getActivity());
        dialog.setTip(ResourceUtils.getString(base.getContext(), StringRes.group_owner_kickout));
        dialog.setCanceledOnTouchOutside(true)
                .setPositiveButton(ResourceUtils.getString(base.getContext(), StringRes.yes), view -> onEditGroupDescriptionClick(dialog, aimGroup, base, view))
                .setNegativeButton(ResourceUtils.getString(base.getContext(), StringRes.no), view -> onDismissDialogClick(dialog, view));
        dialog.show();
    }

    public static void showRemoteDestroyTimesUpLimitDialog(Activity activity) {
        Log.w(logTag, "show remote destroy");
    }

    public static void showServerOffDialog(Context ctx) {
        AKeyDialog dialog = new AKeyDialog(ctx);
        dialog.setTitle(ResourceUtils.getString(ctx, StringRes.server_model_3));
        String model_s  = AppConfigManager.getInstance().getCurrentServerStatus();
        String msg_base = ResourceUtils.getString(ctx, StringRes.server_model_4);
        // The server status must be non-null. "immediately" shows only the base message. Any other
        // value appends a second line with the status formatted into server_model_2.
        String time     = model_s.equals("immediately") ? msg_base : msg_base + "\n" + ResourceUtils.getString(ctx, StringRes.server_model_2, model_s);
        dialog.setMessage(time);
        dialog.setPositiveButton(ResourceUtils.getString(ctx, StringRes.system_hint_3), view -> onCancelDialogClick(dialog, view));
        dialog.show();
    }

    public static void showSipTimesUpLimitDialog(Activity activity) {
        Log.w(logTag, "show sip time up");
    }

    public static void showToast(int resId) {
        // Resolves the string through the application's resources, so it works without an
        // activity.
        showToast(ResourceUtils.getString(AKApplication.getResourceForString(), resId));
    }

    public static void showUnstableTimesUpLimitDialog(Activity activity) {
        Log.w(logTag, "show unstable time up");
    }

    /**
     * Results come back with request code 16. The users already in the current level go in
     * forbidden_list, and maxUserCount caps the selection.
     */
    public static void start61SuoSelectUserActivity(IBaseActivity base, ArrayList<String> usersInCurrentLevel, int maxUserCount, boolean clearCurrentSelectedUser, String level, String currentLevel) {
        Intent intent = new Intent();
        intent.setClass(appContext, UserListActivity.class);
        intent.putExtra("purpose", "select_any_users");
        intent.putExtra("is_61_suo", true);
        intent.putExtra("key_61_suo_level", level);
        intent.putExtra("key_61_suo_cur_user", currentLevel);
        intent.putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER", clearCurrentSelectedUser);
        intent.putExtra("EXTRA_INT_MAX_COUNT", maxUserCount);
        intent.putStringArrayListExtra("forbidden_list", usersInCurrentLevel);
        launchActivityForResult(base.getActivity(), intent, 16);
    }

    public static void startAChatActivity(String aimId, int chatType, String[] will_position_msg_id, Activity activity) {
        Intent intent = new Intent();
        // will_position_msg_id must be non-null and have at least one element, because only
        // element 0 is sent.
        intent.putExtra("will_position_msg_id", will_position_msg_id[0]);
        // Single chats pass a JID derived from the name. Group chats pass the full group name
        // derived from the simple name. Channel and bot chats pass aimId unchanged, but all three
        // open ChatActivity.
        if (chatType == 1) {//single
            intent.putExtra("aim_user", StringResUtils.getJidByName(aimId));
            intent.putExtra("message.prop.chattype", "single");
            intent.setClass(appContext, ChatActivity.class);
        } else if (chatType == 2) {//group
            intent.putExtra("aim_group", StringResUtils.getGroupNameBySimpleName(aimId));
            intent.putExtra("message.prop.chattype", "group");
            intent.setClass(appContext, GroupChatActivity.class);
        } else if (chatType == 3) {//channel
            intent.putExtra("aim_user", aimId);
            intent.putExtra("message.prop.chattype", "channel");
            intent.setClass(appContext, ChatActivity.class);
        } else if (chatType == 4) {//bot
            intent.putExtra("aim_user", aimId);
            intent.putExtra("message.prop.chattype", "bot");
            intent.setClass(appContext, ChatActivity.class);
        }
        // setFlags replaces any earlier flags. CLEAR_TOP reuses a chat screen already in the stack
        // and finishes the screens above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every chat launch carries the current security mode so the chat screen opens in the
        // matching mode.
        intent.putExtra("start_mode_key", AKeyManager.isSecurity());
        activity.startActivity(intent);
    }

    public static void startAKCoreService(Context ctx) {
        Log.debug(logTag, "current activity size is " + (AKApplication.getTopActivity() == null ? "0" : AKApplication.getTopActivity().getClass().getName()));
        // On Xiaomi during first login with no activity on top, the service starts only if
        // foreground mode is on. The "drop" line is logged in both cases.
        if (AKApplication.isXiaomi && AKApplication.isFirstLogin() && null == AKApplication.getTopActivity()) {
            if (AppConfigManager.getInstance().isOpenForeground()) {
                Log.i(logTag, "startAKCoreServiceForVoip startAKCoreService for xiaomi or isOpenForeground");
                AKApplication.foregroundServiceRequested = true;
                startAKCoreServiceForVoip(ctx);
            }
            Log.i(logTag, "drop startAKCoreService");
        } else {
            if (AppConfigManager.getInstance().isOpenForeground()) {
                Log.i(logTag, "startAKCoreService for isOpenForeground");
                AKApplication.foregroundServiceRequested = true;
                startAKCoreServiceForVoip(ctx);
            } else {
                Intent intent = new Intent(ctx, AKCoreService.class);
                intent.putExtra("launch-mode", "key.check.self");
                // startService can throw, for example when the app is in the background on API 26
                // and later. A failure is only logged, so the caller cannot tell whether the
                // service started.
                try {
                    ctx.startService(intent);
                } catch (Exception e) {
                    Log.e(logTag, "start service failed,reason is " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts AKCoreService with the same launch-mode extra as the plain path. Any exception is
     * caught and logged.
     */
    public static void startAKCoreServiceForVoip(Context ctx) {
        Intent intent = new Intent(ctx, AKCoreService.class);
        intent.putExtra("launch-mode", "key.check.self");
        try {
            Log.debug(logTag, "startAKCoreServiceForVoip:" + judgeThePermission(Manifest.permission.RECORD_AUDIO));
            // On API 34 and later, a foreground start is attempted only when RECORD_AUDIO is
            // granted and the device is not Xiaomi. Otherwise the stored foreground settings and
            // the request flag are cleared, so later calls to startAKCoreService take its plain
            // startService branch.
            if (Build.VERSION.SDK_INT >= 34 && (!judgeThePermission(Manifest.permission.RECORD_AUDIO) || AKApplication.isXiaomi)) {
                AppConfigManager.getInstance().setOpenForeground(false);
                AppConfigManager.getInstance().setHadStartForeground(false);
                AKApplication.foregroundServiceRequested = false;
                ctx.startService(intent);
            } else {
                // startForegroundService exists only from API 26 (O). Older devices must use
                // startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    ctx.startForegroundService(intent);
                else
                    ctx.startService(intent);
            }
        } catch (Exception e) {
            Log.e(logTag, "start service failed,reason is " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Starts the intent and suppresses the transition animation by passing zero for both enter and
     * exit.
     */
    public static void startActivityWithoutAnimation(Activity current, Intent intent) {
        if (current == null || intent == null) {
            Log.w(logTag, "illegal params:" + current + "," + intent);
            return;
        }
        current.startActivity(intent);
        current.overridePendingTransition(0, 0);
    }

    /**
     * CLEAR_TOP brings an existing approval screen forward instead of stacking a second one.
     */
    public static void startApprovalNotificatinActivity(Activity last) {
        Intent intent = new Intent(appContext, ApprovalNotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        last.startActivity(intent);
        last.overridePendingTransition(0, 0);
    }

    public static void startArticleListActivity(Activity activity, String groupId) {
        Intent intent = new Intent(activity, ArticleListActivity.class);
        // The article list and channel info screens read their id under the same extra key.
        intent.putExtra("12CFF710F2357181", groupId);
        launchActivity(activity, intent);
    }

    public static void startArticleViewActivity(IMMessage.ArticleMsgInfo mkMsgInfo, Activity activity) {
        if (activity == null || mkMsgInfo == null) {
            Log.w(logTag, "illegal params for start article activity");
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("purpose", "5ededa3c69349f30");
        intent.putExtra("a-m-k", mkMsgInfo);
        activity.startActivity(intent);
    }

    public static void startBotChatActivity(Activity activity, String aimBot, ChatMessage msg, String key) {
        Intent intent = new Intent(appContext, ChatActivity.class);
        intent.putExtra("message.prop.chattype", "bot");
        intent.putExtra("aim_user", aimBot);
        if (null != msg) {
            // The message is put in the temporary store and also attached to the intent, so the
            // chat screen can find it either way.
            MessageManager.addOneMsgIntoTmp(msg);
            intent.putExtra("message.im.key", msg);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("start_mode_key", AKeyManager.isSecurity());
        intent.putExtra("purpose", key);
        launchActivity(activity, intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void startBotInfoActivity(Activity activity, String botId) {
        Intent intent = new Intent(activity, BotInfoActivity.class);
        intent.putExtra("40AD75F28615AD86", botId);
        launchActivity(activity, intent);
    }

    public static void startBotListActivity(Activity activity) {
        Intent intent = new Intent(activity, BotListActivity.class);
        launchActivity(activity, intent);
    }

    public static void startCallPhone(IBaseActivity base, String phoneNo) {
        // ACTION_DIAL only opens the dialer with the number filled in. The call itself is left to
        // the user, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchActivity(base.getActivity(), intent);
    }

    public static void startChannelChatActivity(Activity activity, String aimChannelId, ChatMessage msg, String key) {
        Intent intent = new Intent(appContext, ChatActivity.class);
        intent.putExtra("message.prop.chattype", "channel");
        intent.putExtra("aim_user", aimChannelId);
        if (null != msg) {
            MessageManager.addOneMsgIntoTmp(msg);
            intent.putExtra("message.im.key", msg);
            // File and card messages cannot go to a channel. A toast is shown and no screen is
            // started. The message is already in the temporary store by this point.
            if ("file".equals(msg.getType()) || "card".equals(msg.getType())) {
                final String tip = StringResUtils.getStrByResId(StringRes.channel_not_support_the_msg);
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(tip));
                return;
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("start_mode_key", AKeyManager.isSecurity());
        intent.putExtra("purpose", key);
        // Unlike the bot and feedback variants, this one calls startActivity directly rather than
        // launchActivity.
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void startChannelInfoActivity(Activity activity, String channelId) {
        Intent intent = new Intent(activity, ChannelInfoActivity.class);
        intent.putExtra("12CFF710F2357181", channelId);
        launchActivity(activity, intent);
    }

    public static void startChannelListActivity(Activity activity) {
        Intent intent = new Intent(activity, ChannelListActivity.class);
        launchActivity(activity, intent);
    }

    public static void startChatActivity(Activity activity, String aimUser, ChatMessage msg, String key, String title) {
        // Passes null for the extra argument of the six-argument overload.
        AkeyChatUtils.startChatActivity(activity, aimUser, msg, key, null, title);
    }

    public static void startChooseDepartmentActivity(IBaseActivity base) {
        Intent intent = new Intent();
        intent.setClass(appContext, OrganizationSelectActivity.class);
        intent.putExtra("purpose", "choose_department");
        launchActivity(base.getActivity(), intent);
    }

    public static void startChooseEnterpriseActivity(Activity last, String key) {
        if (last == null) {
            Log.w(logTag, "last activity is null");
            return;
        }
        Intent intent = new Intent(last, NewChooseEnterpriseActivity.class);
        if (null != key)
            intent.putExtra("purpose", key);
        last.startActivity(intent);
    }

    public static void startCloudDriverActivity(IBaseActivity activity, String purpose, String aimGroup, long dir_id, boolean is_choose_user_from_user_list) {
        Intent intent = new Intent(activity.getContext(), AttachManageActivity.class);
        intent.putExtra("purpose", purpose);
        intent.putExtra("with", aimGroup);
        // directory_id is sent only for the "ak_cloud_check" purpose, so other purposes ignore
        // dir_id.
        if ("ak_cloud_check".equals(purpose)) {
            intent.putExtra("directory_id", dir_id);
        }
        // flag 2 marks that users are being chosen from a user list.
        if (is_choose_user_from_user_list) {
            intent.putExtra("flag", 2);
        }
        launchActivity(activity.getActivity(), intent);
    }

    public static void startFeedBackActivity(Activity activity, String aimUser, String key, ChatMessage msg) {
        // The feedback event is sent before the chat screen is launched.
        EventBusHelper.sendEvent(new FeedbackStartEvent());
        Intent intent = new Intent(appContext, ChatActivity.class);
        intent.putExtra("message.prop.chattype", "feedback");
        intent.putExtra("aim_user", aimUser);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("start_mode_key", AKeyManager.isSecurity());
        intent.putExtra("purpose", key);
        if (null != msg) {
            MessageManager.addOneMsgIntoTmp(msg);
            intent.putExtra("message.im.key", msg);
        }
        launchActivity(activity, intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void startFileDownloadActivity(IBaseActivity base, int fragmentToDisplay) {
        if (base == null) {
            Log.w(logTag, "illegal params for start article activity");
            return;
        }
        Intent intent = new Intent(base.getContext(), FileDownloadActivity.class);
        // Tells the download screen which fragment to show first.
        intent.putExtra("DEFAULT_FRAGMENT", fragmentToDisplay);
        launchActivity(base.getActivity(), intent);
    }

    public static void startFilePickActivity(Activity activity, String type) {
        // The flag is set before the picker opens and is not reset here, even when the launch
        // throws.
        AKApplication.isSelectingFile = true;
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            if (type == null)
                intent.setType("*/*");
            else
                intent.setType(type);
            // CATEGORY_OPENABLE limits results to content that can be opened as a stream.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The picked file comes back with request code 13.
            activity.startActivityForResult(intent, 13);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void startFolderPreviewActivity(IBaseActivity base, String chatMsgKey, String folderMsgKey, boolean canOnlyRead) {
        Intent intent = new Intent(base.getContext(), FolderPreviewActivity.class);
        intent.putExtra("message.im.key", chatMsgKey);
        intent.putExtra("folder_key", folderMsgKey);
        // When canOnlyRead is true, the folder preview opens read-only.
        intent.putExtra("only_read", canOnlyRead);
        launchActivity(base.getActivity(), intent);
    }

    public static void startGroupInfoOrGroupPreviewActivity(Activity activity, String aimGroup) {
        // An empty group name is rejected the same way as a null one.
        if (activity == null || TextUtils.isEmpty(aimGroup)) {
            Log.w(logTag, "illegal params:" + aimGroup);
            return;
        }
        Intent intent = new Intent();
        // A group that does not exist locally opens the preview screen. A known group opens the
        // info screen. Both receive the name under aim_group.
        if (!GroupManager.getInstance().isGroupExist(aimGroup)) {
            intent.setClass(activity, GroupPreviewActivity.class);
            intent.putExtra("aim_group", aimGroup);
        } else {
            intent.setClass(activity, GroupInfoActivity.class);
            intent.putExtra("aim_group", aimGroup);
        }
        activity.startActivity(intent);
    }

    public static void startGroupReviewActivity(IBaseActivity base, String currentLoginId) {
        Intent intent = new Intent(base.getActivity(), GroupReviewActivity.class);
        intent.putExtra("aim_group", currentLoginId);
        launchActivity(base.getActivity(), intent);
    }

    public static void startImageActivityOpenFile(Activity activity, String f_key) {
        startImageActivity(activity, f_key, "file");
    }

    public static void startImageActivityOpenHttp(Activity activity, String url) {
        startImageActivity(activity, url, "http");
    }

    /**
     * The rotation check runs on the io scheduler and delivers to the main thread. A progress
     * dialog is shown from subscription until the result is handled.
     */
    public static void startImageChooseActivity(File image, final IBaseActivity base, final Function1<String, String> callback) {
        checkImageRotation(base.getContext(), image).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                                    .subscribe(new ResultObserver<File>() {
                                                        @Override
                                                        public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                                            super.onSubscribe(d);
                                                            base.showPGDialog(ResourceUtils.getString(base.getContext(), StringRes.handling_picture_hint));
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            super.onError(e);
                                                            // On failure the callback gets an empty string, and
                                                            // the progress dialog is closed.
                                                            if (callback != null)
                                                                callback.invoke("");
                                                            base.dismissPGDialog();
                                                        }

                                                        @Override
                                                        public void onNext(File file) {
                                                            if (image != null && base != null) {
                                                                // The preview receives the path of the image passed
                                                                // in, as a one-element list. It answers with request
                                                                // code 17.
                                                                Intent data = new Intent(base.getContext(), ImageSelectPreviewActivity.class);
                                                                ArrayList<String> imStr = new ArrayList<String>(1);
                                                                imStr.add(image.getAbsolutePath());
                                                                data.putStringArrayListExtra("photodata", imStr);
                                                                base.getActivity().startActivityForResult(data, 17);
                                                                base.dismissPGDialog();
                                                            } else {
                                                                Log.w(logTag, "article or base is null:" + String.valueOf(base));
                                                                if (callback != null)
                                                                    callback.invoke("");
                                                            }
                                                        }
                                                    });
    }

    public static void startInputPasswordActivity(IBaseActivity base, String key) {
        Intent intent = new Intent(base.getContext(), InputPasswordActivity.class);
        intent.putExtra("purpose", key);
        launchActivity(base.getActivity(), intent);
    }

    public static void startInputPhoneActivity(IBaseActivity base, String key) {
        Intent intent = new Intent(base.getContext(), InputPhoneActivity.class);
        intent.putExtra("purpose", key);
        launchActivity(base.getActivity(), intent);
    }

    public static void startInputProfilesActivity(IBaseActivity base, String purpose) {
        Intent intent = new Intent(base.getContext(), InputProfilesActivity.class);
        intent.putExtra("purpose", purpose);
        launchActivity(base.getActivity(), intent);
    }

    public static void startInputSMSCodeActivity(IBaseActivity base, String key) {
        Intent intent = new Intent(base.getContext(), InputSMSCodeActivity.class);
        intent.putExtra("purpose", key);
        launchActivity(base.getActivity(), intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void startJobService(IBaseActivity base) {
        // The scheduler is obtained only while the app is exempt from battery optimizations. It is
        // fetched once and kept in the static field.
        if (!isIgnoringBatteryOptimizations()) {
            Log.w(logTag, "not ignore battery optimize cancel job service");
            return;
        }
        if (jobScheduler == null)
            jobScheduler = ((JobScheduler) base.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE));
    }

    public static void startLabelActivity(IBaseActivity base) {
        // Offline server mode shows the server-off dialog instead of the label screen.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(base.getActivity());
            return;
        }
        if (base == null) {
            Log.w(logTag, "parent activity is null return");
            return;
        }
        Intent intent = new Intent(base.getContext(), LabelActivity.class);
        launchActivity(base.getActivity(), intent);
    }

    /**
     * Opens the launcher as a MAIN/LAUNCHER entry. The caller's intent, if any, travels as an
     * extra under enter_main_activity_purpose_key.
     */
    public static void startLauncherActivityIntent(Intent purpose, Context context) {
        Intent intent = new Intent(context, AKeyLauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        if (null != purpose) {
            intent.putExtra("enter_main_activity_purpose_key", purpose);
        }

        context.startActivity(intent);
    }

    /**
     * Same extra as the generic launcher path, but with only NEW_TASK and no launcher action or
     * category. NEW_TASK is needed when context is not an Activity.
     */
    public static void startLauncherActivityIntentForMeizu(Intent purpose, Context context) {
        Intent intent = new Intent(context, AKeyLauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (null != purpose) {
            intent.putExtra("enter_main_activity_purpose_key", purpose);
        }

        context.startActivity(intent);
    }

    public static void startNewBroadcastActivity(Activity last, ArrayList<String> uname) {
        Intent intent = new Intent(last, NewBroadcastActivity.class);
        intent.putExtra("aim_user_list", uname);
        last.startActivity(intent);
    }

    public static void startNotificatinListActivity(Activity last) {
        Intent intent = new Intent(appContext, NotificationListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        last.startActivity(intent);
        last.overridePendingTransition(0, 0);
    }

    public static void startOrgEditActivity(String pose, Activity last) {
        if (last == null) {
            Log.w(logTag, "parent activity is null return");
            return;
        }
        Intent intent = new Intent(last, OrganizationEditActivity.class);
        intent.putExtra("purpose", pose);
        last.startActivity(intent);
    }

    /**
     * If no app can handle the URI, startActivity throws ActivityNotFoundException to the caller.
     */
    public static void startOutsideWeb(String href, Activity last) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(href);
        intent.setData(content_url);
        last.startActivity(intent);
    }

    /**
     * The user's name is sent under "name" and the profile under "info".
     */
    public static void startQRCodeActivity(Activity base, String type, String aimUser, String profile) {
        Intent intent = new Intent();
        intent.setClass(appContext, QRCodeActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("info", profile);
        intent.putExtra("name", aimUser);
        launchActivity(base, intent);
    }

}
