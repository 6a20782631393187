/*
 * Lists every channel in ChannelManager's map, sorted by a sort letter taken from each channel's
 * nick, or from its name when the nick is null or empty. An empty-state text is shown when there
 * are none. Tapping a row reads the channel from the clicked view's tag and opens its info screen
 * by name.
 */
package ak.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ak.im.module.AKChannel;
import ak.im.sdk.manager.ChannelManager;
import ak.im.ui.view.ChannelListAdapter;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.PinyinUtil;
import carrot.chat.com.R;

/**
 * Lists the user's channels from ChannelManager (ChannelListAdapter, by their names' sort
 * letters); a tap opens the channel's info screen.
 */
public class ChannelListActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_recycler_activity);
        TextView title = findViewById(R.id.main_recycler_title);
        title.setText(R.string.people_channels);
        title.setOnClickListener(v -> finish());
        // The map's values are copied into a new list, so sorting reorders only this list.
        ArrayList<AKChannel> channels = new ArrayList<>(ChannelManager.getSingleton().getChannelMap().values());
        for (AKChannel channel : channels) {
            channel.setSortLetters(PinyinUtil.getSortLetter(TextUtils.isEmpty(channel.nick) ? channel.name : channel.nick));
        }
        // Only the sort letters are compared, and List.sort is stable, so channels with the same
        // letter keep the map's iteration order.
        channels.sort((a, b) -> a.getSortLetters().compareTo(b.getSortLetters()));
        TextView empty = findViewById(R.id.main_recycler_empty);
        empty.setText(R.string.people_empty);
        empty.setVisibility(channels.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView list = findViewById(R.id.main_recycler);
        list.setLayoutManager(new LinearLayoutManager(this));
        ChannelListAdapter adapter = new ChannelListAdapter(this, channels);
        // The click passes on only the name of the AKChannel taken from the view's tag.
        adapter.setClickListener(v -> AkeyChatUtils.startChannelInfoActivity(this, ((AKChannel) v.getTag()).name));
        list.setAdapter(adapter);
    }
}
