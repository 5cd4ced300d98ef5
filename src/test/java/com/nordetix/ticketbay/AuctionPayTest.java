/*
 * Drives the auction payment screen that the web page's bridge opens, and pays by wallet, WeChat
 * or card. Each test checks the result handed back to the page and the records on the test server.
 * auction logs in, loads the page and calls goAutionPay directly. It then follows the started
 * OrderAutionPayActivity and waits until balance and bank fields are filled. submit picks a way
 * and taps pay, and returnsTheCallback checks the finished screen. Constants.UNIFIED_ORDER_URL,
 * WXAPIFactory.nextErrCode and LLPayStandIn.nextRetCode decide how each gateway answers.
 */
package com.nordetix.ticketbay;

import static com.nordetix.ticketbay.AppHarness.follow;
import static com.nordetix.ticketbay.AppHarness.text;
import static com.nordetix.ticketbay.AppHarness.waitFor;
import static com.nordetix.ticketbay.AppHarness.waitForToast;
import static com.nordetix.ticketbay.WalletTest.screen;
import static com.nordetix.ticketbay.WalletTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.nordetix.script.JavaScriptInterface;
import com.nordetix.ticketbay.more.WebViewActivity;
import com.nordetix.ticketbay.order.OrderAutionPayActivity;
import com.nordetix.ticketbay.wxapi.Constants;
import com.nordetix.ticketbay.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yintong.secure.widget.LLPayStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The auction page's script calls the bridge's goAutionPay (Robolectric's WebView runs no script). */
public class AuctionPayTest extends ServerCase {
	/**
	 * The callback address given to the bridge, kept so returnsTheCallback can compare it with the
	 * one the pay screen returns.
	 */
	private String callback;

	private OrderAutionPayActivity auction(int type) {
		logIn();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("url", server.url() + "page/auction.html")).setup().get();
		callback = server.url() + "page/paid.html";
		((JavaScriptInterface) shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("goToAndroid"))
				.goAutionPay("P2026121001", "紫砂壶", server.url() + "img/p1.png", "19.99", type, callback);
		OrderAutionPayActivity pay = follow(page, OrderAutionPayActivity.class);
		// Balance and bank name load asynchronously, so nothing is read or paid before both are
		// non-empty.
		waitFor(() -> !text(pay, R.id.balance_tv).isEmpty() && !text(pay, R.id.bank_name_tv).isEmpty());
		return pay;
	}

	private JsonObject lot() {
		return server.seed.getAsJsonArray("auctions").get(0).getAsJsonObject();
	}

	/** Submits; WeChat answers through its entry activity, which its SDK starts. */
	private static void submit(OrderAutionPayActivity pay, int way) {
		// Reset so waitForToast cannot match a toast from an earlier attempt.
		ShadowToast.reset();
		pay.findViewById(way).performClick();
		pay.findViewById(R.id.submit_tv).performClick();
		if (way == R.id.wxpay_ll) {
			// The WeChat entry activity is started only after the unified-order reply arrives, so
			// its intent must be waited for before follow reads it.
			waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
			follow(pay, WXPayEntryActivity.class);
		}
	}

	private void returnsTheCallback(OrderAutionPayActivity pay) {
		// The screen finishes only after a successful payment, and it must set RESULT_OK with the
		// same callback it was given.
		waitFor(pay::isFinishing);
		assertEquals(JavaScriptInterface.RESULT_OK, shadowOf(pay).getResultCode());
		assertEquals(callback, shadowOf(pay).getResultIntent().getStringExtra("callback"));
	}

	@Test
	public void auctionIsPaidFromTheWalletAndHandsBackTheCallback() {
		OrderAutionPayActivity pay = auction(0);
		assertTrue(screen(pay), screen(pay).contains("紫砂壶\n￥19.99\n"));
		assertTrue(((CheckBox) pay.findViewById(R.id.wallet_cb)).isChecked());
		submit(pay, R.id.wallet_ll);
		returnsTheCallback(pay);
		// A paid lot has order_status 1, and 19.99 comes off the balance: 100.00 − 19.99 = 80.01.
		assertEquals("1 80.01", lot().get("order_status") + " " + user(this).get("balance").getAsBigDecimal().toPlainString());
	}

	@Test
	public void weChatAndTheCardPayOnlyWhenTheirStandInsSayPaid() {
		// A balance of 10 cannot cover the 19.99 price, which is what brings up the no-money tip.
		user(this).addProperty("balance", 10);
		OrderAutionPayActivity pay = auction(1);
		assertTrue(pay.findViewById(R.id.wallet_no_money_tip).isShown());
		// a unified-order reply without its result ends the attempt
		Constants.UNIFIED_ORDER_URL = server.url();
		pay.findViewById(R.id.wxpay_ll).performClick();
		ShadowToast.reset();
		pay.findViewById(R.id.submit_tv).performClick();
		waitForToast("支付失败");
		// No activity is started, so WeChat's entry activity was never reached.
		assertNull(shadowOf(pay).getNextStartedActivity());
		// Restores every gateway address, the unified order included, before the next attempt.
		AppHarness.pointAt(server.url());
		submit(pay, R.id.wxpay_ll);
		// While nextErrCode is not 0, the entry activity reports a failure even though the prepay
		// was created.
		waitForToast("支付失败");
		// 19.99 yuan asked of WeChat in fen
		assertEquals("1999", server.seed.getAsJsonArray("prepays").get(0).getAsJsonObject().get("total_fee").getAsString());
		WXAPIFactory.nextErrCode = 0;
		submit(pay, R.id.wxpay_ll);
		returnsTheCallback(pay);
		// WeChat notified the server; the lot is reopened for the card
		assertEquals(1, lot().get("order_status").getAsInt());
		// Set back to unpaid so the same lot can be paid again by card.
		lot().addProperty("order_status", 0);

		OrderAutionPayActivity card = auction(1);
		submit(card, R.id.llpay_ll);
		waitForToast("支付失败");
		// A card payment that is not confirmed leaves the lot unpaid.
		assertEquals(0, lot().get("order_status").getAsInt());
		LLPayStandIn.nextRetCode = "0000";
		submit(card, R.id.llpay_ll);
		returnsTheCallback(card);
		assertEquals(1, lot().get("order_status").getAsInt());
	}
}
