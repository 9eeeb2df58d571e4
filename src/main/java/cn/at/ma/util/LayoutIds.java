/*
 * Exposes the custom_icon_layout layout resource id as a constant.
 */
package cn.at.ma.util;

import cn.at.ma.R;

public final class LayoutIds {

	public static final int layoutRes = R.layout.custom_icon_layout;

}
