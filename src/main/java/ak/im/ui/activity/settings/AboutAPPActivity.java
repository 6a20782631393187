/*
 * Runs the app's About screen, which shows the app name, version labels, the agreement line, links
 * to web pages, a rating dialog and an in-app update check. onCreate sets the layout before
 * calling init, which finds and wires every view, so that order is required. The manualCheck flag
 * and the shared UpdateDialog link checkAppUpdate to the LiveData observer set up in init. The
 * observer redraws the version label and opens the update dialog only after a check the user asked
 * for. Launching with purpose "check_app_ver" starts that check after a one-second timer.
 * onDestroy disposes the timer, dismisses the dialog and unregisters from EventBus.
 */
package ak.im.ui.activity.settings;

import ak.application.AKApplication;
import ak.im.FeedBackActivity;
import ak.im.module.Server;
import ak.im.module.UpdateBean;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UpdateManager;
import ak.im.ui.activity.SwipeBackActivity;
import ak.im.ui.activity.WebViewActivity;
import ak.im.ui.view.UpdateDialog;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.ResourceUtils;
import ak.im.utils.DensityUtils;
import ak.im.utils.TimeUtils2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.event.SettingsRefreshEvent;

import carrot.chat.com.R;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import brand.BrandConfig;

public class AboutAPPActivity extends SwipeBackActivity {
    private TextView                  titleBackView        = null;
    private TextView                  appNameText          = null;
    private TextView                  versionText          = null;
    private TextView                  appVersionText       = null;
    private boolean                   autoCheckVersion     = false;
    /**
     * Set by checkAppUpdate and cleared by the update observer once it shows the dialog. While it
     * is true, the observer shows the new version even when needHideUpdatePop would hide it.
     */
    private boolean                   manualCheck          = false;
    /**
     * Created lazily by whichever of checkAppUpdate or the observer needs it first, then reused,
     * and dismissed in onDestroy.
     */
    private UpdateDialog              mUpdateDialog;
    private View                      serviceTermsView;
    /**
     * Non-null only when the screen was opened for an automatic check; disposed in onDestroy so
     * the delayed check cannot run after the screen is gone.
     */
    private Disposable                mCheckTimerDisposable;

    /**
     * Counts taps on the version text and goes back to 0 after the full build string is shown.
     */
    private int clickCount = 0;


    /**
     * Must run after setContentView, since every view here comes from findViewById on the inflated
     * layout.
     */
    @SuppressLint("CheckResult")
    private void init() {
        serviceTermsView = findViewById(R.id.service_terms);
        titleBackView = (TextView) findViewById(R.id.tv_title_back);
        appNameText = (TextView) findViewById(R.id.asim_name_tv);
        versionText = (TextView) findViewById(R.id.tv_about_asim_version);
        // Starts as the plain big version with no drawable; the update observer may replace both
        // later.
        versionText.setText(String.format(ResourceUtils.getString(context, R.string.settings_asim_version), AppConfigManager.getInstance().getBigVersion()));
        versionText.setCompoundDrawables(null, null, null, null);
        appNameText.setText(AKApplication.getAppName());
        // In project mode a suffix is added to the trimmed app name.
        if (AppConfigManager.getInstance().isProjectMode()) {
            String text = appNameText.getText().toString().trim();
            appNameText.setText(text + ResourceUtils.getString(context, R.string.x_project_mode_x));
        }
        titleBackView.setOnClickListener(v -> {
            AboutAPPActivity.this.finish();
        });
        View mUpdateVerView = findViewById(R.id.ll_update_ver);
        // Only hides the row; the click listener below is still attached, but a GONE view gets no
        // taps.
        if (!AKCAppConfiguration.Companion.canInAppUpgrade()) {
            mUpdateVerView.setVisibility(View.GONE);
        }
        mUpdateVerView.setOnClickListener(v -> checkAppUpdate());
        View featureIntroView = findViewById(R.id.feature_introduce_txt);
        featureIntroView.setOnClickListener(v -> {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("purpose", "0a9605c6e4f5d5b4");
            startActivity(intent);
        });
        TextView agreement = findViewById(R.id.tv_agreement);
        Server server = AppConfigManager.getInstance().getServer();
        // With no server configured, the agreement view keeps the text from its layout.
        if (server != null) {
            agreement.setText(ResourceUtils.getString(context, R.string.agreement_bases, TimeUtils2.getYear(TimeUtils2.getRightTime()) + "", server.getProviderName()));
        }
        featureIntroView.setVisibility(View.GONE);
        serviceTermsView.setOnClickListener(v -> {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("purpose", "62c151646774c20e");
            startActivity(intent);
        });
        findViewById(R.id.tv_privacy).setOnClickListener(v -> {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("purpose", "234fr56gce5gc5t5");
            startActivity(intent);
        });
        appVersionText = findViewById(R.id.app_ver_txt);
        // debugS is "-D" in debug builds, and normalS is "-normal" for two flavors, otherwise both
        // are empty.
        String debugS = AKApplication.isAppDebug() ? "-D" : ""; String normalS = BrandConfig.isFlavor("enterprise") || BrandConfig.isFlavor("carrot") ? "-normal" : "";

        String appName = ResourceUtils.getString(context, R.string.app_en_name_in_version); String ver = AppConfigManager.getInstance().getVersion(); String verName = AppConfigManager.getInstance().getBigVersion();

        int vercode = AKApplication.getAppVersionCode();
        // Tapping repeatedly reveals the full build version
        appVersionText.setOnClickListener(v -> {
                // Taps one to four (clickCount 0 to 3) keep the short "name bigVersion" text and
                // count up. On the fifth tap clickCount is 4, so the full string name + " " + ver
                // + "-" + vercode + suffixes is shown and the count resets, repeating every five
                // taps.
                if (clickCount < 4) {
                    clickCount ++;
                    appVersionText.setText(appName + " " + verName);
                } else {
                    appVersionText.setVisibility(View.VISIBLE);
                    appVersionText.setText(appName + " " + ver + "-" + vercode  + debugS + normalS);
                    clickCount = 0;
                }
        });
        appVersionText.setText(appName + " " + verName);

        String purpose = getIntent().getStringExtra("purpose");
        if ("check_app_ver".equals(purpose)) {
            autoCheckVersion = true;
            // Waits one second on the io scheduler, then hops to the main thread because
            // checkAppUpdate builds and drives a dialog.
            mCheckTimerDisposable = Observable.timer(1L, TimeUnit.SECONDS, Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> checkAppUpdate());
        }
        UpdateManager.Companion mUpdateManager = UpdateManager.UpdateHelper;
        // Lifecycle-bound observer, so it stops when this activity is destroyed; it runs for each
        // update result the manager posts.
        mUpdateManager.getInstance().getUpdateBeanLiveData().observe(this, (UpdateBean updateBean) -> {
                // A null bean or an upgrade value of 0 means no update, so the label falls back to
                // the plain version.
                if (updateBean != null && updateBean.getUpgrade() != 0) {
                    if (AppConfigManager.getInstance().needHideUpdatePop(updateBean) && !manualCheck) {
                        versionText.setText(String.format(ResourceUtils.getString(context, R.string.settings_asim_version), AppConfigManager.getInstance().getBigVersion()));
                        versionText.setCompoundDrawables(null, null, null, null);
                    } else {
                        versionText.setText(String.format(ResourceUtils.getString(context, R.string.settings_asim_new_version), mUpdateManager.getInstance().getBigVersion(updateBean.getTargetVersion())));
                        Drawable drawable = getResources().getDrawable(R.drawable.shape_update_dot);
                        // setCompoundDrawables uses the drawable's own bounds, so without
                        // setBounds the dot would have zero size.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        versionText.setCompoundDrawablePadding(DensityUtils.dip2px(8.0f));
                        versionText.setCompoundDrawables(drawable, null, null, null);
                        // The dialog opens only for a check the user started. Clearing manualCheck
                        // stops later emissions from reopening it, and setHasShownAuto(true) is
                        // recorded in the manager.
                        if (manualCheck) {
                            if (mUpdateDialog == null) {
                                mUpdateDialog = new UpdateDialog(getIBaseActivity());
                            }
                            mUpdateDialog.init(true, true);
                            manualCheck = false;
                            mUpdateManager.getInstance().setHasShownAuto(true);
                        }
                    }
                } else {
                    versionText.setText(String.format(ResourceUtils.getString(context, R.string.settings_asim_version), AppConfigManager.getInstance().getBigVersion()));
                    versionText.setCompoundDrawables(null, null, null, null);
                }
        });
        findViewById(R.id.to_rate).setOnClickListener(v -> showRateDialog(v));
    }

    private void showRateDialog(View v) {
        Dialog dialog = new Dialog(this);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getLayoutInflater().inflate(R.layout.rate_layout_dialog, null);
        // Each choice dismisses the dialog before acting, so it is not left behind the opened
        // market page or feedback screen.
        view.findViewById(R.id.good).setOnClickListener((v1) -> { dialog.dismiss(); AkeyChatUtils.goToMarket(AboutAPPActivity.this); });
        view.findViewById(R.id.bad).setOnClickListener((v1) -> { dialog.dismiss(); startActivity(new Intent(AboutAPPActivity.this, FeedBackActivity.class)); });
        view.findViewById(R.id.cancel).setOnClickListener((v1) -> { dialog.dismiss(); });
        dialog.setContentView(view);
        dialog.show();
    }

    private void checkAppUpdate() {
        if (mUpdateDialog == null) {
            mUpdateDialog = new UpdateDialog(getIBaseActivity());
        }
        // manualCheck is set so the observer treats the coming result as user-initiated and opens
        // the dialog.
        mUpdateDialog.startCheckVersion(true, "");
        manualCheck = true;
    }

    private void openBeianWeb(View v) {
        AkeyChatUtils.startOutsideWeb("https://beian.miit.gov.cn", AboutAPPActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes super.onCreate
        // and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        init();
        // An empty hotline hides the phone line; otherwise it is formatted into the custom_phone
        // string. hotline() must not return null, since length() is called on it.
        TextView customPhoneTxt = (TextView) findViewById(R.id.custom_phone); String hotline = AKCAppConfiguration.Companion.hotline(); if(hotline.length() == 0) { customPhoneTxt.setVisibility(View.GONE); } else { customPhoneTxt.setText(ResourceUtils.getString(context, R.string.custom_phone, hotline)); }
        TextView recordText = findViewById(R.id.record_number);
        String recordNumber = "";
        // The build flavor selects the record text; any other flavor leaves it empty, which hides
        // the view below.
        if (BrandConfig.isFlavor("enterprise")) {
            recordNumber = "ICP 备案号：浙ICP备15007747号-52A";
        } else if (BrandConfig.isFlavor("boxtalk")) {
            recordNumber = "ICP 备案号：浙ICP备15007747号-53A";
        } else if (BrandConfig.isFlavor("gov")) {
            recordNumber = "ICP 备案号：浙ICP备15007747号-54A";
        } else if (BrandConfig.isFlavor("anxintong")) {
            recordNumber = "ICP 备案号：浙ICP备15007747号-55A";
        } else if (BrandConfig.isFlavor("carrot")) {
            recordNumber = "ICP 备案号：浙ICP备15007747号-56A";
        } else if (BrandConfig.isFlavor("zenchat")) {
            recordNumber = "ICP 备案号：浙ICP备2024058909号-3A";
        } else {
            recordNumber = "";
        }
        recordText.setText(recordNumber);
        if (TextUtils.isEmpty(recordNumber)) {
            recordText.setVisibility(View.GONE);
        }
        // Tapping the record text opens the record lookup site in an external browser through
        // openBeianWeb.
        recordText.setOnClickListener(v -> openBeianWeb(v));
        // Registers for SettingsRefreshEvent; the matching unregister is in onDestroy.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The disposable is null unless the screen was opened with the check purpose.
        if (mCheckTimerDisposable != null) {
            mCheckTimerDisposable.dispose();
        }
        // Dismisses any dialogs the update check opened, so none outlive the activity.
        if (mUpdateDialog != null) {
            mUpdateDialog.dismissAll();
        }
        EventBusHelper.unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SettingsRefreshEvent event) {
        versionText.setText(String.format(ResourceUtils.getString(context, R.string.settings_asim_version), AppConfigManager.getInstance().getBigVersion()));
        versionText.setCompoundDrawables(null, null, null, null);
    }

}
