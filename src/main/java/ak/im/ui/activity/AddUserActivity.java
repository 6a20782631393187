/*
 * Searches the server for one user by the typed key and lists the match, if any; tapping the row
 * opens that user's info screen. The query runs on its own thread and its answer is applied on the
 * UI thread. The found list and the adapter's names are filled together, so row n of the list is
 * always found.get(n). Each search replaces the previous result, so the list never holds more than
 * one user.
 */
package ak.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ak.im.module.User;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;
import carrot.chat.com.R;

/**
 * Finds a user to add as a friend: the key (account id or phone number) is searched on the server
 * through UserManager; a found user opens in the user info screen, which sends the request.
 */
public class AddUserActivity extends SwipeBackActivity {
    /**
     * The users behind the list rows, in the same order as the adapter's names; the click listener
     * looks them up by row position.
     */
    private final List<User> found = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_list_layout);
        TextView title = findViewById(R.id.people_title);
        title.setText(R.string.people_add_friend);
        title.setOnClickListener(v -> finish());
        findViewById(R.id.people_input_bar).setVisibility(View.VISIBLE);
        final EditText input = findViewById(R.id.people_input);
        input.setHint(R.string.people_search_hint);
        Button search = findViewById(R.id.people_input_action);
        search.setText(R.string.people_search);
        search.setOnClickListener(v -> search(input.getText().toString().trim()));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = findViewById(R.id.people_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                AkeyChatUtils.startUserInfoActivity(this, found.get(position).getJID()));
    }

    private void search(String key) {
        // A key that is empty after trimming starts no search and leaves the screen as it was.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        getIBaseActivity().closeInput();
        getIBaseActivity().showPGDialog(R.string.people_searching);
        // The server lookup is a network call, so it is kept off the main thread.
        new Thread(() -> {
            User u = UserManager.getInstance().queryUserFromServer(key);
            runOnUiThread(() -> {
                // If the activity is already closing when the answer arrives, nothing is updated,
                // not even the progress dialog.
                if (isFinishing()) {
                    return;
                }
                getIBaseActivity().dismissPGDialog();
                // Both are cleared together to keep the row positions of the adapter and found in
                // step.
                found.clear();
                adapter.clear();
                if (u != null) {
                    found.add(u);
                    adapter.add(u.getDisplayName());
                }
                // A null answer leaves the list empty and shows the empty hint.
                findViewById(R.id.people_empty).setVisibility(u == null ? View.VISIBLE : View.GONE);
            });
        }, "add-user-search").start();
    }
}
