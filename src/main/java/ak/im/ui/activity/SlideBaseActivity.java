package ak.im.ui.activity;

import android.view.Window;
import android.view.WindowManager;

/**
 * The base of the newer swipe-to-close screens (profile, accounts, certificates). They may lay
 * their own title bar under a translucent status bar.
 */
public class SlideBaseActivity extends SwipeBackActivity {

    /** Turns the translucent status bar on or off. */
    public void setTranslucentStatus(boolean on) {
        Window window = getWindow();
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
