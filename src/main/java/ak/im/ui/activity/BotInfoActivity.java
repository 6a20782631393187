/*
 * Shows one bot's display name and id, with a button that opens a chat with it. onCreate looks the
 * bot up in BotManager by the id passed in the intent and closes at once when none is found.
 * Otherwise it fills the shared people-info layout, showing the nick when it is set and the name
 * otherwise.
 */
package ak.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ak.im.module.AKBot;
import ak.im.sdk.manager.BotManager;
import ak.im.utils.AkeyChatUtils;
import carrot.chat.com.R;

/**
 * Shows one bot (its id under the extra key that AkeyChatUtils.startBotInfoActivity uses) from
 * BotManager; the button opens the chat with the bot.
 */
public class BotInfoActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requesting the no-title feature has to happen before setContentView, because Android
        // rejects window features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_info_layout);
        final AKBot bot = BotManager.getSingleton().getBotAnyway(getIntent().getStringExtra("40AD75F28615AD86"));
        // A null bot ends the screen before any view is filled, so the listeners below never hold
        // a null bot.
        if (bot == null) {
            finish();
            return;
        }
        TextView title = findViewById(R.id.people_title);
        title.setText(R.string.people_bot_info);
        title.setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.people_name)).setText(TextUtils.isEmpty(bot.nick) ? bot.name : bot.nick);
        ((TextView) findViewById(R.id.people_detail)).setText(bot.name);
        Button primary = findViewById(R.id.people_primary);
        primary.setVisibility(View.VISIBLE);
        primary.setText(R.string.people_send_message);
        primary.setOnClickListener(v -> AkeyChatUtils.startBotChatActivity(this, bot.name, null, null));
    }
}
