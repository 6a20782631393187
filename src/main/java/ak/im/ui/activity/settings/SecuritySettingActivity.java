package ak.im.ui.activity.settings;

import android.os.Bundle;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.SwipeBackActivity;
import ak.view.AKSwitchBtn;
import carrot.chat.com.R;

import io.reactivex.schedulers.Schedulers;

/**
 * Security settings: whether secure mode closes by itself (screen off, app in the background) and
 * whether its switch is hidden. Each change is stored with the security config (off the main
 * thread: it writes the user's database).
 */
public class SecuritySettingActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_setting);
        findViewById(R.id.security_setting_back).setOnClickListener(v -> finish());
        AppConfigManager config = AppConfigManager.getInstance();
        AKSwitchBtn autoCloseSwitch = findViewById(R.id.security_setting_auto_close_switch);
        autoCloseSwitch.setCheckedImmediatelyNoEvent(config.isSecurityAutoClose());
        autoCloseSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            config.setSecurityAutoClose(isChecked);
            saveSecurityConfig();
        });
        AKSwitchBtn hideSwitch = findViewById(R.id.security_setting_hide_switch);
        hideSwitch.setCheckedImmediatelyNoEvent(config.isSecModeSwitchHide());
        hideSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            config.setSecModeSwitchHide(isChecked);
            saveSecurityConfig();
        });
    }

    private static void saveSecurityConfig() {
        Schedulers.io().scheduleDirect(() -> AppConfigManager.getInstance().saveSecurityConfig());
    }
}
