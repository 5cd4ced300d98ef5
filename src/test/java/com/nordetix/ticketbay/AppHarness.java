package com.nordetix.ticketbay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordetix.ticketbay.wxapi.Constants;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/**
 * Shared by the launcher and the tests: starts the stand-in API server and points the app at it, waits on
 * the main looper, follows started activities and reads the texts on a screen.
 */
public final class AppHarness {
	private AppHarness() {
	}

	public static ApiServer startServer() throws IOException {
		ApiServer server = new ApiServer();
		pointAt(server.url());
		return server;
	}

	public static void pointAt(String url) {
		System.setProperty("api.url", url);
		System.setProperty("recommend.url", url + "recommend/");
		System.setProperty("upload.url", url + "upload");
		System.setProperty("web.url", url + "page");
		// The payment URL is a static field, not a property, so it is set here. Calling this again
		// restores it after a test changes it.
		Constants.UNIFIED_ORDER_URL = url + "unifiedorder";
	}

	/** Runs the main looper (its clock moving on) until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is wall-clock time. Each pass moves the looper clock on by 100 ms, so
		// simulated time runs ahead of it.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				// Gives background threads time to post their replies to the main looper.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The timer threads (java.util.Timer's) started since `before` was taken. */
	public static List<Thread> timersSince(Set<Thread> before) {
		List<Thread> timers = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-") && !before.contains(t))
				timers.add(t);
		return timers;
	}

	/** The activity that `from` started next (it must be of the given class), built and shown. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails on no started activity or on another class. The message names what actually
		// started.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
		// setup() takes the activity through create, start, resume and visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The text of a screen's text view (null when the screen has no such view). */
	public static String text(Activity screen, int id) {
		TextView view = (TextView) screen.findViewById(id);
		return view == null ? null : view.getText().toString();
	}

	/** Types into a screen's text field. */
	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Runs the main looper until the latest toast says the text. */
	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The texts of the shown text views under a view, one per line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// Skips GONE and INVISIBLE views together with everything under them.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty text views add no line, so the result holds no blank lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}
}
