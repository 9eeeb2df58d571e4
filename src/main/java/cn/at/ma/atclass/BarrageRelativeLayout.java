/*
 * Animates text labels horizontally across the layout, from its right edge to past its left edge.
 * Texts are queued with addMessages, and show posts a message to an internal Handler that drives
 * the run. Each handled message builds a BarrageItem, adds its view at the item's top margin,
 * slides it with a TranslateAnimation and removes it when the animation ends. It then reposts
 * itself after a random 0–999 ms. MSG_ADD picks random texts and keeps them, so it never stops,
 * while MSG_REMOVE consumes the list in order and stops once it is empty.
 */
package cn.at.ma.atclass;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.Random;

public class BarrageRelativeLayout extends RelativeLayout {

	public static int MSG_ADD = 0xa1;
	public static int MSG_REMOVE = 0xa2;
	/**
	 * Seeded with the current time, it only picks which queued text MSG_ADD shows next.
	 */
	Random random = new Random(System.currentTimeMillis());
	Context context;
	int maxDuration = 10000;
	int minDuration = 5000;
	int textSize = 24;
	int minTextSize = 16;
	int height = 0;
	int rowHeight = 0;
	int rowCount = 0;
	LinkedList<String> messages = null;

	public BarrageRelativeLayout(Context context) {
		this(context, null);
	}

	public BarrageRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BarrageRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		messages = new LinkedList<String>();
	}

	/**
	 * Returns the pixel width of the text's bounding box, measured with the paint of the item's
	 * own TextView so that the item's text size is taken into account.
	 */
	public static float measureTextWidth(BarrageItem item, String text) {
		Rect rect = new Rect();
		TextPaint paint = item.view.getPaint();
		paint.getTextBounds(text, 0, text.length(), rect);
		int w = rect.width();
		return w;
	}

	/**
	 * A throwaway BarrageItem and TextView at textSize are built here only to borrow a paint. The
	 * result is the bounding-box height of the sample string at that size.
	 */
	final int measureRowHeight() {
		// 用固定字符串估算单行文字高度，此处写死
		BarrageItem item = new BarrageItem(this);
		item.view = new TextView(context);
		item.view.setText("no null data");
		item.view.setTextSize(textSize);

		Rect rect = new Rect();
		TextPaint paint = item.view.getPaint();
		String msg = "no null data";
		paint.getTextBounds(msg, 0, msg.length(), rect);
		int h = rect.height();
		return h;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		height = this.getMeasuredHeight();

		rowHeight = this.measureRowHeight();

		// Integer division drops any partial row. For example, a height of 1000 and a rowHeight of
		// 40 give 25 rows. This runs on every focus change, so the values follow later layout
		// changes.
		rowCount = height / rowHeight;
	}

	/** Adds texts for the layout to run across. */
	public void addMessages(java.util.Collection<String> texts) {
		messages.addAll(texts);
	}

	/**
	 * Starts the run with MSG_ADD (random texts from the list, without end) or MSG_REMOVE (each
	 * text once, in order).
	 */
	public void show(int type) {
		// Each call starts its own self-repeating chain of messages, so calling it twice runs two
		// streams at once.
		handler.sendEmptyMessage(type);
	}

	/**
	 * The Handler is created with the view, so it handles messages on that thread's looper,
	 * normally the main thread, where adding views is allowed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == MSG_ADD) {
				// nextInt needs a positive bound, so the list must hold at least one text before
				// MSG_ADD is handled.
				int index = random.nextInt(messages.size());
				String content = messages.get(index);
				final BarrageItem item = new BarrageItem(BarrageRelativeLayout.this,
						content);

				// This is the width minus the left padding only. For example, left 0, right 1080
				// and padding 20 start the text 1060 px to the right.
				int parentWidth = getRight() - getLeft() - getPaddingLeft();
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.topMargin = item.topMargin;

				addView(item.view, params);
				// The text moves from parentWidth to -item.distance on the x axis only. FillAfter
				// holds it at the end point until the listener removes the view.
				TranslateAnimation slide = new TranslateAnimation(parentWidth, -item.distance, 0, 0);
				slide.setDuration(item.duration);
				slide.setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator());
				slide.setFillAfter(true);
				slide.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						item.view.clearAnimation();
						removeView(item.view);
					}

				});
				item.view.startAnimation(slide);
				int delay = (int) (Math.random() * 1000);
				sendEmptyMessageDelayed(MSG_ADD, delay);
			} else if (msg.what == MSG_REMOVE) {
				// With nothing left to show, it returns without reposting, which is what ends a
				// MSG_REMOVE run.
				if (null == messages || messages.size() <= 0)
					return;
				String content = messages.removeFirst();

				final BarrageItem item = new BarrageItem(BarrageRelativeLayout.this,
						content);

				int parentWidth = getRight() - getLeft() - getPaddingLeft();
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.topMargin = item.topMargin;

				addView(item.view, params);
				TranslateAnimation slide = new TranslateAnimation(parentWidth, -item.distance, 0, 0);
				slide.setDuration(item.duration);
				slide.setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator());
				slide.setFillAfter(true);
				slide.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						item.view.clearAnimation();
						removeView(item.view);
					}

				});
				item.view.startAnimation(slide);
				int delay = (int) (Math.random() * 1000);
				sendEmptyMessageDelayed(MSG_REMOVE, delay);
			}

		}
	};

}
