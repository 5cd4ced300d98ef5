/*
 * Covers goods search as reached from the category tab, from a category's own list and from a web
 * page's script bridge. The helpers in `SortTest` build the main screen, open its category tab,
 * tap list rows and fire the search box. Results come back asynchronously, so every check waits on
 * the list text or on the empty-result notice. Two tests add eleven concerts to the seed so that a
 * search for 演唱会 needs a second page. The last test also calls `logIn` between two openings of the
 * second list to switch the cart button's target.
 */
package com.nordetix.ticketbay;

import static com.nordetix.ticketbay.AppHarness.follow;
import static com.nordetix.ticketbay.AppHarness.texts;
import static com.nordetix.ticketbay.AppHarness.waitFor;
import static com.nordetix.ticketbay.SortTest.openSortTab;
import static com.nordetix.ticketbay.SortTest.search;
import static com.nordetix.ticketbay.SortTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.nordetix.script.JavaScriptInterface;
import com.nordetix.ticketbay.cart.CartActivity;
import com.nordetix.ticketbay.goods.GoodsDetailActivity;
import com.nordetix.ticketbay.goods.GoodsSearchActivity;
import com.nordetix.ticketbay.goods.GoodsSearchActivity2;
import com.nordetix.ticketbay.me.LoginActivity;
import com.nordetix.ticketbay.more.WebViewActivity;

import org.junit.Test;

import standin.ApiServer;

public class SearchTest extends ServerCase {
	/**
	 * Waits for either filled rows or the empty notice, so an empty string means no results rather
	 * than a list not loaded yet.
	 */
	private static String rows(Activity screen) {
		View list = screen.findViewById(R.id.listview);
		waitFor(() -> !texts(list).isEmpty() || screen.findViewById(R.id.alert_tv).isShown());
		return texts(list);
	}

	private GoodsSearchActivity searchFromSortTab(String key) {
		MainActivity main = SortTest.main();
		return search(main, openSortTab(main), key, GoodsSearchActivity.class);
	}

	@Test
	public void searchShowsTheGoodsMatchingTheKeyAndOpensOne() {
		GoodsSearchActivity found = searchFromSortTab("演唱会");
		assertEquals("新年演唱会\n￥380.00\n演唱会纪念T恤\n￥99.00\n", rows(found));
		// Row 1 is the T-shirt, and its detail screen receives goods id 104.
		tap(found.findViewById(android.R.id.content), R.id.listview, 1);
		assertEquals(104, follow(found, GoodsDetailActivity.class).getIntent().getIntExtra("id", 0));
	}

	@Test
	public void newSearchFromTheBoxReplacesTheCategoryListOrShowsTheNotice() {
		MainActivity main = SortTest.main();
		// Grid item 0 opens the concert category, whose list holds only the two concerts.
		tap(openSortTab(main), R.id.gridview, 0);
		GoodsSearchActivity concerts = follow(main, GoodsSearchActivity.class);
		View content = concerts.findViewById(android.R.id.content);
		assertEquals("新年演唱会\n￥380.00\n跨年音乐节\n￥260.00\n", rows(concerts));

		// a typed key searches all categories of the region
		search(concerts, content, "话剧", null);
		waitFor(() -> texts(content.findViewById(R.id.listview)).equals("经典话剧《雷雨》\n￥180.00\n"));

		search(concerts, content, "马戏", null);
		waitFor(() -> concerts.findViewById(R.id.alert_tv).isShown());
		// Count 0 shows that a search with no match also clears the earlier rows.
		assertEquals(0, ((ListView) concerts.findViewById(R.id.listview)).getCount());
	}

	/** Eleven more concerts, so the search for 演唱会 has a second page. */
	private void addConcerts() {
		for (int i = 1; i <= 11; i++) {
			// A deep copy keeps the original concert's fields; each copy gets a new id, 301 to
			// 311, and a name containing the key.
			JsonObject more = server.seed.getAsJsonArray("goods").get(0).getAsJsonObject().deepCopy();
			more.addProperty("id", 300 + i);
			more.addProperty("name", "演唱会加场" + i);
			server.seed.getAsJsonArray("goods").add(more);
		}
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		addConcerts();
		ListView list = (ListView) searchFromSortTab("演唱会").findViewById(R.id.listview);
		waitFor(() -> list.getCount() == 10);
		list.setSelection(9);
		// 2 seeded matches + 11 copies = 13 results: the first page of ten, then the last three.
		waitFor(() -> list.getCount() == 13);
	}

	@Test
	public void newKeywordDropsTheOldKeywordsNextPage() throws Exception {
		addConcerts();
		GoodsSearchActivity found = searchFromSortTab("演唱会");
		ListView list = (ListView) found.findViewById(R.id.listview);
		waitFor(() -> list.getCount() == 10);
		ApiServer slow = server;
		// the server holds its reply to the next page while the user searches for something else
		synchronized (slow) {
			// Selecting row 9 reaches the end of page one and sends the request for page two,
			// which the held server cannot yet answer.
			list.setSelection(9);
			waitFor(() -> list.getLastVisiblePosition() == 9);
			// A second server answers the new search while the first is still held; replacing
			// `server` also means the base class stops only this one.
			server = AppHarness.startServer();
			search(found, found.findViewById(android.R.id.content), "话剧", null);
			waitFor(() -> texts(list).equals("经典话剧《雷雨》\n￥180.00\n"));
		}
		// Waits a second after the first server is released, so its late page-two reply has time
		// to arrive before the check.
		long settled = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > settled);
		// Stopped here because `stopServer` only stops the current `server` field.
		slow.stop();
		// The late page for the old key must not be appended to the play's results.
		assertEquals("经典话剧《雷雨》\n￥180.00\n", texts(list));
	}

	@Test
	public void pageBridgeOpensTheSecondListWithItsOverlayOnceAndTheCart() {
		MainActivity main = SortTest.main();
		tap(openSortTab(main), R.id.listview, 0);
		WebViewActivity page = follow(main, WebViewActivity.class);
		// Fetches the object the page registered as `goToAndroid`, so the test can call it as the
		// page's script would.
		JavaScriptInterface bridge = (JavaScriptInterface) shadowOf((WebView) page.findViewById(R.id.webview))
				.getJavascriptInterface("goToAndroid");
		bridge.goChristmas(1, 1);
		GoodsSearchActivity2 first = follow(page, GoodsSearchActivity2.class);
		assertEquals("新年演唱会\n￥380.00\n跨年音乐节\n￥260.00\n", rows(first));
		// The overlay shows on the first opening while the user is logged out.
		assertTrue(first.findViewById(R.id.shade_layout).isShown());
		first.findViewById(R.id.cart_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		// The cart tap with no user opens the login screen and also dismisses the overlay.
		assertFalse(first.findViewById(R.id.shade_layout).isShown());

		logIn();
		bridge.goChristmas(1, 1);
		GoodsSearchActivity2 again = follow(page, GoodsSearchActivity2.class);
		// Second opening: the overlay is not shown again, and with a logged-in user the cart
		// button opens the cart.
		assertFalse(again.findViewById(R.id.shade_layout).isShown());
		again.findViewById(R.id.cart_btn).performClick();
		assertEquals(CartActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
