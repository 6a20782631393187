package ak.im.utils;

import app.adapter.OtherBoxAdapter;

import ak.application.AKApplication;
import ak.im.module.AKCDiscoverGlobal;
import ak.im.module.AccountInfo;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.OtherBoxNotice;
import ak.im.module.ServerInfo;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.sdk.manager.GlobalValueProvider;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.AddBoxActivity;
import ak.im.ui.activity.BaseActivity;
import ak.im.ui.activity.DealAddBoxActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.SearchActivity;
import ak.im.ui.activity.UserListActivity;
import ak.im.uitls.AKCCheckPoint;
import ak.view.AKeyDialog;
import ak.view.AKeyPGDialog;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.google.gson.Gson;

import checkpoint.CheckPointTimer;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import display.UserDisplayUtils;

import event.AddBoxNoticInfoChanged;
import app.event.ServerListChangedEvent;
import app.event.ToastEventFactory;

import id.UnitResult;

import observer.ResultObserver;

import app.AppContextHolder;
import app.ColorRes;
import app.DrawableRes;
import app.IdRes2;
import app.LayoutRes;
import app.StringRes2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.pjsip.pjsua2.app.VoIpManager;

import ak.im.handler.SecurityExitThread;

public final class AkeyChatUtils {
    private static String TAG = "AkeyChatUtils";
    public static ResultObserver<Akeychat.OpBaseResult> opResultObserver;
    /**
     * JobScheduler exists only from API 21.
     */
    @RequiresApi(api = 21)
    private static JobScheduler jobScheduler;
    /**
     * The context is read once, when the class is first loaded. AKApplication.appContext must
     * already be set by then, and later changes to it are not seen here.
     */
    private static Context appContext = AKApplication.appContext;
    private static final Canvas canvas = new Canvas();
    private static int defaultLimit = 55;

    // Logs the manual ID parse duration and passes the discovered server (or the error) to the emitter
    private static UnitResult onDiscoverServerResponse(String id, ObservableEmitter emitter, AKCDiscoverGlobal.DiscoverServerResponse response) {
        // Parse time is logged only when the manual ID checkpoint timer was running, so a null
        // timer skips logging but still feeds the emitter below. A success logs the total time
        // under "tt"; a failure logs the error code under "t".
        CheckPointTimer checkPoint = AKCCheckPoint.endCheckActionSinglePoint("CHECKPOINT_MANUAL_IDP");
        if (checkPoint != null) {
            // An error code of -1 is the success case here. Any other code is treated as a failure
            // and its description becomes the exception message.
            if (response.getError().getCode() == -1) {
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                    {
                        put("id", id.toLowerCase());
                        put("tt", "" + checkPoint.total1());
                    }
                }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_MANUALIDPARSEDURATION.getValue());
            } else {
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                    {
                        put("id", id.toLowerCase());
                        put("t", "" + response.getError().getCode());
                    }
                }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_MANUALIDPARSEDURATION.getValue());
            }
        }
        if (response.getError().getCode() == -1) {
            emitter.onNext(response.getServer());
        } else {
            emitter.onError(new Exception(response.getError().getDescription()));
        }
        emitter.onComplete();
        return null;
    }

    private static void launchIntentWithDefaultCode(final Activity activity, final Intent intent) {
        // The request code passed here is -1.
        startActivityForResult2(activity, intent, -1);
    }

    public static void saveAsMsgAttachment(final ChatMessage message) {
        // The attachment is saved on the io scheduler, and the result is handled on the main
        // thread because it posts UI events.
        Observable.create(emitter -> saveAttachment(message, emitter)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        Log.i(TAG, "onNext");
                        String toastMsg = null;
                        // An empty or invalid path is only logged. The type-specific media store
                        // insert and the toast still run with that path.
                        if (TextUtils.isEmpty(s) || !FileUtil.checkPathValid(s)) {
                            Log.w(TAG, "illegal state:" + s);
                        }

                        if ("image".equals(message.getType())) {
                            boolean isGif = "image/gif".equals(message.getAttachment().getAkcType());
                            FileUtil.insertIntoMediaStore(appContext, false, isGif, s, System.currentTimeMillis());
                            toastMsg = ResourceHelper.getStrByResId(StringRes2.image_has_saved_as)
                                    + FileUtil.getSaveAttachImagePath() + ResourceHelper.getStrByResId(StringRes2.folder);
                        } else if ("video".equals(message.getType())) {
                            FileUtil.insertIntoMediaStore(appContext, true, false, s, System.currentTimeMillis());
                            toastMsg = ResourceHelper.getStrByResId(StringRes2.video_has_saved_as)
                                    + FileUtil.getSaveAttachVideoPath() + ResourceHelper.getStrByResId(StringRes2.folder);
                        } else if ("audio".equals(message.getType())) {
                            toastMsg = ResourceHelper.getStrByResId(StringRes2.audio_has_saved_as)
                                    + FileUtil.getSaveAttachAudioPath() + ResourceHelper.getStrByResId(StringRes2.folder);
                        } else if ("file".equals(message.getType())) {
                            // A generic file that is an image is registered as an image so
                            // galleries can list it. Other files use the generic media store
                            // insert.
                            if (AvatarPathUtils.isImage(s)) {
                                FileUtil.insertIntoMediaStore(appContext, false, false, s, System.currentTimeMillis());
                            } else {
                                //其它类型文件，放到数据库里
                                FileUtil.insertMediaStore(appContext, s);
                            }
                            toastMsg = ResourceHelper.getStrByResId(StringRes2.file_has_saved_as)
                                    + FileUtil.getSaveAttachFilePath() + ResourceHelper.getStrByResId(StringRes2.folder);
                        }

                        // For a type outside image, video, audio and file, the toast event is sent
                        // with a null message.
                        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(toastMsg));
                        Log.i(TAG, "save attach success");
                    }
                });
    }

    public static Observable<String> saveWebViewBitmap(final Bitmap bitmap, final String path) {
        // Writing the file happens inside map, so nothing is saved until the returned stream is
        // subscribed.
        return Observable.just(bitmap).map(sourceBitmap -> saveBitmapToFile(path, sourceBitmap));
    }


    public static void securityExit(final BaseActivity activity, final IBaseActivity baseActivity, String wipeData, boolean isreset, AccountInfo accountInfo) {
        VoIpManager.setIsWantLogout(true);
        List<WeakReference<Activity>> list = AKApplication.getActivityList();
        if (list != null) {
            for (WeakReference<Activity> weakReference : list) {
                Activity activity1 = weakReference.get();
                if (activity1 == activity) continue;
                // Only the first tracked activity other than the one exiting is hidden, because
                // the loop breaks after it.
                activity1.getWindow().getDecorView().setVisibility(View.INVISIBLE);
                activity1.getWindow().getDecorView().setBackgroundResource(ColorRes.transparent_absolute);
                break;
            }
        }

        // The exit progress dialog is shown only when isDestroyOldVersion() is false. The exit
        // thread starts in either case.
        if (!baseActivity.isDestroyOldVersion()) {
            String exitstr = ResourceUtils.getString(activity, StringRes2.exiting_mixin);
            baseActivity.showPGDialog(exitstr);
        }
        SecurityExitThread securityExitThread = new SecurityExitThread(activity, 1, isreset, true, accountInfo);
        securityExitThread.start();
    }

    public static void selectUserForAVCall(Activity activity, String aimGroup, boolean isVideo) {
        Intent openGrouplIntent = new Intent(activity, UserListActivity.class);
        openGrouplIntent.putExtra("purpose", "voip_call");
        openGrouplIntent.putExtra("aim_group", aimGroup);
        openGrouplIntent.putExtra("is_video", isVideo);
        activity.startActivity(openGrouplIntent);
    }

    public static void selfDestruct(String WarningMsg) {
        VoIpManager.setIsWantLogout(true);
        Activity topActivity = AKApplication.getTopActivity();
        if (topActivity != null) {
            // The top window is hidden before the dialog is shown, and the dialog cannot be
            // cancelled, so the user cannot return to the screen underneath.
            topActivity.getWindow().getDecorView().setVisibility(View.INVISIBLE);
            topActivity.getWindow().getDecorView().setBackgroundResource(ColorRes.transparent_absolute);
            AKeyPGDialog pdlg = new AKeyPGDialog(topActivity);
            pdlg.setHintText(WarningMsg);
            pdlg.setCancelable(false);
            pdlg.show();
        }

        // The exit thread starts even when there is no top activity. In that case it receives
        // null.
        SecurityExitThread securityExitThread = new SecurityExitThread(topActivity,
                1, true, true, true);
        securityExitThread.start();
    }

    public static void sendAKShareContent(final ActivitySupport activitySupport, String to, final String content, final Intent intent) {
        sendMediaMessage(Observable.create(emitter -> {
            emitShareMessage(to, content, intent, emitter);
        }), activitySupport, to, content);
    }

    public static void sendAkeyIMMessage(ActivitySupport support, final String jid, Uri fileUri, String type, final String content, Intent intent, boolean isFwdMsg) {
        boolean isTextShare = type != null && type.contains("text");

        Observable<ChatMessage> resultObservable;
        // Plain text is sent only when the type contains "text" and there is no usable file path.
        // A text type that comes with a file URI goes through the file path branch.
        if (isTextShare && (fileUri == null || TextUtils.isEmpty(fileUri.getPath()))) {
            resultObservable = Observable.create(emitter -> {
                emitShareContent(type, jid, content, intent, emitter);
            });
        } else {
            resultObservable = getFilePathByUri(support, fileUri).map(filePath -> buildFileShareMessage(isFwdMsg, type, jid, content, intent, filePath));
        }

        sendMediaMessage(resultObservable, support, jid, content);
    }

    public static void sendCard(IBaseActivity activity, User user) {
        // In off-server mode a notice dialog is shown and no card is built.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(activity.getActivity());
            return;
        }

        String jid = user.getJID();
        // Assistant accounts cannot be shared as cards, so the user gets a toast instead.
        if (isAKeyAssistant(jid)) {
            String cardmessgeStr = ResourceUtils.getString(activity.getActivity(), StringRes2.card_customerservice_hint, UserDisplayUtils.getUserDisplayNameWithoutOrgGroup(user));
            activity.showToast(cardmessgeStr);
            return;
        }
        try {
            String currentEnterpriseId;
            ChatMessage chatMessage = new ChatMessage();
            JSONObject contentJson = new JSONObject();
            // Only the part before "@" is stored as the peer, so "bob@host" is stored as "bob".
            chatMessage.setWith(jid.split("@")[0]);
            chatMessage.setReadStatus("read");
            chatMessage.setDir("send_message");
            chatMessage.setFrom(UserManager.getInstance().getUserMe().getJID());
            chatMessage.setType("card");//消息类型为可公开分享的名片消息
            chatMessage.setDestroy("never_burn");
            chatMessage.setmAttention(null);
            chatMessage.setTime(TimeUtils2.getDate(TimeUtils2.getRightTime()));
            chatMessage.setTimestamp(String.valueOf(TimeUtils2.getRightTime()));
            chatMessage.setSecurity("encryption");
            MessageManager.setSecurity(chatMessage, true);
            chatMessage.setUniqueId(ResourceHelper.genMessageUniqueId());
            String userName = user.getName();
            // A name of the form "name#enterprise" carries its own server id. For example,
            // "alice#ent01" gives the name "alice" and the serverId "ent01". If the name contains
            // "#" but splits into one part, as "alice#" does, the full name is kept and no
            // serverId is written.
            if (!TextUtils.isEmpty(user.getName()) && user.getName().contains("#")) {
                String[] strings = user.getName().split("#");
                if (strings.length > 1) {
                    userName = strings[0];
                    currentEnterpriseId = strings[1];
                } else {
                    currentEnterpriseId = null;
                }
            } else {
                // A name without "#" is tied to whichever enterprise is current when the card is
                // sent.
                currentEnterpriseId = EnterpriseManager.getInstance().getCurrentEnterpriseInfo().enterpriseID;
            }
            contentJson.put("name", userName);
            contentJson.put("nickname", user.getDisplayName());
            contentJson.put("akeyid", user.getAkeyId());
            contentJson.put("photo_thumb_url", user.getHeadImgThumb());
            contentJson.put("card_type", "single");
            if (!TextUtils.isEmpty(currentEnterpriseId)) {
                contentJson.put("serverId", currentEnterpriseId);
            }

            // The card JSON goes both into the message content and into the parsed card info, so
            // both must be built from the same object.
            chatMessage.setContent(contentJson.toJSONString());
            chatMessage.loadsCardInfo(contentJson.toString());

            GlobalValueProvider.setForwardTip(chatMessage.getUniqueId(), StringRes2.dialog_share_card);
            prepareTransmitMsg(chatMessage, activity.getActivity());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + "");
        }
    }

    public static void setGradientText(TextView textView, String text, int[] colors) {
        SpannableString spannableString3 = new SpannableString(text);
        // The gradient runs vertically from the top of the line down one text size. CLAMP makes
        // anything past either end take the end colour.
        Shader shader3 = new LinearGradient(0, 0, 0, textView.getTextSize(), colors, null, Shader.TileMode.CLAMP);
        // The white colour is only a base, because the shader set in updateDrawState replaces it
        // when the text is drawn.
        spannableString3.setSpan(new ForegroundColorSpan(Color.WHITE) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setShader(shader3);
            }
        }, 0, spannableString3.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spannableString3);

    }

    public static void setSearchBoxHint(EditText searchBox) {
        Context context = searchBox.getContext();
        String hint = ResourceUtils.getString(context, StringRes2.search);
        Drawable searchIconDrawble = context.getResources().getDrawable(DrawableRes.search_icon);
        // An ImageSpan draws its drawable within the drawable's bounds, so the bounds must be set
        // to its size or the icon does not show.
        searchIconDrawble.setBounds(0, 0,
                searchIconDrawble.getMinimumWidth(), searchIconDrawble.getMinimumHeight());
        ImageSpan imageSpan = new ImageSpan(searchIconDrawble);
        // The leading space is a placeholder for the icon. The span covers exactly that first
        // character.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(" " + hint);
        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        searchBox.setHint(spannableString);
    }

    public static void setTextColor(TextView textView, int colorId) {
        if (textView == null)
            return;

        // From API 23 the colour is resolved with the theme-aware overload, passing no theme.
        // Older versions use the single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextColor(textView.getResources().getColor(colorId, null));
        } else {
            textView.setTextColor(textView.getResources().getColor(colorId));
        }
    }

    public static void shareToPhone(String path, Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets this start from a non-activity context. The grant flags let the receiving
        // app open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//读写缓存文件权限
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//读写缓存文件权限
        intent.setAction(Intent.ACTION_SEND);//设定分享动作
        // The authority must equal the package name plus ".FileProvider" as declared for the
        // provider. If it does not match, getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context
                , context.getPackageName() + ".FileProvider"
                , new File(path));
        intent.putExtra(Intent.EXTRA_STREAM, uri);//分享附件URI,可将零食文件路径转换成URI进行分享
        intent.setType("image/*");
        Intent chooser = Intent.createChooser(intent, null);//弹出分享选择器
        context.startActivity(chooser);//使用上下文开启分享选项框
    }

    public static void showCountryName(TextView country_code) {
        ForegroundColorSpan firstSpan = new ForegroundColorSpan(Color.parseColor("#33383D"));
        ForegroundColorSpan aftersegSpan = new ForegroundColorSpan(AppContextHolder.get().getResources().getColor(ColorRes.bonchat_txt_gray));
        // The name comes first from the stored region, then from the stored country name, and
        // finally from a lookup by country code. For example, name "X" and code "86" are shown as
        // "X +86".
        List<String> countryname = AKApplication.getCountryDateByRegion(AppConfigManager.getInstance().getCountryRegion());
        String countrycode = AppConfigManager.getInstance().getCountryCode();
        String countryName;
        if (countryname != null) {
            countryName = countryname.get(0);
        } else {
            if (TextUtils.isEmpty(AppConfigManager.getInstance().getCountryName())) {
                countryName = (String) AKApplication.getCountryDate(countrycode).get(0);
            } else {
                countryName = AppConfigManager.getInstance().getCountryName();
            }
        }
        SpannableString spannableString = new SpannableString(String.format("%s +%s", countryName, countrycode));
        country_code.setText(spannableString);
    }

    public static void showDialog(final OtherBoxNotice otherBoxNotice, Activity activity) {
        Log.i(TAG, "show dialog is " + otherBoxNotice);
        final Activity currentActivity = activity != null ? activity : AKApplication.getTopActivity();
        // Notices without a server id are dropped before any event is sent or any state is
        // changed.
        if (TextUtils.isEmpty(otherBoxNotice.getNotice().getServerId())) {
            Log.i(TAG, "OtherBoxNotice server id is empty," + otherBoxNotice);
            return;
        }
        // The server list change event is sent for every notice with a server id, before its type
        // is checked.
        EventBusHelper.sendEvent(new ServerListChangedEvent());//发送服务器更改事件

        Akeychat.NoticeType noticeType = otherBoxNotice.getNotice().getNoticeType();
        //如果是被拒绝  ，也需要在list上加通知
        if (noticeType == Akeychat.NoticeType.interconnection_rejected || noticeType == Akeychat.NoticeType.interconnection_apply) {
            if (noticeType == Akeychat.NoticeType.interconnection_apply) {//申请
                // An apply notice is stored as pending and keyed by server id, so a repeated apply
                // for the same server replaces the earlier entry.
                ServerInfo serverInfo = new ServerInfo(otherBoxNotice.getNotice().getServerId()
                        , otherBoxNotice.getNotice().getContent(), true, true
                        , OtherBoxAdapter.companion.getPENDING(), 1, 0);
                AppConfigManager.getInstance().getCurrentWaitDealServerInfo().put(serverInfo.getServer_id(), serverInfo);
            }
            EventBusHelper.sendEvent(new AddBoxNoticInfoChanged());
        }
        // A cancel notice only withdraws the pending server entry and never shows a banner. For
        // that reason the interconnection_cancel case in the switch below adds no handlers.
        if (noticeType == Akeychat.NoticeType.interconnection_cancel) {
            AppConfigManager.getInstance().getCurrentWaitDealServerInfo().remove(otherBoxNotice.getNotice().getServerId());
            return;
        }
        //判断需要在什么时候弹起来
        if (!isNotSpecialActivity(currentActivity)) {//是否弹出
            if (!(currentActivity instanceof AddBoxActivity))
                AppConfigManager.otherBoxNotice = otherBoxNotice;
            Log.i(TAG, "judgeCanShowFloatDialogInActivity is false");
            return;
        }
        final List<View> viewList = new ArrayList<>();
        if (currentActivity != null && !currentActivity.isFinishing()) {
            final ViewGroup decorView = (ViewGroup) currentActivity.getWindow().getDecorView();
            int count = decorView.getChildCount();
            // The children are scanned from the end. Any child whose tag lookup throws
            // NullPointerException is skipped instead of aborting the scan. Every view tagged
            // "dialog_tag" is collected so it can be replaced.
            for (int i = count; i >= 0; i--) {
                try {
                    if ("dialog_tag".equals(decorView.getChildAt(i).getTag().toString())) {
                        viewList.add(decorView.getChildAt(i));
                    }
                } catch (NullPointerException e) {
                    // views without a tag are skipped
                }
            }
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("lwxview", "acount is " + decorView.getChildCount());
                    View view = currentActivity.getLayoutInflater().inflate(LayoutRes.float_dialog_layout, null);
                    TextView cancel = (TextView) view.findViewById(IdRes2.cancel);
                    TextView sure = (TextView) view.findViewById(IdRes2.sure);
                    TextView content = (TextView) view.findViewById(IdRes2.content);
                    TextView introduce = (TextView) view.findViewById(IdRes2.introduce);
                    Akeychat.NoticeMessage messgae = otherBoxNotice.getNotice();
                    String contentSing = messgae.getServerId();
                    content.setText(AkeyChatUtils.addColorToStr(messgae.getNotice(), contentSing));
                    String invite = messgae.getContent();
                    Log.i(TAG, "lwxcontent is " + invite);
                    if (!TextUtils.isEmpty(invite)) {
                        introduce.setText(invite);
                    }
                    switch (messgae.getNoticeType()) {
                        case interconnection_apply://申请跳转到add确认页面
                            sure.setText(ResourceUtils.getString(AppContextHolder.getResource(), StringRes2.box_content_7));
                            cancel.setText(ResourceUtils.getString(AppContextHolder.getResource(), StringRes2.box_content_49));
                            sure.setOnClickListener(v -> onApplyClicked(decorView, view, currentActivity, contentSing, invite, v));
                            break;
                        case interconnection_accepted://通过 打开搜索页面 消除消耗消息
                            sure.setText(ResourceUtils.getString(AppContextHolder.getResource(), StringRes2.box_content_50));
                            cancel.setText(ResourceUtils.getString(AppContextHolder.getResource(), StringRes2.dismiss));
                            //查找页面
                            sure.setOnClickListener(v -> onAcceptedClicked(decorView, view, currentActivity, v));
                            break;
                        case interconnection_rejected://拒绝 跳转到add待确认页面 消除消耗消息
                            sure.setText(ResourceUtils.getString(AppContextHolder.getResource(), StringRes2.box_content_53));
                            cancel.setText(ResourceUtils.getString(AppContextHolder.getResource(), StringRes2.dismiss));
                            //待确认页面
                            sure.setOnClickListener(v -> onRejectedClicked(decorView, view, currentActivity, contentSing, v));
                            break;
                        case interconnection_cancel://撤销
                            break;
                        case common_type:
                            sure.setText(ResourceUtils.getString(AppContextHolder.getResource(), StringRes2.know));
                            sure.setOnClickListener(v -> onCommonClicked(decorView, view, v));
                            break;
                        default:break;
                    }
                    cancel.setOnClickListener(v -> onCancelClicked(decorView, view, v));
                    // The banner spans the full width and is a fixed 130dp tall.
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(130.0F));
                    view.setLayoutParams(lp);
                    view.setTag("dialog_tag");
                    // Earlier banners are removed before the new one is added, so at most one
                    // notice banner stays on the decor view.
                    for (View oldView : viewList) {
                        decorView.removeView(oldView);
                    }
                    // The notice stays recorded while its banner is on screen. Every button
                    // handler resets it to null when it removes the banner.
                    AppConfigManager.otherBoxNotice = otherBoxNotice;
                    decorView.addView(view);
                    Log.i("lwxview", "count is " + decorView.getChildCount());
                }

                private void onApplyClicked(ViewGroup decorView, View view, Activity currentActivity, String contentSing, String invite, View v) {
                    AppConfigManager.otherBoxNotice = null;//点击之后不显示
                    decorView.removeView(view);//关闭本身view
                    // When inner box connection is off, the user is pointed to the M5M base web
                    // address. When it is on, the pending ServerInfo is passed as Gson JSON to
                    // DealAddBoxActivity.
                    if (!AppConfigManager.boxInnerConnectOpen) {
                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AKeyDialog dialog = new AKeyDialog(currentActivity);
                                dialog.setTitle(ResourceUtils.getString(currentActivity, StringRes2.box_content_42));
                                dialog.setMessage(ResourceUtils.getString(currentActivity, StringRes2.box_content_43, AppConfigManager.getInstance().getM5MBase()));
                                dialog.setPositiveButton(ResourceUtils.getString(currentActivity, StringRes2.box_content_19), v -> openWebsite(currentActivity, v));
                                dialog.setNegativeButton(ResourceUtils.getString(currentActivity, StringRes2.cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }

                            private void openWebsite(Activity currentActivity, View v) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(AppConfigManager.getInstance().getM5MBase());
                                intent.setData(content_url);
                                currentActivity.startActivity(intent);
                            }

                        });
                    } else {
                        ServerInfo serverInfo = new ServerInfo(contentSing, invite, true, true, OtherBoxAdapter.companion.getPENDING(), 1, 0);
                        Gson gson = new Gson();
                        String json = gson.toJson(serverInfo);
                        Intent intent = new Intent(currentActivity, DealAddBoxActivity.class);
                        intent.putExtra("server_info", json);
                        intent.putExtra("isfromdialog", true);
                        currentActivity.startActivity(intent);
                    }
                }

                private void onAcceptedClicked(ViewGroup decorView, View view, Activity currentActivity, View v) {
                    AppConfigManager.otherBoxNotice = null;
                    decorView.removeView(view);
                    Intent intent = new Intent(currentActivity, SearchActivity.class);
                    currentActivity.startActivity(intent);
                }

                private void onRejectedClicked(ViewGroup decorView, View view, Activity currentActivity, String contentSing, View v) {
                    AppConfigManager.otherBoxNotice = null;
                    decorView.removeView(view);
                    Intent intent = new Intent(currentActivity, DealAddBoxActivity.class);
                    // A rejected notice opens the same screen in the REQUEST state with an empty
                    // introduction. The apply path uses the PENDING state instead.
                    ServerInfo serverInfo = new ServerInfo(contentSing, "", false, false, OtherBoxAdapter.companion.getREQUEST(), 1, 0);
                    Gson gson = new Gson();
                    String json = gson.toJson(serverInfo);
                    intent.putExtra("server_info", json);
                    currentActivity.startActivity(intent);
                }

                private void onCommonClicked(ViewGroup decorView, View view, View v) {
                    AppConfigManager.otherBoxNotice = null;
                    decorView.removeView(view);
                }

                private void onCancelClicked(ViewGroup decorView, View view, View v) {
                    AppConfigManager.otherBoxNotice = null;
                    decorView.removeView(view);
                }
            });
        }
    }

    public static void showDialogChooseImage(IBaseActivity baseActivity) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(baseActivity.getActivity());
            return;
        }
        // The off-server check happens first, then the overload is called with null as its second
        // argument.
        showDialogChooseImage(baseActivity, null);
    }

    public static void showKickMemberDialog(GroupUser userObj, Group mGroup, IBaseActivity baseActivity) {
        // Any null argument makes this a logged no-op.
        if (userObj == null || mGroup == null || baseActivity == null) {
            Log.w(TAG, "some var is null,pls check them");
            return;
        }
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(baseActivity.getActivity());
            return;
        }
        final AKeyDialog kickMemberDialog = new AKeyDialog(baseActivity.getActivity());
        String displayName = UserDisplayUtils.getUserDisplayNameWithGroupProhibit(userObj, mGroup);
        kickMemberDialog.setTitle(displayName);
        kickMemberDialog.setMessage(ResourceUtils.getString(baseActivity.getContext(), StringRes2.kick_member_confirm));
        // Tapping outside the dialog dismisses it without removing the member.
        kickMemberDialog.setCanceledOnTouchOutside(true)
                .setPositiveButton(ResourceUtils.getString(baseActivity.getContext(), StringRes2.yes), v -> kickMember(kickMemberDialog, userObj, mGroup, baseActivity, v))
                .setNegativeButton(ResourceUtils.getString(baseActivity.getContext(), StringRes2.no), v -> dismissDialog2(kickMemberDialog, v));
        kickMemberDialog.show();
    }


}
