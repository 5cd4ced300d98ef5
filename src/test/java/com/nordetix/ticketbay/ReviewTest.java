/*
 * Drives the two review screens against the seeded server. The first test walks the to-review
 * list, the add-review form's checks and the result handed back to the list. It then reads the new
 * review out of `server.seed` and reopens the list to see that the item is gone. The second test
 * adds twelve reviews to the seed and pages through "my reviews". It stops the server mid-scroll
 * and starts a new one, so the `server` field and the seed it holds change during the test.
 */
package com.nordetix.ticketbay;

import static com.nordetix.ticketbay.AppHarness.follow;
import static com.nordetix.ticketbay.AppHarness.text;
import static com.nordetix.ticketbay.AppHarness.texts;
import static com.nordetix.ticketbay.AppHarness.waitFor;
import static com.nordetix.ticketbay.AppHarness.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nordetix.ticketbay.bean.OrderEval;
import com.nordetix.ticketbay.order.OrderAddEvalActivity;
import com.nordetix.ticketbay.order.OrderEvalActivity;
import com.nordetix.ticketbay.order.OrderUnevalActivity;

import org.junit.Test;

public class ReviewTest extends ServerCase {
	/**
	 * Index `goods` is a position in the seed's goods array, not a goods id; the returned array is
	 * live, so adding to it changes what the server serves.
	 */
	private JsonArray comments(int goods) {
		return server.seed.getAsJsonArray("goods").get(goods).getAsJsonObject().getAsJsonArray("comments");
	}

	@Test
	public void reviewsToWriteNeedARatingAndTenCharactersAndASentOneLeavesTheList() {
		OrderUnevalActivity uneval = WalletTest.meEntry(this, R.id.unevaluate_rl, OrderUnevalActivity.class);
		ListView rows = uneval.findViewById(R.id.listview);
		// Rows arrive asynchronously; a second child means both to-review items are laid out.
		waitFor(() -> rows.getChildAt(1) != null);
		assertEquals("待评价 （2）", text(uneval, R.id.title_tv) + " " + text(uneval, R.id.count_tv));
		assertEquals("新年演唱会\n看台票;工体售票处,朝阳区工人体育场北路;2026-12-31\n￥380.00\n评价\n演唱会纪念T恤\nM码\n￥99.00\n评价\n", texts(rows));
		rows.getChildAt(1).findViewById(R.id.eval_btn).performClick();
		// Peeked before `follow` so the same request intent can be handed to `receiveResult`
		// below, which routes the result to the list's result handler.
		Intent started = shadowOf(uneval).peekNextStartedActivityForResult().intent;
		OrderAddEvalActivity add = follow(uneval, OrderAddEvalActivity.class);
		assertEquals("演唱会纪念T恤 M码 ￥99.00", text(add, R.id.name_tv) + " " + text(add, R.id.info_tv) + " " + text(add, R.id.price_tv));

		// The checks run in order: rating first, then empty text, then length; each failed submit
		// shows one toast and stays on the form.
		add.findViewById(R.id.submit_btn).performClick();
		waitForToast("请评分");
		((RatingBar) add.findViewById(R.id.rabar)).setRating(4);
		add.findViewById(R.id.submit_btn).performClick();
		waitForToast("请输入评价内容");
		((EditText) add.findViewById(R.id.et)).setText(" 尺码合适很舒服 ");
		// The counter shows 7 for nine characters, so the leading and trailing spaces are not
		// counted; seven is still under the ten-character minimum.
		assertEquals("7", text(add, R.id.count_tv));
		add.findViewById(R.id.submit_btn).performClick();
		waitForToast("评价内容不能少于10个字");
		((EditText) add.findViewById(R.id.et)).setText("尺码合适，穿着很舒服，推荐购买");
		add.findViewById(R.id.submit_btn).performClick();
		waitForToast("提交成功");
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// Robolectric does not deliver results by itself; after this the list drops the reviewed
		// T-shirt, the count falls from 2 to 1 and the concert stays first.
		shadowOf(uneval).receiveResult(started, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertEquals("（1）", text(uneval, R.id.count_tv));
		assertEquals("新年演唱会", texts(rows).split("\n")[0]);

		// the review is the goods' own, carrying the user and the order; the server asks for it no more
		JsonObject review = comments(3).get(1).getAsJsonObject();
		assertEquals("小明 4 尺码合适，穿着很舒服，推荐购买 u1001 O202612010001", review.get("username").getAsString() + " "
				+ review.get("score") + " " + review.get("comment").getAsString() + " " + review.get("userid").getAsString() + " "
				+ review.get("order_num").getAsString());
		// A fresh list fetched from the server still counts 1, so the server no longer offers the
		// reviewed item.
		OrderUnevalActivity again = WalletTest.meEntry(this, R.id.unevaluate_rl, OrderUnevalActivity.class);
		waitFor(() -> "（1）".equals(text(again, R.id.count_tv)));
	}

	@Test
	public void myReviewsShowTenAPageAndTheRestOnScrolling() throws Exception {
		// `day % 5 + 1` gives scores 2..5 and 1; day 12 gets 12 % 5 + 1 = 3, which the first row's
		// rating bar shows. Only day 12 carries the order number that links it to the concert's
		// order row.
		for (int day = 1; day <= 12; day++) {
			JsonObject c = new JsonObject();
			c.addProperty("username", "小明");
			c.addProperty("score", day % 5 + 1);
			c.addProperty("comment", "第" + day + "条评价");
			c.addProperty("date", String.format("2026-12-%02d", day));
			c.addProperty("userid", "u1001");
			if (day == 12)
				c.addProperty("order_num", "O202612010001");
			comments(0).add(c);
		}
		OrderEvalActivity evals = WalletTest.meEntry(this, R.id.evaluate_ll, OrderEvalActivity.class);
		ListView list = evals.findViewById(R.id.listview);
		// Eleven or more rows means the first page has arrived.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 11 && list.getChildAt(0) != null);
		assertEquals("新年演唱会\n看台票;工体售票处,朝阳区工人体育场北路;2026-12-31\n￥380.00\n2026-12-12\n第12条评价\n",
				texts(list.getChildAt(0)));
		assertEquals(3f, ((RatingBar) list.getChildAt(0).findViewById(R.id.rabar)).getRating(), 0);
		// the next page fails while the server is down, and loads on the next scroll once it is back
		JsonArray comments = comments(0);
		server.stop();
		list.setSelection(9);
		waitForToast("网络连接失败，请检查网络");
		server = AppHarness.startServer();
		server.seed.getAsJsonArray("goods").get(0).getAsJsonObject().add("comments", comments);
		list.setSelection(9);
		// Item 11 being day 1 while row 0 is day 12 shows the list runs newest first across both
		// pages.
		waitFor(() -> list.getAdapter().getCount() == 13 && "已全部加载".equals(text(evals, R.id.more_tv)));
		assertEquals("第1条评价", ((OrderEval) list.getAdapter().getItem(11)).getComtent());
	}
}
