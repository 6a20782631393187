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

import ak.im.module.AKBot;
import ak.im.sdk.manager.BotManager;
import ak.im.utils.AkeyChatUtils;
import carrot.chat.com.R;

/**
 * Lists the user's bots from BotManager; a tap opens the bot's info screen.
 */
public class BotListActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_list_layout);
        TextView title = findViewById(R.id.people_title);
        title.setText(R.string.people_bots);
        title.setOnClickListener(v -> finish());
        final List<AKBot> bots = new ArrayList<>(BotManager.getSingleton().getBotMap().values());
        List<String> names = new ArrayList<>();
        for (AKBot bot : bots) {
            names.add(TextUtils.isEmpty(bot.nick) ? bot.name : bot.nick);
        }
        findViewById(R.id.people_empty).setVisibility(bots.isEmpty() ? View.VISIBLE : View.GONE);
        ListView list = findViewById(R.id.people_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) ->
                AkeyChatUtils.startBotInfoActivity(this, bots.get(position).name));
    }
}
