/*
 * Maps fixed Bluetooth LE UUID strings to display names, keeping one table for services and one
 * for characteristics, both filled once by the static block. Each method picks its table by mode:
 * 0 for services, 1 for characteristics.
 */
package ak.im.utils;

import java.util.HashMap;

public class BleUuidMap {

	private static HashMap<String, String> serviceNames = new HashMap<>();
	private static HashMap<String, String> characteristicNames = new HashMap<>();
	public static String emulatedSerialName = "Emulated Serial";
	public static String notifyName = "Notify";
	public static String writeName = "Write";


	static {
		serviceNames.put("0000ff00-0000-1000-8000-00805f9b34fb", emulatedSerialName);
		characteristicNames.put("0000ff01-0000-1000-8000-00805f9b34fb", notifyName);
		characteristicNames.put("0000ff02-0000-1000-8000-00805f9b34fb", writeName);
	}


	public static int getSize(final int mode){
		if(mode == 0){
			return serviceNames.size();
		} else if(mode == 1){
			return characteristicNames.size();
		}
		return 0;
	}

	/**
	 * Matching is exact String equality, so a differently cased UUID misses. An unknown mode or an
	 * absent UUID returns defaultName; for example, mode 2 always does.
	 */
	public static String lookup(final String uuid, final String defaultName, final int mode){
		final String returnValue;
		if(mode == 0){
			returnValue = serviceNames.get(uuid);
		} else if(mode == 1){
			returnValue = characteristicNames.get(uuid);
		} else {
			returnValue = null;
		}
		if(returnValue != null){
			return returnValue;
		} else {
			return defaultName;
		}
	}
}
