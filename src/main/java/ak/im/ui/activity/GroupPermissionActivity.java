/*
 * Shows and edits the permission switches of one chat group, found through the "aim_group" intent
 * extra, for the signed-in user. init resolves the group and binds views and listeners.
 * refreshSwitches copies the group's flags into the switches without firing listeners, and enables
 * the switches only for an owner or manager. Each switch listener turns its new state into one
 * setting key and value for updateGroupSetting, which sends it to the server and puts the switch
 * back if that fails. A broadcast receiver (registered in onResume, removed in onPause) and
 * EventBus handlers (registered in init, removed in onDestroy) refresh the screen, sharing
 * suppressListener to mute programmatic toggles.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.module.AKSessionBean;
import ak.im.module.AppAction;
import ak.im.module.CheckImgResult;
import ak.im.module.Group;
import ak.im.module.ImageTokenResult;
import ak.im.module.UnStableCallInfo;
import ak.im.receiver.UnStableChatStatusReceiver;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.uitls.AKCCheckPoint;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.AvatarPathUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import ak.im.utils.StringResUtils;
import ak.im.utils.SessionUtils;
import ak.im.utils.TimeUtils2;
import app.smack.MucRoomNicknameIQ;
import ak.view.AKSwitchBtn;
import ak.view.AKeyDialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import app.ActionRes;
import carrot.chat.com.R;
import event.ChatLongTimeEvent;
import app.event.ErrorEvent;
import event.GroupAkeyIdEvent;
import event.GroupAliasEvent;
import app.event.GroupChangedEvent;
import event.GroupDismissEvent;
import app.event.GroupForbiddenBurnEvent;
import app.event.GroupHolder;
import app.event.GroupRefreshEvent;
import app.event.LevelGroupRemindEvent;
import event.MucAudioChangedEvent;
import app.event.RoleChangedEvent;
import event.ShowAddressChangedEvent;
import app.event.ToggleFlagEvent;
import app.event.TypedPair;
import app.event.AllowFlagHolder;
import app.event.ProhibitFlagHolder;
import app.event.ProhibitStateHolder;
import app.event.SupportFlagHolder;

import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.jvm.functions.Function1;

import observer.ResultObserver;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Leans on the base activity for the context field, the doNotRefreshTitle flag and
 * getIBaseActivity, which supplies the progress dialog, toasts and crop helper used throughout.
 */
public class GroupPermissionActivity extends SwipeBackActivity {

    private static final String TAG = "GroupInfoActivity";
    private static final String GROUP_NAME_KEY = "group_name";
    private static final String GROUP_DESCRIPTION_KEY = "group_description";
    private static final String GROUP_ALIAS_KEY = "group_alias";
    /**
     * Request codes are matched in onActivityResult. When any of the three photo codes (3, 4, 5)
     * comes back with a non-OK result, AKApplication.isPickingPhoto is cleared.
     */
    private static final int REQEST_CODE_SELECT_PHOTO = 3;

    private static final int REQEST_CODE_CARAMA_RUESLT = 4;
    private static final int REQEST_CODE_CROP_PHOTO = 5;
    private static final int REQEST_UPDATE_GROUP_NAME = 6;
    private static final int REQEST_UPDATE_GROUP_DES = 7;
    private static final int REQEST_CODE_SET_GROUP_ALIAS = 25;
    /**
     * Taken in init from the open session for the group when one exists; otherwise it is built
     * from the group's simple name and the current username.
     */
    private String sessionId;
    private AKSwitchBtn onlyOwnerVoiceSwitch;
    private AKSwitchBtn blackBoardSwitch;
    private AKSwitchBtn searchByAkeySwitch;
    private AKSwitchBtn publicGroupSwitch;
    private AKSwitchBtn joinDirectSwitch;
    private AKSwitchBtn forbiddenCheckMemInfoSwitch;
    private View forbiddenCheckMemInfoLayout;
    private AKSwitchBtn groupInfoProhibitedSwitch;
    private AKSwitchBtn nicknameProhibitedSwitch;
    private AKSwitchBtn allowMembersVoteSwitch;
    private AKSwitchBtn memberHideSwitch;
    private AKSwitchBtn leaveGroupRemindSwitch;
    private AKSwitchBtn remoteDestroySwitch;
    private AKSwitchBtn burnSwitch;
    private View forbiddenBurnLayout;
    private View publicGroupLayout;
    private AKSwitchBtn allowSendCardSwitch;
    private View speakFrequencyLayout;
    private View speakSizeLayout;
    private View speakLinesLayout;
    private View signGroupLayout;
    private TextView signStatusText;
    private TextView speakFrequencyText;
    private TextView visibleDayText;
    private View groupChatVisibleLayout;
    private AKSwitchBtn mucMemberSwitch;
    private View mucMemberLayout;
    private TextView backView;

    /**
     * Only picks the label shown for the sign-in row. It is called from init with the group's flag
     * and from the ToggleFlagEvent handler with the event's flag.
     */
    private void updateSignStatus(boolean f) {
        if (!f)
            signStatusText.setText(ResourceUtils.getString(context, R.string.group_sign_close));
        else
            signStatusText.setText(ResourceUtils.getString(context, R.string.group_sign_open));
    }

    /**
     * Points at the camera's temporary picture once a camera result arrives, so the crop step
     * reads that same file.
     */
    private File tempPicFile;
    /**
     * Recomputed in refreshSwitches from the group's member roles, so a role change shows up on
     * the next refresh.
     */
    private boolean currentUserIsOwner;
    /**
     * Every switch listener returns early when this is false, so a member without rights can never
     * start a server update from this screen.
     */
    private boolean currentUserCanManage;
    /**
     * Set to true around programmatic changes so that listeners skip the server round trip.
     * onAllowMembersVoteChanged and onNicknameProhibitedChanged also reset it to false when they
     * see it set; the other listeners leave it unchanged.
     */
    boolean suppressListener = false;

    /**
     * Starts the crop step. The output location here must match the one onActivityResult reads
     * back for REQEST_CODE_CROP_PHOTO.
     */
    private void cropAvatar(Uri uri) {
        String savePathTemp = null;
        // Above Android P (API 29 and later) the crop output goes to the shared crop path from
        // FileUtil. Older versions write straight to the group's avatar path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
            savePathTemp = FileUtil.getImagePickCropAndroidR();
        else
            savePathTemp = AvatarPathUtils.generateGroupAvatarAbsolutePath(group.getSimpleName());
        File saveFile = new File(savePathTemp);
        Uri saveUri = Uri.fromFile(saveFile);
        AkeyChatUtils.crop(uri, saveUri, getIBaseActivity());
    }

    /**
     * Moves the cropped image to a fresh file and reads it as a bitmap. It then runs the image
     * check and applies the avatar through applyGroupAvatar, unless the check rejects the image.
     */
    private void saveAndUploadAvatar(String avatarUrl, final Uri uri, boolean isDefaultIcon) {
        // The time suffix gives each upload a new file name, so a copy never overwrites the avatar
        // file already in use.
        String savePath = AvatarPathUtils.generateGroupAvatarAbsolutePath(group.getSimpleName()) + TimeUtils2.getRightTime();
        String savePathTemp = avatarUrl;
        // A copy happens when the file exists, or on Android above P, where the crop result may
        // only be reachable through the content URI.
        if (FileUtil.isFileExist(avatarUrl) || Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            try {
                if (null != uri)
                    FileUtil.copyFile(getContentResolver().openInputStream(uri), savePath);
                else
                    FileUtil.copyFile(new File(avatarUrl), savePath);
                // The source is removed only after a successful copy. If copyFile throws, the
                // catch below leaves the original path in use.
                FileUtil.deleteFile(avatarUrl);
                savePathTemp = savePath;
            } catch (IOException e) {
                Log.e(TAG,"copy avatarPath failed , reason is "+e.getMessage());
                e.printStackTrace();
            }
        }

        final String avatarPath = savePathTemp;
        Bitmap bitmap = FileUtil.readBitmapFromLocalFile(avatarPath);
        Log.w(TAG, "group avatarUrl path is :" + avatarPath + ",flag:"+isDefaultIcon);
        // Without a decodable bitmap, nothing is applied or uploaded and no dialog is shown.
        if (bitmap == null) {
            Log.w(TAG, "set group avatarUrl get null bitmap so return:" + avatarPath);
            return;
        }
        // Every branch that accepts the image goes through this callback. The only path that skips
        // it is a check result of 501 or 502.
        final Function1<String, String> callback = (s -> applyGroupAvatar(bitmap, s));
        final File file = new File(avatarPath);
        Observable<ImageTokenResult> token = AkeyChatUtils.getCheckApiToken("image");
        // On the main thread, the token request is moved to the IO scheduler. The chain below also
        // asks for IO, so the request never blocks the UI thread.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId())
            token = token.subscribeOn(Schedulers.io());

        token.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<ImageTokenResult>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                callback.invoke(avatarPath);
            }

            @Override
            public void onNext(ImageTokenResult imageTokenResult) {
                // Only return code 0 runs the image check. Any other code applies the avatar
                // straight away.
                if (imageTokenResult.getReturn_code() == 0) {
                    try {
                        // The check is sent the file with ".jpg" added to its name. For example, a
                        // file named "g1_1700" is checked as "g1_1700.jpg".
                        Observable<CheckImgResult> observable = AkeyChatUtils.checkImage(imageTokenResult, file, file.getName() + ".jpg");
                        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<CheckImgResult>() {

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                callback.invoke(avatarPath);
                            }

                            @Override
                            public void onNext(CheckImgResult result) {
                                // Codes 501 and 502 reject the image: a toast is shown and the
                                // avatar is left unchanged. Every other code accepts it.
                                if (result.getCode() == 501 || result.getCode() == 502) {
                                    getIBaseActivity().showToast(R.string.check_failed_hint);
                                } else
                                    callback.invoke(avatarPath);
                                // Logs the check outcome with t=1, in both the reject and accept
                                // cases.
                                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                                    put("t", "1");
                                    put("res", result.getCode() + "");
                                }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IMG_RECOGNITION.getValue());
                            }
                        });
                    } catch (Exception e) {
                        // If the check call cannot even be built, the avatar is applied unchecked,
                        // matching the onError paths.
                        callback.invoke(avatarPath);
                    }
                } else callback.invoke(avatarPath);
                // Logged with t=0 for every token reply, right after the check has been started,
                // so this entry comes before the t=1 one.
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                    put("t", "0");
                    put("res", imageTokenResult.getReturn_code() + "");
                }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IMG_RECOGNITION.getValue());
            }
        });
    }


    /**
     * Returns the path so it fits the Function1 callback. The bitmap is set and stored locally
     * before the broadcast, so the screen updates at once.
     */
    private String applyGroupAvatar(Bitmap bitmap, String avatarPath) {
        group.setHeadImg(bitmap);
        GroupManager.getInstance().addGroupIntoRamAndDB(group);
        refreshSwitches();
        // This progress dialog is not closed in this method. The shown code closes it through the
        // ErrorEvent handler, the alias and TypedPair handlers, or onDestroy.
        getIBaseActivity().showPGDialog(null, ResourceUtils.getString(context, R.string.uploading_avatar_pls_wait));

        Log.i(TAG, "crop new group avatarUrl for " + group.getName() + " , save on " + avatarPath);
        // The actual upload is handed off by broadcast, with the group name and the new local
        // image path as extras.
        Intent changeGroupInfo = new Intent();
        changeGroupInfo.setAction(ActionRes.CHANGE_GROUP_INFO);
        changeGroupInfo.putExtra("immessage.group.key.group.name", group.getName());
        changeGroupInfo.putExtra("immessage.group.key.group.info", avatarPath);
        this.sendBroadcast(changeGroupInfo);
        return avatarPath;
    }

    private Group group;
    /**
     * Handles the four actions registered in onResume. A destroyed unstable call closes the
     * screen, REFRESH_GROUP_INFO reloads the group, and every other case falls through to a plain
     * refresh.
     */
    private BroadcastReceiver groupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the "callstate_destroy" state finishes the activity. Other call states go on to
            // refresh the switches.
            if (action.equals(ActionRes.UNSTABLE_CALL_STATUS)) {
                UnStableCallInfo unStableCallInfo = intent.getParcelableExtra(UnStableChatStatusReceiver.CALL_INFO_KEY);
                // With no call info attached, nothing is refreshed at all.
                if (unStableCallInfo == null) return;
                String state = unStableCallInfo.getState();
                if ("callstate_destroy".equals(state)) {
                    finish();
                    return;
                }
            }
            suppressListener = true;
            if (action.equals(ActionRes.REFRESH_GROUP_INFO)) {
                // The group is looked up again by the original intent extra, so changes made
                // elsewhere replace the held object.
                group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(getIntent().getStringExtra("aim_group")));
                if (group == null) {
                    finish();
                    return;
                }

                // Only the manage flag is recomputed here; refreshSwitches then recomputes both
                // role flags anyway.
                currentUserCanManage = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
            }

            refreshSwitches();
            suppressListener = false;
        }
    };

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * The switch shows "on" when members may speak, so the value sent is the opposite of the new
     * state. For example, turning it off sends only_owner_voice=true.
     */
    private void onOnlyOwnerVoiceChanged(CompoundButton b, boolean isChecked) {
        if (suppressListener) return;
        if (!currentUserCanManage)
            return;
        boolean onlyOwnerVoice = !onlyOwnerVoiceSwitch.isChecked();
        updateGroupSetting("only_owner_voice", "" + onlyOwnerVoice);
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_11, onlyOwnerVoice + "", 0);
    }

    /**
     * Not inverted: the checked state is sent as is. A suppressed call also resets
     * suppressListener, because the AllowFlagHolder handler triggers this listener through
     * setChecked.
     */
    private void onAllowMembersVoteChanged(CompoundButton compoundButton, boolean isChecked) {
        if (suppressListener) {
            suppressListener = false;
            return;
        }
        if (!currentUserCanManage)
            return;
        boolean allowMembersVote = allowMembersVoteSwitch.isChecked();
        updateGroupSetting("group_info_allow_members_vote", allowMembersVote + "");
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_17, isChecked + "", 0);
    }

    /**
     * The switch shows "on" when members are not hidden, so turning it off sends memberHide=true.
     */
    private void onMemberHideChanged(CompoundButton compoundButton, boolean isChecked) {
        if (suppressListener)
            return;
        if (!currentUserCanManage)
            return;
        boolean memberHide = !memberHideSwitch.isChecked();
        updateGroupSetting("memberHide", memberHide + "");
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_23, memberHide + "", 0);
    }

    /**
     * Not inverted: checked means the leave reminder is on.
     */
    private void onLeaveGroupRemindChanged(CompoundButton compoundButton, boolean isChecked) {
        if (suppressListener) return;
        if (!currentUserCanManage)
            return;
        boolean leaveGroupRemind = leaveGroupRemindSwitch.isChecked();
        updateGroupSetting("leave_group_remind", leaveGroupRemind + "");
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_24, isChecked + "", 0);
    }

    /**
     * Not inverted: checked means remote destroy is allowed.
     */
    private void onRemoteDestroyChanged(CompoundButton compoundButton, boolean isChecked) {
        if (suppressListener) return;
        if (!currentUserCanManage)
            return;
        boolean allowRemoteDestroy = remoteDestroySwitch.isChecked();
        updateGroupSetting("remoteDestroyAllowed", allowRemoteDestroy + "");
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_19, allowRemoteDestroy + "", 0);
    }

    /**
     * The switch shows "on" when burning is allowed, so turning it off sends forbidden_burn=true.
     */
    private void onBurnChanged(CompoundButton compoundButton, boolean isChecked) {
        if (suppressListener) return;
        if (!currentUserCanManage)
            return;
        boolean forbiddenBurn = !burnSwitch.isChecked();
        updateGroupSetting("forbidden_burn", forbiddenBurn + "");
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_15, isChecked + "", 0);
    }

    /**
     * Needs the server. When sign-in is open it shows the ranking; when closed it opens the
     * settings with the current sign-in values.
     */
    private void onSignClicked(View v) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(GroupPermissionActivity.this);
            return;
        }
        if (group.isOpenOfSign()) {
            // 查看
            Intent intentToLookSignRank = new Intent(this, SignRankListActivity.class);
            // The ranking screen gets the raw "aim_group" extra, while the settings screen below
            // gets the group's simple name under the same key.
            intentToLookSignRank.putExtra("aim_group", getIntent().getStringExtra("aim_group"));
            startActivity(intentToLookSignRank);


        } else {
            // 设置
            Intent intentToSetSign = new Intent(this, SignSettingActivity.class);
            intentToSetSign.putExtra("sign_in_message", group.getPasswordOfSign());
            intentToSetSign.putExtra("sign_in_switch", group.isOpenOfSign());
            intentToSetSign.putExtra("sign_in_public", group.isPublicOfSign());
            intentToSetSign.putExtra("sign_in_auto", group.isAutoOfSign());
            intentToSetSign.putExtra("aim_group", group.getSimpleName());
            startActivity(intentToSetSign);
        }
    }


    /**
     * Opens the frequency editor. The group's simple name is passed under the key
     * "group_speak_frequency".
     */
    private void onSpeakFrequencyClicked(View v) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(GroupPermissionActivity.this);
            return;
        }
        Intent intent = new Intent(this, SetSpeakFrequencyActivity.class);
        intent.putExtra("group_speak_frequency", group.getSimpleName());
        startActivity(intent);
    }

    /**
     * Created on first use and reused, so repeated taps show the same dialog.
     */
    private AKeyDialog tipDialog = null;

    /**
     * Only shows a fixed tip; nothing about the visibility period can be changed from this screen.
     */
    private void onVisibleDayClicked(View v) {
        if (tipDialog == null) {
            tipDialog = new AKeyDialog(this);
            tipDialog.setPositiveButton(ResourceUtils.getString(context, R.string.know), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                }
            });
            tipDialog.setTip(ResourceUtils.getString(context, R.string.chat_set_5));
        }
        tipDialog.show();
    }

    /**
     * Not inverted: checked allows group audio calls for members.
     */
    private void onMucMemberChanged(CompoundButton compoundButton, boolean isChecked) {
        if (suppressListener) return;
        if (!currentUserCanManage) return;
        boolean isAllowMucMember = mucMemberSwitch.isChecked();
        updateGroupSetting("allow_group_muc", isAllowMucMember + "");
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_27, isChecked + "", 0);
    }

    /**
     * Sends the switch's checked state under "black_board". refreshSwitches shows the switch as
     * checked when the group's black board is not forbidden.
     */
    private void onBlackBoardChanged(CompoundButton compoundButton, boolean isChecked) {
        if (suppressListener)
            return;
        if (!currentUserCanManage)
            return;
        boolean forbiddenBlackBoard = blackBoardSwitch.isChecked();
        updateGroupSetting("black_board", forbiddenBlackBoard + "");
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_18, isChecked + "", 0);
    }

    /**
     * Sends the new checked state directly, without reading the switch again.
     */
    private void onAllowSendCardChanged(CompoundButton compoundButton, boolean isChecked) {
        if (suppressListener) return;
        if (!currentUserCanManage)
            return;
        updateGroupSetting("group_allow_send_card", isChecked + "");
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_16, isChecked + "", 0);
    }

    /**
     * Not inverted: checked allows the group to be found by its id.
     */
    private void onSearchByAkeyChanged(CompoundButton compoundButton, boolean isChecked) {
        if (suppressListener)
            return;
        if (!currentUserCanManage)
            return;

        boolean isAllowSearchById = searchByAkeySwitch.isChecked();
        updateGroupSetting("akeyidsearchswitch", isAllowSearchById + "");
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_20, isChecked + "", 0);
    }

    /**
     * Like the others it goes through updateGroupSetting, but it writes no app-action log entry.
     */
    private void onPublicGroupChanged(CompoundButton compoundButton, boolean isChecked) {
        if (suppressListener) return;
        if (!currentUserCanManage) return;
        boolean isWebPublic = publicGroupSwitch.isChecked();
        updateGroupSetting("public_group", isWebPublic + "");
    }


    /**
     * Must run after setContentView, since it looks up views. It ends the activity early when the
     * group cannot be resolved.
     */
    private void init() {
        // Registered before the group check, so even an activity that finishes here is
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);

        String intentGroupname = getIntent().getStringExtra("aim_group");
        // The extra holds a group name. It is first mapped to a simple name, then to the Group
        // held by GroupManager.
        group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(intentGroupname));
        if (group != null) {
            currentUserCanManage = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
            currentUserIsOwner = group.isOwner(AppConfigManager.getInstance().getUsername());
            // An existing session's id is preferred; the derived id is only a fallback when no
            // session is open for this group.
            AKSessionBean bean = SessionManager.getInstance().getAKSession(intentGroupname);
            if (bean != null) sessionId = bean.getSessionId();
            else {
                String username = AppConfigManager.getInstance().getUsername();
                sessionId = SessionUtils.getSessionIdByName(group.getSimpleName(), username);
            }
        } else {
            Log.w(TAG, "group is null");
            finish();
            return;
        }

        backView = (TextView) findViewById(R.id.back);
        backView.setOnClickListener(v -> onBackClicked(v));

        onlyOwnerVoiceSwitch = (AKSwitchBtn) findViewById(R.id.groupchat_msg_banned_toggle_btn);
        blackBoardSwitch = (AKSwitchBtn) findViewById(R.id.groupchat_msg_black_board_toggle_btn);
        searchByAkeySwitch = (AKSwitchBtn) findViewById(R.id.allow_search_by_akey_id);
        publicGroupSwitch = (AKSwitchBtn) findViewById(R.id.groupchat_public_group_toggle_btn);
        joinDirectSwitch = (AKSwitchBtn) findViewById(R.id.tb_join_direct);
        groupInfoProhibitedSwitch = (AKSwitchBtn) findViewById(R.id.groupchat_info_prohibited);
        nicknameProhibitedSwitch = (AKSwitchBtn) findViewById(R.id.groupchat_nickname_prohibited);
        allowMembersVoteSwitch = (AKSwitchBtn) findViewById(R.id.tb_allow_members_vote);
        forbiddenCheckMemInfoSwitch = (AKSwitchBtn) findViewById(R.id.tbForbiddenCheckMemInfo);
        forbiddenCheckMemInfoLayout = findViewById(R.id.llForbiddenCheckGroupMemInfo);
        // Forced visible here. The ProhibitFlagHolder handler may hide it again for members
        // without rights.
        forbiddenCheckMemInfoLayout.setVisibility(View.VISIBLE);
        memberHideSwitch = (AKSwitchBtn) findViewById(R.id.switch_btn_mem_hide);
        leaveGroupRemindSwitch = (AKSwitchBtn) findViewById(R.id.switch_btn_leave_group_remind);
        remoteDestroySwitch = (AKSwitchBtn) findViewById(R.id.tb_allow_remote_destroy);
        burnSwitch = (AKSwitchBtn) findViewById(R.id.tbBurn);
        forbiddenBurnLayout = findViewById(R.id.llForbiddenBurn);
        publicGroupLayout = findViewById(R.id.public_group_layout);
        // Runs only after publicGroupLayout is bound, because the method skips the update while
        // that view is null.
        updateGroupInfoVisibility();
        if (group != null) {
            onlyOwnerVoiceSwitch.setOnCheckedChangeListener((b, isChecked) -> onOnlyOwnerVoiceChanged(b, isChecked));
            // The black board and send-card switches get their first state before their listeners
            // are attached. The rest wait for refreshSwitches in onResume.
            blackBoardSwitch.setCheckedImmediatelyNoEvent(!group.isForbiddenBlackBoard());
            blackBoardSwitch.setOnCheckedChangeListener((b, isChecked) -> onBlackBoardChanged(b, isChecked));

            // This is the only place that binds allowSendCardSwitch. refreshSwitches and the
            // handlers below depend on it being set.
            allowSendCardSwitch = findViewById(R.id.tbCard);
            Log.d(TAG, "value is " + group.isAllowSendCard());
            allowSendCardSwitch.setCheckedImmediatelyNoEvent(group.isAllowSendCard());
            allowSendCardSwitch.setOnCheckedChangeListener((b, isChecked) -> onAllowSendCardChanged(b, isChecked));
            searchByAkeySwitch.setOnCheckedChangeListener((b, isChecked) -> onSearchByAkeyChanged(b, isChecked));
            publicGroupSwitch.setOnCheckedChangeListener((b, isChecked) -> onPublicGroupChanged(b, isChecked));
            joinDirectSwitch.setOnCheckedChangeListener((b, isChecked) -> onJoinDirectChanged(b, isChecked));
            forbiddenCheckMemInfoSwitch.setOnCheckedChangeListener((b, isChecked) -> onForbiddenCheckMemInfoChanged(b, isChecked));
            groupInfoProhibitedSwitch.setOnCheckedChangeListener((b, isChecked) -> onGroupInfoProhibitedChanged(b, isChecked));
            nicknameProhibitedSwitch.setOnCheckedChangeListener((b, isChecked) -> onNicknameProhibitedChanged(b, isChecked));
            allowMembersVoteSwitch.setOnCheckedChangeListener((b, isChecked) -> onAllowMembersVoteChanged(b, isChecked));
            memberHideSwitch.setOnCheckedChangeListener((b, isChecked) -> onMemberHideChanged(b, isChecked));
            leaveGroupRemindSwitch.setOnCheckedChangeListener((b, isChecked) -> onLeaveGroupRemindChanged(b, isChecked));
            remoteDestroySwitch.setOnCheckedChangeListener((b, isChecked) -> onRemoteDestroyChanged(b, isChecked));
            burnSwitch.setOnCheckedChangeListener((b, isChecked) -> onBurnChanged(b, isChecked));
        }

        // The burn row is hidden when the app lacks the feature. A later SupportFlagHolder event
        // can show it again.
        if (!AppConfigManager.getInstance().isSupportBurnFeature())
            forbiddenBurnLayout.setVisibility(View.GONE);

        // Members without rights get the group's prohibited flag sent as an event. Its handler
        // decides which rows stay visible.
        if (!currentUserCanManage)
            EventBusHelper.sendEvent(new ProhibitFlagHolder(group.isProhibitedGroupInfo()));

        signGroupLayout = findViewById(R.id.sign_group_layout);
        signStatusText = (TextView) findViewById(R.id.group_sign_status);
        updateSignStatus(group.isOpenOfSign());
        signGroupLayout.setOnClickListener(v -> onSignClicked(v));
        // The sign-in row is shown to the owner only. refreshSwitches repeats this check on every
        // refresh.
        if (currentUserIsOwner)
            signGroupLayout.setVisibility(View.VISIBLE);
        else
            signGroupLayout.setVisibility(View.GONE);

        speakFrequencyLayout = findViewById(R.id.set_group_speak_layout);
        speakSizeLayout = findViewById(R.id.set_group_speak_size_layout);
        speakLinesLayout = findViewById(R.id.set_group_speak_lines_layout);
        speakFrequencyText = (TextView) findViewById(R.id.group_speak_txt);

        speakFrequencyLayout.setOnClickListener(v -> onSpeakFrequencyClicked(v));

        visibleDayText = (TextView) findViewById(R.id.visible_day);
        visibleDayText.setOnClickListener(v -> onVisibleDayClicked(v));
        groupChatVisibleLayout = findViewById(R.id.group_chat_visible);

        // The listener is attached here. The switch's state and visibility come from
        // refreshSwitches.
        mucMemberSwitch = findViewById(R.id.switch_btn_muc_member);
        mucMemberSwitch.setOnCheckedChangeListener((b, isChecked) -> onMucMemberChanged(b, isChecked));
        mucMemberLayout = findViewById(R.id.ll_muc_member);

        // Needs visibleDayText and groupChatVisibleLayout, which are bound just above.
        updateChatLongTime();
    }

    /**
     * Not inverted: checked lets people join without approval.
     */
    private void onJoinDirectChanged(CompoundButton compoundButton, boolean isChecked) {
        if (suppressListener)
            return;
        if (!currentUserCanManage)
            return;
        boolean joinDirectCancelAudit = joinDirectSwitch.isChecked();
        updateGroupSetting("join_direct", joinDirectCancelAudit + "");
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_13, isChecked + "", 0);
    }

    /**
     * The switch shows "on" when member info may be viewed, so turning it off sends
     * forbidden_check_mem_info=true.
     */
    private void onForbiddenCheckMemInfoChanged(CompoundButton compoundButton, boolean isChecked) {
        if (suppressListener)
            return;
        if (!currentUserCanManage)
            return;
        boolean forbiddenCheckMemInfo = !forbiddenCheckMemInfoSwitch.isChecked();
        updateGroupSetting("forbidden_check_mem_info", forbiddenCheckMemInfo + "");
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_14, isChecked + "", 0);
    }

    /**
     * The switch shows "on" when group info is not prohibited, so turning it off sends
     * group_info_prohibited=true.
     */
    private void onGroupInfoProhibitedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (suppressListener)
            return;
        if (!currentUserCanManage)
            return;
        boolean prohibitedGroupInfo = !groupInfoProhibitedSwitch.isChecked();
        updateGroupSetting("group_info_prohibited", prohibitedGroupInfo + "");
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_21, prohibitedGroupInfo + "", 0);
    }

    /**
     * Inverted like the group-info switch. A suppressed call resets the flag, because the
     * ProhibitStateHolder handler calls setChecked, which reaches this listener.
     */
    private void onNicknameProhibitedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (suppressListener) {
            suppressListener = false;
            return;
        }
        if (!currentUserCanManage)
            return;
        boolean prohibitedNickname = !nicknameProhibitedSwitch.isChecked();
        updateGroupSetting("group_nickname_prohibited", prohibitedNickname + "");
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_22, prohibitedNickname + "", 0);
    }

    /**
     * Passed as a method reference to runOnUiThread from the async alias handler, so the dialog is
     * closed on the UI thread.
     */
    private void dismissLoading() {
        getIBaseActivity().dismissPGDialog();
    }

    /**
     * Codes 0 to 3 each map to a label. Any other value shows an empty text.
     */
    private void updateSpeakFrequencyText() {
        int speakFrequency = group.getSpeakFrenquency();
        String display = "";
        switch (speakFrequency) {
            case 0:
                display = ResourceUtils.getString(context, R.string.group_speak_no);
                break;
            case 1:
                display = ResourceUtils.getString(context, R.string.group_speak_ten);
                break;
            case 2:
                display = ResourceUtils.getString(context, R.string.group_speak_five);
                break;
            case 3:
                display = ResourceUtils.getString(context, R.string.no_limit);
                break;
            default:
                display = "";
                break;
        }
        speakFrequencyText.setText(display);
    }

    /**
     * Reads the group's visible chat period from the app config. The row is hidden when there is
     * nothing to show or when the text contains the "no limit" label.
     */
    private void updateChatLongTime() {
        String chatLongTime = AppConfigManager.getInstance().getChatLongTime(false, true, group);
        // No shown branch sets the row back to visible, so once it is hidden it stays hidden while
        // the activity lives.
        if (TextUtils.isEmpty(chatLongTime) || chatLongTime.contains(ResourceUtils.getString(context, R.string.group_speak_no)))
            // 不显示这
            groupChatVisibleLayout.setVisibility(View.GONE);
        visibleDayText.setText(chatLongTime);
    }

    /**
     * The audio-call member row appears only when VoIP is supported globally and the caller asks
     * for it.
     */
    private void updateMucVisibility(boolean isVisible) {
        mucMemberLayout.setVisibility(AppConfigManager.getInstance().isGlobalSupportVoip() && isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The public-group row is hidden when addresses are not shown at all, or when the group
     * prohibits group info.
     */
    private void updateGroupInfoVisibility() {
        boolean isHide = !AppConfigManager.getInstance().isShowAddress();
        if (group != null && !isHide) {
            isHide = group.isProhibitedGroupInfo();
        }
        if (publicGroupLayout != null) {
            publicGroupLayout.setVisibility(isHide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Sends one setting to the server. When the server is off or the update fails, the switch tied
     * to the key is put back, and the inverted keys are undone with the raw value.
     */
    private void updateGroupSetting(final String key, final String value) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            if (!"subject".equals(key) && !"news".equals(key)) {
                // Each key is reversed to the state it had before the toggle. For example, turning
                // memberHide off sent "true", and setChecked(true) turns it on again. Turning
                // join_direct on sent "true", and setChecked(!true) turns it off again.
                if ("only_owner_voice".equals(key)) {
                    onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                } else if ("akeyidsearchswitch".equals(key)) {
                    searchByAkeySwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                } else if ("public_group".equals(key)) {
                    publicGroupSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                } else if ("black_board".equals(key)) {
                    blackBoardSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                } else if ("join_direct".equals(key)) {
                    joinDirectSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                } else if ("remoteDestroyAllowed".equals(key)) {
                    remoteDestroySwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                } else if ("memberHide".equals(key)) {
                    memberHideSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                } else if ("forbidden_check_mem_info".equals(key)) {
                    forbiddenCheckMemInfoSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                } else if ("forbidden_burn".equals(key)) {
                    burnSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                } else if ("group_info_prohibited".equals(key)) {
                    groupInfoProhibitedSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                } else if ("group_info_allow_members_vote".equals(key)) {
                    allowMembersVoteSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                } else if ("group_nickname_prohibited".equals(key)) {
                    nicknameProhibitedSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                } else if ("leave_group_remind".equals(key)) {
                    leaveGroupRemindSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                } else if ("group_allow_send_card".equals(key)) {
                    allowSendCardSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                } else if ("allow_group_muc".equals(key)) {
                    mucMemberSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                }
            }
            // In off-server mode nothing is sent; the dialog explains why and the method returns.
            AkeyChatUtils.showServerOffDialog(GroupPermissionActivity.this);
            return;
        }

        // The progress text depends on the key. For example, "black_board" gets its own message,
        // while most other switch keys share the generic "changing group" text.
        String message = "subject".equals(key) ? ResourceUtils.getString(context, R.string.updateing_group) :
                "news".equals(key) ? ResourceUtils.getString(context, R.string.updateing_group_description) :
                        "akeyid".equals(key) ? ResourceUtils.getString(context, R.string.setting_akey_id) :
                                "screenshot_punish".equals(key) ? ResourceUtils.getString(context, R.string.setting_screenshot_punish) :
                                        "black_board".equals(key) ? ResourceUtils.getString(context, R.string.setting_group_black_board) :
                                                ResourceUtils.getString(context, R.string.changeing_group);
        // Shown before the request. onComplete, onError and the ErrorEvent handler close it.
        getIBaseActivity().showPGDialog(null, message, true);

        GroupManager groupManager = GroupManager.getInstance();
        // Keys and values travel as parallel one-item arrays. The request runs on IO, and its
        // callbacks run on the main thread.
        groupManager.updateGroupInfoToServerWithRx(group, new String[]{key}, new String[]{value})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<String>() {
                    @Override
                    public void onComplete() {
                        getIBaseActivity().dismissPGDialog();
                        Log.i(TAG, "update group info finish");
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Log.w(TAG, "update group info error");
                        getIBaseActivity().dismissPGDialog();
                        // Reuses onNext with null, so a failed request shows "modify failed" and
                        // puts the switch back the same way a rejected one does.
                        onNext(null);
                    }

                    @Override
                    public void onNext(String result) {
                        // Only the literal "success" counts as success. The text "failed" or null
                        // shows the generic failure message, and any other text is shown to the
                        // user as it is.
                        if (!"success".equals(result)) {
                            getIBaseActivity().showToast(result == null || "failed".equals(result) ? ResourceUtils.getString(GroupPermissionActivity.this.context, R.string.modify_failed) : result);
                            // Name and description updates have no switch to put back, so only a
                            // toast is shown for them.
                            if (!"subject".equals(key) && !"news".equals(key)) {
                                if ("only_owner_voice".equals(key)) {
                                    onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                                } else if ("akeyidsearchswitch".equals(key)) {
                                    searchByAkeySwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                                } else if ("public_group".equals(key)) {
                                    publicGroupSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                                } else if ("black_board".equals(key)) {
                                    blackBoardSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                                } else if ("join_direct".equals(key)) {
                                    joinDirectSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                                } else if ("remoteDestroyAllowed".equals(key)) {
                                    remoteDestroySwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                                } else if ("memberHide".equals(key)) {
                                    memberHideSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                                } else if ("forbidden_check_mem_info".equals(key)) {
                                    forbiddenCheckMemInfoSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                                } else if ("forbidden_burn".equals(key)) {
                                    burnSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                                } else if ("group_info_prohibited".equals(key)) {
                                    groupInfoProhibitedSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                                } else if ("group_info_allow_members_vote".equals(key)) {
                                    allowMembersVoteSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                                } else if ("group_nickname_prohibited".equals(key)) {
                                    nicknameProhibitedSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                                } else if ("leave_group_remind".equals(key)) {
                                    leaveGroupRemindSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                                } else if ("group_allow_send_card".equals(key)) {
                                    allowSendCardSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                                } else if ("allow_group_muc".equals(key)) {
                                    mucMemberSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                                }
                            }
                        } else {
                            getIBaseActivity().showToast(ResourceUtils.getString(GroupPermissionActivity.this.context, R.string.modify_success));
                        }

                    }
                });
    }

    /**
     * Any non-OK result ends the photo flow. Each request code then handles its own step: name,
     * description, photo pick, camera, crop or alias.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK != resultCode) {
            if (requestCode == REQEST_CODE_SELECT_PHOTO || requestCode == REQEST_CODE_CARAMA_RUESLT || REQEST_CODE_CROP_PHOTO == requestCode)
                AKApplication.isPickingPhoto = false;
            return;
        }
        if (REQEST_UPDATE_GROUP_NAME == requestCode) {
            String groupName = data.getStringExtra(GROUP_NAME_KEY);
            // A name equal to the current one is not sent to the server.
            if (group.getNickName().equals(groupName))
                return;
            updateGroupSetting("subject", groupName);
        } else if (REQEST_UPDATE_GROUP_DES == requestCode) {
            String groupDescription = data.getStringExtra(GROUP_DESCRIPTION_KEY);
            // The null check on the current description lets a first description always be sent.
            if (null != group.getNews() && group.getNews().equals(groupDescription))
                return;
            updateGroupSetting("news", groupDescription);
        } else if (REQEST_CODE_SELECT_PHOTO == requestCode) {
            if (null != data) {
                Uri data2 = data.getData();
                if (null == data2) {
                    Log.e(TAG, "uri is null");
                    return;
                }
                // When the picked URI maps to a real file path, it is rebuilt as a FileProvider
                // URI before cropping; otherwise the original URI is used.
                String path = FileUtil.getPath(this, data2);
                if (!TextUtils.isEmpty(path))
                    data2 = AkeyChatUtils.getUriByFileProvider(this, new File(path));
                cropAvatar(data2);
            }
        } else if (REQEST_CODE_CARAMA_RUESLT == requestCode) {
            // The camera writes to the app's configured temp picture, which is passed to the crop
            // step through a FileProvider URI.
            tempPicFile = new File(AppConfigManager.getInstance().getTempPic());
            cropAvatar(AkeyChatUtils.getUriByFileProvider(this, tempPicFile));
        } else if (REQEST_CODE_CROP_PHOTO == requestCode) {
            // The photo flow ends here whatever happens next, so the flag is cleared before the
            // connection check.
            AKApplication.isPickingPhoto = false;
            // Without a working XMPP connection, only a failure toast is shown and the crop output
            // is left unused.
            if (!XMPPConnectionManager.Companion.getInstance().isEffective()) {
                Toast.makeText(context, ResourceUtils.getString(context, R.string.update_avatar_fail), Toast.LENGTH_SHORT).show();
            } else if (null != data) {
                // When the "FLAG" extra is set, a built-in icon was picked and its path comes from
                // the "data" extra instead of the crop output.
                boolean isDefaultIcon = data.getBooleanExtra("FLAG", false);
                String savePath;
                Uri un = null;
                if (isDefaultIcon) {
                    savePath = data.getStringExtra("data");
                    Log.i(TAG, "avatarUrl path:" + savePath);
                } else {
                    // Mirrors cropAvatar's choice of output location. Above Android P, the result
                    // URI is used, or the crop file's URI when none is returned.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        savePath = FileUtil.getImagePickCropAndroidR();
                        un = data.getData();
                        if (null == un) {
                            un = Uri.fromFile(new File(FileUtil.getImagePickCropAndroidR()));
                        }
                    } else
                        savePath = AvatarPathUtils.generateGroupAvatarAbsolutePath(group.getSimpleName());
                }
                // A null URI makes saveAndUploadAvatar copy from the file path rather than through
                // the content resolver.
                saveAndUploadAvatar(savePath, un, isDefaultIcon);
            }
        } else if (REQEST_CODE_SET_GROUP_ALIAS == requestCode) {//设置群名片
            // The alias is posted as an event. onEventAsync in this class receives it and does the
            // network call off the main thread.
            String alias = data.getStringExtra(GROUP_ALIAS_KEY);
            if (group != null) {
                getIBaseActivity().showPGDialog(null, ResourceUtils.getString(context, R.string.setting_group_alias));
                EventBus.getDefault().post(new GroupAliasEvent(group.getSimpleName(), alias));
            }
        }
    }


    /**
     * The title and full-screen window features are requested before setContentView, which Android
     * requires for requestWindowFeature.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getIBaseActivity().requestFullScreenAndLayoutStable(true);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_permission);
        doNotRefreshTitle = true;
        init();

    }

    /**
     * Closes any progress dialog left open by a pending update before the window goes away, and
     * stops EventBus delivery.
     */
    @Override
    public void onDestroy() {
        getIBaseActivity().dismissPGDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on an EventBus background thread, because setGroupAlias waits for the server reply. The
     * dialog close is posted back to the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(GroupAliasEvent event) {

        String newAlias = event.alias;
        String simpleGroupId = event.simpleName;

        // Ignores alias events for other groups.
        if (this.group != null && this.group.getSimpleName().equals(simpleGroupId)) {
            MucRoomNicknameIQ iq = GroupManager.getInstance().setGroupAlias(this.group.getSimpleName(), newAlias);
            runOnUiThread(this::dismissLoading);
            if (null == iq) {
                Log.w(TAG, "iq ext is null");
                return;
            }

            String result = iq.getmResult();
            long newGroupCode = iq.getmGroupVersionCode();
            long listVersionCode = iq.getmListVersionCode();
            Log.i(TAG, "local g-ver-code:" + group.getmVersionCode() + ",remote-ver-code:" + newGroupCode + ",list-ver-code:" + listVersionCode + ",result:" + result);
            if ("success".equals(result)) {

                // On success, the current user's member entry takes the new nickname right away.
                group.getMemberByName(AppConfigManager.getInstance().getUsername()).setmNickname(newAlias);
                //同步群信息
                if (newGroupCode - 1 == group.getmVersionCode() && StringResUtils.dontNeedSyncAllGroup(GroupManager.getInstance().getGroupListVersionCode(), listVersionCode, 1)) {
                    group.setmVersionCode(newGroupCode);
                    GroupManager.getInstance().updateGroupMembersInfoInDB(group);
                    GroupManager.getInstance().updateGroupsListSyncInfo(listVersionCode);
                } else {
                    //拉取群信息
                    GroupManager.getInstance().syncGroupsListInfo(listVersionCode);
                }
            }

        }
    }

    /**
     * Closes the dialog and shows the copy message. When the pair names a chat, it opens that chat
     * and closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TypedPair event) {
        getIBaseActivity().dismissPGDialog();
        getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.copy_success_tips));
        if (!TextUtils.isEmpty(event.getWith())) {
            AkeyChatUtils.startChatActivity(this, event.getWith(), null, event.getType(), null);
            finish();
        }
    }

    /**
     * Wrapped in try because unregisterReceiver throws when the receiver was not registered, for
     * example when onResume finished early.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            unregisterReceiver(groupReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the screen if the group is missing or no longer exists. Otherwise it registers the
     * receiver and refreshes the switches and the frequency text.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (group == null) {
            Log.w(TAG, "object group is null");
            finish();
            return;
        }
        if (!GroupManager.getInstance().isGroupExist(group.getSimpleName())) {
            Log.w(TAG, " group is destroyed:" + group.getSimpleName());
            finish();
            return;
        }
        // REFRESH_GROUP_PERMISSION and REFRESH_GROUP_SETTING have no branch of their own in the
        // receiver; they only trigger refreshSwitches.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionRes.REFRESH_GROUP_PERMISSION);
        filter.addAction(ActionRes.REFRESH_GROUP_SETTING);
        filter.addAction(ActionRes.REFRESH_GROUP_INFO);
        filter.addAction(ActionRes.UNSTABLE_CALL_STATUS);
        AkeyChatUtils.registerNewReceiver(this, groupReceiver, filter);
        refreshSwitches();
        updateSpeakFrequencyText();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Redraws every switch from the group's current flags without firing listeners. It then
     * enables, disables or hides controls by role and by app support for group audio.
     */
    protected void refreshSwitches() {
        // Roles are read again on every refresh, so promotions and demotions are applied the next
        // time this runs.
        currentUserIsOwner = group.isOwner(AppConfigManager.getInstance().getUsername());
        currentUserCanManage = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
        // The only-owner-voice switch is inverted: it is checked when the group is not owner-only.
        // The same state is set again below.
        if (!group.isOnlyOwnerVoice())
            onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(true);
        else
            onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(false);

        if (group.getAllowSearchByAkeyId())
            searchByAkeySwitch.setCheckedImmediatelyNoEvent(true);
        else
            searchByAkeySwitch.setCheckedImmediatelyNoEvent(false);

        if (group.isPubilcGroup())
            publicGroupSwitch.setCheckedImmediatelyNoEvent(true);
        else
            publicGroupSwitch.setCheckedImmediatelyNoEvent(false);

        if (group.isAllowJoinDirect())
            joinDirectSwitch.setCheckedImmediatelyNoEvent(true);
        else
            joinDirectSwitch.setCheckedImmediatelyNoEvent(false);

        if (!group.isForbiddenCheckMemInfo())
            forbiddenCheckMemInfoSwitch.setCheckedImmediatelyNoEvent(true);
        else
            forbiddenCheckMemInfoSwitch.setCheckedImmediatelyNoEvent(false);
        // Burn, group info and nickname are shown inverted: checked means the action is allowed,
        // not forbidden.
        burnSwitch.setCheckedImmediatelyNoEvent(!group.isForbiddenBurn());
        allowSendCardSwitch.setCheckedImmediatelyNoEvent(group.isAllowSendCard());
        groupInfoProhibitedSwitch.setCheckedImmediatelyNoEvent(!group.isProhibitedGroupInfo());
        nicknameProhibitedSwitch.setCheckedImmediatelyNoEvent(!group.isProhibitedNickname());
        allowMembersVoteSwitch.setCheckedImmediatelyNoEvent(group.getAllowMembersVote());

        if (!group.isMemberHide())
            memberHideSwitch.setCheckedImmediatelyNoEvent(true);
        else
            memberHideSwitch.setCheckedImmediatelyNoEvent(false);

        if (group.isLeaveGroupRemind())
            leaveGroupRemindSwitch.setCheckedImmediatelyNoEvent(true);
        else
            leaveGroupRemindSwitch.setCheckedImmediatelyNoEvent(false);

        if (group.isAllowRemoteDestroy())
            remoteDestroySwitch.setCheckedImmediatelyNoEvent(true);
        else
            remoteDestroySwitch.setCheckedImmediatelyNoEvent(false);

        if (!group.isForbiddenBlackBoard())
            blackBoardSwitch.setCheckedImmediatelyNoEvent(true);
        else
            blackBoardSwitch.setCheckedImmediatelyNoEvent(false);


        // Owners and managers get every switch enabled and the audio-call row. The sign-in row is
        // still limited to the owner.
        if (currentUserCanManage) {
            onlyOwnerVoiceSwitch.setEnabled(true);
            if (group.isOwner(AppConfigManager.getInstance().getUsername()))
                signGroupLayout.setVisibility(View.VISIBLE);
            else
                signGroupLayout.setVisibility(View.GONE);

            searchByAkeySwitch.setEnabled(true);
            publicGroupSwitch.setEnabled(true);
            joinDirectSwitch.setEnabled(true);
            forbiddenCheckMemInfoSwitch.setEnabled(true);
            groupInfoProhibitedSwitch.setEnabled(true);
            nicknameProhibitedSwitch.setEnabled(true);
            allowMembersVoteSwitch.setEnabled(true);
            burnSwitch.setEnabled(true);
            allowSendCardSwitch.setEnabled(true);
            memberHideSwitch.setEnabled(true);
            leaveGroupRemindSwitch.setEnabled(true);
            remoteDestroySwitch.setEnabled(true);
            blackBoardSwitch.setEnabled(true);
            updateMucVisibility(true);
            mucMemberSwitch.setEnabled(true);
        } else {
            // Members see the audio-call row only while group audio calls are already on, and they
            // cannot change it.
            if (null != group)
                updateMucVisibility(group.isGroupMuc());
            mucMemberSwitch.setEnabled(false);
            onlyOwnerVoiceSwitch.setEnabled(false);
            searchByAkeySwitch.setEnabled(false);
            publicGroupSwitch.setEnabled(false);
            blackBoardSwitch.setEnabled(false);
            joinDirectSwitch.setEnabled(false);
            forbiddenCheckMemInfoSwitch.setEnabled(false);
            groupInfoProhibitedSwitch.setEnabled(false);
            nicknameProhibitedSwitch.setEnabled(false);
            allowMembersVoteSwitch.setEnabled(false);
            burnSwitch.setEnabled(false);
            allowSendCardSwitch.setEnabled(false);
            memberHideSwitch.setEnabled(false);
            leaveGroupRemindSwitch.setEnabled(false);
            remoteDestroySwitch.setEnabled(false);
            signGroupLayout.setVisibility(View.GONE);
        }
        // Group audio is hidden whenever the app config or AKCAppConfiguration disallows it,
        // overriding the role-based choice above.
        if (!AppConfigManager.getInstance().isCanMucAudio() || !AKCAppConfiguration.INSTANCE.canGroupMuc())
            updateMucVisibility(false);
        if (group != null) {
            Log.d(TAG, "audio banned status 3 :" + group.isOnlyOwnerVoice() + " " + group.isOnlyAudio());
            if (group.isOnlyOwnerVoice())
                onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(false);
            else
                onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(true);
        }
        // Speaking frequency, size and line limits are shown only to those who can manage the
        // group.
        if (currentUserCanManage) {
            speakFrequencyLayout.setVisibility(View.VISIBLE);
            speakSizeLayout.setVisibility(View.VISIBLE);
            speakLinesLayout.setVisibility(View.VISIBLE);
        } else {
            speakFrequencyLayout.setVisibility(View.GONE);
            speakSizeLayout.setVisibility(View.GONE);
            speakLinesLayout.setVisibility(View.GONE);
        }
        // The audio-call switch is not inverted: it is checked when group audio calls are on.
        mucMemberSwitch.setCheckedImmediatelyNoEvent(group.isGroupMuc());
    }

    /**
     * Only closes the progress dialog, for example one left open by a failed update elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ErrorEvent event) {
        getIBaseActivity().dismissPGDialog();
    }

    /**
     * Applies an id change for this group only. On success, the new id is stored in memory and in
     * the database.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupAkeyIdEvent event) {
        if (this.group != null && this.group.getSimpleName().equals(event.simpleName)) {
            if ("success".equals(event.result)) {
                group.setAkeyId(event.akeyId);
                GroupManager.getInstance().addGroupIntoRamAndDB(group);
                getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.group_akey_id_modify_success));
            } else {
                String result = event.result;
                // Uses the same rule as updateGroupSetting: null or "failed" gives the generic
                // failure message, and any other text is shown as it is.
                getIBaseActivity().showToast(result == null || "failed".equals(result) ? ResourceUtils.getString(context, R.string.modify_failed) : result);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatLongTimeEvent event) {
        updateChatLongTime();
    }

    /**
     * Redraws the switches whatever group the event names.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupRefreshEvent event) {
        refreshSwitches();
    }

    /**
     * Event types 1, 2 and 3 for this group close the screen. Other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupDismissEvent event) {
        if (group == null || event == null) return;
        int eventType = event.getmEventType();
        String groupName = event.getmGroupSimpleName();
        if (!group.getSimpleName().equals(groupName))
            return;
        switch (eventType) {
            case 1:
            case 3:
            case 2:
                finish();
                break;
        }
    }

    /**
     * The local variable hides the field. The switches refresh only for this group, but the
     * frequency text and chat period update for any group's change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupChangedEvent event) {
        Group group = event.group;
        if (group == null) return;
        if (group.getSimpleName().equals(this.group.getSimpleName()))
            refreshSwitches();
        updateSpeakFrequencyText();
        updateChatLongTime();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowAddressChangedEvent event) {
        updateGroupInfoVisibility();
    }

    /**
     * Prohibited info hides the member-facing rows, but managers always see them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProhibitFlagHolder event) {
        boolean isHide = event.getProhibit();
        int visibility = View.GONE;
        if (!isHide) {
            visibility = View.VISIBLE;
        }
        if (currentUserCanManage)
            visibility = View.VISIBLE;
        updateGroupInfoVisibility();
        findViewById(R.id.chat_msg_banned_layout).setVisibility(visibility);
        findViewById(R.id.ll_member_hide).setVisibility(visibility);
        findViewById(R.id.ll_group_info_enter).setVisibility(visibility);
        findViewById(R.id.ll_group_info_prohibited).setVisibility(visibility);
        findViewById(R.id.ll_group_nickname_prohibited).setVisibility(visibility);
        findViewById(R.id.llForbiddenCheckGroupMemInfo).setVisibility(visibility);
        findViewById(R.id.llForbiddenBurn).setVisibility(visibility);
        findViewById(R.id.chat_msg_black_board_layout).setVisibility(visibility);
        findViewById(R.id.ll_group_info_remote_burn).setVisibility(visibility);
        findViewById(R.id.ll_group_info_search_by_asid).setVisibility(visibility);
        findViewById(R.id.llAllowMembersVote).setVisibility(visibility);
        findViewById(R.id.ll_leave_group_remind).setVisibility(visibility);
        findViewById(R.id.llAllSendCard).setVisibility(visibility);

    }

    /**
     * The event's group counts as this one if it is the same object or has the same name. Its
     * reminder flag is then copied to the switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LevelGroupRemindEvent event) {
        Group group = event.getG();
        if (this.group != group && !this.group.getName().equals(group.getName())) {
            Log.w(TAG, "not this group");
            return;
        }
        leaveGroupRemindSwitch.setCheckedImmediatelyNoEvent(group.isLeaveGroupRemind());
    }

    /**
     * Only the chat visibility period is updated. The switches and role flags wait for the next
     * refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RoleChangedEvent event) {
        updateChatLongTime();
    }

    /**
     * setChecked fires the nickname listener, which sees the flag, resets it and returns, so no
     * server update is sent. The checked state is the inverse of the prohibit flag, as in
     * refreshSwitches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProhibitStateHolder event) {
        event.getProhibit();
        suppressListener = true;
        nicknameProhibitedSwitch.setChecked(!event.getProhibit());
        suppressListener = false;
    }

    /**
     * Same pattern as the nickname case: setChecked reaches the vote listener, which skips the
     * update because the flag is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AllowFlagHolder event) {
        suppressListener = true;
        allowMembersVoteSwitch.setChecked(event.getAllow());
        suppressListener = false;
    }

    /**
     * Shows or hides the burn row to match the support flag the event carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SupportFlagHolder event) {
        if (event.getSupport())
            forbiddenBurnLayout.setVisibility(View.VISIBLE);
        else
            forbiddenBurnLayout.setVisibility(View.GONE);
    }

    /**
     * Matches the group like the reminder handler, but reads the burn flag from this activity's
     * own group rather than from the event's.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupForbiddenBurnEvent event) {
        Group group = event.getG();
        if (this.group != group && !this.group.getName().equals(group.getName())) {
            Log.w(TAG, "not this group");
            return;
        }
        burnSwitch.setCheckedImmediatelyNoEvent(!this.group.isForbiddenBurn());
    }

    /**
     * Updates the sign-in label from the event's flag without reloading the group.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ToggleFlagEvent event) {
        updateSignStatus(event.getB());
    }

    /**
     * Copies the event group's send-card flag to its switch after the same identity-or-name match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupHolder event) {
        Group group = event.getG();
        if (this.group != group && !this.group.getName().equals(group.getName())) {
            Log.w(TAG, "not this group");
            return;
        }
        allowSendCardSwitch.setCheckedImmediatelyNoEvent(group.isAllowSendCard());
    }

    /**
     * Repeats refreshSwitches' audio-call row logic. When the app cannot do group audio the row is
     * hidden; otherwise managers get it enabled and members see it only while it is on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MucAudioChangedEvent event) {
        if (!AppConfigManager.getInstance().isCanMucAudio()) {
            updateMucVisibility(false);
            return;
        }
        if (currentUserCanManage) {
            updateMucVisibility(true);
            mucMemberSwitch.setEnabled(true);
        } else {
            if (null != group)
                updateMucVisibility(group.isGroupMuc());
            mucMemberSwitch.setEnabled(false);
        }
    }
}
