/*
 * Shows the user's privacy switches (message receipts, burn-after-read receipts, showing receipts,
 * being found by id or phone, showing the phone number, screenshot punishment) and sends each
 * change to the server. init fills every switch from AppConfigManager, UserManager or the user's
 * role without firing listeners, and only then attaches the listeners. A toggle changes local
 * state first and then syncs on a PropertySyncThread, SearchAsimIdTask or UserInfoUpdateTask;
 * PropertySyncThread and UserInfoUpdateTask put the switch back when the sync fails. EventBus
 * events and a security-mode broadcast refresh the switches and the title colors while the screen
 * is open.
 */
package ak.im.ui.activity.settings;

import ak.im.module.AppAction;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.PrivateInfoManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.UserManager;
import ak.im.task.SearchAsimIdTask;
import ak.im.ui.activity.SwipeBackActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import ak.view.AKSwitchBtn;
import ak.view.AKeyDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import app.ActionRes;
import carrot.chat.com.R;

import app.event.AkeyIdChangedEvent;
import app.event.OptionSetting;
import app.event.Placeholder;
import app.event.PhoneChangedEvent;
import app.event.RoleChangedEvent;
import app.event.SearchPhoneChangedEvent;
import app.event.TextValue;
import app.event.ToastEventFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrivacySettingActivity extends SwipeBackActivity {

    private SharedPreferences settingsPrefs;

    private AKSwitchBtn readReceiptsSwitch, destroyReceiptsSwitch, showReceiptsSwitch, searchAsimIdSwitch, showPhoneSwitch;
    private AKSwitchBtn searchPhoneSwitch;
    /**
     * Shared by several handlers and refreshReadReceiptsSwitch, each of which reloads it from
     * UserManager before use.
     */
    private User userMe;
    private LinearLayout showPhoneLayout;
    private TextView receiptsText, akeyIdText, searchAsimText, showPhoneText;
    private TextView searchPhoneText;
    /**
     * Dismissed in onDestroy when it has been set.
     */
    private AKeyDialog dialog = null;
    private AKSwitchBtn screenShotSwitch;
    private TextView titleBackView;

    /**
     * 恢复showReceiptsSwitch到以前的状态
     */
    private void restoreShowReceiptsSwitch() {
        // Sets the switch to the inverse of the stored show-receipts flag without firing its
        // listener, then reports that state to PrivateInfoManager under the same key that the
        // change handler uses.
        showReceiptsSwitch.setCheckedImmediatelyNoEvent(!AppConfigManager.getInstance().getPrivacyShowSwitch());
        PrivateInfoManager.Companion.getInstance().setPrivacySwitch(showReceiptsSwitch.isChecked(), "showReceiptsLabel");
    }

    /**
     * 当阅读回执被发生变更时的反应。
     */
    private void onShowReceiptsChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the switch rather than isChecked; both already hold the new value, because the
        // listener fires after the toggle.
        PrivateInfoManager.Companion.getInstance().setPrivacySwitch(showReceiptsSwitch.isChecked(), "showReceiptsLabel");
        SettingsCallback call = () -> {
            //如果修改失败，恢复到以前的状态
            restoreShowReceiptsSwitch();
        };
        // The rollback lambda runs only if the server answer is anything other than "success".
        new PropertySyncThread(call, "showReceiptsLabel").start();
    }

    /**
     * 同步user的变化到服务器
     */
    public class PropertySyncThread extends Thread {
        private String propertyKey;

        public PropertySyncThread(SettingsCallback c, String key) {
            callback = c;
            propertyKey = key;
        }

        @Override
        public void run() {
            // A null key skips the server call, so result stays null, no toast is sent, and the
            // callback still runs.
            super.run();
            String result = null;
            if (propertyKey != null) {
                result = UserManager.getInstance().setMyPropertiesToServer(propertyKey);
                // Success ends the thread right here, so the callback is skipped and the
                // optimistic local change stays.
                if ("success".equals(result)) {
                    return;
                }
            }

            // An empty or null result gives no toast, but the rollback below still runs.
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = null;
                try {
                    // A reply that isn't JSON leaves jsonObject null, and the raw text is then
                    // shown as the toast.
                    jsonObject = JSON.parseObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Parsed JSON is shown only through its "description" field; JSON without a
                // non-empty description shows no toast.
                if (jsonObject != null) {
                    String description = jsonObject.getString("description");
                    if (!TextUtils.isEmpty(description)) {
                        EventBusHelper.sendEvent(new ToastEventFactory(description));
                    }
                } else {
                    EventBusHelper.sendEvent(new ToastEventFactory(result));
                }
            }
            // The callback changes switch views, so it is posted to the UI thread instead of
            // running on this worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.doSomething();
                }
            });
        }

        /**
         * Set in the constructor; the rollback action to run after any non-success result.
         */
        private SettingsCallback callback;
    }

    /**
     * 当需要恢复destroyReceiptsSwitch到以前的状态
     */
    private void restoreDestroyReceiptsSwitch() {
        destroyReceiptsSwitch.setCheckedImmediatelyNoEvent(!AppConfigManager.getInstance().getPrivacyDestroySwitch());
        PrivateInfoManager.Companion.getInstance().setPrivacySwitch(destroyReceiptsSwitch.isChecked(), "sendDestroyReceipts");
    }

    /**
     * 当阅读回执被发生变更时的反应。
     */
    private void onDestroyReceiptsChanged(CompoundButton buttonView, boolean isChecked) {
        // The local privacy state changes before the server replies, and
        // restoreDestroyReceiptsSwitch undoes it if the sync fails.
        PrivateInfoManager.Companion.getInstance().setPrivacySwitch(isChecked, "sendDestroyReceipts");
        SettingsCallback call = () -> {
            //如果修改失败，恢复到以前的状态
            restoreDestroyReceiptsSwitch();
        };
        new PropertySyncThread(call, "sendDestroyReceipts").start();
    }


    /**
     * 恢复readRecepitsSwitch到以前的状态
     */
    private void restoreReadReceiptsSwitch() {
        // Same rollback pattern as the other restore methods: the inverse of the stored flag, set
        // without an event, and then written back to PrivateInfoManager.
        readReceiptsSwitch.setCheckedImmediatelyNoEvent(!AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch());
        PrivateInfoManager.Companion.getInstance().setPrivacySwitch(readReceiptsSwitch.isChecked(), "sendRecvReadReceipts");
    }


    /**
     * 当阅读回执被发生变更时的反应。
     */
    private void onReadReceiptsChanged(CompoundButton buttonView, boolean isChecked) {
        // The key passed here must match the one given to PropertySyncThread below, so that the
        // local flag and the synced property stay paired.
        PrivateInfoManager.Companion.getInstance().setPrivacySwitch(isChecked, "sendRecvReadReceipts");
        SettingsCallback call = () -> {
            //如果修改失败，恢复到以前的状态
            restoreReadReceiptsSwitch();
        };
        new PropertySyncThread(call, "sendRecvReadReceipts").start();
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * 当搜索asim号状态发生变更的反应。
     */
    private void onSearchAsimIdChanged(CompoundButton buttonView, boolean isChecked) {
        // Maps the switch to the "on"/"off" strings that SearchAsimIdTask takes; the false flag
        // selects search by id.
        String state = searchAsimIdSwitch.isChecked() ? "on" : "off";
        SearchAsimIdTask searchAsimIdTask = new SearchAsimIdTask(UserManager.getInstance().getUserMe().getJID(), state, false, context);
        // Hands the switch to the task so that the task can work with the button that started it.
        searchAsimIdTask.setCurrBtn(searchAsimIdSwitch);
        searchAsimIdTask.execute();
    }

    /**
     * 当搜索手机号状态发生变更的反应
     */
    private void onSearchPhoneChanged(CompoundButton buttonView, boolean isChecked) {
        String state = searchPhoneSwitch.isChecked() ? "on" : "off";
        // Same task class as for the id search, with the flag set to true to select search by
        // phone number.
        SearchAsimIdTask searchUserByPhoneTask = new SearchAsimIdTask(UserManager.getInstance().getUserMe().getJID(), state, true, context);
        searchUserByPhoneTask.setCurrBtn(searchPhoneSwitch);
        searchUserByPhoneTask.execute();
        // Logs the new phone-search state as the text "true" or "false".
        AkeyChatUtils.logNormalAppAction(false, "", AppAction.APP_ACTION_41, "" + isChecked, 0L);
    }

    private void onShowPhoneChanged(CompoundButton buttonView, boolean isChecked) {
        //处于离线状态的服务器下，不允许进行设置的变更
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        // Reloads the current user so the change is written onto the latest User object.
        userMe = UserManager.getInstance().getUserMe();
        if (showPhoneSwitch.isChecked()) {
            //在手机号开关问题上只用ture和false两种做为传递数据。
            userMe.setShowPhoneNumber("true");
        } else {
            userMe.setShowPhoneNumber("false");
        }
        // When the user isn't allowed to choose, only the local User object changes; nothing is
        // sent or logged.
        if (AppConfigManager.getInstance().isAllowShowNumberToFriendByUser()) {
            // Update type 1 sends the phone-visibility field; on failure the task flips both the
            // field and the switch back.
            new UserInfoUpdateTask(userMe, 1).execute("update.info");
            AkeyChatUtils.logNormalAppAction(false, "", AppAction.APP_ACTION_40, "" + showPhoneSwitch.isChecked(), 0L);
        }

    }

    private void onScreenShotChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes the current user in place before the server call; UserInfoUpdateTask reverses it
        // if the call fails.
        User userMeInfo = UserManager.getInstance().getUserMe();
        if (screenShotSwitch.isChecked()) {
            userMeInfo.setScreenShotPunish(true);
        } else {
            userMeInfo.setScreenShotPunish(false);
        }
        // Update type 2 sends the screenshot-punish field.
        new UserInfoUpdateTask(userMeInfo, 2).execute("update.info");
        AkeyChatUtils.logNormalAppAction(false, "", AppAction.APP_ACTION_42, "" + userMeInfo.isScreenShotPunish(), 0L);
    }

    /**
     * 初始化界面
     */
    private void init() {
        TextView tv = (TextView) findViewById(R.id.title_by_oem);
        tv.setText(AppConfigManager.isAsim() ? R.string.add_asim_me : R.string.add_count_me);
        settingsPrefs = getSharedPreferences("asim_im_settings_pref", MODE_PRIVATE);
        titleBackView = (TextView) findViewById(R.id.tv_title_back);
        titleBackView.setOnClickListener(this::onBackClicked);
        searchAsimText = (TextView) findViewById(R.id.search_asim_btn_me_box);
        akeyIdText = (TextView) findViewById(R.id.content);

        // akeyIdText and searchAsimText must be found before this call, because refreshAkeyIdState
        // writes to both.
        refreshAkeyIdState();
        readReceiptsSwitch = (AKSwitchBtn) findViewById(R.id.common_msg_recepits_toggle_btn);
        receiptsText = (TextView) findViewById(R.id.txtMsg);
        // receiptsText is looked up first because the refresh sets its color; the listener is
        // attached afterwards so the first state set here does not trigger a server sync.
        refreshReadReceiptsSwitch();
        readReceiptsSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                onReadReceiptsChanged(buttonView, isChecked)
        );
        destroyReceiptsSwitch = (AKSwitchBtn) findViewById(R.id.read_burn_msg_recepits_toggle_btn);
        // Set without an event before the listener is attached; attaching it first would start a
        // PropertySyncThread on every screen open.
        destroyReceiptsSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().getPrivacyDestroySwitch());

        destroyReceiptsSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                onDestroyReceiptsChanged(buttonView, isChecked)
        );
        showReceiptsSwitch = (AKSwitchBtn) findViewById(R.id.show_recepits_toggle_btn);
        showReceiptsSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().getPrivacyShowSwitch());
        showReceiptsSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                onShowReceiptsChanged(buttonView, isChecked)
        );
        showPhoneLayout = (LinearLayout) findViewById(R.id.show_phone_switch_layout);
        showPhoneSwitch = (AKSwitchBtn) findViewById(R.id.show_phone_switch_btn);
        showPhoneText = (TextView) findViewById(R.id.show_phone_switch_txt);
        searchPhoneText = (TextView) findViewById(R.id.search_user_phone_txt);
        // Needs showPhoneSwitch and showPhoneText to be found already, since it sets the check
        // state, enabled state and text color.
        refreshShowPhoneSwitch();

        showPhoneSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onShowPhoneChanged(buttonView, isChecked));
        searchAsimIdSwitch = (AKSwitchBtn) findViewById(R.id.search_asim_btn_me);
        searchAsimIdSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().getSearchAsimId());

        searchAsimIdSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSearchAsimIdChanged(buttonView, isChecked));

        searchPhoneSwitch = (AKSwitchBtn) findViewById(R.id.search_phone_btn_me);
        // Like the show-phone refresh: checked state, enabled state and label color come from two
        // configuration flags.
        refreshSearchPhoneSwitch();

        searchPhoneSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSearchPhoneChanged(buttonView, isChecked));
        screenShotSwitch = (AKSwitchBtn) findViewById(R.id.signalchat_screenshot_toggle_btn);
        // Screenshot punishment is read from the user object, not from AppConfigManager like the
        // receipt switches.
        screenShotSwitch.setCheckedImmediatelyNoEvent(UserManager.getInstance().getUserMe().isScreenShotPunish());
        screenShotSwitch.setOnCheckedChangeListener(this::onScreenShotChanged);


        findViewById(R.id.msgReceipts).setVisibility(View.VISIBLE);
        View ll_screen_punish = findViewById(R.id.llScreenPunish);
        // The screenshot-punish row is visible only when isOldServer returns true for
        // SCREEN_PUNISH_SERVER_VERSION, and hidden otherwise.
        if (AppConfigManager.getInstance().isOldServer(ActionRes.SCREEN_PUNISH_SERVER_VERSION)) {
            ll_screen_punish.setVisibility(View.VISIBLE);
        } else {
            ll_screen_punish.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新显示阅读回执的状态
     */
    private void refreshReadReceiptsSwitch() {
        userMe = UserManager.getInstance().getUserMe();
        // The role comes from the user's role id; it decides whether read receipts may be turned
        // off at all.
        Role roleObject = RoleManager.getInstance().getRoleById(userMe.getUser_role_id());
        if (roleObject != null) {
            Log.d("SettingsActivity", "switch is " + roleObject.isAllow_close_receipt());
            // A role that allows closing receipts shows the stored preference and lets the user
            // change it.
            if (roleObject.isAllow_close_receipt()) {
                readReceiptsSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch());
                readReceiptsSwitch.setEnabled(true);
            } else {
                // Otherwise receipts are forced on and the switch is locked, so the user can't
                // turn them off.
                readReceiptsSwitch.setCheckedImmediatelyNoEvent(true);
                readReceiptsSwitch.setEnabled(false);
            }
        } else {
            // With no role found, the switch keeps whatever state and enabled flag it already had;
            // only the text color below is updated.
            Log.d("SettingsActivity", "role is null ,id is " + userMe.getUser_role_id());
        }
        //根据switch的状态设施显示字体的颜色
        if (readReceiptsSwitch.isEnabled()) {
            receiptsText.setTextColor(getResources().getColor(R.color.darkgray));
        } else {
            receiptsText.setTextColor(getResources().getColor(R.color.grey));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_settings);
        // Registered here and unregistered in onDestroy, so the @Subscribe handlers stay active
        // even while the activity is paused.
        EventBusHelper.register(this);
        init();
        setupExtra();
    }

    @Override
    public void onDestroy() {
        // Closes any dialog that is still open so it doesn't outlive the activity.
        if (dialog != null)
            dialog.dismiss();
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhoneChangedEvent event) {
        refreshShowPhoneSwitch();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; each pause must follow a resume that registered
        // the receiver.
        unregisterReceiver(actionReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ActionRes.ACTION_SECURITY_MODE_CHANGED);
        // Registered on each resume and removed on each pause, so security-mode broadcasts are
        // handled only while the screen is in front.
        AkeyChatUtils.registerNewReceiver(this, actionReceiver, intentFilter);//注册广播监听器
        // Reapplied on each resume because the security mode may have changed while the receiver
        // was not registered.
        applyTitleTheme();
    }

    private void applyTitleTheme() {
        View ll = findViewById(R.id.main_head);
        // Security mode and normal mode use different header colors and back-button selectors.
        if (AKeyManager.isSecurity()) {
            ll.setBackgroundColor(getResources().getColor(R.color.sec_title_unpress));
            titleBackView.setBackgroundResource(R.drawable.sec_title_selector);
        } else {
            ll.setBackgroundColor(getResources().getColor(R.color.unsec_title_unpress));
            titleBackView.setBackgroundResource(R.drawable.unsec_title_selector);
        }
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the security-mode action is handled; other actions are ignored.
            if (ActionRes.ACTION_SECURITY_MODE_CHANGED.equals(action)) {
                applyTitleTheme();
            }
        }
    };
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AkeyIdChangedEvent event) {
        refreshAkeyIdState();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RoleChangedEvent event) {
        Log.d("SettingsActivity", "role is changed,update the UI");
        refreshReadReceiptsSwitch();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchPhoneChangedEvent event) {
        refreshSearchPhoneSwitch();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OptionSetting settingEvent) {
        // Option codes 1 to 7 stand for read, burn, show-phone, show-receipts, id-search,
        // phone-search and screenshot switches; the states are set without events, so no sync is
        // started again; any other code is ignored.
        switch (settingEvent.getmOption()) {
            case 1:
                readReceiptsSwitch.setCheckedImmediatelyNoEvent(settingEvent.ismOptionState());
                break;
            case 2:
                destroyReceiptsSwitch.setCheckedImmediatelyNoEvent(settingEvent.ismOptionState());
                break;
            case 3:
                showPhoneSwitch.setCheckedImmediatelyNoEvent(settingEvent.ismOptionState());
                break;
            case 4:
                showReceiptsSwitch.setCheckedImmediatelyNoEvent(settingEvent.ismOptionState());
                break;
            case 5:
                searchAsimIdSwitch.setCheckedImmediatelyNoEvent(settingEvent.ismOptionState());
                break;
            case 6:
                searchPhoneSwitch.setCheckedImmediatelyNoEvent(settingEvent.ismOptionState());
                break;
            case 7:
                screenShotSwitch.setCheckedImmediatelyNoEvent(settingEvent.ismOptionState());
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Placeholder placeholder) {

    }

    /**
     * Called at the end of onCreate after init and does nothing here.
     */
    private void setupExtra() {
    }

    /**
     * Single-method callback that PropertySyncThread runs on the UI thread after a non-success
     * sync, used to roll back a switch.
     */
    public interface SettingsCallback {
        void doSomething();
    }

    public class UserInfoUpdateTask extends AsyncTask<String, Void, Boolean> {
        private static final String TAG = "SettingsActivity";

        private User user;
        /**
         * Only 1 and 2 send anything; any other value leaves the response null, so the task
         * reports failure.
         */
        private int updateType;//1 更新手机号显示 2 更新截屏惩罚

        public UserInfoUpdateTask(User user, int updateType) {
            this.user = user;
            this.updateType = updateType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Thread.currentThread().setName("update-user-me");
            Akeychat.UserPublicSetResponse responseBase = null;
            if (1 == updateType) {
                // Sends the user with a field selector of 16 for type 1, and 19 for type 2 below.
                responseBase = UserManager.getInstance().updateUserPublicInfo(user, 16, null);
            } else if (2 == updateType) {
                responseBase = UserManager.getInstance().updateUserPublicInfo(user, 19, null);
            }
            // A null response means failure; the user object is not stored, and onPostExecute
            // reverts the local change.
            if (null == responseBase) {
                Log.w(TAG, "set failed return");
                return false;
            } else {
                // On success the updated user becomes the current user in UserManager.
                UserManager.getInstance().setUserMe(user);
                Log.i(TAG, "user me :" + user.toString());
            }
            try {
                // Posts the first parameter ("update.info" from both callers) as a TextValue; an
                // exception while posting still counts as success.
                EventBus.getDefault().post(new TextValue(params[0]));
            } catch (Exception e) {
                return true;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On failure the change is reversed by inverting the current value: a user who turned
            // phone display on has it set back to "false" and the switch unchecked.
            if (!result) {
                getIBaseActivity().showToast(R.string.add_new_user_failure);
                if (1 == updateType) {
                    boolean showPhoneNumber = user.isShowPhoneNumber();
                    // The phone flag is stored as a string, so the inverted boolean is turned into
                    // "true" or "false" text.
                    user.setShowPhoneNumber("" + !showPhoneNumber);
                    showPhoneSwitch.setCheckedImmediatelyNoEvent(!showPhoneNumber);
                } else if (2 == updateType) {
                    boolean isScreenPunish = user.isScreenShotPunish();
                    user.setScreenShotPunish(!isScreenPunish);
                    screenShotSwitch.setCheckedImmediatelyNoEvent(!isScreenPunish);
                }
            } else {
                Log.w(TAG, "other br,type:" + updateType);
            }
        }
    }


    private void refreshShowPhoneSwitch() {
        // Two flags decide the switch: whether the system shows numbers to friends, and whether
        // the user may change that.
        boolean showNumberToFriend = AppConfigManager.getInstance().isShowNumberToFriendBySystem();
        boolean allowShowNumberToFriend = AppConfigManager.getInstance().isAllowShowNumberToFriendByUser();
        Log.d("SettingsActivity", "showNumber:" + showNumberToFriend + "   allowShow:" + allowShowNumberToFriend);
        // Only when both are true does the switch show the user's own choice and accept input.
        if (showNumberToFriend && allowShowNumberToFriend) {
            showPhoneSwitch.setCheckedImmediatelyNoEvent(UserManager.getInstance().getUserMe().isShowPhoneNumber());
            showPhoneSwitch.setEnabled(true);
        } else {
            // Otherwise the switch mirrors the system flag and is locked: system true with user
            // choice disallowed shows a checked, disabled switch.
            showPhoneSwitch.setCheckedImmediatelyNoEvent(showNumberToFriend);
            showPhoneSwitch.setEnabled(false);
        }
        //根据switch的状态设施显示字体的颜色
        if (showPhoneSwitch.isEnabled()) {
            showPhoneText.setTextColor(getResources().getColor(R.color.darkgray));
        } else {
            showPhoneText.setTextColor(getResources().getColor(R.color.grey));
        }
    }

    private void refreshSearchPhoneSwitch() {
        boolean showNumberToSearch = AppConfigManager.getInstance().isSearchUserByPhoneSystem();
        boolean allowSearch = AppConfigManager.getInstance().isAllowSearchUserByPhoneDefined();
        Log.d("SettingsActivity", "searchUser:" + showNumberToSearch + "   allowSearch:" + allowSearch);
        // When both phone-search flags are true the switch shows the stored preference and can be
        // changed.
        if (showNumberToSearch && allowSearch) {
            searchPhoneSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().getSearchPhoneNum());
            searchPhoneSwitch.setEnabled(true);
        } else {
            // Otherwise it shows the system setting and is disabled, and the label is shown grey.
            searchPhoneSwitch.setCheckedImmediatelyNoEvent(showNumberToSearch);
            searchPhoneSwitch.setEnabled(false);
        }
        //根据switch的状态设施显示字体的颜色
        if (searchPhoneSwitch.isEnabled()) {
            searchPhoneText.setTextColor(getResources().getColor(R.color.darkgray));
        } else {
            searchPhoneText.setTextColor(getResources().getColor(R.color.grey));
        }
    }

    private void refreshAkeyIdState() {
        ak.im.sdk.manager.AppConfigManager instance1 = AppConfigManager.getInstance();
        String open = "盒主已开启";
        String close = "盒主已关闭";

        // A null value from isAkeyIdSwitch falls back to getSearchAsimId for both labels.
        if (instance1.isAkeyIdSwitch() == null) {
            akeyIdText.setText(ResourceUtils.getString(context, instance1.getSearchAsimId() ? R.string.server_open : R.string.server_close));
            if (!instance1.getSearchAsimId()) {
                searchAsimText.setText(close);
            } else {
                searchAsimText.setText(open);
            }
        } else {
            // A non-null value counts as on only when it equals "true"; any other string selects
            // the close label.
            if (!instance1.isAkeyIdSwitch().equals("true")) {
                searchAsimText.setText(close);
            } else {
                searchAsimText.setText(open);
            }
        }

        //第二层逻辑,是当前服务器支持盒主功能,要开
        if (instance1.isAkeyIdSwitch() != null) {
            akeyIdText.setText(ResourceUtils.getString(context, instance1.isAkeyIdSwitch().equals("true") ? R.string.server_open : R.string.server_close));
        }
    }


}
