/*
 * Lists every bot in BotManager's map, sorted by a sort letter taken from each bot's nick, or from
 * its name when the nick is null or empty. An empty-state text is shown when there are no bots.
 * Tapping a row reads the bot from the clicked view's tag and opens its info screen by name.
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

import ak.im.module.AKBot;
import ak.im.sdk.manager.BotManager;
import ak.im.ui.view.BotListAdapter;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.PinyinUtil;
import carrot.chat.com.R;

/**
 * Lists the user's bots from BotManager (BotListAdapter, by their names' sort letters); a tap
 * opens the bot's info screen.
 */
public class BotListActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_recycler_activity);
        TextView title = findViewById(R.id.main_recycler_title);
        title.setText(R.string.people_bots);
        title.setOnClickListener(v -> finish());
        // The map's values are copied into a new list, so the sort below reorders only this list.
        ArrayList<AKBot> bots = new ArrayList<>(BotManager.getSingleton().getBotMap().values());
        for (AKBot bot : bots) {
            // The sort letter is stored on the bot object itself, and the comparator below reads
            // it back from there.
            bot.setSortLetters(PinyinUtil.getSortLetter(TextUtils.isEmpty(bot.nick) ? bot.name : bot.nick));
        }
        bots.sort((a, b) -> a.getSortLetters().compareTo(b.getSortLetters()));
        TextView empty = findViewById(R.id.main_recycler_empty);
        empty.setText(R.string.people_empty);
        empty.setVisibility(bots.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView list = findViewById(R.id.main_recycler);
        list.setLayoutManager(new LinearLayoutManager(this));
        BotListAdapter adapter = new BotListAdapter(this, bots);
        // The click passes on only the name of the AKBot taken from the view's tag.
        adapter.setClickListener(v -> AkeyChatUtils.startBotInfoActivity(this, ((AKBot) v.getTag()).name));
        list.setAdapter(adapter);
    }
}
