/*
 * Tests the valid-ticket list, the ticket detail with its cache, and the expired-ticket list. It
 * also checks how cached tickets behave when the server is unreachable or its reply cannot be
 * read. Each test logs the seeded user in and opens the list through the main screen, waiting
 * until the refresh indicator stops. The seed's tickets are changed in place to shape the server's
 * answers. Pointing the app at port 1 stands for "no server" while the seed stays as it is.
 */
package com.nordetix.ticketbay;

import static com.nordetix.ticketbay.AppHarness.follow;
import static com.nordetix.ticketbay.AppHarness.texts;
import static com.nordetix.ticketbay.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordetix.ticketbay.ticket.TicketActivity;
import com.nordetix.ticketbay.ticket.TicketDetailActivity;
import com.nordetix.ticketbay.ticket.TicketDisableActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TicketTest extends ServerCase {
	/** My tickets, opened from the me tab's personal centre; waits for the server's answer. */
	private TicketActivity openTickets() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("from", 11)).setup().get();
		// The ticket entry exists only once main has laid out the screen chosen by the `from`
		// extra.
		waitFor(() -> main.findViewById(R.id.tickey_ll) != null && main.findViewById(R.id.tickey_ll).isShown());
		main.findViewById(R.id.tickey_ll).performClick();
		TicketActivity tickets = follow(main, TicketActivity.class);
		// Refreshing ends when the server's answer, or its failure, has been handled.
		waitFor(() -> !((SwipeRefreshLayout) tickets.findViewById(R.id.refresh_layout)).isRefreshing());
		return tickets;
	}

	private static String rows(Activity screen) {
		return texts(screen.findViewById(R.id.listview));
	}

	private JsonArray tickets() {
		return server.seed.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("tickets");
	}

	@Test
	public void myTicketsListsTheValidTicketsTenAPage() {
		logIn();
		// Ten copies of ticket 1 with card ids 10..19 give twelve valid tickets; the expired one
		// never appears on this list.
		for (int id = 10; id < 20; id++) {
			JsonObject copy = tickets().get(1).getAsJsonObject().deepCopy();
			copy.addProperty("card_id", id);
			tickets().add(copy);
		}
		TicketActivity screen = openTickets();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// First page of ten plus one extra row.
		assertEquals(10 + 1, list.getCount());
		assertTrue(rows(screen).startsWith("经典话剧《雷雨》\n普通票;西单取票点;2026-12-20\n未使用\n"));
		list.setSelection(9);
		// Twelve valid tickets plus the extra row, whose text becomes 已全部加载.
		waitFor(() -> list.getCount() == 12 + 1);
		// Scrolls the tail of the list into view so its last rows and the footer text can be read.
		list.setSelection(10);
		waitFor(() -> rows(screen).contains("新年演唱会\n看台票;工体售票处;2026-12-31\n未使用\n经典话剧《雷雨》\n普通票;西单取票点;2026-12-20\n未使用\n已全部加载"));
		assertFalse(rows(screen).contains("国庆出游套餐券"));
	}

	@Test
	public void ticketDetailShowsTheTicketAndIsCached() {
		logIn();
		TicketActivity screen = openTickets();
		((ListView) screen.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		TicketDetailActivity detail = follow(screen, TicketDetailActivity.class);
		String expected = "工体售票处\n新年演唱会\n有效期：2030-12-31\n";
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains(expected));
		String shown = texts(detail.getWindow().getDecorView());
		for (String part : new String[] {"10130301", "20.00", "看台票", "朝阳区工人体育场北路店", "2026-12-31", "一人一票，开场后不予退换。"})
			assertTrue(part, shown.contains(part));
		assertFalse(detail.findViewById(R.id.param_goods_tv).isShown());

		// opened again with no server, the detail comes from its cache
		AppHarness.pointAt("http://127.0.0.1:1/");
		((ListView) screen.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		Activity again = follow(screen, TicketDetailActivity.class);
		// The text matches exactly, so every field came from the cache.
		assertEquals(shown, texts(again.getWindow().getDecorView()));
	}

	@Test
	public void expiredTicketsListTheirOwnAndOpenTheirDetail() {
		logIn();
		TicketActivity screen = openTickets();
		screen.findViewById(R.id.disable_tv).performClick();
		TicketDisableActivity expired = follow(screen, TicketDisableActivity.class);
		waitFor(() -> rows(expired).equals("国庆出游套餐券\n;西单取票点;2026-10-03\n已过期\n"));
		// never opened before, so the detail needs the ticket's orderdetailsid
		((ListView) expired.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		TicketDetailActivity detail = follow(expired, TicketDetailActivity.class);
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("30110201"));
		assertTrue(texts(detail.getWindow().getDecorView()).contains("长城一日游门票\tx2\n演唱会纪念T恤\tx1"));
		assertFalse(detail.findViewById(R.id.param_shop_tv).isShown());
		assertFalse(detail.findViewById(R.id.limit_tv).isShown());
	}

	@Test
	public void cachedTicketsShowFirstAndGoWhenTheServerHasNone() {
		logIn();
		openTickets();
		AppHarness.pointAt("http://127.0.0.1:1/");
		// The earlier opening filled the cache, so the list still shows tickets with no server.
		assertTrue(rows(openTickets()).startsWith("新年演唱会\n"));

		// the valid tickets are used up: the server lists none, and the cache must not show them again
		for (JsonElement t : tickets())
			t.getAsJsonObject().addProperty("valid_date", "2026-01-01");
		AppHarness.pointAt(server.url());
		TicketActivity screen = openTickets();
		// The server now lists no valid tickets, and the cached rows are replaced by the empty
		// notice.
		assertEquals("", rows(screen));
		assertTrue(screen.findViewById(R.id.alert_tv).isShown());
		AppHarness.pointAt("http://127.0.0.1:1/");
		// With no server again, the emptied cache shows nothing.
		assertEquals("", rows(openTickets()));
	}

	@Test
	public void aFirstPageThatCannotBeReadLeavesNoStaleRows() {
		logIn();
		openTickets();
		// A ticketid that is not a number makes the first page's reply unreadable; the list must
		// then show the failure toast and no rows, not the tickets cached by the earlier opening.
		tickets().get(2).getAsJsonObject().addProperty("ticketid", "一");
		TicketActivity screen = openTickets();
		AppHarness.waitForToast(screen.getString(R.string.network_fail));
		assertEquals("", rows(screen));
	}
}
