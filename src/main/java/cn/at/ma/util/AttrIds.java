/*
 * Exposes the icon_res attribute resource id as a constant.
 */
package cn.at.ma.util;

import cn.at.ma.R;

public final class AttrIds {

	public static final int attrRes = R.attr.icon_res;
}
