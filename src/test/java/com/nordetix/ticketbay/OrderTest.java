/*
 * Covers the user's order screens and payment: the order lists opened from the me tab, the order
 * detail with cancel and receipt confirmation, and OrderPayActivity paying by wallet, Alipay,
 * WeChat and bound card. Tests edit the user's orders in the server's JSON directly and read them
 * back after each action; order index 2 is the unpaid order UNPAID. The payment libraries are
 * steered through static fields, and each pay way is first seen failing, then set to succeed.
 */
package com.nordetix.ticketbay;

import static com.nordetix.ticketbay.AppHarness.follow;
import static com.nordetix.ticketbay.AppHarness.text;
import static com.nordetix.ticketbay.AppHarness.texts;
import static com.nordetix.ticketbay.AppHarness.waitFor;
import static com.nordetix.ticketbay.AppHarness.waitForToast;
import static com.nordetix.ticketbay.WalletTest.screen;
import static com.nordetix.ticketbay.WalletTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.nordetix.ticketbay.order.OrderAllActivity;
import com.nordetix.ticketbay.order.OrderDetailActivity;
import com.nordetix.ticketbay.order.OrderPayActivity;
import com.nordetix.ticketbay.wallet.BankcardAddActivity1;
import com.nordetix.ticketbay.wxapi.Constants;
import com.nordetix.ticketbay.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yintong.secure.widget.LLPayStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class OrderTest extends ServerCase {
	private static final String UNPAID = "O202612100003";
	/**
	 * Created by the first open() of a test and reused; JUnit makes a new instance per test, so
	 * the centre is loaded once per test.
	 */
	private MainActivity me;

	/** An order entry of the me tab (the personal centre opened once), its list loaded. */
	private OrderAllActivity open(int entry) {
		// Waiting for an order count of 3 makes sure the centre has its counts before an entry is
		// tapped.
		if (me == null) {
			logIn();
			me = Robolectric.buildActivity(MainActivity.class).setup().get();
			me.findViewById(R.id.tab_me).performClick();
			waitFor(() -> "3".equals(text(me, R.id.order_count_tv)));
		}
		me.findViewById(entry).performClick();
		OrderAllActivity list = follow(me, OrderAllActivity.class);
		// An empty list shows the alert view and no count, so either one ends the wait.
		waitFor(() -> !text(list, R.id.count_tv).isEmpty() || list.findViewById(R.id.alert_tv).isShown());
		return list;
	}

	/** Taps a row of a list and returns the started detail screen, loaded. */
	private static OrderDetailActivity detail(Activity list, int row) {
		ListView rows = list.findViewById(R.id.listview);
		rows.performItemClick(rows.getChildAt(row), row, row);
		OrderDetailActivity detail = follow(list, OrderDetailActivity.class);
		waitFor(() -> !text(detail, R.id.order_num_tv).isEmpty());
		return detail;
	}

	private JsonObject order(int index) {
		return user(this).getAsJsonArray("orders").get(index).getAsJsonObject();
	}

	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The payment screen as the order detail opens it, once it has chosen a pay way. */
	private static OrderPayActivity pay() {
		// Builds the payment screen directly with the extras the detail passes, for the unpaid
		// order, and waits until it has preselected a pay way.
		OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class,
				new Intent().putExtra("order_number", UNPAID).putExtra("pay_detail_tag", 1)).setup().get();
		waitFor(() -> ((CheckBox) pay.findViewById(R.id.alipay_cb)).isChecked() || ((CheckBox) pay.findViewById(R.id.wallet_cb)).isChecked());
		return pay;
	}

	/**
	 * A successful payment starts MainActivity with "from" 11 and finishes the payment screen.
	 */
	private static void paid(Activity pay) {
		Intent main = shadowOf(pay).getNextStartedActivity();
		assertEquals(MainActivity.class.getName() + " 11", main.getComponent().getClassName() + " " + main.getIntExtra("from", 0));
		assertTrue(pay.isFinishing());
	}

	/** Taps pay and waits for the toast saying how it went. */
	private static void payWith(OrderPayActivity pay, int way, String toast) {
		// Forgets earlier toasts, so the wait is met by this attempt's toast even when it has the
		// same text as the last one.
		ShadowToast.reset();
		pay.findViewById(way).performClick();
		pay.findViewById(R.id.pay_tv).performClick();
		if (way == R.id.wxpay_ll) {
			// WeChat answers through its entry activity, which the SDK starts
			waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
			follow(pay, WXPayEntryActivity.class);
		}
		waitForToast(toast);
	}

	@Test
	public void myOrdersListTheUsersOrdersOfEachKindAndOpenTheirDetail() {
		OrderAllActivity all = open(R.id.order_ll);
		// Rows come newest first, each with number, status text, item count, total and time.
		assertEquals("我的订单 （3）", text(all, R.id.title_tv) + " " + text(all, R.id.count_tv));
		assertEquals("订单号：\nO202612100003\n待付款\n共1件商品\n380.00元\n2026-12-10 20:00:00\n"
				+ "订单号：\nO202612050002\n已发货\n共1件商品\n107.00元\n2026-12-05 09:30:00\n"
				+ "订单号：\nO202612010001\n已完成\n共3件商品\n867.00元\n2026-12-01 10:00:00\n", texts(all.findViewById(R.id.listview)));
		assertEquals(UNPAID, detail(all, 0).getIntent().getStringExtra("order_number"));
		// the lists agree with the me tab's counts
		assertEquals("1 1", text(me, R.id.unpay_count_tv) + " " + text(me, R.id.unreceive_count_tv));
		OrderAllActivity unpaid = open(R.id.unpay_rl);
		// Each entry opens the same list screen filtered by kind; unpaid and shipped each hold one
		// order here.
		assertEquals("待付款 （1）", text(unpaid, R.id.title_tv) + " " + text(unpaid, R.id.count_tv));
		OrderAllActivity unreceived = open(R.id.unreceive_rl);
		assertEquals("待收货 （1）", text(unreceived, R.id.title_tv) + " " + text(unreceived, R.id.count_tv));

		// paid meanwhile: pulling the list down shows there is nothing left to pay
		order(2).addProperty("order_status", 1);
		// Calls the layout's registered refresh listener, as a pull-down gesture would; setting
		// the refreshing state from code does not call it.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(unpaid.findViewById(R.id.refresh_layout), "mListener").onRefresh();
		waitFor(() -> unpaid.findViewById(R.id.alert_tv).isShown());
		// With its only order now paid, the list is empty, the count cleared and the alert view
		// shown.
		assertEquals("", text(unpaid, R.id.count_tv));
		assertEquals(0, ((ListView) unpaid.findViewById(R.id.listview)).getCount());
	}

	@Test
	public void orderDetailCancelsAnUnpaidOrderAndConfirmsAShippedOneReceived() {
		OrderAllActivity unpaid = open(R.id.unpay_rl);
		OrderDetailActivity detail = detail(unpaid, 0);
		assertTrue(screen(detail), screen(detail).contains("待付款\n订单号：\nO202612100003\n下单时间\n2026-12-10 20:00:00\n"
				+ "新年演唱会\n看台票;西单取票点,西城区西单北大街;2027-01-01\n￥380.00\nx1\n商品金额\n￥380.00\n优惠\n-￥0.00\n运费\n￥0.00\n实付金额\n￥380.00\n合计：\n￥380.00\n"));
		assertTrue(detail.findViewById(R.id.wait_pay_bottom).isShown());
		assertFalse(detail.findViewById(R.id.logistics_layout).isShown());
		detail.findViewById(R.id.cancel_tv).performClick();
		yes();
		waitForToast("订单已取消");
		assertEquals(4, order(2).get("order_status").getAsInt());
		// After the cancel is confirmed, the detail sets result code 2 and finishes.
		assertEquals(2, shadowOf(detail).getResultCode());
		assertTrue(detail.isFinishing());

		OrderDetailActivity shipped = detail(open(R.id.unreceive_rl), 0);
		// The logistics text arrives after the order itself.
		waitFor(() -> text(shipped, R.id.logistics_message_tv).contains("派送中"));
		assertEquals("顺丰速运 SF2002 小明 13800000001 北京市北京市朝阳区建国路88号", text(shipped, R.id.logistics_company_tv) + " "
				+ text(shipped, R.id.logistics_number_tv) + " " + texts(shipped.findViewById(R.id.logistics_layout)).split("\n")[1]
				+ " " + text(shipped, R.id.phone_tv) + " " + text(shipped, R.id.address_tv));
		assertEquals("2026-12-07 10:20\n派送中，快递员电话13500000000", text(shipped, R.id.logistics_message_tv));
		// Only the latest logistics entry shows until show_all is checked, which lists every entry
		// separated by a blank line.
		shipped.findViewById(R.id.show_all_cb).performClick();
		assertEquals("2026-12-07 10:20\n派送中，快递员电话13500000000\n\n2026-12-06 08:00\n北京分拨中心已揽收", text(shipped, R.id.logistics_message_tv));
		// Confirming receipt moves the shipped order to status 3 and hides its bottom bar.
		shipped.findViewById(R.id.go_sure_accept).performClick();
		yes();
		waitFor(() -> text(shipped, R.id.order_status_tv).equals("已完成"));
		assertFalse(shipped.findViewById(R.id.wait_pay_bottom1).isShown());
		assertEquals(3, order(1).get("order_status").getAsInt());
	}

	@Test
	public void payScreenShowsTheOrderAndPaysItFromTheWallet() {
		// A 500 balance covers the 380 order, so the wallet is preselected and no shortfall tip
		// shows.
		user(this).addProperty("balance", 500);
		OrderDetailActivity detail = detail(open(R.id.unpay_rl), 0);
		detail.findViewById(R.id.pay_tv).performClick();
		OrderPayActivity pay = follow(detail, OrderPayActivity.class);
		waitFor(() -> ((CheckBox) pay.findViewById(R.id.wallet_cb)).isChecked());
		assertTrue(screen(pay), screen(pay).contains("O202612100003\n新年演唱会\n看台票;西单取票点,西城区西单北大街;2027-01-01\n￥380.00\nx1\n"
				+ "商品金额\n￥380.00\n优惠\n-￥0.00\n运费\n￥0.00\n实付金额\n￥380.00\n支付方式\n钱包支付\n￥500.00\n"));
		assertFalse(pay.findViewById(R.id.wallet_no_money_tip).isShown());
		pay.findViewById(R.id.pay_tv).performClick();
		waitForToast("支付成功");
		paid(pay);
		// the detail waits for 2 to reload
		assertEquals(2, shadowOf(pay).getResultCode());
		// 500 - 380 leaves 120; the order keeps TBMONEY as its pay way, and a spending record of
		// 380 is written.
		assertEquals("1 TBMONEY 120.00", order(2).get("order_status") + " " + order(2).get("pay_way").getAsString() + " "
				+ user(this).get("balance").getAsBigDecimal().toPlainString());
		assertEquals("消费 380.00", user(this).getAsJsonArray("records").get(0).getAsJsonObject().get("RECORD_TYPE_DESC").getAsString()
				+ " " + user(this).getAsJsonArray("records").get(0).getAsJsonObject().get("MONEY").getAsBigDecimal());
	}

	@Test
	public void eachPayWayFailsWhileUnpaidAndPaysWhenItsStandInSaysPaid() {
		logIn();
		OrderPayActivity alipay = pay();
		// The user's balance here does not cover the order, so the shortfall tip shows.
		assertTrue(alipay.findViewById(R.id.wallet_no_money_tip).isShown());
		payWith(alipay, R.id.alipay_ll, "支付失败");
		// With this status set, the next Alipay attempt reports success.
		PayTask.nextResultStatus = "9000";
		payWith(alipay, R.id.alipay_ll, "支付成功");
		paid(alipay);
		paidOnTheServerThenReopened("ZFBAPP");

		// 19.99 left after a part paid from the wallet, asked of WeChat in fen
		order(2).addProperty("paid", 360.01);
		OrderPayActivity wechat = pay();
		// a unified-order reply without its result ends the attempt
		Constants.UNIFIED_ORDER_URL = server.url();
		ShadowToast.reset();
		wechat.findViewById(R.id.wxpay_ll).performClick();
		wechat.findViewById(R.id.pay_tv).performClick();
		waitForToast("支付失败");
		// That failure came before the WeChat SDK was reached, so no entry activity was started.
		assertNull(shadowOf(wechat).getNextStartedActivity());
		AppHarness.pointAt(server.url());
		payWith(wechat, R.id.wxpay_ll, "支付失败");
		// 380 - 360.01 = 19.99 still due, sent as 1999 fen in the first stored prepay.
		assertEquals("1999", server.seed.getAsJsonArray("prepays").get(0).getAsJsonObject().get("total_fee").getAsString());
		WXAPIFactory.nextErrCode = 0;
		payWith(wechat, R.id.wxpay_ll, "支付成功");
		paid(wechat);
		paidOnTheServerThenReopened("WXAPP");
		// paid goes back to 0 so the card is asked for the full amount.
		order(2).addProperty("paid", 0);

		// the bound card through LianLian, whose notice makes the order paid on the server
		OrderPayActivity card = pay();
		// The bound card's bank name and type load after the screen opens.
		waitFor(() -> "工商银行（尾号1234） 储蓄卡".equals(text(card, R.id.bank_name_tv) + " " + text(card, R.id.bank_type_tv)));
		payWith(card, R.id.llpay_ll, "支付失败");
		// A failed card attempt leaves the order unpaid at status 0.
		assertEquals(0, order(2).get("order_status").getAsInt());
		LLPayStandIn.nextRetCode = "0000";
		payWith(card, R.id.llpay_ll, "支付成功");
		paid(card);
		paidOnTheServerThenReopened("LLAPP");
	}

	/** The payment service's notice made the order paid on the server; it is unpaid again for the next way. */
	private void paidOnTheServerThenReopened(String way) {
		assertEquals("1 " + way, order(2).get("order_status") + " " + order(2).get("pay_way").getAsString());
		order(2).addProperty("order_status", 0);
	}

	@Test
	public void withoutABoundCardOneIsOfferedAndACancelledOrderCannotBePaid() {
		logIn();
		// With no cards stored the card row is hidden and the add-card link leads to
		// BankcardAddActivity1.
		user(this).remove("cards");
		OrderPayActivity pay = pay();
		assertFalse(pay.findViewById(R.id.llpay_ll).isShown());
		pay.findViewById(R.id.add_bankcard_tv).performClick();
		follow(pay, BankcardAddActivity1.class);
		pay.findViewById(R.id.cancel_tv).performClick();
		yes();
		waitForToast("订单已取消");
		assertEquals(4, order(2).get("order_status").getAsInt());
		// A new payment screen on the cancelled order answers a pay attempt with the cancelled
		// toast.
		payWith(pay(), R.id.alipay_ll, "订单已取消");
	}
}
