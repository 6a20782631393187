package ak.im.modules.dlp;

import android.view.View;
import android.widget.ImageView;

/**
 * DLP (data loss prevention) marks of users: the DLP badge next to a user is shown only while the
 * user has DLP protection.
 */
public final class DLPManger {

    private DLPManger() {
    }

    public static void setUserDLPIcon(ImageView icon, boolean hasDlp) {
        icon.setVisibility(hasDlp ? View.VISIBLE : View.GONE);
    }
}
