/*
 * Robolectric tests of the lottery screen, each run against the local API server that the
 * ServerCase base class provides. Most tests reach the lottery the way a user does, through the
 * second home banner, via openDraw, and then wait for the participant count before checking
 * anything. They cover the joined and not-joined button states, sharing, the rules page, the pay
 * intent and the sticky OrderCreateEvent it relies on, the user's codes list, and the screen's
 * timer thread. Server data is changed in place through server.seed before a screen is opened, so
 * that the screen loads the changed data.
 */
package com.nordetix.ticketbay;

import static com.nordetix.ticketbay.AppHarness.follow;
import static com.nordetix.ticketbay.AppHarness.texts;
import static com.nordetix.ticketbay.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.nordetix.ticketbay.bean.OrderCreateEvent;
import com.nordetix.ticketbay.draw.DrawActivty;
import com.nordetix.ticketbay.draw.DrawRuleActivity;
import com.nordetix.ticketbay.draw.MyDrawCodeActivity;
import com.nordetix.ticketbay.home.HomeFragment;
import com.nordetix.ticketbay.me.LoginActivity;
import com.nordetix.ticketbay.order.OrderDrawPayActivity;
import com.umeng.socialize.controller.UMSocialService;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DrawTest extends ServerCase {
	/** The lottery, opened from its banner on the home tab; waits for the action and its participants. */
	private DrawActivty openDraw() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first fragment of the main activity is taken to be the home tab; the cast fails if
		// another tab comes first.
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
		// The banner pager and the newest-goods heading both come from server replies, so the
		// banner cannot be tapped before both have arrived.
		waitFor(() -> home.getChildFragmentManager().findFragmentById(R.id.banner_frame).getView()
				.findViewById(R.id.viewpager) != null && texts(main.getWindow().getDecorView()).contains("最新上架"));
		ViewPager banners = (ViewPager) home.getChildFragmentManager().findFragmentById(R.id.banner_frame)
				.getView().findViewById(R.id.viewpager);
		// Banner index 1 is the one that leads to the lottery; index 0 opens a goods page (see
		// HomeTest).
		banners.getChildAt(1).performClick();
		DrawActivty draw = follow(main, DrawActivty.class);
		// The participant count arrives after the action itself, so waiting for it means the whole
		// screen has loaded.
		waitFor(() -> texts(draw.getWindow().getDecorView()).contains("当前3人参与抽奖"));
		return draw;
	}

	@Test
	public void lotteryShowsTheActionAndJoinsIt() {
		logIn();
		DrawActivty draw = openDraw();
		String shown = texts(draw.getWindow().getDecorView());
		// The expected block fixes the order of the fields as well as their values, so moving a
		// field on the layout breaks this check.
		assertTrue(shown, shown.contains("一元抽平板电脑\n第1期\n参与价：￥\n1.00\n市场参考价：2999.00元\n奖品数量：1台\n截止时间：2030-01-20\n开奖时间：2030-01-21\n当前3人参与抽奖"));
		// (?s) lets . match newlines across the whole screen text; the day count depends on
		// today's date, so it is matched as \d+.
		assertTrue(shown, shown.matches("(?s).*用户137\\*\\*\\*\\*2222在\\d+天前参加了抽奖.*"));
		// For a logged-in user who has already joined, the codes button shows and the first join
		// button stays hidden.
		waitFor(() -> draw.findViewById(R.id.my_draw_code_button).isShown());
		assertFalse(draw.findViewById(R.id.go_draw_button1).isShown());

		draw.findViewById(R.id.shared_btn).performClick();
		// The share text is the action's title followed by its share link.
		assertEquals("一元抽平板电脑 http://share.example/site/lottery.html", UMSocialService.opened);
		draw.findViewById(R.id.draw_rule_rela).performClick();
		assertEquals("<p>每参与一次得到一个抽奖码，开奖时抽出中奖码。</p>",
				follow(draw, DrawRuleActivity.class).getIntent().getStringExtra("rule"));
		draw.findViewById(R.id.go_draw_button).performClick();
		// The pay intent is read from the shadow's queue of started activities after the rules
		// page has been followed.
		Intent pay = shadowOf(draw).getNextStartedActivity();
		assertEquals(OrderDrawPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("9001", pay.getStringExtra("activity_id"));
		// The order price equals the one-yuan participation price; a delta of 0 requires an exact
		// match.
		assertEquals(1.0, EventBus.getDefault().getStickyEvent(OrderCreateEvent.class).getOrder_price(), 0);
	}

	@Test
	public void joiningLoggedOutOpensLoginAndTheCodesShowAfterIt() {
		DrawActivty draw = openDraw();
		// Logged out, the codes button stays hidden and the join button shows instead.
		assertFalse(draw.findViewById(R.id.my_draw_code_button).isShown());
		draw.findViewById(R.id.go_draw_button1).performClick();
		follow(draw, LoginActivity.class);
		// Posting the returned user stands for the login result, and the lottery screen must react
		// to it by showing the codes button.
		EventBus.getDefault().post(logIn()); // as LoginActivity posts the user it logged in
		waitFor(() -> draw.findViewById(R.id.my_draw_code_button).isShown());
	}

	@Test
	public void myCodesListTheUsersLotteryCodes() {
		logIn();
		DrawActivty draw = openDraw();
		waitFor(() -> draw.findViewById(R.id.my_draw_code_button).isShown());
		draw.findViewById(R.id.my_draw_code_button).performClick();
		Activity codes = follow(draw, MyDrawCodeActivity.class);
		waitFor(() -> texts(codes.findViewById(R.id.listView1)).equals("一元抽平板电脑\n您的兑奖码：90010002\n开奖日期：2030-01-21\n"));
	}

	@Test
	public void leavingTheLotteryStopsItsTimer() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// The activity is opened directly with the action id the banner would pass, so threads
		// started by MainActivity do not count here.
		ActivityController<DrawActivty> draw = Robolectric.buildActivity(DrawActivty.class, new Intent().putExtra("id", "9001")).setup();
		waitFor(() -> texts(draw.get().getWindow().getDecorView()).contains("当前3人参与抽奖"));
		// Only threads started after the snapshot count, so exactly one new timer means the screen
		// started one and only one.
		List<Thread> timers = AppHarness.timersSince(before);
		assertEquals(1, timers.size());
		draw.pause().stop().destroy();
		// The 5 second join limit turns a timer that keeps running into a failed assertion instead
		// of a hung test.
		timers.get(0).join(5000);
		assertFalse(timers.get(0).isAlive());
	}

	@Test
	public void myCodesOpenedWithoutDataAskTheServer() {
		logIn();
		// as My activities opens it: no extras
		Activity codes = Robolectric.buildActivity(MyDrawCodeActivity.class).setup().get();
		waitFor(() -> texts(codes.findViewById(R.id.listView1)).contains("您的兑奖码：90010002"));
		// Removing the first user's codes from the server data makes the second request come back
		// empty, and the empty-state alert must then show.
		server.seed.getAsJsonArray("users").get(0).getAsJsonObject().remove("draw_codes");
		Activity none = Robolectric.buildActivity(MyDrawCodeActivity.class).setup().get();
		waitFor(() -> none.findViewById(R.id.alert_tv).isShown());
	}
}
