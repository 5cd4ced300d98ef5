package com.nordetix.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager that pages vertically: each page is moved into place by a transformer, and touch
 * coordinates are swapped so a vertical drag reads as a horizontal one to ViewPager.
 */
public class VerticalViewPager extends ViewPager {

	/** Page callbacks; positions and offsets are those of ViewPager. */
	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	public VerticalViewPager(Context context) {
		this(context, null);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewPager's edge glow is drawn at the horizontal ends, so it would not match vertical
		// paging.
		setOverScrollMode(OVER_SCROLL_NEVER);
		setPageTransformer(true, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// Cancel the horizontal slide and move the page vertically instead.
				page.setAlpha(position < -1 || position > 1 ? 0 : 1);
				// At position 0.5, translationX is -0.5 width, which cancels ViewPager's slide.
				// TranslationY is 0.5 height, so the page sits half a page lower. Pages further
				// than one away are hidden.
				page.setTranslationX(page.getWidth() * -position);
				page.setTranslationY(page.getHeight() * position);
			}
		});
	}

	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		// Scales each axis onto the other and changes the event in place. In a 1080x1920 pager,
		// y=960 becomes x=540. Swapping twice gives back the original point.
		ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The same event goes on to the children, so the second swap must follow this call.
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		swapXY(ev); // give the children the real coordinates back
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Not swapped back, because ViewPager is the last to read this event.
		return super.onTouchEvent(swapXY(ev));
	}

	/**
	 * ViewPager asks this with swapped coordinates before it takes a drag; a page content that can
	 * still scroll vertically (a ScrollView or the WebView) keeps the drag.
	 */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dy, int x, int y) {
		float width = getWidth();
		float height = getHeight();
		// Undoes the swap so the children are hit-tested in real coordinates.
		return canScrollVertically(v, checkV, dy, (int) (y / height * width), (int) (x / width * height));
	}

	private static boolean canScrollVertically(View v, boolean checkV, int dy, int x, int y) {
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			// Last child first, since it is drawn on top.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				int cx = x + v.getScrollX() - child.getLeft();
				int cy = y + v.getScrollY() - child.getTop();
				if (cx >= 0 && cx < child.getWidth() && cy >= 0 && cy < child.getHeight()
						&& canScrollVertically(child, true, dy, cx, cy)) {
					return true;
				}
			}
		}
		// A positive dy means the content is pulled down, so the view must be able to scroll up,
		// hence -dy.
		return checkV && v.canScrollVertically(-dy);
	}
}
