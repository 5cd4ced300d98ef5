/*
 * Shows a checkout screen for one drawn goods order and pays for it by wallet balance, Alipay,
 * WeChat Pay or an LLPay bank card. The order comes from a sticky OrderCreateEvent. When that
 * event has goods, the screen fills from its first goods item and sends three independent requests
 * for the default address, the wallet balance and the bank card. Submit copies the address and
 * user into the event and posts it to create the order. The returned order number is then
 * dispatched to whichever payment checkbox is ticked. Payment results mostly lead to success(),
 * which opens the success screen and closes this one, or fail(), which only shows a toast.
 */
package com.nordetix.ticketbay.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.alipay.AlipayHelper;
import com.nordetix.ticketbay.bean.AddressBean;
import com.nordetix.ticketbay.bean.BankcardBean;
import com.nordetix.ticketbay.bean.OrderCreateEvent;
import com.nordetix.ticketbay.bean.OrderCreateGoods;
import com.nordetix.ticketbay.llpay.BaseHelper;
import com.nordetix.ticketbay.llpay.LlpayHelper;
import com.nordetix.ticketbay.me.AddressActivity;
import com.nordetix.ticketbay.wallet.BankcardAddActivity1;
import com.nordetix.ticketbay.wxapi.Constants;
import com.nordetix.ticketbay.wxapi.Util;
import com.nordetix.ticketbay.wxapi.WXPayHelper;
import com.nordetix.utils.DecimalTool;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDrawPayActivity extends BaseActivity {

	private TextView tvName, tvPhone, tvAddress;
	private TextView tvGoodsAmount, tvFeight, tvPayAmount, tvGoodsTitle,
			tvGoodsInfo, tvGoodsPrice;
	private ImageView ivGoods;
	private TextView tvWalletPay, tvBalance, tvBankName, tvBankType, tvAmount;
	private TextView tvSubmit;
	private TextView tvAddBankcard;
	private CheckBox cbWallet, cbAlipay, cbWxpay, cbLlpay;
	private ImageView ivBank;
	private LinearLayout layoutChooseAddress, layoutAddress;
	private LinearLayout layoutWallet, layoutAlipay, layoutWxpay, layoutLlpay;
	private ImageButton btnQuestion;
	private TextView wallet_no_money_tip;

	/**
	 * Delivery address used at submit. It is set by whichever arrives last, the address lookup
	 * reply or the picker result, and submit is refused while it is null.
	 */
	private AddressBean mAddress;
	/**
	 * First card from the bank card lookup; callLlpay does nothing while it is null.
	 */
	private BankcardBean bankcard;
	private double balance;

	/**
	 * Number returned by order creation. It is cleared before each submit, so payOrder only
	 * dispatches once a fresh number arrives.
	 */
	private String orderNumber;

	/**
	 * Sticky order shared by display, submit and every payment call, which read its order price
	 * and first goods item from it.
	 */
	private OrderCreateEvent event;

	/**
	 * Shared non-cancelable loading dialog for order creation and wallet payment; each callback
	 * dismisses it only if it is showing.
	 */
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_draw_pay);

		// Registration lets onEventMainThread and onEvent receive WeChat pay responses and bank
		// card events until onDestroy unregisters.
		EventBus.getDefault().register(this);

		initWidget();
		setData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The picker's result replaces the address whenever it carries an address extra;
		// resultCode is not checked.
		if (requestCode == AddressActivity.REQUEST_CHOOSE && data != null && data.hasExtra("address")) {

			mAddress = (AddressBean) data.getSerializableExtra("address");
			refreshAddress();
		}
	}

	private void initWidget() {

		layoutAddress = (LinearLayout) findViewById(R.id.address_layout);

		layoutChooseAddress = (LinearLayout) findViewById(R.id.choose_address_layout);
		layoutChooseAddress.setOnClickListener(mClickListener);

		tvName = (TextView) findViewById(R.id.name_tv);
		tvPhone = (TextView) findViewById(R.id.phone_tv);
		tvAddress = (TextView) findViewById(R.id.address_tv);

		tvGoodsAmount = (TextView) findViewById(R.id.goods_amount_tv);
		tvFeight = (TextView) findViewById(R.id.freight_tv);
		tvPayAmount = (TextView) findViewById(R.id.pay_amount_tv);
		ivGoods = (ImageView) findViewById(R.id.iv);
		tvGoodsTitle = (TextView) findViewById(R.id.goods_name_tv);
		tvGoodsInfo = (TextView) findViewById(R.id.info_tv);
		tvGoodsPrice = (TextView) findViewById(R.id.price_tv);

		layoutWallet = (LinearLayout) findViewById(R.id.wallet_ll);
		layoutWallet.setOnClickListener(mClickListener);
		// The wallet row stays disabled until the balance reply shows enough money to cover the
		// order price.
		layoutWallet.setEnabled(false);

		layoutAlipay = (LinearLayout) findViewById(R.id.alipay_ll);
		layoutAlipay.setOnClickListener(mClickListener);

		layoutWxpay = (LinearLayout) findViewById(R.id.wxpay_ll);
		layoutWxpay.setOnClickListener(mClickListener);

		layoutLlpay = (LinearLayout) findViewById(R.id.llpay_ll);
		layoutLlpay.setOnClickListener(mClickListener);

		cbWallet = (CheckBox) findViewById(R.id.wallet_cb);
		cbAlipay = (CheckBox) findViewById(R.id.alipay_cb);
		cbWxpay = (CheckBox) findViewById(R.id.wxpay_cb);
		cbLlpay = (CheckBox) findViewById(R.id.llpay_cb);

		tvWalletPay = (TextView) findViewById(R.id.wallet_pay_tv);
		tvBalance = (TextView) findViewById(R.id.balance_tv);

		btnQuestion = (ImageButton) findViewById(R.id.question_btn);
		btnQuestion.setOnClickListener(mClickListener);

		ivBank = (ImageView) findViewById(R.id.bank_iv);
		tvBankName = (TextView) findViewById(R.id.bank_name_tv);
		tvBankType = (TextView) findViewById(R.id.bank_type_tv);

		tvAddBankcard = (TextView) findViewById(R.id.add_bankcard_tv);
		tvAddBankcard.setOnClickListener(mClickListener);

		tvAmount = (TextView) findViewById(R.id.amount_tv);
		tvSubmit = (TextView) findViewById(R.id.submit_tv);
		tvSubmit.setOnClickListener(mClickListener);
		wallet_no_money_tip = (TextView) findViewById(R.id.wallet_no_money_tip);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.loading));
		pDialog.setCancelable(false);
	}

	private void setData() {

		event = EventBus.getDefault().getStickyEvent(OrderCreateEvent.class);

		// Without a sticky event or with an empty goods list, nothing is filled in and no request
		// is sent, so the views keep their layout defaults.
		if (event != null && !MyTextUtils.isEmpty(event.getGoods_list())) {

			// The goods amount shows the real price, while both pay amounts show the order price.
			tvGoodsAmount.setText("￥"
					+ DecimalTool.round(event.getReal_price()));
			tvPayAmount.setText("￥"
					+ DecimalTool.round(event.getOrder_price()));
			tvAmount.setText("￥" + DecimalTool.round(event.getOrder_price()));

			// Only the first goods item is shown, and its name is also what the payment calls
			// send.
			OrderCreateGoods goods = event.getGoods_list().get(0);

			tvGoodsTitle.setText(goods.getGoods_name());
			tvGoodsInfo.setText(getString(R.string.draw_spec,
					goods.getGoods_spec_name()));
			tvGoodsPrice.setText("￥"
					+ DecimalTool.round(goods.getGoods_price()));

			ImageLoader.getInstance().displayImage(goods.getGoods_url(), ivGoods, BaseApplication.getApp().options);

			// The three requests are independent and their replies may land in any order.
			getAddress(BaseApplication.getApp().mUser.getUserinfoid());
			getBalance(BaseApplication.getApp().mUser.getUserinfoid());
			getBankcard(BaseApplication.getApp().mUser.getUserinfoid());
		}
	}

	private void refreshAddress() {

		if (mAddress != null) {
			tvName.setText(mAddress.getPost_real_name());
			tvPhone.setText(mAddress.getPost_mobile());
			// The parts are joined with no separators, in the same form that submit sends as the
			// order address.
			String address = mAddress.getProvince() + mAddress.getCity()
					+ mAddress.getArea() + mAddress.getPost_address();
			tvAddress.setText(address);
		}
	}

	private void getAddress(String userid) {

		String message = JsonUtils.getAddressMsg(this, userid, 1);

		HttpHelper.start(this, message, false, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {

				// A TypeToken keeps the generic element type so the JSON array parses into
				// AddressBean objects.
				Type type = new TypeToken<LinkedList<AddressBean>>() {
				}.getType();
				List<AddressBean> list = ParseJsonUtils.parseJsonArray(data,
						type);

				if (!MyTextUtils.isEmpty(list)) {

					// A non-empty reply overwrites mAddress even if the user has already picked an
					// address, because it is assigned whenever the reply lands.
					mAddress = list.get(0);
					refreshAddress();
				}
			}

			// A failure is ignored; the address stays null and submit asks the user to add one.
			@Override
			public void onFail(String error) {

			}
		});
	}

	private void getBalance(String userid) {

		String message = JsonUtils.getBalanceMsg(this, userid);

		HttpHelper.start(this, message, false, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {

				JSONObject jObject;
				try {
					jObject = new JSONObject(data);

					balance = jObject.getDouble("money");

					tvBalance.setText("￥" + DecimalTool.round(balance));

					// Equality counts as enough. Example: a balance of 50.00 against a price of
					// 49.90 enables and preselects the wallet; a balance of 10.00 preselects
					// Alipay and shows the low-balance tip.
					if (balance >= event.getOrder_price()) {
						tvWalletPay.setTextColor(getResources().getColor(
								R.color.common_text_color_black_6));
						tvBalance.setTextColor(getResources().getColor(
								R.color.main_red));
						layoutWallet.setEnabled(true);
						checkPay(cbWallet);
						wallet_no_money_tip.setVisibility(View.GONE);
					} else {

						tvWalletPay.setTextColor(getResources().getColor(
								R.color.common_text_color_black_9));
						tvBalance.setTextColor(getResources().getColor(
								R.color.common_text_color_black_9));
						checkPay(cbAlipay);
						wallet_no_money_tip.setVisibility(View.VISIBLE);

					}

				} catch (JSONException e) {

				}
			}

			@Override
			public void onFail(String error) {

			}
		});
	}

	private void getBankcard(String userid) {

		String message = JsonUtils.getBankcardMsg(this, userid);

		HttpHelper.start(this, message, false, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {

				try {
					Type type = new TypeToken<LinkedList<BankcardBean>>() {
					}.getType();
					List<BankcardBean> list = ParseJsonUtils.parseJsonArray(
							data, type);

					// Only the first card is used. Finding one reveals the LLPay row and hides the
					// add-card link, while an empty list leaves both as they were.
					if (!MyTextUtils.isEmpty(list)) {
						bankcard = list.get(0);
						layoutLlpay.setVisibility(View.VISIBLE);
						tvAddBankcard.setVisibility(View.GONE);
						tvBankName.setText(getString(R.string.bank_name,
								bankcard.getBankName(),
								bankcard.getBankCardEndFour()));
						// Attribute 2 shows the deposit-card label, 3 the credit-card label, and
						// any other value clears the text.
						switch (bankcard.getAttr()) {
						case 2:
							tvBankType.setText(R.string.deposit_card);
							break;
						case 3:
							tvBankType.setText(R.string.credit_card);
							break;
						default:
							tvBankType.setText("");
							break;
						}

						ImageLoader.getInstance().displayImage(
								bankcard.getBankImg(), ivBank,
								BaseApplication.getApp().options);

					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onFail(String error) {

			}
		});
	}

	/**
	 * Works like a radio group: it ticks only cb and unticks the other three, so selections made
	 * through here leave exactly one box ticked.
	 */
	private void checkPay(CheckBox cb) {

		cbWallet.setChecked(cbWallet == cb);
		cbAlipay.setChecked(cbAlipay == cb);
		cbWxpay.setChecked(cbWxpay == cb);
		cbLlpay.setChecked(cbLlpay == cb);
	}

	/**
	 * Returns the id of the first ticked box, checked in the order wallet, Alipay, WeChat, LLPay,
	 * or -1 when none is ticked; submit refuses -1.
	 */
	private int getCheckPayId() {

		return cbWallet.isChecked() ? cbWallet.getId()
				: cbAlipay.isChecked() ? cbAlipay.getId()
						: cbWxpay.isChecked() ? cbWxpay.getId()
								: cbLlpay.isChecked() ? cbLlpay.getId() : -1;
	}

	private void showQuestionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.wallet_intro);
		builder.show();
	}

	private void createOrder(OrderCreateEvent order, int checkid) {
		
		// An id outside the four cases leaves pay_way empty in the request.
		String pay_way = "";
		switch(checkid){
		case R.id.wallet_cb:
			pay_way = "TBMONEY";
			break;
		case R.id.alipay_cb:
			pay_way = "ZFBAPP";
			break;
		case R.id.wxpay_cb:
			pay_way = "WXAPP";
			break;
		case R.id.llpay_cb:
			pay_way = "LLAPP";
			break;
		}
		

		// The activity_id extra from the launching intent is sent along with the order.
		String message = JsonUtils.getOrderCreateMsg(this, order,
				getIntent().getStringExtra("activity_id"), pay_way);

		HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {

				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}

				try {
					JSONObject jObject = new JSONObject(data);

					// A reply without order_number throws here and falls to the submit-failed
					// toast.
					orderNumber = jObject.getString("order_number");

					// The dialog is already dismissed, so the wallet path can show it again for
					// its own request.
					payOrder();

				} catch (Exception e) {
					Toast.makeText(OrderDrawPayActivity.this,
							R.string.order_submit_fail, Toast.LENGTH_SHORT)
							.show();
				}
			}

			// Failure only dismisses the dialog; no toast is shown from here.
			@Override
			public void onFail(String error) {

				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		});

	}

	/**
	 * Passes the order number and first goods name to the success screen, and finish removes this
	 * screen from the back stack.
	 */
	private void success() {

		Intent intent = new Intent(OrderDrawPayActivity.this,
				OrderDrawSuccessActivity.class);
		intent.putExtra("ordernum", orderNumber);
		intent.putExtra("goodsname", event.getGoods_list().get(0)
				.getGoods_name());
		startActivity(intent);
		finish();
	}

	/**
	 * Only a toast; the screen stays, and pressing submit again creates a new order because submit
	 * clears orderNumber.
	 */
	private void fail() {

		Toast.makeText(OrderDrawPayActivity.this, R.string.pay_fail,
				Toast.LENGTH_SHORT).show();
	}

	private void callAlipay() {

		String number = orderNumber;
		String name = event.getGoods_list().get(0).getGoods_name();
		String type = event.getGoods_list().get(0).getGoods_spec_name();
		String amount = DecimalTool.round(event.getOrder_price());

		AlipayHelper
				.alipay(this,
						number,
						name,
						type,
						amount,
						"http://pay.payhost.example/PaymentService/appCallback.action",
						new AlipayHelper.AlipayListener() {

							@Override
							public void result(int code, String msg) {
								Toast.makeText(OrderDrawPayActivity.this, msg,
										Toast.LENGTH_SHORT).show();
								// The provider's message is shown in both cases; only code 1
								// counts as paid.
								if (code == 1) {
									success();
								} else {
									fail();
								}
							}
						});
	}

	private void callWxpay() {

		// A new task is built per call because an AsyncTask instance can be executed only once.
		GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
		getPrepayId.execute();
	}

	private class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String, String>> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(OrderDrawPayActivity.this);
			dialog.setMessage(getString(R.string.getting_prepayid));
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// Only result_code SUCCESS launches WeChat with the prepay id; the final outcome then
			// comes back as a BaseResp event.
			if ("SUCCESS".equals(result.get("result_code"))) {
				String prepayId = result.get("prepay_id");
				WXPayHelper.wxpay(OrderDrawPayActivity.this, prepayId);
			} else {
				String errDes = result.get("err_code_des");
				// A reply without its reason (or no reply) says the payment failed.
				Toast.makeText(OrderDrawPayActivity.this, errDes != null ? errDes : getString(R.string.pay_fail),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {
			String url = String.format(Constants.UNIFIED_ORDER_URL);
			String number = orderNumber;
			String name = event.getGoods_list().get(0).getGoods_name();
			double amount = event.getOrder_price();
			// Converts to whole cents with rounding before the cast. Example: 49.9 × 100 gives
			// 4989.999…, which rounds to 4990.
			int amountOfCent = (int) Math.round(amount * 100);
			String entity = WXPayHelper.getXmlString(OrderDrawPayActivity.this,
					name, number, amountOfCent,
					"http://pay.payhost.example/PaymentService/appCallback.action");
			byte[] buf = Util.httpPost(url, entity);

			// The response bytes are decoded with the platform default charset.
			String content = new String(buf);
			return WXPayHelper.decodeXml(content);
		}
	}

	/**
	 * EventBus delivers this on the main thread. Other response types are ignored, and errCode 0
	 * means paid.
	 */
	public void onEventMainThread(BaseResp resp) {
		// 5 is the WeChat pay response type
		if (resp.getType() == 5) {
			if (resp.errCode == 0) {
				success();
			} else {
				fail();
			}
		}
	}

	/**
	 * A bank card event, such as one raised after a card change, reloads the card. The balance is
	 * only reloaded when an order is present, since its reply compares against the order price.
	 */
	public void onEvent(BankcardBean bankcard) {
		getBankcard(BaseApplication.getApp().mUser.getUserinfoid());
		if (event != null) {
			getBalance(BaseApplication.getApp().mUser.getUserinfoid());
		}
	}

	private void callLlpay() {

		// Without a bank card this does nothing.
		if (bankcard != null) {
			String userid = BaseApplication.getApp().mUser.getUserinfoid();
			String indentity = bankcard.getIdCard();
			String name = bankcard.getUserName();
			String price = DecimalTool.round(event.getOrder_price());
			String agreeno = bankcard.getAgreNum();
			String order_num = orderNumber;
			String goods_name = event.getGoods_list().get(0).getGoods_name();

			// The result is posted back to mHanlder, which decides between success and failure.
			LlpayHelper
					.pay(this,
							mHanlder,
							userid,
							indentity,
							name,
							price,
							"",
							agreeno,
							order_num,
							goods_name,
							"http://pay.payhost.example/PaymentService/appCallback.action");
		}
	}

	private void callWalletPay() {

		// Shown here and dismissed in both callbacks.
		pDialog.show();

		String userid = BaseApplication.getApp().mUser.getUserinfoid();
		String number = orderNumber;
		double amount = event.getOrder_price();

		String message = JsonUtils.getWalletPayMsg(this, userid, number, amount);

		HttpHelper.start(this, message, false, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {

				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}

				// Any successful reply counts as paid; its content is not inspected.
				success();
			}

			@Override
			public void onFail(String error) {

				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}

				fail();
			}
		});
	}

	private void payOrder() {

		// An empty order number or an unticked selection leaves the switch without a matching
		// case, so nothing is paid.
		if (!MyTextUtils.isEmpty(orderNumber)) {
			switch (getCheckPayId()) {

			case R.id.wallet_cb:
				callWalletPay();
				break;

			case R.id.alipay_cb:
				callAlipay();
				break;

			case R.id.wxpay_cb:
				callWxpay();
				break;

			case R.id.llpay_cb:
				callLlpay();
				break;
			}
		}
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs on the UI thread that
	 * LLPay results are posted to.
	 */
	private Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Only message what 1 is handled; other messages are dropped.
			case 1: {
				String strRet = (String) msg.obj;
				JSONObject objContent = BaseHelper.string2JSON(strRet);
				String retCode = objContent.optString("ret_code");
				// Codes are checked in order: 0000 leads to success, 2008 with a PROCESSING result
				// closes the screen without the success page, 2008 with any other result does
				// nothing, and every other code leads to fail.
				if ("0000".equals(retCode)) {
					// 支付成功
					success();
				} else if ("2008".equals(retCode)) {
					String resulPay = objContent.optString("result_pay");
					if ("PROCESSING".equalsIgnoreCase(resulPay)) {
						Toast.makeText(OrderDrawPayActivity.this, resulPay,
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {
					fail();
				}
			}
				break;
			}
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// Submit checks the address first, then the pay method, fills the order, shows the
			// dialog and creates the order.
			case R.id.submit_tv:

				if (mAddress == null) {
					Toast.makeText(OrderDrawPayActivity.this,
							R.string.please_add_address, Toast.LENGTH_SHORT)
							.show();
					return;
				}

				if (getCheckPayId() == -1) {
					Toast.makeText(OrderDrawPayActivity.this,
							R.string.please_pay_way, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				
				// Clearing the number keeps a number from an earlier attempt from being paid if
				// creation fails.
				orderNumber = null;
				
				// Submit details are written into the shared sticky event, which is the object
				// sent to order creation.
				event.setPost_way(1);
				event.setOrder_people(mAddress.getPost_real_name());
				event.setOrder_phone(mAddress.getPost_mobile());
				String address = mAddress.getProvince()
						+ mAddress.getCity() + mAddress.getArea()
						+ mAddress.getPost_address();
				event.setOrder_addr(address);
				event.setUser_id(BaseApplication.getApp().mUser.getUserinfoid());
				event.setUser_phone(BaseApplication.getApp().mUser.getMobile());
				event.setChannel(6);
				event.setBusiness_type(7);
				event.setOpertype(1);
				
				pDialog.show();
				
				// The selected checkbox id decides the pay_way sent with the order, and payOrder
				// later re-reads the selection.
				createOrder(event, getCheckPayId());

				break;

			case R.id.choose_address_layout:

				Intent intent = new Intent(OrderDrawPayActivity.this,
						AddressActivity.class);
				// The chosen address comes back through onActivityResult.
				startActivityForResult(intent, AddressActivity.REQUEST_CHOOSE);
				break;

			case R.id.wallet_ll:
				checkPay(cbWallet);
				break;

			case R.id.question_btn:
				showQuestionDialog();
				break;

			case R.id.alipay_ll:
				checkPay(cbAlipay);
				break;

			case R.id.wxpay_ll:
				checkPay(cbWxpay);
				break;

			case R.id.llpay_ll:
				checkPay(cbLlpay);
				break;

			case R.id.add_bankcard_tv:

				Intent bankcardIntent = new Intent(OrderDrawPayActivity.this, BankcardAddActivity1.class);
				// No result is awaited here; onEvent(BankcardBean) is what reloads the card.
				startActivity(bankcardIntent);
				break;
			}
		}
	};

}
