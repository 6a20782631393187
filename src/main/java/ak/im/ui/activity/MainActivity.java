/*
 * Main screen of the app, shown after login: it hosts the tab fragments in a non-swipeable
 * ViewPager, the title bar, the floating security-mode button, the "more" popup, FCM push setup,
 * the login-result dialogs and the message-recovery transform prompt. onCreate sends the user to
 * the launcher when no login exists. Otherwise it handles the launch intent, registers the screen
 * receiver and builds the views through initView, initLoginSuccessView, reloadTabs and setupTabs,
 * and only then registers on EventBus. Most EventBus handlers find the target fragment by type in
 * the adapter's list and forward the event, or refresh the session list through
 * prepareSessionData. selectTab is the single place that moves the pager, updates currentTabIndex
 * and restyles the title through doChange. The static mainActivityRef and enterMainTime are shared
 * with other code.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.event.FindBoxFailedEvent;
import ak.im.module.AKCDiscoverInstance;
import ak.im.module.AppAction;
import ak.im.module.ChatMessage;
import ak.im.module.EnterpriseInfo;
import ak.im.module.IMMessage;
import ak.im.module.NotificationBean;
import ak.im.module.OnlineSession;
import ak.im.module.Role;
import ak.im.module.Server;
import ak.im.module.ThirdAppInfo;
import ak.im.module.UpdateBean;
import ak.im.module.User;
import ak.im.modules.dlp.DLPManger;
import ak.im.sdk.manager.AKCDiscoverManager;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.BadgeManager;
import ak.im.sdk.manager.CallManager;
import ak.im.sdk.manager.DailyReportManager;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.IntentManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.OnlineSessionFactory;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.UpdateManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.task.SecModeCloseTask;
import ak.im.ui.activity.settings.MessageNoticeSettingActivity;
import ak.im.ui.view.BadgeRadioButton.BadgeRadioButton;
import ak.im.ui.view.BubbleDrawable;
import ak.im.ui.view.FloatActionButton;
import ak.im.ui.view.NonSwipeableViewPager;
import ak.im.ui.view.OnChangeListener;
import ak.im.ui.view.SlidingMenu;
import ak.im.ui.view.TabsAdapter;
import ak.im.ui.view.UpdateDialog;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.AutoSizeUtils2;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import ak.im.utils.RomUtils;
import ak.im.utils.ScreenUtils;
import ak.im.utils.ShareHelper;
import ak.im.utils.StringResUtils;
import ak.im.utils.TimeUtils2;
import ak.push.AKPushManager;
import app.smack.AKLoginException;
import app.smack.LoginErrorInfo;
import ak.view.AKeyDialog;
import ak.view.IosDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.fragments.ArticleListFragment;
import app.fragments.FortuneFragment;
import app.fragments.LazyBaseFragment;
import app.fragments.ShoppingMallFragment;
import app.fragments.WorkspaceFragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.github.ybq.android.spinkit.SpinKitView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.schedulers.Schedulers;

import app.event.AddUserResultEvent;
import app.event.BotEvent;
import app.event.BulkRemoteDestroyEvent;
import app.event.BurnAfterAllReadEvent;
import app.event.ChangeFeedbackMasterEvent;
import app.event.ChangeSupportFeedbackEvent;
import app.event.ChannelEvent;
import app.event.CheckTransformEvent;
import app.event.ComposedGroupAvatarEvent;
import app.event.ConnectingEvent;
import app.event.CustomServiceChangedEvent;
import app.event.DLPSupportChangedEvent;
import app.event.FriendRequestEvent;
import app.event.GlobalRefreshEvent;
import app.event.GroupChangedEvent;
import app.event.GroupRefreshEvent;
import app.event.GroupRemoteDestroyEvent;
import app.event.HideMenuCAEvent;
import app.event.HideVersionEvent;
import app.event.LicenseChangedEvent;
import app.event.MineRefreshEvent;
import app.event.MyInfoChangedEvent;
import app.event.MyProfileUpdatedEvent;
import app.event.NetChangeEvent;
import app.event.OpenContactsFragmentEvent;
import app.event.OrgEvent;
import app.event.PrepareSessionEvent;
import app.event.PullFeedbackSessionFinishEvent;
import app.event.PullingEvent;
import app.event.QueryDesktopSessionsEvent;
import app.event.ReLoginEvent;
import app.event.RefreshContactsEvent;
import app.event.RefreshDeskTopStatusEvent;
import app.event.RefreshMessageEvent;
import app.event.RefreshMyInfoEvent;
import app.event.RefreshNoticeEvent;
import app.event.RefreshPendingEvent;
import app.event.RefreshSessionEvent;
import app.event.RefreshTitleEvent;
import app.event.RegisterFcmEvent;
import app.event.ReloadTabsEvent;
import app.event.RequestAudioEvent;
import app.event.RestartLoginEvent;
import app.event.ResultCode;
import app.event.RoleChangedEvent;
import app.event.SatelliteConnectedEvent;
import app.event.SatelliteDisconnectedEvent;
import app.event.SecurityChangedEvent;
import app.event.ServerHolder;
import app.event.SessionChangedEvent;
import app.event.SessionDeleteEvent;
import app.event.SessionSyncFinishEvent;
import app.event.SetAllMessageEvent;
import app.event.ShowContactsEvent;
import app.event.ShowOrHideCustomerBotEvent;
import app.event.SingleSessionRemoteDestroyEvent;
import app.event.SlidingMenuLockEvent;
import app.event.SupportNewsEvent;
import app.event.SyncFriendsFinishEvent;
import app.event.SyncGroupsFinishEvent;
import app.event.SystemFraudTipEvent;
import app.event.TextValue;
import app.event.ToastEventFactory;
import app.event.UnhandledEvent;
import app.event.UpdateUserEvent;
import app.event.UpdateUserResultEvent;
import app.event.UserDeletedEvent;
import app.event.UserInfoChangedEvent;
import app.event.UserState;
import app.event.WorkflowChangedEvent;
import app.event.WorkspaceChangedEvent;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import h0.LoginView;

import app.ActionRes;
import carrot.chat.com.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import l.RemoteKVCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.pjsip.pjsua2.app.CallActivity;
import org.pjsip.pjsua2.app.VoIpManager;

import p.HiBoardConstants;
import p.HiBoardHelper;

import contract.LoginContract;

import app.approval.details.LoginPresenter;

import brand.BrandConfig;

import observer.ResultObserver;

import ak.im.handler.SecurityExitThread;

/**
 * Implements OnChangeListener through doChange, View.OnClickListener through onClick for the
 * bottom tab views, and LoginView so that LoginPresenter can report login results and errors back
 * through the show* methods near the end of the class.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends OldActivity implements OnChangeListener, View.OnClickListener, LoginView {
    private static final String TAG = "MainActivity";
    /**
     * Set in onCreate before anything else runs. onDestroy clears it only while it still points at
     * the instance being destroyed, so an older instance that is destroyed late cannot wipe the
     * reference held by a newer one.
     */
    public static WeakReference<MainActivity> mainActivityRef;
    /**
     * Stamped in onCreate just before initView; initView logs the time elapsed since this stamp to
     * measure how long it takes to reach the main screen.
     */
    public static long enterMainTime;

    private View tabMessageView;
    private View beepSearchBonchatView;
    private ImageView titleMenuIcon;
    private View bonchatLinkIconView;
    private View titleBarView;
    private SlidingMenu slidingMenu;
    Context appContext;
    View menuRootView;
    /**
     * Set by the finish override. onCreate and onResume check it after handleIntentAction may have
     * finished the activity, so the rest of their setup is skipped on an activity that is already
     * closing.
     */
    private boolean finishRequested;
    private TextView messagePaoPaoText;
    private View fakeStatusBarView;
    private BadgeRadioButton tabButtonHome, tabButtonMessage, tabButtonContacts,
            tabButtonMore, tabButtonFive;
    /**
     * Guard for deleteDesktopSessions. It is set before the request starts and cleared in onNext,
     * onError and onComplete, so a second call made while one request is in flight is dropped.
     */
    private boolean desktopSessionsLoading;
    private ResultObserver<String> desktopSessionsSubscriber;
    /**
     * Intent still waiting to be acted on. It is either the Intent stored in the
     * "enter_main_activity_purpose_key" extra or, if that extra is absent, the start intent
     * itself. handleIntentAction sets it to null once it has consumed it.
     */
    private Intent launchIntent;
    /**
     * The Intent the activity was created with. It is kept so that the jwmx flavor can later read
     * "start_index_extra", "page" and "unreadmsg" from it in applyJwmxStartIntent.
     */
    private Intent startIntent;
    @Nullable
    private ImageView dlpIconView;
    private LoginContract loginPresenter;
    private NonSwipeableViewPager viewPager;
    private AKeyDialog loginResultDialog;
    private FloatActionButton akeyFloatButton;
    private TextView titleTextView;
    private ImageView searchButton;
    private View tabMessageLayout;
    private View menuCaItemView;
    private View tabFortuneLayout;
    private TextView searchBarText;
    private View tabMallLayout;
    private View broadcastMessageView;
    private View tabContactsLayout;
    private View tabMineLayout;
    private View tabNewsLayout;
    private View tabMineView;
    private View tabMeLayout;
    private TextView masterDeviceLayout;
    private View tabAppLayout;
    private View tabMessageView2;
    private LinearLayout fcmTipsLayout;
    private View tabFortuneView;
    /**
     * Loaded from MMKV in initLoginSuccessView. While true, the push-result callbacks leave the
     * FCM banner hidden; onFcmTipCloseClick persists the matching MMKV flag.
     */
    private boolean fcmTipClosedFlag;
    private View tabMallView;
    /**
     * Same as fcmTipClosedFlag, but for the auto-start variant of the banner that
     * onGooglePushResult shows after a token has been obtained.
     */
    private boolean autoTipClosedFlag;
    private TextView topRightTextView;
    private TextView fcmTipTextView;
    private View tabContactsView;
    private SpinKitView noopFlagCheck;
    private View tabNewsView;
    private LinearLayout titleLayout;
    private View tabAppView;
    private AKeyDialog audioPermissionDialog;
    /**
     * The receiver reads this extra on ACTION_CLOSE_SYSTEM_DIALOGS. When its value equals
     * globalActionsReason (logged as the long-press power key), it returns before closing security
     * mode.
     */
    final String reasonExtraKey = "reason";
    final String globalActionsReason = "globalactions";
    private ImageView moreButton = null;
    private PopupWindow morePopupWindow = null;
    private View morePopupView = null;
    /**
     * Created together with the activity on the main thread, so runnables posted to it, such as
     * the delayed popup dismissal, run on the UI thread.
     */
    private Handler uiHandler = new Handler();
    private ListView listView = null;
    private List<OnlineSession> onlineSessions = new ArrayList<>();
    private LinearLayout leftContainer = null;
    private LinearLayout deviceLayout = null;
    private ImageView avatarView = null;
    private ImageView genderIconView = null;
    private TextView nickNameView = null;
    private TextView akeyIdView = null;
    private TextView menuTitleView = null;
    private TextView menuSubtitleView = null;
    private LinearLayout enterpriseLayout = null;
    private TextView enterpriseNameView = null;
    private User currentUser = null;
    private String akeyIdText = null;
    /**
     * Last total unread count passed to setMessagePaoPao. It is reused for the jwmx tab badge, for
     * the HiBoard unread broadcast and as the "unreadmsg" extra of every HiBoard open intent.
     */
    private int unreadMessageCount = 0;

    /**
     * One receiver handles screen-off, system-dialog, security-key status and HiBoard click
     * broadcasts. It is registered once by registerScreenReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {

        // SecModeCloseTask reports whether security mode actually stopped; the toast appears only
        // in that case.
        private void showStopToast(boolean stopped) {
            if (stopped) {
                getIBaseActivity().showToast(R.string.sec_mode_stop);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            if (intent != null) {
                action = intent.getAction();
            }
            Log.i(TAG, "BroadcastReceiver rcv :" + action);
            // Screen-off and system-dialog-close are handled alike: both may end security mode
            // automatically. The checks run in order: an active call, a bound ABKey, or the
            // global-actions reason each return before anything is closed.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)) {
                String reason = intent.getStringExtra(reasonExtraKey);
                Log.i(TAG, "run in bg!  " + reason);
                // An ongoing call, either a single call or a three-party call, must not be
                // interrupted by security mode closing when the screen turns off.
                if (VoIpManager.getInstance().getmCurrentCall() != null || VoIpManager.getInstance().getCurrentThreeTeeCall() != null) {
                    Log.w(TAG, "there is a user is callling.");
                    return;
                }
                if (UserManager.getInstance().getCurrentUserMeObject() != null && AKeyManager.getInstance().isBindABKey()) {
                    Log.i(TAG, "run in background,akey the type is abkey");
                    return;
                }
                if (globalActionsReason.equals(reason)) {
                    Log.w(TAG, "SYSTEM_DIALOG_REASON_LONG_POWER_KEY");
                    return;
                }
                // Security mode is closed only when auto-close is configured and the app is
                // currently in security mode. If plain mode is not supported the method returns
                // instead, because closing security mode would have no mode to fall back to.
                if (AppConfigManager.getInstance().isSecurityAutoClose() && AKeyManager.isSecurity()) {
                    if (!AppConfigManager.getInstance().isSupportPlainMode()) {
                        Log.w(TAG, "this ver do not support plain mode");
                        return;
                    }
                    new SecModeCloseTask(context, stopped -> showStopToast(stopped), false).exec();
                }
            } else if (ActionRes.AKEY_STATUS_UPDATE.equals(action) || ActionRes.AKEY_STATUS_CHANGED.equals(action)) {
                Log.i(TAG, "AKEY_STATUS_UPDATE:" + action);
                refreshTitleBar();
                if (menuRootView != null) {
                    if (isNewLayoutEnabled()) {
                        refreshMineTab();
                    } else {
                        refreshMyInfoView();
                    }
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Log.i(TAG, "ACTION_SCREEN_ON");
            } else if (HiBoardConstants.action_click_notice.equals(action)) {
                broadcastUnreadCount();
            } else if (HiBoardConstants.action_click_main_tab_activity.equals(action)) {
                updateJwmxUnread(intent);
            }
        }
    };

    /**
     * Keeps registerScreenReceiver and unregisterScreenReceiver idempotent. unregisterReceiver
     * throws on a receiver that is not registered, so the flag must match the real state.
     */
    private boolean receiverRegistered = false;
    private UpdateDialog updateDialog = new UpdateDialog(getIBaseActivity());
    private boolean updateAvailable = false;
    /**
     * onCreate already calls refreshTitleBar, so the first onResume clears this flag instead of
     * redrawing the title a second time. Every later resume redraws it.
     */
    boolean skipNextResumeRefresh = true;
    /**
     * doChange forces a contacts reload the first time the contacts page is shown, then clears
     * this flag so that later visits rely on events instead.
     */
    boolean firstContactRefresh = true;
    /**
     * Starts at -1 because no page has been selected yet. selectTab hands the previous value to
     * doChange as the old index before storing the new one. setupTabs with recoverOldIndex clamps
     * -1 to 0.
     */
    private int currentTabIndex = -1;
    /**
     * Callback handed to openOrCloseSecMode by both the float button and the title long-press. It
     * routes the numeric result to onSecModeOpened.
     */
    RemoteKVCallback securityToggleListener = result -> onSecModeOpened(result);
    View.OnClickListener akeyIdClickListener = view -> onAkeyIdClick(view);

    /**
     * The popup is dismissed 200 ms after the action starts, so the tap that opened the next
     * screen is not consumed by the popup disappearing under it.
     */
    private void postDismissMorePopup() {
        uiHandler.postDelayed(() -> dismissMorePopup(), 200L);
    }

    /**
     * Clears the friend-request flag stored as a tag on masterDeviceLayout, then recomputes
     * whether that badge stays visible.
     */
    private void clearMinePopTwo() {
        masterDeviceLayout.setTag(R.id.mine_pop_two, Boolean.FALSE);
        updateBadgeVisibility();
    }

    /**
     * The boxtalk flavor encodes the discovery id from AppConfigManager in the "server" QR code;
     * every other flavor uses the enterprise's discoverServerIP.
     */
    private void startEnterpriseQrCode(EnterpriseInfo info, View v) {
        String name;
        if (BrandConfig.isFlavor("boxtalk")) {
            name = AppConfigManager.getInstance().getDiscoveryId();
        } else {
            name = info.discoverServerIP;
        }
        Log.i("testname", "name is " + name);
        AkeyChatUtils.startQRCodeActivity(this, "server", name, null);
    }

    /**
     * Opens the FCM setup guide in a browser: the Chinese page when the configured language is
     * exactly "zh-CN", the English page otherwise.
     */
    private void openFcmGuidePage() {
        Intent browserIntent = new Intent();
        browserIntent.setAction(Intent.ACTION_VIEW);
        String url;
        if ("zh-CN".equals(AppConfigManager.getInstance().getLanguage())) {//cn
            url = "https://help.example/fcm-guide/cn/fcm-guide-cn.html";
        } else {//en
            url = "https://help.example/fcm-guide/en/fcm-guide-en.html";
        }
        browserIntent.setData(Uri.parse(url));
        startActivity(browserIntent);
    }

    private void openInviteCode(View v) {
        Intent intent = new Intent();
        intent.setClass(appContext, InviteCodeActivity.class);
        startActivity(intent);
    }

    /**
     * Passes an external share intent to AkeyChatUtils; a null intent is only logged.
     */
    private void handleOtherIntent(Intent intent) {
        if (intent != null) {
            Log.i(TAG, "handle other intent:" + intent);
            AkeyChatUtils.handleOutsideIntent(intent, this);
        } else {
            Log.i(TAG, "outside action is null");
        }
    }

    /**
     * Negative button of the FCM alert: it only closes the dialog, and the MMKV flag set before
     * showing it keeps it from appearing again.
     */
    private static void dismissDialog(AKeyDialog alertTipsDialog, View v) {
        alertTipsDialog.dismiss();
    }

    /**
     * Draws the layout behind the status bar with a transparent status bar colour, then sizes the
     * fake status bar view to the real status bar height so content starts below it.
     */
    private void applyStatusBarStyle() {
        ensureStatusBarView();
        ViewGroup.LayoutParams layoutParams = fakeStatusBarView.getLayoutParams();
        int version = Build.VERSION.SDK_INT;
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // On Android M and later, security mode asks for dark status bar icons, since
        // updateTitleBarColor gives the fake bar the security colour in that mode.
        if (version >= Build.VERSION_CODES.M && AKeyManager.isSecurity()) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent_absolute));
        layoutParams.height = ScreenUtils.getStatusBarHeight(this);
        fakeStatusBarView.setLayoutParams(layoutParams);
    }

    /**
     * Positive button of the FCM alert: it opens the guide page, then closes the dialog.
     */
    private void openFcmGuide(AKeyDialog alertTipsDialog, View view) {
        openFcmGuidePage();
        alertTipsDialog.dismiss();
    }

    private void hideSearchButton() {
        searchButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Handles the FCM registration result. A failure, or a success with an empty token, shows the
     * FCM banner unless it was closed and shows the alert once. A success with a token may show
     * the auto-start hint, marks the push type as FCM, passes the token to AKPushManager and
     * creates the notification channel. The returned string is always empty.
     */
    private String onGooglePushResult(AKeyDialog alertTipsDialog, Pair result) {
        if (!(Boolean) result.getFirst()) {
            Log.i(TAG, "registerForGooglePush failed,reason is " + (String) result.getSecond());
            if (!fcmTipClosedFlag) {
                fcmTipsLayout.setVisibility(View.VISIBLE);
            }
            // Each outcome has its own MMKV key ("two" for failure, "one" for auto-start, "three"
            // for an empty token, "four" for onFailed), so each alert is shown at most once per
            // install, even across restarts.
            boolean hadUseAlert = AppConfigManager.getInstance().getMMKV().getBoolean("had_close_fcm_dialog_two", false);
            if (!hadUseAlert) {
                AppConfigManager.getInstance().fcmTipShown = true;
                AppConfigManager.getInstance().getMMKV().putBoolean("had_close_fcm_dialog_two", true);
                alertTipsDialog.setTip(ResourceUtils.getString(appContext, R.string.tips_for_fcm));
                // Showing the dialog is posted to the UI thread, because this method runs from the
                // TokenCallback, whose thread is not set here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alertTipsDialog.show();
                    }
                });
            }
            return "";
        }
        // The log records only the token length, never the token itself.
        String token = (String) result.getSecond();
        Log.i(TAG, "google register success ,token length is " + (token == null ? 0 : token.length()));
        if (!TextUtils.isEmpty(token)) {
            // showAutoStartTip may have been cleared by getSystemProperty for non-Chinese locales.
            // In that case the auto-start banner and alert are skipped, and only the FCM
            // registration below still runs.
            if (AppConfigManager.getInstance().showAutoStartTip) {
                fcmTipTextView.setText(ResourceUtils.getString(appContext, R.string.fire_base_tip_one));
                if (!autoTipClosedFlag) {
                    AppConfigManager.getInstance().fcmTipShown = true;
                    fcmTipsLayout.setVisibility(View.VISIBLE);
                }
                boolean hadUseAlert = AppConfigManager.getInstance().getMMKV().getBoolean("had_close_fcm_dialog_one", false);
                if (!hadUseAlert) {
                    AppConfigManager.getInstance().getMMKV().putBoolean("had_close_fcm_dialog_one", true);
                    AppConfigManager.getInstance().fcmTipShown = true;
                    alertTipsDialog.setTip(ResourceUtils.getString(appContext, R.string.tips_for_auto));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            alertTipsDialog.show();
                        }
                    });
                }
            }
            // The FCM choice is kept both in memory and in MMKV under "is_fcm_push", so it
            // survives a restart before the next token arrives.
            AppConfigManager.getInstance().isFcmPush = true;
            AppConfigManager.getInstance().getMMKV().putBoolean("is_fcm_push", true);
            AKPushManager.Companion.getInstance().registerSuccess(token, "fcm");
            // Create channel to show notifications.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Notification channels exist only on Android O and later.
                // createNotificationChannel with an existing id updates that channel rather than
                // adding a second one, so repeated registrations stay harmless.
                String channelId = ResourceUtils.getString(appContext, R.string.fire_base_channel_id);
                String channelName = "Google push";
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH));
            }
        } else {
            // A success callback whose token is empty is treated like a failure: banner plus the
            // one-time alert keyed "three".
            if (!fcmTipClosedFlag) {
                fcmTipsLayout.setVisibility(View.VISIBLE);
            }
            boolean hadUseAlert = AppConfigManager.getInstance().getMMKV().getBoolean("had_close_fcm_dialog_three", false);
            if (!hadUseAlert) {
                AppConfigManager.getInstance().getMMKV().putBoolean("had_close_fcm_dialog_three", true);
                AppConfigManager.getInstance().fcmTipShown = true;
                alertTipsDialog.setTip(ResourceUtils.getString(appContext, R.string.tips_for_fcm));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alertTipsDialog.show();
                    }
                });
            }
        }
        return "";
    }

    private void hideTitleBar() {
        titleBarView.setVisibility(View.GONE);
    }

    /**
     * Called from TokenCallback.onFailed. It shows the banner unless closed and the one-time alert
     * keyed "four", and returns the token argument unchanged; the caller passes an empty string.
     */
    private String onGooglePushTokenFailed(AKeyDialog alertTipsDialog, String token) {
        if (!fcmTipClosedFlag) {
            fcmTipsLayout.setVisibility(View.VISIBLE);
        }
        boolean hadUseAlert = AppConfigManager.getInstance().getMMKV().getBoolean("had_close_fcm_dialog_four", false);
        if (!hadUseAlert) {
            AppConfigManager.getInstance().getMMKV().putBoolean("had_close_fcm_dialog_four", true);
            AppConfigManager.getInstance().fcmTipShown = true;
            alertTipsDialog.setTip(ResourceUtils.getString(appContext, R.string.tips_for_fcm));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alertTipsDialog.show();
                }
            });
        }
        return token;
    }

    /**
     * Only the jwmx flavor replaces the normal bottom bar with its five HiBoard-linked buttons and
     * applies the page requested by the start intent.
     */
    private void setupJwmxIfNeeded() {
        if (!BrandConfig.isFlavor("jwmx")) {
            return;
        }
        bindJwmxTabs();
        applyJwmxStartIntent();
    }

    /**
     * Target of the throttled click on the buy-enterprise row; the second parameter is the click
     * emission and is not read.
     */
    private void openWebPage(String url, Object unused) throws Exception {
        AkeyChatUtils.startWebActivity(url, this);
    }

    /**
     * The tab from "start_index_extra" (default 0) is selected first, then "page" may override it.
     * Example: page 2 selects index 0 and checks the message button; page 3 selects index 2 and
     * checks contacts; the default page 1 keeps the first selection. "unreadmsg" becomes the
     * fourth button's badge.
     */
    private void applyJwmxStartIntent() {
        if (startIntent != null) {
            selectTab(startIntent.getIntExtra("start_index_extra", 0));
            int page = startIntent.getIntExtra("page", 1);
            if (page == 2) {
                selectTab(0);
                tabButtonMessage.setChecked(true);
            } else if (page == 3) {
                selectTab(2);
                tabButtonContacts.setChecked(true);
            }
            int unreadCount = startIntent.getIntExtra("unreadmsg", 0);
            tabButtonMore.setBadgeNumber(unreadCount);
        }
    }

    private void openPhoneSettings(View v) {
        AkeyChatUtils.gotoPhoneSetting();
        getIBaseActivity().dismissAlertDialog();
    }

    /**
     * Hides the normal tab layout and shows the jwmx one. Message and contacts switch pages in
     * this activity, while home, dynamic and mine open HiBoard through ACTION_HI_OPEN.
     */
    private void bindJwmxTabs() {
        findViewById(R.id.tab_layout_normal).setVisibility(View.GONE);
        findViewById(R.id.layout_tab_jwmx).setVisibility(View.VISIBLE);
        tabButtonHome = (BadgeRadioButton) findViewById(R.id.top_rg_a);
        tabButtonHome.setOnClickListener((view) -> onJwmxHomeClick(view));
        tabButtonMessage = (BadgeRadioButton) findViewById(R.id.xinyuan_tab_msg);
        tabButtonMessage.setOnClickListener((view) -> onJwmxMessageClick(view));
        tabButtonContacts = (BadgeRadioButton) findViewById(R.id.xinyuan_tab_ct);
        tabButtonContacts.setOnClickListener((view) -> onJwmxContactsClick(view));
        tabButtonMore = (BadgeRadioButton) findViewById(R.id.top_rg_e);
        tabButtonMore.setOnClickListener((view) -> onJwmxDynamicClick(view));
        tabButtonFive = (BadgeRadioButton) findViewById(R.id.top_rg_f);
        tabButtonFive.setOnClickListener((view) -> onJwmxMineClick(view));
    }

    private void dismissAlert(View v) {
        getIBaseActivity().dismissAlertDialog();
    }

    /**
     * Inflated once, on the first popupMoreWindow call, because it needs moreButton's measured
     * width and left position to place the bubble arrow.
     */
    private void buildMorePopupView() {
        morePopupView = getLayoutInflater().inflate(R.layout.more_popup_win_layout, null, false);
        View mainItemView = morePopupView.findViewById(R.id.popup_body_view);
        // The arrow sits at the end side, or at the start side in RTL layouts. Its offset is half
        // the more button's width, plus the button's left edge in RTL. Example: a 48 px button at
        // left 20 in RTL gives 24 + 20 = 44.
        BubbleDrawable bubbleDrawable = new BubbleDrawable(getResources().getColor(R.color.white_ee), BubbleDrawable.SHAPE_TOP,
                ResourceUtils.isRtl(this) ? BubbleDrawable.ARROW_START : BubbleDrawable.ARROW_END,
                moreButton.getWidth() / 2 + (ResourceUtils.isRtl(this) ? moreButton.getLeft() : 0), 30, 30);
        mainItemView.setBackground(bubbleDrawable);
        morePopupView.findViewById(R.id.group_chat).setOnClickListener(this::onGroupChatClick);
        morePopupView.findViewById(R.id.scan).setOnClickListener(this::onScanClick);
        morePopupView.findViewById(R.id.add_friend).setOnClickListener(this::onAddFriendClick);
        View view = morePopupView.findViewById(R.id.video_call);
        if (!VoIpManager.getInstance().isSupportVideoMcu()) {
            view.setVisibility(View.GONE);
        }
        view.setOnClickListener(this::onVideoCallClick);
        // The team entry and its divider are always hidden; video call stays visible only when
        // VoIpManager reports MCU video support.
        morePopupView.findViewById(R.id.akey_team).setVisibility(View.GONE);
        morePopupView.findViewById(R.id.popu_line1).setVisibility(View.GONE);
        LinearLayout buyEnterPriseLayout = (LinearLayout) morePopupView.findViewById(R.id.ll_buy_enterprise);
        morePopupView.findViewById(R.id.view_line_fourth);
        // The buy-enterprise row opens a web page through bindClickThrottled, so repeated taps
        // within two seconds open it only once.
        bindClickThrottled(buyEnterPriseLayout, "https://store.example/app/top");
        mainItemView.setOnClickListener(this::onPopupBodyClick);
    }

    /**
     * Positive button for login code 1004: it posts a RestartLoginEvent with a reason string, then
     * closes the alert.
     */
    private void restartAfterLoginError(View view) {
        EventBusHelper.sendEvent(new RestartLoginEvent("restart-check-login-for-XMPP_CERTIFY_ERROR"));
        getIBaseActivity().dismissAlertDialog();
    }

    /**
     * Writes the user's JID into the Flutter shared-preferences file under the "flutter." prefixed
     * key, so the Flutter side can read the current account name.
     */
    private void syncFlutterCalculatorName() {
        getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.axt_calculator_name", UserManager.getMyStrJid()).apply();
    }

    private void dismissLoginAlert(View view) {
        getIBaseActivity().dismissAlertDialog();
    }

    private boolean isDlpSupported() {
        return AppConfigManager.getInstance().isSupportDLP();
    }

    /**
     * Bound to the positive button for login code 62. It turns debugEnabled on in the config
     * before posting the restart event, then closes the alert.
     */
    private void logOutAndRestart(View v) {
        AppConfigManager.getInstance().debugEnabled = true;
        EventBusHelper.sendEvent(new RestartLoginEvent("restart-check-login-for-log-out"));
        getIBaseActivity().dismissAlertDialog();
    }

    private void openMessageNoticeSettings(View v) {
        getIBaseActivity().dismissAlertDialog();
        Intent intent = new Intent(this, MessageNoticeSettingActivity.class);
        startActivity(intent);
    }

    /**
     * Bound to the negative button for login code 62. It closes the alert, then starts a
     * SecurityExitThread with setNeedRestart(true).
     */
    private void recoverAccount(View v) {
        getIBaseActivity().dismissAlertDialog();
        SecurityExitThread securityExitThread = new SecurityExitThread(this, 8, false, false, true);
        securityExitThread.setNeedRestart(true);
        securityExitThread.start();
    }

    private void dismissCheckNotification(View view) {
        getIBaseActivity().dismissAlertDialog();
    }

    /**
     * Dismiss listener installed when showLoginResultDialog creates the shared dialog. Every
     * dismissal, including the one after the positive button, starts a SecurityExitThread.
     */
    private void restartLoginFlow(DialogInterface d) {
        new SecurityExitThread(this, 8, false, true, true).start();
    }

    /**
     * Reconciles the stored recovery transform table. The top-level keys are sessions; each maps
     * peer names to tables that hold an "index" array plus id-to-[id, syncFlag] pairs. It rewrites
     * entries already synced, saves the result in MessageManager and MMKV, and reports whether any
     * entry still needs transforming. A non-numeric index throws, and checkTransFormDialog then
     * discards the stored table.
     */
    private static Pair<Boolean, JSONObject> parseTransformTable(String maxJsonString) throws Exception {
        JSONObject maxTables = JSON.parseObject(maxJsonString);
        List<String[]> maxSyncedArray = new ArrayList<>();
        List<String[]> maxNeededSyncArray = new ArrayList<>();
        Set<String> sessionKeySet = maxTables.keySet();
        for (String sessionKey : sessionKeySet) {
            JSONObject transFormTable = (JSONObject) maxTables.get(sessionKey);
            // the table whose index is 0 is the base of this session
            JSONObject tempTransFormTable = null;
            // Only the first element of each table's "index" array is parsed, and the search stops
            // at the first table whose value is 0. Sessions without such a table skip the rewrite
            // step but are still scanned for pending work below.
            for (String uniqueId : transFormTable.keySet()) {
                JSONObject msgTable = (JSONObject) transFormTable.get(uniqueId);
                int tempIndex = Integer.parseInt(((JSONArray) msgTable.get("index")).getString(0));
                if (tempIndex == 0) {
                    tempTransFormTable = msgTable;
                    break;
                }
            }
            if (tempTransFormTable == null) {
                continue;
            }
            // Each base entry maps an old id to a newer id. Empty targets are skipped; the others
            // are looked up as keys in every peer table of the same session.
            for (String tempUniqueId : tempTransFormTable.keySet()) {
                String newUniqueId = ((JSONArray) tempTransFormTable.get(tempUniqueId)).getString(0);
                if (TextUtils.isEmpty(newUniqueId)) {
                    continue;
                }
                for (String recoveryKey : transFormTable.keySet()) {
                    JSONObject tempJson1 = (JSONObject) (transFormTable.get(recoveryKey));
                    for (String tempUniId : tempJson1.keySet()) {
                        if (tempUniId.equals("index")) {
                            continue;
                        }
                        if (tempUniId.equals(newUniqueId)) {
                            JSONArray tempArray = (JSONArray) tempJson1.get(tempUniId);
                            // A stored "false" flag is overridden when the local message with that
                            // id exists but has no server sequence (seq <= 0), so such entries are
                            // treated as synced.
                            boolean sync = Boolean.parseBoolean(tempArray.getString(1));
                            if (!sync) {
                                ChatMessage chatMessage = MessageManager.getInstance().getOneMessageByUniqueId(newUniqueId);
                                if (chatMessage != null && chatMessage.getmSeqNO() <= 0L) {
                                    sync = true;
                                }
                            }
                            maxSyncedArray.add(new String[]{sessionKey, recoveryKey, tempUniId});
                            if (sync) {
                                maxNeededSyncArray.add(new String[]{sessionKey, recoveryKey, tempUniqueId, tempArray.getString(0)});
                            }
                        }
                    }
                }
            }
        }
        // Removals and rewrites are collected in lists and applied only after every keySet loop
        // has finished, because changing a JSON map while iterating its key set would throw
        // ConcurrentModificationException.
        for (String[] objects : maxSyncedArray) {
            ((JSONObject) ((JSONObject) maxTables.get(objects[0])).get(objects[1])).remove(objects[2]);
        }
        // For each synced match, the array stored under the base entry's key in the matched peer
        // table receives the target id at position 0 and "true" at position 1.
        for (String[] objects : maxNeededSyncArray) {
            ((JSONArray) ((JSONObject) ((JSONObject) maxTables.get(objects[0])).get(objects[1])).get(objects[2])).set(0, objects[3]);
            ((JSONArray) ((JSONObject) ((JSONObject) maxTables.get(objects[0])).get(objects[1])).get(objects[2])).set(1, "true");
        }
        // The rewritten table is serialized and saved before the pending check, so a later check
        // starts from the reduced table even if the user cancels the dialog.
        String afterJsonString = JSON.toJSONString(maxTables);
        Log.i(TAG, "devt after all is " + afterJsonString);
        //save transFormTable
        MessageManager.getInstance().saveTransformTable(afterJsonString);
        MessageManager.getInstance().setTransFormTable(maxTables);
        //need popup dialog for next
        boolean needTransform = false;
        // An entry needs transforming when its flag is not "true" and its old id is empty, has no
        // local message, or has seq <= 0. Example: ["m7","false"] where m7 is stored locally with
        // seq 120 is skipped; the same entry with m7 missing sets the result to true. The first
        // such entry ends the scan.
        for (String sessionRecoveryKey : sessionKeySet) {
            JSONObject tempJson1 = (JSONObject) (maxTables.get(sessionRecoveryKey));
            for (String uniqueId : tempJson1.keySet()) {
                JSONObject tempJson2 = (JSONObject) (tempJson1.get(uniqueId));
                for (String tempId : tempJson2.keySet()) {
                    if (tempId.equals("index")) {
                        continue;
                    }
                    JSONArray tempArray = (JSONArray) tempJson2.get(tempId);
                    String oldId = tempArray.getString(0);
                    if (Boolean.parseBoolean(tempArray.getString(1))) {
                        continue;
                    }
                    ChatMessage chatMessage = MessageManager.getInstance().getOneMessageByUniqueId(oldId);
                    if (!TextUtils.isEmpty(oldId) && chatMessage != null && chatMessage.getmSeqNO() > 0L) {
                        continue;
                    }
                    needTransform = true;
                    break;
                }
            }
            if (needTransform) {
                break;
            }
        }
        // The table is returned together with the flag so that the dialog's continue action can
        // start processing from it without reading MMKV again.
        return new Pair<>(needTransform, maxTables);
    }

    /**
     * Positive button of the shared login dialog. For code 28 the current account is also deleted
     * from the config before the SecurityExitThread restarts the app.
     */
    private void confirmLoginError(int code, View v) {
        if (code == 28) {
            AppConfigManager.getInstance().deleteAccount(AppConfigManager.getInstance().currentAccount);
        }
        SecurityExitThread securityExitThread = new SecurityExitThread(this, 8, false, true, true);
        securityExitThread.setNeedRestart(true);
        securityExitThread.start();
    }

    /**
     * Runs on the io scheduler for one session. For every message that still exists locally it
     * decides what to transform, fills MessageManager's old-message list ordered by old sequence,
     * and collects the peers ordered by their index. The result is [messages to transform, peers,
     * session key], or a one-slot array holding null when either list is empty.
     */
    private Object[] buildTransformTask(int index, Pair<String, JSONObject> task) throws Exception {
        String sessionKeyHere = task.getFirst();
        JSONObject singleTransformTableHere = task.getSecond();
        Log.i(TAG, "devt index:" + index + "," + singleTransformTableHere.toJSONString() + ",task name is " + sessionKeyHere);
        HashMap<Integer, Object> userHashMap = new HashMap<>();
        ArrayList<Object> userList = new ArrayList<>();
        HashMap<Long, ChatMessage> transFormMsgHashMap = new HashMap<>();
        ArrayList<ChatMessage> transFormMsgList = MessageManager.getInstance().getOldTransFormMsgs();
        ArrayList<ChatMessage> needTransFormMsgList = new ArrayList<>();
        // The list object returned by getOldTransFormMsgs is cleared and refilled in place by
        // appendSortedMessages, so each session starts from an empty list.
        transFormMsgList.clear();
        // If the current user's own table is in this session, the user counts as peer 0 and the
        // reference table is the one at index 1; otherwise it is the table at index 0. Only the
        // reference table supplies entries for the sequence-ordered map.
        int maxRecoverIndex = singleTransformTableHere.containsKey(AppConfigManager.getInstance().getUsername()) ? 1 : 0;
        for (String assitedKey : singleTransformTableHere.keySet()) {
            Log.debug(TAG, "devt for name is " + assitedKey);
            JSONObject embedJson = (JSONObject) (singleTransformTableHere.get(assitedKey));
            boolean isMiyun = AppConfigManager.getInstance().getUsername().equals(assitedKey);
            Integer peerIndex = Integer.valueOf(((JSONArray) (embedJson.get("index"))).getString(0));
            boolean isFirst = peerIndex.intValue() == maxRecoverIndex;
            Log.debug(TAG, "devt firstOne:" + isFirst + ",index:" + peerIndex + ",isMiyun " + isMiyun + ",contains miyun:" + (maxRecoverIndex != 0));
            boolean needTransform = false;
            for (String maxKey : embedJson.keySet()) {
                if (maxKey.equals("index")) {
                    continue;
                }
                String actulKey = ((JSONArray) embedJson.get(maxKey)).getString(0);
                ChatMessage tempMsg = MessageManager.getInstance().getOneMessageByUniqueId(maxKey);
                if (tempMsg != null) {
                    ChatMessage tempSmsg = MessageManager.getInstance().getOneMessageByUniqueId(actulKey);
                    Log.debug(TAG, "devt old " + maxKey + ",new " + actulKey + ",oldmsg " + tempMsg.getmSeqNO() + "new " + (tempSmsg == null ? "null" : (Object) tempSmsg.getmSeqNO()));
                    // Messages from the table at index 0 are the ones handed on for transforming,
                    // whichever table is the reference.
                    if (peerIndex.intValue() == 0) {
                        needTransFormMsgList.add(tempMsg);
                    }
                    // A mapped message that already has a server sequence replaces the old one in
                    // the ordered map. A mapped message without a sequence is deleted locally, and
                    // a missing one is simply absent; both set needTransform, and the ordered map
                    // then keeps the old message.
                    if (tempSmsg != null && tempSmsg.getmSeqNO() > 0L) {
                        if (isFirst) {
                            transFormMsgHashMap.put(tempMsg.getmSeqNO(), tempSmsg);
                        }
                    } else {
                        if (tempSmsg != null) {
                            //need delete this
                            MessageManager.getInstance().delMessageByUniqueId(actulKey);
                            needTransform = true;
                        }
                        if (tempSmsg == null) {
                            needTransform = true;
                        }
                        if (isFirst) {
                            transFormMsgHashMap.put(tempMsg.getmSeqNO(), tempMsg);
                        }
                    }
                }
            }
            Log.i(TAG, "devt needTransform " + needTransform);
            // Each table's name is resolved in order: the current user, then a contact, then a
            // group. Unresolved names are only logged and leave no entry at that index.
            User me = UserManager.getInstance().getUserMe();
            if (me.getName().equals(assitedKey)) {
                userHashMap.put(peerIndex, me);
            } else if (UserManager.getInstance().getContacterByUserName(assitedKey) != null) {
                userHashMap.put(peerIndex, UserManager.getInstance().getContacterByUserName(assitedKey));
            } else if (GroupManager.getInstance().getGroupBySimpleName(assitedKey) != null) {
                userHashMap.put(peerIndex, GroupManager.getInstance().getGroupBySimpleName(assitedKey));
            } else {
                Log.i(TAG, "cant find the name " + assitedKey);
            }
        }
        appendSortedMessages(transFormMsgHashMap, transFormMsgList);
        // Peers are read by index 0 to size-1. Example: indices {0, 2} give size 2, so the loop
        // reads 0 and 1, and index 1 yields null in the list while index 2 is never read.
        for (int i = 0; i < userHashMap.keySet().size(); i++) {
            userList.add(userHashMap.get(Integer.valueOf(i)));
        }
        if (needTransFormMsgList.size() > 0 && userList.size() > 0) {
            return new Object[]{needTransFormMsgList, userList, sessionKeyHere};
        }
        Log.debug(TAG, "devt some error " + needTransFormMsgList.size() + ",peers size :" + userList.size());
        // A one-slot array holding null is the "nothing to do" result for this session; the
        // observer tells it apart from the three-slot result.
        return new Object[1];
    }

    private void confirmDetailError(DialogInterface dialog) {
        new SecurityExitThread(this, 8, false, true, true).start();
    }

    /**
     * Runs on the io scheduler inside Observable.create. It emits the single server result string
     * and then completes; an exception thrown here reaches the subscriber's onError.
     */
    private static void emitDeleteDesktopSessions(String sessions, ObservableEmitter<String> emitter) throws Exception {
        emitter.onNext(OnlineSessionFactory.getInstance().deleteDesktopSessions(sessions));
        emitter.onComplete();
    }

    private void restartAfterDetailError(View view) {
        SecurityExitThread securityExitThread = new SecurityExitThread(this, 8, false, true, true);
        securityExitThread.setNeedRestart(true);
        securityExitThread.start();
    }

    private void dismissMorePopup() {
        if (morePopupWindow != null) {
            morePopupWindow.dismiss();
        }
    }

    /**
     * Comparator used by appendSortedMessages to order message sequence numbers in ascending
     * order.
     */
    private static int compareLong(Long a, Long b) {
        return (int) (a - b);
    }

    /**
     * jwmx home button: if HiBoard is not installed it shows a toast; otherwise it opens HiBoard
     * on its home page and passes the current unread count.
     */
    private void onJwmxHomeClick(View view) {
        if (!HiBoardHelper.hiBoardInstalled()) {
            showToast(ResourceUtils.getString(appContext, R.string.jwmx_not_installed));
            return;
        }
        Intent intent = new Intent(HiBoardConstants.ACTION_HI_OPEN);
        intent.putExtra("jumpType", "home");
        intent.putExtra("unreadmsg", unreadMessageCount);
        startActivity(intent);
    }

    /**
     * The fake status bar view is looked up on first use, because applyStatusBarStyle runs from
     * onCreate before initLoginSuccessView binds the other views.
     */
    private void ensureStatusBarView() {
        if (fakeStatusBarView == null) {
            fakeStatusBarView = findViewById(R.id.v_fake_status_bar);
        }
    }

    private void onJwmxMessageClick(View view) {
        selectTab(0);
    }

    /**
     * Empties the old adapter's fragment list and page listeners so that setupTabs can install a
     * fresh set. The return value only tells whether the fragment manager returned a list.
     */
    private boolean clearFragments() {
        if (getTabAdapter() != null && getTabAdapter().getFragmentList() != null) {
            getTabAdapter().getFragmentList().clear();
        }
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
        }
        // Every fragment the manager currently holds is passed to remove on a new transaction and
        // logged.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {//clear old
            for (Fragment fragment : fragmentList) {
                Log.w(TAG, "we will remove old fragment:" + fragment + ",code:" + fragment.hashCode());
                getSupportFragmentManager().beginTransaction().remove(fragment);
            }
            Log.i(TAG, "this for check whether fragment count is 0");
            return true;
        }
        Log.w(TAG, "there is nothing old fragment");
        return false;
    }

    private void onJwmxContactsClick(View view) {
        selectTab(2);
    }

    private void onJwmxDynamicClick(View view) {
        if (!HiBoardHelper.hiBoardInstalled()) {
            showToast(ResourceUtils.getString(appContext, R.string.jwmx_not_installed));
            return;
        }
        Intent intent = new Intent(HiBoardConstants.ACTION_HI_OPEN);
        intent.putExtra("jumpType", "dynamic");
        intent.putExtra("unreadmsg", unreadMessageCount);
        startActivity(intent);
    }

    /**
     * Shows the user's AK id, or the "not set" text when it is empty. Nothing changes while
     * currentUser is null.
     */
    private void showAkeyIdText() {
        if (currentUser != null) {
            akeyIdText = currentUser.getAkeyId();
            if (!TextUtils.isEmpty(akeyIdText)) {
                if (akeyIdText.length() > 0) {
                    akeyIdView.setText(akeyIdText);
                }
            } else {
                akeyIdView.setText(ResourceUtils.getString(appContext, R.string.asimid_not_set));
            }
        }
    }

    private void onJwmxMineClick(View view) {
        if (!HiBoardHelper.hiBoardInstalled()) {
            showToast(ResourceUtils.getString(appContext, R.string.jwmx_not_installed));
            return;
        }
        Intent intent = new Intent(HiBoardConstants.ACTION_HI_OPEN);
        intent.putExtra("jumpType", "mine");
        intent.putExtra("unreadmsg", unreadMessageCount);
        startActivity(intent);
    }

    private void hideMenuCaItem() {
        menuCaItemView.setVisibility(View.GONE);
    }

    private void onTopRightClick(View view) {
        startActivity(new Intent(this, FortuneDetailActivity.class));
    }

    /**
     * The fake status bar takes the security or normal title colour, then applyStatusBarStyle
     * re-applies the window flags so the icon contrast matches the new colour.
     */
    private void updateTitleBarColor() {
        ensureStatusBarView();
        if (AKeyManager.isSecurity()) {
            fakeStatusBarView.setBackgroundColor(getResources().getColor(R.color.sec_title_unpress));
        } else {
            fakeStatusBarView.setBackgroundColor(getResources().getColor(R.color.unsec_title_unpress));
        }
        applyStatusBarStyle();
    }

    /**
     * A tap on the unread bubble scrolls to the first unread session, but only when the session
     * page is the page shown; otherwise it does nothing.
     */
    private void onMessagePaoPaoClick(View view) {
        SessionFragment mf = getSessionFragment();
        int currentItem = viewPager.getCurrentItem();
        TabsAdapter tabsAdapter = getTabAdapter();
        if (tabsAdapter != null) {
            int index = tabsAdapter.getFragmentList().indexOf(mf);
            if (mf != null && index == currentItem) {
                mf.scrollToFirstUnRead();
            }
        }
    }

    /**
     * A null role leaves the broadcast-message entry as it was; otherwise the role's group-send
     * permission decides its visibility.
     */
    private void updateRoleGroupSend(Role role) {
        if (role != null) {
            if (role.isAllow_group_send()) {
                broadcastMessageView.setVisibility(View.VISIBLE);
            } else {
                broadcastMessageView.setVisibility(View.GONE);
            }
        }
    }

    private void onMoreButtonClick(View view) {
        popupMoreWindow();
    }

    /**
     * On a non-master device the device entry is hidden and any open device screen is finished
     * through AKApplication.
     */
    private void updateMasterDeviceView() {
        if (!AppConfigManager.getInstance().isMasterDevice()) {
            deviceLayout.setVisibility(View.GONE);
            AKApplication.finishDeviceActivity();
        } else {
            deviceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Search icon in the title bar: it opens global search, the same target as the search bar
     * text.
     */
    private void openGlobalSearch(View view) {
        AkeyChatUtils.startSearchActivity(this, "global_search", false);
    }

    /**
     * With the new layout, user info lives in MineFragment, so that fragment is refreshed.
     * Otherwise this falls back to the slide-menu view in refreshMyInfoView.
     */
    private void refreshMineTab() {
        if (!isNewLayoutEnabled()) {
            refreshMyInfoView();
            return;
        }
        MineFragment mineFragment = getMineFragment();
        if (mineFragment != null) {
            mineFragment.refreshMyInfoView();
        }
    }

    /**
     * The menu icon toggles the slide menu when one exists; otherwise the tap is only logged.
     */
    private void toggleMenu(View view) {
        if (slidingMenu != null) {
            slidingMenu.toggle(true);
        } else {
            Log.w(TAG, "menu is null");
        }
    }

    /**
     * Three Boolean tags on masterDeviceLayout act as badge sources: update available (one),
     * friend requests (two), and a third source. A tag that is null counts as false. Example: one
     * TRUE and two FALSE keeps the badge visible. The text is always cleared, so showPopCount sets
     * its count after calling this.
     */
    private void updateBadgeVisibility() {
        Object o0 = masterDeviceLayout.getTag(R.id.mine_pop_one);
        Object o1 = masterDeviceLayout.getTag(R.id.mine_pop_two);
        Object o2 = masterDeviceLayout.getTag(R.id.mine_pop_three);
        boolean needShow = (o0 != null && (Boolean) o0) || (o1 != null && (Boolean) o1) || (o2 != null && (Boolean) o2);
        masterDeviceLayout.setVisibility(needShow ? View.VISIBLE : View.GONE);
        masterDeviceLayout.setText("");
    }

    /**
     * Long-press on the menu icon scrolls the current page to its top, for session, article and
     * contacts pages only. It always returns true so the long-press counts as consumed.
     */
    private boolean scrollCurrentToHead(View v) {
        TabsAdapter adapter = getTabAdapter();
        if (adapter != null) {
            if (currentTabIndex >= 0 && currentTabIndex < adapter.getCount()) {
                Fragment fragment = adapter.getItem(currentTabIndex);
                if (fragment instanceof SessionFragment) {
                    ((SessionFragment) fragment).scrollToHead();
                } else if (fragment instanceof ArticleListFragment) {
                    ((ArticleListFragment) fragment).scrollToHead();
                } else if (fragment instanceof ContactFragment) {
                    ((ContactFragment) fragment).scrollToHead();
                }
            }
        }
        return true;
    }

    /**
     * Shared target for most session-related events. The argument is only a label passed on for
     * logging; when no SessionFragment exists the request is logged and dropped.
     */
    final void prepareSessionData(String from) {
        SessionFragment sf = getSessionFragment();
        if (sf != null) {
            sf.prepareSessionData(from);
        } else {
            Log.w(TAG, "sf is null:" + from);
        }
    }

    /**
     * Registered only when plain mode is supported. It records the long-press action before
     * switching security mode, with the result sent to onSecModeOpened.
     */
    private boolean onSecModeLongClick(View view) {
        AkeyChatUtils.logNormalAppAction(AKeyManager.isSecurity(), "", AppAction.APP_ACTION_62, "long", 0L);
        getIBaseActivity().openOrCloseSecMode(securityToggleListener);
        return true;
    }

    /**
     * The "auto" tag marks a click made by autoToggleSecMode. Such clicks are not logged as user
     * actions, and the tag is reset so that the next real tap is logged.
     */
    private void onAkeyButtonClick(View view) {
        Object obj = akeyFloatButton.getTag();
        boolean isAutoOpen = obj != null && "auto".equals((String) obj);
        if (!isAutoOpen) {
            AkeyChatUtils.logNormalAppAction(AKeyManager.isSecurity(), "", AppAction.APP_ACTION_62, "float", 0L);
        } else {
            akeyFloatButton.setTag("");//recovery flag-value
        }
        getIBaseActivity().openOrCloseSecMode(securityToggleListener);
    }

    /**
     * Shows the workspace name on the app tab view, which is cast to TextView here.
     */
    private void showWorkspaceName() {
        String workspaceName = AppConfigManager.getInstance().getWorkspaceName(this);
        ((TextView) tabAppView).setText(workspaceName);
    }

    /**
     * The banner text tells which banner is being closed: the FCM tip text persists
     * "had_close_fcm_tips", any other text persists "had_close_auto_tips". initLoginSuccessView
     * reads both flags back on the next start.
     */
    private void onFcmTipCloseClick(View view) {
        if (ResourceUtils.getString(appContext, R.string.fire_base_tips).equals(fcmTipTextView.getText().toString())) {
            AppConfigManager.getInstance().getMMKV().putBoolean("had_close_fcm_tips", true);
        } else {
            AppConfigManager.getInstance().getMMKV().putBoolean("had_close_auto_tips", true);
        }
        fcmTipsLayout.setVisibility(View.GONE);
    }

    /**
     * The filter covers every action that the receiver's onReceive handles, so a new branch there
     * needs a matching addAction here.
     */
    private void registerScreenReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS); // 关闭系统提示框,比如长按power键之类的
            filter.addAction(Intent.ACTION_SCREEN_OFF);  // 熄屏
            filter.addAction(ActionRes.AKEY_STATUS_UPDATE);
            filter.addAction(ActionRes.AKEY_STATUS_CHANGED);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(HiBoardConstants.action_click_notice);
            filter.addAction(HiBoardConstants.action_click_main_tab_activity);
            // The highest priority only affects ordered broadcasts; it makes this receiver among
            // the first to see them.
            filter.setPriority(Integer.MAX_VALUE);
            AkeyChatUtils.registerNewReceiver(this, screenStateReceiver, filter);
            receiverRegistered = true;
        }
    }

    private void onFcmTipsButtonClick(View view) {
        openFcmGuidePage();
    }

    /**
     * Jumps without animation. doChange receives the old index before currentTabIndex is
     * overwritten. When the page really changes, ViewPager reports it to PageChangeListener, which
     * calls selectTab again with the same index, so doChange can run twice for one switch.
     */
    private void selectTab(int index) {
        viewPager.setCurrentItem(index, false);
        doChange(currentTabIndex, index);
        currentTabIndex = index;
    }

    /**
     * In off-server mode a server-off dialog replaces the group-creation screen. Otherwise the
     * user picker opens in create-group mode and the popup closes after a delay.
     */
    private void onGroupChatClick(View view) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(appContext, UserListActivity.class);
        intent.putExtra("purpose", "create_group");
        intent.putExtra("select_a_group_from_more", true);
        startActivity(intent);
        postDismissMorePopup();
    }

    /**
     * throttleFirst keeps the first click of each two-second window and drops the rest;
     * bindAutoDispose ties the subscription to this activity's lifecycle.
     */
    private void bindClickThrottled(View view, String url) {
        RxView.clicks(view).throttleFirst(2L, TimeUnit.SECONDS).as(bindAutoDispose()).subscribe(o -> openWebPage(url, o));
    }

    /**
     * Requires a login and returns early without one. The views are bound by initLoginSuccessView
     * before showSecModeSwitch uses the float button, and the jwmx setup runs last because it
     * selects pages in the pager that reloadTabs created.
     */
    @SuppressLint("CheckResult")
    private void initView() {
        if (!AKApplication.isAppHadLogin()) {
            Log.w(TAG, "is not login do not here");
            return;
        }
        long startTime = System.currentTimeMillis();
        loginPresenter = new LoginPresenter(this);
        initLoginSuccessView();
        AKeyManager.showSecModeSwitch(akeyFloatButton);
        AKeyManager.getInstance().noWorkAKeySendScanMessage();
        boolean secClose = AppConfigManager.getInstance().isSecurityAutoClose();
        boolean secMode = AKeyManager.isSecurity();
        boolean canSwitch = AKApplication.isAppHadLogin();
        Log.i(TAG, "check flag value,is-auto-close:" + secClose + ",is-security-mode:" + secMode + ",is login :" + canSwitch);
        // On the very first login, when security mode is off, auto-close is off and the float
        // button exists, a 300 ms timer toggles security mode automatically through
        // autoToggleSecMode.
        if (akeyFloatButton != null && !secMode && !secClose && canSwitch && AKApplication.isFirstLogin()) {
            Observable.timer(300L, TimeUnit.MILLISECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(tick -> autoToggleSecMode(tick));
        }
        Log.i(TAG, "enter main inter face,time diff:" + (System.currentTimeMillis() - enterMainTime));
        User me = UserManager.getInstance().getUserMe();
        // A user with the passcode switch on is locked right away through AKeyManager.
        if (me != null && me.getPasscodeSwitch()) {//check lock-start
            AKeyManager.getInstance().startNowLock();
        }
        setupJwmxIfNeeded();
        Log.i(TAG, "check init view time diff:" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Result of the runtime camera request. When granted, the scanner opens and the popup closes;
     * when denied, false is stored in MMKV under the permission's name.
     */
    private void onCameraPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            AkeyChatUtils.startQRCodeScanActivity(getIBaseActivity(), "scan_from_main_activity");
            postDismissMorePopup();
        } else {
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.CAMERA, false);
        }
    }

    /**
     * Marks exactly the given tab view as selected and all others as not selected. The new layout
     * adds the mine tab to the list, so passing a view that is not listed clears every selection.
     */
    private void updateTabSelection(View viewTab) {
        View[] tabViews = isNewLayoutEnabled()
                ? new View[]{tabMessageView2, tabFortuneView, tabMallView, tabContactsView, tabNewsView, tabAppView, tabMessageView, tabMineView}
                : new View[]{tabMessageView2, tabFortuneView, tabMallView, tabContactsView, tabNewsView, tabAppView, tabMessageView};
        for (View view : new ArrayList<>(Arrays.asList(tabViews))) {
            if (view == viewTab) {
                viewTab.setSelected(true);
                continue;
            }
            view.setSelected(false);
        }
    }

    /**
     * handlePermissionDenied returns whether asking is still worthwhile. A granted permission
     * opens the scanner directly; otherwise the permission is requested only when that call
     * allowed it.
     */
    private void onScanClick(View view) {
        boolean isContinue = AkeyChatUtils.handlePermissionDenied(getIBaseActivity(),
                ResourceUtils.getString(appContext, R.string.boxtalk_request_camera, AKApplication.getAppName()),
                Manifest.permission.CAMERA, true);
        if (AkeyChatUtils.judgeThePermission(Manifest.permission.CAMERA)) {
            AkeyChatUtils.startQRCodeScanActivity(getIBaseActivity(), "scan_from_main_activity");
            postDismissMorePopup();
        } else if (isContinue) {
            getIBaseActivity().getRxPermissions().request(Manifest.permission.CAMERA).as(bindAutoDispose())
                    .subscribe(granted -> onCameraPermissionResult(granted));
        }
    }

    /**
     * The DLP icon view is nullable, so DLP changes are ignored while it is absent.
     */
    private void updateDlpIcon(boolean hasDlp) {
        ImageView icon = dlpIconView;
        if (icon != null) {
            DLPManger.setUserDLPIcon(icon, hasDlp);
        }
    }

    /**
     * In off-server mode a server-off dialog replaces the add-user screen; otherwise
     * AddUserActivity opens and the popup closes after a delay.
     */
    private void onAddFriendClick(View view) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        appContext.startActivity(new Intent(this, AddUserActivity.class));
        postDismissMorePopup();
    }

    private void showTitleBar() {
        titleBarView.setVisibility(View.VISIBLE);
    }

    private void onVideoCallClick(View view) {
        AkeyChatUtils.prepareAVCall(this, null, true, false);
        postDismissMorePopup();
    }

    /**
     * Marks the friend-request source TRUE, recomputes visibility, then writes the count, which
     * updateBadgeVisibility would otherwise clear.
     */
    private void showPopCount(int count) {
        masterDeviceLayout.setTag(R.id.mine_pop_two, Boolean.TRUE);
        updateBadgeVisibility();
        masterDeviceLayout.setText(String.valueOf(count));
    }

    private void onPopupBodyClick(View view) {
        postDismissMorePopup();
    }

    /**
     * Appends the messages in ascending order of their old sequence numbers. Example: keys 30, 10,
     * 20 append the messages for 10, 20 and 30, in that order.
     */
    private void appendSortedMessages(HashMap<Long, ChatMessage> longChatMessageHashMap, List<ChatMessage> transFormMsgList) {
        Log.debug(TAG, "devt keyset " + longChatMessageHashMap.keySet().size());
        List<Long> longs = new ArrayList<>(longChatMessageHashMap.keySet());
        Log.debug(TAG, "devt longs " + longs.size());
        Collections.sort(longs, (a, b) -> compareLong(a, b));
        for (int f = 0; f < longs.size(); f++) {
            Log.debug(TAG, "devt old seq " + longs.get(f) + ",uniq:" + longChatMessageHashMap.get(longs.get(f)).getUniqueId() + ",seq " + longChatMessageHashMap.get(longs.get(f)).getmSeqNO());
            transFormMsgList.add(longChatMessageHashMap.get(longs.get(f)));
        }
    }

    /**
     * Runs on the main thread from initView's timer. It skips when security mode is already on,
     * and acts only for a user without a passcode, clicking the float button with the "auto" tag
     * so that onAkeyButtonClick does not log it.
     */
    private void autoToggleSecMode(Long tick) throws Exception {
        if (AKeyManager.isSecurity()) {
            return;
        }
        User me = UserManager.getInstance().getUserMe();
        if (me != null && !me.getPasscodeSwitch()) {//not set password
            akeyFloatButton.setTag("auto");
            akeyFloatButton.performClick();
        }
    }

    /**
     * Unregisters only when registerScreenReceiver has registered, so onDestroy is safe after an
     * early return from onCreate.
     */
    private void unregisterScreenReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(screenStateReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Acts only when plain mode is supported. Result 3 continues with the pending launch intent,
     * so a share refused before security mode was on can now go through; any other result shows
     * the network-failure toast.
     */
    private void onSecModeOpened(int result) {
        if (AppConfigManager.getInstance().isSupportPlainMode()) {
            if (result != 3) {
                getIBaseActivity().showToast(ResourceUtils.getString(appContext, R.string.security_switch_fail_for_net_err));
            } else {
                handleIntentAction();
            }
        }
    }

    /**
     * HiBoard's own unread count, from "fc_unreadmsg" (default 0), becomes the badge on the fourth
     * jwmx tab.
     */
    private void updateJwmxUnread(Intent intent) {
        int jwmxUnread = intent.getIntExtra("fc_unreadmsg", 0);
        Log.i(TAG, "jwmx updateJWMXTimeLine unRead " + jwmxUnread);
        tabButtonMore.setBadgeNumber(jwmxUnread);
    }

    /**
     * Opens the AK id editor only when the user has no id yet, using request code 52, which
     * onActivityResult handles by refreshing the shown id.
     */
    private void onAkeyIdClick(View view) {
        User user = UserManager.getInstance().getUserMe();
        String akeyID;
        if (user != null) {
            akeyID = user.getAkeyId();
        } else {
            Log.e(TAG, "click my AK id but me is null");
            akeyID = null;
        }
        if (user != null && (akeyID == null || akeyID.length() <= 0)) {
            Intent intent = new Intent(appContext, ModifyAsimIdActivity.class);
            intent.putExtra("user_jid", UserManager.getInstance().getUserMe().getJID());
            startActivityForResult(intent, 52);
        }
    }

    /**
     * Updates the jwmx message badge when it exists, then broadcasts the same count to HiBoard.
     */
    private void broadcastUnreadCount() {
        if (tabButtonMessage != null) {
            tabButtonMessage.setBadgeNumber(unreadMessageCount);
        }
        Intent intent = new Intent(HiBoardConstants.ACTION_HI_UPDATE_UNREAD_COUNT);
        intent.putExtra("unreadmsg", unreadMessageCount);
        sendBroadcast(intent);
        Log.i(TAG, "jwmx updateJWMXUnReadMessages unreadMsgNum " + unreadMessageCount);
    }

    /**
     * Result of verifying the passcode for request 40: 2 shows the network-failure toast; 3
     * handles the pending intent and confirms that security mode is running; 1 and 4 report a
     * passcode failure; any other value shows nothing.
     */
    private void onSecModeVerified(int result) {
        if (result == 2) {
            getIBaseActivity().showToast(ResourceUtils.getString(appContext, R.string.security_switch_fail_for_net_err));
        } else if (result == 3) {
            handleIntentAction();
            getIBaseActivity().showToast(ResourceUtils.getString(appContext, R.string.sec_mode_running));
        } else if (result == 1 || result == 4) {
            getIBaseActivity().showToast(ResourceUtils.getString(appContext, R.string.setup_passcode_failed));
        }
    }

    private void onSearchClick(View view) {
        AkeyChatUtils.startSearchActivity(this, "global_search", false);
    }

    /**
     * Opens this activity with a start page index, which applyJwmxStartIntent reads in the jwmx
     * flavor.
     */
    public static void startFragment(Activity activity, int startIndex) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("start_index_extra", startIndex);
        activity.startActivity(intent);
    }

    /**
     * Runs on the io scheduler from onCreate's 15 ms timer. The getprop processes in
     * getSystemProperty stay off the main thread, and only FCM registration is posted to the UI
     * thread. A failure of downLoadSeaweedLogin is logged and does not end the chain.
     */
    private void initPushAndLoadToken(AppConfigManager configManager, Long tick) throws Exception {
        if (!"huawei".equals(AKApplication.getPushType())) {
            Log.i(TAG, "start get fcm token");
            getSystemProperty();
            runOnUiThread(() -> registerForGooglePush());
        }
        try {
            configManager.downLoadSeaweedLogin();
        } catch (Exception e) {
            Log.i(TAG, "downLoadSeaweedLogin failed ,reason is " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the tabs at once and selects page 0.
     */
    private void reloadTabs() {
        setupTabs(false, false);
    }

    /**
     * LiveData observer for update info. A pending upgrade that is not hidden sets the update
     * badge source, and the update dialog opens automatically only once, tracked by UpdateHelper's
     * HasShownAuto flag.
     */
    private void onUpdateInfoChanged(UpdateBean update) {
        if (update != null && update.getUpgrade() != 0 && !AppConfigManager.getInstance().needHideUpdatePop(update)) {
            updateAvailable = true;
            masterDeviceLayout.setTag(R.id.mine_pop_one, Boolean.TRUE);
            if (!UpdateManager.UpdateHelper.getInstance().getHasShownAuto()) {
                updateDialog.init();
                UpdateManager.UpdateHelper.getInstance().setHasShownAuto(true);
            }
        } else {
            masterDeviceLayout.setTag(R.id.mine_pop_one, Boolean.FALSE);
        }
        updateBadgeVisibility();
    }

    /**
     * Builds the page list: session at 0, contacts at 1, then articles when news is supported and
     * mine for the new layout; the workspace page is inserted at position 2. Example with news and
     * workspace on: session, contacts, workspace, articles, mine.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupTabs(boolean hadTransform, boolean recoverOldIndex) {
        // After a transform, the rebuild waits two seconds and then reselects the previous page
        // instead of returning to page 0.
        if (hadTransform) {
            Observable.timer(2L, TimeUnit.SECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Long>() {
                @Override
                public void onNext(Long tick) {
                    setupTabs(false, true);
                }
            });
            return;
        }
        // The old adapter's list and page listeners must be cleared before a new adapter is
        // installed on the same pager.
        clearFragments();
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        Fragment sf = new SessionFragment();
        fragmentList.add(sf);
        Log.debug("SessionFragment", "addFragmentTab " + sf.hashCode());
        fragmentList.add(new ContactFragment());
        boolean isSupportNews = AppConfigManager.getInstance().isSupportNews();
        if (isSupportNews) {
            fragmentList.add(new ArticleListFragment());
            tabNewsLayout.setVisibility(View.VISIBLE);
        } else {
            tabNewsLayout.setVisibility(View.GONE);
        }
        if (isNewLayoutEnabled()) {
            fragmentList.add(new MineFragment());
        }
        // Inserting at position 2 pushes articles and mine one place to the right.
        // onEventMainThread(WorkspaceChangedEvent) relies on this layout when it restores the
        // index after the workspace page is removed.
        if (AppConfigManager.getInstance().isWorkspaceOpen()) {
            fragmentList.add(2, new WorkspaceFragment());
            showWorkspaceName();
            ViewGroup bottomBar = (ViewGroup) findViewById(R.id.main_navigator_bottom_bar);
            tabAppLayout.setVisibility(View.VISIBLE);
        } else {
            tabAppLayout.setVisibility(View.GONE);
        }
        viewPager = (NonSwipeableViewPager) findViewById(R.id.fragment_container);
        // A limit of 10 exceeds the largest page count built here, so every page stays alive when
        // the user switches tabs.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setSwipe(false);
        TabsAdapter tabsAdapter = new TabsAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(tabsAdapter);
        // Clears listeners from any earlier setupTabs call before adding a new one, so each page
        // switch reaches only the listener for the current list.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new PageChangeListener(fragmentList));
        // An empty adapter selects nothing. Otherwise page 0 is selected, or with recoverOldIndex
        // the previous index clamped to at least 0.
        if (tabsAdapter.getCount() > 0) {
            selectTab(recoverOldIndex ? Math.max(currentTabIndex, 0) : 0);
        }
    }

    /**
     * Confirm button of the forbidden-enterprise dialog: it stores the server from the event, then
     * starts a SecurityExitThread.
     */
    private void onEnterpriseForbiddenConfirm(ServerHolder serverEvent, View v) {
        Server server = serverEvent.getS();
        AppConfigManager.getInstance().setAndSaveServerInfo(server);
        new SecurityExitThread(this, 8, false, true, true).start();
    }

    private void selectTabIndex(int index) {
        selectTab(index);
    }

    /**
     * Results are observed on the io scheduler, so backupData runs off the main thread once the
     * permission is granted. The dialog closes right after the request is made, without waiting
     * for its result.
     */
    private void requestAudioPermission(View v) {
        AkeyChatUtils.handlePermissionDenied(getIBaseActivity(), "", Manifest.permission.READ_MEDIA_AUDIO, false);
        getIBaseActivity().getRxPermissions().request(Manifest.permission.READ_MEDIA_AUDIO).observeOn(Schedulers.io())
                .as(bindAutoDispose()).subscribe(new ResultObserver<Boolean>() {
            @Override
            public void onNext(Boolean granted) {
                Log.debug(TAG, "RequestAudioEvent thread:" + Thread.currentThread().getName());
                if (granted) {
                    AppConfigManager.getInstance().backupData();
                }
            }
        });
        audioPermissionDialog.dismiss();
    }

    /**
     * When notifications are blocked, the prompt appears at most once per day, measured with the
     * corrected server time and stored in MMKV.
     */
    private void checkNotificationPermission() {
        if (!getIBaseActivity().isAllowSendNotification()) {
            long tm = TimeUtils2.getRightTime();
            if (TimeUtils2.isTheSameDay(tm, AppConfigManager.getInstance().getMMKV().getLong("checkNotificationPermission_time", 0L))) {
                return;
            }
            AppConfigManager.getInstance().getMMKV().putLong("checkNotificationPermission_time", tm);
            getIBaseActivity().showAlertDialog(ResourceUtils.getString(appContext, R.string.check_notify_hint),
                    ResourceUtils.getString(appContext, R.string.go_setting), ResourceUtils.getString(appContext, R.string.cancel),
                    (v) -> openMessageNoticeSettings(v), (v) -> dismissCheckNotification(v));
        }
    }

    private void dismissAudioDialog(View v) {
        audioPermissionDialog.dismiss();
    }

    /**
     * Processes the session at position index in allSessionKeys. The map step runs
     * buildTransformTask on the io scheduler, and TransformTaskObserver receives the result on the
     * main thread together with the same tables, key list and index. An index out of range is
     * caught and only logged.
     */
    final void dealSingleRecoveryTransformTask(JSONObject maxTables, ArrayList<String> allSessionKeys, int index) {
        String userCondition = "";
        String sessionKey = "";
        JSONObject singleTransformTable;
        try {
            // Any exception here, such as an index outside the key list, leaves the table null, so
            // no task is started.
            sessionKey = allSessionKeys.get(index);
            singleTransformTable = (JSONObject) maxTables.get(allSessionKeys.get(index));
        } catch (Exception e) {
            userCondition = ",error is " + e.getMessage();
            e.printStackTrace();
            singleTransformTable = null;
        }
        Log.i(TAG, "devt dealSingleRecoveryTransformTask start" + userCondition);
        if (singleTransformTable != null) {
            Observable.just(new Pair<>(sessionKey, singleTransformTable)).map(task -> buildTransformTask(index, task))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new TransformTaskObserver(this, index, maxTables, allSessionKeys));
        }
    }

    private void showSecModeStopToast(boolean stopped) {
        if (stopped) {
            getIBaseActivity().showToast(R.string.sec_mode_stop);
        }
    }

    /**
     * Runs only when forwardResume allows it. The stored table is parsed off the main thread. A
     * pending transform opens a dialog that cannot be cancelled; no pending work, or a parse
     * error, clears the stored table so the check does not repeat.
     */
    public void checkTransFormDialog() {
        if (!AKCAppConfiguration.instance.forwardResume()) {
            return;
        }
        String maxJsonString = AppConfigManager.getInstance().getMMKV().getString(AppConfigManager.getInstance().transFormTableKey(), "");
        Log.i(TAG, "devt all is " + maxJsonString);
        Observable.just(maxJsonString).map(json -> parseTransformTable(json)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Pair<Boolean, JSONObject>>() {
            // Continue starts with the last session key, at index size-1; the key list is a
            // snapshot of the table's keys.
            private void continueTransform(JSONObject transFormTable, View view) {
                getIBaseActivity().dismissAlertDialog();
                dealSingleRecoveryTransformTask(transFormTable, new ArrayList<>(transFormTable.keySet()), transFormTable.keySet().size() - 1);
            }

            // Cancel clears the stored table, so the prompt is not shown again at the next check.
            private void cancelTransform(View view) {
                AppConfigManager.getInstance().getMMKV().putString(AppConfigManager.getInstance().transFormTableKey(), "");
                getIBaseActivity().dismissAlertDialog();
            }

            // Parsing or database errors are logged and reported, and the stored table is cleared
            // so that a broken table cannot fail on every start.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Log.e(TAG, "checkTransFormDialog failed ,e is " + e.getMessage());
                AkeyChatUtils.logException(e);
                AppConfigManager.getInstance().getMMKV().putString(AppConfigManager.getInstance().transFormTableKey(), "");
            }

            @Override
            public void onNext(Pair<Boolean, JSONObject> result) {
                if (result.getFirst().booleanValue()) {// need to transform
                    JSONObject transFormTable = result.getSecond();
                    getIBaseActivity().showAlertDialog(ResourceUtils.getString(appContext, R.string.recovery_transform_hint),
                            ResourceUtils.getString(appContext, R.string.continue_btn),
                            ResourceUtils.getString(appContext, R.string.cancel), view -> continueTransform(transFormTable, view),
                            view -> cancelTransform(view), false);
                } else {
                    Log.i(TAG, "max transForm msgs is zero");
                    AppConfigManager.getInstance().getMMKV().putString(AppConfigManager.getInstance().transFormTableKey(), "");
                }
            }
        });
    }

    /**
     * Deletes the given desktop sessions on the io scheduler. A call made while one is running is
     * dropped, and a leftover subscriber is disposed first. The result "success" shows a success
     * toast and re-queries the online sessions; any other result shows a failure toast.
     */
    public void deleteDesktopSessions(String sessions) {
        if (desktopSessionsLoading) {
            Log.w(TAG, "is loading.");
            return;
        }
        desktopSessionsLoading = true;
        if (desktopSessionsSubscriber != null) {
            desktopSessionsSubscriber.dispose();
        }
        desktopSessionsSubscriber = new ResultObserver<String>() {
            @Override
            public void onComplete() {
                Log.i(TAG, "onCompleted");
                desktopSessionsLoading = false;
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                desktopSessionsLoading = false;
            }

            @Override
            public void onNext(String result) {
                Log.i(TAG, "onNext");
                desktopSessionsLoading = false;
                // Only the exact string "success" counts as success; any other result, including
                // null, leads to the failure toast.
                if ("success".equals(result)) {
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.delete_success));
                    queryOnlineDesktopSessions();
                } else {
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.delete_failed));
                }
            }
        };
        Observable.<String>create(emitter -> emitDeleteDesktopSessions(sessions, emitter)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(desktopSessionsSubscriber);
    }

    @Override
    public void dismissLoginResultDialog() {
        if (loginResultDialog != null) {
            loginResultDialog.dismiss();
        }
    }

    /**
     * Restyles the title for the selected page by fragment type. The title bar is shown first so
     * that a page which hid it does not keep it hidden on the next page. An index with no
     * fragment, or a null adapter, leaves only the title-bar and spinner reset.
     */
    @Override
    public void doChange(int oldIndex, int newIndex) {
        showTitleBar();
        TabsAdapter tabsAdapter = getTabAdapter();
        Fragment fragment = null;
        if (tabsAdapter != null) {
            fragment = tabsAdapter.getItem(newIndex);
        }
        noopFlagCheck.setVisibility(View.GONE);
        if (fragment instanceof SessionFragment) {
            updateTabSelection(tabMessageView2);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setText(ResourceUtils.getString(this, R.string.session_title));
            moreButton.setVisibility(View.VISIBLE);
            topRightTextView.setVisibility(View.GONE);
            hideSearchButton();
            // On the session page, login status 1 shows the spinner with "connecting" and status 2
            // shows it with "pulling"; any other status shows the plain session title.
            int status = AppConfigManager.getInstance().getLoginStatus();
            if (status == 1) {
                noopFlagCheck.setVisibility(View.VISIBLE);
                titleTextView.setText(ResourceUtils.getString(appContext, R.string.connecting));
            } else if (status == 2) {
                noopFlagCheck.setVisibility(View.VISIBLE);
                titleTextView.setText(ResourceUtils.getString(appContext, R.string.pulling));
            } else {
                noopFlagCheck.setVisibility(View.GONE);
                titleTextView.setText(ResourceUtils.getString(this, R.string.session_title));
            }
        } else if (fragment instanceof ContactFragment) {
            updateTabSelection(tabContactsView);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setText(ResourceUtils.getString(this, R.string.navi_contacts));
            moreButton.setVisibility(View.VISIBLE);
            topRightTextView.setVisibility(View.GONE);
            hideSearchButton();
            // The first visit to contacts forces one reload with a RefreshContactsEvent built from
            // 0; later visits rely on events.
            if (firstContactRefresh) {
                ((ContactFragment) fragment).refreshContact(new RefreshContactsEvent(0));
                firstContactRefresh = false;
            }
        } else if (fragment instanceof NewContactFragment) {
            updateTabSelection(tabContactsView);
            // The new contacts page and the mall page hide the shared title bar, since they draw
            // their own header.
            hideTitleBar();
            hideSearchButton();
        } else if (fragment instanceof MineFragment) {
            updateTabSelection(tabMineView);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setText(ResourceUtils.getString(this, R.string.text_slide_menu_my));
            moreButton.setVisibility(View.VISIBLE);
            topRightTextView.setVisibility(View.GONE);
        } else if (fragment instanceof ArticleListFragment) {
            updateTabSelection(tabNewsView);
            hideSearchButton();
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setText(ResourceUtils.getString(this, R.string.news));
            moreButton.setVisibility(View.VISIBLE);
            topRightTextView.setVisibility(View.GONE);
        } else if (fragment instanceof WorkspaceFragment) {
            updateTabSelection(tabAppView);
            hideSearchButton();
            titleTextView.setGravity(Gravity.CENTER);
            String title = AppConfigManager.getInstance().getWorkspaceName(this);
            titleTextView.setText(title);
            moreButton.setVisibility(View.VISIBLE);
            topRightTextView.setVisibility(View.GONE);
        } else if (fragment instanceof FortuneFragment) {
            updateTabSelection(tabFortuneView);
            hideSearchButton();
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setText(ResourceUtils.getString(this, R.string.my_fortune));
            moreButton.setVisibility(View.INVISIBLE);
            topRightTextView.setText(ResourceUtils.getString(this, R.string.points_details));
            topRightTextView.setVisibility(View.VISIBLE);
        } else if (fragment instanceof ShoppingMallFragment) {
            updateTabSelection(tabMallView);
            hideSearchButton();
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setText(ResourceUtils.getString(this, R.string.points_mall));
            moreButton.setVisibility(View.VISIBLE);
            topRightTextView.setVisibility(View.GONE);
            hideTitleBar();
        }
    }

    /**
     * Returns early until initLoginSuccessView has bound the title views. The float button is
     * hidden when the key status is "detached" or no working key exists; otherwise its background
     * follows security mode. The title colours follow, and updateTitleBarColor applies the status
     * bar last.
     */
    protected void refreshTitleBar() {
        if (titleTextView == null) {
            Log.w(TAG, "view is empty--search");
            return;
        }
        boolean isSec = AKeyManager.isSecurity();
        if ("detached".equals(AKeyManager.getInstance().getAKeyStatus())) {
            akeyFloatButton.setVisibility(View.GONE);
        } else {
            if (AKeyManager.getInstance().getWorkingAKey() == null) {
                Log.w(TAG, "working key is null");
                akeyFloatButton.setVisibility(View.GONE);
            } else if (isSec) {
                akeyFloatButton.setBackgroundResource(R.drawable.main_akey_security);
            } else {
                akeyFloatButton.setBackgroundResource(R.drawable.main_akey);
            }
            AKeyManager.showSecModeSwitch(akeyFloatButton);
        }
        if (isSec) {
            moreButton.setBackgroundResource(R.drawable.sec_title_selector);
            titleMenuIcon.setBackgroundResource(R.drawable.sec_title_selector);
            titleTextView.setBackgroundResource(R.drawable.sec_title_unpress);
            titleLayout.setBackgroundResource(R.drawable.sec_title_unpress);
            titleTextView.setTextColor(ContextCompat.getColor(this, R.color.sec_title_txt_color));
            searchButton.setBackgroundResource(R.drawable.sec_title_selector);
            topRightTextView.setTextColor(ContextCompat.getColor(this, R.color.sec_title_txt_color));
            topRightTextView.setBackgroundResource(R.drawable.sec_title_selector);
            searchButton.setImageResource(R.drawable.ic_search);
            titleMenuIcon.setImageResource(R.drawable.ic_menu);
            moreButton.setImageResource(R.drawable.ic_main_plus);
        } else {
            titleMenuIcon.setBackgroundResource(R.drawable.unsec_title_selector);
            moreButton.setBackgroundResource(R.drawable.unsec_title_selector);
            titleTextView.setTextColor(ContextCompat.getColor(this, R.color.unsec_title_txt_color));
            topRightTextView.setBackgroundResource(R.drawable.unsec_title_selector);
            topRightTextView.setTextColor(ContextCompat.getColor(this, R.color.unsec_title_txt_color));
            titleTextView.setBackgroundResource(R.drawable.unsec_title_unpress);
            titleLayout.setBackgroundResource(R.drawable.unsec_title_unpress);
            searchButton.setBackgroundResource(R.drawable.unsec_title_selector);
            searchButton.setImageResource(R.drawable.ic_search_unse);
            titleMenuIcon.setImageResource(R.drawable.ic_menu_unse);
            moreButton.setImageResource(R.drawable.main_more_btn_vs);
        }
        updateTitleBarColor();
    }

    /**
     * Records that finishing was requested, so onCreate and onResume can stop after
     * handleIntentAction has closed the activity.
     */
    @Override
    public void finish() {
        finishRequested = true;
        super.finish();
    }

    /**
     * Each getXFragment returns the first fragment of that type in the current adapter's list, or
     * null when the pager has no adapter or no such page.
     */
    public ContactFragment getContactFragment() {
        TabsAdapter adapter = getTabAdapter();
        if (adapter != null) {
            for (Fragment f : adapter.getFragmentList()) {
                if (f instanceof ContactFragment) {
                    return (ContactFragment) f;
                }
            }
        }
        return null;
    }

    public MineFragment getMineFragment() {
        TabsAdapter adapter = getTabAdapter();
        if (adapter != null) {
            for (Fragment f : adapter.getFragmentList()) {
                if (f instanceof MineFragment) {
                    return (MineFragment) f;
                }
            }
        }
        return null;
    }

    public NewContactFragment getNewContactFragment() {
        TabsAdapter adapter = getTabAdapter();
        if (adapter != null) {
            for (Fragment f : adapter.getFragmentList()) {
                if (f instanceof NewContactFragment) {
                    return (NewContactFragment) f;
                }
            }
        }
        return null;
    }

    public SessionFragment getSessionFragment() {
        TabsAdapter adapter = getTabAdapter();
        if (adapter != null) {
            for (Fragment f : adapter.getFragmentList()) {
                if (f instanceof SessionFragment) {
                    return (SessionFragment) f;
                }
            }
        }
        return null;
    }

    // Reads the device locale and ROM version to decide how the push hints behave.
    public boolean getSystemProperty() {
        AppConfigManager appConfigManager = AppConfigManager.getInstance();
        String pushType = AKApplication.getRealPushType();
        String brandPropKey = "";
        String rom;
        boolean otherRom = false;
        // The real push type selects either a system property to read for the ROM version or a
        // fixed ROM label. An unrecognised type marks otherRom and leaves the ROM unknown.
        switch (pushType) {
            case "huawei":
                rom = "hw";
                break;
            case "xiaomi":
                brandPropKey = "ro.miui.ui.version.name";
                rom = null;
                break;
            case "oppo":
                // For this push type, the BRAND string decides which of the two version properties
                // is read.
                if (Build.BRAND.toLowerCase().contains("oneplus")) {
                    brandPropKey = "ro.build.version.oplusrom";
                } else {
                    brandPropKey = "ro.build.version.opporom";
                }
                rom = null;
                break;
            case "vivo":
                brandPropKey = "ro.vivo.os.version";
                rom = null;
                break;
            case "meizu":
                rom = "flyme";
                break;
            default:
                rom = null;
                otherRom = true;
                break;
        }
        Log.i(TAG, "KEY_CURRENT_FALG is " + brandPropKey);
        boolean result = false;
        BufferedReader input = null;
        try {
            // getprop runs as a child process and the first line of its output is read. A second
            // process is started only when a property key was chosen, and its first line replaces
            // rom.
            Process p = Runtime.getRuntime().exec("getprop ro.product.locale");
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            String location = input.readLine();
            if (brandPropKey.length() > 0) {
                input.close();
                p = Runtime.getRuntime().exec("getprop " + brandPropKey);
                input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
                rom = input.readLine();
            }
            boolean zh = false;
            if (location != null) {
                location = location.toLowerCase();
                Log.i(TAG, "rom is " + rom + ",location is " + location + "," + otherRom);
                // Lowercase locales that start with "zh" and end with "cn" count as Chinese.
                // Example: "zh-CN" gives "zh-cn", so true; "zh-TW" and "en-US" give false.
                zh = location.startsWith("zh") && location.endsWith("cn");
            }
            // For a non-Chinese locale the auto-start hint is turned off when the ROM is unknown,
            // and also for every push type except the single one compared on the next branch.
            if (location != null && !zh) {
                if (TextUtils.isEmpty(rom)) {
                    appConfigManager.showAutoStartTip = false;
                } else if (!"vivo".equals(AKApplication.getPushType())) {
                    appConfigManager.showAutoStartTip = false;
                }
            } else {
                // For a Chinese or unreadable locale, a known vendor with a readable ROM sets
                // dontUseFcm, which registerForGooglePush uses to skip FCM. The method returns
                // true only when the locale was read and the vendor is unrecognised.
                if (location != null && !TextUtils.isEmpty(rom) && !otherRom) {
                    appConfigManager.dontUseFcm = true;
                }
                result = location != null && otherRom;
            }
            input.close();
            return result;
        } catch (IOException ex) {
            Log.e(TAG, "Unable to read sysprop " + brandPropKey, ex);
            return result;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception while closing InputStream", e);
                }
            }
        }
    }

    /**
     * Returns null until setupTabs has found the pager, so callers check for null before use.
     */
    @Nullable
    public TabsAdapter getTabAdapter() {
        if (viewPager == null) {
            Log.w(TAG, "view pager is null");
            return null;
        }
        return (TabsAdapter) viewPager.getAdapter();
    }

    public WorkspaceFragment getWorkspaceFragment() {
        TabsAdapter adapter = getTabAdapter();
        if (adapter != null) {
            for (Fragment f : adapter.getFragmentList()) {
                if (f instanceof WorkspaceFragment) {
                    return (WorkspaceFragment) f;
                }
            }
        }
        return null;
    }

    /**
     * Acts on the pending launch intent. Without a login it posts a ReLoginEvent carrying the
     * intent, opens the launcher and finishes. A share needs security mode and otherwise keeps the
     * intent for a later call. VIEW intents go to the browser handler, app shares are confirmed
     * through the third-party app lookup, and group VoIP intents start a call only if the
     * conference still has members.
     */
    public void handleIntentAction() {
        boolean hadLogin = AKApplication.isAppHadLogin();
        if (launchIntent != null) {
            String mainIntentAction = launchIntent.getAction();
            // The ReLoginEvent carries the intent so it can be replayed once the launcher has
            // finished logging in.
            if (!hadLogin) {
                ReLoginEvent reLoginEvent = new ReLoginEvent();
                reLoginEvent.intent = launchIntent;
                reLoginEvent.targetClass = AKeyLauncherActivity.class;
                EventBusHelper.sendEvent(reLoginEvent);
                AkeyChatUtils.startLauncherActivityIntent(launchIntent, this);
                finish();
                return;
            }
            Log.i(TAG, "action is:" + mainIntentAction);
            JSONObject jsonObject = null;
            // When security mode is off, launchIntent is deliberately left set, so onSecModeOpened
            // or onSecModeVerified with result 3 can handle the same share later.
            if (Intent.ACTION_SEND.equals(mainIntentAction)) {
                if (!AKeyManager.isSecurity()) {
                    getIBaseActivity().showToast(ResourceUtils.getString(appContext, R.string.before_share_you_should_open_sec_mode));
                    return;
                }
                handleOtherIntent(launchIntent);
                launchIntent = null;
            } else if (Intent.ACTION_VIEW.equals(mainIntentAction)) {
                // The browser handler is told that browsing is allowed unless the lock mode equals
                // 3.
                boolean isSupportBrowser = AppConfigManager.getInstance().getLockMode() != 3;
                AkeyChatUtils.handleBrowserOpenEvent(launchIntent, isSupportBrowser, this);
                launchIntent = null;
            } else if ("carrot.chat.com.ak_share_action".equals(mainIntentAction)) {
                String data = AkeyChatUtils.parseOuterActionData(launchIntent);
                Intent shareIntent = launchIntent;
                launchIntent = null;
                try {
                    jsonObject = JSON.parseObject(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    String thirdAppId = jsonObject.getString("ak_share_app_id");
                    MessageManager.getInstance().queryThirdAppInfo(thirdAppId).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<ThirdAppInfo>() {
                        // Only the first emission of the lookup hands the share on; any later
                        // emission is logged and ignored.
                        boolean hadHandle;

                        @Override
                        public void onNext(ThirdAppInfo thirdAppInfo) {
                            Log.i(TAG, "check app info:" + thirdAppInfo);
                            if (hadHandle) {
                                Log.w(TAG, "ignore this");
                                return;
                            }
                            AkeyChatUtils.handleAKShareIntent(shareIntent, MainActivity.this);
                            hadHandle = true;
                        }
                    });
                }
            } else if ("voip_group".equals(launchIntent.getStringExtra("purpose"))) {
                String caller = launchIntent.getStringExtra("caller");
                String callStr = launchIntent.getStringExtra("callStr");
                String callPurpose = launchIntent.getStringExtra("callPurpose");
                int callType = launchIntent.getIntExtra("type", -1);
                launchIntent = null;
                // The call screen opens only when the conference still lists members; an empty
                // list shows the conference-gone toast, and a failed lookup is only logged.
                VoIpManager.getInstance().queryMCUMember(callStr).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResultObserver<ArrayList<String>>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Log.i(TAG, "queryMCUMember failed,e is " + e.getMessage());
                    }

                    @Override
                    public void onNext(ArrayList<String> members) {
                        if (members.size() > 0) {
                            Log.i(TAG, "queryMCUMember is " + members);
                            VoIpManager.getInstance().startCallActivity(caller, callStr, callPurpose, callType);
                        } else {
                            showToast(ResourceUtils.getString(getBaseContext(), R.string.voip_conf_gone));
                            Log.i(TAG, "queryMCUMember is empty");
                        }
                    }
                });
            } else {
                // Any other intent triggers the audio/video push check, and the pending VoIP
                // message check unless the call screen is already on top. launchIntent is not
                // cleared in this branch.
                Log.i(TAG, "no voip_group");
                IntentManager.getSingleton().checkAVPushIntent();
                if (!(AKApplication.getTopActivity() instanceof CallActivity)) {
                    MessageManager.getInstance().chechkCurrentVoipMessage(this);
                }
            }
        } else {
            // Without a pending intent, only the combination of no login and no XMPP connection
            // sends the user to the launcher.
            if (!hadLogin && XMPPConnectionManager.Companion.getInstance().getConnection() == null) {
                AkeyChatUtils.startLauncherActivityIntent(launchIntent, this);
                finish();
                return;
            }
            Log.w(TAG, "main intent is null1");
        }
    }

    /**
     * Each handle... method forwards the event to its fragment only when that page exists.
     */
    public void handleLicenseChangedForSessionFragment(LicenseChangedEvent licenseEvent) {
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment != null) {
            sessionFragment.handleLicenseChanged(licenseEvent);
        }
    }

    public void handleWorkspaceChangedEvent(WorkspaceChangedEvent event) {
        WorkspaceFragment workspaceFragment = getWorkspaceFragment();
        if (workspaceFragment != null) {
            workspaceFragment.handleWorkspaceChangedEvent(event);
        }
    }

    /**
     * Binds the title bar, bottom tabs and FCM banner views, then calls reloadTabs. tabNewsLayout
     * and tabAppLayout must be bound first, because setupTabs sets their visibility.
     */
    public void initLoginSuccessView() {
        if (isNewLayoutEnabled()) {
            tabMineLayout = findViewById(R.id.tab_mine_layout);
            tabMineLayout.setVisibility(View.VISIBLE);
            tabMineView = findViewById(R.id.tab_mine);
        }
        masterDeviceLayout = (TextView) findViewById(R.id.update_paopao_txt);
        tabMessageLayout = findViewById(R.id.tab_message_layout);
        tabFortuneLayout = findViewById(R.id.tab_fortune_layout);
        tabMallLayout = findViewById(R.id.tab_mall_layout);
        tabAppLayout = findViewById(R.id.tab_app_layout);
        tabContactsLayout = findViewById(R.id.tab_contacts_layout);
        tabNewsLayout = findViewById(R.id.tab_news_layout);
        tabMeLayout = findViewById(R.id.tab_me_layout);
        tabMessageView2 = findViewById(R.id.tab_message);
        tabContactsView = findViewById(R.id.tab_contacts);
        tabNewsView = findViewById(R.id.tab_news);
        tabFortuneView = findViewById(R.id.tab_fortune);
        tabMallView = findViewById(R.id.tab_mall);
        tabMessageView = findViewById(R.id.tab_me);
        topRightTextView = (TextView) findViewById(R.id.topRightTV);
        topRightTextView.setOnClickListener(this::onTopRightClick);
        tabAppView = findViewById(R.id.tab_app);
        messagePaoPaoText = (TextView) findViewById(R.id.message_paopao_txt);
        messagePaoPaoText.setOnClickListener(this::onMessagePaoPaoClick);
        moreButton = (ImageView) findViewById(R.id.more_btn);
        moreButton.setOnClickListener(this::onMoreButtonClick);
        titleMenuIcon = (ImageView) findViewById(R.id.ivTitleName);
        // The new layout opens user info through the mine tab, so the menu icon is hidden.
        if (isNewLayoutEnabled()) {//new layout top set invisible
            titleMenuIcon.setVisibility(View.GONE);
        }
        titleTextView = (TextView) findViewById(R.id.tv_main_title);
        titleLayout = (LinearLayout) findViewById(R.id.main_title_layout);
        noopFlagCheck = (SpinKitView) findViewById(R.id.circle_progress);
        bonchatLinkIconView = findViewById(R.id.bonchat_link_icon);
        noopFlagCheck.setVisibility(View.GONE);
        searchButton = (ImageView) findViewById(R.id.iv_search);
        akeyFloatButton = (FloatActionButton) findViewById(R.id.aukey_online_img);
        titleBarView = findViewById(R.id.rl_title_bar);
        searchButton.setOnClickListener(this::openGlobalSearch);
        titleMenuIcon.setOnClickListener(this::toggleMenu);
        titleMenuIcon.setOnLongClickListener(this::scrollCurrentToHead);
        // The title long-press that switches security mode is attached only when plain mode is
        // supported.
        if (AppConfigManager.getInstance().isSupportPlainMode()) {
            titleLayout.setOnLongClickListener(this::onSecModeLongClick);
        }
        akeyFloatButton.setOnClickListener(this::onAkeyButtonClick);
        reloadTabs();
        fcmTipsLayout = (LinearLayout) findViewById(R.id.fcm_tips);
        fcmTipTextView = (TextView) findViewById(R.id.fcm_tip_text);
        // Both "closed" flags are read before any push callback can run, because
        // initPushAndLoadToken starts later from onCreate.
        fcmTipClosedFlag = AppConfigManager.getInstance().getMMKV().getBoolean("had_close_fcm_tips", false);
        autoTipClosedFlag = AppConfigManager.getInstance().getMMKV().getBoolean("had_close_auto_tips", false);
        fcmTipsLayout.setVisibility(View.GONE);
        findViewById(R.id.fcm_tip_close_button).setOnClickListener(this::onFcmTipCloseClick);
        findViewById(R.id.fcm_tips_btn).setOnClickListener(this::onFcmTipsButtonClick);
    }

    /**
     * Handles only RESULT_OK results, and only when a current user can be cloned. Request 40
     * verifies the returned passcode before opening security mode; request 52 refreshes the shown
     * AK id and offers to share the new id when the editor asked for it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            User user = null;
            // The clone is taken from currentUser, or from UserManager's user when currentUser is
            // null. The method returns early when neither exists.
            if (currentUser != null) {
                user = currentUser.clone();
            } else if (UserManager.getInstance().getUserMe() != null) {
                user = UserManager.getInstance().getUserMe().clone();
            }
            if (user == null) {
                return;
            }
            // Request codes other than 40 and 52 are ignored.
            if (requestCode != 40) {
                if (requestCode == 52) {
                    showAkeyIdText();
                    if (data != null && data.getExtras().getBoolean("share_asim_id")) {
                        new ShareHelper(this, appContext).startShare(true, data.getExtras().getString("modify_asim_id"));
                    }
                }
            } else {
                String passcode = data.getStringExtra("passcode");
                AKeyManager.getInstance().verifySecurityCode(getIBaseActivity(), "akey.passcode.secmode", passcode,
                        Akeychat.SecurityOperate.OpenSafeMode, result -> onSecModeVerified(result));
            }
        }
    }

    /**
     * Tab clicks search the current page list for the matching fragment type and select its
     * position. Example: for session, contacts, workspace, articles, mine, the news tab counts
     * three mismatches and selects 3. A type that is absent selects index = list size.
     */
    @Override
    public void onClick(View view) {
        TabsAdapter tabsAdapter = getTabAdapter();
        if (tabsAdapter == null) {
            Log.w(TAG, "adapter is null do not response for click");
            return;
        }
        ArrayList<Fragment> fragmentList = tabsAdapter.getFragmentList();
        int index = 0;
        // A view matches either by identity with the stored tab layout or by the inner tab id, so
        // taps on the container and on the label both work.
        if (view == tabMessageLayout || view.getId() == R.id.tab_message) {
            Iterator<Fragment> iterator = fragmentList.iterator();
            while (iterator.hasNext() && !(iterator.next() instanceof SessionFragment)) {
                index++;
            }
            selectTab(index);
        } else if (view == tabContactsLayout || view.getId() == R.id.tab_contacts) {
            Iterator<Fragment> iterator = fragmentList.iterator();
            while (iterator.hasNext() && !(iterator.next() instanceof ContactFragment)) {
                index++;
            }
            selectTab(index);
        } else if (view == tabNewsLayout || view.getId() == R.id.tab_news) {
            Iterator<Fragment> iterator = fragmentList.iterator();
            while (iterator.hasNext() && !(iterator.next() instanceof ArticleListFragment)) {
                index++;
            }
            selectTab(index);
        } else if (view == tabAppLayout || view.getId() == R.id.tab_app) {
            Iterator<Fragment> iterator = fragmentList.iterator();
            while (iterator.hasNext() && !(iterator.next() instanceof WorkspaceFragment)) {
                index++;
            }
            selectTab(index);
        } else if (view == tabFortuneLayout || view.getId() == R.id.tab_fortune) {
            Iterator<Fragment> iterator = fragmentList.iterator();
            while (iterator.hasNext() && !(iterator.next() instanceof FortuneFragment)) {
                index++;
            }
            selectTab(index);
        } else if (view == tabMallLayout || view.getId() == R.id.tab_mall) {
            Iterator<Fragment> iterator = fragmentList.iterator();
            while (iterator.hasNext() && !(iterator.next() instanceof ShoppingMallFragment)) {
                index++;
            }
            selectTab(index);
        } else if (view == tabMineLayout || view.getId() == R.id.tab_mine) {
            Iterator<Fragment> iterator = fragmentList.iterator();
            while (iterator.hasNext() && !(iterator.next() instanceof MineFragment)) {
                index++;
            }
            selectTab(index);
        }
    }

    /**
     * Order matters. The static reference and start intent are stored first; a missing login
     * redirects to the launcher before any layout is built; the launch intent is handled before
     * the views, and that may finish the activity. Then the receiver and views are set up,
     * EventBus is registered once the views exist, and push work starts on a background timer.
     */
    @Override
    @SuppressLint("CheckResult")
    public void onCreate(Bundle savedInstanceState) {
        appContext = this;
        // The start intent is kept for applyJwmxStartIntent and serves as the pending intent when
        // no purpose extra was sent.
        startIntent = getIntent();
        mainActivityRef = new WeakReference<>(this);
        Log.i(TAG, "before " + AutoSizeUtils2.getScreenInfo(this));
        super.onCreate(savedInstanceState);
        Log.i(TAG, "after " + AutoSizeUtils2.getScreenInfo(this));
        // Without a login, the purpose intent is forwarded to the launcher, so the requested
        // action can resume after login.
        if (!AKApplication.isAppHadLogin()) {
            launchIntent = (Intent) startIntent.getParcelableExtra("enter_main_activity_purpose_key");
            AkeyChatUtils.startLauncherActivityIntent(launchIntent, this);
            finish();
            return;
        }
        if (RomUtils.isMeizuFlymeOS()) {
            getIBaseActivity().translucentStatusBar();
        }
        // FLAG_SECURE blocks screenshots and screen recording of this window, except in debug
        // builds and when isSecure returns true for the current server id.
        if (!AKApplication.isAppDebug() && !AKCAppConfiguration.instance.isSecure(AppConfigManager.getInstance().getServerId())) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_main);
        searchBarText = (TextView) findViewById(R.id.beepSearch);
        beepSearchBonchatView = findViewById(R.id.beepSearch_bonchat);
        try {
            Drawable drawable = getDrawable(R.drawable.ic_gray_search);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            searchBarText.setCompoundDrawables(drawable, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchBarText.setVisibility(View.VISIBLE);
        searchBarText.setOnClickListener(this::onSearchClick);
        // The status bar styling runs before handleIntentAction, so the window looks right even if
        // the activity finishes right away.
        applyStatusBarStyle();
        launchIntent = (Intent) startIntent.getParcelableExtra("enter_main_activity_purpose_key");
        Log.i(TAG, "check start intent:" + startIntent + ",purpose:" + launchIntent);
        if (launchIntent == null) {
            launchIntent = startIntent;
        }
        handleIntentAction();
        if (finishRequested) {
            Log.i(TAG, "we will finish main activity so return");
            return;
        }
        if (!AKApplication.isAppHadLogin()) {
            clearFragments();
            Log.w(TAG, "is not login do not here");
            return;
        }
        AkeyChatUtils.checkTimeDiff(System.currentTimeMillis() - AKApplication.appCreateTime, "from application init and main activity create start");
        enterMainTime = System.currentTimeMillis();
        // The receiver is registered before initView so that security-key broadcasts arriving
        // during setup already refresh the title.
        registerScreenReceiver();
        initView();
        // EventBus registration comes after initView; handlers that touch views, such as those
        // handling sticky events delivered on registration, then find them bound.
        EventBus.getDefault().register(this);
        IntentManager.getSingleton().handleChatIntent();
        AKeyManager.getInstance().startNowLock(this);
        AppConfigManager appConfigManager = AppConfigManager.getInstance();
        // The 15 ms timer on the io scheduler keeps the getprop processes and the login download
        // off the main thread.
        Observable.timer(15L, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe(tick -> initPushAndLoadToken(appConfigManager, tick));
        syncFlutterCalculatorName();
        // The observer is bound to this activity's lifecycle, so update info is delivered only
        // while the activity is at least started.
        UpdateManager.UpdateHelper.getInstance().getUpdateBeanLiveData().observe(this, update -> onUpdateInfoChanged(update));
        Log.i(TAG, "current patch is " + getSharedPreferences("hotFixTime", Context.MODE_PRIVATE).getInt("hotFixPatch", 0));
        refreshPendingState();
        refreshTitleBar();
        AKApplication.initRootPath();
        // Clearing the first-login flag after initView ends the one-time automatic security-mode
        // toggle that initView may have scheduled.
        AKApplication.setFirstLogin(false);
        checkNotificationPermission();
        Log.debug(TAG, "supportFeedback " + AppConfigManager.getInstance().supportNormalFeedback());
        Log.debug(TAG, "server version is " + AppConfigManager.getInstance().getServerVersion());
    }

    /**
     * Releases what onCreate set up: the popup, receiver, presenter, static reference, audio
     * dialog, page listeners and the EventBus registration.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (morePopupWindow != null) {
            morePopupWindow.dismiss();
        }
        unregisterScreenReceiver();
        if (loginPresenter != null) {
            loginPresenter.destroy();
        }
        // The static reference is cleared only while it still points here, so a newer MainActivity
        // keeps its own reference.
        Reference<MainActivity> reference = mainActivityRef;
        if (reference != null && reference.get() == this) {
            reference.clear();
            mainActivityRef = null;
        }
        IosDialog dialog = audioPermissionDialog;
        if (dialog != null && dialog.isShowing()) {
            audioPermissionDialog.dismiss();
        }
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
        }
        EventBusHelper.unregister(this);
    }

    /**
     * Runs on an EventBus background thread, so the blocking server update does not stall the UI.
     * A null response restores the previous user and reports failure; either way the result event
     * is handled on the main thread by onEventMainThread(UpdateUserResultEvent).
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(UpdateUserEvent updateUserEvent) {
        User oldUser = updateUserEvent.oldUser;
        User userMe = UserManager.getInstance().getUserMe();
        if (oldUser != null && userMe != null) {
            Akeychat.UserPublicSetResponse response = UserManager.getInstance().updateUserPublicInfo(userMe, updateUserEvent.updateType, null);
            // The old user saved in the event is put back as the current user, undoing the local
            // change that the server rejected.
            if (response == null) {
                UserManager.getInstance().setUserMe(oldUser);
                EventBusHelper.sendEvent(new UpdateUserResultEvent(false, updateUserEvent.updateType, null));
            } else {
                EventBusHelper.sendEvent(new UpdateUserResultEvent(true, updateUserEvent.updateType, response));
            }
            try {
                EventBusHelper.sendEvent(new TextValue("update.info"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "a user is null,old:" + oldUser + ",new :" + userMe);
        }
    }

    /**
     * Passes hadTransform=true, so the rebuild waits two seconds and keeps the current page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReloadTabsEvent event) {
        setupTabs(true, false);
    }

    /**
     * Back with the slide menu closed keeps the app running in the background instead of
     * finishing. It is ignored during a call, and it closes security mode when auto-close is
     * configured. Back with the menu open toggles it. Both cases consume the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && (slidingMenu == null || !slidingMenu.isMenuShowing())) {
            Log.i("TAG", "key code back");
            if (CallManager.getInstance().getmCurrentCallUser() != null) {
                Log.w(TAG, "there is a user is callling.");
                return true;
            }
            // moveTaskToBack keeps the whole task alive, and the zero-duration transition removes
            // the exit animation.
            moveTaskToBack(true);
            overridePendingTransition(0, 0);
            if (AppConfigManager.getInstance().isSecurityAutoClose() && AKeyManager.isSecurity()) {
                new SecModeCloseTask(appContext, stopped -> showSecModeStopToast(stopped), false).exec();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (slidingMenu != null) {
                slidingMenu.toggle();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stops for a missing login or a pending finish. When the system language no longer matches
     * the stored one while the chosen-language setting is 0, it shows a notice and relaunches the
     * app two seconds later. The title is refreshed on every resume after the first, and the daily
     * report is sent at most once per server day.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!AKApplication.isAppHadLogin()) {
            Log.w(TAG, "is not login");
            return;
        }
        if (finishRequested) {
            Log.i(TAG, "we will finish main activity so return");
            return;
        }
        String newLan = AkeyChatUtils.getLan();
        String lan = AppConfigManager.getInstance().getLanguage();
        Log.i(TAG, "language is " + newLan + ",current is " + lan);
        // An empty stored language never triggers the relaunch.
        if (!TextUtils.isEmpty(lan) && !lan.equals(newLan) && AppConfigManager.getInstance().getChooseLan() == 0) {
            AKeyDialog quitDialog = new AKeyDialog(this);
            ResourceUtils.getString(appContext, R.string.quit_hint);
            quitDialog.setTip(ResourceUtils.getString(appContext, R.string.quit_hint));
            quitDialog.setCanceledOnTouchOutside(false);
            quitDialog.show();
            Observable.timer(2L, TimeUnit.SECONDS, Schedulers.io()).subscribe(new ResultObserver<Long>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onNext(Long tick) {
                    Log.d("dev", "restart");
                    Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        appContext.startActivity(intent);
                    } else {
                        Log.e(TAG, "restart failed");
                    }
                    BadgeManager.getSingleton().clearBadge(appContext);
                    // The relaunch intent is started and badges are cleared before the process
                    // kills itself, so the app comes back in its new language.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }
        if (skipNextResumeRefresh) {
            skipNextResumeRefresh = false;
        } else {
            refreshTitleBar();
        }
        if (loginPresenter != null) {
            loginPresenter.checkLoginStatusAndHintIfNecessary();
        }
        // The report time is updated before posting, so another resume on the same day does not
        // post again.
        long serverTime = TimeUtils2.getRightTime();
        if (!TimeUtils2.isTheSameDay(serverTime, DailyReportManager.Companion.getInstance().getReportTime())) {
            Log.d(TAG, "today may not count report, we start report");
            DailyReportManager.Companion.getInstance().setReportTime(TimeUtils2.getRightTime());
            DailyReportManager.Companion.getInstance().postStatistics();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Builds the popup on the first call and toggles it closed when it is already showing. Group
     * creation is shown when the user's role is unknown or allows it; otherwise it is hidden and
     * the add-friend row shrinks to wrap its content. The popup is anchored to the top end, 20 px
     * in, at the search bar's top.
     */
    public void popupMoreWindow() {
        if (morePopupWindow == null) {
            buildMorePopupView();
            morePopupWindow = new PopupWindow(morePopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            morePopupWindow.setTouchable(true);
            morePopupWindow.setOutsideTouchable(true);
            morePopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            morePopupWindow.setOnDismissListener(() -> noopDismiss());
        } else if (morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
            return;
        }
        // Calls getUserMe without a null check, so this path expects a logged-in user.
        Role tempRole = RoleManager.getInstance().getRoleByIdFromDam(UserManager.getInstance().getUserMe().getUser_role_id());
        if (tempRole == null) {
            morePopupWindow.getContentView().findViewById(R.id.group_chat).setVisibility(View.VISIBLE);
        } else if (tempRole.isAllow_create_group()) {
            morePopupWindow.getContentView().findViewById(R.id.group_chat).setVisibility(View.VISIBLE);
        } else {
            morePopupWindow.getContentView().findViewById(R.id.group_chat).setVisibility(View.GONE);
            View addFriendView = (LinearLayout) morePopupWindow.getContentView().findViewById(R.id.add_friend);
            ViewGroup.LayoutParams params = addFriendView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            addFriendView.setLayoutParams(params);
        }
        int searchTop = searchBarText.getTop();
        morePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.END | Gravity.TOP, 20, searchTop);
        morePopupWindow.setAnimationStyle(0);
    }

    /**
     * Fills the slide-menu user section and returns early while no slide menu exists. When no user
     * is in memory it falls back to the locally stored user; if that is also missing, it posts a
     * UserState with false and stops.
     */
    public void refreshMyInfoView() {
        if (slidingMenu == null) {
            Log.w(TAG, "menu is null,give up refresh my info view");
            return;
        }
        broadcastMessageView = menuRootView.findViewById(R.id.tv_broadcast_message);
        findViewById(R.id.tvVipSatellite).setVisibility(View.GONE);
        findViewById(R.id.tvCheckMyPosition).setVisibility(View.GONE);
        currentUser = UserManager.getInstance().getUserMe();
        // The database copy lets the menu still show user info before the in-memory user has been
        // loaded.
        if (currentUser == null) {
            Log.w(TAG, "getUserMe is null so need not update my info.");
            currentUser = UserManager.getInstance().getLocalUserMe(AppConfigManager.getInstance().getUsername());
            if (currentUser == null) {
                Log.w(TAG, " dbUser is null so need not update my info.");
                EventBusHelper.sendEvent(new UserState(false, currentUser));
                return;
            }
        }
        Log.i(TAG, "check my binding id:" + currentUser.getBindingID());
        showAkeyIdText();
        if (currentUser.getNickName() == null) {
            nickNameView.setVisibility(View.GONE);
        } else {
            String nickname = currentUser.getNickName();
            if (nickNameView != null) {
                nickNameView.setText(nickname);
            } else {
                Log.w(TAG, "my nick name txt is null ,so pls check your code");
            }
            nickNameView.setTextColor(getResources().getColor(R.color.white));
        }
        // Gender picks both the icon and the menu background; any value other than the female enum
        // name uses the male variant.
        if (currentUser.getGender() != null) {
            int resId = R.drawable.ic_male_white;
            if (currentUser.getGender().equals(Akeychat.Sex.Female.toString())) {
                resId = R.drawable.ic_female_white;
                findViewById(R.id.rl_bg).setBackgroundResource(R.drawable.bg_menu_female);
            } else {
                findViewById(R.id.rl_bg).setBackgroundResource(R.drawable.bg_menu_male);
            }
            genderIconView.setImageResource(resId);
        }
        EnterpriseInfo enterpriseInfo = EnterpriseManager.getInstance().getCurrentEnterpriseInfo();
        // The enterprise name opens the server QR code only when enterprise info with a name
        // exists.
        if (enterpriseInfo != null && !StringResUtils.isEmptyString(enterpriseInfo.enterpriseName)) {
            enterpriseNameView.setText(enterpriseInfo.enterpriseName);
            enterpriseNameView.setOnClickListener(v -> startEnterpriseQrCode(enterpriseInfo, v));
        }
        // The invite-code entry is enabled and coloured by the role's share permission; an unknown
        // role leaves it enabled.
        Role role = RoleManager.getInstance().getRoleByIdFromDam(currentUser.getUser_role_id());
        TextView tempView = (TextView) findViewById(R.id.tv_share_invite_code);
        if (role != null) {
            if (role.isShare_invitation_code()) {
                tempView.setEnabled(true);
                tempView.setTextColor(getResources().getColor(R.color.slide_menu_light_txt_color));
            } else {
                tempView.setEnabled(false);
                tempView.setTextColor(getResources().getColor(R.color.grey));
            }
        } else {
            tempView.setTextColor(getResources().getColor(R.color.slide_menu_light_txt_color));
            tempView.setEnabled(true);
        }
        if (!isNewLayoutEnabled()) {
            tempView.setVisibility(View.VISIBLE);
        }
        tempView.setOnClickListener(this::openInviteCode);
        updateRoleGroupSend(role);
        updateMasterDeviceView();
        enterpriseLayout.setVisibility(View.GONE);
        GlideImageManager.getInstance().displayUserAvatar(currentUser, avatarView);
        updateDlpIcon(isDlpSupported());
    }

    /**
     * Registers for FCM unless either early check opts out. Both exits need dontUseFcm: the first
     * when another push already succeeded, the second when the last discovery instance is missing
     * or located in "cn". The alert's buttons are wired once here and reused by whichever callback
     * fires.
     */
    public void registerForGooglePush() {
        if (AppConfigManager.getInstance().dontUseFcm && AppConfigManager.getInstance().isSuccessForPush()) {
            Log.i(TAG, "dontUseFcm is true,drop fcm");
            return;
        }
        AKCDiscoverInstance instance = AKCDiscoverInstance.Companion.queryDiscoverInstanceBy(AKCDiscoverManager.Companion.getInstance()
                .getLastServerSearchKey());
        if (AppConfigManager.getInstance().dontUseFcm && (instance == null || "cn".equalsIgnoreCase(instance.getLocation()))) {
            Log.i(TAG, "phone is cn,ip is cn,drop registerForGooglePush");
            return;
        }
        AKeyDialog alertTipsDialog = new AKeyDialog(this);
        alertTipsDialog.setNegativeButton(ResourceUtils.getString(appContext, R.string.cancel), (v) -> dismissDialog(alertTipsDialog, v));
        alertTipsDialog.setPositiveButton(ResourceUtils.getString(appContext, R.string.know_detail), (v) -> openFcmGuide(alertTipsDialog, v));
        Log.i(TAG, "google " + AppConfigManager.getInstance().isSuccessForPush());
        // The banner text is set to the FCM tip before registering, so onFcmTipCloseClick can tell
        // this banner from the auto-start one that onGooglePushResult may put there.
        fcmTipTextView.setText(ResourceUtils.getString(appContext, R.string.fire_base_tips));
        push.PushHelper.getInstance().registerFcm(new support.TokenCallback() {
            @Override
            public void onComplete(boolean isSuccess, String token) {
                Pair<Boolean, String> result = new Pair<>(isSuccess, token);
                onGooglePushResult(alertTipsDialog, result);
            }

            @Override
            public void onFailed() {
                onGooglePushTokenFailed(alertTipsDialog, "");
            }
        });
    }

    /**
     * Shows the unread bubble and propagates the count. Example: 5 shows "5", 150 shows "99+", and
     * 0 or a negative value hides it. The count is stored and broadcast even when hidden; the call
     * returns early only if the bubble view is not bound yet.
     */
    public void setMessagePaoPao(int totalUnreadMsg) {
        View paoPaoView = messagePaoPaoText;
        if (paoPaoView == null) {
            new Exception("check-your-code-pls").printStackTrace();
            return;
        }
        if (totalUnreadMsg > 0) {
            Log.d(TAG, "total unread message " + totalUnreadMsg);
            String message = totalUnreadMsg > 99 ? "99+" : totalUnreadMsg + StringResUtils.getEmptyStr();
            messagePaoPaoText.setText(message);
            messagePaoPaoText.setVisibility(View.VISIBLE);
        } else {
            paoPaoView.setVisibility(View.GONE);
        }
        unreadMessageCount = totalUnreadMsg;
        broadcastUnreadCount();
    }

    /**
     * 1001 offers phone settings, 1004 a new server search and 62 account recovery. Every other
     * code uses one dialog that is built once and shared with
     * showLoginResultDialogHasDetailErrorInfo; later calls only change its text and positive button.
     */
    @Override
    public void showLoginResultDialog(String tip, int code) {
        if (code == 1001) {
            getIBaseActivity().showAlertDialog(tip, ResourceUtils.getString(appContext, R.string.go_setting),
                    ResourceUtils.getString(appContext, R.string.cancel), (view) -> openPhoneSettings(view), (view) -> dismissAlert(view));
        } else if (1004 == code) {
            getIBaseActivity().showAlertDialog(tip, ResourceUtils.getString(appContext, R.string.search_again),
                    ResourceUtils.getString(appContext, R.string.cancel), (view) -> restartAfterLoginError(view), (view) -> dismissLoginAlert(view));
        } else if (62 == code) {
            getIBaseActivity().showAlertDialog(tip, ResourceUtils.getString(appContext, R.string.recover_account),
                    ResourceUtils.getString(appContext, R.string.cancel), (view) -> logOutAndRestart(view), (view) -> recoverAccount(view));
        } else {
            // Created on first use and never replaced, so its dismiss listener stays whichever one
            // the first creating method installed.
            if (loginResultDialog == null) {
                loginResultDialog = new AKeyDialog(this);
                loginResultDialog.setCanceledOnTouchOutside(false);
                loginResultDialog.setOnDismissListener((d) -> restartLoginFlow(d));
            }
            // The positive button is replaced on every call, so confirmLoginError sees the code of
            // the most recent login error.
            loginResultDialog.setPositiveButton(ResourceUtils.getString(appContext, R.string.ensure), (v) -> confirmLoginError(code, v));
            loginResultDialog.setTitle(AKApplication.getAppName());
            loginResultDialog.setMessage(tip);
            loginResultDialog.show();
            // Other screens are closed so the login error is shown over the main screen.
            AKApplication.finishOtherActivityExceptMain();
        }
    }

    /**
     * Reuses the shared login dialog. The positive button and dismiss listener are set only when
     * this method creates it. With detail text the description becomes the title and the detail
     * the message; without it the description alone is the tip.
     */
    @Override
    public void showLoginResultDialogHasDetailErrorInfo(AKLoginException des, int code) {
        if (loginResultDialog == null) {
            loginResultDialog = new AKeyDialog(this);
            loginResultDialog.setCanceledOnTouchOutside(false);
            loginResultDialog.setOnDismissListener((dialog) -> confirmDetailError(dialog));
            loginResultDialog.setPositiveButton(ResourceUtils.getString(appContext, R.string.know), (v) -> restartAfterDetailError(v));
        }
        if (TextUtils.isEmpty(AKLoginException.getStr(des))) {
            loginResultDialog.setTip(des.des);
        } else {
            loginResultDialog.setTitle(des.des);
            loginResultDialog.setMessage(AKLoginException.getStr(des));
        }
        loginResultDialog.show();
        AKApplication.finishOtherActivityExceptMain();
    }

    @Override
    public void showToast(String tip) {
        getIBaseActivity().showToast(tip);
    }

    /**
     * The argument is not used. The update dialog opens whenever current update info shows a
     * pending upgrade that is not hidden, without the once-only flag that onUpdateInfoChanged
     * uses.
     */
    @Override
    public void showUpgradeHintDialog(String result) {
        UpdateBean update = UpdateManager.UpdateHelper.getInstance().getUpdateBeanLiveData().getValue();
        if (update != null && update.getUpgrade() != 0 && !AppConfigManager.getInstance().needHideUpdatePop(update)) {
            updateDialog.init();
        }
    }

    /**
     * DLP support changes only update the DLP icon next to the user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DLPSupportChangedEvent event) {
        updateDlpIcon(event.getSupport());
    }

    /**
     * Locks or unlocks sliding of the menu, and does nothing when no slide menu exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SlidingMenuLockEvent event) {
        if (slidingMenu == null) {
            return;
        }
        if (event.lock) {
            slidingMenu.setSlidingEnabled(false);
        } else {
            slidingMenu.setSlidingEnabled(true);
        }
    }

    /**
     * Sticky, so a transform check posted before this activity registered is still delivered. It
     * is removed after handling so it does not repeat on a later registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CheckTransformEvent event) {
        checkTransFormDialog();
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * A successful update stores the new version code, registers the avatar URLs with Glide's map,
     * saves the user, updates the "my_public_info" sync version and refreshes the mine tab.
     * Failures toast by type: 1 means the avatar failed, anything else the profile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateUserResultEvent e) {
        if (e == null) {
            return;
        }
        int updateType = e.updateType;
        if (e.success) {
            User user = UserManager.getInstance().getUserMe();
            if (user == null) {
                Log.w(TAG, "user is null cancel");
                return;
            }
            user.setVersionCode(e.response.getVersioncode());
            GlideImageManager.getInstance().addIntoMap(user.getHeadImgThumb(), user.getHeadImg());
            UserManager.getInstance().setUserMe(user);
            SyncManager.getSingleton().updateSyncInfo("my_public_info", user.getVersionCode());
            refreshMineTab();
        } else if (updateType == 1) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getString(appContext, R.string.update_avatar_fail)));
        } else {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getString(appContext, R.string.update_user_me_fail)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshTitleEvent event) {
        refreshTitleBar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshMyInfoEvent event) {
        refreshMineTab();
    }

    /**
     * Login errors go straight to the presenter, which calls back through the LoginView methods.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginErrorInfo loginResult) {
        loginPresenter.handleLoginResult(loginResult);
    }

    /**
     * Sticky result codes are converted to LoginErrorInfo for the presenter, then removed so they
     * are handled once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultCode result) {
        loginPresenter.handleLoginResult(new LoginErrorInfo(result.getCode(), result.getStr()));
        EventBus.getDefault().removeStickyEvent(result);
    }

    /**
     * Shows a warning that cannot be dismissed by tapping outside; confirming stores the server
     * carried by the event and restarts through a SecurityExitThread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ServerHolder serverEvent) {
        Log.d(TAG, "dev enterprise type is forbidden");
        AKeyDialog dialog = new AKeyDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(ResourceUtils.getString(appContext, R.string.forbidden_enterprise));
        dialog.setTitle(ResourceUtils.getString(appContext, R.string.warning));
        dialog.setPositiveButton(ResourceUtils.getString(appContext, R.string.cfm_btn), v -> onEnterpriseForbiddenConfirm(serverEvent, v));
        dialog.show();
    }

    /**
     * Only validates and logs: a null bean or an event that is not TYPE_MINE is logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OrgEvent event) {
        if (event.bean == null) {
            Log.w(TAG, "illegal org bean");
            return;
        }
        if (event.type != OrgEvent.TYPE_MINE) {
            Log.w(TAG, "not my event");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(QueryDesktopSessionsEvent event) {
        queryOnlineDesktopSessions();
    }

    /**
     * Adds or removes the workspace page to match the config. Adding rebuilds on page 0. Removing
     * rebuilds and remaps the old index, which the comment below traces. Either way the event is
     * then forwarded to the workspace page, if one exists after the rebuild.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WorkspaceChangedEvent event) {
        boolean workspaceOpen = AppConfigManager.getInstance().isWorkspaceOpen();
        TabsAdapter tabsAdapter = getTabAdapter();
        if (tabsAdapter == null) {
            Log.i(TAG, "WorkspaceChangedEvent failed,adapter is null");
            return;
        }
        ArrayList<Fragment> fragmentList = tabsAdapter.getFragmentList();
        if (fragmentList == null) {
            return;
        }
        boolean hasWorkspace = false;
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof WorkspaceFragment) {
                hasWorkspace = true;
            }
        }
        // When the workspace is open and already present, nothing is rebuilt, and only the
        // forwarding below runs.
        if (workspaceOpen) {
            if (!hasWorkspace) {
                reloadTabs();
            }
        } else {
            if (!hasWorkspace) {
                return;
            }
            // The index is saved before reloadTabs, because the rebuild selects page 0 and
            // overwrites currentTabIndex.
            int oldIndex = currentTabIndex;
            reloadTabs();
            tabAppLayout.setVisibility(View.GONE);
            // Pages after position 2 step back one position because the removed page sat there;
            // contacts at 1 stays. Example: Article at index 3 becomes index 2.
            if (oldIndex >= 1) {
                selectTab(oldIndex > 2 ? oldIndex - 1 : 1);
            }
        }
        // After the page was removed, no WorkspaceFragment exists, so the forward does nothing in
        // that case.
        handleWorkspaceChangedEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MineRefreshEvent event) {
        refreshMineTab();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HideMenuCAEvent event) {
        if (menuCaItemView == null) {
            Log.w(TAG, "Slide Menu CA Item mMenuCA is null");
            return;
        }
        hideMenuCaItem();
    }

    /**
     * A license change can toggle both workspace and news, so both handlers are re-run with fresh
     * events before the session and contacts pages are updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LicenseChangedEvent licenseEvent) {
        onEventMainThread(new WorkspaceChangedEvent());
        onEventMainThread(new SupportNewsEvent());
        handleLicenseChangedForSessionFragment(licenseEvent);
        ContactFragment contactFragment = getContactFragment();
        if (contactFragment != null) {
            contactFragment.refreshHead();
        }
    }

    /**
     * Asks the contacts page to show its contact list, when that page exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowContactsEvent event) {
        ContactFragment contactFragment = getContactFragment();
        if (contactFragment != null) {
            contactFragment.showContactsView();
        }
    }

    /**
     * Adds or removes the articles page to match the config. Adding rebuilds and returns to the
     * old index when it was 1 or higher. Removing rebuilds and clamps only an index past the new
     * end. Example: index 4 in a five-page list becomes 3; index 2 stays on page 0, which the
     * rebuild selected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SupportNewsEvent event) {
        boolean isSupportNews = AppConfigManager.getInstance().isSupportNews();
        TabsAdapter tabsAdapter = getTabAdapter();
        if (tabsAdapter == null) {
            Log.w(TAG, "adapter is null in support news event");
            return;
        }
        ArrayList<Fragment> fragmentList = tabsAdapter.getFragmentList();
        if (fragmentList == null) {
            Log.w(TAG, "adapter is null in support news event");
            return;
        }
        boolean hasNews = false;
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof ArticleListFragment) {
                hasNews = true;
            }
        }
        // When news is supported and the page already exists, nothing changes.
        if (isSupportNews) {
            if (!hasNews) {
                int oldIndex = currentTabIndex;
                reloadTabs();
                if (oldIndex >= 1) {
                    selectTab(oldIndex);
                }
            }
        } else {
            if (!hasNews) {
                return;
            }
            int oldIndex = currentTabIndex;
            reloadTabs();
            TabsAdapter newAdapter = getTabAdapter();
            if (newAdapter == null) {
                Log.w(TAG, "adapter is null in support news event");
                return;
            }
            ArrayList<Fragment> newFragmentList = newAdapter.getFragmentList();
            if (newFragmentList == null) {
                Log.w(TAG, "adapter is null in support news event");
                return;
            }
            // Only an old index beyond the shortened list is moved to its last page.
            if (oldIndex >= newFragmentList.size()) {
                selectTab(newFragmentList.size() - 1);
            }
        }
    }

    /**
     * The events from here to CustomServiceChangedEvent all rebuild the session list through
     * prepareSessionData, differing only in the reason label written to the log.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SingleSessionRemoteDestroyEvent event) {
        prepareSessionData("single-session-remote-destroy-" + event.with);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshSessionEvent event) {
        prepareSessionData(event.reason);
    }

    /**
     * When the session page is shown, sync completion also restores the plain title and hides the
     * spinner set by the connecting or pulling events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SessionSyncFinishEvent event) {
        prepareSessionData("session-sync-finish");
        if (currentTabIndex == 0 && titleTextView != null) {
            titleTextView.setText(ResourceUtils.getString(appContext, R.string.session_title));
            noopFlagCheck.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BulkRemoteDestroyEvent event) {
        prepareSessionData("bulk remote DestroyEvent finish");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshNoticeEvent event) {
        prepareSessionData("refresh-notice");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SessionChangedEvent event) {
        prepareSessionData("session-changed:" + event.getWith());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BurnAfterAllReadEvent event) {
        prepareSessionData("burn after all read");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GlobalRefreshEvent event) {
        prepareSessionData("global-refresh-event,with:" + event.with + ",type" + event.type);
    }

    /**
     * A feedback master change also refreshes the feedback section of the mine page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeFeedbackMasterEvent event) {
        prepareSessionData("ChangeFeedbackMasterEvent");
        if (getMineFragment() != null) {
            getMineFragment().refreshFeedbackUi();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeSupportFeedbackEvent event) {
        prepareSessionData("ChangeSupportFeedbackEvent");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SetAllMessageEvent event) {
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment != null) {
            sessionFragment.handleSetAllMessageEvent(event);
        }
    }

    /**
     * Refreshes the session list on new messages. A handled complaint notification refreshes after
     * two seconds instead, and after an error as well. Feedback chats also call
     * refreshFeedbackState.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshMessageEvent event) {
        Log.debug(TAG, "feedbackpop RefreshMessageEvent");
        IMMessage message = event.message;
        if (message != null && "friendsandmucrooms_notification.complain".equals(message.getType())) {
            NotificationBean notificationBean = event.message.getNotificationBean();
            if (notificationBean != null && "handled".equals(notificationBean.getContent_type())) {
                // The delayed refresh is disposed with the activity through bindAutoDispose, so no
                // refresh runs after destruction.
                Observable.timer(2L, TimeUnit.SECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(bindAutoDispose())
                        .subscribe(new ResultObserver<Long>() {
                    @Override
                    public void onError(Throwable e) {
                        prepareSessionData("receive-msg");
                    }

                    @Override
                    public void onNext(Long tick) {
                        prepareSessionData("receive-msg");
                    }
                });
                return;
            }
        }
        prepareSessionData("receive-msg");
        IMMessage received = event.message;
        if (received != null && "feedback".equals(received.getChatType())) {
            refreshFeedbackState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PullFeedbackSessionFinishEvent event) {
        Log.debug(TAG, "feedbackpop PullFeedbackSessionFinishEvent " + event.getCome());
        refreshFeedbackState();
        prepareSessionData("prepare");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PrepareSessionEvent event) {
        prepareSessionData("prepare");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupRemoteDestroyEvent event) {
        prepareSessionData("group-remote-destroy-" + event.group + "-" + event.reason);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CustomServiceChangedEvent event) {
        prepareSessionData("custrom-service-changed");
    }

    /**
     * The handlers from here to ShowOrHideCustomerBotEvent forward network, satellite, avatar,
     * deletion, channel and bot events to the session page, when it exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetChangeEvent event) {
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment != null) {
            sessionFragment.handleNetChangeEvent(event);
        }
    }

    /**
     * Satellite connect and disconnect share one session method, told apart by the string passed
     * to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SatelliteConnectedEvent event) {
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment != null) {
            sessionFragment.handleSatelliteDeviceConnectStateEvent("satellite-connect");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SatelliteDisconnectedEvent event) {
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment != null) {
            sessionFragment.handleSatelliteDeviceConnectStateEvent("satellite-disconnect");
        }
    }

    /**
     * A composed group avatar is shown in both the session list and the contacts list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ComposedGroupAvatarEvent event) {
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment != null) {
            sessionFragment.handleGroupAvatarComposeCompleteEvent(event);
        }
        ContactFragment contactFragment = getContactFragment();
        if (contactFragment != null) {
            contactFragment.handleComposedGroupAvatarEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SessionDeleteEvent event) {
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment != null) {
            sessionFragment.handleSessionDeleteEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChannelEvent event) {
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment != null) {
            sessionFragment.handleChannelEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BotEvent event) {
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment != null) {
            sessionFragment.handleBotEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowOrHideCustomerBotEvent event) {
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment != null) {
            sessionFragment.prepareSessionData("ShowOrHideCustomerBotEvent");
        }
    }

    /**
     * The handlers from here to RefreshContactsEvent forward group and user changes to the
     * contacts page; user info changes also reach the session page. A finished group sync is
     * passed on as a new GroupRefreshEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupChangedEvent groupChangedEvent) {
        ContactFragment contactFragment = getContactFragment();
        if (contactFragment != null) {
            contactFragment.handleGroupInfoChanged(groupChangedEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupRefreshEvent event) {
        ContactFragment contactFragment = getContactFragment();
        if (contactFragment != null) {
            contactFragment.handleGroupRefreshEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncGroupsFinishEvent event) {
        ContactFragment contactFragment = getContactFragment();
        if (contactFragment != null) {
            contactFragment.handleGroupRefreshEvent(new GroupRefreshEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoChangedEvent event) {
        Log.i(TAG, "UserInfoChangedEvent");
        ContactFragment contactFragment = getContactFragment();
        if (contactFragment != null) {
            contactFragment.handleUserInfoChangedEvent(event);
        }
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment != null) {
            sessionFragment.onUserInfoChangedEvent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AddUserResultEvent event) {
        Log.i(TAG, "AddUserResultEvent");
        ContactFragment contactFragment = getContactFragment();
        if (contactFragment != null) {
            contactFragment.handleAddUserEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserDeletedEvent event) {
        Log.i(TAG, "UserDeletedEvent");
        ContactFragment contactFragment = getContactFragment();
        if (contactFragment != null) {
            contactFragment.handleUserDeleteEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncFriendsFinishEvent event) {
        Log.i(TAG, "SyncFriendsFinishEvent");
        ContactFragment contactFragment = getContactFragment();
        if (contactFragment != null) {
            contactFragment.handleFriendSyncFinishEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshContactsEvent event) {
        Log.i(TAG, "RefreshContactsEvent");
        ContactFragment contactFragment = getContactFragment();
        if (contactFragment != null) {
            contactFragment.refreshContact(event);
        }
    }

    /**
     * Security and workflow changes reach only the workspace page, when it exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SecurityChangedEvent event) {
        LazyBaseFragment workspaceFragment = getWorkspaceFragment();
        if (workspaceFragment != null) {
            workspaceFragment.handleSecurityChangedEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WorkflowChangedEvent event) {
        WorkspaceFragment workspaceFragment = getWorkspaceFragment();
        if (workspaceFragment != null) {
            workspaceFragment.handleWorkflowChangedEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MyProfileUpdatedEvent event) {
        refreshMineTab();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MyInfoChangedEvent event) {
        refreshMineTab();
    }

    /**
     * A positive count sets the friend-request badge with its number, and zero or less clears that
     * source. The mine page then updates its request indicator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FriendRequestEvent event) {
        if (event.getCount() > 0) {
            showPopCount(event.getCount());
        } else {
            clearMinePopTwo();
        }
        MineFragment mineFragment = getMineFragment();
        if (mineFragment != null) {
            mineFragment.showReqFromOtherBox();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshPendingEvent event) {
        refreshPendingState();
    }

    /**
     * Registers for FCM again on request, unless the push type is "huawei".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RegisterFcmEvent event) {
        if (!"huawei".equals(AKApplication.getPushType())) {
            registerForGooglePush();
        }
    }

    /**
     * Index 0 is the session page, because setupTabs always places it first, so the title changes
     * only while that page is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PullingEvent event) {
        if (currentTabIndex == 0 && titleTextView != null) {
            titleTextView.setText(ResourceUtils.getString(appContext, R.string.pulling));
        }
    }

    /**
     * The spinner appears together with the connecting title; SessionSyncFinishEvent hides it
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectingEvent event) {
        if (currentTabIndex == 0 && titleTextView != null) {
            noopFlagCheck.setVisibility(View.VISIBLE);
            titleTextView.setText(ResourceUtils.getString(appContext, R.string.connecting));
        }
    }

    /**
     * Declared ASYNC, so it runs off the main thread. The position search only reads the list, and
     * the tab switch is posted with runOnUiThread. Without a contacts page the position stays 0.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventMainThread(OpenContactsFragmentEvent contactsFragmentEvent) {
        Log.i(TAG, "OpenContactsFragmentEvent");
        TabsAdapter tabsAdapter = getTabAdapter();
        if (tabsAdapter == null) {
            Log.w(TAG, "OpenContactsFragmentEvent adapter is null do not response for OpenContactsFragmentEvent");
            return;
        }
        ArrayList<Fragment> fragments = tabsAdapter.getFragmentList();
        Log.i(TAG, "OpenContactsFragmentEvent " + fragments.size());
        int position = 0;
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof ContactFragment) {
                Log.i(TAG, "OpenContactsFragmentEvent " + i);
                position = i;
                break;
            }
        }
        Log.i(TAG, "OpenContactsFragmentEvent " + position);
        int finalPosition = position;
        // The position is copied to a final local variable so the lambda can capture it.
        runOnUiThread(() -> selectTabIndex(finalPosition));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SystemFraudTipEvent event) {
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment != null) {
            sessionFragment.onSystemFraudTipEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FindBoxFailedEvent event) {
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment != null) {
            sessionFragment.onFindBoxFailedEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshDeskTopStatusEvent event) {
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment != null) {
            sessionFragment.onRefreshDeskTopStatusEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RoleChangedEvent event) {
        MineFragment mineFragment = getMineFragment();
        if (mineFragment != null) {
            mineFragment.onRoleChangedEvent();
        }
    }

    /**
     * The sticky event is removed first, so it is handled once. On Android 13 and later the dialog
     * is shown only once: the MMKV flag defaults to true and is set to false before the dialog
     * appears, so later events return early.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RequestAudioEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!AppConfigManager.getInstance().getMMKV().getBoolean(Manifest.permission.READ_MEDIA_AUDIO, true)) {
                return;
            }
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.READ_MEDIA_AUDIO, false);
            audioPermissionDialog = new AKeyDialog(this);
            audioPermissionDialog.setTip(ResourceUtils.getString(appContext, R.string.request_audio_permission_main));
            audioPermissionDialog.setPositiveButton(ResourceUtils.getString(appContext, R.string.go_apply), (v) -> requestAudioPermission(v));
            audioPermissionDialog.setNegativeButton(ResourceUtils.getString(appContext, R.string.dont_need), (v) -> dismissAudioDialog(v));
            audioPermissionDialog.show();
        }
    }

    /**
     * Clears the update badge source and asks the mine page to hide its version notice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HideVersionEvent event) {
        masterDeviceLayout.setTag(R.id.mine_pop_one, Boolean.FALSE);
        updateBadgeVisibility();
        MineFragment mineFragment = getMineFragment();
        if (mineFragment != null) {
            mineFragment.hideVersion();
        }
    }

    private static void noopDismiss() {
    }

    private boolean isNewLayoutEnabled() {
        return true;
    }

    private void refreshPendingState() {
    }

    private void refreshFeedbackState() {
    }

    @Override
    public boolean isLoginSuccessViewVisible() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnhandledEvent event) {
    }

    public void queryOnlineDesktopSessions() {
    }

    @Override
    public void showBindDialog(String tip) {
    }

    @Override
    public void showVerifyDialog(String errorTip, boolean needRegister, String tip) {
    }

    /**
     * Bound to the fragment list of the setupTabs call that created it. The search bar is shown
     * only for the session and contacts pages and hidden for other or out-of-range positions,
     * after which the selection is applied through selectTab.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        private final ArrayList<Fragment> fragments;

        public PageChangeListener(ArrayList<Fragment> fragments) {
            this.fragments = fragments;
        }

        @Override
        public void onPageSelected(int position) {
            // A position past the bound list is logged and hides the search bar, but selectTab
            // still receives that position.
            if (fragments.size() <= position) {
                Log.e(TAG, "out of bounds,index is " + position + ",size is " + fragments.size());
                searchBarText.setVisibility(View.GONE);
            } else if (!(fragments.get(position) instanceof SessionFragment) && !(fragments.get(position) instanceof ContactFragment)) {
                searchBarText.setVisibility(View.GONE);
            } else {
                searchBarText.setVisibility(View.VISIBLE);
            }
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }
}
