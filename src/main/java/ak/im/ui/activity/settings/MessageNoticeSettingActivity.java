/*
 * Shows whether the system lets the app send notifications, and a tap opens the system page where
 * the user can change that. The message sound switch reads its state from AppConfigManager and
 * writes each toggle straight back to it.
 */
package ak.im.ui.activity.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.TextView;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.SwipeBackActivity;
import carrot.chat.com.R;

/**
 * Message notification settings: whether the system lets the app notify (a tap opens the
 * system's notification settings of the app) and whether new messages make a sound.
 */
public class MessageNoticeSettingActivity extends SwipeBackActivity {

    private TextView systemNoticeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_message_notice_setting);
        systemNoticeView = findViewById(R.id.main_notice_system);
        systemNoticeView.setOnClickListener(v -> openSystemNotificationSettings());
        CompoundButton voiceSwitch = findViewById(R.id.main_notice_voice);
        // The checked state is set before the listener is attached, so setting up the screen
        // writes nothing.
        voiceSwitch.setChecked(AppConfigManager.getInstance().getPrivacyMessageNoticeVoiceSwitch());
        voiceSwitch.setOnCheckedChangeListener((button, checked) -> AppConfigManager.getInstance().setPrivacyMessageNoticeVoice(checked));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is read again on every resume, so the text is current when the user comes back from
        // the system page.
        systemNoticeView.setText(getIBaseActivity().isAllowSendNotification()
                ? R.string.main_notice_system_on : R.string.main_notice_system_off);
    }

    private void openSystemNotificationSettings() {
        Intent intent;
        // From API 26 (O), the per-app notification page takes the package name as an extra. Older
        // systems only offer the app details page, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(android.net.Uri.fromParts("package", getPackageName(), null));
        }
        startActivity(intent);
    }
}
