/*
 * Shows one channel's display name and id, with a button that opens the channel's chat. onCreate
 * looks the channel up in ChannelManager by the id passed in the intent and closes at once when
 * none is found. Otherwise it fills the shared people-info layout, showing the nick when it is set
 * and the name otherwise.
 */
package ak.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ak.im.module.AKChannel;
import ak.im.sdk.manager.ChannelManager;
import ak.im.utils.AkeyChatUtils;
import carrot.chat.com.R;

/**
 * Shows one channel (its id under the extra key that AkeyChatUtils.startChannelInfoActivity uses)
 * from ChannelManager; the button opens the channel's chat.
 */
public class ChannelInfoActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requesting the no-title feature has to happen before setContentView, because Android
        // rejects window features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_info_layout);
        final AKChannel channel = ChannelManager.getSingleton().getChannelAnyway(getIntent().getStringExtra("12CFF710F2357181"));
        // A null channel ends the screen before any view is filled, so the button's listener never
        // holds a null channel.
        if (channel == null) {
            finish();
            return;
        }
        TextView title = findViewById(R.id.people_title);
        title.setText(R.string.people_channel_info);
        title.setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.people_name)).setText(TextUtils.isEmpty(channel.nick) ? channel.name : channel.nick);
        ((TextView) findViewById(R.id.people_detail)).setText(channel.name);
        Button primary = findViewById(R.id.people_primary);
        primary.setVisibility(View.VISIBLE);
        primary.setText(R.string.people_send_message);
        primary.setOnClickListener(v -> AkeyChatUtils.startChannelChatActivity(this, channel.name, null, null));
    }
}
