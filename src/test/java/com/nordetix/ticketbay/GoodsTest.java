package com.nordetix.ticketbay;

import static com.nordetix.ticketbay.AppHarness.follow;
import static com.nordetix.ticketbay.AppHarness.texts;
import static com.nordetix.ticketbay.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordetix.ticketbay.goods.GoodsDetailActivity;
import com.nordetix.ticketbay.home.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GoodsTest extends ServerCase {
	/** Taps a flagship slot of the home tab (layout1: 新年演唱会, dated; layout3: 演唱会纪念T恤, not) and opens its page. */
	private GoodsDetailActivity open(int slot) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("演唱会纪念T恤"));
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
		home.getChildFragmentManager().findFragmentById(R.id.flagship_frame).getView().findViewById(slot).performClick();
		GoodsDetailActivity detail = follow(main, GoodsDetailActivity.class);
		waitFor(() -> ((AdapterView<?>) detail.findViewById(R.id.menu_spinner)).getCount() > 1
				|| ((AdapterView<?>) detail.findViewById(R.id.menu_type_gridview)).getCount() > 0);
		return detail;
	}

	private static String text(GoodsDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private static void tap(GoodsDetailActivity detail, int id) {
		detail.findViewById(id).performClick();
		waitFor(() -> true);
	}

	private static void pick(GoodsDetailActivity detail, int list, int position) {
		AdapterView<?> view = detail.findViewById(list);
		if (view instanceof Spinner)
			view.setSelection(position);
		else
			view.performItemClick(view.getChildAt(position), position, position);
		waitFor(() -> true);
	}

	private JsonObject goods(int id) {
		for (JsonElement g : server.seed.getAsJsonArray("goods"))
			if (g.getAsJsonObject().get("id").getAsInt() == id)
				return g.getAsJsonObject();
		throw new AssertionError(id);
	}

	@Test
	public void goodsPageShowsTheGoods() {
		GoodsDetailActivity detail = open(R.id.layout1);
		assertEquals("北京-演唱会-新年演唱会", text(detail, R.id.title_tv));
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("新年演唱会\n￥380.00\n可选：看台票、内场票\n"));
		assertEquals("2", text(detail, R.id.eval_count_tv));
		assertEquals(4.5f, ((RatingBar) detail.findViewById(R.id.rabar)).getRating(), 0);
		assertEquals(3, ((RadioGroup) detail.findViewById(R.id.indicator_rg)).getChildCount());
		assertFalse(detail.findViewById(R.id.sold_out_tv).isShown());
		assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
				.contains("新年演唱会，现场乐队演出"));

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
		pick(detail, R.id.menu_spinner, 1);
		assertEquals(2, ((AdapterView<?>) detail.findViewById(R.id.menu_address_listview)).getCount());
		pick(detail, R.id.menu_address_listview, 0);
		AdapterView<?> types = detail.findViewById(R.id.menu_type_gridview);
		assertFalse("内场票 is sold out", types.getChildAt(1).isEnabled());
		pick(detail, R.id.menu_type_gridview, 0);
		for (int i = 0; i < 5; i++)
			tap(detail, R.id.menu_add_btn);
		assertEquals("4", text(detail, R.id.menu_num_tv));
		assertFalse(detail.findViewById(R.id.menu_add_btn).isEnabled());
		tap(detail, R.id.menu_sure_btn);
		assertEquals("看台票\n2026-12-31\t数量：4\n朝阳区工人体育场北路", text(detail, R.id.type_tv));
		assertEquals("2026-12-31\n看台票", text(detail, R.id.menu_selected_tv));
	}
}
