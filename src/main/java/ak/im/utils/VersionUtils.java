package ak.im.utils;

import android.os.Build;

public class VersionUtils {
	/**
	 * True when the running system's API level is at least apiLevel.
	 */
	public static boolean isCompatible(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}
}
