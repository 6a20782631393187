/*
 * Settings screen for a one-to-one chat with the contact whose JID arrives in the intent extra
 * aim_user. onCreate resolves the contact and calls initView, which fills the header and wires the
 * actions and three switches: message push, screenshot punishment and read-only screenshot
 * punishment. Each switch flips on click first and is then sent to the server off the main thread.
 * The push setting goes as an XMPP IQ; the punishment settings go as protobuf entries through
 * UserManager. On failure the switch is put back. While screenshot punishment is on, the read-only
 * switch stays checked and disabled.
 */
package ak.im.ui.activity;

import ak.event.DefineXmppErrorEvent;
import ak.im.module.ChatMessage;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.GlobalValueProvider;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import ak.im.utils.StringResUtils;
import ak.im.utils.TimeUtils2;
import app.smack.PushStatusIq;
import ak.view.AKSwitchBtn;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;

import app.event.UserDeletedEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.ActionRes;
import carrot.chat.com.R;

import java.util.HashMap;

import display.UserDisplayUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaIdFilter;

import observer.ResultObserver;

/**
 * 单聊聊天设置
 */
public class SingleChatSettingActivity extends SwipeBackActivity {
    /**
     * Set in initView; the punishment checks read its two friend lists, so they can only run after
     * initView.
     */
    private User selfUser;
    /**
     * Stays null when onCreate returns early; initView and the click handlers dereference it.
     */
    private User contactUser;
    private ImageView avatarImage;
    private TextView nameView;
    private AKSwitchBtn screenshotPunishSwitch;
    private AKSwitchBtn readScreenshotPunishSwitch;
    /**
     * Full JID from the intent; the card's with field keeps only the part before '@'.
     */
    private String contactJid;
    /**
     * Checked means push is closed: its state is passed as pushForbidden, which sends "close".
     */
    private AKSwitchBtn pushSwitch;
    private Button deleteFriendButton;
    private TextView fileView;

    /**
     * 发送名片给朋友
     */
    private void sendContactCard() {
        // In offline-server mode only a dialog is shown and nothing is sent. The assistant account
        // cannot be shared as a card and only gets a hint toast.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
        } else if (AkeyChatUtils.isAKeyAssistant(contactUser.getJID())) {
            getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.card_customerservice_hint
                    , UserDisplayUtils.getUserDisplayNameWithoutOrgGroup(contactUser)));
        } else {
            try {
                // The card is built as an outgoing, already-read, never-burning, encrypted message
                // with a fresh unique id. It is handed to prepareTransmitMsg rather than sent
                // here.
                ChatMessage msgReply = new ChatMessage();
                JSONObject obj = new JSONObject();

                // Keeps only the local part of the JID, e.g. "bob@host" becomes "bob".
                msgReply.setWith(contactJid.split("@")[0]);
                msgReply.setReadStatus("read");
                msgReply.setDir("send_message");
                msgReply.setFrom(UserManager.getInstance().getUserMe().getJID());
                msgReply.setType("card");
                msgReply.setDestroy("never_burn");
                msgReply.setmAttention(null);
                msgReply.setTime(TimeUtils2.getDate(TimeUtils2.getRightTime()));
                msgReply.setTimestamp(TimeUtils2.getRightTime() + "");
                msgReply.setSecurity("encryption");
                MessageManager.setSecurity(msgReply, true);
                msgReply.setUniqueId(StringResUtils.genMessageUniqueId());
                String name = contactUser.getName();
                String serverId = null;
                // A name of the form name#server is split into its two parts: "alice#s1" gives
                // name "alice" and serverId "s1". "alice#" splits to a single element, so serverId
                // stays null and the name is kept whole. A name without "#" uses the current
                // enterprise id.
                if (!TextUtils.isEmpty(contactUser.getName()) && contactUser.getName().contains("#")) {
                    String[] data = contactUser.getName().split("#");
                    if (data.length > 1) {
                        serverId = data[1];
                        name = data[0];
                    }
                } else {
                    serverId = EnterpriseManager.getInstance().getCurrentEnterpriseInfo().enterpriseID;
                }
                obj.put("name", name);
                obj.put("nickname", contactUser.getDisplayName());
                obj.put("akeyid", contactUser.getAkeyId());
                obj.put("photo_thumb_url", contactUser.getHeadImgThumb());
                obj.put("card_type", "single");
                // serverId is left out of the JSON when it is null or empty.
                if (!TextUtils.isEmpty(serverId))
                    obj.put("serverId", serverId);

                // The same JSON serves both as the message content and as the source of its card
                // fields.
                msgReply.setContent(obj.toJSONString());
                msgReply.loadsCardInfo(obj.toString());
                // The forward tip is keyed by the message's unique id, so it must be set after
                // setUniqueId.
                GlobalValueProvider.setForwardTip(msgReply.getUniqueId(), R.string.dialog_share_card);
                AkeyChatUtils.prepareTransmitMsg(msgReply, this);

            } catch (Exception e) {
                // Any failure while building the card is only logged; nothing is sent and the user
                // gets no message.
                Log.e("SingleChatSettingActivity", e.getMessage() + "");
            }
        }
    }

    /**
     * 修改推送状态
     *
     * @param pushStatus 推送状态
     */
    private void updatePushStatus(boolean pushStatus) {
        // The IQ round trip in sendPushSettingToServer blocks, so it runs inside map on the IO
        // thread, and the callbacks come back on the main thread.
        Observable.just(pushStatus)
                .map(aBoolean -> sendPushSettingToServer(aBoolean))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultObserver<String>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e("SingleChatSettingActivity", "error is " + e.getMessage());
                        // An error puts the switch back to the contact's stored push status
                        // without firing its click listener.
                        pushSwitch.setCheckedImmediatelyNoEvent(contactUser.getPushStatus());
                    }

                    @Override
                    public void onNext(String result) {
                        // An empty result means no reply or an exception. "failed" falls into the
                        // last branch. Both cases revert the switch.
                        if (TextUtils.isEmpty(result)) {
                            pushSwitch.setCheckedImmediatelyNoEvent(contactUser.getPushStatus());
                        } else if (result.equals("success")) {

                            Log.i("SingleChatSettingActivity", "result is success");
                            // Only a confirmed change is written to the contact and persisted
                            // through UserManager.
                            contactUser.setPushStatus(pushSwitch.isChecked());
                            UserManager.getInstance().updateContactPushStatus(contactUser);
                        } else {
                            Log.i("SingleChatSettingActivity", "result is " + result);
                            pushSwitch.setCheckedImmediatelyNoEvent(contactUser.getPushStatus());

                        }
                    }
                });
    }

    /**
     * 初始化界面
     */
    private void initView() {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // Tapping the header opens the contact's profile.
        findViewById(R.id.head).setOnClickListener(v -> AkeyChatUtils.startUserInfoActivity(this, contactJid));
        avatarImage = findViewById(R.id.avatar_img);
        GlideImageManager.getInstance()
                .displayUserAvatar(contactUser, avatarImage);
        nameView = findViewById(R.id.name);
        nameView.setText(contactUser.getNickName());
        TextView serverId = (TextView) findViewById(R.id.serverId);
        // The server id label is shown only for names with text after a "#", matching the split in
        // sendContactCard.
        if (contactUser.getName().contains("#")) {
            String[] arr = contactUser.getName().split("#");
            if (arr.length > 1) {
                serverId.setVisibility(View.VISIBLE);
                serverId.setText(UserManager.getInstance().getShowServerIdWithAkeyIdByUserName(contactUser));
            } else {
                serverId.setVisibility(View.GONE);
            }
        } else {
            serverId.setVisibility(View.GONE);
        }

        fileView = findViewById(R.id.file);
        // Opens the cloud drive in single-chat mode for this contact.
        fileView.setOnClickListener(v -> AkeyChatUtils.startCloudDriverActivity(getIBaseActivity()
                ,"single_ak_cloud_check", contactJid, 0L, false));
        findViewById(R.id.share).setOnClickListener(v -> sendContactCard());
        pushSwitch = (AKSwitchBtn) findViewById(R.id.mRecvMessageSwitch);
        // The NoEvent setters seed the switches without triggering their listeners, so startup
        // sends nothing to the server.
        pushSwitch.setCheckedImmediatelyNoEvent(contactUser.getPushStatus());
        pushSwitch.setOnClickListener(this::onPushSwitchClicked);


        deleteFriendButton = findViewById(R.id.btnDeleteFriend);
        // Visibility depends on the current user's role.
        updateDeleteButtonVisibility();
        deleteFriendButton.setOnClickListener(this::onDeleteFriendClicked);



        // Configuration can hide the complaint entry.
        if (AppConfigManager.getInstance().needHideComplain()) {
            findViewById(R.id.complain).setVisibility(View.GONE);
        }
        findViewById(R.id.complain).setOnClickListener(this::onComplainClicked);



        screenshotPunishSwitch = (AKSwitchBtn) findViewById(R.id.mScreenShotPunishSwitch);
        readScreenshotPunishSwitch = (AKSwitchBtn) findViewById(R.id.mScreenShotPunishReadSwitch);
        // selfUser must be set before the punishment checks below, which read its friend lists.
        selfUser = UserManager.getInstance().getUserMe();
        screenshotPunishSwitch.setCheckedImmediatelyNoEvent(isScreenshotPunishEnabled());
        // The read-only switch is checked when the contact's name is absent from selfUser's
        // fRFriendList (see isReadScreenshotPunishDisabled).
        readScreenshotPunishSwitch.setCheckedImmediatelyNoEvent(isReadScreenshotPunishDisabled());
        // While screenshot punishment is on, the read-only option cannot be changed.
        if (isScreenshotPunishEnabled()) {
            readScreenshotPunishSwitch.setEnabled(false);
        } else {
            readScreenshotPunishSwitch.setEnabled(true);
        }
        screenshotPunishSwitch.setOnClickListener(this::onScreenshotPunishClicked);
        readScreenshotPunishSwitch.setOnClickListener(this::onReadScreenshotPunishClicked);

        // When isOldServer reports true for r0, both punishment rows are hidden; the read-only row
        // also needs isShowOnlyReadIcon to be true to stay visible.
        if(AppConfigManager.getInstance().isOldServer(ActionRes.r0)){
            findViewById(R.id.layout_screenshot_punish_layout).setVisibility(View.GONE);
        }
        if(AppConfigManager.getInstance().isOldServer(ActionRes.r0)||!AppConfigManager.getInstance().isShowOnlyReadIcon()){
            findViewById(R.id.layout_read_screenshot_punish_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the contact is missing from fRFriendList; this value drives the read-only
     * switch's checked state.
     */
    private boolean isReadScreenshotPunishDisabled() {
        return !selfUser.getfRFriendList().contains(contactUser.getName());
    }

    /**
     * Screenshot punishment counts as on when selfUser's fFriendList holds the contact's name.
     */
    private boolean isScreenshotPunishEnabled() {
        return selfUser.getfFriendList().contains(contactUser.getName());
    }

    /**
     * 更新删除按钮显示与否
     */
    private void updateDeleteButtonVisibility() {
        // A null role means no restriction, so the button stays visible; otherwise the role's
        // delete-friend permission decides.
        Role userRole = RoleManager.getInstance().getUserMeRole();
        if (userRole == null || userRole.isAllow_delete_friend()) {
            deleteFriendButton.setVisibility(View.VISIBLE);
        } else {
            deleteFriendButton.setVisibility(View.GONE);
        }
    }

    private void onPushSwitchClicked(View v) {
        // By click time the switch has already toggled, so its new state is what gets sent.
        updatePushStatus(pushSwitch.isChecked());
    }

    private void onDeleteFriendClicked(View v) {
        AkeyChatUtils.deleteOneFriend(contactUser, getIBaseActivity());
    }

    private void onComplainClicked(View v) {
        // ComplainActivity gets target "user" and the contact's full JID as id.
        Intent intent = new Intent(this, ComplainActivity.class);
        intent.putExtra("target", "user");
        intent.putExtra("id", contactJid);
        startActivity(intent);
    }

    private void onScreenshotPunishClicked(View v) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            // In offline mode the switch, already flipped by the click, is reset from the friend
            // list.
            screenshotPunishSwitch.setCheckedImmediatelyNoEvent(isScreenshotPunishEnabled());
        } else {
            HashMap<Integer, Object> dataValue = new HashMap<>();
            final Akeychat.FriendScreenshotPunish.Builder screenshotPunish = Akeychat.FriendScreenshotPunish.newBuilder();
            screenshotPunish.setUsername(contactUser.getName());
            // The value sent is the opposite of the stored list membership, so it toggles the
            // stored state rather than copying the switch.
            screenshotPunish.setValue(!selfUser.getfFriendList().contains(contactUser.getName()));
            final Akeychat.FriendScreenshotPunish data = screenshotPunish.build();
            // The entry goes under key 35 of the map passed to updateUserPublicInfoWithRX.
            dataValue.put(35, data);
            UserManager.getInstance().updateUserPublicInfoWithRX(dataValue)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver<Akeychat.UserPublicSetResponse>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            Log.debug("修改截屏", e.getMessage());
                            // Only a DefineXmppErrorEvent carries a message to show, but every
                            // error resets the switch from the friend list.
                            if (e instanceof DefineXmppErrorEvent) {
                                getIBaseActivity().showToast(((DefineXmppErrorEvent) e).getDes());
                            }
                            screenshotPunishSwitch
                                    .setCheckedImmediatelyNoEvent(isScreenshotPunishEnabled());
                        }

                        @Override
                        public void onNext(Akeychat.UserPublicSetResponse resp) {
                            if (resp != null) {
                                Log.debug("修改截屏", resp.toString());
                            }
                            // Return code 0 means success. Turning punishment on forces the
                            // read-only switch checked and locks it; turning it off unlocks the
                            // switch but leaves its check mark as it was.
                            if (resp != null && resp.getResult().getReturnCode() == 0) {
                                if (screenshotPunishSwitch.isChecked()) {
                                    readScreenshotPunishSwitch.setCheckedImmediatelyNoEvent(true);
                                    readScreenshotPunishSwitch.setEnabled(false);
                                } else {
                                    readScreenshotPunishSwitch.setEnabled(true);
                                }
                            } else {
                                // On rejection the server's description, if any, is shown and the
                                // switch is reset from the friend list.
                                if (resp != null && resp.getResult().hasDescription()) {
                                    getIBaseActivity().showToast(resp.getResult().getDescription());
                                }
                                screenshotPunishSwitch
                                        .setCheckedImmediatelyNoEvent(isScreenshotPunishEnabled());
                            }
                        }
                    });
        }
    }

    private void onReadScreenshotPunishClicked(View v) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            readScreenshotPunishSwitch.setCheckedImmediatelyNoEvent(isReadScreenshotPunishDisabled());
        } else {
            // No request is made while screenshot punishment is on; the click is undone by forcing
            // the switch back to checked.
            if (isScreenshotPunishEnabled()) {
                //如果已经开启了截屏惩罚，不能关闭只读
                readScreenshotPunishSwitch.setCheckedImmediatelyNoEvent(true);
                readScreenshotPunishSwitch.setEnabled(false);
            } else {
                HashMap<Integer, Object> dataValue = new HashMap<>();
                final Akeychat.FriendReadonlyScreenshotPunish.Builder screenshotPunish = Akeychat.FriendReadonlyScreenshotPunish.newBuilder();
                screenshotPunish.setUsername(contactUser.getName());
                // Unlike the screenshot switch, this sends the switch's new checked state.
                screenshotPunish.setValue(readScreenshotPunishSwitch.isChecked());
                final Akeychat.FriendReadonlyScreenshotPunish data = screenshotPunish.build();
                // This entry goes under key 36.
                dataValue.put(36, data);
                UserManager.getInstance().updateUserPublicInfoWithRX(dataValue)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResultObserver<Akeychat.UserPublicSetResponse>() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof DefineXmppErrorEvent) {
                                    getIBaseActivity().showToast(((DefineXmppErrorEvent) e).getDes());
                                }
                                // On failure the switch is flipped back by negating its current
                                // state, not by re-reading a stored value.
                                readScreenshotPunishSwitch
                                        .setCheckedImmediatelyNoEvent(!readScreenshotPunishSwitch.isChecked());
                            }

                            @Override
                            public void onNext(Akeychat.UserPublicSetResponse resp) {
                                // A null response or a non-zero return code counts as failure; on
                                // success the switch stays as the user set it.
                                if (resp == null || resp.getResult().getReturnCode() != 0) {
                                    if (resp != null && resp.getResult().hasDescription()) {
                                        getIBaseActivity().showToast(resp.getResult().getDescription());
                                    }
                                    readScreenshotPunishSwitch
                                            .setCheckedImmediatelyNoEvent(!readScreenshotPunishSwitch.isChecked());
                                }
                            }
                        });
            }

        }
    }

    /**
     * Runs on the IO thread from updatePushStatus and blocks until a reply or a timeout. It
     * returns "success", "failed", or null on timeout or exception. A pushForbidden of true sends
     * "close", false sends "open".
     */
    private String sendPushSettingToServer(Boolean pushForbidden) throws Exception {
        XMPPConnection conn = XMPPConnectionManager.Companion.getInstance().getConnection();
        String pushFlag = pushForbidden ? "close" : "open";
        PushStatusIq request = new PushStatusIq(contactJid, pushFlag);
        // The collector filters by the request's stanza id and is created before sending, so the
        // reply cannot arrive before anything is listening for it.
        StanzaFilter responseFilter = new StanzaIdFilter(request.getStanzaId());
        StanzaCollector collector = conn.createStanzaCollector(responseFilter);//新建包收集器
        try {
            conn.sendStanza(request);
            // Waits up to Smack's default reply timeout, after which nextResult returns null. A
            // reply of another type throws ClassCastException, which is caught below and returns
            // null.
            PushStatusIq response = (PushStatusIq) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            // The collector is cancelled on both the normal and the exception path.
            collector.cancel();
            if (response == null) {
                Log.i("SingleChatSettingActivity", "server_unavaiable");
                return null;
            } else {
                if (response.isSuccess()) {
                    // On success the reply's version code is stored for the "my_private_info" sync
                    // entry.
                    SyncManager.getSingleton().updateSyncInfo("my_private_info", response.getVersionCode());
                    return "success";
                } else {
                    return "failed";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("SingleChatSettingActivity", "exception");
            collector.cancel();
            return null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting_layout);
        // Registration comes before the early returns, so the unconditional unregister in
        // onDestroy always has a matching register.
        EventBusHelper.register(this);
        Intent intent = getIntent();
        if (intent != null) {
            contactJid = intent.getStringExtra("aim_user");
        }
        // Without a JID or a known contact the method returns before initView, leaving the views
        // unfilled and their listeners unset.
        if (TextUtils.isEmpty(contactJid)) {
            Log.e("SingleChatSettingActivity", "mjid is null");
            return;
        }
        Log.i("SingleChatSettingActivity", "mjid is " + contactJid);
        // The assistant account is stored under the key "customerservice", not under its JID.
        if (AkeyChatUtils.isAKeyAssistant(contactJid)) {
            contactUser = UserManager.getInstance().getUserIncontacters("customerservice");
        } else {
            contactUser = UserManager.getInstance().getUserIncontacters(contactJid);
        }
        if (contactUser == null) {
            Log.e("SingleChatSettingActivity", "mUser is null");
            return;
        }

        initView();
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserDeletedEvent userDeletedEvent) {
        User delUser = userDeletedEvent.user;
        // Matches by user name; contactUser can be null when onCreate returned early.
        if (delUser != null && contactUser != null && delUser.getName().equals(contactUser.getName())) {
            finish();
        }
    }
}
