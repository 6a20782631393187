/*
 * Builds the "mine" page: it inflates the layout, wires each row to a small launcher method that
 * starts another screen, and fills the header from the current user, their role, the enterprise
 * info and app config. refreshMyInfoView is the central refresh; it loads the user into
 * currentUser, which refreshAsimId, refreshInviteCodeButton, onRoleChangedEvent, openUserQrCode
 * and the buy-box listener later read. onCreateView must assign every view field before it calls
 * showReqFromOtherBox and refreshMyInfoView, because those touch the views directly. The version
 * row follows update data through a LiveData observer bound to this fragment, and viewCreated
 * records whether the view has been built.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.NewManageOnlineDeviceActivity;
import ak.im.module.EnterpriseInfo;
import ak.im.module.OnlineSession;
import ak.im.module.Role;
import ak.im.module.UpdateBean;
import ak.im.module.User;
import ak.im.modules.dlp.DLPManger;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.UpdateManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.settings.SettingsActivity;
import ak.im.ui.view.OnlineSessionAdapter2;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.DensityUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import ak.im.utils.ShareHelper;
import ak.im.utils.StringResUtils;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import carrot.chat.com.R;

import brand.BrandConfig;

import com.asim.protobuf.Akeychat;

import app.event.UserInfoChangedEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 这里是新设置页面
 */
public class MineFragment extends BaseFragment {
    private View headLayout = null;
    private LinearLayout userDeviceLayout = null;
    private ImageView userAvatarImg = null;
    private ImageView sexIcon = null;
    private TextView nickText = null;
    private TextView asimIdText = null;
    private TextView shareAkchatText = null;
    private TextView placeholderText = null;
    private LinearLayout enterpriseLayout = null;
    private ListView onlineDeviceList = null;
    private OnlineSessionAdapter2 onlineSessionAdapter;
    private List<OnlineSession> onlineSessions = new ArrayList<>();
    /**
     * Set only by refreshMyInfoView; it stays null until that runs, and also when the user is
     * found neither in memory nor in the local store.
     */
    private User currentUser = null;
    private TextView enterpriseNameText = null;
    /**
     * Becomes true at the end of onCreateView and false in onDestroy; isExist exposes it.
     */
    private boolean viewCreated = false;

    private View broadcastMessageView;
    private View contactFeedbackLayout;
    private View feedbackPaopaoText;
    private View lineOperator;
    private View caView;
    private LinearLayout shareAkchatLayout;
    TextView asimVersionText;
    private View vipSatelliteView;
    private View checkPositionView;
    private ImageView userDlpIcon;
    private TextView buyBoxtalkText;
    private View bgLayout;
    private TextView reqBoxText;//textView for server id of the requesting box
    private TextView reqPaopaoText;//textView for req from other box count badge
    private View startManagerView;//为boxtalk开启个管理后台
    private IBaseActivity iBaseActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a HostActivity, otherwise this cast throws a
        // ClassCastException when the fragment is created.
        iBaseActivity = ((HostActivity)getActivity()).getIBaseActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_slide_menu, container, false);
        view.findViewById(R.id.ll_start_settings).setOnClickListener(this::openSettings);
        asimVersionText = view.findViewById(R.id.tv_mine_asim_version);
        lineOperator = view.findViewById(R.id.line_operator);
        // The fragment is the lifecycle owner, so showUpdateVersion receives the latest update
        // bean once the fragment is active, and each later one while it stays active.
        UpdateManager.UpdateHelper.getInstance().getUpdateBeanLiveData().observe(this,this::showUpdateVersion);
        userDlpIcon = view.findViewById(R.id.iv_user_dlp);
        enterpriseLayout = view.findViewById(R.id.my_enterprise_layout);
        enterpriseNameText = view.findViewById(R.id.my_enterprise_name_txt);
        TextView buy = view.findViewById(R.id.tv_buy_enterprise);
        TextView tvFeedBack = view.findViewById(R.id.tv_feedback);
        // Made visible here, but refreshMyInfoView hides it again whenever a user is found, so it
        // stays visible only when that method returns early.
        enterpriseLayout.setVisibility(View.VISIBLE);

        View modify = view.findViewById(R.id.iv_modify);
        modify.setOnClickListener(this::openProfileEdit);

        headLayout = view.findViewById(R.id.ll_head);
        headLayout.setOnClickListener(this::openProfile);
        //设备管理
        userDeviceLayout = view.findViewById(R.id.user_device_layout);
        userDeviceLayout.setOnClickListener(this::openOnlineDevices);
        userAvatarImg = view.findViewById(R.id.user_avatar_img);
        sexIcon = view.findViewById(R.id.sex_icon);

        ImageView qrCode = view.findViewById(R.id.qr_code);
        nickText = view.findViewById(R.id.tv_my_nick);
        shareAkchatText = view.findViewById(R.id.tv_share_akchat);
        shareAkchatText.setText(ResourceUtils.getString(mContext, R.string.share_invite_code));
        asimIdText = view.findViewById(R.id.tv_asimid);
        LinearLayout asimIdLayout = view.findViewById(R.id.user_asimid_layout);
        shareAkchatLayout = view.findViewById(R.id.ll_share_akchat);
        vipSatelliteView = view.findViewById(R.id.tvVipSatellite);
        checkPositionView = view.findViewById(R.id.tvCheckMyPosition);
        bgLayout = view.findViewById(R.id.rl_bg);
        caView = view.findViewById(R.id.tv_ca);
        buyBoxtalkText = view.findViewById(R.id.buy_boxtalk);
        buyBoxtalkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                try {
                    // The box master goes to the invite code screen and any other user gets the
                    // purchase page. If currentUser is null, the NullPointerException lands in the
                    // catch below and only a log line results.
                    if (currentUser.getName().equals(AppConfigManager.getInstance().getBoxMasterName())) {//boxtalk master
                        Intent intent = new Intent(getActivity(), BoxInviteCodeActivity.class);
                        startActivity(intent);
                    } else {
                        // The URL joins the configured base, the purchase path, the server's
                        // enterprise id as boxid, and from=1. A null server also ends in the catch
                        // below.
                        String url = AppConfigManager.getInstance().getM5MBase() + "/app/mallBoxPurchase" + "?boxid=" + AppConfigManager.getInstance().getServer().getEnterpriseId() + "&from=1";
                        Intent intent = new Intent();
                        // This string is the standard view action, so the system chooses an app
                        // that can open the URL.
                        intent.setAction("android.intent.action.VIEW");
                        Uri contentUrl = Uri.parse(url);
                        intent.setData(contentUrl);
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.i("MineFragment", "buyBox error is " + ex.getMessage());
                }
            }
        });
        broadcastMessageView = view.findViewById(R.id.tv_broadcast_message);
        broadcastMessageView.setOnClickListener(this::openBroadcastMessage);
        // The CA entry is hidden here and nothing shown makes it visible again, although its click
        // listener is still attached.
        hideCaView();
        caView.setOnClickListener(this::openCertManage);
        onlineDeviceList = view.findViewById(R.id.lv_online_device);
        onlineDeviceList.setVisibility(View.GONE);

        // This only sets the starting state; refreshDeviceView, run at the end of
        // refreshMyInfoView, makes the row visible again on a master device whenever a user is
        // found.
        if (BrandConfig.isFlavor("boxtalk")) {
            userDeviceLayout.setVisibility(View.GONE);
        }

        onlineSessionAdapter = new OnlineSessionAdapter2(mContext, onlineSessions);
        asimIdText.setLongClickable(false);
        // A tap only does something while the account id is unset (see onAsimIdClick).
        asimIdText.setOnClickListener(onAsimIdClickListener);
        qrCode.setOnClickListener(this::openUserQrCode);

        startManagerView = view.findViewById(R.id.start_manager_boxtalk);
        startManagerView.setOnClickListener(this::openBoxManage);
        reqBoxText = view.findViewById(R.id.req_box);
        reqPaopaoText =view.findViewById(R.id.req_paopao_txt);
        contactFeedbackLayout =view.findViewById(R.id.contact_feedback_layout);
        feedbackPaopaoText = view.findViewById(R.id.feedback_paopao_txt);
        contactFeedbackLayout.setOnClickListener(MineFragment::openFeedback);
        // The badge is filled from static counters in AppConfigManager, so it shows whatever count
        // is current when the view is built.
        showReqFromOtherBox();
        refreshMyInfoView();
        // Set after the first refresh, so isExist reports true only once the views hold user data
        // or the refresh has returned early.
        viewCreated = true;
        // refreshMyInfoView already calls this when it finds a user. This call also covers the
        // early return, where no user is found and currentUser stays null.
        refreshInviteCodeButton();
        if (!isManager()) {
            shareAkchatLayout.setVisibility(View.GONE);
        }
        View shareAsim = view.findViewById(R.id.ll_share_asim);
        shareAsim.setVisibility(View.GONE);
        shareAsim.setOnClickListener(this::shareApp);
        TextView serverIdView = view.findViewById(R.id.server_id_view);

        // With no server the row is hidden; otherwise it reads as the label, a space and the
        // enterprise id.
        if (AppConfigManager.getInstance().getServer() == null) {
            serverIdView.setVisibility(View.GONE);
        } else {
            serverIdView.setText(ResourceUtils.getString(mContext, R.string.login_server_id) + " " + AppConfigManager.getInstance().getServer().getEnterpriseId());
        }

        return view;
    }


    private void openProfile(View v) {
        Intent item = new Intent(mContext, ProfileActivity.class);
        startActivity(item);
    }

    private void openOnlineDevices(View v) {
        Intent intent = new Intent(mContext, NewManageOnlineDeviceActivity.class);
        startActivity(intent);
    }

    private void openBroadcastMessage(View v) {
        Intent item = new Intent(getContext(), BroadcastMessageActivity.class);
        startActivity(item);
    }

    private void openCertManage(View v) {
        Intent item = new Intent(getContext(), CertManageActivity.class);
        startActivity(item);
    }

    private void openInviteCode(View v) {
        Intent item = new Intent();
        item.setClass(mContext, InviteCodeActivity.class);
        startActivity(item);
    }

    /**
     * The boxtalk flavor takes the discovery id from app config; other flavors use the
     * enterprise's discoverServerIP. The id is passed to the QR screen with the type "server".
     */
    private void showEnterpriseQrCode(final EnterpriseInfo enterpriseInfo,View v){
        String discoverId;
        if (BrandConfig.isFlavor("boxtalk")) {
            discoverId = AppConfigManager.getInstance().getDiscoveryId();
        } else {
            discoverId = enterpriseInfo.discoverServerIP;
        }
        AkeyChatUtils.startQRCodeActivity(getActivity(),"server",discoverId,null);
    }

    /**
     * A null or empty id shows the "not set" text; any other id is shown as it is. Nothing changes
     * while currentUser is null.
     */
    private void refreshAsimId() {
        if (currentUser != null) {
            String asimId = currentUser.getAkeyId();
            if (TextUtils.isEmpty(asimId)) {
                asimIdText.setText(ResourceUtils.getString(mContext, R.string.asimid_not_set));
            } else if (asimId.length() > 0) {
                asimIdText.setText(asimId);
            }
        }
    }

    private void hideCaView() {
        caView.setVisibility(View.GONE);
    }

    /**
     * isManager() always returns true. A null currentUser is treated as no role. If no
     * role is found, the button stays enabled. The listener is attached even when disabled, but a
     * disabled view does not dispatch clicks.
     */
    private void refreshInviteCodeButton() {
        if (isManager()) {
            Role r = currentUser == null ? null : RoleManager.getInstance().getRoleByIdFromDam(currentUser.getUser_role_id());
            if (r != null) {
                if (r.isShare_invitation_code()) {
                    shareAkchatText.setEnabled(true);
                    shareAkchatText.setTextColor(getResources().getColor(R.color.slide_menu_light_txt_color));
                } else {
                    shareAkchatText.setEnabled(false);
                    shareAkchatText.setTextColor(getResources().getColor(R.color.grey));
                }
            } else {
                shareAkchatText.setTextColor(getResources().getColor(R.color.slide_menu_light_txt_color));
                shareAkchatText.setEnabled(true);
            }
            shareAkchatText.setOnClickListener(this::openInviteCode);
        }
    }

    /**
     * A null role leaves the broadcast entry in its current visibility.
     */
    private void refreshGroupSendView(Role r) {
        if (r == null) {
            return;
        }
        if (r.isAllow_group_send()) {
            broadcastMessageView.setVisibility(View.VISIBLE);
        } else {
            broadcastMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * On a non-master device the row is hidden and finishDeviceActivity is called; on a master
     * device it is shown.
     */
    private void refreshDeviceView() {
        if (!AppConfigManager.getInstance().isMasterDevice()) {
            userDeviceLayout.setVisibility(View.GONE);
            AKApplication.finishDeviceActivity();
        } else {
            userDeviceLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setHeaderBackground(int resBackground) {
        bgLayout.setBackgroundResource(resBackground);
    }

    private void refreshDlpIcon(boolean isDlp) {
        // Guards against calls made before onCreateView has assigned the icon.
        if (userDlpIcon != null) {
            DLPManger.setUserDLPIcon(userDlpIcon, isDlp);
        }
    }

    private boolean isDlpSupported() {
        return AppConfigManager.getInstance().isSupportDLP();
    }

    private View.OnClickListener onAsimIdClickListener = this::onAsimIdClick;

    /**
     * The account id is read from UserManager rather than from currentUser. When the id is already
     * set, a tap does nothing. When it is empty, the edit screen opens with request code 52, which
     * onActivityResult matches to refresh the text.
     */
    private void onAsimIdClick(View view) {
        User me = UserManager.getInstance().getUserMe();
        String asimId = null;
        if (me != null) {
            asimId = me.getAkeyId();
        } else {
            Log.e("MineFragment", "click my AK id but me is null");
            return;
        }
        if (asimId == null || asimId.length() <= 0) {
            Intent item = new Intent(mContext, ModifyAsimIdActivity.class);
            item.putExtra("user_jid", me.getJID());
            startActivityForResult(item, 52);
        }
    }

    private void openSettings(View view) {
        Intent item = new Intent();
        item.setClass(mContext, SettingsActivity.class);
        startActivity(item);
    }

    private void showUpdateVersion(UpdateBean updateBean){
        // The row shows only when a bean exists, its upgrade flag is non-zero and config does not
        // ask to hide the prompt; otherwise it is hidden.
        if (updateBean!=null && updateBean.getUpgrade()!=0 && !AppConfigManager.getInstance().needHideUpdatePop(updateBean)){
            asimVersionText.setVisibility(View.VISIBLE);
            // The localized template is filled with the major version that getBigVersion derives
            // from the target version.
            asimVersionText.setText(String.format(ResourceUtils.getString(mContext, R.string.settings_asim_new_version), UpdateManager.UpdateHelper.getInstance().getBigVersion(updateBean.getTargetVersion())));
            Drawable drawable = getResources().getDrawable(R.drawable.shape_update_dot);
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
            // size first; without this the dot would be drawn with empty bounds.
            drawable.setBounds(0,0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // Eight dp are converted to pixels to space the dot from the text.
            asimVersionText.setCompoundDrawablePadding(DensityUtils.dip2px(8.0F));
            asimVersionText.setCompoundDrawables(drawable,null,null,null);
        }else{
            asimVersionText.setVisibility(View.GONE);
        }
    }

    /**
     * Callable before onCreateView, when asimVersionText is still null; in that case nothing
     * happens.
     */
    public void hideVersion(){
        if (asimVersionText == null)
            return;
        asimVersionText.setVisibility(View.GONE);
    }

    /**
     * Because the flag is cleared in onDestroy rather than onDestroyView, it can stay true after
     * the view is gone but before the fragment is destroyed.
     */
    public boolean isExist() {
        return viewCreated;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The account id set in ModifyAsimIdActivity (request code 52) is shown.
        if (requestCode == 52 && resultCode == android.app.Activity.RESULT_OK) {
            refreshAsimId();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The feedback row is re-evaluated on each resume, since the config flag can change while
        // the page is in the background.
        refreshFeedbackUi();
    }

    /**
     * 增加角色刷新
     */
    public void onRoleChangedEvent() {
        // A null currentUser gives a null role, which makes refreshGroupSendView a no-op, while
        // the device row and the invite button are still refreshed.
        Role r = currentUser == null ? null : RoleManager.getInstance().getRoleByIdFromDam(currentUser.getUser_role_id());
        refreshGroupSendView(r);
        refreshDeviceView();
        refreshInviteCodeButton();
    }

    public void refreshFeedbackUi() {
        Log.debug("MineFragment", "supportFeedback " + AppConfigManager.getInstance().supportNormalFeedback());
        // The feedback row and its divider are shown or hidden together, and the badge is cleared
        // whenever the row is shown.
        if (AppConfigManager.getInstance().supportNormalFeedback()) {
            contactFeedbackLayout.setVisibility(View.VISIBLE);
            lineOperator.setVisibility(View.VISIBLE);
            feedbackPaopaoText.setVisibility(View.GONE);
        } else {
            contactFeedbackLayout.setVisibility(View.GONE);
            lineOperator.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新个人信息相关显示。个人信息有变化在此处修改
     */
    public void refreshMyInfoView() {
        // The VIP and position rows are hidden on every refresh, before any user check.
        vipSatelliteView.setVisibility(View.GONE);
        checkPositionView.setVisibility(View.GONE);

        // Falls back to the locally stored user for the configured username. If both lookups fail,
        // a UserInfoChangedEvent is posted and the views keep their previous content.
        currentUser = UserManager.getInstance().getUserMe();
        if (currentUser == null) {
            Log.w("MineFragment", "getUserMe is null so need not update my info.");
            currentUser = UserManager.getInstance().getLocalUserMe(AppConfigManager.getInstance().getUsername());
            if (currentUser == null) {
                Log.w("MineFragment", " dbUser is null so need not update my info.");
                EventBusHelper.sendEvent(new UserInfoChangedEvent());
                return;
            }
        }

        Log.i("MineFragment", "check my binding id:" + currentUser.getBindingID());
        refreshAsimId();
        // A null nickname hides the text; a non-null one, even an empty one, is shown in white.
        if (currentUser.getNickName() == null) {
            nickText.setVisibility(View.GONE);
        } else {
            String mine_nickname = currentUser.getNickName();
            if (nickText != null) {
                nickText.setText(mine_nickname);
            } else {
                Log.w("MineFragment", "my nick name txt is null ,so pls check your code");
            }
            nickText.setTextColor(getResources().getColor(R.color.white));
        }

        // Female gives the female icon and background, and Male gives the male ones. Any other
        // non-null value uses the male background and hides the icon. A null gender leaves the
        // icon and background unchanged.
        if (currentUser.getGender() != null) {
            int sexResId = R.drawable.ic_male_white;
            sexIcon.setVisibility(View.VISIBLE);
            if (currentUser.getGender().equals(Akeychat.Sex.Female.toString())) {
                sexResId = R.drawable.ic_female_white;
                setHeaderBackground(R.drawable.bg_menu_female);
            } else if (currentUser.getGender().equals(Akeychat.Sex.Male.toString())) {
                setHeaderBackground(R.drawable.bg_menu_male);
            } else {
                setHeaderBackground(R.drawable.bg_menu_male);
                sexIcon.setVisibility(View.GONE);
            }
            sexIcon.setImageResource(sexResId);
        }
        // The name and its click handler are set only for a non-empty name. The handler captures
        // this info object, so the QR code uses the values from the time of this refresh.
        final EnterpriseInfo info = EnterpriseManager.getInstance().getCurrentEnterpriseInfo();
        if (info != null && !StringResUtils.isEmptyString(info.enterpriseName)) {
            enterpriseNameText.setText(info.enterpriseName);
            enterpriseNameText.setOnClickListener((v)-> showEnterpriseQrCode(info,v));
        }

        // Unlike onRoleChangedEvent, currentUser is known to be non-null here, so the role is
        // looked up directly.
        Role r = RoleManager.getInstance().getRoleByIdFromDam(currentUser.getUser_role_id());
        refreshInviteCodeButton();
        refreshGroupSendView(r);
        enterpriseLayout.setVisibility(View.GONE);
        GlideImageManager.getInstance().displayUserAvatar(currentUser, userAvatarImg);
        refreshDlpIcon(isDlpSupported());
        Log.d("lwx",currentUser.getName()+"master is "+AppConfigManager.getInstance().getBoxMasterName());
        // The box management entry shows only when the user's name equals the configured box
        // master name, the same check the buy-box listener uses.
        if (!currentUser.getName().equals(AppConfigManager.getInstance().getBoxMasterName())) {//box talk
            startManagerView.setVisibility(View.GONE);
        } else {
            startManagerView.setVisibility(View.VISIBLE);
        }
        // Run last, so on a master device the device row becomes visible even after onCreateView
        // hid it for the boxtalk flavor.
        refreshDeviceView();
    }

    private boolean isManager(){
        return true;
    }

    private void openUserQrCode(View view){
        // Opens the user QR screen with the name and account id, and only when the id is non-null;
        // otherwise a tap does nothing.
        if(currentUser!=null && currentUser.getAkeyId()!=null)
            AkeyChatUtils.startQRCodeActivity(getActivity(),"userinfo",currentUser.getName(),currentUser.getAkeyId());
    }

    public void showReqFromOtherBox(){
        // A positive count shows both the server id and the badge. The server id text is replaced
        // only when a notice exists; otherwise it keeps its earlier text.
        if(AppConfigManager.boxLastConnectReqCount>0){
            reqBoxText.setVisibility(View.VISIBLE);
            reqPaopaoText.setVisibility(View.VISIBLE);
            if (AppConfigManager.otherBoxNotice != null) {
                reqBoxText.setText(AppConfigManager.otherBoxNotice.getNotice().getServerId());
            }
            Log.i("MineFragment","last_connect_req_count "+AppConfigManager.boxLastConnectReqCount);
            // The empty string turns the int count into text; passing the int itself would be read
            // as a string resource id.
            reqPaopaoText.setText(""+AppConfigManager.boxLastConnectReqCount);
        }else {
            reqBoxText.setVisibility(View.GONE);
            reqPaopaoText.setVisibility(View.GONE);
        }
    }

    private void openBoxManage(View view) {
        Intent intent = new Intent(getActivity(), BoxTalkManageActivity.class);
        // The intent is started through the host activity rather than through the fragment, so no
        // result comes back to this fragment.
        getActivity().startActivity(intent);
    }

    /**
     * Static, so it launches from the application's top activity instead of this fragment. The
     * feedback user is loaded again on every tap.
     */
    private static void openFeedback(View view) {
        User u = UserManager.getInstance().loadFeedBackUser();
        AkeyChatUtils.startFeedBackActivity(AKApplication.getTopActivity(), u.getName(), "", null);
    }

    private void shareApp(View view) {
        // The share helper is built from both the host activity and the fragment's context, and
        // sharing starts right away.
        ShareHelper helper = new ShareHelper(getActivity(), mContext);
        helper.startShare(true,"");
    }

    /**
     * Opens the same ProfileActivity as a tap on the header does.
     */
    private void openProfileEdit(View v) {
        Intent item = new Intent();
        item.setClass(mContext, ProfileActivity.class);
        startActivity(item);
    }
}
