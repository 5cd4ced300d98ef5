/*
 * Drives the in-app web page opened from the home tab's first activity picture. It covers cookies,
 * the title, link handling, the back key, sharing, the cart button and the script bridge
 * registered as goToAndroid. openPage sets the page and web fields, and each test calls it before
 * anything that uses them. Engine events are produced by calling the view's WebViewClient and
 * WebChromeClient directly. Each bridge call is checked through the screen it starts.
 */
package com.nordetix.ticketbay;

import static com.nordetix.ticketbay.AppHarness.follow;
import static com.nordetix.ticketbay.AppHarness.texts;
import static com.nordetix.ticketbay.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.nordetix.ticketbay.cart.CartActivity;
import com.nordetix.ticketbay.draw.DrawActivty;
import com.nordetix.ticketbay.goods.GoodsDetailActivity;
import com.nordetix.ticketbay.goods.GoodsSearchActivity;
import com.nordetix.ticketbay.goods.GoodsSearchActivity2;
import com.nordetix.ticketbay.home.HomeFragment;
import com.nordetix.ticketbay.me.LoginActivity;
import com.nordetix.ticketbay.me.RegisterActivity;
import com.nordetix.ticketbay.more.WebViewActivity;
import com.nordetix.ticketbay.order.OrderAutionPayActivity;
import com.nordetix.ticketbay.order.OrderDetailActivity;
import com.nordetix.ticketbay.wallet.BankcardAddActivity1;
import com.nordetix.ticketbay.wallet.WalletActivity;
import com.umeng.socialize.controller.UMSocialService;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric's WebView runs no script: the tests call the bridge's methods as the page's script would. */
public class WebPageTest extends ServerCase {
	/**
	 * Set by openPage; call and the page checks read them, so each test opens the page first.
	 */
	private WebViewActivity page;
	private WebView web;

	/** The in-app page of the home tab's first activity picture. */
	private void openPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the home content (the newly listed section), so the fragments looked up below
		// exist.
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("最新上架"));
		// The home tab is taken to be the first fragment in the activity's manager.
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
		// The activity pictures live in a child fragment held in act_frame, not among the home
		// fragment's own views.
		home.getChildFragmentManager().findFragmentById(R.id.act_frame).getView().findViewById(R.id.iv1).performClick();
		page = follow(main, WebViewActivity.class);
		web = (WebView) page.findViewById(R.id.webview);
	}

	/** Calls the bridge as page script does, which reaches only the methods marked @JavascriptInterface. */
	private Intent call(Class<?> opens, String method, Object... args) throws Exception {
		// The page reaches the app through the object registered under this name.
		Object bridge = shadowOf(web).getJavascriptInterface("goToAndroid");
		for (Method m : bridge.getClass().getMethods())
			if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
				m.invoke(bridge, args);
				// Each bridge method tested is expected to start one screen; one that starts none
				// leaves next null and the test fails here.
				Intent next = shadowOf(page).getNextStartedActivity();
				assertEquals(opens.getName(), next.getComponent().getClassName());
				return next;
			}
		// Reached when no annotated method has the name, for instance a method Java code can call
		// but page script cannot.
		throw new AssertionError(method + " cannot be called from the page");
	}

	@Test
	public void webPageLoadsWithTheUsersCookiesTitleAndHistory() throws Exception {
		// Logged in before the page loads, so the page's cookies carry the user.
		logIn();
		openPage();
		String url = server.url() + "page/act1.html";
		assertEquals(url, web.getUrl());
		String cookies = CookieManager.getInstance().getCookie(url);
		// The values come from the seeded user; the cookie string is the assert's message, so a
		// failure shows it.
		assertTrue(cookies, cookies.contains("userid=u1001") && cookies.contains("phone=13800000001"));
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "年终狂欢");
		// The title the engine reports becomes the text of the screen's title bar.
		assertEquals("年终狂欢", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());

		// a link tapped; Robolectric's WebView keeps no history, so the loaded pages are entered as the engine does
		shadowOf(web).pushEntryToHistory(url);
		// A link on the same server is loaded in the view itself, so getUrl becomes act2.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "page/act2.html");
		shadowOf(web).pushEntryToHistory(web.getUrl());
		// the back key, handed to the page's key listener as the view does (Robolectric's WebView hands it none)
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
		// Back returns to the previous history entry, act1, instead of closing the screen.
		keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(url, web.getUrl());
		// a link to another site opens in the browser, without the user's cookies
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/a.html");
		// The view keeps act1: the external link goes to another app instead of being loaded here.
		assertEquals(url, web.getUrl());
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://other.example/a.html", browser.getAction() + " " + browser.getDataString());
		// Cookies were set only for the server's address, so the other site gets none.
		assertEquals(null, CookieManager.getInstance().getCookie("http://other.example/a.html"));

		// the page's auction is paid: its callback address is loaded
		Intent pay = call(OrderAutionPayActivity.class, "goAutionPay", "A1", "拍品", "img/a1.png", "12.5", 1, server.url() + "page/paid.html");
		// 30 is the result code handed back, with the callback address in the data; the page
		// answers by loading that address.
		shadowOf(page).receiveResult(pay, 30, new Intent().putExtra("callback", server.url() + "page/paid.html"));
		assertEquals(server.url() + "page/paid.html", web.getUrl());
	}

	@Test
	public void shareSendsThePageAndCartAsksForLoginFirst() {
		openPage();
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "年终狂欢");
		page.findViewById(R.id.shared_btn).performClick();
		// The shared text is the page title, a space, then the page address.
		assertEquals("年终狂欢 " + server.url() + "page/act1.html", UMSocialService.opened);
		page.findViewById(R.id.cart_btn).performClick();
		// With no user logged in, the cart button leads to the login screen.
		follow(page, LoginActivity.class);
		logIn();
		// Once logged in, the same button opens the cart.
		page.findViewById(R.id.cart_btn).performClick();
		assertEquals(CartActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pageBridgeOpensEachScreenWithItsExtras() throws Exception {
		openPage();
		call(LoginActivity.class, "goLogin");
		// The from extra differs per entry: 1 for register, 11 for the me tab, 10 for the main
		// tab.
		assertEquals(1, call(RegisterActivity.class, "goRegister").getIntExtra("from", 0));
		assertEquals(11, call(MainActivity.class, "goMe").getIntExtra("from", 0));
		assertEquals(10, call(MainActivity.class, "goMain").getIntExtra("from", 0));
		Intent category = call(GoodsSearchActivity.class, "goCategory", 2, 1);
		// The extras are joined so one assert checks all three: 2 and 1 land in sortid and areaid
		// in order, and key is present but empty, since a missing one would print null.
		assertEquals("/2/1", category.getStringExtra("key") + "/" + category.getIntExtra("sortid", 0) + "/" + category.getIntExtra("areaid", 0));
		assertEquals("9001", call(DrawActivty.class, "goDraw", "9001").getStringExtra("id"));
		call(CartActivity.class, "goCart");
		assertEquals(101, call(GoodsDetailActivity.class, "goGoods", 101).getIntExtra("id", 0));
		Intent christmas = call(GoodsSearchActivity2.class, "goChristmas", 3, 1);
		assertEquals("/3/1", christmas.getStringExtra("key") + "/" + christmas.getIntExtra("sortid", 0) + "/" + christmas.getIntExtra("areaid", 0));
		Intent pay = call(OrderAutionPayActivity.class, "goAutionPay", "A1", "拍品", "img/a1.png", "12.5", 2, "cb");
		// The price goes in as the string 12.5 and comes back as a double, which prints as 12.5.
		assertEquals("A1 拍品 img/a1.png 12.5 2 cb", pay.getStringExtra("number") + " " + pay.getStringExtra("name") + " "
				+ pay.getStringExtra("image") + " " + pay.getDoubleExtra("price", 0) + " " + pay.getIntExtra("type", 0) + " " + pay.getStringExtra("callback"));
		// a price the page leaves out goes out as 0
		pay = call(OrderAutionPayActivity.class, "goAutionPay", "A1", "拍品", "img/a1.png", null, 2, "cb");
		// A default of -1 tells an absent price apart from one set to 0.
		assertEquals(0.0, pay.getDoubleExtra("price", -1), 0);
		call(BankcardAddActivity1.class, "goBindBankcard");
		call(WalletActivity.class, "goMyWallet");
		assertEquals("O1", call(OrderDetailActivity.class, "goOrderDetail", "O1").getStringExtra("order_number"));
	}
}
