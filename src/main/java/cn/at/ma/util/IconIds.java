/*
 * Exposes three drawable resource ids as constants that code can refer to by field.
 */
package cn.at.ma.util;

import cn.at.ma.R;

public final class IconIds {

	public static final int iconFirst = R.drawable.icon_first;
	public static final int iconSecond = R.drawable.icon_second;
	public static final int iconThird = R.drawable.icon_third;

}
