package com.nordetix.ticketbay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;

/**
 * Starts the app (not a test): the stand-in server, the splash screen as Android would open it, then the
 * main screen it leads to; prints the texts shown once the server's replies have arrived.
 * Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		ApiServer server = AppHarness.startServer();
		IndexActivity splash = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// The splash screen is finishing once it has started the next screen, so waiting for that
		// lets the main screen be followed.
		AppHarness.waitFor(() -> splash.isFinishing());
		MainActivity main = AppHarness.follow(splash, MainActivity.class);
		// The server's replies have all arrived once the screen shows prices and stays the same for a second.
		String[] last = {""};
		// One-element arrays let the lambda keep state between polls. The time resets whenever the
		// text changes, so a screen that is still filling in keeps the wait going.
		long[] since = {0};
		AppHarness.waitFor(() -> {
			String shown = AppHarness.texts(main.getWindow().getDecorView());
			if (!shown.equals(last[0])) {
				last[0] = shown;
				since[0] = System.currentTimeMillis();
			}
			return shown.contains("￥") && System.currentTimeMillis() - since[0] > 1000;
		});
		System.out.println(AppHarness.texts(main.getWindow().getDecorView()));
		// The server is stopped only after the last read of the screen.
		server.stop();
	}
}
