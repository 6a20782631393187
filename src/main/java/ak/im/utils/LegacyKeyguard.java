package ak.im.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;

/**
 * The keyguard for systems before ECLAIR, which have no window flag to show over the lock
 * screen: it disables the keyguard while unlocked and re-enables it on lock.
 */
@SuppressWarnings("deprecation")
public class LegacyKeyguard extends Keyguard {

	private KeyguardManager.KeyguardLock keyguardLock;

	@Override
	public void unlock() {
		if (keyguardLock != null) {
			keyguardLock.disableKeyguard();
		}
	}

	@Override
	public void lock() {
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}
	}

	@Override
	public void initActivity(final Activity startActivity) {
		KeyguardManager keyguardManager = (KeyguardManager) startActivity.getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock(startActivity.getClass().getName());
	}
}
