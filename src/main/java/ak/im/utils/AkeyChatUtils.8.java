package ak.im.utils;

import ak.application.AKApplication;
import ak.im.R;
import ak.im.module.AKeyMenuOperation;
import ak.im.module.AccountInfo;
import ak.im.module.AppAction;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IQException;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.ChannelManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.task.CreateGroupTask;
import ak.im.ui.activity.BaseActivity;
import ak.im.ui.activity.ChannelInfoActivity;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.RecentChatListActivity;
import ak.view.AKeyDialog;
import ak.view.AKeyPGDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import app.event.GroupChangedEvent;
import app.event.NameHolder2;
import app.event.ToastEventFactory;

import observer.ResultObserver;

import app.AnimRes;
import app.AppContextHolder;
import app.DrawableRes;

import util.DensityUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.pjsip.pjsua2.app.SipCall;
import org.pjsip.pjsua2.app.VoIpManager;

public final class AkeyChatUtils{
    private static String logTag = AkeyChatUtils.class.getSimpleName();
    private static Context appContext = AKApplication.context;
    private static final float displayDensity = Resources.getSystem().getDisplayMetrics().density;

    /**
     * Builds the long-press menu for one group member. It always returns true, so the long click
     * is consumed even when the tag is missing or not a GroupUser.
     */
    public static boolean handleGroupMemberLongClick(View view, Group group, IBaseActivity baseActivity) {
        Object obj = view.getTag(R.id.member);
        // The kick label is read here and passed at line 151, before lines 159 and 161 reuse the
        // variable for the ban label. Moving the kick entry below that point would give it the
        // wrong text.
        String string = ResourceUtils.getString(baseActivity.getContext(), R.string.kick_member);
        if (obj == null) {
            Log.w(logTag, "obj is null,pls check data");
            return true;
        }

        if (!(obj instanceof GroupUser)){
            return true;
        }

        GroupUser groupUser = (GroupUser) obj;
        User user = groupUser.getUser();
        if (user == null) {
            Log.w(logTag, "group user is null");
            return true;
        }

        ArrayList<AKeyMenuOperation> operations = new ArrayList<>();
        // Manager toggles are offered only when the viewer is the owner, and never on the owner's
        // own row.
        if (group.isOwner(AppConfigManager.getInstance().getUsername())) {
            if (group.isOwnerOrManager(user.getJID())) {
                if (!group.isOwner(user.getJID())) {
                    String msg = StringResUtils.getStrByResId(R.string.cancel_manager);
                    operations.add(new AKeyMenuOperation(msg, new AKeyMenuOperation.OpCallback() {
                        @Override
                        public void execute() {
                            showGroupManagerDialog(group, user, groupUser, baseActivity.getActivity(),false);
                        }
                    }));
                }
            } else {
                String msg = StringResUtils.getStrByResId(R.string.set_manager);
                operations.add(new AKeyMenuOperation(msg, new AKeyMenuOperation.OpCallback() {
                    @Override
                    public void execute() {
                        showGroupManagerDialog(group, user, groupUser, baseActivity.getActivity(),true);
                    }
                }));
            }

        }

        String str;
        // The viewer's own row uses the "mine" wording. Gender must equal "Female" exactly, and
        // any other value, null included, falls back to "his".
        if (user.getName().equals(AppConfigManager.getInstance().getUsername())) {
            str = ResourceUtils.getString(baseActivity.getContext(), R.string.only_check_x_mine);
        }else if ("Female".equals(user.getGender())) {
            str = ResourceUtils.getString(baseActivity.getContext(),R.string.only_check_x_her);
        }else{
            str = ResourceUtils.getString(baseActivity.getContext(),R.string.only_check_x_his);
        }
        String msg = StringResUtils.getStrByResId(R.string.only_check_x_msg,str);
        operations.add(new AKeyMenuOperation(msg, () -> showOnlyMemberMessages(user, baseActivity, group)));

        // Viewers who are neither owner nor manager get only the message filter and special
        // attention, then return early.
        if(!group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())){
            doAddOrCancelSpecialAttentionOperation(operations,user,baseActivity.getActivity(),group);
            return true;
        }
        User userMe = UserManager.getInstance().getUserMe();
        // The owner never gets a kick entry for himself. A manager can kick only plain members,
        // while the owner can kick anyone else.
        if (!(group.isOwner(userMe.getJID()) && userMe.getJID().equals(user.getJID()))) {
            if(group.isOwner(AppConfigManager.getInstance().getUsername()) || !group.isOwnerOrManager(user.getJID())){
                operations.add(new AKeyMenuOperation(string, () -> kickGroupMember(groupUser,  group, baseActivity)));
            }
        }
        // The ban toggle is hidden for the owner's own row and, when the viewer is only a manager,
        // for every owner or manager row. An owner can still ban managers.
        if (group.isOwnerOrManager(user.getName()) && (!group.isOwner(AppConfigManager.getInstance().getUsername()) || group.isOwner(user.getName()))) {
            Log.w(logTag, "click member or manager:" + groupUser.getName());
        }else{
            boolean memberBanSpeak = group.isMemberBanSpeak(user.getName());
            if(memberBanSpeak) {
                string = ResourceUtils.getString(view.getContext(), R.string.cancel_ban);
            }else{
                string = ResourceUtils.getString(view.getContext(), R.string.ban_speak);
            }
            operations.add(new AKeyMenuOperation(string, () -> banOrCancelMemberSpeak(baseActivity,group,groupUser,memberBanSpeak)));
            // This is logged while the menu is built, before any option is chosen. The value is 1
            // when the entry offers a ban and 0 when it lifts one.
            AkeyChatUtils.logNormalAppAction(true,group.getSimpleName(),AppAction.APP_ACTION_26,JSON.toJSONString(new String[]{groupUser.getName()}),memberBanSpeak ? 0L : 1L);
        }
        doAddOrCancelSpecialAttentionOperation(operations, user, baseActivity.getActivity(),group);
        return true;
    }

    /**
     * Unknown status codes fall back to a generic message. The text goes out as an event instead
     * of being shown directly.
     */
    public static void handleIQException(IQException e) {
        int status_code = e.status_code;
        String msg;
        if(status_code == IQException.OFFLINE){
            msg = StringResUtils.getStrByResId(R.string.offline_pls_try_later);
        }else if(status_code == IQException.SERVER_INTERNAL_ERR){
            msg = StringResUtils.getStrByResId(R.string.server_internal_error);
        }else if(status_code == IQException.TIMEOUT){
            msg = StringResUtils.getStrByResId(R.string.op_timeout);
        }else {
            msg = StringResUtils.getStrByResId(R.string.unknow_error);
        }

        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(msg));
    }

    /**
     * Result codes are 1 for a missing file, 2 for over the size limit and 3 for an empty file.
     * Any other value shows nothing.
     */
    public static void handleJudgeFileSizeResult(IBaseActivity baseActivity, int i) {
        if(i == 3){
            baseActivity.showToast(R.string.file_is_empty_send_failed);
        }else if(i == 1) {
            baseActivity.showToast(R.string.media_file_does_not);
        }else if(i == 2) {
            baseActivity.showToast(R.string.file_size_over_limit);
        }
    }

    /**
     * Forwards a share intent from another app to the recent chat list, keeping its type, clip
     * data, text and stream. Other intent types are only logged.
     */
    public static void handleOutsideIntent(Intent intent, Activity baseActivity){
        if(intent == null){
            Log.w(logTag,"out intent is null do not continue");
            return;
        }
        String intentType = intent.getType();
        if(isOutsideSend(intentType)){
            Log.i(logTag,"handle outside send file intent,and start recent chat list activity");
            Intent newIntent = new Intent(baseActivity, RecentChatListActivity.class);
            newIntent.setType(intentType);
            Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            Bundle extras = intent.getExtras();
            newIntent.setClipData(intent.getClipData());
            // EXTRA_TEXT is copied only when the incoming intent has extras. It may still be null.
            if(extras != null) {
                newIntent.putExtra(Intent.EXTRA_TEXT, extras.getString(Intent.EXTRA_TEXT));
            }
            // Both branches store the same key. The cast only selects the Bundle overload of
            // putExtra.
            if(stream instanceof Bundle){
                newIntent.putExtra(Intent.EXTRA_STREAM,(Bundle)stream);
            }else {
                newIntent.putExtra(Intent.EXTRA_STREAM, stream);
            }

            baseActivity.startActivity(newIntent);
            Log.i(logTag,"check start activity:"+newIntent);
        }else {
            Log.w(logTag,"other intent do not handle it");
        }


    }

    /**
     * Returns whether this is the first request for the (possibly remapped) permission. Later
     * requests only show the settings hint, and only when b is set and the permission is still
     * denied.
     */
    public static boolean handlePermissionDenied(IBaseActivity baseActivity, String s , String s1, boolean b) {
        // From API 33 the storage permissions no longer cover media. They are replaced by
        // READ_MEDIA_IMAGES with its own hint text, and every later step, including the returned
        // flag, uses the replacement.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                (Manifest.permission.READ_EXTERNAL_STORAGE.equals(s1) ||
                        Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(s1))) {
            s = ResourceUtils.getString(baseActivity.getActivity(), R.string.new_boxtalk_request_store, AKApplication.getAppName());
            s1 = Manifest.permission.READ_MEDIA_IMAGES;
        }
        boolean isFirst = AppConfigManager.getInstance().isFirstToRequestPermission(s1);
        if (!isFirst) {
            int status = baseActivity.getContext().getPackageManager().checkPermission(s1, AKApplication.getAsimPackageName());
            if (status != PackageManager.PERMISSION_GRANTED && b) {
                baseActivity.showNotificationLimitHint(s);
            }
        } else {
            // The explanatory dialog is shown only on the first request, when the permission is
            // not yet held and is one of the listed cases. The default case clears flag, so resId
            // 0 is never used.
            boolean flag = !judgeThePermission(s1);
            int resId = 0;
            switch (s1) {
                case Manifest.permission.RECORD_AUDIO:
                    resId = R.string.permission_audio;
                    break;
                case Manifest.permission.CAMERA:
                    resId = R.string.permission_camera;
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                case Manifest.permission.READ_MEDIA_IMAGES:
                    resId = R.string.permission_storage;
                    break;
                case Manifest.permission.READ_MEDIA_AUDIO:
                    // An empty hint text selects the alternative audio message.
                    resId = s.isEmpty() ? R.string.permission_storage_audio_m : R.string.permission_storage_audio;
                    break;
                default:
                    flag = false;
            }

            if (flag) {
                try {
                    // Any earlier prompt is dismissed first, so only one dialog is held through
                    // setPermissionDialog.
                    AppConfigManager.getInstance().dismissPermissionDialog();
                    // 创建对话框对象
                    Dialog dialog = new Dialog(baseActivity.getActivity());
                    dialog.getWindow().setGravity(Gravity.TOP);
                    TextView textView = new TextView(baseActivity.getActivity());
                    textView.setBackground(AppContextHolder.get().getDrawable(DrawableRes.bg_white_12));
                    // COMPLEX_UNIT_PX returns 14 unchanged, and setTextSize(float) reads that
                    // value as sp. The body text is therefore 14sp.
                    textView.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 14, AppContextHolder.get().getResources().getDisplayMetrics()));
                    int padding = DensityUtils.dipToPx(AppContextHolder.get(), 12.0F);
                    textView.setPadding(padding, padding, padding, padding);
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    String content = baseActivity.getString(resId);
                    // The permission text must contain a newline. The first line becomes the bold,
                    // dark, larger header and the rest is grey. Without a newline, index is -1 and
                    // setSpan throws. The catch below then swallows it and no dialog is shown.
                    int index = content.indexOf("\n");
                    SpannableString spannableString = new SpannableString(content);

                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#141517"));
                    spannableString.setSpan(colorSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    StyleSpan styleSpanBold = new StyleSpan(Typeface.BOLD); // 设置字体样式：加粗
                    spannableString.setSpan(styleSpanBold, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    colorSpan = new ForegroundColorSpan(Color.parseColor("#565B60"));
                    spannableString.setSpan(colorSpan, index, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 16 / 14 is about 1.143. With the 14sp base this makes the first line about
                    // 16sp.
                    RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan((float) 16 / 14);
                    spannableString.setSpan(relativeSizeSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    spannableStringBuilder.append(spannableString);
                    textView.setText(spannableStringBuilder);
                    // 设置对话框的内容
                    dialog.setContentView(textView);
                    // 显示对话框
                    dialog.show();
                    Log.debug("权限", "show" + dialog.hashCode() + "," + Thread.currentThread().getName());
                    AppConfigManager.getInstance().setPermissionDialog(dialog);
                } catch (Exception e) {
                    logException(e);
                }
            }
        }

        return isFirst;
    }

    //解析二维码，返回获取的相关数据
    public static void handleQRCode(String str,IBaseActivity baseActivity){
        baseActivity.showPGDialog(null, StringResUtils.getStrByResId(R.string.recognising_qr__code));
        Observable.just(str).flatMap(data-> recogniseQRCodeData(data)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(generateUGCHandleSubscriber(baseActivity,baseActivity.getActivity(),false,null));
    }

    /**
     * @function 二维码扫描数据
     * @param obj 扫描数据，JSON格式
     */
    public static Observable<Object> handleQRCodeData(final JSONObject obj){
        String type;
        String content;
        try {
            Log.i(logTag, "scan qrcode result:" + obj.toString());
            type = obj.getString("type");
            content = obj.getString("info");
        } catch (Exception e) {
            e.printStackTrace();
            return Observable.create(AkeyChatUtils::throwQRCodeTypeError);
        }
        String name;
        try {
            name = obj.getString("name");
        } catch (Exception e) {
            Log.w(logTag, "no user name");
            return Observable.create(AkeyChatUtils::throwQrCodeTypeError);
        }
        if("userinfo".equals(type)){//用户类型二维码
            User user = null;
            if(name!=null){
                User contacterByUserName = UserManager.getInstance().getContacterByUserName(name);
                if(contacterByUserName!=null){
                    return Observable.create(emitter -> emitUser(contacterByUserName,emitter));
                }
                // Only names with two non-empty parts take the cross-box path, because split drops
                // trailing empties. "a#b" gives ["a","b"], while "a#" gives ["a"] and falls
                // through to the plain stranger lookup. Only the first search hit is used.
                if (name.contains("#") && name.split("#").length > 1){//跨盒搜索
                    String[] arrs = name.split("#");
                    ArrayList<User> searchUserList = UserManager.getInstance().queryOtherBoxUser(arrs[0], arrs[1],
                            Akeychat.UserSearchType.QR_CODE);
                    if(searchUserList != null && searchUserList.size() > 0){
                        user = searchUserList.get(0);
                        UserManager.getInstance().addStgIntoCheckMap(user);
                        UserManager.getInstance().addOneStrangerIntoRam(user);
                    }
                }else{
                    user = UserManager.getInstance().getOneStrangerFormServer(name);
                }
                Log.i("qdztest","s is "+(user == null) + name);
            }
            // If the name is null or the name lookup found nobody, the "info" field is tried as a
            // second key.
            if(user == null && content!=null){
                user = UserManager.getInstance().queryUserFromServer(content);
            }
            if(user == null){
                return Observable.create(emitter -> throwUserNotFound(emitter));
            }
            String jid = user.getName();
            // Users who are already contacts are not added again as strangers.
            if(!UserManager.getInstance().contactersContainsKey(jid)){
                UserManager.getInstance().addOneStrangerIntoRam(user);
            }
            User finalUser = user;
            return Observable.create(emitter -> emitUser2(finalUser,emitter));
        }else if("groupinfo".equals(type)){//群类型二维码
            Group group = GroupManager.getInstance().getGroupBySimpleName(name);
            if(group!=null){
                return Observable.create(emitter -> emitGroup2(group,emitter));
            }
            // Without an effective connection, or when the server answer is neither a SparseArray
            // nor a String, control falls through to the generic QR error at the end.
            if(XMPPConnectionManager.Companion.getInstance().isEffective()){
                Object obj2 = GroupManager.getInstance().queryStrangeGroupFromServer(name);
                if(obj2 instanceof SparseArray){
                    // The server result is keyed by the hash of the part before "@". For example,
                    // "g1@host" is looked up as "g1".hashCode().
                    Group targetGroup = (Group)((SparseArray)obj2).get((name.split("@")[0]).hashCode());
                    if(targetGroup!=null){//服务器上找到群
                        return Observable.create(emitter -> emitGroupStream(targetGroup,emitter));
                    }
                    //服务器没找到
                    return Observable.create(emitter -> throwGroupNotFound(emitter));

                }else if(obj2 instanceof String){
                    return Observable.create(emitter -> throwErrorForResult(obj2,emitter));
                }
            }
        }
        else if("channelinfo".equals(type)){//频道类型二维码
            return ChannelManager.getSingleton().searchChannelFromServer(name,Akeychat.ChannelQueryRequestType.ChannelInnerIdType)
                    .map(channelList -> findChannelByName2(name,channelList));
        }else if("botinfo".equals(type)){//Bot二维码
           return BotManager.getSingleton().searchBotFromServer(name,Akeychat.BotQueryRequestType.BotInnerIdType)
                   .map(botList -> findBotByName2(name, botList));
        }else if("url".equals(type)){
            return Observable.create(emitter -> emitJsonObject(obj, emitter));
        }else if("server".equals(type)){
            Log.d("qdzx","name is " + name + "***current thread is " + (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()));
            return Observable.create(emitter -> fetchDiscoverServer(name,emitter));
        }

        // Unknown types and unresolved group lookups end here.
        return Observable.create(emitter -> throwQrCodeError(emitter));
    }

    public static void handleRestartProgress(BaseActivity base, IBaseActivity baseActivity, String s, boolean isRestart, AccountInfo info) {
        AKeyDialog exitDialog = new AKeyDialog(base);
        View.OnClickListener onClickListener2 = view -> exitOnClick(exitDialog,base,baseActivity,s,isRestart,info,view);

        try {
            // The current call is captured when the dialog is built, not when cancel is pressed.
            // Failures while building or showing the dialog are only printed.
            SipCall mCurrentCall = VoIpManager.getInstance().getmCurrentCall();
            exitDialog.setTip(s).setPositiveButton(ResourceUtils.getString(base, R.string.confirm), onClickListener2)
                    .setNegativeButton(ResourceUtils.getString(base, R.string.cancel), view -> logoutOnClick(exitDialog,info,mCurrentCall,view))
                    .setCanceledOnTouchOutside(true).show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void handleSelectAppForOpenFile(ResolveInfo resolveInfo, String filePath, boolean isChecked){
        JSONObject appObj = new JSONObject();
        // Remembers the chosen app per file path as {"pkg": package, "isAlways": checkbox}.
        appObj.put("pkg",resolveInfo.activityInfo.packageName);
        appObj.put("isAlways",isChecked);
        AppConfigManager.getInstance().updateSimpleData(filePath,appObj.toJSONString());

    }

    public static void handleSelectUsers(IBaseActivity activity, Intent intent, ChatMessage message) {
        Observable.just(message).map(msg-> getDeletedMessageHint(msg)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResultObserver<String>() {
                    @Override
                    public void onNext(String retCode) {
                        // Only the exact code "C-S-M-P" lets forwarding go on. Any other value is
                        // shown to the user as a toast.
                        if(!"C-S-M-P".equals(retCode)){
                            activity.showToast(retCode);
                            return;
                        }
                        if (intent.getBooleanExtra("message_forwarding", false)) {
                            Intent intent1 = new Intent(appContext, GroupChatActivity.class);
                            intent1.putExtra("message.prop.chattype", "group");
                            intent1.putExtra("aim_group", intent.getStringExtra("aim_group"));
                            intent1.putExtra("message.im.key", message);
                            intent1.putExtra("start_mode_key", AKeyManager.isSecurity());
                            // CLEAR_TOP reuses an existing chat activity in the task and drops the
                            // activities above it.
                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.getActivity().startActivity(intent1);
                            // A ChannelInfoActivity stays open after forwarding to a group. Any
                            // other caller is finished.
                            if (!(activity.getActivity() instanceof ChannelInfoActivity)) {
                                activity.getActivity().finish();
                            }
                        } else {
                            final ArrayList<String> selectedUsers = intent.getStringArrayListExtra("aim_user_list");
                            // An empty selection returns silently. A null selection skips the
                            // single-user path and reaches the ucg and create-group steps.
                            if(selectedUsers != null && selectedUsers.size() == 0){
                                return;
                            }
                            if(selectedUsers != null && selectedUsers.size() == 1){
                                // With one recipient, the send check is repeated for that user. A
                                // failure is shown as a toast and nothing is started.
                                String retCode1 = UserManager.checkSendSingleMessage(StringResUtils.getUserNameByJid(selectedUsers.get(0)),message.getType(),message.getDestroy());
                                if("C-S-M-P".equals(retCode1))
                                {
                                    Intent intent2 = new Intent(appContext, ChatActivity.class);
                                    intent2.putExtra("message.prop.chattype", "single");
                                    intent2.putExtra("aim_user", selectedUsers.get(0));
                                    intent2.putExtra("message.im.key", message);
                                    intent2.putExtra("start_mode_key",
                                            AKeyManager.isSecurity());
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity.getActivity().startActivity(intent2);
                                    activity.getActivity().finish();
                                }else
                                {
                                    activity.showToast(retCode1);
                                }
                                return;
                            }
                            String ucgName = intent.getStringExtra("ucg-n");
                            String chatType = intent.getStringExtra("select_a_chat");
                            if(ucgName!=null ) {
                                if("single".equals(chatType)){
                                    AkeyChatUtils.startChatActivity(activity.getActivity(), ucgName, message, "single", null);
                                    activity.getActivity().finish();
                                    return;
                                }else if("group".equals(chatType)){
                                    AkeyChatUtils.startChatActivity(activity.getActivity(), intent.getStringExtra("aim_group"), message, "group", null);
                                    activity.getActivity().finish();
                                    return;
                                }
                            }
                            // If no existing chat was chosen, a new group is created from the
                            // selection and the message is sent there.
                            new CreateGroupTask(activity, selectedUsers, message, true, null).execute("CreateGroup");
                        }
                    }
                });

    }

    public static void handleStorageDenied(IBaseActivity baseActivity) {
        baseActivity.showToast(R.string.permission_deny_read_storage);
    }

    public static void hideTitleAfterImageClick(View view, View view2, Activity baseActivity){
        //标题栏向上移出，按钮向下移出
        new TranslateAnimationBuilder(view.getContext(), AnimRes.translate_up)
                .setInterpolator(new LinearInterpolator()).setFillAfter(true)
                .startAnimation(view);
        // setFillAfter keeps both views at their end positions after the animation, so the bars
        // stay hidden.
        new TranslateAnimationBuilder(view2.getContext(), AnimRes.translate_down_btn)
                .setInterpolator(new LinearInterpolator()).setFillAfter(true)
                .startAnimation(view2);
    }
    ///////////////////////////////private/////////////////////////////////////////////////////////////////////////////
    @SuppressLint("CheckResult")
    private static void autoJoinGroup(String value, boolean to) {
        // For a group that already exists, the zero-length timer delivers the start on the main
        // thread in a later callback. Otherwise the join is requested, observed, then checked, in
        // that order.
        if (GroupManager.getInstance().isGroupExist(value)) {
            Observable.timer(0L, TimeUnit.SECONDS, io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(aLong -> startGroupChat(value,to,aLong));
        }else{
            Log.i(logTag, "check time-start:" + System.currentTimeMillis());
            GroupManager.getInstance().requestAutoJoinMUC(value);
            observeAutoJoinMuc(value, to);
            GroupManager.getInstance().checkRequestJoinMUC(value);
        }
    }

    /**
     * Emits the contact once and then completes.
     */
    private static void emitUser(User contacterByUserName, ObservableEmitter emitter) throws Exception {
        emitter.onNext(contacterByUserName);
        emitter.onComplete();
    }

    private static void changeManagerRole(AKeyDialog akeyPGDialog, Activity baseActivity, Group group, User user, boolean isManager, GroupUser groupUser, View view) {
        // The confirm dialog is closed before the wait dialog opens. The wait dialog is closed on
        // both completion and error.
        akeyPGDialog.dismiss();
        AKeyPGDialog akeyPGDialog1 = new AKeyPGDialog(baseActivity);
        akeyPGDialog1.setMessage(ResourceUtils.getString(baseActivity, R.string.please_wait));
        akeyPGDialog1.show();
        Observable.<String>create(emitter -> updateGroupManagerInfo(group,user,isManager,emitter))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new ResultObserver<String>() {
                    @Override
                    public void onComplete() {
                        akeyPGDialog1.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        akeyPGDialog1.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String retCode) {
                        if("success".equals(retCode)){
                            String tip;
                            if(isManager){
                                // Only a "success" code updates the local group. The member must
                                // already be present by name, and the manager map is keyed by user
                                // name.
                                group.getMemberByName(user.getName()).setGroupRole("group_manager");
                                GroupUser groupUser1 = new GroupUser(user);
                                // The new manager entry keeps the member's group nickname.
                                groupUser1.setmNickname(groupUser.getmNickname());
                                group.getmGroupManagerMap().put(user.getName(),groupUser1);
                                tip = "你将" + user.getNickName() + "设为管理员";
                            }else{
                                group.getMemberByName(user.getName()).setGroupRole("");
                                group.getmGroupManagerMap().remove(user.getName());
                                tip = "你取消了" + user.getNickName() + "的管理员身份";
                            }
                            long tipsDispTime = TimeUtils2.getRightTime();
                            // The tip message is written as received from the group owner's JID.
                            MessageManager.getInstance().generateOneTipsMessage(StringResUtils.getJidByName(group.getOwner())
                                    , group.getName(), "group", "recv_message", tipsDispTime, tip, false);
                            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.success));
                            EventBusHelper.sendEvent(new GroupChangedEvent(group));
                            EventBusHelper.sendEvent(new NameHolder2(group.getName()));
                        }else{
                            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(retCode));
                        }
                    }
                });
    }
}
