/*
 * Checks the wallet screens against the test server; each test logs in the seeded user and opens
 * the wallet from the me tab. The test and the app share the first seeded user's JSON. The test
 * edits it to set up a case (a balance, a record, no cards). It reads it back to see what the app
 * changed, such as the balance after a withdrawal. The seed starts with a top-up of 150 and a
 * withdrawal of 50, so the wallet begins at 100.00.
 */
package com.nordetix.ticketbay;

import static com.nordetix.ticketbay.AppHarness.follow;
import static com.nordetix.ticketbay.AppHarness.texts;
import static com.nordetix.ticketbay.AppHarness.waitFor;
import static com.nordetix.ticketbay.AppHarness.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordetix.ticketbay.wallet.ApplyForCashActivity;
import com.nordetix.ticketbay.wallet.BankcardPayWalletActivity;
import com.nordetix.ticketbay.wallet.WalletActivity;
import com.nordetix.ticketbay.wallet.WalletRecordActivity;
import com.nordetix.ticketbay.wallet.WithdrawalActivity;
import com.yintong.secure.widget.LLPayStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends ServerCase {
	/** An entry of the me tab (a view of the personal centre), tapped with the seeded user logged in. */
	static <T extends Activity> T meEntry(ServerCase test, int entry, Class<T> type) {
		// Logging in comes before the activity is built, so MainActivity starts already signed in.
		test.logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_me).performClick();
		// The entry may not exist yet when the tab is clicked, so it is polled for; clicking a
		// missing view would throw a NullPointerException.
		waitFor(() -> main.findViewById(entry) != null);
		main.findViewById(entry).performClick();
		return follow(main, type);
	}

	static JsonObject user(ServerCase test) {
		// An edit to this object reaches the app through the server: the balance test sets 88.8
		// here and the wallet shows ￥88.80.
		return test.server.seed.getAsJsonArray("users").get(0).getAsJsonObject();
	}

	static String screen(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	private static String help(WalletActivity wallet) {
		// Cleared first, so the dialog read below is the one this click opens and not one left
		// from an earlier call in the same test.
		ShadowAlertDialog.reset();
		wallet.findViewById(R.id.help_btn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
	}

	private static void submit(Activity a, String money, int button) {
		((EditText) a.findViewById(R.id.money_et)).setText(money);
		a.findViewById(button).performClick();
	}

	private String records(WalletActivity wallet) {
		// The records screen is opened afresh on each call, so it shows the seed as it is now,
		// after the test's edits.
		wallet.findViewById(R.id.record_ll).performClick();
		WalletRecordActivity records = follow(wallet, WalletRecordActivity.class);
		// Done when either a running total (累计) or the empty-list notice is on screen, the two
		// ways the list can finish loading.
		waitFor(() -> screen(records).contains("累计") || records.findViewById(R.id.alert_tv).isShown());
		return screen(records);
	}

	@Test
	public void walletShowsTheBalanceAndTheStateOfTheLastWithdrawal() {
		user(this).addProperty("balance", 88.8);
		WalletActivity wallet = meEntry(this, R.id.wallet_ll, WalletActivity.class);
		waitFor(() -> "￥88.80".equals(((TextView) wallet.findViewById(R.id.balance_tv)).getText().toString()));
		// The help dialog describes the seeded last withdrawal, here as processed successfully.
		assertTrue(help(wallet).contains("提现金额已处理成功"));
	}

	@Test
	public void recordsShowIncomeAndSpendingOrTheEmptyNotice() {
		WalletActivity wallet = meEntry(this, R.id.wallet_ll, WalletActivity.class);
		// Newest first: the top-up of 150 gives a total of 150.00, and the withdrawal of 50 leaves
		// 100.00.
		assertTrue(records(wallet).contains("提现\n2026-02-10 09:30:00\n-50.00\n累计：100.00元\n"
				+ "充值\n2026-02-01 10:00:00\n+150.00\n累计：150.00元"));
		// an amount is rounded by its decimal value, though 0.285 lies just below it in binary
		user(this).getAsJsonArray("records").get(0).getAsJsonObject().addProperty("MONEY", 0.285);
		assertTrue(records(wallet).contains("\n-0.29\n"));
		user(this).remove("records");
		assertTrue(records(wallet).contains("暂无交易记录"));
	}

	@Test
	public void topUpGoesThroughTheCardAndCountsOnlyOncePaid() {
		WalletActivity wallet = meEntry(this, R.id.wallet_ll, WalletActivity.class);
		wallet.findViewById(R.id.recharge_tv).performClick();
		BankcardPayWalletActivity pay = follow(wallet, BankcardPayWalletActivity.class);
		// The first card arrives unseen: until then a tap is refused with a toast.
		waitFor(() -> {
			// Reset before each tap so the count is only this tap's; the loop ends at the first
			// tap that shows no toast, the one that started a payment.
			ShadowToast.reset();
			submit(pay, "20", R.id.recharge_btn);
			return ShadowToast.shownToastCount() == 0;
		});
		// That payment comes back cancelled and adds nothing: the later total is 100 + 20 = 120,
		// not 140.
		waitForToast("用户中途取消支付");
		// Set for the next payment only, so the tap below is answered as paid.
		LLPayStandIn.nextRetCode = "0000";
		submit(pay, "20", R.id.recharge_btn);
		waitForToast("充值成功");
		assertTrue(pay.isFinishing());
		// The paid top-up is now first, with +20.00 and a total of 120.00, ahead of the seeded
		// withdrawal; its time is matched loosely.
		assertTrue(records(wallet).matches("(?s).*充值\n[-0-9 :]+\n\\+20.00\n累计：120.00元\n提现.*"));
	}

	@Test
	public void withdrawalTakesTheAmountToTheCardWithItsFee() {
		WalletActivity wallet = meEntry(this, R.id.wallet_ll, WalletActivity.class);
		wallet.findViewById(R.id.cash_tv).performClick();
		WithdrawalActivity cash = follow(wallet, WithdrawalActivity.class);
		// The seeded balance of 100.00 must be on screen before an amount is checked against it.
		waitFor(() -> screen(cash).contains("￥100.00"));
		submit(cash, "50", R.id.withdrawal_btn);
		waitFor(cash::isFinishing);
		ApplyForCashActivity apply = follow(cash, ApplyForCashActivity.class);
		waitFor(() -> screen(apply).contains("工商银行（尾号1234）"));
		assertTrue(screen(apply).contains("¥ 50.00元") && screen(apply).contains("¥ 0.50元"));
		// The wallet's help now names the pending amount and its fee instead of the seeded text.
		assertTrue(help(wallet).matches("(?s).*提现金金额50.00元\\s*手续费0.50元.*"));
		// The server has taken the amount from the balance: 100.00 - 50 = 50.00.
		assertEquals("50.00", user(this).get("balance").getAsString());
	}

	@Test
	public void withdrawalIsRefusedOverTheBalanceOrWithoutACard() {
		WalletActivity wallet = meEntry(this, R.id.wallet_ll, WalletActivity.class);
		wallet.findViewById(R.id.cash_tv).performClick();
		WithdrawalActivity cash = follow(wallet, WithdrawalActivity.class);
		waitFor(() -> screen(cash).contains("￥100.00"));
		submit(cash, "100.01", R.id.withdrawal_btn);
		// Read without waiting: an amount above the balance (100.01 > 100.00) is refused by the
		// screen itself.
		assertEquals("提现金额不能大于余额", ShadowToast.getTextOfLatestToast());
		user(this).remove("cards");
		// 100 is not over the balance, so it passes that check; it is refused only for the missing
		// card, and the balance stays 100.00.
		submit(cash, "100", R.id.withdrawal_btn);
		waitForToast("请先绑定银行卡");
		assertEquals("100.00", user(this).get("balance").getAsString());
	}
}
