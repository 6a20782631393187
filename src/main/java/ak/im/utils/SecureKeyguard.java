/*
 * Lets the given activity's window show over the lock screen by setting FLAG_SHOW_WHEN_LOCKED;
 * lock and unlock do nothing.
 */
package ak.im.utils;

import android.app.Activity;
import android.view.WindowManager;

public class SecureKeyguard extends Keyguard {

	@Override
	public void unlock() {
	}

	@Override
	public void lock() {
	}

	@Override
	public void initActivity(final Activity startActivity){
		startActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}
}
