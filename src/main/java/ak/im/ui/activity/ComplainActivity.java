package ak.im.ui.activity;

import ak.im.uitls.AKTools;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import carrot.chat.com.R;

/**
 * The first step of a report: the kinds of complaint to pick from. "target" and "id" name what is
 * reported (e.g. "user" and its JID); the chosen kind goes on to ComplainSubmitActivity with them.
 * Both screens are closed by AKApplication.closeComplainActivity once the report is sent.
 */
public class ComplainActivity extends SwipeBackActivity {
    /** The complaint kinds the server takes, in the order AKTools.getStrForComplaint names them. */
    private static final String[] TYPES = {"cheat", "gamble", "porn", "violent", "politic", "tort", "masquerade", "other"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rest_a_complain);
        findViewById(R.id.rest_a_complain_back).setOnClickListener(v -> finish());
        String[] names = new String[TYPES.length];
        for (int i = 0; i < TYPES.length; i++) {
            names[i] = AKTools.getStrForComplaint(TYPES[i], this);
        }
        ListView list = findViewById(R.id.rest_a_complain_types);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, ComplainSubmitActivity.class);
            intent.putExtra("name", names[position]);
            intent.putExtra("type", TYPES[position]);
            intent.putExtra("target", getIntent().getStringExtra("target"));
            intent.putExtra("id", getIntent().getStringExtra("id"));
            startActivity(intent);
        });
    }
}
