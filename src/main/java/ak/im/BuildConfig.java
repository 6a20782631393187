package ak.im;

import carrot.chat.com.R;

/**
 * Build constants of the app (what an Android build would generate for its build fields).
 */
public final class BuildConfig {
    /** The picture sent as the thumbnail of a shared link: the app's logo. */
    public static final int SHARE_LOGO = R.mipmap.app_logo;

    private BuildConfig() {
    }
}
