/*
 * Drives MainActivity under Robolectric to check which of its tabs is on screen, after tab-bar
 * clicks and after a "from" extra given at creation or through a later intent. Marker views tell
 * the pages apart: the refresh layout for home, the login button for the me tab when nobody is
 * logged in, and a started GoodsDetailActivity for "from" 13 with an "id" extra.
 */
package com.nordetix.ticketbay;

import static com.nordetix.ticketbay.AppHarness.follow;
import static com.nordetix.ticketbay.AppHarness.texts;
import static com.nordetix.ticketbay.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.nordetix.ticketbay.goods.GoodsDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainTest extends ServerCase {
	/**
	 * isShown is true only while the view and all its ancestors are visible, so it tells whether
	 * that tab's page is the one displayed.
	 */
	private static boolean shown(MainActivity main, int id) {
		return main.findViewById(id).isShown();
	}

	@Test
	public void tabBarSwitchesBetweenHomeCategoryAndMe() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shown(main, R.id.refresh_layout));
		main.findViewById(R.id.tab_sort).performClick();
		// The category page fills in asynchronously, so the test waits for its loaded text before
		// checking the heading.
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("演唱会"));
		assertTrue(texts(main.getWindow().getDecorView()).contains("全部分类"));
		assertTrue(!shown(main, R.id.refresh_layout));
		main.findViewById(R.id.tab_me).performClick();
		waitFor(() -> shown(main, R.id.login_btn));
		main.findViewById(R.id.tab_home).performClick();
		waitFor(() -> shown(main, R.id.refresh_layout));
	}

	@Test
	public void fromExtraPicksTheTabOrOpensTheGoods() {
		Intent me = new Intent().putExtra("from", 11);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, me).setup();
		MainActivity main = controller.get();
		waitFor(() -> shown(main, R.id.login_btn));
		assertTrue(!shown(main, R.id.refresh_layout));

		// newIntent delivers to the same running activity, so the tab switch happens without the
		// activity being recreated.
		controller.newIntent(new Intent().putExtra("from", 10));
		waitFor(() -> shown(main, R.id.refresh_layout));

		controller.newIntent(new Intent().putExtra("from", 13).putExtra("id", 102));
		assertEquals(102, follow(main, GoodsDetailActivity.class).getIntent().getIntExtra("id", 0));
	}
}
