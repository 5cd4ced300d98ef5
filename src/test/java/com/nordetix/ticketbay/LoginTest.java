/*
 * Robolectric tests of sign-in, registration and password reset, run against the local API server.
 * Login is tried both from the me tab and from the login screen, registration with an SMS code
 * read from a simulated inbox, and the forgotten-password path; the password screen is shared by
 * registration and reset. Seen records what the app holds when a UserBean is posted on EventBus,
 * and user() reads the server's stored account back to check saved passwords.
 */
package com.nordetix.ticketbay;

import static com.nordetix.ticketbay.AppHarness.follow;
import static com.nordetix.ticketbay.AppHarness.texts;
import static com.nordetix.ticketbay.AppHarness.type;
import static com.nordetix.ticketbay.AppHarness.waitFor;
import static com.nordetix.ticketbay.AppHarness.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordetix.ticketbay.bean.UserBean;
import com.nordetix.ticketbay.me.LoginActivity;
import com.nordetix.ticketbay.me.PasswordActivity;
import com.nordetix.ticketbay.me.ProtocolActivity;
import com.nordetix.ticketbay.me.RegisterActivity;
import com.nordetix.ticketbay.wallet.BankcardAddActivity1;
import com.nordetix.utils.SharedUtils;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import standin.ApiServer;

public class LoginTest extends ServerCase {
	/** An EventBus subscriber that notes the app's user when a UserBean is posted. */
	public static class Seen {
		/**
		 * Whether any UserBean was posted.
		 */
		public boolean posted;
		public UserBean user;

		public void onEvent(UserBean event) {
			posted = true;
			// Reads the app's user, not the event, so it proves the app had stored the user before
			// posting.
			user = BaseApplication.getApp().mUser;
		}
	}

	/**
	 * Finds an account in the server data by userinfoid; an unknown id fails the test.
	 */
	static JsonObject user(ApiServer server, String id) {
		for (JsonElement u : server.seed.getAsJsonArray("users"))
			if (u.getAsJsonObject().get("userinfoid").getAsString().equals(id))
				return u.getAsJsonObject();
		throw new AssertionError(id);
	}

	static MainActivity meTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The me tab shows the login form when nobody is logged in.
		main.findViewById(R.id.tab_me).performClick();
		return main;
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void loginInTheMeTabKeepsTheUserForTheNextStart() {
		MainActivity main = meTab();
		// The login form is added to the me tab after the tap, so the test waits for it before
		// typing.
		waitFor(() -> main.findViewById(R.id.login_btn) != null);
		type(main, R.id.phone_et, "13800000001");
		type(main, R.id.password_et, "123456");
		tap(main, R.id.login_btn);
		waitFor(() -> texts(main.findViewById(R.id.me_container)).contains("小明"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

		// Clearing the in-memory user and running onCreate again acts as a new start, so the user
		// must come from what was saved.
		BaseApplication.getApp().mUser = null;
		BaseApplication.getApp().onCreate();
		MainActivity again = meTab();
		waitFor(() -> texts(again.findViewById(R.id.me_container)).contains("小明"));
		assertEquals("13800000001", BaseApplication.getApp().mUser.getMobile());
	}

	@Test
	public void loginScreenRefusesAWrongPasswordOrPhoneThenPostsTheUser() {
		Seen seen = new Seen();
		EventBus.getDefault().register(seen);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A ten-digit number is refused on the device before any request.
		type(login, R.id.phone_et, "1380000001");
		type(login, R.id.password_et, "123456");
		tap(login, R.id.login_btn);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.phone_et, "13800000001");
		type(login, R.id.password_et, "654321");
		tap(login, R.id.login_btn);
		// A wrong password is refused by the server; the screen stays open and no user is set.
		waitForToast("手机号或密码错误");
		assertFalse(login.isFinishing());
		assertNull(BaseApplication.getApp().mUser);

		type(login, R.id.password_et, "123456");
		tap(login, R.id.login_btn);
		waitFor(login::isFinishing);
		// Seen took the user at the moment of the event, so it was already set then.
		assertEquals("u1001", seen.user.getUserinfoid());
		assertEquals("u1001", SharedUtils.getUser(login).getUserinfoid());
	}

	@Test
	public void registerWithTheSmsCodeAndTheAgreementSignsTheNewUserIn() {
		Seen seen = new Seen();
		EventBus.getDefault().register(seen);
		MainActivity main = meTab();
		waitFor(() -> main.findViewById(R.id.register_btn) != null);
		tap(main, R.id.register_btn);
		RegisterActivity reg = follow(main, RegisterActivity.class);
		type(reg, R.id.phone_et, "13700000007");
		tap(reg, R.id.code_btn);
		TextView codeBtn = (TextView) reg.findViewById(R.id.code_btn);
		// The code button counts down from 60 and stays disabled meanwhile.
		waitFor(() -> "重新发送(60)".equals(codeBtn.getText().toString()));
		assertFalse(codeBtn.isEnabled());
		waitForToast("验证码已发送");
		// The code the server issued is read from its data.
		String code = server.seed.getAsJsonObject("codes").get("13700000007").getAsString();

		type(reg, R.id.code_et, "0000");
		tap(reg, R.id.next_btn);
		waitForToast("验证码错误");
		// The app watches the SMS inbox and copies the code out of the message into the code
		// field.
		sms("【票务】您的验证码是" + code + "，5分钟内有效");
		waitFor(() -> code.equals(((EditText) reg.findViewById(R.id.code_et)).getText().toString()));
		// Advancing the main looper by 61 seconds takes the countdown past 0, which restores the
		// button.
		for (int second = 0; second <= 60; second++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(codeBtn.isEnabled());
		assertEquals("获取验证码", codeBtn.getText().toString());
		tap(reg, R.id.next_btn);
		waitFor(reg::isFinishing);
		PasswordActivity pwd = follow(reg, PasswordActivity.class);
		// Checking the code already logs the new user in, before the password is set.
		assertEquals("u1002", BaseApplication.getApp().mUser.getUserinfoid());
		assertEquals("u1002", seen.user.getUserinfoid());

		type(pwd, R.id.new_et, "654321");
		type(pwd, R.id.repeat_et, "654320");
		tap(pwd, R.id.submit_btn);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.repeat_et, "654321");
		tap(pwd, R.id.submit_btn);
		// Matching passwords are still refused until the agreement box is ticked.
		assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast());
		tap(pwd, R.id.protocol_tv);
		WebView page = (WebView) follow(pwd, ProtocolActivity.class).findViewById(R.id.load_protocol);
		// The agreement is a bundled asset page.
		assertEquals("file:///android_asset/protocol_text.html", shadowOf(page).getLastLoadedUrl());
		((CheckBox) pwd.findViewById(R.id.checkbox)).setChecked(true);
		tap(pwd, R.id.submit_btn);
		waitFor(pwd::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// After registration, the next screen is adding a bank card.
		assertEquals(BankcardAddActivity1.class.getName(), shadowOf(pwd).getNextStartedActivity().getComponent().getClassName());
		// The server stores the new password on the new account.
		assertEquals("654321", user(server, "u1002").get("password").getAsString());
	}

	@Test
	public void forgottenPasswordSetsANewOneAndAsksToLogInAgain() {
		MainActivity main = meTab();
		waitFor(() -> main.findViewById(R.id.forget_tv) != null);
		tap(main, R.id.forget_tv);
		RegisterActivity reg = follow(main, RegisterActivity.class);
		// A number starting with 2 is refused even though it has ten digits.
		type(reg, R.id.phone_et, "2380000000");
		tap(reg, R.id.code_btn);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.phone_et, "13800000001");
		tap(reg, R.id.code_btn);
		waitForToast("验证码已发送");
		type(reg, R.id.code_et, server.seed.getAsJsonObject("codes").get("13800000001").getAsString());
		tap(reg, R.id.next_btn);
		waitFor(reg::isFinishing);
		PasswordActivity pwd = follow(reg, PasswordActivity.class);
		// The reset path hides the agreement.
		assertFalse(pwd.findViewById(R.id.protocol_layout).isShown());
		type(pwd, R.id.new_et, "abcdef");
		type(pwd, R.id.repeat_et, "abcdef");
		tap(pwd, R.id.submit_btn);
		waitFor(pwd::isFinishing);
		assertEquals("设置成功，请重新登录", ShadowToast.getTextOfLatestToast());
		// After a reset the user is logged out and must log in again.
		assertNull(BaseApplication.getApp().mUser);
		assertEquals("abcdef", user(server, "u1001").get("password").getAsString());
	}

	/** An SMS arrives: the inbox holds it and the provider tells its observers. */
	private static void sms(String body) {
		RoboCursor inbox = new RoboCursor();
		// The inbox cursor has a single body column holding the one message.
		inbox.setColumnNames(Collections.singletonList("body"));
		inbox.setResults(new Object[][]{{body}});
		Uri uri = Uri.parse("content://sms/inbox");
		// Queries of the inbox URI now return this cursor.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, inbox);
		// Notifying the URI makes any registered content observer read the inbox.
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(uri, null);
	}
}
