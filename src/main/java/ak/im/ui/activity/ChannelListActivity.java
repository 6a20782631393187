package ak.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ak.im.module.AKChannel;
import ak.im.sdk.manager.ChannelManager;
import ak.im.utils.AkeyChatUtils;
import carrot.chat.com.R;

/**
 * Lists the user's channels from ChannelManager; a tap opens the channel's info screen.
 */
public class ChannelListActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_list_layout);
        TextView title = findViewById(R.id.people_title);
        title.setText(R.string.people_channels);
        title.setOnClickListener(v -> finish());
        final List<AKChannel> channels = new ArrayList<>(ChannelManager.getSingleton().getChannelMap().values());
        List<String> names = new ArrayList<>();
        for (AKChannel channel : channels) {
            names.add(TextUtils.isEmpty(channel.nick) ? channel.name : channel.nick);
        }
        findViewById(R.id.people_empty).setVisibility(channels.isEmpty() ? View.VISIBLE : View.GONE);
        ListView list = findViewById(R.id.people_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) ->
                AkeyChatUtils.startChannelInfoActivity(this, channels.get(position).name));
    }
}
