/*
 * Tests joining a lottery, from DrawActivty's join button to OrderDrawPayActivity and, once paid,
 * to OrderDrawSuccessActivity with the redemption code. join logs in, opens draw 9001, waits for
 * its participant count and follows to the pay screen once balance and card fields are filled.
 * submit taps pay and follows to the success screen. Checks read the user's orders and the draw's
 * participants from server.seed. A zero balance, LLPayStandIn.nextRetCode and
 * Constants.UNIFIED_ORDER_URL steer which gateway pays and how it answers.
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

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordetix.ticketbay.bean.AddressBean;
import com.nordetix.ticketbay.draw.DrawActivty;
import com.nordetix.ticketbay.order.OrderDrawPayActivity;
import com.nordetix.ticketbay.order.OrderDrawSuccessActivity;
import com.nordetix.ticketbay.wxapi.Constants;
import com.nordetix.ticketbay.wxapi.WXPayEntryActivity;
import com.umeng.socialize.controller.UMSocialService;
import com.yintong.secure.widget.LLPayStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DrawPayTest extends ServerCase {
	/** The lottery's join tapped (logged in): its pay screen, once balance and cards are in. */
	private OrderDrawPayActivity join() {
		logIn();
		DrawActivty draw = Robolectric.buildActivity(DrawActivty.class, new Intent().putExtra("id", "9001")).setup().get();
		// The draw's details arrive asynchronously, and three seeded participants are shown before
		// joining.
		waitFor(() -> screen(draw).contains("当前3人参与抽奖"));
		draw.findViewById(R.id.go_draw_button).performClick();
		OrderDrawPayActivity pay = follow(draw, OrderDrawPayActivity.class);
		waitFor(() -> !text(pay, R.id.balance_tv).isEmpty() && !text(pay, R.id.bank_name_tv).isEmpty());
		return pay;
	}

	/** Submits and follows to the success screen once it shows the code. */
	private static OrderDrawSuccessActivity submit(OrderDrawPayActivity pay) {
		pay.findViewById(R.id.submit_tv).performClick();
		// The success screen is started only after the payment answer, so its intent is waited for
		// before follow reads it.
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		OrderDrawSuccessActivity done = follow(pay, OrderDrawSuccessActivity.class);
		waitFor(() -> done.findViewById(R.id.code_tv).isShown());
		return done;
	}

	private JsonArray participants() {
		return server.seed.getAsJsonArray("draws").get(0).getAsJsonObject().getAsJsonArray("participants");
	}

	@Test
	public void joiningPaysTheEntryFromTheWalletAndShowsItsCode() {
		OrderDrawPayActivity pay = join();
		waitFor(() -> screen(pay).contains("小明\n13800000001\n北京市北京市朝阳区建国路88号\n"));
		assertTrue(screen(pay), screen(pay).contains("一元抽平板电脑\n规格：64G 银色\n￥1.00\n"));
		assertTrue(((CheckBox) pay.findViewById(R.id.wallet_cb)).isChecked());
		OrderDrawSuccessActivity done = submit(pay);
		// Three participants came before, so this entry is the fourth (index 3) and its code ends
		// in 0004.
		assertEquals("您的兑奖码：90010004 开奖日期：2030-01-21", text(done, R.id.code_tv) + " " + text(done, R.id.date_tv));
		JsonObject entry = user(this).getAsJsonArray("orders").get(3).getAsJsonObject();
		assertEquals(entry.get("order_num").getAsString(), done.getIntent().getStringExtra("ordernum"));
		// The new order is paid (status 1) with business_type 7, and the entry comes off the
		// balance: 100.00 − 1.00 = 99.00.
		assertEquals("1 7 99.00", entry.get("order_status") + " " + entry.get("business_type") + " "
				+ user(this).get("balance").getAsBigDecimal().toPlainString());
		assertEquals("13800000001", participants().get(3).getAsJsonObject().get("phone").getAsString());

		done.findViewById(R.id.shared_btn).performClick();
		assertEquals("一元抽平板电脑 http://lottery-share.example/site/lottery.html", UMSocialService.opened);
		done.findViewById(R.id.keep_btn).performClick();
		// keep_btn returns home with from = 10.
		assertEquals(10, shadowOf(done).getNextStartedActivity().getIntExtra("from", 0));
	}

	@Test
	public void anEntryNeedsAnAddressAndACardPaymentCountsOnceLianLianSaysPaid() {
		// The seeded list is kept so one of its entries can be fed back as the picker's result,
		// while the user's list on the server is emptied.
		JsonElement addresses = user(this).remove("addresses");
		user(this).add("addresses", new JsonArray());
		user(this).addProperty("balance", 0);
		OrderDrawPayActivity pay = join();
		assertTrue(pay.findViewById(R.id.wallet_no_money_tip).isShown());
		pay.findViewById(R.id.submit_tv).performClick();
		// Without an address the entry is refused before any payment.
		waitForToast("请添加收货地址");
		pay.findViewById(R.id.choose_address_layout).performClick();
		// Answers the picker with RESULT_FIRST_USER and the second seeded address as an
		// AddressBean, and the screen shows it.
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivity(), Activity.RESULT_FIRST_USER,
				new Intent().putExtra("address", new Gson().fromJson(addresses.getAsJsonArray().get(1), AddressBean.class)));
		assertEquals("上海市上海市黄浦区南京东路1号", text(pay, R.id.address_tv));

		pay.findViewById(R.id.submit_tv).performClick();
		waitForToast("支付失败");
		// A failed payment adds no participant.
		assertEquals(3, participants().size());
		pay.findViewById(R.id.llpay_ll).performClick();
		LLPayStandIn.nextRetCode = "0000";
		// With the card chosen and "0000" set, the new order at index 4 is paid through LLAPP with
		// status 1.
		OrderDrawSuccessActivity done = submit(pay);
		assertEquals("您的兑奖码：90010004", text(done, R.id.code_tv));
		assertEquals("LLAPP 1", user(this).getAsJsonArray("orders").get(4).getAsJsonObject().get("pay_way").getAsString() + " "
				+ user(this).getAsJsonArray("orders").get(4).getAsJsonObject().get("order_status"));
	}

	@Test
	public void weChatIsAskedTheEntryInFenAndAnUnreadableOrMissingReplyEndsTheAttempt() {
		// 1.15 yuan must arrive as 115 fen. In double arithmetic 1.15 × 100 is 114.999…, so
		// truncating would give 114.
		server.seed.getAsJsonArray("draws").get(0).getAsJsonObject().addProperty("partakePrice", 1.15);
		// A zero balance cannot cover the entry, so the wallet is not the payment way.
		user(this).addProperty("balance", 0);
		OrderDrawPayActivity pay = join();
		waitFor(() -> !text(pay, R.id.address_tv).isEmpty());
		pay.findViewById(R.id.wxpay_ll).performClick();
		// the unified order answered by something else than WeChat (here the API), or not at all
		for (String gateway : new String[] {server.url(), "http://127.0.0.1:1/"}) {
			Constants.UNIFIED_ORDER_URL = gateway;
			ShadowToast.reset();
			pay.findViewById(R.id.submit_tv).performClick();
			waitForToast("支付失败");
			// In neither case is WeChat's entry activity started.
			assertNull(shadowOf(pay).getNextStartedActivity());
		}
		AppHarness.pointAt(server.url());
		pay.findViewById(R.id.submit_tv).performClick();
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		follow(pay, WXPayEntryActivity.class);
		// While nextErrCode is not 0 the entry activity reports a failure, but the prepay with its
		// fee is already recorded.
		waitForToast("支付失败");
		assertEquals("115", server.seed.getAsJsonArray("prepays").get(0).getAsJsonObject().get("total_fee").getAsString());
	}
}
