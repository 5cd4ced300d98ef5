/*
 * Tests the coupon list opened from the me tab: filtering by state and by category through popup
 * lists, and per-row terms that open and close. pick taps a filter, finds the list in the latest
 * popup window and clicks the item equal to the label. It then waits for the coupon list to lay
 * out again. rows reads the visible texts of that list.
 */
package com.nordetix.ticketbay;

import static com.nordetix.ticketbay.AppHarness.texts;
import static com.nordetix.ticketbay.AppHarness.waitFor;
import static com.nordetix.ticketbay.WalletTest.meEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.nordetix.ticketbay.coupon.CouponActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CouponTest extends ServerCase {
	private CouponActivity coupons() {
		CouponActivity coupons = meEntry(this, R.id.coupon_ll, CouponActivity.class);
		// The first seeded coupon's title shows that the list has loaded.
		waitFor(() -> rows(coupons).contains("新年红包"));
		return coupons;
	}

	private static String rows(CouponActivity coupons) {
		return texts(coupons.findViewById(R.id.listView1));
	}

	/** Opens a filter's popup and picks the row with that label. */
	private static void pick(CouponActivity coupons, int filter, String label) {
		coupons.findViewById(filter).performClick();
		ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView1);
		for (int i = 0; i < popup.getCount(); i++)
			if (label.equals(popup.getItemAtPosition(i)))
				popup.performItemClick(null, i, i);
		// Waits until the list has no layout pending, so its children match the new filter before
		// rows or row reads them.
		waitFor(() -> !((ListView) coupons.findViewById(R.id.listView1)).isLayoutRequested());
	}

	private static View row(CouponActivity coupons, int i) {
		return ((ListView) coupons.findViewById(R.id.listView1)).getChildAt(i);
	}

	@Test
	public void couponsAreFilteredByStateAndCategory() {
		CouponActivity coupons = coupons();
		assertEquals("20\n￥20元 新年红包\n演唱会\n有效期：2026-02-01至2099-12-31\n"
				+ "10\n￥10元 话剧立减\n话剧\n有效期：2026-02-01至2099-12-31\n", rows(coupons));
		pick(coupons, R.id.use_coupon_layout, "已使用");
		assertEquals("5\n￥5元 新人礼券\n演唱会\n有效期：2026-01-15至2099-12-31\n", rows(coupons));
		pick(coupons, R.id.use_coupon_layout, "已过期");
		// Only the start is compared, and the listed rows must not include the unused coupon's
		// title.
		assertTrue(rows(coupons).startsWith("15\n￥15元 春游券\n景区门票\n") && !rows(coupons).contains("红包"));
		pick(coupons, R.id.use_coupon_layout, "未使用");
		pick(coupons, R.id.all_layout, "话剧");
		assertEquals("10\n￥10元 话剧立减\n话剧\n有效期：2026-02-01至2099-12-31\n", rows(coupons));
	}

	@Test
	public void eachRowOpensItsOwnTermsAndKeepsThemAcrossFilters() {
		CouponActivity coupons = coupons();
		// Tapping each row's layout1 shows its terms. Those terms must survive a switch to another
		// state and back, and a second tap on row 0 hides only its own.
		row(coupons, 0).findViewById(R.id.layout1).performClick();
		row(coupons, 1).findViewById(R.id.layout1).performClick();
		waitFor(() -> rows(coupons).contains("满200元可用，不与其他优惠同享\n") && rows(coupons).contains("购买话剧门票可用\n"));
		pick(coupons, R.id.use_coupon_layout, "已使用");
		assertTrue(!rows(coupons).contains("首单可用"));
		pick(coupons, R.id.use_coupon_layout, "未使用");
		assertTrue(rows(coupons).contains("满200元可用，不与其他优惠同享\n") && rows(coupons).contains("购买话剧门票可用\n"));
		row(coupons, 0).findViewById(R.id.layout1).performClick();
		assertTrue(!rows(coupons).contains("满200元可用") && rows(coupons).contains("购买话剧门票可用\n"));
	}
}
