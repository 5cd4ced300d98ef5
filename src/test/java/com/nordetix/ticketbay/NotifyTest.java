/*
 * Checks the message centre: pushes delivered before it opens are listed newest first, tapping a
 * row marks it read, the unread, read and all buttons filter by that mark, and a newly opened
 * centre still has the mark. openMessages reaches the centre from the me tab of a main activity
 * started with "from" 11, and titles reads the list back as one string.
 */
package com.nordetix.ticketbay;

import static com.nordetix.ticketbay.AppHarness.follow;
import static com.nordetix.ticketbay.AppHarness.waitFor;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;
import com.nordetix.ticketbay.more.NotifyActivity;
import com.nordetix.utils.PushBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NotifyTest extends ServerCase {
	/** The message centre, opened from the me tab with a logged-in user. */
	private NotifyActivity openMessages() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("from", 11)).setup().get();
		waitFor(() -> main.findViewById(R.id.notify_tv).isShown());
		main.findViewById(R.id.notify_tv).performClick();
		return follow(main, NotifyActivity.class);
	}

	/**
	 * Appends each row's PushBean title and a semicolon, e.g. "A;B;" for two rows, so the rows and
	 * their order are compared in one string.
	 */
	private static String titles(NotifyActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			titles.append(((PushBean) list.getItemAtPosition(i)).getTitle()).append(';');
		return titles.toString();
	}

	@Test
	public void pushedMessagesAreListedFilteredAndMarkedRead() {
		logIn();
		Context app = RuntimeEnvironment.getApplication();
		PushManager.deliver(app, "订单已发货", "您的订单已发货");
		PushManager.deliver(app, "一元抽奖", "新一期抽奖开始了");
		NotifyActivity screen = openMessages();
		// The later push comes first.
		waitFor(() -> titles(screen).equals("一元抽奖;订单已发货;"));
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// Taps the second row, the earlier push, so it becomes the only read message.
		list.performItemClick(null, 1, 1);

		screen.findViewById(R.id.unread_rb).performClick();
		waitFor(() -> titles(screen).equals("一元抽奖;"));
		screen.findViewById(R.id.read_rb).performClick();
		waitFor(() -> titles(screen).equals("订单已发货;"));
		screen.findViewById(R.id.all_rb).performClick();
		waitFor(() -> titles(screen).equals("一元抽奖;订单已发货;"));

		// the read mark is stored
		NotifyActivity again = openMessages();
		waitFor(() -> titles(again).equals("一元抽奖;订单已发货;"));
		// On the new screen only the untapped push is still unread.
		again.findViewById(R.id.unread_rb).performClick();
		waitFor(() -> titles(again).equals("一元抽奖;"));
	}
}
