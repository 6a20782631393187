package ak.im;

import android.os.Bundle;
import android.widget.TextView;

import ak.im.ui.activity.SwipeBackActivity;
import carrot.chat.com.R;

/**
 * Shows a block of diagnostic text (the "text" extra: the server's network info, test output, the
 * feedback log) so that it can be read and copied.
 */
public class DebugActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_text);
        TextView textView = findViewById(R.id.debug_text);
        textView.setText(getIntent().getStringExtra("text"));
    }
}
