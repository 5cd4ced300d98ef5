/*
 * Tests the cart screen against a cart seeded on the test server: rows and totals, edit mode's
 * quantity buttons, deleting, checkout and the empty cart. openFromMe logs in, opens
 * MainActivity's me tab and taps the cart entry. loaded then waits for the loading dialog to
 * close. check taps a list row to toggle it. rows reads the first user's cart back from
 * server.seed, so assertions see what the app saved. Stock (kc) and limit values on goods specs
 * are edited in the seed before the cart opens, and they cap how far the + buttons go.
 */
package com.nordetix.ticketbay;

import static com.nordetix.ticketbay.AppHarness.follow;
import static com.nordetix.ticketbay.AppHarness.text;
import static com.nordetix.ticketbay.AppHarness.texts;
import static com.nordetix.ticketbay.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nordetix.ticketbay.bean.OrderCreateEvent;
import com.nordetix.ticketbay.cart.CartActivity;
import com.nordetix.ticketbay.goods.GoodsDetailActivity;
import com.nordetix.ticketbay.me.LoginActivity;
import com.nordetix.ticketbay.order.OrderCreateActivity;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CartTest extends ServerCase {
	/** The logged-in user's cart, opened from the me tab. */
	private CartActivity openFromMe() {
		logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_me).performClick();
		// The cart entry appears only once the me tab has been built, so both a missing view and a
		// hidden one are waited out.
		waitFor(() -> main.findViewById(R.id.cart_rl) != null && main.findViewById(R.id.cart_rl).isShown());
		main.findViewById(R.id.cart_rl).performClick();
		return loaded(follow(main, CartActivity.class));
	}

	private static CartActivity loaded(CartActivity cart) {
		// the loading dialog closes when the cart's reply has arrived
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return cart;
	}

	private static void check(CartActivity cart, int position) {
		ListView list = cart.findViewById(R.id.listview);
		// Passes the row's view, with its position as both position and id, as a tap would.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private JsonArray rows() {
		return server.seed.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("cart");
	}

	@Test
	public void cartShowsTheRowsAndTotalsTheCheckedOnes() {
		CartActivity cart = openFromMe();
		assertEquals("x2\n新年演唱会\n看台票;工体售票处,朝阳区工人体育场北路;2026-12-31\n￥380.00\nx1\n演唱会纪念T恤\nL码\n￥99.00\n",
				texts(cart.findViewById(R.id.listview)));
		assertEquals(2, BaseApplication.getApp().cartCount);
		check(cart, 0);
		// Only row 0 is checked: 2 × 380.00 = 760.00. Checking all adds the shirt's 99.00 for
		// 859.00.
		assertEquals("￥760.00", text(cart, R.id.amount_tv));
		assertEquals("去结算(1)", text(cart, R.id.submit_tv));
		cart.findViewById(R.id.all_cb).performClick();
		assertEquals("￥859.00", text(cart, R.id.amount_tv));
		assertEquals("去结算(2)", text(cart, R.id.submit_tv));
	}

	@Test
	public void editModeKeepsQuantitiesWithinStockAndLimitAndSavesThem() {
		// Stock 3 on the first row's spec caps that row at 3, one above its quantity of 2.
		server.seed.getAsJsonArray("goods").get(0).getAsJsonObject().getAsJsonArray("specs").get(0).getAsJsonObject()
				.addProperty("kc", 3);
		CartActivity cart = openFromMe();
		cart.findViewById(R.id.edit_btn).performClick();
		ListView list = cart.findViewById(R.id.listview);
		// the rows' + buttons follow the stock replies, whenever they arrive
		waitFor(() -> list.getChildAt(0).findViewById(R.id.add_btn).isEnabled()
				&& list.getChildAt(1).findViewById(R.id.add_btn).isEnabled());
		for (int row = 0; row < 2; row++) {
			View add = list.getChildAt(row).findViewById(R.id.add_btn);
			// Up to three taps per row, each only while the button is enabled. Every row must end
			// at its cap with + disabled.
			for (int i = 0; i < 3; i++)
				if (add.isEnabled())
					add.performClick();
			assertFalse(add.isEnabled());
		}
		assertEquals("3", ((TextView) list.getChildAt(0).findViewById(R.id.num_tv)).getText().toString());
		// Leaving edit mode saves the quantities, and both server rows must reach 3.
		cart.findViewById(R.id.edit_btn).performClick();
		waitFor(() -> rows().get(0).getAsJsonObject().get("goods_count").getAsInt() == 3
				&& rows().get(1).getAsJsonObject().get("goods_count").getAsInt() == 3);
		assertEquals("x3", ((TextView) list.getChildAt(1).findViewById(R.id.count_tv)).getText().toString());
	}

	@Test
	public void repliesThatArriveAfterADeleteGoToTheirOwnRows() {
		JsonArray goods = server.seed.getAsJsonArray("goods");
		// Stock 2 holds row 0 at its quantity of 2, and limit 2 lets the shirt grow only from 1 to
		// 2.
		goods.get(0).getAsJsonObject().getAsJsonArray("specs").get(0).getAsJsonObject().addProperty("kc", 2);
		JsonObject shirt = goods.get(3).getAsJsonObject().getAsJsonArray("specs").get(1).getAsJsonObject();
		shirt.addProperty("limit", 2);
		CartActivity cart = openFromMe();
		cart.findViewById(R.id.edit_btn).performClick();
		ListView list = cart.findViewById(R.id.listview);
		waitFor(() -> list.getChildAt(1).findViewById(R.id.add_btn).isEnabled());
		list.getChildAt(1).findViewById(R.id.add_btn).performClick();
		// Raised after the tap, so only a fresh stock reply can let the shirt grow to 3.
		shirt.addProperty("limit", 3);
		// the shirt's edit is sent and edit mode asks for the stock again; the first row goes before any reply
		cart.findViewById(R.id.edit_btn).performClick();
		cart.findViewById(R.id.edit_btn).performClick();
		check(cart, 0);
		cart.findViewById(R.id.submit_tv).performClick();
		// Row 0 is deleted, which leaves the shirt and its saved count of 2 as the only server
		// row.
		waitFor(() -> rows().size() == 1 && rows().get(0).getAsJsonObject().get("goods_count").getAsInt() == 2);
		// the shirt's own stock reply (at most 3) lets it grow again; the first row's (2) would not
		waitFor(() -> list.getChildAt(0).findViewById(R.id.add_btn).isEnabled());
	}

	@Test
	public void deleteRemovesTheCheckedRowsAndNothingCheckedIsRefused() {
		CartActivity cart = openFromMe();
		// Outside edit mode submit is checkout, and with nothing checked it is refused.
		cart.findViewById(R.id.submit_tv).performClick();
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		cart.findViewById(R.id.edit_btn).performClick();
		// Reset so the next assertion cannot read the earlier toast again.
		ShadowToast.reset();
		// In edit mode submit deletes, and it refuses an empty selection the same way.
		cart.findViewById(R.id.submit_tv).performClick();
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		check(cart, 1);
		assertEquals("删除(1)", text(cart, R.id.submit_tv));
		cart.findViewById(R.id.submit_tv).performClick();
		waitFor(() -> rows().size() == 1);
		// After row 1 is deleted the row with cart_id 1 remains, and the app's cartCount follows.
		assertEquals(1, rows().get(0).getAsJsonObject().get("cart_id").getAsInt());
		assertEquals(1, BaseApplication.getApp().cartCount);
		check(cart, 0);
		cart.findViewById(R.id.submit_tv).performClick();
		waitFor(() -> rows().size() == 0);
		assertTrue(cart.findViewById(R.id.layout_empty).isShown());
	}

	@Test
	public void checkoutPostsTheCheckedRowsAndOpensTheOrder() {
		CartActivity cart = openFromMe();
		cart.findViewById(R.id.all_cb).performClick();
		// Checkout starts OrderCreateActivity, finishes the cart and posts a sticky
		// OrderCreateEvent, whose JSON is checked in pieces.
		cart.findViewById(R.id.submit_tv).performClick();
		Intent order = shadowOf(cart).getNextStartedActivity();
		assertEquals(OrderCreateActivity.class.getName(), order.getComponent().getClassName());
		assertTrue(cart.isFinishing());
		String event = new Gson().toJson(EventBus.getDefault().getStickyEvent(OrderCreateEvent.class));
		assertTrue(event, event.startsWith("{\"goods_list\":[{\"cart_id\":1,\"goods_id\":101,\"goods_count\":2,"));
		assertTrue(event, event.contains("\"get_date\":\"2026-12-31\"},{\"cart_id\":2,\"goods_id\":104,\"goods_count\":1,"
				+ "\"goods_name\":\"演唱会纪念T恤\",\"goods_spec\":\"L\",\"goods_spec_name\":\"L码\",\"goods_url\":\"" + server.url()
				+ "img/g104.png\",\"goods_price\":\"99.00\",\"goods_type\":1}]"));
		// count 3 = 2 + 1 items, and real_price 859.0 = 760.00 + 99.00.
		assertTrue(event, event.contains("\"count\":3,\"real_price\":859.0,\"isinvoice\":1,\"ispost\":1,\"isfreepost\":0,"));
	}

	@Test
	public void emptyCartFromTheGoodsPageGoesBackToTheHomeTab() {
		// Removed from the end first, so index 0 still names the first row.
		rows().remove(1);
		rows().remove(0);
		GoodsDetailActivity detail = GoodsTest.open(R.id.layout3);
		detail.findViewById(R.id.cart_btn).performClick();
		// While logged out, the cart button opens login instead of the cart.
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		logIn();
		detail.findViewById(R.id.cart_btn).performClick();
		CartActivity cart = loaded(follow(detail, CartActivity.class));
		assertTrue(cart.findViewById(R.id.layout_empty).isShown());
		cart.findViewById(R.id.go_btn).performClick();
		Intent home = shadowOf(cart).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The empty cart's button returns to MainActivity with from = 10.
		assertEquals(10, home.getIntExtra("from", 0));
	}
}
