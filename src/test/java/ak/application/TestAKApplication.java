package ak.application;

import android.provider.Settings;

/**
 * The Application under Robolectric, which takes the class of this name in place of the
 * manifest's AKApplication. A phone has an ANDROID_ID before any app starts; Robolectric leaves it
 * unset, and the app's start (push: AKPushManager.initPush) reads AppConfigManager, whose device
 * id is made from it. The same id the tests set.
 */
public class TestAKApplication extends AKApplication {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a7e9b3d4c61");
        super.onCreate();
    }
}
