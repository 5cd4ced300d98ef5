/*
 * Robolectric tests of the goods detail page, run against the local API server: its display, the
 * option menu (date, pick-up shop, spec, quantity), add to cart, buy now, reviews, recommendations
 * and chat. open, tap and pick drive the page the way a user would and are static so that other
 * tests can reuse them. A test changes the server's goods data through goods() before calling
 * open, and the page then shows the changed data. started and cart read the results back from the
 * shadow activity and from the server data.
 */
package com.nordetix.ticketbay;

import static com.nordetix.ticketbay.AppHarness.follow;
import static com.nordetix.ticketbay.AppHarness.text;
import static com.nordetix.ticketbay.AppHarness.texts;
import static com.nordetix.ticketbay.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordetix.ticketbay.bean.OrderCreateEvent;
import com.nordetix.ticketbay.goods.GoodsDetailActivity;
import com.nordetix.ticketbay.goods.GoodsEvalActivity;
import com.nordetix.ticketbay.me.LoginActivity;
import com.nordetix.ticketbay.more.WebViewActivity;
import com.nordetix.ticketbay.order.OrderCreateActivity;
import com.nordetix.widget.VerticalViewPager;
import com.nordetix.ticketbay.home.HomeFragment;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GoodsTest extends ServerCase {
	/** Taps a flagship slot of the home tab (layout1: 新年演唱会, dated; layout3: 演唱会纪念T恤, not) and opens its page. */
	static GoodsDetailActivity open(int slot) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tee only appears once the home sections have loaded, so the flagship slots exist
		// before one is tapped.
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("演唱会纪念T恤"));
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
		home.getChildFragmentManager().findFragmentById(R.id.flagship_frame).getView().findViewById(slot).performClick();
		GoodsDetailActivity detail = follow(main, GoodsDetailActivity.class);
		// Dated goods fill the date spinner beyond its first entry, and undated goods fill the
		// spec grid; either one means the options have loaded.
		waitFor(() -> ((AdapterView<?>) detail.findViewById(R.id.menu_spinner)).getCount() > 1
				|| ((AdapterView<?>) detail.findViewById(R.id.menu_type_gridview)).getCount() > 0);
		return detail;
	}

	/** A tap as a user's: a disabled view takes none. */
	static void tap(GoodsDetailActivity detail, int id) {
		if (detail.findViewById(id).isEnabled())
			detail.findViewById(id).performClick();
		// Lets any work that the click queued run before the caller checks the result.
		waitFor(() -> true);
	}

	/**
	 * A spinner reports a choice through item selection rather than item clicks, so it is set;
	 * other lists are clicked on the child at that position, which must already be laid out, and
	 * the position is passed as the id too.
	 */
	static void pick(GoodsDetailActivity detail, int list, int position) {
		AdapterView<?> view = detail.findViewById(list);
		if (view instanceof Spinner)
			view.setSelection(position);
		else
			view.performItemClick(view.getChildAt(position), position, position);
		waitFor(() -> true);
	}

	/**
	 * Returns the live goods object from the server data, so changes made to it reach the next
	 * page that loads.
	 */
	private JsonObject goods(int id) {
		for (JsonElement g : server.seed.getAsJsonArray("goods"))
			if (g.getAsJsonObject().get("id").getAsInt() == id)
				return g.getAsJsonObject();
		// An unknown id fails the test and reports the id it looked for.
		throw new AssertionError(id);
	}

	@Test
	public void goodsPageShowsTheGoods() {
		GoodsDetailActivity detail = open(R.id.layout1);
		// The page title joins region, category and goods name with hyphens.
		assertEquals("北京-演唱会-新年演唱会", text(detail, R.id.title_tv));
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("新年演唱会\n￥380.00\n可选：看台票、内场票\n"));
		assertEquals("2", text(detail, R.id.eval_count_tv));
		assertEquals(4.5f, ((RatingBar) detail.findViewById(R.id.rabar)).getRating(), 0);
		// Three indicator buttons match three images in the gallery.
		assertEquals(3, ((RadioGroup) detail.findViewById(R.id.indicator_rg)).getChildCount());
		assertFalse(detail.findViewById(R.id.sold_out_tv).isShown());
		// The description is loaded as HTML data, not from a URL, so the check reads the shadow's
		// last loadDataWithBaseURL.
		assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
				.contains("新年演唱会，现场乐队演出"));
		VerticalViewPager pages = detail.findViewById(R.id.viewpager);
		// On the second page the up button shows, and tapping it must return the pager to page 0.
		pages.setCurrentItem(1, false);
		assertTrue(detail.findViewById(R.id.up_btn).isShown());
		tap(detail, R.id.up_btn);
		assertEquals(0, pages.getCurrentItem());
		assertFalse(detail.findViewById(R.id.recommended_product_tip).isShown());

		// sold out: the server's remark shows
		for (JsonElement spec : goods(104).getAsJsonArray("specs"))
			spec.getAsJsonObject().addProperty("kc", 0);
		GoodsDetailActivity tee = open(R.id.layout3);
		assertEquals("已售罄，共售出40件", text(tee, R.id.sold_out_tv));
		assertTrue(tee.findViewById(R.id.sold_out_tv).isShown());
	}

	@Test
	public void optionsChooseDateShopAndSpecWithinStockAndLimit() {
		GoodsDetailActivity detail = open(R.id.layout1);
		tap(detail, R.id.type_layout);
		// Date index 1 offers two pick-up shops.
		pick(detail, R.id.menu_spinner, 1);
		assertEquals(2, ((AdapterView<?>) detail.findViewById(R.id.menu_address_listview)).getCount());
		pick(detail, R.id.menu_address_listview, 0);
		AdapterView<?> types = detail.findViewById(R.id.menu_type_gridview);
		// The second spec is out of stock, so its grid cell is disabled.
		assertFalse("内场票 is sold out", types.getChildAt(1).isEnabled());
		pick(detail, R.id.menu_type_gridview, 0);
		// Five taps from a count of 1 stop at 4, the purchase limit, and the add button is then
		// disabled.
		for (int i = 0; i < 5; i++)
			tap(detail, R.id.menu_add_btn);
		assertEquals("4", text(detail, R.id.menu_num_tv));
		assertFalse(detail.findViewById(R.id.menu_add_btn).isEnabled());
		tap(detail, R.id.menu_sure_btn);
		// The summary holds the spec, then date and quantity separated by a tab, then the shop
		// address.
		assertEquals("看台票\n2026-12-31\t数量：4\n朝阳区工人体育场北路", text(detail, R.id.type_tv));
		assertEquals("2026-12-31\n看台票", text(detail, R.id.menu_selected_tv));
	}

	@Test
	public void optionsOfUndatedGoodsAreASpecCappedByStock() {
		// With the L spec's stock at 2, the quantity cap is the stock, not the purchase limit.
		goods(104).getAsJsonArray("specs").get(1).getAsJsonObject().addProperty("kc", 2);
		GoodsDetailActivity tee = open(R.id.layout3);
		// Undated goods hide the date row entirely.
		assertEquals(View.GONE, tee.findViewById(R.id.menu_date_layout).getVisibility());
		tap(tee, R.id.type_layout);
		pick(tee, R.id.menu_type_gridview, 1);
		for (int i = 0; i < 3; i++)
			tap(tee, R.id.menu_add_btn);
		assertEquals("2", text(tee, R.id.menu_num_tv));
		tap(tee, R.id.menu_cut_btn);
		// A quantity of 1 is the minimum, so the cut button is disabled there.
		assertFalse(tee.findViewById(R.id.menu_cut_btn).isEnabled());
		// Undated goods show no date or shop in the summary.
		assertEquals("L码\t数量：1", text(tee, R.id.type_tv));
	}

	@Test
	public void choosingNothingIsRefusedWithItsMessage() {
		logIn();
		GoodsDetailActivity detail = open(R.id.layout1);
		// The first tap only opens the option menu, so no toast appears yet.
		tap(detail, R.id.add_cart_tv);
		assertNull(ShadowToast.getTextOfLatestToast());
		String[] refusals = {"请选择日期", "请选择地址", "请选择型号"};
		int[] lists = {R.id.menu_spinner, R.id.menu_address_listview};
		// Each confirm is refused with the first missing choice; the loop then supplies it (date
		// index 1, then shop 0), and on the third pass the spec is left unchosen.
		for (int i = 0; i < 3; i++) {
			tap(detail, R.id.menu_sure_btn);
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			if (i < 2)
				pick(detail, lists[i], i == 0 ? 1 : 0);
		}
		GoodsDetailActivity tee = open(R.id.layout3);
		// Clears the earlier toasts so that the null check below sees only what the tee's tap
		// produces.
		ShadowToast.reset();
		tap(tee, R.id.buy_now_tv);
		assertNull(ShadowToast.getTextOfLatestToast());
		tap(tee, R.id.menu_sure_btn);
		assertEquals("请选择型号", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tee).getNextStartedActivity());
		// The cart still holds only its two seeded entries, so nothing was added.
		assertEquals(2, cart().size());
	}

	@Test
	public void addToCartNeedsALoginThenAddsTheChosenGoods() {
		GoodsDetailActivity tee = open(R.id.layout3);
		tap(tee, R.id.add_cart_tv);
		// Logged out, add to cart opens the login screen instead of the menu.
		started(tee, LoginActivity.class);
		logIn();
		tap(tee, R.id.add_cart_tv);
		pick(tee, R.id.menu_type_gridview, 0);
		// One add from the default of 1 gives a quantity of 2.
		tap(tee, R.id.menu_add_btn);
		tap(tee, R.id.menu_sure_btn);
		waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(tee, R.id.cart_count_tv));
		// The new line is appended after the two seeded entries with the next id, 3.
		assertEquals("{\"cart_id\":3,\"goods_id\":104,\"goods_spec\":\"M\",\"goods_count\":2}", cart().get(2).toString());
	}

	@Test
	public void buyNowPostsTheChosenGoodsAndOpensTheOrder() {
		logIn();
		GoodsDetailActivity detail = open(R.id.layout1);
		tap(detail, R.id.buy_now_tv);
		// Date index 2 is 2027-01-01 and shop index 1 is the second pick-up point, as the event
		// below shows.
		pick(detail, R.id.menu_spinner, 2);
		pick(detail, R.id.menu_address_listview, 1);
		pick(detail, R.id.menu_type_gridview, 0);
		tap(detail, R.id.menu_add_btn);
		tap(detail, R.id.menu_sure_btn);
		started(detail, OrderCreateActivity.class);
		String event = new Gson().toJson(EventBus.getDefault().getStickyEvent(OrderCreateEvent.class));
		assertTrue(event, event.startsWith("{\"goods_list\":[{\"cart_id\":0,\"goods_id\":101,\"goods_count\":2,"
				+ "\"goods_name\":\"新年演唱会\",\"goods_spec\":\"A\",\"goods_spec_name\":\"看台票\",\"goods_url\":\"" + server.url()
				+ "img/g101.png\",\"goods_price\":\"380.00\",\"goods_type\":0,\"get_addr_id\":\"2\",\"get_addr\":\"西单取票点,西城区西单北大街\",\"get_date\":\"2027-01-01\"}]"));
		// real_price is 2 × 380.00 = 760.0.
		assertTrue(event, event.contains("\"count\":2,\"real_price\":760.0,\"isinvoice\":1,\"ispost\":0,\"isfreepost\":1,"));
	}

	@Test
	public void reviewsShowTenAPageWithCountAndAverage() {
		JsonArray comments = goods(101).getAsJsonArray("comments");
		// Adds ten reviews u10 to u19 with scores 4 for even i and 5 for odd i; five 4s and five
		// 5s leave the average at 4.5, and the count grows from 2 to 12.
		for (int i = 10; i < 20; i++)
			comments.add(JsonParser.parseString("{username:'u" + i + "',score:" + (4 + i % 2) + ",comment:'c" + i + "',date:'2026-12-" + i + "'}"));
		GoodsDetailActivity detail = open(R.id.layout1);
		tap(detail, R.id.eval_layout);
		GoodsEvalActivity evals = follow(detail, GoodsEvalActivity.class);
		assertEquals("12", ((TextView) evals.findViewById(R.id.eval_count_tv)).getText().toString());
		ListView list = evals.findViewById(R.id.listview);
		// Row 0 of the list is the summary header carrying the average rating.
		assertEquals(4.5f, ((RatingBar) list.getChildAt(0).findViewById(R.id.rabar)).getRating(), 0);
		// The first page gives 12 rows: the header, ten reviews and a footer row.
		waitFor(() -> list.getAdapter().getCount() == 12);
		// Reviews are newest first, so u19 of 2026-12-19 leads.
		assertTrue(texts(list).startsWith("综合评分\nu19\n2026-12-19\nc19\nu18\n"));
		// Scrolling loads the next page; it ends once the oldest seeded review is followed by the
		// all-loaded footer.
		waitFor(() -> {
			list.scrollListBy(300);
			return texts(list).endsWith("小王\n2026-12-02\n音响效果很好\n已全部加载\n");
		});
		// The header, all 12 reviews and the footer make 14 rows.
		assertEquals(14, list.getAdapter().getCount());
	}

	@Test
	public void youMayLikeShowsRecommendedGoodsAndOpensThem() {
		logIn();
		GoodsDetailActivity detail = open(R.id.layout1);
		ViewGroup gallery = detail.findViewById(R.id.id_gallery);
		// The gallery fills only after the recommendations reply, with four goods.
		waitFor(() -> gallery.getChildCount() == 4);
		assertTrue(detail.findViewById(R.id.recommended_product_tip).isShown());
		assertEquals("跨年音乐节\n￥260.00\n长城一日游门票\n￥45.00\n外滩夜游船票\n￥120.00\n经典话剧《雷雨》\n￥180.00\n", texts(gallery));
		gallery.getChildAt(0).performClick();
		assertEquals(105, started(detail, GoodsDetailActivity.class).getIntExtra("id", 0));
	}

	@Test
	public void chatNeedsALoginThenOpensTheChatPage() {
		GoodsDetailActivity detail = open(R.id.layout1);
		// The chat button is the first child of the row that holds add to cart.
		View chat = ((ViewGroup) detail.findViewById(R.id.add_cart_tv).getParent()).getChildAt(0);
		chat.performClick();
		started(detail, LoginActivity.class);
		logIn();
		chat.performClick();
		// The chat URL carries the user id, the goods id as ticket_id and the user name
		// percent-encoded.
		assertEquals(server.url() + "page/chat?userid=u1001&ticket_id=101&username=%E5%B0%8F%E6%98%8E",
				started(detail, WebViewActivity.class).getStringExtra("url"));
	}

	/**
	 * The first user's cart in the server data.
	 */
	private JsonArray cart() {
		return server.seed.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("cart");
	}

	/**
	 * Takes the next started intent from the shadow's queue and checks its target class, so each
	 * intent can be read only once.
	 */
	private static Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
