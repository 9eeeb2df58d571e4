package cn.at.ma;

/**
 * Attribute IDs use type 0x01. Unlike the other tables here, indices do not follow name order. For
 * example, border_width is 0x7f010001 and border_color is 0x7f010002, so an ID cannot be worked
 * out from where its name would sort.
 */
public final class R$attr {
	public static final int SwipeBackLayoutStyle=0x7f010000;
	public static final int animateType=0x7f010004;
	public static final int border_color=0x7f010002;
	public static final int border_width=0x7f010001;
	public static final int bottomEdgeSwipeOffset=0x7f01003a;
	public static final int clickToClose=0x7f01003c;
	public static final int column_count=0x7f010029;
	public static final int column_count_landscape=0x7f01002b;
	public static final int column_count_portrait=0x7f01002a;
	public static final int drag_edge=0x7f010036;
	public static final int edge_flag=0x7f010032;
	public static final int edge_size=0x7f010031;
	public static final int fontAsset=0x7f010005;
	public static final int grid_paddingBottom=0x7f010030;
	public static final int grid_paddingLeft=0x7f01002d;
	public static final int grid_paddingRight=0x7f01002e;
	public static final int grid_paddingTop=0x7f01002f;
	public static final int isAnimate=0x7f010003;
	public static final int item_margin=0x7f01002c;
	/**
	 * layoutManager, spanCount, reverseLayout and stackFromEnd hold the consecutive indices 0x19
	 * to 0x1c, in that order rather than alphabetically.
	 */
	public static final int layoutManager=0x7f010019;
	public static final int leftEdgeSwipeOffset=0x7f010037;
	public static final int ptrAdapterViewBackground=0x7f010016;
	public static final int ptrAnimationStyle=0x7f010012;
	public static final int ptrDrawable=0x7f01000c;
	public static final int ptrDrawableBottom=0x7f010018;
	public static final int ptrDrawableEnd=0x7f01000e;
	public static final int ptrDrawableStart=0x7f01000d;
	public static final int ptrDrawableTop=0x7f010017;
	public static final int ptrHeaderBackground=0x7f010007;
	public static final int ptrHeaderSubTextColor=0x7f010009;
	public static final int ptrHeaderTextAppearance=0x7f010010;
	public static final int ptrHeaderTextColor=0x7f010008;
	public static final int ptrListViewExtrasEnabled=0x7f010014;
	public static final int ptrMode=0x7f01000a;
	public static final int ptrOverScroll=0x7f01000f;
	public static final int ptrRefreshableViewBackground=0x7f010006;
	public static final int ptrRotateDrawableWhilePulling=0x7f010015;
	public static final int ptrScrollingWhileRefreshingEnabled=0x7f010013;
	public static final int ptrShowIndicator=0x7f01000b;
	public static final int ptrSubHeaderTextAppearance=0x7f010011;
	public static final int reverseLayout=0x7f01001b;
	public static final int rightEdgeSwipeOffset=0x7f010038;
	/**
	 * shadow_bottom, shadow_left and shadow_right also appear in R$drawable with type-0x02 IDs.
	 * The same name in the two tables refers to different resources, so the two values are never
	 * interchangeable.
	 */
	public static final int shadow_bottom=0x7f010035;
	public static final int shadow_left=0x7f010033;
	public static final int shadow_right=0x7f010034;
	public static final int show_mode=0x7f01003b;
	public static final int spanCount=0x7f01001a;
	public static final int stackFromEnd=0x7f01001c;
	public static final int topEdgeSwipeOffset=0x7f010039;
	public static final int umanoAnchorPoint=0x7f010026;
	public static final int umanoClipPanel=0x7f010025;
	public static final int umanoDragView=0x7f010022;
	public static final int umanoFadeColor=0x7f010020;
	public static final int umanoFlingVelocity=0x7f010021;
	public static final int umanoInitialState=0x7f010027;
	public static final int umanoOverlay=0x7f010024;
	/**
	 * The umano attributes fill indices 0x1d to 0x28 without gaps, in the order listed by value
	 * rather than by name.
	 */
	public static final int umanoPanelHeight=0x7f01001d;
	public static final int umanoParallaxOffset=0x7f01001f;
	public static final int umanoScrollInterpolator=0x7f010028;
	public static final int umanoScrollableView=0x7f010023;
	public static final int umanoShadowHeight=0x7f01001e;
}
