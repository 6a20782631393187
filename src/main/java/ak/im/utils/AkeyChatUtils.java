package ak.im.utils;

import ak.application.AKApplication;
import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.AKStrException;
import ak.im.module.AKeyMenuOperation;
import ak.im.module.AppAction;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IQException;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.ConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.NotifyManager;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.UnStableInCallScreen;
import ak.view.AKeyDialog;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import app.ColorRes;
import app.StringRes2;
import app.event.ChatRecord;
import app.event.GroupChangedEvent;
import app.event.NameHolder2;
import app.event.ToastEventFactory;
import app.event.UserDeletedEvent;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Observable;

import codec.Base64Codec;
import codec.HexUtils;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import ak.im.handler.SecurityExitThread;

import observer.ResultObserver;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import io.reactivex.functions.Function;

import okhttp3.internal.http2.StreamResetException;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.Presence;
import org.pjsip.pjsua2.app.VoIpManager;

/**
 * ak工具类，主要放置比较杂乱的小功能方法。
 */
public final class AkeyChatUtils {
    private static String logTag = AkeyChatUtils.class.getSimpleName();
    public static ResultObserver<Akeychat.OpBaseResult> opBaseResultObserver;
    public static ResultObserver<String> stringResultObserver;
    private static Context appContext = AKApplication.appContext;
    /**
     * Read once from system resources at class load, so later density changes are not seen.
     */
    private final static float displayDensity = Resources.getSystem().getDisplayMetrics().density;
    private final static Canvas canvas = new Canvas();

    private final static HostnameVerifier platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public final static HostnameVerifier ALLOW_ALL_HOSTNAME_VERIFIER = new HostnameVerifier() {
        public boolean verify(String arg0, SSLSession arg1) {
            return platformHostnameVerifier.verify(arg0, arg1);
        }
    };
    private static int defaultRequestCode = 0x37;
    /**
     * These pixel sizes are computed once at class load.
     */
    private final static int dp150Px = DensityUtils.dip2px(150);
    private final static int dp200Px = DensityUtils.dip2px(200);
    private final static int dp160Px = DensityUtils.dip2px(160);
    private final static int dp240Px = DensityUtils.dip2px(240);
    public final static int dp100Px = DensityUtils.dip2px(100);
    private final static int localDp100Px = DensityUtils.dip2px(100);
    public static HashMap<String, Integer> nameToIntMap = new HashMap<>();

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static JobScheduler jobScheduler;

    private static void clearGroupScreen(AKeyDialog dialog, Group group, View v) {
        dialog.dismiss();
        // The server call takes the simple name, while local cleanup uses the full group name.
        // Callbacks are observed on io, so results are reported through toast events rather than
        // direct UI work.
        GroupManager.getInstance().clearScreenWithRx(group.getSimpleName())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new ResultObserver<Akeychat.OpBaseResult>() {
                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof IQException) {
                                AkeyChatUtils.handleIQException((IQException) e);
                            } else {
                                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(e.getMessage()));
                            }
                        }

                        @Override
                        public void onNext(Akeychat.OpBaseResult result) {
                            // Local notifications and session messages are cleared only after the
                            // server returns code 0. Any other code shows the server's
                            // description.
                            if (result.getReturnCode() != 0) {
                                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(result.getDescription()));
                            } else {
                                NotifyManager.getInstance().clearIMMessageNotify(group.getName());
                                MessageManager.getInstance().deleteSessionMessage(group.getName(), true);
                                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes2.destroy_group_all_messages_success));
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        // Logged as soon as the request is subscribed, without waiting for the server result.
        logRemoteDestroyAction(true, group.getSimpleName(), AppAction.APP_ACTION_4);
    }

    private static void emitReadBitmap(String path, ObservableEmitter emitter) throws Exception {
        emitter.onNext(FileUtil.readBitmapFromLocalFile(path));
        emitter.onComplete();
    }

    private static void dismissDialog(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void emitUser(User user, ObservableEmitter emitter) throws Exception {
        emitter.onNext(user);
        emitter.onComplete();
    }

    private static String rethrowAsException(Exception e, String s) throws Exception {
        throw new Exception(e);
    }

    private static void throwUserNotFound(ObservableEmitter emitter) throws Exception {
        throw new RuntimeException(ResourceHelper.getStrByResId(StringRes2.not_find_user));
    }

    private static void cancelSpecialAttention(Group group, User user) {
        GroupManager.getInstance().cancelGroupMemebrIntoSpecialAttentionList(group, user.getName(), "GroupInfoActivity");
    }

    private static void emitFoundUser(User user, ObservableEmitter emitter) throws Exception {
        emitter.onNext(user);
        emitter.onComplete();
    }

    private static void addSpecialAttention(Group group, User user) {
        GroupManager.getInstance().addGroupMemebrIntoSpecialAttentionList(group, user.getName(), "GroupInfoActivity");
    }

    private static void emitGroup(Group group, ObservableEmitter emitter) throws Exception {
        emitter.onNext(group);
        emitter.onComplete();
    }

    /**
     * which is the dialog's item index and must be a valid position in operations.
     */
    private static void doMenuOperation(ArrayList operations, DialogInterface dialogInterface, int which) {
        ((AKeyMenuOperation) operations.get(which)).doOperation();
    }

    private static void emitGroupOrThrow(Group group, ObservableEmitter emitter) throws Exception {
        if (group == null) {
            throw new RuntimeException(ResourceHelper.getStrByResId(StringRes2.not_find_group));
        }
        emitter.onNext(group);
        emitter.onComplete();
    }

    /**
     * The lock check runs even when there is no top activity and no chat is opened. time is not
     * read.
     */
    private static void openSingleChat(User user, boolean startLock, Long time) throws Exception {
        Activity topActivity = AKApplication.getTopActivity();
        if (topActivity != null) {
            startChatActivity(topActivity, user.getName(), null, "single", null);
        }
        if (startLock) {
            AKeyManager.getInstance().maybeStartLock();
        }
    }

    /**
     * "empty" maps to group not found and "error" to a network failure. Any other value becomes
     * the error message text.
     */
    private static void throwGroupQueryError(Object result, ObservableEmitter emitter) throws Exception {
        if ("empty".equals(result)) {
            throw new RuntimeException(ResourceHelper.getStrByResId(StringRes2.not_find_group));
        }
        if ("error".equals(result)) {
            throw new RuntimeException(ResourceHelper.getStrByResId(StringRes2.net_err_op_failed));
        }
        throw new RuntimeException(result.toString());
    }

    /**
     * The full group name is derived from simpleName before opening. The lock check runs whether
     * or not a top activity exists.
     */
    private static void openGroupChat(String simpleName, boolean startLock, Long time) throws Exception {
        Activity topActivity = AKApplication.getTopActivity();
        if (topActivity != null) {
            startChatActivity(topActivity, ResourceHelper.getGroupNameBySimpleName(simpleName), null, "group", null);
        }
        if (startLock) {
            AKeyManager.getInstance().maybeStartLock();
        }
    }

    /**
     * name must be non-null and the list must hold only AKChannel items. Returns the first match,
     * or null when none matches.
     */
    private static Object findChannelByName(String name, ArrayList channels) throws Exception {
        for (AKChannel channel : (ArrayList<AKChannel>) channels) {
            if (name.equals(channel.name)) {
                return channel;
            }
        }
        return null;
    }

    /**
     * A parse failure is reported as a wrong QR code type rather than a JSON error.
     */
    private static JSONObject parseQRCodeJson(String text) throws Exception {
        try {
            return JSON.parseObject(text);
        } catch (JSONException e) {
            throw new RuntimeException(ResourceHelper.getStrByResId(StringRes2.error_qr_code_type));
        }
    }

    /**
     * Same contract as findChannelByName, for a list holding only AKBot items.
     */
    private static Object findBotByName(String name, ArrayList bots) throws Exception {
        for (AKBot bot : (ArrayList<AKBot>) bots) {
            if (name.equals(bot.name)) {
                return bot;
            }
        }
        return null;
    }

    /**
     * Returns true when e itself, or one of at most five causes below it, is a
     * CertificateExpiredException or CertificateNotYetValidException. A null e returns false.
     */
    public static boolean IsCertificateDateValidException(Throwable e) {
        if (e == null) {
            Log.i(logTag, "e is null");
            return false;
        }
        if (!(e instanceof CertificateExpiredException) && !(e instanceof CertificateNotYetValidException)) {
            int depth = 0;
            while (e.getCause() != null) {
                depth++;
                e = e.getCause();
                // The depth check comes after stepping down and before the type test, so a sixth
                // cause is reached but never tested. Deeper chains count as false.
                if (depth > 5) {
                    break;
                }
                if (e instanceof CertificateExpiredException || e instanceof CertificateNotYetValidException) {
                    return true;
                }
            }
            // Reached both when the cause chain simply ends and when the depth cap stops the walk.
            Log.i(logTag, "IsCertificateDateValidException times out");
            return false;
        }
        return true;
    }

    /**
     * This is not a cause walk. Only a StreamResetException whose message contains
     * "PROTOCOL_ERROR" counts, and a null or empty message gives false.
     */
    public static boolean IsCertificateExceptionFromStreamResetException(Throwable e) {
        if (e instanceof StreamResetException) {
            String message = e.getMessage();
            if (!TextUtils.isEmpty(message)) {
                return message.contains("PROTOCOL_ERROR");
            }
        }
        return false;
    }

    /**
     * Like the date check, but it matches any CertificateException, which includes the expired and
     * not-yet-valid subtypes. The exception itself and its first five causes are tested.
     */
    public static boolean IsOrContainCertificateException(Throwable e) {
        if (e == null) {
            Log.i(logTag, "e is null");
            return false;
        }
        if (e instanceof CertificateException) {
            return true;
        }
        int depth = 0;
        // ++depth comes after the null test, so depth counts only causes that are actually
        // inspected. Each pass tests the cause of e before moving down.
        for (; e.getCause() != null && ++depth <= 5; e = e.getCause()) {
            if (e.getCause() instanceof CertificateException) {
                return true;
            }
        }
        Log.i(logTag, "IsOrContainCertificateException times out");
        return false;
    }

    /**
     * Any "ver" other than 2 passes the object through unchanged. A value that cannot be read as
     * an int is treated as version 1.
     */
    private static ObservableSource decodeQRCodeData(JSONObject object) throws Exception {
        int version;
        try {
            version = object.getIntValue("ver");
        } catch (Exception e) {
            e.printStackTrace();
            version = 1;
        }
        // version 2 carries the real content hex-encoded and base64-encoded in "bi"
        if (version == 2) {
            String base64 = HexUtils.hexToString(object.getString("bi"));
            String decoded = null;
            try {
                // A base64 failure is only logged and leaves decoded null. new String without a
                // charset uses the platform default, which is UTF-8 on Android.
                decoded = new String(Base64Codec.decode(base64.getBytes("utf-8")));
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.i(logTag, "get qrcode all info:" + object.toString());
            Log.i(logTag, "get qrcode to-base64:" + base64);
            Log.i(logTag, "get qrcode to-str:" + decoded);
            object = JSON.parseObject(decoded);
        }
        return handleQRCodeData(object);
    }

    private static void throwCardUnreadable(ObservableEmitter emitter) throws Exception {
        throw new RuntimeException(ResourceHelper.getStrByResId(StringRes2.can_read_info_from_card));
    }

    private static ObservableSource loadBitmapObservable(String url, String data) throws Exception {
        Bitmap bitmap;
        if (!data.startsWith("http://") && !data.startsWith("https://")) {
            bitmap = getBitmapByBase64Data(data);
        } else {
            bitmap = GlideImageManager.getInstance().getBitmapFromUrl(url);
        }
        // A missing bitmap becomes an error, so subscribers never receive null.
        if (bitmap == null) {
            return Observable.error(new AKStrException("null bitmap"));
        }
        return Observable.just(bitmap);
    }

    private static ObservableSource recogniseQRCode(String text) throws Exception {
        return flatRecognisedQRCodeData(text);
    }

    private static void emitEmptyError(ObservableEmitter emitter) throws Exception {
        emitter.onError(new Exception());
    }

    private static ObservableSource recogniseScannedQRCode(String text) throws Exception {
        return flatRecognisedQRCodeData(text);
    }

    private static void resolveFilePath(Uri uri, Context context, ObservableEmitter emitter) throws Exception {
        Log.i(logTag, "uri is " + uri);
        String path;
        try {
            path = FileUtil.getPath(context, uri);
        } catch (Exception e) {
            Log.i(logTag, "getPath failed ,reason is " + e.getMessage());
            path = "";
        }
        // Up to API level 29 a valid real path is used directly. From 30 on, and whenever the path
        // is missing or invalid, the content is copied into the global cache.
        if (Build.VERSION.SDK_INT <= 29 && FileUtil.checkPathValid(path)) {
            Log.i(logTag, "src file exist,path is " + path);
            emitter.onNext(path);
        } else {
            Log.w(logTag, "src file does not exist so copy it form uri and send it");
            try {
                ContentResolver contentResolver = context.getContentResolver();
                InputStream stream;
                try {
                    stream = contentResolver.openInputStream(uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.i(logTag, "openInputStream error is " + e.getMessage());
                    // Tried second, for when openInputStream reports the file as not found but a
                    // read descriptor can still be opened.
                    FileDescriptor fileDescriptor = contentResolver.openFileDescriptor(uri, "r").getFileDescriptor();
                    stream = new FileInputStream(fileDescriptor);
                }
                // The copy is named after the source's file name, so two sources with the same
                // name overwrite each other in the cache.
                String copyPath = FileUtil.getGlobalCachePath() + FileUtil.getFileName(context, uri);
                FileUtil.copyFile(stream, copyPath);
                if (!FileUtil.checkPathValid(copyPath)) {
                    emitter.onError(new IllegalStateException(ResourceHelper.getStrByResId(StringRes2.cannot_get_file_path)));
                } else {
                    emitter.onNext(copyPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onNext(path);
            }
        }
        emitter.onComplete();
    }

    private static void emitSavedAttach(ChatMessage message, ObservableEmitter emitter) throws Exception {
        try {
            emitter.onNext(FileUtil.saveAttachToAkeychatFolder(message));
            emitter.onComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void watchUserFromGroup(User user, IBaseActivity baseActivity, Group group) {
        watchSomeoneMsg(user,baseActivity.getActivity(),group);
    }

    private static String saveBitmapToGallery(String mimeType, Bitmap bitmap) throws Exception {
        String suffix;
        if (mimeType != null) {
            // strip the "image/" prefix
            suffix = mimeType.substring(6);
        } else {
            suffix = "jpg";
        }
        boolean isGif = suffix.toLowerCase().contains("gif");
        // The file name comes from the bitmap's hash code, so saving the same Bitmap instance
        // twice with the same suffix writes to one path.
        String savePath = FileUtil.getSaveAttachImagePath() + bitmap.hashCode() + "." + suffix;
        ImageUtil.saveImage(bitmap, savePath);
        FileUtil.insertIntoMediaStore(appContext, false, isGif, savePath, System.currentTimeMillis());
        return savePath;
    }

    /**
     * Targeting the signed-in user opens the owner dialog with the group name; anyone else gets
     * the member dialog. Neither dialog is shown while disconnected.
     */
    private static void kickGroupUser(GroupUser user, Group groupClone, IBaseActivity baseActivity) {
        if(!user.getUser().getJID().equals(UserManager.getInstance().getUserMe().getJID())){
            if (checkIsConnected())
                showKickMemberDialog(user,groupClone,baseActivity);
        }else {
            if (checkIsConnected())
                showKickOwnerDialog(user,baseActivity,groupClone.getName());
        }
    }

    /**
     * A null message completes the stream without emitting anything.
     */
    private static void emitShareMsg(String with, String chatType, Intent intent, ObservableEmitter emitter) throws Exception {
        ChatMessage message = generateAKShareMsgByIntent(with, chatType, intent);
        if (message != null) {
            emitter.onNext(message);
        }
        emitter.onComplete();
    }

    /**
     * The server takes the member name followed by "true" to ban or "false" to lift the ban, so
     * the value is the inverse of cancel. A null reply becomes "" so the map never yields null.
     */
    private static String updateBanSpeak(Group groupClone, GroupUser user, boolean cancel, String s) throws Exception {
        String[] action = new String[]{"ban_speak_mems"};
        String res = GroupManager.getInstance().updateGroupInfoToServer(groupClone,action, new String[]{user.getName(),cancel?"false":"true"});

        return null == res ? "" : res;
    }

    private static void emitShareContentMsg(String with, String chatType, String content, Intent intent, ObservableEmitter emitter) throws Exception {
        emitter.onNext(generateChatMessageByShareContent(with, null, chatType, content, intent));
        emitter.onComplete();
    }

    private static void banOrUnbanSpeak(IBaseActivity baseActivity, Group groupClone, GroupUser user, boolean cancel) {
        // In off-server mode a dialog is shown and no request is made. With no connection nothing
        // is sent.
        if (ConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(baseActivity.getActivity());
            return;
        }
        if (checkIsConnected()) {
            baseActivity.showPGDialog(StringRes2.please_wait);
            Observable.just("ban or cancel")
                      .map(s -> updateBanSpeak(groupClone, user, cancel, s))
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribeOn(Schedulers.io())
                      .subscribe(new ResultObserver<String>() {
                          @Override
                          public void onError(Throwable e) {
                              super.onError(e);
                              baseActivity.dismissPGDialog();
                              EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes2.failed));
                          }

                          @Override
                          public void onComplete() {

                          }

                          @Override
                          public void onNext(String s) {
                              baseActivity.dismissPGDialog();
                              // The local group copy changes only on "success". "failed" or null
                              // shows the generic failure text, and any other reply is shown as
                              // the toast text itself.
                              if ("success".equals(s)) {
                                  if (!cancel)
                                      groupClone.banSpeakForMember(user.getName());
                                  else
                                      groupClone.cancelBanSpeakForMember(user.getName());
                                  EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes2.success));
                                  EventBusHelper.sendEvent(new GroupChangedEvent(groupClone));
                                  EventBusHelper.sendEvent(new NameHolder2(groupClone.getName()));
                              } else {
                                  if (null == s || "failed".equals(s))
                                      EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes2.failed));
                                  else
                                      EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(s));
                              }
                          }
                      });
        }
    }

    /**
     * When sharing is not allowed this throws the forbidden-file error before any message is
     * built.
     */
    private static ChatMessage generateShareMsgIfAllowed(boolean allowed, String with, String chatType, String content, Intent intent, String extra) throws Exception {
        if (!allowed) {
            throw new IllegalStateException(ResourceHelper.getStrByResId(StringRes2.forbidden_send_file));
        }
        return generateChatMessageByShareContent(with, extra, chatType, content, intent);
    }

    private static void cancelMemberSpecialAttention(Group group, User user) {
        GroupManager.getInstance().cancelGroupMemebrIntoSpecialAttentionList(group, user.getName(), "GroupInfoActivity");
    }

    /**
     * Runs on the io scheduler. The stranger copy is stored before the roster entry is removed, so
     * a contact still met in shared groups stays known locally.
     */
    private static User deleteFriend(User user, User target) throws Exception {
        User clone = target.clone();
        String jid = target.getJID();
        // keep the user as a stranger if still met in some group
        if (GroupManager.getInstance().isSomeBodyInGroups(clone.getName())) {
            UserManager.getInstance().addOrUpdateStrangerInRamAndDB(clone);
        }
        try {
            // Both presence types are sent so the subscription is dropped in both directions
            // before the roster item is removed.
            UserManager.getInstance().sendSubscribe(Presence.Type.unsubscribe, clone.getJID());
            UserManager.getInstance().sendSubscribe(Presence.Type.unsubscribed, clone.getJID());
            UserManager.getInstance().removeFriendFromRoster(jid);
        } catch (Exception e) {
            e.printStackTrace();
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(ResourceHelper.getStrByResId(StringRes2.delete_failed)));
            return clone;
        }
        if (!TextUtils.isEmpty(user.getRemarkNickName())) {
            user.setRemarkNickName("");
        }
        // Local cleanup runs only after a successful roster removal. The current chat target is
        // cleared first, then the history, then the user record, then the events are sent.
        AKApplication.setsCurrentChatUser(null);
        MessageManager.getInstance().delChatHisByName(jid);
        EventBus.getDefault().post(new ChatRecord(null, false, false));
        UserManager.getInstance().delUserLocal(clone.getName());
        EventBusHelper.sendEvent(new UserDeletedEvent(clone));
        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(ResourceHelper.getStrByResId(StringRes2.delete_success)));
        return clone;
    }

    private static void addMemberSpecialAttention(Group group, User user) {
        GroupManager.getInstance().addGroupMemebrIntoSpecialAttentionList(group, user.getName(), "GroupInfoActivity");
    }

    /**
     * During an active unstable chat with this user the confirm dialog stays open and nothing is
     * deleted.
     */
    private static void confirmDeleteFriend(User user, IBaseActivity baseActivity, AKeyDialog dialog, View v) {
        // the user is in an unstable voice call with us, go back to the call screen instead
        if (user.getJID().equals(UnstableChatManager.getIntance().getmActiveUnstableChatJID())) {
            showToast(user.getDisplayName()
                    + ResourceUtils.getString(baseActivity.getContext(), StringRes2.in_a_voice_call_new_unstablemessage_with_you)
                    + ResourceUtils.getString(baseActivity.getContext(), StringRes2.apoint)
                    + ResourceUtils.getString(baseActivity.getContext(), StringRes2.eidt_wait));
            Intent intent = new Intent();
            intent.setClass(baseActivity.getContext(), UnStableInCallScreen.class);
            intent.setFlags(805306368);
            baseActivity.getActivity().startActivity(intent);
            return;
        }
        dialog.dismiss();
        baseActivity.showPGDialog(StringRes2.deling_user);
        Observable.just(user)
                  .map(target -> deleteFriend(user, target))
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new ResultObserver<User>() {
                      @Override
                      public void onError(Throwable e) {
                          super.onError(e);
                          baseActivity.dismissPGDialog();
                      }

                      @Override
                      public void onNext(User deleted) {
                          baseActivity.dismissPGDialog();
                      }
                  });
    }

    private static Integer checkPermissionsAfterRequest(Boolean granted) throws Exception {
        return checkPermissionsResult();
    }

    private static void closeDialog(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void cancelDialog(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The temp path is stored in ConfigManager before capture starts, so it can be read back when
     * the camera returns. Below API 23 the file goes in the global cache under a generated capture
     * name.
     */
    private static void onCameraPermissionResult(AKeyDialog dialog, IBaseActivity baseActivity, Boolean granted) throws Exception {
        if (granted) {
            dialog.dismiss();
            String path;
            if (Build.VERSION.SDK_INT >= 23) {
                path = FileUtil.genTempFilePath(".jpg");
            } else {
                path = FileUtil.getGlobalCachePath() + FileUtil.genCaptureImageName();
            }
            ConfigManager.getInstance().setTempPic(path);
            Log.d(logTag, "file name :" + path);
            File file = new File(path);
            captureImage(baseActivity.getActivity(), file, baseActivity);
        } else {
            // A denial is recorded with the permission's own name as the key.
            ConfigManager.getInstance().getMMKV().putBoolean("android.permission.CAMERA", false);
        }
    }

    private static void exitApp(AKeyDialog dialog, ActivitySupport activity, IBaseActivity baseActivity, boolean isWipeData, View v) {
        dialog.dismiss();
        // The logout is marked as wanted before any teardown starts.
        VoIpManager.setIsWantLogout(true);
        List<WeakReference<Activity>> list = AKApplication.getActivityList();
        // hide the first other activity while exiting
        if (list != null) {
            for (WeakReference<Activity> ac : list) {
                Activity tmp = ac.get();
                if (tmp != activity) {
                    tmp.getWindow().getDecorView().setVisibility(View.INVISIBLE);
                    tmp.getWindow().getDecorView().setBackgroundResource(ColorRes.transparent_absolute);
                    break;
                }
            }
        }
        if (!baseActivity.isDestroyOldVersion()) {
            baseActivity.showPGDialog(ResourceUtils.getString(activity, StringRes2.exiting_mixin));
        }

        // Logged before the optional log upload and before any exit thread starts.
        logNormalAppAction(false, "", AppAction.APP_ACTION_44, "", 0L);
        boolean uploadZipFile = isLogUploadAllowed();
        // Logs are uploaded only when upload is allowed, the dialog box is checked and data is to
        // be wiped. In that branch this method starts the exit thread only if the upload fails.
        if (uploadZipFile && dialog.getChecked() && isWipeData) {
            Observable.just("uploadLog")
                      .map(new Function<String,Object>() {

                          @Override
                          public Object apply(@NonNull String s) throws Exception {
                              FileUtil.uploadLogFile("manual",activity,isWipeData);
                              return s;
                          }
                      })
                      .subscribeOn(Schedulers.io())
                      .subscribe(new ResultObserver<Object>() {
                          @Override
                          public void onError(Throwable e) {
                              Log.i(logTag, "uploadLogFile failed ,reason is " + e.getMessage());
                              new SecurityExitThread(activity, 1, isWipeData).start();
                          }

                          @Override
                          public void onNext(@NonNull Object o) {
                              Log.i(logTag, "uploadLogFile success");
                          }
                      });
        } else {
            new SecurityExitThread(activity, 1, isWipeData).start();
        }
        Log.i(logTag, "exit with calling ");
    }
}
