package ak.im.ui.activity;

import android.content.pm.PackageManager;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The package manager of a device, for tests that enable it with @Config(shadows = ...): the app
 * holds a permission its manifest declares once the user has granted it
 * (ShadowApplication.grantPermissions). Robolectric alone answers every declared permission of
 * the app's own package as held.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class DevicePermissions extends ShadowApplicationPackageManager {
    @Implementation
    @Override
    protected int checkPermission(String permission, String packageName) {
        int declared = super.checkPermission(permission, packageName);
        return declared != PackageManager.PERMISSION_GRANTED ? declared
                : RuntimeEnvironment.getApplication().checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
