/*
 * Bridges a web page's JavaScript to native screens: most methods build an explicit Intent against
 * the Activity given to the constructor, copy their arguments into extras and start the target.
 * Only goAutionPay starts its screen for a result, with request code REQUEST_AUTION, so the
 * hosting Activity gets that code back in onActivityResult. The class keeps no state besides that
 * Activity, so each navigating call opens a new screen on top of it.
 */
package com.nordetix.script;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.nordetix.ticketbay.MainActivity;
import com.nordetix.ticketbay.cart.CartActivity;
import com.nordetix.ticketbay.draw.DrawActivty;
import com.nordetix.ticketbay.goods.GoodsDetailActivity;
import com.nordetix.ticketbay.goods.GoodsSearchActivity;
import com.nordetix.ticketbay.goods.GoodsSearchActivity2;
import com.nordetix.ticketbay.me.LoginActivity;
import com.nordetix.ticketbay.me.PasswordActivity;
import com.nordetix.ticketbay.me.RegisterActivity;
import com.nordetix.ticketbay.order.OrderAutionPayActivity;
import com.nordetix.ticketbay.order.OrderDetailActivity;
import com.nordetix.ticketbay.wallet.BankcardAddActivity1;
import com.nordetix.ticketbay.wallet.WalletActivity;

public class JavaScriptInterface {
	/**
	 * Request code that goAutionPay passes to startActivityForResult, letting the hosting Activity
	 * recognise the payment screen's reply.
	 */
	public static final int REQUEST_AUTION = 31;
	public static final int RESULT_OK = 30;
	public static final String TAG = JavaScriptInterface.class.getSimpleName();
	/**
	 * Context for every Intent and the Activity that launches it, so goAutionPay's result is
	 * delivered back here.
	 */
	private Activity mActivity;
	public JavaScriptInterface(Activity act) {
		this.mActivity = act;
	}

	/**
	 * Only methods carrying this annotation are callable from page script.
	 */
	@JavascriptInterface
	public void goLogin() {
		Intent intent = new Intent(mActivity, LoginActivity.class);
		mActivity.startActivity(intent);
	}

	@JavascriptInterface
	public void goRegister() {
		Intent intent = new Intent(mActivity, RegisterActivity.class);
		// The register screen receives PasswordActivity.REGISTER under "from", a key the
		// MainActivity calls below fill with plain numbers.
		intent.putExtra("from", PasswordActivity.REGISTER);
		mActivity.startActivity(intent);
	}

	@JavascriptInterface
	public void goMe() {
		Intent intent = new Intent(mActivity, MainActivity.class);
		// goMe and goMain open the same MainActivity and differ only in the "from" value: 11 here,
		// 10 in goMain.
		intent.putExtra("from", 11);
		mActivity.startActivity(intent);
	}

	@JavascriptInterface
	public void goMain() {
		Intent intent = new Intent(mActivity, MainActivity.class);
		intent.putExtra("from", 10);
		mActivity.startActivity(intent);
	}

	@JavascriptInterface
	public void goCategory(int sortid, int areaid) {
		Intent intent = new Intent(mActivity, GoodsSearchActivity.class);
		// The search screen is opened with an empty keyword, so only sortid and areaid select what
		// it shows.
		intent.putExtra("key", "");
		intent.putExtra("sortid", sortid);
		intent.putExtra("areaid", areaid);
		mActivity.startActivity(intent);
	}

	@JavascriptInterface
	public void goDraw(String actId) {
		Intent intent = new Intent(mActivity, DrawActivty.class);
		// The draw id arrives as a String and is passed on as a String extra, unlike goGoods,
		// which passes an int id.
		intent.putExtra("id", actId);
		mActivity.startActivity(intent);
	}
	
	@JavascriptInterface
	public void goAuction() {
	}

	@JavascriptInterface
	public void goCart() {
		Intent intent = new Intent(mActivity, CartActivity.class);
		mActivity.startActivity(intent);
	}

	@JavascriptInterface
	public void goGoods(int id) {
		Intent intent = new Intent(mActivity, GoodsDetailActivity.class);
		intent.putExtra("id", id);
		mActivity.startActivity(intent);
	}

	@JavascriptInterface
	public void goChristmas(int sortid, int areaid) {
		// Same extras as goCategory, but routed to GoodsSearchActivity2.
		Intent intent = new Intent(mActivity, GoodsSearchActivity2.class);
		intent.putExtra("key", "");
		intent.putExtra("sortid", sortid);
		intent.putExtra("areaid", areaid);
		mActivity.startActivity(intent);
	}
	
	@JavascriptInterface
	public void goAutionPay(String orderNum, String goodsName, String image,
			String price,int payType, String callbackUrl) {
		Intent intent = new Intent(mActivity, OrderAutionPayActivity.class);
		intent.putExtra("number", orderNum);
		intent.putExtra("name", goodsName);
		intent.putExtra("image", image);

		// Price arrives as text, and a null or unparseable value leaves amount at 0.0. For
		// example, "12.5" yields 12.5, while "abc" or null yields 0.0 and the screen still opens.
		double amount = 0.0;
		try {
			amount = Double.valueOf(price);
		} catch (NumberFormatException | NullPointerException e) {
			e.printStackTrace();
		}
		intent.putExtra("price", amount);
		intent.putExtra("type", payType);
		intent.putExtra("callback", callbackUrl);
		// Started for a result so the hosting Activity receives the payment outcome with request
		// code 31.
		mActivity.startActivityForResult(intent, REQUEST_AUTION);
	}

	@JavascriptInterface
	public void goBindBankcard() {
		Intent intent = new Intent(mActivity, BankcardAddActivity1.class);
		mActivity.startActivity(intent);
	}

	@JavascriptInterface
	public void goMyWallet() {
		Intent intent = new Intent(mActivity, WalletActivity.class);
		mActivity.startActivity(intent);
	}

	@JavascriptInterface
	public void goOrderDetail(String orderNum) {
		Intent intent = new Intent(mActivity, OrderDetailActivity.class);
		// The key here is "order_number", while goAutionPay passes its order number under
		// "number".
		intent.putExtra("order_number", orderNum);
		mActivity.startActivity(intent);
	}
}
