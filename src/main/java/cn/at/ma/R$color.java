package cn.at.ma;

/**
 * Colour IDs use type 0x09, with indices 0x00 to 0x19 in name order. These ints are resource IDs,
 * not ARGB values, and must be resolved through the resources before being used as a colour.
 */
public final class R$color {
	public static final int atblue=0x7f090000;
	public static final int atgreen=0x7f090001;
	public static final int atgrey=0x7f090002;
	public static final int atred=0x7f090003;
	public static final int black=0x7f090004;
	public static final int blue=0x7f090005;
	public static final int blue_bad=0x7f090006;
	public static final int grey_bg=0x7f090007;
	public static final int grey_body=0x7f090008;
	public static final int grey_divider=0x7f090009;
	public static final int grey_hint=0x7f09000a;
	public static final int grey_mask_1a=0x7f09000b;
	public static final int grey_mask_4c=0x7f09000c;
	public static final int grey_mask_80=0x7f09000d;
	public static final int grey_pressed=0x7f09000e;
	public static final int grey_stat=0x7f09000f;
	public static final int none=0x7f090010;
	public static final int pink=0x7f090011;
	public static final int red_e0=0x7f090012;
	public static final int red_meet=0x7f090013;
	public static final int white=0x7f090014;
	public static final int white_30=0x7f090015;
	public static final int white_80=0x7f090016;
	public static final int white_a0=0x7f090017;
	public static final int white_e0=0x7f090018;
	public static final int yellow=0x7f090019;
}
