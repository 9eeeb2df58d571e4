/*
 * Reads the current network operator code from TelephonyManager and exposes the content URI of the
 * preferred-APN table as a public field.
 */
package cn.at.ma.util;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

public final class NetworkUtils {
	
	public static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
	
	/**
	 * 获取当前网络运营商代码(MCC+MNC)
	 */
	public static String getNetworkOperator(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getNetworkOperator();
	}	
}
