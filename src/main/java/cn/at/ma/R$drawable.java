package cn.at.ma;

/**
 * Drawable IDs use type 0x02, with indices 0x000 to 0x138 (313 entries) assigned in name order.
 * Being static final ints with constant initialisers, they are compile-time constants, so classes
 * that read them hold the value itself and must be rebuilt if an ID changes.
 */
public final class R$drawable {
	public static final int above_shadow=0x7f020000;
	public static final int action_cancel=0x7f020001;
	public static final int action_close=0x7f020002;
	public static final int action_open=0x7f020003;
	public static final int add_picture=0x7f020004;
	public static final int addr=0x7f020005;
	public static final int append=0x7f020006;
	public static final int arrow_right_blue=0x7f020007;
	public static final int ating=0x7f020008;
	public static final int ating_logo=0x7f020009;
	public static final int back=0x7f02000a;
	public static final int background_addpic=0x7f02000b;
	public static final int background_chat=0x7f02000c;
	public static final int background_chatfrom_boy=0x7f02000d;
	public static final int background_chatfrom_girl=0x7f02000e;
	public static final int background_chatto=0x7f02000f;
	public static final int background_empty=0x7f020010;
	public static final int background_hint=0x7f020011;
	public static final int background_meet=0x7f020012;
	public static final int background_rate=0x7f020013;
	public static final int background_toast=0x7f020014;
	public static final int below_shadow=0x7f020015;
	public static final int bg_adddesc=0x7f020016;
	public static final int bg_addpic=0x7f020017;
	public static final int bg_addpic_pressed=0x7f020018;
	public static final int bg_bottom_bar=0x7f020019;
	public static final int bg_chat_input=0x7f02001a;
	public static final int bg_desc=0x7f02001b;
	public static final int bg_dialog=0x7f02001c;
	public static final int bg_input=0x7f02001d;
	public static final int bg_menu=0x7f02001e;
	public static final int blank=0x7f02001f;
	public static final int border_bg=0x7f020020;
	public static final int box_sub_bg=0x7f020021;
	public static final int box_sub_bg_selected=0x7f020022;
	public static final int boy=0x7f020023;
	public static final int boy_l=0x7f020024;
	public static final int btn_bg_blue=0x7f020025;
	public static final int btn_bg_blue_disabled=0x7f020026;
	public static final int btn_bg_blue_pressed=0x7f020027;
	public static final int btn_bg_blue_right=0x7f020028;
	public static final int btn_bg_red=0x7f020029;
	public static final int btn_bg_red_disabled=0x7f02002a;
	public static final int btn_bg_red_left=0x7f02002b;
	public static final int btn_bg_red_pressed=0x7f02002c;
	public static final int btn_bg_white=0x7f02002d;
	public static final int btn_bg_white_pressed=0x7f02002e;
	public static final int btn_buy_confirm=0x7f02002f;
	public static final int btn_pay_confirm=0x7f020030;
	public static final int bus=0x7f020031;
	public static final int button_blue=0x7f020032;
	public static final int button_meet=0x7f020033;
	public static final int button_red=0x7f020034;
	public static final int button_resend=0x7f020035;
	public static final int button_talk=0x7f020036;
	public static final int button_top=0x7f020037;
	public static final int button_white=0x7f020038;
	public static final int buy_enable=0x7f020039;
	public static final int buy_suc=0x7f02003a;
	public static final int car=0x7f02003b;
	public static final int chat_arrow=0x7f02003c;
	public static final int chat_bg=0x7f02003d;
	public static final int chat_label_bg=0x7f02003e;
	public static final int chat_list_bg=0x7f02003f;
	public static final int chatfrom_bg_boy_normal=0x7f020040;
	public static final int chatfrom_bg_boy_pressed=0x7f020041;
	public static final int chatfrom_bg_girl_normal=0x7f020042;
	public static final int chatfrom_bg_girl_pressed=0x7f020043;
	public static final int chatfrom_bg_normal=0x7f020044;
	public static final int chatto_bg_normal=0x7f020045;
	public static final int chatto_bg_pressed=0x7f020046;
	public static final int checkbox_bg=0x7f020047;
	public static final int checkin=0x7f020048;
	public static final int checkout=0x7f020049;
	public static final int create=0x7f02004a;
	public static final int default_ptr_flip=0x7f02004b;
	public static final int default_ptr_rotate=0x7f02004c;
	public static final int detail_item_bg=0x7f02004d;
	public static final int detail_loading_head=0x7f02004e;
	public static final int detail_meet_bg=0x7f02004f;
	/**
	 * Name order is string order, so dir10 to dir15 (0x51 to 0x56) sit between dir1 (0x50) and
	 * dir2 (0x57). Adding 1 to a dirN ID does not give the next direction number.
	 */
	public static final int dir1=0x7f020050;
	public static final int dir10=0x7f020051;
	public static final int dir11=0x7f020052;
	public static final int dir12=0x7f020053;
	public static final int dir13=0x7f020054;
	public static final int dir14=0x7f020055;
	public static final int dir15=0x7f020056;
	public static final int dir2=0x7f020057;
	public static final int dir3=0x7f020058;
	public static final int dir4=0x7f020059;
	public static final int dir5=0x7f02005a;
	public static final int dir6=0x7f02005b;
	public static final int dir7=0x7f02005c;
	public static final int dir8=0x7f02005d;
	public static final int dir9=0x7f02005e;
	/**
	 * dir_end, dir_start and dir_station follow the numbered dir entries because '_' sorts after
	 * the digits.
	 */
	public static final int dir_end=0x7f02005f;
	public static final int dir_start=0x7f020060;
	public static final int dir_station=0x7f020061;
	public static final int distance_circle_bg=0x7f020062;
	public static final int distance_circle_selected=0x7f020063;
	public static final int down=0x7f020064;
	public static final int drawer_shadow=0x7f020065;
	public static final int end=0x7f020066;
	public static final int girl=0x7f020067;
	public static final int girl_l=0x7f020068;
	public static final int guide_slide_left=0x7f020069;
	public static final int home_type_bg=0x7f02006a;
	public static final int home_type_split=0x7f02006b;
	public static final int ic_at=0x7f02006c;
	public static final int ic_auth_idc=0x7f02006d;
	public static final int ic_auth_idc_grey=0x7f02006e;
	public static final int ic_auth_mobile=0x7f02006f;
	public static final int ic_auth_mobile_grey=0x7f020070;
	public static final int ic_auth_wechat=0x7f020071;
	public static final int ic_auth_wechat_grey=0x7f020072;
	public static final int ic_comment=0x7f020073;
	public static final int ic_error=0x7f020074;
	public static final int ic_good=0x7f020075;
	public static final int ic_heart=0x7f020076;
	public static final int ic_image=0x7f020077;
	public static final int ic_mark=0x7f020078;
	public static final int ic_marked=0x7f020079;
	public static final int ic_meet=0x7f02007a;
	public static final int ic_meet2=0x7f02007b;
	public static final int ic_menu_add=0x7f02007c;
	public static final int ic_menu_ban=0x7f02007d;
	public static final int ic_menu_comment=0x7f02007e;
	public static final int ic_menu_copy=0x7f02007f;
	public static final int ic_menu_delete=0x7f020080;
	public static final int ic_menu_nomeet=0x7f020081;
	public static final int ic_menu_qq=0x7f020082;
	public static final int ic_menu_qzone=0x7f020083;
	public static final int ic_menu_weibo=0x7f020084;
	public static final int ic_menu_wxfriend=0x7f020085;
	public static final int ic_menu_wxgroup=0x7f020086;
	public static final int ic_more=0x7f020087;
	public static final int ic_msg=0x7f020088;
	public static final int ic_notification=0x7f020089;
	public static final int ic_sad=0x7f02008a;
	public static final int ic_setting=0x7f02008b;
	public static final int ic_smile=0x7f02008c;
	public static final int ic_star=0x7f02008d;
	public static final int ic_timer=0x7f02008e;
	public static final int ic_tui=0x7f02008f;
	public static final int ic_type=0x7f020090;
	public static final int ic_uc_ask=0x7f020091;
	public static final int ic_uc_box=0x7f020092;
	public static final int ic_uc_mark=0x7f020093;
	public static final int ic_uc_push=0x7f020094;
	public static final int ic_uc_reply=0x7f020095;
	public static final int ic_view=0x7f020096;
	public static final int ic_xin=0x7f020097;
	public static final int ic_zan=0x7f020098;
	public static final int ic_zhu=0x7f020099;
	public static final int idc_check=0x7f02009a;
	public static final int idc_detail=0x7f02009b;
	/**
	 * image_index_0 and image_index_1 are adjacent (0x9c and 0x9d), so base + i picks the image
	 * for i of 0 or 1.
	 */
	public static final int image_index_0=0x7f02009c;
	public static final int image_index_1=0x7f02009d;
	public static final int indicator_dark=0x7f02009e;
	public static final int indicator_light=0x7f02009f;
	public static final int indicator_red=0x7f0200a0;
	public static final int indicator_red2=0x7f0200a1;
	public static final int indicator_selected=0x7f0200a2;
	public static final int lb_bg=0x7f0200a3;
	public static final int lb_bg_bottom=0x7f0200a4;
	public static final int lb_bg_bottom_nt=0x7f0200a5;
	public static final int lb_bg_bottom_pressed=0x7f0200a6;
	public static final int lb_bg_center=0x7f0200a7;
	public static final int lb_bg_center_pressed=0x7f0200a8;
	public static final int lb_bg_pressed=0x7f0200a9;
	public static final int lb_bg_top=0x7f0200aa;
	public static final int lb_bg_top_pressed=0x7f0200ab;
	public static final int lb_bg_top_red=0x7f0200ac;
	public static final int lb_bg_top_red_nt=0x7f0200ad;
	public static final int left_bg=0x7f0200ae;
	public static final int list_empty=0x7f0200af;
	public static final int list_item_bg=0x7f0200b0;
	public static final int list_item_bg_corner=0x7f0200b1;
	public static final int list_item_bg_corner_pressed=0x7f0200b2;
	public static final int list_item_bg_pressed=0x7f0200b3;
	public static final int list_item_blank_selector=0x7f0200b4;
	public static final int list_item_corner=0x7f0200b5;
	public static final int list_item_indicator_dark=0x7f0200b6;
	public static final int list_item_indicator_red=0x7f0200b7;
	public static final int list_item_indicator_red2=0x7f0200b8;
	public static final int list_item_pic_corner=0x7f0200b9;
	public static final int list_item_selector=0x7f0200ba;
	public static final int load_error=0x7f0200bb;
	public static final int load_idc=0x7f0200bc;
	/**
	 * loading sorts before loading_01, so it is not one of the numbered frames. Keep it out of any
	 * stepping over those frames.
	 */
	public static final int loading=0x7f0200bd;
	/**
	 * The frames are zero-padded, so loading_01 to loading_12 run 0x7f0200be to 0x7f0200c9 in
	 * frame order. loading_01 + i gives frame i + 1 for i from 0 to 11, and this only holds while
	 * the padding keeps names and numbers in the same order.
	 */
	public static final int loading_01=0x7f0200be;
	public static final int loading_02=0x7f0200bf;
	public static final int loading_03=0x7f0200c0;
	public static final int loading_04=0x7f0200c1;
	public static final int loading_05=0x7f0200c2;
	public static final int loading_06=0x7f0200c3;
	public static final int loading_07=0x7f0200c4;
	public static final int loading_08=0x7f0200c5;
	public static final int loading_09=0x7f0200c6;
	public static final int loading_10=0x7f0200c7;
	public static final int loading_11=0x7f0200c8;
	public static final int loading_12=0x7f0200c9;
	public static final int location=0x7f0200ca;
	public static final int location_marker=0x7f0200cb;
	public static final int lock=0x7f0200cc;
	public static final int material_button=0x7f0200cd;
	public static final int material_card=0x7f0200ce;
	public static final int material_card_nos=0x7f0200cf;
	public static final int material_card_nos_pressed=0x7f0200d0;
	public static final int meet_address=0x7f0200d1;
	public static final int meet_bg=0x7f0200d2;
	public static final int meet_done=0x7f0200d3;
	public static final int meet_meeting=0x7f0200d4;
	public static final int meet_mobile=0x7f0200d5;
	public static final int meet_mobile_c=0x7f0200d6;
	public static final int meet_new=0x7f0200d7;
	public static final int meet_sad=0x7f0200d8;
	public static final int meet_smile=0x7f0200d9;
	public static final int meet_voice=0x7f0200da;
	public static final int meet_wechat=0x7f0200db;
	public static final int meet_wechat_c=0x7f0200dc;
	public static final int meeting=0x7f0200dd;
	public static final int menu_pop=0x7f0200de;
	public static final int mobile_detail=0x7f0200df;
	public static final int msg_state_fail_resend=0x7f0200e0;
	public static final int msg_state_fail_resend_pressed=0x7f0200e1;
	public static final int msg_state_sending_left=0x7f0200e2;
	public static final int msg_state_sending_right=0x7f0200e3;
	public static final int pay_ali=0x7f0200e4;
	public static final int pay_disable=0x7f0200e5;
	public static final int pay_enable=0x7f0200e6;
	public static final int pay_suc=0x7f0200e7;
	public static final int pay_wx=0x7f0200e8;
	public static final int praise=0x7f0200e9;
	public static final int praise_buy=0x7f0200ea;
	public static final int praise_sell=0x7f0200eb;
	public static final int refresh=0x7f0200ec;
	public static final int retry=0x7f0200ed;
	public static final int retry_button=0x7f0200ee;
	public static final int retry_pressed=0x7f0200ef;
	public static final int route_bus_normal=0x7f0200f0;
	public static final int route_bus_select=0x7f0200f1;
	public static final int route_drive_normal=0x7f0200f2;
	public static final int route_drive_select=0x7f0200f3;
	public static final int route_walk_normal=0x7f0200f4;
	public static final int route_walk_select=0x7f0200f5;
	public static final int scan_light=0x7f0200f6;
	public static final int scrollbar_vertical_thumb=0x7f0200f7;
	/**
	 * shadow_bottom, shadow_left and shadow_right also exist in R$attr under type 0x01. These
	 * drawable IDs are separate values for the same names.
	 */
	public static final int shadow_bottom=0x7f0200f8;
	public static final int shadow_left=0x7f0200f9;
	public static final int shadow_right=0x7f0200fa;
	public static final int sp_h=0x7f0200fb;
	public static final int sp_v=0x7f0200fc;
	public static final int star_bad=0x7f0200fd;
	public static final int star_good=0x7f0200fe;
	public static final int start=0x7f0200ff;
	public static final int switch_bottom=0x7f020100;
	public static final int switch_btn_pressed=0x7f020101;
	public static final int switch_frame=0x7f020102;
	public static final int switch_mask=0x7f020103;
	public static final int talk=0x7f020104;
	public static final int talk_pressed=0x7f020105;
	public static final int text_cursor=0x7f020106;
	public static final int title_background=0x7f020107;
	public static final int toolbar_bottom_selector=0x7f020108;
	public static final int toolbar_button_selector=0x7f020109;
	public static final int toolbar_return=0x7f02010a;
	public static final int toolbar_top_selector=0x7f02010b;
	public static final int top=0x7f02010c;
	public static final int top_pressed=0x7f02010d;
	public static final int uc_msg=0x7f02010e;
	public static final int uc_msg_pressed=0x7f02010f;
	public static final int uc_setting=0x7f020110;
	public static final int uc_setting_pressed=0x7f020111;
	public static final int unheard=0x7f020112;
	public static final int unread=0x7f020113;
	public static final int up=0x7f020114;
	/**
	 * voice_animation_left and voice_animation_right sort ahead of voice_left, so they are not
	 * part of the voice_left_N or voice_right_N frame runs.
	 */
	public static final int voice_animation_left=0x7f020115;
	public static final int voice_animation_right=0x7f020116;
	/**
	 * voice_left (0x117) sits directly before voice_left_1 to voice_left_3 (0x118 to 0x11a). Base
	 * + i therefore gives frame i for i from 1 to 3, and i = 0 gives voice_left itself.
	 */
	public static final int voice_left=0x7f020117;
	public static final int voice_left_1=0x7f020118;
	public static final int voice_left_2=0x7f020119;
	public static final int voice_left_3=0x7f02011a;
	/**
	 * voice_right follows the same layout: 0x11b, then frames 1 to 3 at 0x11c to 0x11e.
	 */
	public static final int voice_right=0x7f02011b;
	public static final int voice_right_1=0x7f02011c;
	public static final int voice_right_2=0x7f02011d;
	public static final int voice_right_3=0x7f02011e;
	/**
	 * The volume IDs are not in numeric order. volume_1 is 0x11f, volume_10 is 0x120 and volume_2
	 * is 0x121, and volume_60s falls between volume_6 and volume_7. A level-to-ID mapping cannot
	 * add the level to volume_1.
	 */
	public static final int volume_1=0x7f02011f;
	public static final int volume_10=0x7f020120;
	public static final int volume_2=0x7f020121;
	public static final int volume_3=0x7f020122;
	public static final int volume_4=0x7f020123;
	public static final int volume_5=0x7f020124;
	public static final int volume_6=0x7f020125;
	public static final int volume_60s=0x7f020126;
	public static final int volume_7=0x7f020127;
	public static final int volume_8=0x7f020128;
	public static final int volume_9=0x7f020129;
	public static final int volume_cancel=0x7f02012a;
	public static final int wallet_recharge=0x7f02012b;
	public static final int wallet_withdraw=0x7f02012c;
	public static final int welcome_bg=0x7f02012d;
	public static final int welcome_logo=0x7f02012e;
	/**
	 * welcome_text_1 to welcome_text_7 are consecutive (0x12f to 0x135), because single digits
	 * sort in numeric order. welcome_text_1 + i reaches text i + 1 for i from 0 to 6.
	 */
	public static final int welcome_text_1=0x7f02012f;
	public static final int welcome_text_2=0x7f020130;
	public static final int welcome_text_3=0x7f020131;
	public static final int welcome_text_4=0x7f020132;
	public static final int welcome_text_5=0x7f020133;
	public static final int welcome_text_6=0x7f020134;
	public static final int welcome_text_7=0x7f020135;
	public static final int wheel_bg=0x7f020136;
	public static final int wheel_val=0x7f020137;
	public static final int yonghudengji=0x7f020138;
}
