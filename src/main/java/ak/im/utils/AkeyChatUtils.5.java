package ak.im.utils;

import ak.application.AKApplication;
import ak.event.FindBoxFailedEvent;
import ak.event.NeedShowHintFromServerException;
import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.AKImageInfo;
import ak.im.module.AKSessionBean;
import ak.im.module.AppAction;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageBuilder;
import ak.im.module.Group;
import ak.im.module.IQException;
import ak.im.module.Server;
import ak.im.module.ThirdAppInfo;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.BoxTalkActivitedActivity;
import ak.im.ui.activity.ChooseEnterpriseActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.uitls.AKCCheckPoint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.zxing.CaptureActivity;
import io.reactivex.Observable;

import codec.Base64Codec;
import common.EmptyValues;
import app.event.ToastEventFactory;
import event.UGCHandleFailedEvent;
import event.ScanAlertDismissedEvent;
import app.event.StringValueHolder;
import app.ColorRes;
import app.MipmapRes;
import app.StringRes;
import app.AppContextHolder;
import observer.ResultObserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public final class AkeyChatUtils {
    private static String logTag = "AkeyChatUtils";
    private static Context appContext = AKApplication.context;
    public static ResultObserver<Akeychat.OpBaseResult> opResultObserver;

    private static int defaultRequestCode = 55;

    public static HashMap<String, String> generalAppActionMap(
            HashMap<String, String> map, String pn, String pt, AppAction action, String text, long ban) {
        int code = action.getValue();
        // pt is keyed on pn alone, so it is put even when it is null or empty, as long as pn is
        // non-empty.
        if (!TextUtils.isEmpty(pn)) {
            map.put("pn", pn);
            map.put("pt", pt);
        }
        map.put("t", code + "");
        JSONObject json = null;
        // Action codes 9–25 and 40–43 get no JSON wrapper, and neither does any code not handled
        // below, so their text, if non-empty, goes into "tex" unchanged.
        if ((code >= 9 && code <= 25) || (40 <= code && code <= 43)) {
            // these actions send their text unchanged
        } else if (code == 26) {
            json = new JSONObject();
            json.put("ns", text);
            json.put("ban", ban);
        } else if (code == 50) {
            json = new JSONObject();
            json.put("ns", text);
            json.put("c", ban);
        } else if (code == 51) {
            json = new JSONObject();
            json.put("ns", text);
        } else if (code == 62) {
            json = new JSONObject();
            json.put("unsafe", pt);
            json.put("type", text);
            Log.i(logTag, "manuel click to " + pt + "," + text);
        }
        // A built JSON object wins over the raw text, and with neither one "tex" is left out. The
        // caller's map is filled in place and returned, so keys from earlier use stay unless they
        // are overwritten here.
        if (json != null) {
            map.put("tex", json.toJSONString());
        } else if (!TextUtils.isEmpty(text)) {
            map.put("tex", text);
        }
        Log.debug(logTag, "generalAppActionMap map is " + JSON.toJSONString(map));
        return map;
    }

    /**
     * Returns null and saves nothing when the source bitmap cannot be read. Width and height come
     * from the decoded bitmap.
     */
    public static AKImageInfo generateAKImageThumb(String path) {
        String savePath = generateThumbnailPath(path);
        Bitmap bitmap = FileUtil.readBitmapFromLocalFile(path);
        if (bitmap == null) {
            Log.w(logTag, "load thumbnail failed");
            return null;
        }
        BitmapFileUtils.saveBitmapFile(bitmap, savePath, Bitmap.CompressFormat.JPEG);
        return new AKImageInfo().setWidth(bitmap.getWidth()).setHeight(bitmap.getHeight()).setThumbnailPath(savePath);
    }

    public static ChatMessage generateAKShareMsgByIntent(String withName, String chatType, Intent i) {
        String content = parseOuterActionData(i);
        JSONObject object = JSON.parseObject(content);
        if (object == null) {
            Log.w(logTag, "illegal data ignore it");
            return null;
        }
        return generateAKShareMsgByJson(withName, chatType, object);
    }

    /**
     * Checks run in this order: app id, content type, "webpage" only, title, URL, description,
     * then the app must be known locally. Each failure posts its own toast and returns null.
     */
    public static ChatMessage generateAKShareMsgByJson(String withName, String chatType, JSONObject object) {
        if (object == null) {
            Log.w(logTag, "illegal data ignore it");
            return null;
        }
        String appID = object.getString("ak_share_app_id");
        if (TextUtils.isEmpty(appID)) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(StringRes.illegal_app_id)));
            return null;
        }
        String contentType = object.getString("ak_share_content_type");
        if (TextUtils.isEmpty(contentType)) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(StringRes.not_supported_share_content)));
            return null;
        }
        //目前只发送webpage
        if (!"webpage".equals(contentType)) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(StringRes.not_supported_share_content)));
            return null;
        }
        String contentTitle = object.getString("ak_share_web_title");
        if (TextUtils.isEmpty(contentTitle)) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(StringRes.share_web_info_error)));
            return null;
        }
        String contentUrl = object.getString("ak_share_web_url");
        if (TextUtils.isEmpty(contentUrl)) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(StringRes.share_web_info_error)));
            return null;
        }
        String contentDesc = object.getString("ak_share_web_des");
        if (TextUtils.isEmpty(contentDesc)) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(StringRes.share_web_info_error)));
            return null;
        }
        ThirdAppInfo info = MessageManager.getInstance().getThirdAppInfo(appID);
        if (info == null) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(StringRes.illegal_app_id)));
            return null;
        }
        // A missing thumbnail falls back to the registered app's logo rather than failing.
        String contentThumbUrl = object.getString("ak_share_web_thumb");
        if (TextUtils.isEmpty(contentThumbUrl)) {
            contentThumbUrl = info.getAppLogo();
        }
        String appName = info.getAppName();
        String appIconUrl = info.getSmallAppLogo();
        ChatMessageBuilder builder = new ChatMessageBuilder();
        builder.setChatType(chatType).setWith(withName).setMessageContentType(contentType).setAppId(appID)
                .setAppName(appName).setAppIcon(appIconUrl).setWebUrl(contentUrl).setWebDes(contentDesc)
                .setWebThumbUrl(contentThumbUrl).setWebTitle(contentTitle);
        ChatMessage msg = MessageManager.generateOneShareWebMessage(builder);
        Log.i(logTag, "check p:" + appID + "," + appName + "," + contentTitle + "," + contentDesc + "," + contentThumbUrl + appIconUrl);
        return msg;
    }

    /**
     * This only builds the observer and stores it in the static opResultObserver. Nothing here
     * subscribes it, and each call replaces the one stored before.
     */
    public static void generateAutoAddFriendSub(final String pn, boolean startLock, final boolean showErrorHint, IBaseActivity act) {
        opResultObserver = new ResultObserver<Akeychat.OpBaseResult>() {
            @Override
            public void onComplete() {
                if (act != null)
                    act.dismissPGDialog();
            }

            @Override
            public void onError(Throwable e) {
                // Errors are logged under the friendship topic with event "4" and result "1".
                // Server replies log their return code instead, and a confirmed friend logs "0".
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                    {
                        put("e", "4");
                        put("pn", pn);
                        put("res", "1");
                    }
                }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.getValue());
                e.printStackTrace();
                Log.w(logTag, "check time-on-error:" + System.currentTimeMillis());
                if (act != null)
                    act.dismissPGDialog();
                if (showErrorHint) {
                    if (e instanceof IQException)
                        handleIQException((IQException) e);
                    else {
                        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(e.getMessage()));
                    }
                } else {
                    Log.w(logTag, "auto add user failed and do not need hint it");
                }

            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                super.onSubscribe(disposable);
                if (act != null) {
                    // The progress dialog only appears when subscription happens on the main
                    // thread. Dismissal is still attempted later on any thread.
                    if (Thread.currentThread() == Looper.getMainLooper().getThread())
                        act.showPGDialog(null, StringResUtils.getStrByResId(StringRes.please_wait), true);
                }
            }

            @Override
            public void onNext(Akeychat.OpBaseResult result) {
                Log.i(logTag, "check time-on next:" + System.currentTimeMillis() + "_" + result.toString());

                // The calling screen is closed before the return code is read, so failures close
                // it too. topActivity is read only after that.
                if (act != null) {
                    act.dismissPGDialog();
                    if (act instanceof Activity) {
                        ((Activity) act).finish();
                    }
                }
                Activity topActivity = AKApplication.getTopActivity();
                if (result.getReturnCode() != 0) {

                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                        {
                            put("e", "4");
                            put("pn", pn);
                            put("res", (result.getReturnCode() + ""));
                        }
                    }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.getValue());

                    // 20109 also opens the add-friend flow for pn and then still shows the toast.
                    // Any other non-zero code except 20108 shows the server description and stops.
                    // 20108 goes on as a success.
                    if (result.getReturnCode() == 20109 && topActivity != null)
                        addFriend(UserManager.getJidByName(pn), topActivity);
                    if (result.getReturnCode() != 20108) {
                        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(result.getDescription()));
                        return;
                    }
                }
                // Success is judged by pn being in the local contact list. If it is not, only a
                // warning is logged.
                User user = UserManager.getInstance().getContacterByUserName(pn);
                if (user != null) {
                    if (topActivity != null) {
                        AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                            {
                                put("e", "4");
                                put("pn", user.getName());
                                put("res", "0");
                            }
                        }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.getValue());
                        // The pending auto-add request is cleared only when a top activity exists
                        // to open the chat on.
                        UserManager.getInstance().clearAutoAddFriendRequest();
                        startChatActivity(topActivity, user.getName(), null, "single", null);
                    }
                    // The lock depends only on startLock and on the contact existing, not on a top
                    // activity.
                    if (startLock) {
                        AKeyManager.getInstance().maybeStartLock();
                    }
                } else
                    Log.w(logTag, "user still not my friend:" + pn);
            }
        };

    }


    /**
     * There are three routes. Image MIME types go as images. Text MIME types with no source path
     * take the text of the first ClipData item, or else EXTRA_TEXT. Everything else, including
     * text with a path, is sent as a file. All of them are "never_burn".
     */
    public static ChatMessage generateChatMessageByShareContent(String mime, String sourcePath, String with, String chatType, Intent i) {
        ChatMessage msg = null;
        if (mime != null && mime.contains("image")) {
            String sendPath = prepareImageFileBeforeSend(sourcePath);
            Log.i(logTag, "we send image path:" + sendPath);
            msg = MessageManager.generateOneImageMessage(sendPath, with, chatType, "", "never_burn", 0, null, null, null);
            AKImageInfo thumbInfo = generateAKImageThumb(sendPath);
            Attachment a = msg.getAttachment();
            a.setThumbUri(thumbInfo.thumbnailPath);
            a.setWidth(thumbInfo.width + EmptyValues.getEmptyString());
            a.setHeight(thumbInfo.height + EmptyValues.getEmptyString());
        } else if (mime != null && mime.contains("text") && TextUtils.isEmpty(sourcePath)) {
            String text = null;
            ClipData cd = i.getClipData();
            if (cd != null && cd.getItemCount() > 0) {
                ClipData.Item item = cd.getItemAt(0);
                if (item != null && item.getText() != null) {
                    text = item.getText().toString();
                }
            }
            msg = MessageManager.generateOneTextMessage(TextUtils.isEmpty(text) ? i.getExtras().getString(Intent.EXTRA_TEXT) : text,
                    chatType, with, "never_burn", null, "");
        } else {
            Log.i(logTag, "we get mime type in file br:" + mime);
            if (ImageFileUtil.isImage(sourcePath)) {
                msg = MessageManager.getInstance().generateOneFileMessage(sourcePath, with, chatType,
                        "never_burn", null, null, false, false);
            } else {
                msg = MessageManager.getInstance().generateOneFileMessage(sourcePath, with, chatType,
                        "never_burn", null, null, false, false);
            }
        }
        return msg;
    }

    /**
     * A normal file's thumbnail name is prefixed with the hash of "length_lastModified", so a
     * changed file gets a new path. For example, a.jpg of 2048 bytes modified at 1000 hashes
     * "2048_1000" and gives "<hash>_a.jpg.thumb". Empty paths, vault paths and exceptions just
     * append ".thumb".
     */
    public static String generateThumbnailPath(String srcPath) {
        if (TextUtils.isEmpty(srcPath)) {
            return srcPath + ".thumb";
        } else if (FileUtil.isVaultPath(srcPath)) {
            return srcPath + ".thumb";
        }
        try {
            if (FileUtil.isVaultPath(srcPath))
                return srcPath + ".thumb";
            File file = new File(srcPath);
            String temp = file.length() + "_" + file.lastModified();
            String thumbName = temp.hashCode() + "_" + file.getName();
            Log.i(logTag, "generateThumbnailPath temp:" + temp + "," + thumbName);
            return srcPath.replace(file.getName(), thumbName) + ".thumb";
        } catch (Exception e) {
            logException(e);
        }
        return srcPath + ".thumb";
    }

    /**
     * Error and result types are tested in sequence, so the order of the instanceof checks decides
     * which handler wins.
     */
    public static io.reactivex.Observer<Object> generateUGCHandleSubscriber(final IBaseActivity baseActivity,
                                                              final Activity activity, final boolean finishActivityAfterResultReturned, final String purpose) {
        return new ResultObserver<Object>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                baseActivity.dismissPGDialog();
                // A box lookup failure of type -1 goes straight to BoxTalkActivitedActivity. It
                // shows no alert and posts no UGCHandleFailedEvent.
                if (e instanceof FindBoxFailedEvent && ((FindBoxFailedEvent) e).getType() == -1) {
                    Intent intent1 = new Intent(activity, BoxTalkActivitedActivity.class);
                    intent1.putExtra("isScan", true);
                    activity.startActivity(intent1);
                    activity.finish();
                    return;
                }
                Log.i(logTag, "lwxid e is " + (e instanceof NeedShowHintFromServerException));
                // The error text prefers the server hint, then the box error, then the exception
                // message.
                String msg = e instanceof NeedShowHintFromServerException ? ((NeedShowHintFromServerException) e).getError() : (e instanceof FindBoxFailedEvent)
                        ? ((FindBoxFailedEvent) e).getError() : e.getMessage();
                // Both buttons share one listener. It closes the alert and, on the scan screen,
                // posts ScanAlertDismissedEvent.
                baseActivity.showAlertDialog(msg, clickListener, clickListener);
                EventBusHelper.sendEvent(new UGCHandleFailedEvent());
            }

            @Override
            public void onNext(Object obj) {
                baseActivity.dismissPGDialog();
                // A null result only dismisses the dialog, and the activity is not finished even
                // when that was asked for.
                if (obj == null) {
                    Log.w(logTag, "o is null ignore this result");
                    return;
                }
                // The activity is finished before the next screen is started, and it is still used
                // as the context to start it.
                if (finishActivityAfterResultReturned) {
                    activity.finish();
                }
                if (obj instanceof User) {
                    startUserInfoActivity(activity, ((User) obj).getJID());
                } else if (obj instanceof Group) {
                    String gName = ((Group) obj).getSimpleName();
                    startGroupInfoOrGroupPreviewActivity(activity, gName);
                } else if (obj instanceof AKChannel) {
                    AKChannel channel = (AKChannel) obj;
                    startChannelInfoActivity(activity, channel.name);
                } else if (obj instanceof AKBot) {
                    AKBot bot = (AKBot) obj;
                    startBotInfoActivity(activity, bot.name);
                } else if (obj instanceof JSONObject) {
                    JSONObject object = (JSONObject) obj;
                    // A JSON result without "name" does nothing.
                    if (object.containsKey("name")) {
                        String url = object.getString("name");
                        startWebActivity(url, activity);
                    }
                } else if (obj instanceof Server) {

                    Intent serverIntent = new Intent();
                    Server server = (Server) obj;
                    // Server data is always posted as an event. For "scan_server" before login,
                    // that event is the only effect.
                    StringValueHolder serverInfo = new StringValueHolder(server.getSeverData());
                    EventBusHelper.sendEvent(serverInfo);
                    if ("scan_server".equals(purpose) && !AKApplication.isAppHadLogin()) {
                        return;
                    }
                    serverIntent.setClass(activity, ChooseEnterpriseActivity.class);
                    serverIntent.putExtra("purpose", purpose);
                    serverIntent.putExtra("ak-data", server.getSeverData());
                    launchIntentWithDefaultCode(activity, serverIntent);
                } else {
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(obj.toString()));
                }
            }

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baseActivity.dismissAlertDialog();
                    if (activity instanceof CaptureActivity) {
                        EventBusHelper.sendEvent(new ScanAlertDismissedEvent());
                    }
                }
            };
        };
    }


    /**
     * 获取apk签名
     */
    public static String getAPKSignature() {
        return ScreenUtils.getSignature(AppContextHolder.get(), AKApplication.getAsimPackageName());
    }

    /**
     * http and https URLs pass through unchanged, and anything else is treated as an article key.
     * Null returns null and prints a stack trace.
     */
    public static String getArticleUrl(String src) {
        if (src == null) {
            new Exception("pls-check-your-code-for-null-ku").printStackTrace();
            return null;
        }
        return src.startsWith("http://") || src.startsWith("https://") ? src
                : FileUtil.getArticleUrlByKey(src);
    }

    public static Bitmap getBitmapByBase64Data(String base64data) {
        // Only data URIs are decoded. The payload starts 7 characters after "base64,", so
        // "data:image/png;base64,AAAA" yields "AAAA". If decoding fails, an empty array is passed
        // on.
        if (base64data.startsWith("data:") && base64data.contains("base64,")) {
            String base64str = base64data.substring(base64data.indexOf("base64,") + 7);
            byte[] aimage = new byte[0];
            try {
                aimage = Base64Codec.decode(base64str);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return ImageFileUtil.bytesToBitmap(aimage);
        }
        return null;
    }

    public static Observable<Bitmap> getBitmapByBase64DataWithRX(final String base64data) {
        return Observable.just(base64data).flatMap(s -> decodeBase64BitmapSource(base64data, s));
    }

    public static final String getBotJid(String botName) {
        if (botName == null) {
            Log.w(logTag, "null bot name");
            return null;
        }
        if (botName.contains("@bot.")) {
            Log.w(logTag, "error logic pls check your code:" + botName);
            return botName;
        }
        return botName + "@bot." + AppConfigManager.getInstance().getServer().getXmppDomain();
    }

    /**
     * Entries containing "_" are looked up as groups by the part before "@", and the rest as
     * contacts. Entries that resolve to neither are skipped. The separator is chosen by index: a
     * caesura sign after each index before the last, and a full stop after the last. A null list
     * gives an empty string.
     */
    public static String getBroadcastTargetName(ArrayList<String> nameList) {

        if (nameList == null)
            return StringResUtils.getEmptyStr();
        StringBuilder sb = new StringBuilder();
        int size = nameList.size();
        int realNameNumber = size;
        for (int i = 0; i < size; i++) {
            String niname;
            boolean group = nameList.get(i).contains("_");
            if (group) {
                Group g = GroupManager.getInstance().getGroupBySimpleName(nameList.get(i).split("@")[0]);
                if (g == null) {
                    realNameNumber--;
                    Log.w(logTag, "some error-g:" + nameList.get(i));
                    continue;
                }
                niname = g.getNickName();
            } else {
                User u = UserManager.getInstance().getContacterByUserName(
                        UserManager.getInstance().getUserNameByJid(nameList.get(i)));
                if (u == null) {
                    realNameNumber--;
                    Log.w(logTag, "some error-u:" + nameList.get(i));
                    continue;
                }
                niname = u.getDisplayName();
            }
            sb.append(niname);
            if (i >= 0 && i < size - 1)
                sb.append(StringResUtils.getStrByResId(StringRes.caesura_sign));
            else
                sb.append(StringResUtils.getStrByResId(StringRes.full_stop));

        }
        if (realNameNumber == 0)
            return sb.substring(0, sb.length());

        return sb.toString();
    }

    /**
     * The lookup rules match getBroadcastTargetName. Each resolved entry adds a name view, an
     * optional read icon and a separator. Skipped entries add no views.
     */
    public static ArrayList<View> getBroadcastTargetNameList(ArrayList<String> nameList, Context context) {

        ArrayList<View> viwList = new ArrayList<>();
        if (nameList == null)
            return viwList;

        int size = nameList.size();

        TextView nameView;
        AKSessionBean sessionBean;
        ImageView imageView;
        // The 14sp size is converted to pixels once, so setTextSize must keep using
        // COMPLEX_UNIT_PX.
        float textSize = DensityUtils.sp2px(14);
        int textColor = context.getResources().getColor(ColorRes.black_33);
        for (int i = 0; i < size; i++) {
            nameView = new TextView(context);
            String ACCID = nameList.get(i);
            StringBuffer nameBuffer = new StringBuffer();
            if (ACCID.contains("_")) {
                //群昵称
                Group g = GroupManager.getInstance().getGroupBySimpleName(ACCID.split("@")[0]);
                if (g == null) {
                    Log.w(logTag, "some error-g:" + ACCID);
                    continue;
                }
                nameBuffer.append(g.getNickName());
            } else {
                //联系人昵称
                User u = UserManager.getInstance().getContacterByUserName(
                        UserManager.getInstance().getUserNameByJid(ACCID));
                if (u == null) {
                    Log.w(logTag, "some error-u:" + ACCID);
                    continue;
                }
                nameBuffer.append(u.getDisplayName());
            }
            nameView.setText(nameBuffer);
            nameView.setTextColor(textColor);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            viwList.add(nameView);

            // The read state is looked up with the full entry, not the simple name. The icon is
            // 13dp wide, fills the height and is centred vertically.
            sessionBean = SessionManager.getInstance().getAKSession(nameList.get(i));
            if (sessionBean != null && sessionBean.isReadStatus()) {
                imageView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dip2px(13f),
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                imageView.setLayoutParams(params);
                imageView.setImageResource(MipmapRes.file_read_icon);
                viwList.add(imageView);
            }

            if (i >= 0 && i < size - 1) {
                TextView signView = new TextView(context);
                signView.setText(StringResUtils.getStrByResId(StringRes.caesura_sign));
                signView.setTextColor(textColor);
                signView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                viwList.add(signView);
            } else if (i == size - 1) {
                TextView signView = new TextView(context);
                signView.setText(StringResUtils.getStrByResId(StringRes.full_stop));
                signView.setTextColor(textColor);
                signView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                viwList.add(signView);
            }

        }

        return viwList;
    }


}
