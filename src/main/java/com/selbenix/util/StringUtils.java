/*
 * Small static checks on strings, plus a lookup of the phone's Android id in secure settings.
 */
package com.selbenix.util;

import android.content.Context;
import android.provider.Settings;

public class StringUtils {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/** Four dot-separated numbers of 0 to 255. */
	public static boolean isIpAddress(String text) {
		// Each octet pattern rejects leading zeros: "01" fails, "0" and "255" pass, and "256"
		// fails.
		return text != null && text.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	}

	/** The phone's Android id; null where it has none. */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
