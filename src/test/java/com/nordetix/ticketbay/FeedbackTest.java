/*
 * Tests of the feedback form, reached from the me tab of the main screen by a logged-in user. One
 * test submits all four fields and checks the record the server stored; the other checks that
 * whitespace-only content is refused before anything is sent.
 */
package com.nordetix.ticketbay;

import static com.nordetix.ticketbay.AppHarness.follow;
import static com.nordetix.ticketbay.AppHarness.type;
import static com.nordetix.ticketbay.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.nordetix.ticketbay.more.FeedBackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends ServerCase {
	/** Feedback, opened from the me tab with a logged-in user. */
	private FeedBackActivity openFeedback() {
		logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("from", 11)).setup().get();
		waitFor(() -> main.findViewById(R.id.feedback_tv).isShown());
		main.findViewById(R.id.feedback_tv).performClick();
		return follow(main, FeedBackActivity.class);
	}

	@Test
	public void feedbackReachesTheServer() {
		FeedBackActivity screen = openFeedback();
		type(screen, R.id.content_et, "希望增加夜场演出");
		type(screen, R.id.phone_et, "13800000001");
		type(screen, R.id.qq_et, "10001");
		screen.findViewById(R.id.submit_tv).performClick();
		waitFor(screen::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JsonObject sent = server.seed.getAsJsonArray("feedback").get(0).getAsJsonObject();
		// The four fields are joined into one string, so a failure shows all of them at once.
		assertEquals("u1001 希望增加夜场演出 13800000001 10001", sent.get("userid").getAsString() + " "
				+ sent.get("content").getAsString() + " " + sent.get("phone").getAsString() + " " + sent.get("qq").getAsString());
	}

	@Test
	public void emptyFeedbackIsRefused() {
		FeedBackActivity screen = openFeedback();
		// Content made only of spaces counts as empty.
		type(screen, R.id.content_et, "  ");
		screen.findViewById(R.id.submit_tv).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		// A condition that holds at once still gives one pass through waitFor, so a request queued
		// by the tap would have had its turn before the checks below.
		waitFor(() -> true);
		assertFalse(screen.isFinishing());
		// The server data has no feedback array until something is submitted.
		assertFalse(server.seed.has("feedback"));
	}
}
