/*
 * Shows a four-column grid of chat actions and runs the tapped action against the current chat
 * target. The constructor fills opMap with the OpItems this build offers, keyed by opcode.
 * OpAdapter keeps in ops the subset a screen enables through refreshOP or addSomeOP, and filters
 * it into normalOps, the list it displays. Each cell carries its OpItem as its view tag, which
 * onOpClick passes to handleOpClick for gating and dispatch. prepare must supply the host before
 * taps do anything, and EventBus registration follows window attachment so AllowStateHolder events
 * can add or drop the send-file cell.
 */
package ak.im.ui.view;

import ak.application.AKApplication;
import ak.im.module.User;
import ak.im.modules.redpacket.SendRedPackageActivity;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.GroupVoteActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.NewBroadcastActivity;
import ak.im.ui.activity.RecentChatListActivity;
import ak.im.ui.activity.SignDetailActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.CallLauncher;
import ak.im.utils.DoubleClickUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import ak.im.utils.StringResUtils;
import ak.view.AKeyDialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContextHolder;
import carrot.chat.com.R;
import app.event.AllowStateHolder;
import app.event.SupportToggle;
import app.event.ToastEventFactory;

import brand.BrandConfig;

import android.telecom.ConnectionService;

import kotlin.Unit;

import observer.ResultObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatUtilGridView extends RecyclerView {

    /**
     * Opcodes are the keys of opMap and ops and the opId of each OpItem. Screens pass these values
     * to refreshOP and addSomeOP, and any value missing from opMap is rejected with a warning.
     */
    public static int OP_VOICE_CALL = 0x1;
    public static int OP_VIDEO_CALL = 0x2;
    public static int OP_SEND_FILE = 0x11;
    public static int OP_SEND_CARD = 0x12;
    public static int OP_UNSTABLE_CHAT = 0x13;
    public static int OP_GROUP_VOTE = 0x31;
    public static int OP_GROUP_REVIEW = 0x32;
    public static int OP_GROUP_SIGN = 0x41;
    public static int OP_WORD_PICTURE = 0x51;
    public static int OP_ZM_REPORT = 0x71;
    public static int OP_ZM_LOG = 0x72;

    private String logTag = "ChatUtilGridView";
    private String targetId;
    /**
     * Needed only by the unstable-chat action; while it is null that action logs and stops.
     */
    private ConnectionService connectionService;
    private LayoutInflater inflater;
    private Context context;
    private IBaseActivity host;
    /**
     * Filter flag used by rebuildVisibleList. It starts true and is changed by prepare and by
     * AllowStateHolder events.
     */
    private boolean allowSendFile;
    private boolean chatAllowRedPacket;
    /**
     * Read once at construction. When false, rebuildVisibleList drops opcode 115 from the visible
     * list.
     */
    private boolean supportRedPacket;
    /**
     * Set by setGroup; in a group the voice-call cell is labelled as an audio conference.
     */
    private boolean isGroup = false;
    /**
     * The value "unstable" lets clicks pass the security-mode check. The value is also forwarded
     * to the web report and duty-log pages and to the red packet screen.
     */
    private String sessionExtra;

    /**
     * Catalog of every action this view can show. It is filled only in the constructor, and hasOp
     * looks keys up here, not in the enabled set.
     */
    private SparseArray<OpItem> opMap = new SparseArray<>(8);

    private OpAdapter opAdapter;

    public ChatUtilGridView(Context context) {
        this(context,null);
    }

    public ChatUtilGridView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ChatUtilGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Items are registered only when the application context holder is set; otherwise opMap
        // stays empty and hasOp rejects every opcode.
        if (AppContextHolder.get() != null) {
            OpItem opItem1 = new OpItem(R.drawable.chat_voice_call, R.string.voice_call, OP_VOICE_CALL);
            opMap.put(OP_VOICE_CALL, opItem1);

            // The same video-call opcode gets a different label string on the "brit" flavor.
            int resTxtId = BrandConfig.isFlavor("brit") ? R.string.video_call_brit : R.string.video_call;
            OpItem opItem01 = new OpItem(R.drawable.ic_chat_util_video_call, resTxtId, OP_VIDEO_CALL);
            opMap.put(OP_VIDEO_CALL, opItem01);

            OpItem item2 = new OpItem(R.drawable.chat_send_file, R.string.send_file, OP_SEND_FILE);
            opMap.put(OP_SEND_FILE, item2);

            OpItem item3 = new OpItem(R.drawable.chat_send_vcard, R.string.send_card, OP_SEND_CARD);
            opMap.put(OP_SEND_CARD, item3);

            OpItem wordPicItem = new OpItem(R.drawable.word_picture, R.string.send_word_picture, OP_WORD_PICTURE);
            opMap.put(OP_WORD_PICTURE, wordPicItem);

            OpItem groupVoteItem = new OpItem(R.drawable.ic_group_vote, R.string.group_vote, OP_GROUP_VOTE);
            opMap.put(OP_GROUP_VOTE, groupVoteItem);

            // When the brand hides unstable chat, OP_UNSTABLE_CHAT never enters opMap, so
            // refreshOP and addSomeOP reject it with a warning.
            if(!BrandConfig.CantShowUnstable()) {

                OpItem urgentChatItem = new OpItem(R.drawable.unstable_chat, R.string.unstable_chat, OP_UNSTABLE_CHAT);
                opMap.put(OP_UNSTABLE_CHAT, urgentChatItem);
            }

            //增加群复核选项
            OpItem groupReviewItem = new OpItem(R.drawable.group_review, R.string.group_review, OP_GROUP_REVIEW);
            opMap.put(OP_GROUP_REVIEW, groupReviewItem);

            //增加新上报选项
            OpItem zmNewReportItem = new OpItem(R.drawable.ic_zm_chat_new_report, R.string.zm_new_report, OP_ZM_REPORT);
            opMap.put(OP_ZM_REPORT, zmNewReportItem);

            //增加值班日志选项
            OpItem zmLogItem = new OpItem(R.drawable.ic_zm_chat_log, R.string.zm_log, OP_ZM_LOG);
            opMap.put(OP_ZM_LOG, zmLogItem);


            //增加签到
            OpItem signItem = new OpItem(R.drawable.sign_icon, R.string.group_sign, OP_GROUP_SIGN);
            opMap.put(OP_GROUP_SIGN, signItem);

        }
        // These fields must be set before setupAdapter. The OpAdapter constructor calls resetOps,
        // which reads allowSendFile to seed ops with the send-file item and supportRedPacket to
        // filter the visible list.
        allowSendFile = true;
        supportRedPacket = AppConfigManager.getInstance().isSupportRedPacket();
        chatAllowRedPacket = false;
        this.context = context;
        setupAdapter();
    }


    /**
     * The XOR is true only when the new flag differs from the stored one, so the visible list is
     * rebuilt only on a change. For example, stored true and passed false hides the send-file cell
     * while leaving it in ops.
     */
    public void prepare(IBaseActivity host, String targetId, String sessionExtra, boolean allowSendFile){
        this.host = host;
        this.targetId = targetId;
        this.sessionExtra = sessionExtra;
        if(opAdapter != null) {
            if (this.allowSendFile ^ allowSendFile) {
                this.allowSendFile = allowSendFile;
                opAdapter.rebuildVisibleList();
                opAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setConnectionService(ConnectionService cs) {
        this.connectionService = cs;
    }

    /**
     * Checks the catalog, so an opcode can pass here even if the current screen never enabled it.
     */
    private boolean hasOp(int opcode) {
        return opMap.get(opcode) != null;
    }

    private void setupAdapter() {
        opAdapter = new OpAdapter();
        // Four columns: eight enabled actions fill two rows.
        setLayoutManager(new GridLayoutManager(context, 4));
        setAdapter(opAdapter);
        // The mimo list starts empty; showMimoTalkOp later filters whatever list the adapter
        // holds.
        List<OpItem> mimoOpItemList =  new ArrayList<OpItem>();
        opAdapter.initMimoList(mimoOpItemList);
        // One listener is shared by every cell; onBindViewHolder attaches it and sets the tag that
        // onOpClick reads back.
        opAdapter.clickListener = v -> ChatUtilGridView.this.onOpClick(v);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Adds to the current enabled set without removing anything; opcodes already present are
     * skipped.
     */
    public void addSomeOP(ArrayList<Integer> opcodes) {
        opAdapter.addSomeOP(opcodes);
    }

    /**
     * Replaces the enabled set. The result is the send-file item (when allowed) plus the listed
     * opcodes that exist in opMap.
     */
    public void refreshOP(ArrayList<Integer> opcodes) {
        opAdapter.refreshOps(opcodes);
    }

    /**
     * This variant reads opcodes from the values of the SparseIntArray; its keys are ignored.
     */
    public void addSomeOP(SparseIntArray opcodes) {
        opAdapter.addSomeOP(opcodes);
    }

    /**
     * Returns the adapter's own ops array, not a copy. Changes made through it reach the screen
     * only after rebuildVisibleList copies ops again and the adapter is notified.
     */
    public SparseArray<OpItem> getDate() {
        return opAdapter.ops;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration is paired with unregistration in onDetachedFromWindow, so events reach the
        // view only while it is attached.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBusHelper.unregister(this);
    }

    /**
     * Subscribed so SupportToggle events are delivered here, but the body does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SupportToggle supportToggle) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AllowStateHolder allowStateHolder) {
        // Unlike prepare, this handler changes ops itself, adding OP_SEND_FILE from opMap or
        // removing it. It rebuilds and notifies only when that membership actually changes.
        allowSendFile = allowStateHolder.getAllow();

        if (allowSendFile) {
            if (opAdapter.ops.get(OP_SEND_FILE) == null) {
                opAdapter.ops.put(OP_SEND_FILE, opMap.get(OP_SEND_FILE));
                opAdapter.rebuildVisibleList();
                opAdapter.notifyDataSetChanged();
            }
        } else {
            if (opAdapter.ops.get(OP_SEND_FILE) != null) {
                opAdapter.ops.remove(OP_SEND_FILE);
                opAdapter.rebuildVisibleList();
                opAdapter.notifyDataSetChanged();
            }
        }

    }

    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public void setChatAllowRedPacket(boolean chatAllowRedPacket) {
        this.chatAllowRedPacket = chatAllowRedPacket;
    }

    /**
     * Checks run in order: connection (skipped for file sending), host present, opcode in the
     * catalog, then the security-mode gate. Only after that does the action dispatch on opId.
     */
    private void handleOpClick(OpItem opItem) {
        //当点击发送文件的时候，不进行连接判断
        if (OP_SEND_FILE != opItem.opId){
            if (!AkeyChatUtils.checkIsConnected()) return;
        }
        if (host == null) {
            Log.w(logTag, "you should let this view can find a activity "
                    + "which it attached");
            return;
        }
        // This tests opMap, so the check passes for any registered action, not only for the ones
        // shown.
        if (!hasOp(opItem.opId)) {
            Log.w(logTag, "illegal key do not handle it ");
            return;
        }
        Log.i(logTag, "click unit:" + opItem.opId);
        // Proceeds only in security mode, for the assistant target, or for an "unstable" session;
        // otherwise the host shows a toast and nothing runs.
        if (!(AKeyManager.isSecurity() || AkeyChatUtils.isAKeyAssistant(targetId) || "unstable".equals(sessionExtra))) {
            Log.w(logTag, "normal mode ,forbidden send msg");
            host.showToast(ResourceUtils.getString(context, R.string.no_sec_mode_forbidden_send_msg));
            return;
        }
        final Activity activity = host.getActivity();
        // A video call starts at once only if both audio and camera are already granted. The
        // "brit" flavor opens its own meeting flow instead of prepareAVCall.
        if (OP_VIDEO_CALL == opItem.opId) {
            boolean audioGranted = AkeyChatUtils.judgeThePermission(Manifest.permission.RECORD_AUDIO);
            boolean cameraGranted = AkeyChatUtils.judgeThePermission(Manifest.permission.CAMERA);
            if (audioGranted && cameraGranted) {
                if (BrandConfig.isFlavor("brit")) {
                    AkeyChatUtils.delBritVideoMeeting(getContext());
                } else {
                    AkeyChatUtils.prepareAVCall(activity, targetId, true, activity instanceof ChatActivity);
                }
            } else {
                // The audio explanation is tried first. If handlePermissionDenied returns true,
                // both permissions are requested and handleAvCallPermission takes the result.
                // Otherwise the camera explanation is tried and handleCameraPermission takes the
                // result. If both return false, nothing more happens.
                if (AkeyChatUtils.handlePermissionDenied(host, ResourceUtils.getString(host.getContext(), R.string.boxtalk_request_audio,AKApplication.getAppName()), Manifest.permission.RECORD_AUDIO, true)) {
                    host.getRxPermissions()
                            .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                            .subscribe(isGranted -> handleAvCallPermission(activity, isGranted));
                } else if (AkeyChatUtils.handlePermissionDenied(host, ResourceUtils.getString(host.getContext(), R.string.boxtalk_request_camera,AKApplication.getAppName()), Manifest.permission.CAMERA, true)) {
                    host.getRxPermissions()
                            .request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                            .subscribe(isGranted -> handleCameraPermission(activity, isGranted));
                }
            }
        } else if (OP_VOICE_CALL == opItem.opId) {
            // Target ids containing '#' are not called. The segment after the first '#' is shown
            // in an alert instead; for example "a#Bob#x" shows "Bob".
            if(targetId.contains("#")){
                String name = targetId.split("#")[1];
                host.showAlertDialog( ResourceUtils.getString(host.getContext(),R.string.box_content_21,name), ResourceUtils.getString(host.getContext(),R.string.confirm), v1 -> dismissAlertOnClick(v1),true);

                return;
            }
            // Group chats pass the backend check and then checkAudioPermission, which starts an
            // audio-only call.
            if(activity instanceof GroupChatActivity)
                AkeyChatUtils.checkBackendPermission(host.getActivity(), this, responseCode -> {
                    checkAudioPermission(activity,responseCode);
                    return null;
                });
            else{

                // One-to-one calls to the assistant or to the user's own username are refused with
                // a toast.
                if(AkeyChatUtils.isAKeyAssistant(targetId)|| AppConfigManager.getInstance().getUsername().equals(targetId)){
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getString(context, R.string.call_customerservice_hint)));
                    return;

                }
                // A fast second tap is ignored, so the backend check and the call are not started
                // twice.
                if (!DoubleClickUtils.isFastDoubleClick())
                AkeyChatUtils.checkBackendPermission(host.getActivity(), this, responseCode -> startCallAfterCheck(responseCode));
            }
        } else if (OP_SEND_CARD == opItem.opId) {

            // Every card path opens RecentChatListActivity with the same purpose string, and the
            // result comes back to the activity under request code 26. Only group chats also pass
            // the group name as "ucg-n".
            if(activity instanceof GroupChatActivity){
                String groupName = this.targetId;
                Intent sendCardIntent = new Intent();
                sendCardIntent.setClass(activity, RecentChatListActivity.class);
                sendCardIntent.putExtra("purpose", "select_a_target_send_card");
                sendCardIntent.putExtra("ucg-n", groupName);
                activity.startActivityForResult(sendCardIntent, 26);
            }
            else if (activity instanceof NewBroadcastActivity){
                Intent sendCardIntent = new Intent();
                sendCardIntent.setClass(host.getContext(), RecentChatListActivity.class);
                sendCardIntent.putExtra("purpose", "select_a_target_send_card");

                activity.startActivityForResult(sendCardIntent, 26);
            }
            //如果是客服直接不让进
            else if(AkeyChatUtils.isAKeyAssistant(targetId)){
                // The assistant is refused with a toast that names it by its display name.
                User user = UserManager.getInstance().getUserInfoByName(targetId);
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(String.format(ResourceUtils.getString(context, R.string.card_customerservice_hint),user.getDisplayName())));
                return;

            }else {

                Intent sendCardIntent = new Intent();
                sendCardIntent.setClass(host.getContext(), RecentChatListActivity.class);
                sendCardIntent.putExtra("purpose", "select_a_target_send_card");
                activity.startActivityForResult(sendCardIntent, 26);
            }
        } else if (OP_SEND_FILE == opItem.opId) {

            AkeyChatUtils.handleFileSendAction(host, targetId);

        } else if (OP_GROUP_VOTE == opItem.opId) {
            Intent intent = new Intent(host.getContext(), GroupVoteActivity.class);
            intent.putExtra("aim_group", targetId);
            activity.startActivity(intent);
        } else if (OP_UNSTABLE_CHAT == opItem.opId) {
            // Unstable chat needs the service set through setConnectionService beforehand.
            if (connectionService == null) {
                Log.w(logTag, "service is null");
                return;
            }
            User unstableFriend = UserManager.getInstance().getUserInfoByName(targetId);
            // If the friend's name contains the splicer and its box is not online by JID, an alert
            // names the server id and no chat is created. Otherwise the manager creates the
            // unstable chat.
            if(unstableFriend!=null&& StringResUtils.isContainsSplicer(unstableFriend.getName())&&!AppConfigManager.getInstance().isOnlineBoxByJid(unstableFriend.getJID())){
                host.showAlertDialog(ResourceUtils.getString(host.getContext(),R.string.box_content_63,AppConfigManager.getInstance().getServerIdByJid(unstableFriend.getJID()))
                        ,ResourceUtils.getString(host.getContext(),R.string.know),v1 -> dismissContinueAlert(v1),true
                );
                return;
            }
            UnstableChatManager.getIntance().createUnstableChat(unstableFriend, activity, connectionService);
        } else if (OP_GROUP_REVIEW == opItem.opId) {
            AkeyChatUtils.startGroupReviewActivity(host, targetId);

        } else if (OP_ZM_REPORT == opItem.opId) {
            // Report and duty-log pages both append a fixed path to baseUrl and receive the target
            // and sessionExtra.
            AkeyChatUtils.startZMWebActivity(AKApplication.baseUrl + "/message/report/index", host.getActivity(), targetId, sessionExtra);
        } else if (OP_ZM_LOG == opItem.opId) {
            AkeyChatUtils.startZMWebActivity(AKApplication.baseUrl + "/message/duty-log/index", host.getActivity(), targetId, sessionExtra);

        } else if ((opItem.opId & 0x80) == 128) {
            // 带 0x80 标志位的操作在此不处理
        } else if (opItem.opId == 115){
            // Opcode 115 opens the red packet screen. It is reachable only if a screen enabled it
            // and supportRedPacket kept it visible.
            SendRedPackageActivity.start(host, targetId, sessionExtra);
        } else if (opItem.opId == OP_GROUP_SIGN){
            // Sign-in opens the detail screen with the current user's name and the group's simple
            // name.
            Intent intent = new Intent(host.getContext(), SignDetailActivity.class);
            intent.putExtra("name", UserManager.getInstance().getUserMe().getName());
            intent.putExtra("groupName", GroupManager.getInstance().getSimpleNameByGroupname(targetId));
            activity.startActivity(intent);
        }
    }

    /**
     * On a grant this starts the same way as a direct video call. On a denial it rechecks each
     * permission and writes false under the permission's name in MMKV for each one still missing.
     */
    private void handleAvCallPermission(Activity activity, Boolean responseCode) throws Exception{
        Boolean result = responseCode;
        if (result) {
            if(BrandConfig.isFlavor("brit")){
                AkeyChatUtils.delBritVideoMeeting(getContext());
            }else{
                AkeyChatUtils.prepareAVCall(activity, targetId, true, activity instanceof ChatActivity);
            }
        } else {
            //进一步判断
            boolean audioGranted = AkeyChatUtils.judgeThePermission(Manifest.permission.RECORD_AUDIO);
            boolean cameraGranted = AkeyChatUtils.judgeThePermission(Manifest.permission.CAMERA);
            if (!audioGranted) {
                AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.RECORD_AUDIO, false);
            }
            if (!cameraGranted) {
                AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.CAMERA, false);
            }
        }
    }

    /**
     * On a grant this starts the call. On a denial only the camera flag is written as false in
     * MMKV.
     */
    private void handleCameraPermission(Activity activity, Boolean responseCode)throws Exception {
        if (responseCode) {
            if(BrandConfig.isFlavor("brit")){
                AkeyChatUtils.delBritVideoMeeting(getContext());
            }else{
                AkeyChatUtils.prepareAVCall(activity, targetId, true, activity instanceof ChatActivity);
            }
        } else {
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.CAMERA, false);
        }
    }

    /**
     * Bound as the confirm action of the '#' target alert.
     */
    private void dismissAlertOnClick(View v) {
        host.dismissAlertDialog();
    }


    /**
     * Returns Unit (null) because it serves as a Kotlin callback. When the check reports true, it
     * dismisses the AKeyDialog stored as this view's tag under tv_approval_key. It then builds a
     * CallLauncher for the target user whatever the result.
     */
    private Unit startCallAfterCheck(Boolean responseCode) {

        Boolean result = responseCode;
        if (result) {
            ((AKeyDialog) getTag(R.id.tv_approval_key)).dismiss();
        }
        User chatTarget = UserManager.getInstance().getUserInfoByName(targetId);
        new CallLauncher(host, chatTarget, 1).makeCall();
        return null;
    }

    /**
     * canRequest is computed before the grant check. If audio is already granted, an audio-only
     * call starts (video false). Otherwise audio is requested when canRequest is true, and a
     * denial is stored in MMKV.
     */
    private Unit checkAudioPermission(Activity activity, Boolean responseCode) {
        Boolean result = responseCode;
        if (result) {
            ((AKeyDialog) getTag(R.id.tv_approval_key)).dismiss();
        }
        boolean canRequest = AkeyChatUtils.handlePermissionDenied(host, ResourceUtils.getString(host.getContext(), R.string.boxtalk_request_audio,AKApplication.getAppName()), Manifest.permission.RECORD_AUDIO, true);
        if (AkeyChatUtils.judgeThePermission(Manifest.permission.RECORD_AUDIO))
            AkeyChatUtils.prepareAVCall(activity, targetId, false, false);
        else if (canRequest) {
            host.getRxPermissions()
                    .request(Manifest.permission.RECORD_AUDIO)
                    .subscribe(new ResultObserver<Boolean>() {
                        @Override
                        public void onNext(Boolean isGranted) {
                            if (isGranted) {
                                AkeyChatUtils.prepareAVCall(activity, targetId, false, false);
                            } else {
                                AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.RECORD_AUDIO, false);
                            }
                        }
                    });
        }
        return null;
    }

    /**
     * The tag is the OpItem bound to this cell by onBindViewHolder.
     */
    private void onOpClick(View v) {
        OpItem opItem = (OpItem) v.getTag();
        handleOpClick(opItem);
    }

    /**
     * Caches the label and icon views of one cell so binding does not search the layout again.
     */
    private class OpViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView label;
        private ImageView icon;

        private OpViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.label = (TextView) itemView.findViewById(R.id.tv_chat_op);
            this.icon = (ImageView) itemView.findViewById(R.id.iv_chat_op);
        }


    }

    /**
     * ops is the enabled set and normalOps its filtered copy. mimoOps is a separate list, and
     * mimoMode chooses which list is counted and bound.
     */
    private class OpAdapter extends RecyclerView.Adapter<OpViewHolder> {
        public SparseArray<OpItem> ops;
        private List<OpItem> normalOps;
        private List<OpItem> mimoOps;
        private OnClickListener clickListener;

        private boolean mimoMode = false;

        public OpAdapter() {
            // Exceptions from resetOps are printed and construction continues.
            try {
                resetOps();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reuses one list. SparseArray iterates keys in ascending order, so cells follow opcode
         * order; for example voice 0x1, then video 0x2, then file 0x11.
         */
        private void rebuildVisibleList() {
            if (normalOps == null) {
                normalOps = new ArrayList<>();
            } else {
                normalOps.clear();
            }
            for (int i = 0; i < ops.size(); i++) {
                OpItem tempItem = ops.get(ops.keyAt(i));
                if (!allowSendFile && OP_SEND_FILE == tempItem.opId) {
                    continue;
                }
                if (!supportRedPacket && 115 == tempItem.opId){
                    continue;
                }
                normalOps.add(tempItem);
            }
        }

        /**
         * A fresh array each time, so earlier enabled actions are discarded; only send-file is
         * seeded, and only while allowed.
         */
        private void resetOps() {
            ops = new SparseArray<>(8);
            if (allowSendFile) {
                ops.put(OP_SEND_FILE, opMap.get(OP_SEND_FILE));
            }
            rebuildVisibleList();

        }

        /**
         * A null list returns before the reset, so the old set stays. For example [0x1, 0x31,
         * 0x99] yields send-file (if allowed), voice call and vote, and 0x99 logs a warning.
         * Notification happens even with no valid keys, because the reset may have removed cells.
         */
        private void refreshOps(ArrayList<Integer> opList) {
            if (opList == null) {
                return;
            }
            final int newCount = opList.size();
            boolean biChanged = false;
            resetOps();
            for (int i = 0; i < newCount; i++) {
                Integer key = opList.get(i);
                if (hasOp(key)) {
                    ops.put(key, opMap.get(key));
                    biChanged = true;
                } else {
                    Log.w(logTag, "your op key is illegal pls check it");
                }
            }
            if (biChanged) {
                rebuildVisibleList();
            }

            notifyDataSetChanged();
        }

        /**
         * Duplicate and unknown opcodes both fall into the warning branch. Rebuild and notify
         * happen only if at least one item was added.
         */
        public void addSomeOP(SparseIntArray opIntArray) {
            if (opIntArray == null) {
                return;
            }
            final int newCount = opIntArray.size();
            boolean biChanged = false;

            for (int i = 0; i < newCount; i++) {
                int key = opIntArray.get(opIntArray.keyAt(i));
                if (hasOp(key) && ops.get(key) == null) {
                    ops.put(key, opMap.get(key));
                    biChanged = true;
                } else {
                    Log.w(logTag, "your op key is illegal pls check it");
                }
            }
            if (biChanged) {
                rebuildVisibleList();
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            // Counts whichever list the current mode binds from, treating a missing list as empty.
            if(mimoMode){
                return mimoOps != null ? mimoOps.size() : 0;
            }else{
                return normalOps != null ? normalOps.size() : 0;
            }
        }

        @Override
        public OpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OpViewHolder(inflater.inflate(R.layout.chat_uitl_op_item, null));
        }

        public List<OpItem> getMimoList(){
            return mimoOps;
        }

        public void initMimoList(List<OpItem> opItems){
            this.mimoOps = opItems;
        }

        public void setMimoList(List<OpItem> opItems){
            this.mimoOps = opItems;
        }

        /**
         * Switching mode rebinds everything, because positions now refer to the other list.
         */
        public void swtichToMimoTalkMode(){
            this.mimoMode = true;
            super.notifyDataSetChanged();
        }

        public void swtichToNormalMode(){
            this.mimoMode = false;
            super.notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(OpViewHolder holder, int position) {
            OpItem op = null;
            if(mimoMode){
                op = mimoOps.get(position);
            }else{
                op = normalOps.get(position);
            }
            // Only the voice-call label changes in groups; its icon and opcode stay the same.
            if (OP_VOICE_CALL == op.opId && isGroup && context != null) {
                holder.label.setText(ResourceUtils.getString(context,R.string.audio_conf));
            }
            else
                holder.label.setText(ResourceUtils.getString(context,op.textRes));
            // The OpItem is stored as the tag so the shared click listener can tell the cells
            // apart.
            holder.rootView.setTag(op);
            holder.rootView.setOnClickListener(this.clickListener);
            holder.icon.setImageResource(op.iconRes);
        }

        /**
         * Same rules as the SparseIntArray variant, but the opcodes come from list elements.
         */
        public void addSomeOP(ArrayList<Integer> opcodes) {
            if (opcodes == null) {
                return;
            }
            final int newCount = opcodes.size();
            boolean biChanged = false;

            for (int i = 0; i < newCount; i++) {
                Integer key = opcodes.get(i);
                if (hasOp(key) && ops.get(key) == null) {
                    ops.put(key, opMap.get(key));
                    biChanged = true;
                } else {
                    Log.w(logTag, "your op key is illegal pls check it");
                }
            }
            if (biChanged) {
                rebuildVisibleList();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * The same instances are shared between opMap and ops; the adapter never copies them.
     */
    public static class OpItem {
        public int iconRes;
        public int textRes;
        public int opId;

        public OpItem(int iconRes, int textRes, int opId) {
            this.iconRes = iconRes;
            this.textRes = textRes;
            this.opId = opId;
        }
    }

    /**
     * Filters the mimo list for the current target first, so cells for missing profile fields
     * never appear.
     */
    public void showMimoTalkOp(){
        List<OpItem> mimoOpItems = removeUnavailableOps(opAdapter.getMimoList());
        opAdapter.setMimoList(mimoOpItems);
        opAdapter.swtichToMimoTalkMode();
    }

    /**
     * Removes items in place through the iterator and returns the same list it was given.
     */
    private List<OpItem> removeUnavailableOps(List<OpItem> opItems) {
        User targetUser = UserManager.getInstance().getUserInfoByName(targetId);
        Iterator<OpItem> it = opItems.iterator();
        while (it.hasNext()) {
            OpItem item = it.next();
            if (isProfileFieldMissing(targetUser, item.opId)) {
                it.remove();
            }
        }
        return opItems;
    }

    // 联系方式类操作(129~134)在对方未填写对应信息时视为缺失
    private boolean isProfileFieldMissing(User user, int opId) {
        // TextUtils.isEmpty treats null and "" alike, so an unfilled field removes its action; for
        // example opcode 130 with no phone. Every other opcode falls through to default and is
        // kept.
        switch (opId) {
            case 129:
                if (TextUtils.isEmpty(user.getWeChatNick())) return true;
                break;
            case 130:
                if (TextUtils.isEmpty(user.getPhone())) return true;
                break;
            case 131:
                if (TextUtils.isEmpty(user.getEmailAddress())) return true;
                break;
            case 132:
                if (TextUtils.isEmpty(user.getThurayaId())) return true;
                break;
            case 133:
                if (TextUtils.isEmpty(user.getBdsId())) return true;
                break;
            case 134:
                if (TextUtils.isEmpty(user.getWhatsAppId())) return true;
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * normalOps is not touched in mimo mode, so switching back shows the earlier grid unchanged.
     */
    public void showNormalOp(){
        opAdapter.swtichToNormalMode();
    }
    /**
     * Bound as the button action of the offline-box alert in the unstable-chat branch.
     */
    private void dismissContinueAlert(View v) {
        host.dismissAlertDialog();
    }
}
