package com.nordetix.ticketbay;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;
import com.lidroid.xutils.DbUtils;
import com.nordetix.ticketbay.bean.UserBean;
import com.nordetix.utils.DbHelper;
import com.nordetix.utils.SharedUtils;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.ApiServer;

/** Base of the app's tests: each test runs against a fresh stand-in server that the app is pointed at. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = AppHarness.startServer();
		// Each test is a new start of the app: no subscriber or sticky event of an earlier test's screens.
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		// Clearing the static default lets the next EventBus.getDefault() build a new bus.
		bus.set(null, null);
		// ... and no database of an earlier test's app (closed here; the next DbHelper opens the new app's).
		Field helper = DbHelper.class.getDeclaredField("instance");
		Field db = DbUtils.class.getDeclaredField("db");
		helper.setAccessible(true);
		db.setAccessible(true);
		// Only when an earlier test created a helper: its database is closed so the new app's
		// helper opens its own.
		if (helper.get(null) != null)
			((SQLiteDatabase) db.get(((DbHelper) helper.get(null)).getDb())).close();
		helper.set(null, null);
	}

	/** Logs the seeded user in as the app keeps a user between starts (SharedUtils, read at start). */
	protected UserBean logIn() {
		// A copy, so dropping the password leaves the seed's password for tests that read it from
		// the server.
		JsonObject user = server.seed.getAsJsonArray("users").get(0).getAsJsonObject().deepCopy();
		user.remove("password");
		SharedUtils.saveUserTable(RuntimeEnvironment.getApplication(), user.toString());
		// Also set directly, since an app already started does not read SharedUtils again.
		return BaseApplication.getApp().mUser = SharedUtils.getUser(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
