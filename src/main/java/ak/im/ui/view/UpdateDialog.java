package ak.im.ui.view;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ak.im.module.UpdateBean;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UpdateManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.view.AKeyDialog;
import carrot.chat.com.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import network.ApiClientBuilder;

/**
 * The app's update offer. startCheckVersion asks the statistics server for the upgrade strategy
 * of this version and puts the answer into UpdateManager's LiveData (the screens observe it);
 * init shows the offer of the current answer: "update" opens the app market, "cancel" closes it.
 */
public class UpdateDialog {
    private static final String TAG = "UpdateDialog";

    private final IBaseActivity iBaseActivity;
    private AKeyDialog dialog;

    public UpdateDialog(IBaseActivity iBaseActivity) {
        this.iBaseActivity = iBaseActivity;
    }

    public void init() {
        init(false, false);
    }

    public void init(boolean manual) {
        init(manual, false);
    }

    /**
     * Shows the offer when the current answer has an upgrade. An automatic offer (not manual)
     * respects the hide rule of AppConfigManager unless always is set.
     */
    public void init(boolean manual, boolean always) {
        UpdateBean update = UpdateManager.UpdateHelper.getInstance().getUpdateBeanLiveData().getValue();
        if (update == null || update.getUpgrade() == 0) {
            if (manual) iBaseActivity.showToast(R.string.main_is_latest_version);
            return;
        }
        if (!manual && !always && AppConfigManager.getInstance().needHideUpdatePop(update)) {
            Log.i(TAG, "hide update pop for " + update.getTargetVersion());
            return;
        }
        if (dialog == null) {
            dialog = new AKeyDialog(iBaseActivity.getActivity());
        }
        String version = UpdateManager.UpdateHelper.getInstance().getBigVersion(update.getTargetVersion());
        dialog.setTip(iBaseActivity.getString(R.string.main_new_version, version));
        dialog.setPositiveButton(iBaseActivity.getString(R.string.main_update), v -> {
            dialog.dismiss();
            AkeyChatUtils.goToMarket(iBaseActivity.getActivity());
        });
        dialog.setNegativeButton(iBaseActivity.getString(R.string.cancel), v -> dialog.dismiss());
        dialog.show();
    }

    public void startCheckVersion(boolean manual) {
        startCheckVersion(manual, "");
    }

    /**
     * Asks the server for the upgrade strategy; from names the caller, for the log. A failed
     * manual check is told with a toast.
     */
    @SuppressWarnings("CheckResult")
    public void startCheckVersion(boolean manual, String from) {
        Log.i(TAG, "check version from " + from + ",manual:" + manual);
        AppConfigManager acm = AppConfigManager.getInstance();
        Locale locale = Locale.getDefault();
        Map<String, String> params = new HashMap<>();
        params.put("current_version", acm.getVersion());
        params.put("product_type", "luobo");
        params.put("device_system", "android");
        params.put("device_version", Build.VERSION.RELEASE);
        params.put("device_language", locale.getLanguage() + "_" + locale.getCountry());
        params.put("serial_number", acm.getmLoginCfg().getUuid());
        params.put("package_name", "carrot.chat.com");
        params.put("manufacturer", Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase(Locale.ROOT));
        new ApiClientBuilder(AppConfigManager.getCountServerURL(), false, false).getAKAPI(10)
                .getUpdateRole(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getReturnCode() == 0) {
                        UpdateManager.UpdateHelper.getInstance().getUpdateBeanLiveData().setValue(response.getUpdateBean());
                    } else {
                        Log.w(TAG, "check version failed:" + response.getDescription());
                        if (manual) iBaseActivity.showToast(R.string.main_check_update_failed);
                    }
                }, e -> {
                    Log.w(TAG, "check version failed," + e.getMessage());
                    if (manual) iBaseActivity.showToast(R.string.main_check_update_failed);
                });
    }

    public void dismissAll() {
        if (dialog != null) dialog.dismiss();
    }
}
