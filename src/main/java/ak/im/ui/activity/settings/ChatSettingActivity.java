/*
 * Shows the stored chat font scale as one of three radio buttons, then saves the matching scale
 * through AppConfigManager each time the user picks another one.
 */
package ak.im.ui.activity.settings;

import android.os.Bundle;
import android.widget.RadioGroup;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.SwipeBackActivity;
import carrot.chat.com.R;

/**
 * Chat settings: the text size of the chat screens (AppConfigManager's font size, 1.0 is the
 * normal size), stored at once.
 */
public class ChatSettingActivity extends SwipeBackActivity {
    /**
     * Scales saved for each choice. The normal value also splits stored values into small and
     * large when the screen opens.
     */
    private static final float FONT_SMALL = 0.9F;
    private static final float FONT_NORMAL = 1.0F;
    private static final float FONT_LARGE = 1.2F;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting);
        findViewById(R.id.chat_setting_back).setOnClickListener(v -> finish());
        RadioGroup fontGroup = findViewById(R.id.chat_setting_font_group);
        float fontSize = AppConfigManager.getInstance().getFontSize();
        // Stored values are sorted by side, not by exact match. For example, 0.95 checks small and
        // 1.1 checks large.
        if (fontSize < FONT_NORMAL) {
            fontGroup.check(R.id.chat_setting_font_small);
        } else if (fontSize > FONT_NORMAL) {
            fontGroup.check(R.id.chat_setting_font_large);
        } else {
            fontGroup.check(R.id.chat_setting_font_normal);
        }
        // The listener is attached after the initial check, so showing the stored value does not
        // save it again.
        fontGroup.setOnCheckedChangeListener(this::onFontSizeChecked);
    }

    private void onFontSizeChecked(RadioGroup group, int checkedId) {
        // Any checked id other than small or large saves the normal scale.
        float fontSize = FONT_NORMAL;
        if (checkedId == R.id.chat_setting_font_small) {
            fontSize = FONT_SMALL;
        } else if (checkedId == R.id.chat_setting_font_large) {
            fontSize = FONT_LARGE;
        }
        AppConfigManager.getInstance().saveFontSize(fontSize);
    }
}
