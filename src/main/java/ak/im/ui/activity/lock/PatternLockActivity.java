package ak.im.ui.activity.lock;

import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppLockManager;
import ak.im.ui.activity.BaseActivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import carrot.chat.com.R;

/**
 * The app-lock screen: the user taps the cells of a 3 x 3 pattern (cells 0 to 8, row by row) and
 * confirms; the screen closes with RESULT_OK only when the cells match the pattern unlock code
 * of AppLockManager, and the app counts as unlocked for this run (AKeyManager.maybeStartLock).
 * Back leaves the app instead of passing the lock.
 */
public class PatternLockActivity extends BaseActivity {
    private final StringBuilder entered = new StringBuilder();
    private final Button[] cells = new Button[9];
    private TextView hintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_pattern_lock);
        hintView = findViewById(R.id.media_title);
        GridLayout grid = findViewById(R.id.media_pattern_grid);
        for (int i = 0; i < 9; i++) {
            final int cell = i;
            cells[i] = new Button(this);
            cells[i].setText(String.valueOf(i + 1));
            cells[i].setOnClickListener(v -> onCellClick(cell));
            grid.addView(cells[i]);
        }
        Button confirm = new Button(this);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(v -> checkPattern());
        grid.addView(confirm);
    }

    private void onCellClick(int cell) {
        // A cell counts once per try, as on a drawn pattern.
        if (entered.indexOf(String.valueOf(cell)) >= 0) {
            return;
        }
        entered.append(cell);
        cells[cell].setEnabled(false);
    }

    private void checkPattern() {
        String code = AppLockManager.getInstance().getPatternUnlockCode();
        if (TextUtils.isEmpty(code)) {
            // No pattern is set, so there is nothing to unlock.
            finish();
            return;
        }
        if (code.equals(entered.toString())) {
            AKeyManager.getInstance().setUnlocked(true);
            setResult(RESULT_OK);
            finish();
            return;
        }
        hintView.setText(R.string.media_pattern_wrong);
        entered.setLength(0);
        for (Button b : cells) {
            b.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
