package cn.at.ma;

/**
 * Animation IDs use type 0x04, with entries 0 to 8 assigned in name order.
 */
public final class R$anim {
	/**
	 * Each ID is 0xPPTTEEEE: package byte 0x7f, a type byte, then a 16-bit entry index. For
	 * example, zoom_exit 0x7f040008 is entry 8 of type 0x04.
	 */
	public static final int menu_fade_in=0x7f040000;
	public static final int menu_fade_out=0x7f040001;
	public static final int slide_in_from_bottom=0x7f040002;
	public static final int slide_in_from_top=0x7f040003;
	public static final int slide_in_right=0x7f040004;
	public static final int slide_out_to_bottom=0x7f040005;
	public static final int slide_out_to_top=0x7f040006;
	public static final int zoom_enter=0x7f040007;
	public static final int zoom_exit=0x7f040008;
}
