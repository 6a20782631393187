/*
 * Screen with a back button and a single entry that opens ChangeLanguageActivity to choose the
 * app's language.
 */
package ak.im.ui.activity.settings;

import android.content.Intent;
import android.os.Bundle;

import ak.im.ui.activity.ChangeLanguageActivity;
import ak.im.ui.activity.SwipeBackActivity;
import carrot.chat.com.R;

/**
 * System settings: the app's language (ChangeLanguageActivity).
 */
public class SystemSettingActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setting);
        findViewById(R.id.system_setting_back).setOnClickListener(v -> finish());
        // Started as a plain activity; no result is read back here.
        findViewById(R.id.system_setting_language).setOnClickListener(v -> startActivity(new Intent(this, ChangeLanguageActivity.class)));
    }
}
