/*
 * Robolectric tests of the home tab of the main screen, run against the local API server. They
 * check the sections built from the server's goods for the saved region, the cached sections shown
 * when the server cannot be reached, pull to refresh, where taps lead, and the banner's automatic
 * flip and its timer thread. openHome waits for the newest section, section reaches a child
 * fragment's view by its frame id, and pull drives a real refresh gesture.
 */
package com.nordetix.ticketbay;

import static com.nordetix.ticketbay.AppHarness.texts;
import static com.nordetix.ticketbay.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordetix.ticketbay.bean.RegionBean;
import com.nordetix.ticketbay.goods.GoodsDetailActivity;
import com.nordetix.ticketbay.goods.GoodsSearchActivity;
import com.nordetix.ticketbay.home.HomeFragment;
import com.nordetix.ticketbay.more.WebViewActivity;
import com.nordetix.utils.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Set;

public class HomeTest extends ServerCase {
	private MainActivity openHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The newest section arrives last of those checked, so waiting for it covers the others.
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("最新上架\n演唱会纪念T恤"));
		return main;
	}

	private static View section(MainActivity main, int id) {
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
		Fragment child = home.getChildFragmentManager().findFragmentById(id);
		// Returns the view of the home fragment's child fragment in the given frame; it is null
		// until that fragment has a view.
		return child.getView();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsTheSectionsOfTheRegion() {
		String shown = texts(openHome().getWindow().getDecorView());
		// flagship, hot (by sales), newest (by date), best rated with its first comment, category blocks
		assertTrue(shown.contains("新年演唱会\n￥380.00\n经典话剧《雷雨》\n￥180.00\n演唱会纪念T恤\n￥99.00\n热销商品\n长城一日游门票\n￥45.00"));
		assertTrue(shown.contains("口碑好评\n经典话剧《雷雨》\n￥180.00\n1\n演员演技在线\n新年演唱会\n￥380.00\n2\n音响效果很好"));
		assertTrue(shown.contains("演唱会\n更多\n新年演唱会\n￥380.00\n跨年音乐节\n￥260.00\n话剧\n更多"));
		// Goods of another region must not appear on this region's home.
		assertFalse(shown.contains("外滩夜游船票"));

		// Saving region 2 before a new start makes the home load that region's sections instead.
		SharedUtils.saveRegion(RuntimeEnvironment.getApplication(), region(2));
		MainActivity shanghai = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> texts(shanghai.getWindow().getDecorView()).contains("景区门票\n更多\n外滩夜游船票"));
		assertFalse(texts(shanghai.getWindow().getDecorView()).contains("新年演唱会"));
	}

	@Test
	public void homeShowsTheCachedSectionsOnTheNextStart() {
		openHome();
		// Pointing the app at an address with no server makes every request on the next start
		// fail.
		AppHarness.pointAt("http://127.0.0.1:1/");
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Once refreshing stops, every section shown must have come from the previous start's
		// cache.
		waitFor(() -> !((SwipeRefreshLayout) again.findViewById(R.id.refresh_layout)).isRefreshing());
		String shown = texts(again.getWindow().getDecorView());
		assertTrue(shown.contains("热销商品\n长城一日游门票\n￥45.00"));
		assertTrue(shown.contains("最新上架\n演唱会纪念T恤\n￥99.00"));
		assertTrue(shown.contains("口碑好评\n经典话剧《雷雨》"));
	}

	@Test
	public void pullToRefreshReloadsAndClearsAStaleComment() {
		MainActivity main = openHome();
		// The best-rated play is renamed and its only review is now a rating without words.
		JsonObject play = goods(102);
		play.addProperty("name", "话剧《茶馆》");
		play.getAsJsonArray("comments").get(0).getAsJsonObject().addProperty("comment", "");
		pull((SwipeRefreshLayout) main.findViewById(R.id.refresh_layout));
		// the flagship section shows the play too, so wait on the best-rated one itself
		waitFor(() -> text(section(main, R.id.eval_frame), R.id.title_tv1).equals("话剧《茶馆》"));
		View best = section(main, R.id.eval_frame);
		// The empty comment must replace the old text rather than leave it showing.
		assertEquals("", text(best, R.id.eval_tv1));
		// The second best-rated row is still goods 101 with its first comment.
		assertEquals("音响效果很好", text(best, R.id.eval_tv2));
	}

	@Test
	public void pullToRefreshHidesEveryBestRatedRowWhenNoneAreLeft() {
		MainActivity main = openHome();
		View best = section(main, R.id.eval_frame);
		// Before the change, both best-rated rows show.
		assertTrue(best.findViewById(R.id.second_layout).isShown());
		for (JsonElement g : server.seed.getAsJsonArray("goods"))
			g.getAsJsonObject().add("comments", new JsonArray());
		pull((SwipeRefreshLayout) main.findViewById(R.id.refresh_layout));
		waitFor(() -> !best.findViewById(R.id.first_layout).isShown());
		assertFalse(best.findViewById(R.id.second_layout).isShown());
	}

	@Test
	public void tapsOpenGoodsPagesAndSearch() {
		MainActivity main = openHome();
		section(main, R.id.flagship_frame).findViewById(R.id.layout2).performClick();
		// Flagship slot 2 opens goods 102.
		assertEquals(102, next(main, GoodsDetailActivity.class).getIntExtra("id", 0));

		section(main, R.id.hot_frame).findViewById(R.id.layout1).performClick();
		// The first hot slot opens goods 103.
		assertEquals(103, next(main, GoodsDetailActivity.class).getIntExtra("id", 0));

		ViewPager banners = (ViewPager) section(main, R.id.banner_frame).findViewById(R.id.viewpager);
		banners.getChildAt(0).performClick();
		// Banner 0 opens goods 101, while banner 1 leads to the lottery (see DrawTest).
		assertEquals(101, next(main, GoodsDetailActivity.class).getIntExtra("id", 0));

		section(main, R.id.act_frame).findViewById(R.id.iv2).performClick();
		assertEquals(server.url() + "page/act2.html", next(main, WebViewActivity.class).getStringExtra("url"));

		main.findViewById(R.id.ad1_iv).performClick();
		assertEquals(server.url() + "page/ad1.html", next(main, WebViewActivity.class).getStringExtra("url"));

		// The category block with view id 10001 opens the search with that block's sort id, the
		// area id of region 1 and an empty key.
		main.findViewById(10001).findViewById(R.id.more_tv).performClick();
		Intent search = next(main, GoodsSearchActivity.class);
		assertEquals(2, search.getIntExtra("sortid", 0));
		assertEquals(1, search.getIntExtra("areaid", 0));
		assertEquals("", search.getStringExtra("key"));
	}

	@Test
	public void bannerFlipsOnAfterACancelledTouch() {
		MainActivity main = openHome();
		ViewPager banners = (ViewPager) section(main, R.id.banner_frame).findViewById(R.id.viewpager);
		long now = SystemClock.uptimeMillis();
		// A touch that is cancelled, as when a parent takes it over, must not leave the automatic
		// flip stopped.
		banners.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		banners.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		// the first automatic flip comes six seconds after the banners arrive
		waitFor(() -> banners.getCurrentItem() == 1);
	}

	@Test
	public void closingTheMainScreenEndsTheBannerTimer() {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The banner timer starts only after the banners arrive, so the test waits for a thread
		// started since the snapshot.
		waitFor(() -> !AppHarness.timersSince(before).isEmpty());
		Thread timer = AppHarness.timersSince(before).get(0);
		main.pause().stop().destroy();
		// Destroying the activity must end that thread.
		waitFor(() -> !timer.isAlive());
	}

	/**
	 * Takes the next started intent and checks its target class; each call consumes one intent.
	 */
	private Intent next(MainActivity main, Class<?> type) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private JsonObject goods(int id) {
		for (JsonElement g : server.seed.getAsJsonArray("goods"))
			if (g.getAsJsonObject().get("id").getAsInt() == id)
				return g.getAsJsonObject();
		throw new AssertionError(id);
	}

	private static RegionBean region(int sid) {
		// Only the region id is set, which is all the home needs to choose its sections.
		RegionBean region = new RegionBean();
		region.setRegion_sid(sid);
		return region;
	}

	/** A finger dragged down the whole height of the page, as a user pulls to refresh. */
	private static void pull(SwipeRefreshLayout layout) {
		long t = SystemClock.uptimeMillis();
		// Down at y = 10, then moves from y = 60 to 1160 in steps of 50 (23 events, each timed y
		// ms later), then up at y = 1200.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 1200; y += 50)
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
		// A drag this long must already have started refreshing.
		assertTrue(layout.isRefreshing());
		// The spinner's animation hands the pull on to the listener when it ends; Robolectric does not
		// run view animations, so the test hands it on.
		try {
			// The listener is the support library's private field, so reflection reads it.
			Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
			listener.setAccessible(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
		} catch (ReflectiveOperationException e) {
			// A renamed field fails the test instead of skipping the refresh.
			throw new AssertionError(e);
		}
	}
}
