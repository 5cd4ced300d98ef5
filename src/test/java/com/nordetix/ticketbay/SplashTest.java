/*
 * Exercises the splash screen. The skip button becomes visible once the splash data has loaded.
 * Tapping the image sends the user through the main screen to the advertised goods. With `display`
 * at 0 in the seed, or with no reachable server, the splash goes straight to main.
 */
package com.nordetix.ticketbay;

import static com.nordetix.ticketbay.AppHarness.follow;
import static com.nordetix.ticketbay.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.nordetix.ticketbay.goods.GoodsDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends ServerCase {
	private IndexActivity openSplash() {
		return Robolectric.buildActivity(IndexActivity.class).setup().get();
	}

	@Test
	public void splashShowsTheImageAndSkipGoesToMain() {
		IndexActivity splash = openSplash();
		View skip = splash.findViewById(R.id.jump_btn);
		// The skip button is shown only after the splash reply has arrived.
		waitFor(() -> skip.getVisibility() == View.VISIBLE);
		assertNotNull(((ImageView) splash.findViewById(R.id.iv)).getDrawable());
		skip.performClick();
		waitFor(splash::isFinishing);
		follow(splash, MainActivity.class);
	}

	@Test
	public void tapOnTheImageOpensItsGoodsThroughMain() {
		IndexActivity splash = openSplash();
		waitFor(() -> splash.findViewById(R.id.jump_btn).getVisibility() == View.VISIBLE);
		splash.findViewById(R.id.iv).performClick();
		// Peeked rather than taken, so `follow` below still finds the same intent.
		Intent intent = shadowOf(splash).peekNextStartedActivity();
		assertEquals(13, intent.getIntExtra("from", 0));
		assertEquals(101, intent.getIntExtra("id", 0));
		MainActivity main = follow(splash, MainActivity.class);
		// Main reads the forwarded id and opens goods 101's detail itself.
		assertEquals(101, follow(main, GoodsDetailActivity.class).getIntent().getIntExtra("id", 0));
	}

	@Test
	public void splashWithoutDisplayOrServerGoesStraightToMain() {
		server.seed.getAsJsonObject("splash").addProperty("display", 0);
		IndexActivity splash = openSplash();
		waitFor(splash::isFinishing);
		// Skip stays hidden when the seed says not to display the splash.
		assertEquals(View.GONE, splash.findViewById(R.id.jump_btn).getVisibility());
		follow(splash, MainActivity.class);

		// Port 1 is unreachable, so the splash fails to load and must still move on.
		AppHarness.pointAt("http://127.0.0.1:1/");
		IndexActivity offline = openSplash();
		waitFor(offline::isFinishing);
		follow(offline, MainActivity.class);
	}
}
