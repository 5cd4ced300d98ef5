/*
 * Exercises order confirmation from the cart and from a goods page's buy-now: the displayed
 * totals, what submitting writes into the server's data, cancelling from the payment screen, and
 * refusals. Each test reaches OrderCreateActivity through the UI, waits for its asynchronous
 * replies, then changes coupon, wallet or address and submits, following on to OrderPayActivity or
 * back to MainActivity. Assertions read the server's JSON directly: the user's orders, balance,
 * coupons, cart and tickets, and the stock ("kc") of the first spec of the first goods.
 */
package com.nordetix.ticketbay;

import static com.nordetix.ticketbay.AppHarness.follow;
import static com.nordetix.ticketbay.AppHarness.text;
import static com.nordetix.ticketbay.AppHarness.texts;
import static com.nordetix.ticketbay.AppHarness.waitFor;
import static com.nordetix.ticketbay.AppHarness.waitForToast;
import static com.nordetix.ticketbay.WalletTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordetix.ticketbay.bean.AddressBean;
import com.nordetix.ticketbay.cart.CartActivity;
import com.nordetix.ticketbay.goods.GoodsDetailActivity;
import com.nordetix.ticketbay.order.OrderCreateActivity;
import com.nordetix.ticketbay.order.OrderPayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OrderCreateTest extends ServerCase {
	/** The whole cart checked out from the me tab; the confirmation screen once its replies are in. */
	private OrderCreateActivity checkout() {
		CartActivity cart = WalletTest.meEntry(this, R.id.cart_rl, CartActivity.class);
		waitFor(() -> ((ListView) cart.findViewById(R.id.listview)).getCount() == 2);
		cart.findViewById(R.id.all_cb).performClick();
		cart.findViewById(R.id.submit_tv).performClick();
		OrderCreateActivity create = follow(cart, OrderCreateActivity.class);
		// With no address no freight is loaded, so that part of the condition holds whenever the
		// addresses array is empty.
		waitFor(() -> create.findViewById(R.id.switch_cb).isEnabled() && create.findViewById(R.id.li).isShown()
				&& (user(this).getAsJsonArray("addresses").size() == 0 || text(create, R.id.freight_tv).equals("￥8.00")));
		return create;
	}

	/**
	 * Reads goods price, discount, freight, payable total and amount still due, space-separated,
	 * e.g. "￥859.00 -￥0.00 ￥8.00 ￥867.00 ￥867.00".
	 */
	private static String totals(OrderCreateActivity create) {
		int[] ids = {R.id.goods_price_tv, R.id.discount_price_tv, R.id.freight_tv, R.id.real_price_tv, R.id.amount_tv};
		StringBuilder out = new StringBuilder();
		for (int id : ids)
			out.append(text(create, id)).append(' ');
		return out.toString().trim();
	}

	/**
	 * Opens the coupon list, expects its single 20.00 coupon and picks it.
	 */
	private static void coupon(OrderCreateActivity create) {
		create.findViewById(R.id.check_coupon_up_down).performClick();
		ListView coupons = create.findViewById(R.id.coupon_listview);
		waitFor(() -> coupons.getChildAt(0) != null);
		assertEquals("￥20.0 新年红包\n有效期：2026-02-01至2099-12-31\n", texts(coupons));
		coupons.performItemClick(coupons.getChildAt(0), 0, 0);
	}

	/** Submits and follows to the payment screen, once it shows the order. */
	private static OrderPayActivity submit(OrderCreateActivity create) {
		create.findViewById(R.id.submit_tv).performClick();
		// The payment screen starts only after the order is accepted, so the wait is for a started
		// activity before following it.
		waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
		OrderPayActivity pay = follow(create, OrderPayActivity.class);
		waitFor(() -> !text(pay, R.id.amount_tv).isEmpty());
		return pay;
	}

	/**
	 * A newly placed order lands at index 3, after the user's three existing orders.
	 */
	private JsonObject order(int index) {
		return user(this).getAsJsonArray("orders").get(index).getAsJsonObject();
	}

	@Test
	public void confirmingTheCartTakesCouponFreightAndWalletThenOpensPayment() {
		OrderCreateActivity create = checkout();
		// 859 for the goods plus 8 freight gives 867, with nothing taken off yet.
		assertEquals("￥859.00 -￥0.00 ￥8.00 ￥867.00 ￥867.00", totals(create));
		assertTrue(texts(create.getWindow().getDecorView()).contains("共3件\n￥859.00"));
		assertEquals("小明\n13800000001\n北京市北京市朝阳区建国路88号\n", texts(create.findViewById(R.id.address_layout)));
		assertEquals("当前钱包余额：100.00元", text(create, R.id.wallet_tv));
		coupon(create);
		create.findViewById(R.id.switch_cb).performClick();
		// Coupon and wallet applied: 859 - 20 + 8 = 847 payable, and the 100.00 balance leaves 747
		// to pay.
		assertEquals("￥859.00 -￥20.00 ￥8.00 ￥847.00 ￥747.00", totals(create));
		OrderPayActivity pay = submit(create);
		assertEquals("￥747.00", text(pay, R.id.amount_tv));

		JsonObject order = order(3);
		// The order keeps 847 as its price and the 100 taken from the wallet as paid.
		assertEquals("847.00 100.00 1", order.get("order_price").getAsBigDecimal() + " " + order.get("paid").getAsBigDecimal() + " " + order.get("business_type"));
		// Placing the order empties the wallet, sets the coupon's status to 0, clears the cart and
		// lowers the first spec's stock, which the cancel test sees back at 50.
		assertEquals("0.00", user(this).get("balance").getAsBigDecimal().toPlainString());
		assertEquals(0, user(this).getAsJsonArray("coupons").get(0).getAsJsonObject().get("status").getAsInt());
		assertEquals(0, user(this).getAsJsonArray("cart").size());
		assertEquals(48, server.seed.getAsJsonArray("goods").get(0).getAsJsonObject().getAsJsonArray("specs").get(0).getAsJsonObject().get("kc").getAsInt());
		// the concert's tickets are made, to be paid; the T-shirt is delivered
		JsonObject ticket = user(this).getAsJsonArray("tickets").get(3).getAsJsonObject();
		assertEquals(order.get("order_num").getAsString() + " 新年演唱会 760.00", ticket.get("ordernum").getAsString() + " "
				+ ticket.get("card_name").getAsString() + " " + ticket.get("need_pay").getAsString());
		// One new ticket record is added to the three the user had.
		assertEquals(4, user(this).getAsJsonArray("tickets").size());
	}

	@Test
	public void aNewAddressKeepsTheCouponAndTheWalletStaysWithinTheTotal() {
		// A balance of 2000 is above every total here, so what the wallet takes is capped at the
		// total.
		user(this).addProperty("balance", 2000);
		OrderCreateActivity create = checkout();
		create.findViewById(R.id.switch_cb).performClick();
		// With the wallet on, all 867 is covered and nothing is due.
		assertEquals("￥867.00 ￥0.00", text(create, R.id.real_price_tv) + " " + text(create, R.id.amount_tv));
		coupon(create);
		// After the coupon the wallet field follows the lower total, 847, not the balance.
		assertEquals("847.00", text(create, R.id.wallet_et));
		assertEquals("￥847.00 ￥0.00", text(create, R.id.real_price_tv) + " " + text(create, R.id.amount_tv));

		// another address (as AddressActivity hands it back): Shanghai's freight, the coupon kept
		create.findViewById(R.id.choose_address_layout).performClick();
		Intent choose = shadowOf(create).getNextStartedActivity();
		AddressBean shanghai = new Gson().fromJson(user(this).getAsJsonArray("addresses").get(1), AddressBean.class);
		// receiveResult hands the activity the result an address picker would return:
		// RESULT_FIRST_USER with the user's second address.
		shadowOf(create).receiveResult(choose, Activity.RESULT_FIRST_USER, new Intent().putExtra("address", shanghai));
		waitFor(() -> text(create, R.id.freight_tv).equals("￥12.00"));
		// The wallet amount stays 847 while freight rises to 12: 859 - 20 + 12 = 851 payable, 851
		// - 847 = 4 due.
		assertEquals("￥859.00 -￥20.00 ￥12.00 ￥851.00 ￥4.00", totals(create));
		((EditText) create.findViewById(R.id.wallet_et)).setText("");
		assertEquals("￥851.00", text(create, R.id.amount_tv));
		OrderPayActivity pay = submit(create);
		assertEquals("￥851.00", text(pay, R.id.amount_tv));
		assertEquals("上海市上海市黄浦区南京东路1号 31 0.00", order(3).get("address").getAsString() + " "
				+ order(3).get("post_province_code").getAsString() + " " + order(3).get("paid").getAsBigDecimal());

		// cancelled from the payment screen: the coupon and the stock come back
		pay.findViewById(R.id.cancel_tv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("订单已取消");
		// Cancelling sets the order's status to 4 and gives back the coupon (status 1) and the
		// stock.
		assertEquals(4, order(3).get("order_status").getAsInt());
		assertEquals(1, user(this).getAsJsonArray("coupons").get(0).getAsJsonObject().get("status").getAsInt());
		assertEquals(50, server.seed.getAsJsonArray("goods").get(0).getAsJsonObject().getAsJsonArray("specs").get(0).getAsJsonObject().get("kc").getAsInt());
	}

	/** A concert ticket bought now from its page (logged in); the confirmation screen is started next. */
	private GoodsDetailActivity buyNow() {
		logIn();
		GoodsDetailActivity detail = GoodsTest.open(R.id.layout1);
		GoodsTest.tap(detail, R.id.buy_now_tv);
		GoodsTest.pick(detail, R.id.menu_spinner, 1);
		GoodsTest.pick(detail, R.id.menu_address_listview, 0);
		GoodsTest.pick(detail, R.id.menu_type_gridview, 0);
		GoodsTest.tap(detail, R.id.menu_sure_btn);
		return detail;
	}

	@Test
	public void buyNowCoveredByTheWalletIsPaidAndReturnsToTheMeTab() {
		user(this).addProperty("balance", 500);
		OrderCreateActivity create = follow(buyNow(), OrderCreateActivity.class);
		// the loading dialog is up until the discount reply is in
		waitFor(() -> create.findViewById(R.id.switch_cb).isEnabled() && text(create, R.id.amount_tv).equals("￥380.00"));
		// A 500 balance covers the 380 ticket, leaving 0 due.
		create.findViewById(R.id.switch_cb).performClick();
		assertTrue(texts(create.getWindow().getDecorView()).contains("共1件\n￥380.00"));
		assertEquals("￥0.00", text(create, R.id.amount_tv));
		// With nothing due, submitting pays at once: no payment screen, a success toast,
		// MainActivity started with "from" 11, and 500 - 380 = 120 left.
		create.findViewById(R.id.submit_tv).performClick();
		waitForToast("支付成功");
		Intent main = shadowOf(create).getNextStartedActivity();
		assertEquals(MainActivity.class.getName() + " 11", main.getComponent().getClassName() + " " + main.getIntExtra("from", 0));
		assertEquals("1 120.00", order(3).get("order_status") + " " + user(this).get("balance").getAsBigDecimal().toPlainString());
		// its tickets are made, nothing left to pay
		JsonObject ticket = user(this).getAsJsonArray("tickets").get(3).getAsJsonObject();
		assertEquals(order(3).get("order_num").getAsString() + " 0.00", ticket.get("ordernum").getAsString() + " " + ticket.get("need_pay").getAsString());
	}

	@Test
	public void withoutTheDiscountReplyTheOrderIsForTheGoodsPrice() throws Exception {
		GoodsDetailActivity detail = buyNow();
		// Stopping the server before the confirmation screen starts makes its requests fail; a new
		// server is started afterwards so the submit can go through.
		server.stop();
		OrderCreateActivity create = follow(detail, OrderCreateActivity.class);
		waitForToast("网络连接失败，请检查网络");
		server = AppHarness.startServer();
		// Without the reply the totals come from the goods price alone: no discount or freight,
		// 380 due.
		assertEquals("￥380.00 -￥0.00 ￥0.00 ￥380.00 ￥380.00", totals(create));
		assertEquals("￥380.00", text(submit(create), R.id.amount_tv));
		assertEquals("380.00 0", order(3).get("order_price").getAsBigDecimal() + " " + order(3).get("order_status"));
	}

	@Test
	public void noAddressAndGoodsSoldMeanwhileAreRefused() {
		// The addresses are kept aside to put back; with an empty list the screen still opens but
		// submitting is refused.
		JsonElement addresses = user(this).remove("addresses");
		user(this).add("addresses", new JsonArray());
		OrderCreateActivity create = checkout();
		create.findViewById(R.id.submit_tv).performClick();
		waitForToast("请添加收货地址");
		user(this).add("addresses", addresses);
		AddressBean home = new Gson().fromJson(addresses.getAsJsonArray().get(0), AddressBean.class);
		create.findViewById(R.id.choose_address_layout).performClick();
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_FIRST_USER,
				new Intent().putExtra("address", home));
		waitFor(() -> text(create, R.id.freight_tv).equals("￥8.00"));
		// Cutting the first spec's stock to 1, below what the cart holds, makes the order be
		// refused on submit.
		server.seed.getAsJsonArray("goods").get(0).getAsJsonObject().getAsJsonArray("specs").get(0).getAsJsonObject().addProperty("kc", 1);
		create.findViewById(R.id.submit_tv).performClick();
		waitForToast("库存不足或超出限购数量");
		// Nothing is started and no order is added; the cart keeps its two rows.
		assertNull(shadowOf(create).getNextStartedActivity());
		assertEquals("3 2", user(this).getAsJsonArray("orders").size() + " " + user(this).getAsJsonArray("cart").size());
	}
}
