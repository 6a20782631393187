/*
 * Uses the shared form layout as a confirmation. The title states a successful submit, and the
 * text line is made visible with the complaint hint when "type" is "complain", or with the submit
 * message otherwise. Both the title and the button finish the activity.
 */
package ak.im.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import carrot.chat.com.R;

/**
 * Tells the user that what they sent was taken ("type": "complain" for a complaint); the button
 * and the title close it.
 */
public class SignUpSuccessActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kscreens_activity_form);
        TextView title = findViewById(R.id.kscreens_title);
        title.setText(R.string.kscreens_submit_success);
        title.setOnClickListener(v -> finish());
        TextView text = findViewById(R.id.kscreens_text);
        text.setVisibility(View.VISIBLE);
        // Any other or missing type shows the same submit text as the title.
        text.setText("complain".equals(getIntent().getStringExtra("type"))
                ? R.string.kscreens_complain_success_hint : R.string.kscreens_submit_success);
        TextView done = findViewById(R.id.kscreens_button);
        done.setText(R.string.kscreens_done);
        done.setOnClickListener(v -> finish());
    }
}
