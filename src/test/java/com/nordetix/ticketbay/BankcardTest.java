/*
 * Tests the wallet's bank card list and the form that binds a new card. Each check compares the
 * screen with the user record on the test server. cards reaches the list through the me tab's
 * wallet entry and waits until it has loaded. delete removes a row through its long-press menu and
 * the confirmation dialog. fill completes and submits BankcardAddActivity1's form.
 * LLPayStandIn.nextRetCode decides whether the 0.01 verification payment succeeds.
 */
package com.nordetix.ticketbay;

import static com.nordetix.ticketbay.AppHarness.follow;
import static com.nordetix.ticketbay.AppHarness.waitFor;
import static com.nordetix.ticketbay.AppHarness.waitForToast;
import static com.nordetix.ticketbay.WalletTest.meEntry;
import static com.nordetix.ticketbay.WalletTest.screen;
import static com.nordetix.ticketbay.WalletTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.nordetix.ticketbay.wallet.BankcardActivity;
import com.nordetix.ticketbay.wallet.BankcardAddActivity1;
import com.nordetix.ticketbay.wallet.WalletActivity;
import com.yintong.secure.widget.LLPayStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BankcardTest extends ServerCase {
	private BankcardActivity cards() {
		WalletActivity wallet = meEntry(this, R.id.wallet_ll, WalletActivity.class);
		wallet.findViewById(R.id.bankcard_layout).performClick();
		BankcardActivity cards = follow(wallet, BankcardActivity.class);
		// The load ends either with card rows, whose text contains "尾号", or with the no-card
		// notice, so either one ends the wait.
		waitFor(() -> screen(cards).contains("尾号") || cards.findViewById(R.id.alert_tv).isShown());
		return cards;
	}

	private static boolean shown(BankcardActivity cards, int id) {
		return cards.findViewById(id).isShown();
	}

	/** The row's menu (a long press here), its first item "delete", then the confirmation. */
	private static void delete(BankcardActivity cards, int row) {
		ListView list = (ListView) cards.findViewById(R.id.listview);
		// Calls the listener directly, with the row's view and with position and id both set to
		// row.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The menu's delete item only opens a confirmation, and the server call happens after its
		// positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void fill(BankcardAddActivity1 add, String name, String id, String number, boolean agree) {
		((EditText) add.findViewById(R.id.name_et)).setText(name);
		((EditText) add.findViewById(R.id.indentity_et)).setText(id);
		((EditText) add.findViewById(R.id.number_et)).setText(number);
		((CheckBox) add.findViewById(R.id.checkbox)).setChecked(agree);
		add.findViewById(R.id.next_btn).performClick();
	}

	@Test
	public void cardsAreListedAndDeletedOnTheServer() {
		BankcardActivity cards = cards();
		assertTrue(screen(cards).contains("工商银行（尾号1234）\n储蓄卡\n招商银行（尾号5678）\n信用卡"));
		// While cards exist, the add entry stays hidden.
		assertFalse(shown(cards, R.id.add_layout));
		delete(cards, 0);
		waitFor(() -> !screen(cards).contains("1234"));
		// a card is left: no "no card" notice, no add entry
		assertFalse(shown(cards, R.id.alert_tv) || shown(cards, R.id.add_layout));
		assertEquals(1, user(this).getAsJsonArray("cards").size());
		delete(cards, 0);
		waitFor(() -> shown(cards, R.id.alert_tv) && shown(cards, R.id.add_layout));
		assertEquals(0, user(this).getAsJsonArray("cards").size());
	}

	@Test
	public void bindingPaysTheCentThenBindsTheCardAndTheListReloads() {
		// Without seeded cards the list shows its add entry, which is the only way into the form
		// here.
		user(this).remove("cards");
		BankcardActivity cards = cards();
		cards.findViewById(R.id.add_layout).performClick();
		BankcardAddActivity1 add = follow(cards, BankcardAddActivity1.class);
		// Set before filling, because a valid submit starts the payment at once.
		LLPayStandIn.nextRetCode = "0000";
		fill(add, "小明", "110101199001011234", "6222020000009999", true);
		waitForToast("银行卡绑定成功");
		assertTrue(add.isFinishing());
		// The list reloads by itself after binding, so the new card is waited for on the screen
		// that was opened before.
		waitFor(() -> screen(cards).contains("工商银行（尾号9999）\n储蓄卡"));
		assertFalse(shown(cards, R.id.alert_tv) || shown(cards, R.id.add_layout));
		// The verification cent is credited to the wallet: 100.00 + 0.01 = 100.01.
		assertEquals("100.01", user(this).get("balance").getAsString());
	}

	@Test
	public void bindingChecksTheFormAndStopsUnlessPaid() {
		logIn();
		// Built directly, because only the form's checks and its outcome matter here.
		BankcardAddActivity1 add = Robolectric.buildActivity(BankcardAddActivity1.class).setup().get();
		fill(add, "", "110101199001011234", "6222020000009999", true);
		assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
		// A 17-digit identity number is refused.
		fill(add, "小明", "11010119900101123", "6222020000009999", true);
		assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
		// A 15-digit identity number passes, so the 13-digit card number is the field refused.
		fill(add, "小明", "110101900101123", "6222020000009", true);
		assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
		fill(add, "小明", "110101900101123", "6222020000009999", false);
		assertEquals("请同意充值0.01元以验证银行卡", ShadowToast.getTextOfLatestToast());
		fill(add, "小明", "110101900101123", "6222020000009999", true);
		// With nextRetCode not set to "0000", the payment ends as cancelled by the user.
		waitForToast("用户中途取消支付");
		// The form stays open and the server keeps the two seeded cards and the unchanged balance.
		assertFalse(add.isFinishing());
		assertEquals(2, user(this).getAsJsonArray("cards").size());
		assertEquals("100.00", user(this).get("balance").getAsString());
	}
}
