package cn.at.ma;

/**
 * Dimension IDs use type 0x0a. The int is an ID, not a size, so resolve it before using it as
 * pixels.
 */
public final class R$dimen {
	public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f0a0000;
	public static final int item_touch_helper_swipe_escape_max_velocity=0x7f0a0001;
	public static final int item_touch_helper_swipe_escape_velocity=0x7f0a0002;
	public static final int offset_title_left=0x7f0a0003;
	public static final int title_text_size=0x7f0a0004;
	public static final int width_title_leftImg=0x7f0a0005;
}
