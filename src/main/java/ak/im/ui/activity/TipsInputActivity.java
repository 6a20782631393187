package ak.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import carrot.chat.com.R;

/**
 * The words that go with a friend request to "aim_user" (a JID): they go back to the screen that
 * started this one for its result (request code 50, AkeyChatUtils.addFriend) as "ver_tips_key",
 * and that screen sends the request (NewUserInfoActivity.sendAddUserTips).
 */
public class TipsInputActivity extends SwipeBackActivity {
    private EditText inputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_tips_input);
        TextView title = findViewById(R.id.chat_tips_title);
        title.setOnClickListener(v -> finish());
        inputView = findViewById(R.id.chat_tips_input);
        findViewById(R.id.chat_tips_send_btn).setOnClickListener(this::onSendClick);
    }

    private void onSendClick(View v) {
        Intent data = new Intent();
        data.putExtra("ver_tips_key", inputView.getText().toString());
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
