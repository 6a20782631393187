package ak.im.utils;

import ak.application.AKApplication;
import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.AKSessionBean;
import ak.im.module.AKeyMenuOperation;
import ak.im.module.Attachment;
import ak.im.module.BoxBean;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IMMessage;
import ak.im.module.User;
import ak.im.sdk.manager.AddFriendNoticeManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.ChannelManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.task.DialogTask;
import ak.im.ui.activity.IBaseActivity;
import ak.view.AKeyDialog;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import com.asim.protobuf.Akeychat;

import app.AnimRes;
import app.AppContextHolder;
import app.StringRes2;
import app.event.GroupChangedEvent;
import app.event.ToastEventFactory;
import app.net.RetryInterceptor;
import app.net.ServerDiscoveryApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import observer.ResultObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import display.UserDisplayUtils;
import logger.HttpLogger;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public final class AkeyChatUtils {
    private static String logTag = "AkeyChatUtils";
    private static final float displayDensity = Resources.getSystem().getDisplayMetrics().density;
    public static final HostnameVerifier ALLOW_ALL_HOSTNAME_VERIFIER = (hostname, session) -> true;
    private static int presetValue = 55;

    /**我的box，我的box列表*/
    public static Observable<BoxBean> discoverBoxNew(String base ,String domain){
        OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(base, null,false);
        builder.connectTimeout(5000, TimeUnit.MILLISECONDS).readTimeout(5000,TimeUnit.MILLISECONDS).writeTimeout(5000,TimeUnit.MILLISECONDS);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(loggingInterceptor);
        OkHttpClient client = builder.build();


        Retrofit retrofit = new Retrofit.Builder().baseUrl(base)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();

        ServerDiscoveryApi sda = retrofit.create(ServerDiscoveryApi.class);
        return sda.discoverBox("discovery",domain);
    }

    /**从远程获取实际的可用的seerver地址*/
    public static Observable<String> discoverServerFromRemote(String base,String domain){
        if(TextUtils.isEmpty(base)){
            Log.w(logTag,"base url is empty");
            return null;
        }
        final String baseLowCase = base.toLowerCase();
        Log.i(logTag,"will discover server from:" + baseLowCase + domain);
        try {
            OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(baseLowCase, AppConfigManager.getInstance().getAccessToken(),false);
            List<Interceptor> interceptors = builder.interceptors();
            Iterator<Interceptor> interceptorIterator = interceptors.iterator();
            while (interceptorIterator.hasNext()) {
                if(interceptorIterator.next() instanceof RetryInterceptor) {
                    interceptorIterator.remove();
                    Log.i(logTag, "we remove a retry interceptor");
                }
            }
            builder.addInterceptor(new RetryInterceptor(3));
            builder.connectTimeout(5000, TimeUnit.MILLISECONDS).readTimeout(5000,TimeUnit.MILLISECONDS).writeTimeout(5000,TimeUnit.MILLISECONDS);
            OkHttpClient client = builder.build();
            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseLowCase)
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                    .build();
            ServerDiscoveryApi sda = retrofit.create(ServerDiscoveryApi.class);
            //截取domain
            String d = "";
            if(baseLowCase.contains(":")){
                String [] parts = baseLowCase.split(":");
                if(parts[1].length() > 2) {
                    d = parts[1].substring(2);
                }else{
                    Log.d(logTag, "url is short " + parts[1]);
                }
            }
            Log.d(logTag,"domain is " + d);
            return sda.discoverServer(domain,d);
        }catch (Exception e){
            Log.d(logTag,"baseUrl is error, " +baseLowCase );
            e.printStackTrace();
            return Observable.just("").map(s -> wrapException(e,s));
        }
    }

    public static void dispatchBotMsg(String from, boolean playSound) {
        if (TextUtils.isEmpty(from)) {
            Log.w(logTag, "from is null");
            return;
        }
        String currentJid = AKApplication.getsCurrentChatUser();
        if (!from.equals(currentJid)) {
            Log.d(logTag, "new message notice from " + from + " dispatch,current chat user:" + currentJid);
            String username = from.split("@")[0];
            AKBot bot = BotManager.getSingleton().getBotByName(username);
            AddFriendNoticeManager.getInstance().dispatchBotMessageNotify(bot, playSound);
        }
    }

    public static void dispatchChannelMsg(String from, boolean playSound) {
        if (TextUtils.isEmpty(from)) {
            Log.w(logTag, "from is null");
            return;
        }
        String currentJid = AKApplication.getsCurrentChatUser();
        if (!from.equals(currentJid)) {
            Log.d(logTag, "new message notice from " + from + " dispatch,current chat user:" + currentJid);
            String username = from.split("@")[0];
            AKChannel channel = ChannelManager.getSingleton().getChannelByName(username);
            AddFriendNoticeManager.getInstance().dispatchChannelMessageNotify(channel, playSound);
        }
    }

    public static void dispatchFeedbackMsg(String from, boolean playSound) {
        if (TextUtils.isEmpty(from)) {
            Log.w(logTag, "from -single is null");
            return;
        }
        String currentJid = AKApplication.getsCurrentChatUser();
        AKSessionBean session = SessionManager.getInstance().getAKSession(from);
        if (AppConfigManager.getInstance().canDealFeedback() && session.getFeedbackSession() != null && session.getFeedbackSession().isIs_auto_reply()){
            Log.i(logTag, "dispatchFeedbackMsg drop ,is ai reply");
            return;
        }
        if (!from.equals(currentJid)) {
            Log.d(logTag, "new message notice from " + from + " dispatch,current chat user:" + currentJid + ",play:" + playSound);
            AddFriendNoticeManager.getInstance().dispatchFdMessageNotify(from, false, playSound);
        }
    }

    public static void dispatchNotificationMsg(ChatMessage chatMessage, boolean playSound) {
        if (chatMessage == null) {
            Log.w(logTag, "from is null");
            return;
        }
        AddFriendNoticeManager.getInstance().dispatchNotificationNotify(chatMessage, playSound);
    }

    public static void dispatchSingleMsg(String from, boolean needNotice, boolean playSound) {
        if (TextUtils.isEmpty(from)) {
            Log.w(logTag, "from -single is null");
            return;
        }
        String currentJid = AKApplication.getsCurrentChatUser();
        if (!from.equals(currentJid)) {
            Log.d(logTag, "new message notice from " + from + " dispatch,current chat user:" + currentJid);
            User user = UserManager.getInstance().getUserIncontacters(from);
            AddFriendNoticeManager.getInstance().dispatchIMMessageNotify(user, false, needNotice, playSound);
        }
    }





    public static void displayTitleAfterImageClick(View child, View buttonView, final Activity activity,
                                                    int requestCode, int durationMillis, int inAnimId) {
        new TranslateAnimationBuilder(child.getContext(), AnimRes.translate_down_current).setInterpolator(new LinearInterpolator()).setFillAfter(true).startAnimation(child);

        new TranslateAnimationBuilder(buttonView.getContext(), AnimRes.translate_up_current_btn).setInterpolator(new LinearInterpolator()).setFillAfter(true).startAnimation(buttonView);
    }

    public static void doAddOrCancelSpecialAttentionOperation(ArrayList<AKeyMenuOperation> aKeyMenuOperations,
                                                              User user, Activity activity, Group group) {
        if (user == null || group == null || activity == null || aKeyMenuOperations == null) {
            Log.w(logTag, "some var is null,pls check them-do add-or cancel");
            return;
        }
        if (!AppConfigManager.getInstance().getUsername().equals(user.getName())) {
            if (group.isMemberInAttentionList(user.getName())) {
                String text = ResourceUtils.getString(activity, StringRes2.cancel_attention_list);
                AKeyMenuOperation ghcmo = new AKeyMenuOperation(text, () -> removeFromSpecialAttention(group, user)); //do cancel special attention
                aKeyMenuOperations.add(ghcmo);
            } else {
                String text = ResourceUtils.getString(activity, StringRes2.add_attention_list);
                AKeyMenuOperation ghcmo = new AKeyMenuOperation(text, () -> addToSpecialAttention(group, user)); //do attention
                aKeyMenuOperations.add(ghcmo);
            }
        }
        int index = 0;
        String[] items = new String[aKeyMenuOperations.size()];
        for (AKeyMenuOperation op : aKeyMenuOperations) {
            items[index] = op.getmName();
            index++;
        }
        AutoSizeUtils2.cancelAutoSize(activity);
        new AlertDialog.Builder(activity).setItems(items, (dialog, which) -> {
            doMenuOperation(aKeyMenuOperations, dialog, which);
        }).show();
    }

    public static void doTransmitArticle(IMMessage.ArticleMsgInfo mai, String to, Activity activity, String from) {
        String dialogClickRes = checkSendMessagePermission(to, from, "articles", "never_burn");
        if (!"C-S-M-P".equals(dialogClickRes)) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(dialogClickRes));
            return;
        }
        ChatMessage oac = MessageManager.generateOneArticleMessage(mai, from, to);
        startChatActivity(activity, to, oac, from, null);
    }

    public static boolean doTransmitMessages(List<ChatMessage> messages, String to, IBaseActivity iBaseActivity, String from) {
        doTransmitMsgs(messages, to, iBaseActivity.getActivity(), from, null, false);
        return true;
    }

    public static void doTransmitMsg(ChatMessage msg, String to, Activity activity, String from, boolean checkWhetherMsgExit) {
        ArrayList<ChatMessage> messages = new ArrayList<>();
        messages.add(msg);
        doTransmitMsgs(messages, to, activity, from, checkWhetherMsgExit, false);
    }

    public static void doTransmitMsgs(List<ChatMessage> messages, String to, Activity activity,
                                      String from, Boolean checkWhetherMsgExit, boolean saveToVault) {
        Observable.just(messages).
                map(chatMessages -> {
                    String res = "";
                    for (ChatMessage msg : chatMessages) {
                        boolean checkMsg = false;
                        if (checkWhetherMsgExit == null) {
                            checkMsg = msg.isNeedCheckWhetherMsgExist();
                        } else {
                            checkMsg = checkWhetherMsgExit;
                        }
                        res = checkSendPermissionAndChatMessageExist(to, from, msg.getType(), msg.getDestroy(), msg.getUniqueId(), checkMsg);
                        if (!"C-S-M-P".equals(res)) {
                            return res;
                        } else {
                            String type = msg.getType();
                            Attachment content = msg.getAttachment();
                            //判断是否是新版的加密图片消息
                            boolean isNewEncImgMsg = MessageManager.isNewEncMsg(content);
                            boolean isEncImgMsg = !isNewEncImgMsg;
                            //本地附件加载
                            if (msg.getFrom().equals(msg.getWith()) &&
                                    UserManager.getInstance().getUserMe().getJID().equals(msg.getFrom())) {
                                isEncImgMsg = true;
                            }
                            if (content != null && "image".equals(type) && isEncImgMsg) { //download the image enc file
                                //need to download transmit
                                Log.i(logTag, "is need to download");
                                boolean downloadSuc = FileUtil.downloadImageSource(msg);
                                if (!downloadSuc) {
                                    return ResourceHelper.getStrByResId(StringRes2.download_failed);
                                }
                            }
                        }
                    }
                    return res;
                }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ResultObserver<String>() {


                    @Override
                    public void onError(Throwable e) {
                        Log.i(logTag, "doTransmitMessages failed ,reason is " + e.getMessage());

                        e.printStackTrace();
                    }

                    public void onNext(String dialogClickRes) {
                        if (!"C-S-M-P".equals(dialogClickRes)) {
                            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(dialogClickRes));
                        } else {
                            if (messages.size() == 1 && checkWhetherMsgExit != null) {
                                startChatActivity(activity, to, messages.get(0), from, null);
                            } else {
                                startChatActivity(activity, to, null, from, null,
                                        "dHJhbnNtaXRfbXNncw==",
                                        (ArrayList<ChatMessage>) messages);
                                activity.finish();
                            }
                        }

                    }
                });
    }

    public static void downloadAndSaveCircleImage(String url, String domain) {
        Bitmap b;
        try{
            OutputStream os = null;
            //create token
            String token = AppConfigManager.getInstance().getAccessToken();
            //create url
            String urlReal = GlideImageManager.getInstance().getRealUrl(url);
            //save path
            File logoFile = new File(FileUtil.getServerLogoPath(url));
            InputStream bmpIs = HttpURLTools.getInputStreamFromOkHttpsUrl(urlReal, 15000, token, domain);
            File cached = new File(FileUtil.getGlobalCachePath() + "/temp_server");
            FileUtil.write(cached,bmpIs);
            //convert to circle
            Bitmap tmp = BitmapFactory.decodeFile(cached.getPath());
            b = Bitmap.createBitmap(tmp.getWidth(),tmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            Paint paint = new Paint();
            Rect rect = new Rect(0,0,tmp.getWidth(),tmp.getHeight());
            paint.setAntiAlias(true);
            c.drawARGB(0, 255, 255, 255);
            paint.setColor(0xffffffff);
            c.drawCircle(tmp.getWidth() / 2, tmp.getHeight() / 2, tmp.getWidth() / 2, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            c.drawBitmap(tmp, rect, rect, paint);
            os = new FileOutputStream(logoFile);
            b.compress(Bitmap.CompressFormat.PNG,100,os);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void downloadServerIcon(String url, String domain) {
        downloadAndSaveCircleImage(url, domain);
    }


    /**
     * @param dp 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2Px(int dp) {
        return (int) Math.round(dp * displayDensity);
    }

    private static void banOrCancelMemberSpeak(final IBaseActivity baseActivity, final Group group, final GroupUser groupUser, final boolean isCancelOperation) {
        //根据是否离线模式
        boolean isOffMode = AppConfigManager.getInstance().isOffServerModel();
        if (isOffMode) {
            showServerOffDialog(baseActivity.getActivity());
            return;
        }
        //根据是否连接
        boolean isConnected = checkIsConnected();
        if (isConnected) {
            baseActivity.showPGDialog(StringRes2.please_wait);
        } else {
            return;
        }
        Observable.just("ban or cancel").map(s -> setGroupMemberSpeakBan(group, groupUser, isCancelOperation, s)).observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).subscribe(new ResultObserver<String>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                baseActivity.dismissPGDialog();
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes2.failed));
            }

            @Override
            public void onNext(String s) {
                baseActivity.dismissPGDialog();
                if ("success".equals(s)) {
                    if (!isCancelOperation) {
                        group.banSpeakForMember(groupUser.getName());
                    } else {
                        group.cancelBanSpeakForMember(groupUser.getName());
                    }
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes2.success));
                    EventBusHelper.sendEvent(new GroupChangedEvent(group));
                } else {
                    if (s == null || "failed".equals(s)) {
                        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes2.failed));
                    } else {
                        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(s));
                    }
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private static void onEditGroupDescriptionClick(final AKeyDialog dialog,
                                                    final String groupJid,
                                                    final IBaseActivity baseActivity,
                                                    View v) {
        dialog.dismiss();
        DialogTask dialogTask = new DialogTask(() -> {
            destroyGroupSilently(groupJid);
        }, StringRes2.desing_group, true, baseActivity);
        dialogTask.execute(new String[]{"des-group"});
    }


    public static void exportCSV(Group group, Akeychat.MucReviewInfo voteInfo, IBaseActivity baseActivity) {
        if (voteInfo == null) {
            Log.w(logTag, "info is empty");
            return;
        }
        if (group == null) {
            Log.w(logTag, "your group is null pls check it");
            return;
        }
        Akeychat.MucReviewResult res = voteInfo.getResult();
        if (res == null) {
            Log.w(logTag, "empty result");
            showToast(StringRes2.nothing_feedback);
            return;
        }

        List<Akeychat.UserMucReviewResult> reviewResultList = res.getUserReviewResultListList();
        if (reviewResultList == null || reviewResultList.size() == 0) {
            Log.w(logTag, "empty vote list");
            showToast(StringRes2.nothing_feedback);
            return;
        }
        StringBuilder csv = null;
        for (Akeychat.UserMucReviewResult userReviewResult : reviewResultList) {
            if (userReviewResult.getMucReviewItemListCount() == 0) {
                continue; //没有评审结果
            } else {
                if (csv == null) {
                    csv = new StringBuilder();
                    csv.append(ResourceUtils.getString(baseActivity.getContext(), StringRes2.review_subject));
                    csv.append(",");
                    csv.append(ResourceUtils.getString(baseActivity.getContext(), StringRes2.review_expert_name));
                    List<Akeychat.MucReviewItem> mucReviewItems = voteInfo.getMucReviewItemListList();
                    for (Akeychat.MucReviewItem item : mucReviewItems) {
                        csv.append(",");
                        csv.append(ResourceHelper.getStrByResId(StringRes2.review_index_name_x, item.getName(), item.getMaxScore()));
                    }
                    csv.append(",");
                    csv.append(ResourceUtils.getString(baseActivity.getContext(), StringRes2.review_feedback));
                    csv.append("\r\n");
                }
                //找到评议结果的名字
                GroupUser gu = group.getMemberByName(userReviewResult.getReviewer());
                if (gu == null) {
                    continue; //群里找不到这个去的名字，与接受到的群组的人不是一样的
                } else {
                    csv.append(voteInfo.getSubject());
                    List<Akeychat.MucReviewItem> mucReviewItems = userReviewResult.getMucReviewItemListList();
                    csv.append(",");
                    csv.append(UserDisplayUtils.getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(gu));
                    for (Akeychat.MucReviewItem item : mucReviewItems) {
                        csv.append(",");
                        csv.append(item.getCurrentScore());
                    }
                    csv.append(",");
                    csv.append(userReviewResult.getFeedback());
                    csv.append("\r\n");
                }
            }
        }
        if (csv == null) {
            showToast(StringRes2.nothing_feedback);
            return;
        }
        String subject = handleFileName(voteInfo.getSubject());
        if(subject.length() > 64){
            subject = subject.substring(0,64);
        }
        String fileName = String.format(ResourceHelper.getStrByResId(StringRes2.review_index_x_sub), subject);
        String opath = FileUtil.getFilePathByWith(group.getName());
        File csvFile = new File( opath + fileName);
        int index = 1;
        while( csvFile.exists()){
            fileName = String.format(ResourceHelper.getStrByResId(StringRes2.review_index_x_sub), subject + "-" + index);
            csvFile = new File(opath + fileName);
            index ++;
        }
        Log.i(logTag, "file path is " + csvFile.getPath());
        try {
            File csvTemp = File.createTempFile("vft",fileName, AppContextHolder.get().getCacheDir());
            FileOutputStream stream = new FileOutputStream(csvTemp);
            byte[] BOM = new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
            stream.write(BOM);
            OutputStreamWriter writer = new OutputStreamWriter(stream, "utf-8");
            writer.write(csv.toString());
            writer.flush();
            stream.close();
            writer.close();
            FileUtil.crypto.encryptFile(csvTemp.getAbsolutePath(),
                    FileUtil.crypto.getPath(FileUtil.getVaultPath(csvFile.getPath())),
                    null);
            csvTemp.delete();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(logTag, "export csv file exception");
        }
        ChatMessage message = MessageManager.getInstance().generateOneFileMessage(csvFile.getPath(), null, null,
                "never_burn", "",
                null, false, false);
        prepareTransmitMsg(message, baseActivity.getActivity());
    }

    private static ObservableSource recogniseQRCodeData(String data) throws Exception {
        return flatRecognisedQRCodeData(data);
    }

    private static void onDismissDialogClick(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }


    public static Observable<Object> flatRecognisedQRCodeData(String original) {
        return Observable.just(original).map(AkeyChatUtils::parseQrJson).flatMap(AkeyChatUtils::decodeQrCodeObject);
    }


    /**
     * highlight the key words
     */
    public static SpannableString formatText(String text, String key, int color, View.OnClickListener listener) {
        SpannableString spannableString = new SpannableString(text);
        int start = text.toLowerCase().indexOf(key.toLowerCase());
        int end = start + key.length();
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //Span.EXCLUSIVE_EXCLUSIVE means span is not inclosive
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (null != listener) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    listener.onClick(widget);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    private static void throwQRCodeTypeError(ObservableEmitter<Object> e) throws Exception {
        throw new RuntimeException(ResourceUtils.getString(AKApplication.getResourceForString(), StringRes2.error_qr_code_type));
    }

    private static void onCancelDialogClick(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

}
