package cn.at.ma.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class PhoneUtils {

	private static String cachedLine1 = null;

	/**
	 * Returns the SIM line number as reported, which may be null or empty; only a leading "+86" is
	 * removed.
	 */
	public static String getLocalPhoneNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String rawNumber = telephonyManager.getLine1Number();
		// strip the China country code
		if(rawNumber != null && rawNumber.startsWith("+86")) {
			rawNumber = rawNumber.substring(3);
		}
		
		return rawNumber;
	}
}
