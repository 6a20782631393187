/*
 * Lock-screen strategy chosen by getKeyguardManager: SecureKeyguard when VersionUtils reports
 * ECLAIR compatibility, otherwise LegacyKeyguard. initActivity is already applied to the given
 * activity before the instance is returned.
 */
package ak.im.utils;

import android.app.Activity;
import android.os.Build;

public abstract class Keyguard {

	public abstract void lock();
	public abstract void unlock();
	public abstract void initActivity(final Activity startActivity);

	public static Keyguard getKeyguardManager(final Activity startActivity){
		final Keyguard keyguardManager;
		if(VersionUtils.isCompatible(Build.VERSION_CODES.ECLAIR)){
			keyguardManager = new SecureKeyguard();
		} else {
			keyguardManager = new LegacyKeyguard();
		}
		keyguardManager.initActivity(startActivity);
		return keyguardManager;
	}
}
