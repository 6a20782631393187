package ak.im.utils;

import ak.application.AKApplication;
import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IMMessage;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.ChannelManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.activity.ChatImagePreviewActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.MainActivity;
import ak.im.ui.activity.RecentChatListActivity;
import ak.im.ui.view.AppChooserAdapter;
import ak.im.ui.view.OpenFileDialog;
import ak.im.uitls.AKCCheckPoint;
import ak.view.AKeyDialog;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.artifex.mupdf.viewer.DocumentActivity;
import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import codec.Base64Codec;
import e.StringUtils;
import io.reactivex.schedulers.Schedulers;
import app.event.BackToMainEvent;
import app.event.MessageEvent;
import app.event.ToastEventFactory;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.AppContextHolder;
import app.StringRes;
import display.UserDisplayUtils;
import v0.SimpleObserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import io.reactivex.functions.Function;
import org.pjsip.pjsua2.app.VoIpManager;

public final class AkeyChatUtils {
    private static String logTag = "AkeyChatUtils";

    private static Context appContext = AKApplication.appContext;

    private static int defaultRequestCode = 0x37;


    public static void reportNotifySetting() {
        // Without an application context holder nothing is reported.
        if (AppContextHolder.get() == null) return;

        // Report the notification settings to the Aliyun log service
        HashMap<String, String> args = new HashMap<>();
        args.put("s1", "" + getButtonValue(6));
        args.put("s2", "" + getButtonValue(8));
        args.put("s3", "" + getButtonValue(1));
        args.put("s4", "" + getButtonValue(5));
        args.put("s5", "" + getButtonValue(2));
        args.put("s6", "" + getButtonValue(3));
        args.put("s7", "" + getButtonValue(4));

        AKCCheckPoint.aliyunLog(args, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_NOTIFY_SETTING.getValue());
    }

    /**
     * The message is stored in the temporary store before the chooser starts, so the target screen
     * can look it up by the unique id passed in the extra.
     */
    public static void prepareTransmitMsg(ChatMessage msg, Activity base) {
        if (msg == null || base == null) {
            Log.w(logTag, "msg is is null or base is null:" + msg);
            return;
        }
        Intent itt = new Intent(base, RecentChatListActivity.class);
        itt.putExtra("purpose", "dHJhbnNtaXQtbmV3LW1zZw==");
        MessageManager.addOneMsgIntoTmp(msg);
        itt.putExtra("message.im.key", msg.getUniqueId());
        base.startActivity(itt);

    }

    public static void prepareTransmitArticle(IMMessage.ArticleMsgInfo article, Activity base) {
        if (article == null || base == null) {
            Log.w(logTag, "article or base is null:" + article);
            return;
        }
        Intent itt = new Intent(base, RecentChatListActivity.class);
        itt.putExtra("purpose", "dHJhbnNtaXQtYQ==");
        itt.putExtra("a-m-k", article);
        base.startActivity(itt);
    }

    public static void pickImage(Activity ctx) {
        if (ctx == null) {
            Log.w(logTag, "activity is null");
            return;
        }
        // Set before launching, so the app knows a result is pending. The result arrives with
        // request code 3.
        AKApplication.isWaitingResult = true;
        Intent itt = new Intent(Intent.ACTION_PICK);
        itt.setType("image/*");
        ctx.startActivityForResult(itt, 3);
    }


    /**
     * Builds a self-addressed copy of originalMsg (from and with are both the current user, single
     * chat), saves it and publishes it. On clone failure or an undownloaded attachment it returns
     * emptyMsg unchanged, so callers must compare against it.
     */
    private static ChatMessage makeCollectMessage(ChatMessage originalMsg, ChatMessage emptyMsg) throws Exception {
        ChatMessage copiedChatMsg = null;
        try {
            copiedChatMsg = (ChatMessage) originalMsg.clone();
        } catch (CloneNotSupportedException e) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent((StringResUtils.getStrByResId(StringRes.unkown_error))));
            return emptyMsg;
        }
        String msgType = originalMsg.getType();
        Attachment att = originalMsg.getAttachment();
        if (att != null && !"text".equals(msgType)) {
            String srcUri = att.getSrcUri();
            // A non-text message whose attachment source is set but not valid on disk cannot be
            // collected yet. The caller gets emptyMsg back and a download-first toast is shown.
            if (!FileUtil.checkPathValid(srcUri) && !TextUtils.isEmpty(srcUri)) {
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(StringRes.download_file_before_collect)));
                return emptyMsg;
            }
        }
        if ("video".equals(msgType)) {
            copiedChatMsg.setContent(StringResUtils.getStrByResId(StringRes.you_send_a_video));
        } else if ("file".equals(msgType)) {
            copiedChatMsg.setContent(StringResUtils.getStrByResId(StringRes.you_send_a_file));
        } else if ("audio".equals(msgType)) {
            copiedChatMsg.setContent(StringResUtils.getStrByResId(StringRes.you_send_a_voice));
        } else if ("image".equals(msgType)) {
            copiedChatMsg.setContent(StringResUtils.getStrByResId(StringRes.you_send_a_picture));
        }
        copiedChatMsg.setStatus("inprogress");
        copiedChatMsg.setFrom(UserManager.getInstance().getUserMe().getJID());
        copiedChatMsg.setWith(UserManager.getInstance().getUserMe().getJID());
        copiedChatMsg.setChatType("single");
        copiedChatMsg.setDir("send_message");
        copiedChatMsg.setReplyInfo(null);
        copiedChatMsg.setmAttention(null);
        copiedChatMsg.setmBeAtJidsList(null);
        copiedChatMsg.setmSeqNO(-1L);
        copiedChatMsg.setReadStatus("message_default_receipt");
        boolean enc = needEncryption("single", copiedChatMsg.getWith());
        copiedChatMsg.setSecurity(enc ? "encryption" : "plain");
        MessageManager.setSecurity(copiedChatMsg, enc);
        if (enc) {
            copiedChatMsg.setEncryptVer(1L);
        }
        long time = TimeUtils.getRightTime();
        copiedChatMsg.setTime(TimeUtils.getDate(time));
        copiedChatMsg.setTimestamp(time + "");
        if ("text".equals(msgType)) {
            copiedChatMsg.setAttachment(null);
        } else if (copiedChatMsg.getAttachment() != null) {
            // Builds a fresh Attachment from its serialized form, so the key and version reset
            // below apply only to the collected copy's attachment.
            Attachment copyAtt = Attachment.loads(copiedChatMsg.getAttachment().dumps(false));
            copiedChatMsg.setAttachment(copyAtt);
            copiedChatMsg.getAttachment().setFileKeyBase64("");
            copiedChatMsg.getAttachment().setVerson(0);
        }
        // A new unique id is assigned before saving, so the copy never collides with the
        // original's row. The row id returned by the save becomes the message id.
        copiedChatMsg.setUniqueId(StringResUtils.genMessageUniqueId());
        copiedChatMsg.setMsgStorage("");
        long rowID = MessageManager.getInstance().saveIMMessage(copiedChatMsg);
        copiedChatMsg.setId(rowID + "");
        EventBusHelper.sendEvent(new MessageEvent(copiedChatMsg));
        // Records the copy under its own unique id, so later handling can tell collected messages
        // apart.
        MessageManager.getInstance().getCollectMsg().put(copiedChatMsg.getUniqueId(), copiedChatMsg.getUniqueId());
        return copiedChatMsg;
    }

    public static void prepareAVCall(Activity ctx, String currentJid, boolean isVideo, boolean isGroup) {
        // Nothing is started without a live connection.
        if (!checkIsConnected())
            return;
        // For a group, currentJid is passed as the only entry in the participant list. One-to-one
        // calls go through user selection instead.
        if (isGroup) {
            ArrayList<String> selectedUsers = new ArrayList<>();
            selectedUsers.add(currentJid);
            VoIpManager.getInstance().launchAVConference(selectedUsers, null, isVideo, isGroup);
        } else {
            selectUserForAVCall(ctx, currentJid, isVideo);
        }
    }


    public static String prepareImageFileBeforeSend(String filePath) {
        String extRoot = ak.im.utils.FileUtil.getExternalSDCardRootDirectory();
        // When the external root is null every path matches, so every file is copied into the
        // global cache. A file already at the cache path is not copied onto itself.
        if (filePath.startsWith(extRoot == null ? "" : extRoot)) {
            File srcFile = new File(filePath);
            String destPath = ak.im.utils.FileUtil.getGlobalCachePath() + srcFile.getName();
            if (!filePath.equals(destPath)) {
                try {
                    ak.im.utils.FileUtil.copyFile(srcFile, destPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return destPath;
        } else {
            return filePath;
        }
    }

    public static String parseOuterActionData(Intent intent) {
        String actionData = intent.getStringExtra("ak-data");
        if (TextUtils.isEmpty(actionData)) {
            Log.w(logTag, "ak-data is empty do not continue");
            return null;
        } else {
            Log.i(logTag, "check data:" + actionData);
            // Spaces are stripped, the rest is read as hex text, and that text is Base64-decoded
            // with UTF-8 bytes. Any failure in the decode step returns null, the same as a missing
            // extra.
            String upHex = actionData.replaceAll(" ", "");
            String hexStrB64String = StringUtils.hexToString(upHex);
            try {
                String sourceString = new String((Base64Codec.decode(hexStrB64String.getBytes("utf-8"))));
                return sourceString;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static void openFile(Activity activity, String filePath, ChatMessage message, String mimeTypeHint) {
        if (FileUtil.isFileExist(filePath)) {
            Observable.just(filePath).map(new Function<String, String>() {
                @Override
                public String apply(@NonNull String path) throws Exception {
                    // Vault files are copied to a temporary location so other apps can read them
                    if (FileUtil.isVaultPath(path)) {
                        Log.i("abctestapi", "install is ");
                        if (Build.VERSION.SDK_INT > 23) {
                            File file = FileUtil.copyVaultFileToTemp(path);
                            // A null copy result becomes an error here, which reaches onError and
                            // shows the failure toast instead of opening nothing.
                            Objects.requireNonNull(file);
                            path = file.getPath();
                        } else {
                            File file = FileUtil.copyVaultFileToTempForAndroid6(path);
                            Objects.requireNonNull(file);
                            path = file.getPath();
                        }
                    }
                    return path;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<String>() {
                @Override
                public void onError(Throwable e) {
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(StringRes.abkey_update_down_firmware_error)));
                }

                @Override
                public void onNext(@NonNull String readablePath) {
                    String mimeType;
                    if (TextUtils.isEmpty(mimeTypeHint)) {
                        mimeType = FileUtil.getMIMEType(readablePath);
                    } else {
                        mimeType = mimeTypeHint;
                    }
                    File file = new File(readablePath);
                    Uri uriByFileProvider = AkeyChatUtils.getUriByFileProvider(activity, file);
                    if (uriByFileProvider == null) {
                        return;
                    }
                    Intent intent = new Intent();
                    // 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read the
                    // FileProvider URI. 268435456 is FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(1);
                    intent.addFlags(268435456);
                    intent.setAction("android.intent.action.VIEW");
                    // A generic type is narrowed by message kind, so image and video messages
                    // resolve to media viewers.
                    if ("*/*".equals(mimeType)) {
                        IMMessage imMessage = message;
                        if (imMessage != null) {
                            String type = imMessage.getType();
                            if ("image".equals(type)) {
                                mimeType = "image/*";
                            } else if ("video".equals(type)) {
                                mimeType = "video/*";
                            }
                        }
                    }
                    Log.i(logTag,
                            "openFile Type:" + mimeType + ",src:" + readablePath + "," + uriByFileProvider.getEncodedPath());
                    intent.addFlags(1);
                    intent.setDataAndType(uriByFileProvider, mimeType);
                    ResolveInfo selectedApp = null;
                    List<ResolveInfo> list;
                    try {
                        // 131072 is PackageManager.MATCH_ALL. A query failure is treated like an
                        // empty result and falls through to a direct startActivity.
                        list = activity.getApplicationContext().getPackageManager().queryIntentActivities(intent, 131072);
                    } catch (Exception e) {
                        e.printStackTrace();
                        list = null;
                    }
                    if (list != null && list.size() != 0) {
                        Context applicationContext = activity.getApplicationContext();
                        String selectOpenFileAppInfo = AppConfigManager.getInstance().getSelectOpenFileAppInfo(mimeType);
                        "application/vnd.android.package-archive".equals(mimeType);
                        // Reuse the app the user picked before for this type, opening it directly if marked "always"
                        if (!TextUtils.isEmpty(selectOpenFileAppInfo)) {
                            JSONObject object = JSON.parseObject(selectOpenFileAppInfo);
                            String pkg = object.getString("pkg");
                            if (!object.getBoolean("isAlways")) {
                                for (ResolveInfo candidate : list) {
                                    if (candidate.activityInfo.packageName.equals(pkg)) {
                                        selectedApp = candidate;
                                        break;
                                    }
                                }
                            } else {
                                for (ResolveInfo candidate : list) {
                                    if (candidate.activityInfo.packageName.equals(pkg)) {
                                        AkeyChatUtils.startTargetActivityForOpenFile(activity, mimeType, uriByFileProvider,
                                                candidate);
                                        return;
                                    }
                                }
                            }
                        }
                        AppChooserAdapter adapter = new AppChooserAdapter(applicationContext, list);
                        adapter.setSelectedApp(selectedApp);
                        OpenFileDialog dialog = new OpenFileDialog(activity);
                        dialog.setUri(uriByFileProvider);
                        dialog.setType(mimeType);
                        dialog.setmAdapter(adapter);
                        dialog.show();
                        return;
                    }
                    // Reached only when no activity matched the query. The exception is caught so
                    // an unopenable file shows a toast instead of crashing.
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(StringRes.file_cannotopen)));
                    }
                }
            });
        } else {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(StringRes.file_unex)));
        }
    }

    /**
     * message must be non-null; it is dereferenced before any check. readOnly only affects the zip
     * branch.
     */
    public static void openFilePreview(Activity activity, String filePath, ChatMessage message) {
        if (FileUtil.isFileExist(filePath)) {
            Log.w(logTag, "open file to preview1: " + filePath);
            Attachment attachment = message.getAttachment();
            boolean readOnly = attachment != null ? attachment.isReadOnly() : false;
            String fileType;
            if ("image".equals(message.getType())) {
                fileType = "picture";
            } else if ("video".equals(message.getType())) {
                fileType = "video";
            } else {
                fileType = FileUtil.getFileType(filePath, false);
            }
            if (fileType.equals("pdf") || fileType.equals("xps") || fileType.equals("epub")) {
                Intent intent = new Intent(activity, DocumentActivity.class);
                intent.setAction("android.intent.action.VIEW");
                // The document viewer receives the raw file path parsed as a Uri, not a
                // FileProvider URI.
                intent.setData(Uri.parse(filePath));
                activity.startActivity(intent);
            } else if (fileType.equals("word") || fileType.equals("ppt") || fileType.equals("excel")
                    || fileType.equals("document")) {
                return;
            } else if (fileType.equals("picture")) {
                Intent intent = new Intent();
                ArrayList<String> list = new ArrayList<>();
                list.add(message.getUniqueId());
                intent.putStringArrayListExtra("message.im.key", list);
                intent.putExtra("message.im.key.count", message);
                intent.putExtra("attachment.file.path.key", filePath);
                intent.setClass(appContext, ChatImagePreviewActivity.class);
                startActivityWithoutAnimation(activity, intent);
            } else if (fileType.equals("video") || fileType.equals("audio")) {
                startVideoPreviewActivity(activity, message, filePath);
            } else if (fileType.equals("web") || fileType.equals("txt")) {
                startWebActivity(filePath, activity, true);
            } else if (fileType.equals("zip")) {
                // Vault zips are copied out first. If the copy returns null the original path is
                // used.
                if (FileUtil.isVaultPath(filePath)) {
                    File file = FileUtil.copyVaultFileToTemp(filePath);
                    if (file != null) {
                        filePath = file.getAbsolutePath();
                    }
                }
                String folderPath = filePath;
                MessageManager.addOneMsgIntoTmp(message);
                // Requires the main activity to be a MainActivity; the folder preview is started
                // from its base activity, not from the activity argument.
                startFolderPreviewActivity(((MainActivity) AKApplication.getMainActivity())
                        .getIBaseActivity(), message.getUniqueId(), folderPath, folderPath, "", readOnly);
            } else if (UserManager.getInstance().JudgeReadMsgCantSave(message)) {
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(StringRes.dlp_file_preview_not_supported)));
            } else {
                openFile(activity, filePath, message, null);
            }
        } else {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(StringRes.file_unex)));
        }
    }

    /**
     * The attachment must be non-null, since its source URI is read without a check. An empty
     * filePath falls back to that source URI.
     */
    public static void openFileUnfied(Activity activity, String filePath, ChatMessage message) {
        boolean readOnly = message.getAttachment() != null && message.getAttachment().isReadOnly();
        String srcUri = message.getAttachment().getSrcUri();
        if (TextUtils.isEmpty(filePath)) {
            filePath = srcUri;
        }
        String mimeType = "image".equals(message.getType()) ? "image/*" : null;
        // Writable files go to an external app, with an image type hint for image messages.
        // Read-only files stay in the in-app preview.
        if (!readOnly) {
            openFile(activity, filePath, message, mimeType);
        } else {
            openFilePreview(activity, filePath, message);
        }
    }

    private static void onBackToMainClicked(AKeyDialog dialog, Activity activity, View view) {
        // The dialog is dismissed before leaving the activity. The event goes out after the
        // switch.
        dialog.dismiss();
        switchToMainActivity(activity);
        EventBusHelper.sendEvent(new BackToMainEvent());
    }

    /**
     * Returns the first channel whose name equals name exactly, or null when none matches. The
     * list must hold only AKChannel entries.
     */
    private static Object findChannelByName(String name, ArrayList list) throws Exception {
        for (AKChannel channel : (ArrayList<AKChannel>) list) {
            if (name.equals(channel.name)) {
                return channel;
            }
        }
        return null;
    }

    private static void onDialogDismissClicked(AKeyDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Returns the first bot whose name equals name exactly, or null when none matches. The list
     * must hold only AKBot entries.
     */
    private static Object findBotByName(String name, ArrayList list) throws Exception {
        for (AKBot bot : (ArrayList<AKBot>) list) {
            if (name.equals(bot.name)) {
                return bot;
            }
        }
        return null;
    }

    private static void showDeleteUserDialog(IBaseActivity baseActivity, User user) {
        AKeyDialog dialog = new AKeyDialog(baseActivity.getActivity());
        dialog.setTip(ResourceUtils.getString(baseActivity.getContext(), StringRes.delete_user_confim))
                .setPositiveButton(ResourceUtils.getString(baseActivity.getContext(), StringRes.yes),
                        view -> onDeleteUserConfirmed(user, baseActivity, dialog, view))
                .setNegativeButton(ResourceUtils.getString(baseActivity.getContext(), StringRes.cancel),
                        view -> onDeleteUserCancelled(dialog, view))
                .setCanceledOnTouchOutside(true).show();
    }

    private static String saveBitmapToCache(String mimeType, Bitmap bitmap) throws Exception {
        // Drop the "image/" prefix to get the extension
        String extension = !TextUtils.isEmpty(mimeType) ? mimeType.substring(6) : "jpg";
        // The file name comes from the bitmap's hash code, so saving the same bitmap again
        // overwrites the same cache file.
        String path = FileUtil.getGlobalCachePath() + bitmap.hashCode() + "." + extension;
        ImageUtils.saveImage(bitmap, path);
        return path;
    }

    /**
     * Emits exactly one value and then completes.
     */
    private static void emitJsonObject(JSONObject object, ObservableEmitter emitter) throws Exception {
        emitter.onNext(object);
        emitter.onComplete();
    }

    private static void showGroupManagerDialog(Group group, User user, GroupUser groupUser, Activity activity, boolean setManager) {
        // In off-server mode the group manager change is not offered; the server-off dialog is
        // shown instead.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(activity);
            return;
        }
        AKeyDialog dialog = new AKeyDialog(activity);
        dialog.setTip(setManager
                ? String.format(ResourceUtils.getString(activity, StringRes.group_manager_set),
                UserDisplayUtils.getUserDisplayNameWithGroupProhibit(groupUser, group))
                : String.format(ResourceUtils.getString(activity, StringRes.group_manager_cancel),
                UserDisplayUtils.getUserDisplayNameWithGroupProhibit(groupUser, group)));
        dialog.setCanceledOnTouchOutside(true)
                .setPositiveButton(ResourceUtils.getString(activity, StringRes.yes),
                        view -> onGroupManagerConfirmed(dialog, activity, group, user, setManager, groupUser, view))
                .setNegativeButton(ResourceUtils.getString(activity, StringRes.no),
                        view -> onGroupManagerCancelled(dialog, view));
        dialog.show();
    }

    public static Observable<Object> recogniseCardInfo(IMMessage.CardInfo info, IBaseActivity baseActivity) {
        Log.i(logTag, "recognise card info:" + info.toString());
        String cardType = info.cardType;
        String akeyId = info.akeyId;
        String name = info.name;
        String searchingTip = StringResUtils.getStrByResId(StringRes.searching);
        User user = null;
        // The progress dialog is shown before any lookup, so every returned Observable's consumer
        // is expected to dismiss it.
        baseActivity.showPGDialog(null, searchingTip, true);
        // Lookup order is local contact by name, then server by name, then server by akeyId. The
        // first hit wins.
        if ("single".equals(cardType)) {
            if (name != null) {
                User contacterByUserName = UserManager.getInstance().getContacterByUserName(name);
                if (contacterByUserName != null) {
                    return Observable.create(emitter -> emitExistingContact(contacterByUserName, emitter));
                }
                user = UserManager.getInstance().getOneStrangerFormServer(name);
            }
            if (user == null && akeyId != null) {
                user = UserManager.getInstance().queryUserFromServer(akeyId);
            }
            if (user == null) {
                Log.w(logTag, "  searchedUser is null ");
                return Observable.create(emitter -> emitUserNotFound(emitter));
            }
            String userName = user.getName();
            // A found user who is not a contact is kept in memory as a stranger, so later screens
            // can resolve the user by name.
            if (!UserManager.getInstance().contactersContainsKey(userName)) {
                UserManager.getInstance().addOneStrangerIntoRam(user);
            }
            User searchedUser = user;
            return Observable.create(emitter -> emitSearchedUser(searchedUser, emitter));
        }
        if ("group".equals(cardType)) {
            Group groupBySimpleName = GroupManager.getInstance().getGroupBySimpleName(name);
            if (groupBySimpleName != null) {
                return Observable.create(emitter -> emitLocalGroup(groupBySimpleName, emitter));
            }
            // A group not known locally is only looked up when the connection is effective.
            // Otherwise, or for an unexpected result type, this falls through to the
            // unrecognized-card result.
            if (XMPPConnectionManager.Companion.getInstance().isEffective()) {
                Object result = GroupManager.getInstance().queryStrangeGroupFromServer(name);
                if (result instanceof SparseArray) {
                    // The server result is keyed by the hash of the part before "@". For
                    // "abc@host" the key is "abc".hashCode().
                    Group group = (Group) ((SparseArray) result).get(name.split("@")[0].hashCode());
                    return Observable.create(emitter -> emitStrangeGroup(group, emitter));
                }
                if (result instanceof String) {
                    return Observable.create(emitter -> emitGroupQueryMessage(result, emitter));
                }
            }
        } else {
            if ("channel".equals(cardType)) {
                return ChannelManager.getSingleton()
                        .searchChannelFromServer(name, Akeychat.ChannelQueryRequestType.ChannelInnerIdType)
                        .map(list -> pickChannelFromResult(name, list));
            }
            if ("bot".equals(cardType)) {
                return BotManager.getSingleton().searchBotFromServer(name, Akeychat.BotQueryRequestType.BotInnerIdType)
                        .map(list -> pickBotFromResult(name, list));
            }
        }
        return Observable.create(emitter -> emitUnrecognizedCard(emitter));
    }

    /**
     * Recognition and parsing run on the io scheduler. The handler runs on the main thread.
     */
    public static void recogniseQRCode(String imagePath, IBaseActivity baseActivity, Activity activity) {
        baseActivity.showPGDialog(null, StringResUtils.getStrByResId(StringRes.recognising_qr__code));
        QRCodeUtils.recognizeQRCode(imagePath).flatMap(content -> parseQRCodeResult(content))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(generateUGCHandleSubscriber(baseActivity, activity, false, null));
    }

    public static void registerNewReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The flags overload of registerReceiver exists from API 33. The value 2 is
        // Context.RECEIVER_EXPORTED.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, 2);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * regex is a regular expression, so special characters need escaping. For example,
     * replaceAll("a-b-c", "-") gives "abc".
     */
    public static String replaceAll(String source, String regex) {
        return source.replaceAll(regex, "");
    }

    /**
     * On grant, the capture intent is started with request code 4. On denial, false is stored
     * under the camera permission name.
     */
    private static void onCameraPermissionResult(Activity activity, File file, Boolean granted) throws Exception {
        if (granted) {
            AKApplication.isWaitingResult = true;
            activity.startActivityForResult(getImageCaptureIntent(activity, file), 4);
        } else {
            AppConfigManager.getInstance().getMMKV().putBoolean("android.permission.CAMERA", false);
        }
    }
}
