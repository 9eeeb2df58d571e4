/*
 * Compares AppConfig's language and area settings with "zh" and "CN", ignoring case.
 */
package cn.at.ma.util;

import cn.at.ma.AppConfig;

public final class LocaleUtils {

	public static boolean isChinese() {
		return AppConfig.lang.equalsIgnoreCase("zh");
	}

	public static boolean isChinaRegion() {
		return AppConfig.area.equalsIgnoreCase("CN");
	}
	
}
