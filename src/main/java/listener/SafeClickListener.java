package listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops repeated clicks: a click within a second of the last one it let
 * through is ignored, so a double tap starts the work once. Subclasses do the work in
 * onNoDoubleClick.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 1000L;

    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onNoDoubleClick(v);
    }

    public abstract void onNoDoubleClick(View v);
}
