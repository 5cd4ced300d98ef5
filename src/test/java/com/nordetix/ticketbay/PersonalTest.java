/*
 * Tests the me tab of a logged-in user and the screens it opens: its counts, each entry's target,
 * nickname and password changes, avatar upload, logout, the update check and the activity list.
 * centre() logs in, builds MainActivity, switches to the me tab and waits for the user's name;
 * tests then change the user's JSON on the server (me()) or the local ticket caches and check both
 * the screens and that stored data. Screens the centre starts are mostly read from Robolectric's
 * started-activity queue rather than run.
 */
package com.nordetix.ticketbay;

import static com.nordetix.ticketbay.AppHarness.follow;
import static com.nordetix.ticketbay.AppHarness.text;
import static com.nordetix.ticketbay.AppHarness.texts;
import static com.nordetix.ticketbay.AppHarness.type;
import static com.nordetix.ticketbay.AppHarness.waitFor;
import static com.nordetix.ticketbay.AppHarness.waitForToast;
import static com.nordetix.ticketbay.LoginTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordetix.ticketbay.bean.TicketBean;
import com.nordetix.ticketbay.bean.TicketDetailJson;
import com.nordetix.ticketbay.cart.CartActivity;
import com.nordetix.ticketbay.coupon.CouponActivity;
import com.nordetix.ticketbay.draw.MyDrawCodeActivity;
import com.nordetix.ticketbay.me.AddressActivity;
import com.nordetix.ticketbay.me.MyActActivity;
import com.nordetix.ticketbay.me.UpdateNicknameActivity;
import com.nordetix.ticketbay.me.UpdatePwdActivity;
import com.nordetix.ticketbay.more.WebViewActivity;
import com.nordetix.ticketbay.order.OrderAllActivity;
import com.nordetix.ticketbay.order.OrderEvalActivity;
import com.nordetix.ticketbay.order.OrderUnevalActivity;
import com.nordetix.ticketbay.ticket.TicketActivity;
import com.nordetix.ticketbay.wallet.WalletActivity;
import com.nordetix.utils.DbHelper;
import com.nordetix.utils.SharedUtils;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

public class PersonalTest extends ServerCase {
	/**
	 * Kept so a test can pause and resume the main activity after logging out.
	 */
	private ActivityController<MainActivity> controller;

	/** The me tab of a logged-in user, once the centre has its name from the server. */
	private MainActivity centre() {
		logIn();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		tap(main, R.id.tab_me);
		waitFor(() -> "小明".equals(text(main, R.id.name_tv)));
		return main;
	}

	private JsonObject me() {
		return LoginTest.user(server, "u1001");
	}

	/**
	 * Takes the next started intent off the queue and checks its target class; each call moves on
	 * to a later intent.
	 */
	private static Intent next(Activity a, Class<?> type) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static DbHelper db() {
		return DbHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** My tickets and a ticket's detail as the ticket screens cache them. */
	private static void cacheTickets() {
		// Writes one ticket and one ticket detail, both card id 7, into the local database, so a
		// later clear can be told from nothing cached.
		TicketBean ticket = new TicketBean();
		ticket.setCard_id(7);
		db().saveEnableTickets(Collections.singletonList(ticket));
		TicketDetailJson detail = new TicketDetailJson();
		detail.setCard_id(7);
		detail.setJson("{}");
		db().saveTicketJson(detail);
		assertTrue(ticketsCached());
	}

	private static boolean ticketsCached() {
		List<TicketBean> tickets = db().getEnableTickets();
		// True when either cache still holds something, so false means both were emptied.
		return tickets != null && !tickets.isEmpty() || db().getTicketJson(7) != null;
	}

	@Test
	public void centreShowsTheCountsOfTheUserAndOpensEachEntry() {
		JsonObject me = me();
		// Statuses 0, 1 and 2 once each, and status 3 on A4 with two goods, of which the comment
		// added below rates one.
		me.add("orders", JsonParser.parseString("[{order_num:'A1',order_status:0,goods_list:[]},"
				+ "{order_num:'A2',order_status:1,goods_list:[]},{order_num:'A3',order_status:2,goods_list:[]},"
				+ "{order_num:'A4',order_status:3,goods_list:[{goods_name:'新年演唱会'},{goods_name:'长城一日游门票'}]}]"));
		server.seed.getAsJsonArray("goods").get(0).getAsJsonObject().getAsJsonArray("comments").add(JsonParser.parseString(
				"{username:'小明',userid:'u1001',score:5,comment:'好看',order_num:'A4'}"));
		me.add("cart", JsonParser.parseString("[{cart_id:1},{cart_id:2}]"));
		// the seeded tickets: one expired, two valid, one of them made today
		me.getAsJsonArray("tickets").get(1).getAsJsonObject().addProperty("create_date", LocalDate.now() + " 10:00");
		me.addProperty("balance", 88.5);
		me.add("coupons", JsonParser.parseString("[{status:1},{status:1},{status:0}]"));
		MainActivity main = centre();
		waitFor(() -> "4".equals(text(main, R.id.order_count_tv)));
		assertEquals(server.url() + "img/face1.png", BaseApplication.getApp().mUser.getFaceimages_middle());
		int[] ids = {R.id.unpay_count_tv, R.id.unreceive_count_tv, R.id.unevaluate_count_tv, R.id.cart_count_tv,
				R.id.ticket_count_tv, R.id.wallet_count_tv, R.id.evaluate_count_tv, R.id.coupon_count_tv, R.id.activity_count_tv};
		// unpaid 1 (status 0), unreceived 2 (statuses 1 and 2), unevaluated 1 and evaluated 1
		// (A4's two goods, one commented), cart 2, tickets 2 (valid only), balance 88.50, coupons
		// 2 (status 1 only).
		String[] counts = {"1", "2", "1", "2", "2", "￥88.50", "1", "2", "2"};
		for (int i = 0; i < ids.length; i++)
			assertEquals(counts[i], text(main, ids[i]));
		// The new-ticket mark shows because a valid ticket was made today.
		assertTrue(main.findViewById(R.id.ticket_new_iv).isShown());
		assertEquals(2, BaseApplication.getApp().cartCount);

		int[] entries = {R.id.order_ll, R.id.unpay_rl, R.id.unreceive_rl, R.id.cart_rl, R.id.unevaluate_rl, R.id.tickey_ll,
				R.id.wallet_ll, R.id.coupon_ll, R.id.activity_ll, R.id.evaluate_ll, R.id.address_ll, R.id.name_tv, R.id.reset_tv};
		Class<?>[] screens = {OrderAllActivity.class, OrderAllActivity.class, OrderAllActivity.class, CartActivity.class,
				OrderUnevalActivity.class, TicketActivity.class, WalletActivity.class, CouponActivity.class, MyActActivity.class,
				OrderEvalActivity.class, AddressActivity.class, UpdateNicknameActivity.class, UpdatePwdActivity.class};
		// Only the first three entries, the order lists, carry a type: 4 for all, 1 unpaid, 2
		// unreceived; the rest have none, read as 0.
		int[] types = {4, 1, 2};
		for (int i = 0; i < entries.length; i++) {
			tap(main, entries[i]);
			Intent intent = next(main, screens[i]);
			assertEquals(i < types.length ? types[i] : 0, intent.getIntExtra("type", 0));
		}
		tap(main, R.id.wallet_ll);
		// The balance goes to the wallet screen as a string, "88.5" from 88.5.
		assertEquals("88.5", next(main, WalletActivity.class).getStringExtra("balance"));
	}

	@Test
	public void nicknameIsSavedOnTheServerAndShownInTheCentre() {
		MainActivity main = centre();
		tap(main, R.id.name_tv);
		UpdateNicknameActivity nick = follow(main, UpdateNicknameActivity.class);
		type(nick, R.id.et, "明");
		tap(nick, R.id.save_btn);
		// A one-character name is refused before any request, so the toast is there at once
		// without waiting.
		assertEquals("昵称不能少于2个字", ShadowToast.getTextOfLatestToast());
		type(nick, R.id.et, "明明");
		tap(nick, R.id.save_btn);
		waitFor(nick::isFinishing);
		// The finished screen's result is not handed back to the caller by itself here, so the
		// test passes it on; the centre then shows the new name.
		shadowOf(main).receiveResult(nick.getIntent(), shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
		assertEquals("明明", text(main, R.id.name_tv));
		assertEquals("明明", me().get("username").getAsString());
	}

	@Test
	public void avatarIsCroppedUploadedAndSavedAsTheUsersImage() {
		MainActivity main = centre();
		tap(main, R.id.photo_iv);
		// Item 0 of the photo dialog starts an image pick; the picked URI goes on to a crop
		// request, whose bitmap is uploaded.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(picture, crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// The crop's result carries the bitmap in the "data" extra.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitForToast("上传成功");
		assertEquals(server.url() + "upload/1.jpg", me().get("faceimages_middle").getAsString());
		assertEquals(server.url() + "upload/1.jpg", BaseApplication.getApp().mUser.getFaceimages_middle());
	}

	@Test
	public void changingThePasswordNeedsTheOldOneAndLogsOut() {
		// Registered before logging in, so the event posted when the change succeeds is recorded.
		LoginTest.Seen seen = new LoginTest.Seen();
		EventBus.getDefault().register(seen);
		MainActivity main = centre();
		cacheTickets();
		tap(main, R.id.reset_tv);
		UpdatePwdActivity pwd = follow(main, UpdatePwdActivity.class);
		type(pwd, R.id.pwd_et, "111111");
		type(pwd, R.id.new_et, "654321");
		type(pwd, R.id.repeat_et, "654321");
		tap(pwd, R.id.submit_btn);
		// The old password is checked by the server, so its refusal arrives later as a toast.
		waitForToast("原密码错误");
		type(pwd, R.id.pwd_et, "123456");
		type(pwd, R.id.repeat_et, "654320");
		tap(pwd, R.id.submit_btn);
		// The mismatch is caught locally, before any request, so the toast is already there.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.repeat_et, "654321");
		tap(pwd, R.id.submit_btn);
		waitFor(pwd::isFinishing);
		assertEquals("设置成功，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals("654321", me().get("password").getAsString());
		// Success posts an event with no user, clears the stored user and empties both ticket
		// caches.
		assertTrue(seen.posted);
		assertNull(seen.user);
		assertNull(SharedUtils.getUser(main));
		assertFalse(ticketsCached());
		// Pausing and resuming lets the main activity show the logged-out me tab with its login
		// button.
		controller.pause().resume();
		waitFor(() -> main.findViewById(R.id.login_btn) != null);
	}

	@Test
	public void logoutClearsTheUserAndTheTicketCaches() {
		MainActivity main = centre();
		cacheTickets();
		// Logout asks for confirmation; afterwards the me tab loses the name and shows the login
		// button.
		tap(main, R.id.logout_ll);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> BaseApplication.getApp().mUser == null);
		assertNull(SharedUtils.getUser(main));
		assertFalse(ticketsCached());
		waitFor(() -> main.findViewById(R.id.login_btn) != null);
		assertNull(main.findViewById(R.id.name_tv));
	}

	@Test
	public void updateCheckOffersANewerVersionOrSaysUpToDate() {
		MainActivity main = centre();
		tap(main, R.id.action_update_ll);
		waitForToast("已是最新版本");
		// Once the server's versionCode is 2, the next check offers an update titled with its
		// versionName.
		server.seed.getAsJsonObject("version").addProperty("versionCode", 2);
		server.seed.getAsJsonObject("version").addProperty("versionName", "1.1");
		tap(main, R.id.action_update_ll);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the button, which starts an intent for
		// the download URL.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(server.url() + "download/ticketbay.apk", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void myActivitiesOpenTheLotteryCodesOrTheirPage() {
		MainActivity main = centre();
		tap(main, R.id.activity_ll);
		MyActActivity acts = follow(main, MyActActivity.class);
		GridView grid = (GridView) acts.findViewById(R.id.gridview);
		waitFor(() -> texts(grid).contains("新年抽奖\n签到有礼"));
		// The first activity opens the lottery codes, the second a web page with its URL as the
		// "url" extra.
		grid.performItemClick(null, 0, 0);
		next(acts, MyDrawCodeActivity.class);
		grid.performItemClick(null, 1, 1);
		assertEquals(server.url() + "page/sign.html", next(acts, WebViewActivity.class).getStringExtra("url"));
	}
}
