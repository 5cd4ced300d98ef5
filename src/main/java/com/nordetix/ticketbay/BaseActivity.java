package com.nordetix.ticketbay;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the app's screens: the title bars' back view and chat button call onBack / onChat.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Closes only this screen.
	 */
	public void onBack(View v) {
		finish();
	}

	/**
	 * Empty here, so the chat button does nothing unless a subclass overrides this.
	 */
	public void onChat(View v) {
	}
}
