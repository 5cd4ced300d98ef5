/*
 * Shows a pending order, takes a payment way from the user and then pays for the order or cancels
 * it. onCreate builds the views and shows the shared progress dialog, then fetches the order and
 * the user's bank card at the same time. A parsed order fills the screen through setData, which
 * then fetches the wallet balance and picks the default way. Paying first posts the chosen way to
 * the server; only when that succeeds does the matching call* method start the real payment. Each
 * payment result, whether from a callback, the Handler or an EventBus event, ends in success() or
 * fail().
 */
package com.nordetix.ticketbay.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.nordetix.ticketbay.MainActivity;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.OrderGoodsAdapter;
import com.nordetix.ticketbay.alipay.AlipayHelper;
import com.nordetix.ticketbay.bean.BankcardBean;
import com.nordetix.ticketbay.bean.OrderGoods;
import com.nordetix.ticketbay.bean.OrderPay;
import com.nordetix.ticketbay.llpay.BaseHelper;
import com.nordetix.ticketbay.llpay.LlpayHelper;
import com.nordetix.ticketbay.wallet.BankcardAddActivity1;
import com.nordetix.ticketbay.wxapi.Constants;
import com.nordetix.ticketbay.wxapi.Util;
import com.nordetix.ticketbay.wxapi.WXPayHelper;
import com.nordetix.utils.DecimalTool;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;
import com.nordetix.widget.UnrollListView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered on EventBus for its whole life so bank card changes and payment responses reach
 * onEvent and onEventMainThread.
 */
public class OrderPayActivity extends BaseActivity {
	/**
	 * Way codes sent to the server by submitPayInfo and compared in its callback to choose the
	 * call* method; they must match what the server expects.
	 */
	public static final String WAY_ALIPAY = "ZFBAPP";
	public static final String WAY_WXPAY = "WXAPP";
	public static final String WAY_LLPAY = "LLAPP";
	public static final String WAY_WALLETPAY = "TBMONEY";
	private LinearLayout layoutAddress;
	private TextView tvName;
	private TextView tvPhone;
	private TextView tvAddress;
	private TextView tvNumber;
	private TextView tvGoodsPrice;
	private TextView tvDiscount;
	private TextView tvFreight;
	private TextView tvRealPrice;
	private TextView tvAmount;
	private TextView tvCancel;
	private TextView tvPay;
	private ImageView ivBank;
	private TextView tvBankName;
	private TextView tvBankType;
	private TextView tvAddBankcard;
	private LinearLayout layoutWallet;
	private LinearLayout layoutAlipay;
	private LinearLayout layoutWxpay;
	private LinearLayout layoutLlpay;
	private UnrollListView listView;
	private OrderGoodsAdapter adapter;
	/**
	 * Backing list owned by adapter; it is filled once in setData and never cleared, so a second
	 * setData would list the goods twice.
	 */
	private List<OrderGoods> mData = new ArrayList<OrderGoods>();
	/**
	 * Null until getOrder parses the reply; most handlers check it, along with a non-empty goods
	 * list, before using it.
	 */
	private OrderPay order;
	/**
	 * One dialog shared by the loading, cancel and pay requests; each callback dismisses it only
	 * if it is showing, so overlapping requests do not fail on dismiss.
	 */
	private ProgressDialog pDialog;
	/**
	 * First card returned by getBankcard; callLlpay does nothing while it is null.
	 */
	private BankcardBean bankcard;
	private CheckBox cbWallet;
	private CheckBox cbAlipay;
	private CheckBox cbWxpay;
	private CheckBox cbLlpay;
	private TextView tvWalletPay;
	private TextView tvBalance;
	private TextView wallet_no_money_tip;
	private ImageButton btnQuestion;
	/**
	 * Last fetched wallet balance, compared with the order price in getBalance.
	 */
	private double balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);
		// Must be unregistered in onDestroy, otherwise EventBus keeps this activity alive and
		// keeps calling it.
		EventBus.getDefault().register(this);

		initWidget();

		String order_number = getIntent().getStringExtra("order_number");
		getOrder(order_number);
		// Runs alongside getOrder, so the card row may fill in before or after the order.
		getBankcard(BaseApplication.getApp().mUser.getUserinfoid());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * One listener shared by every clickable view, dispatched on the view id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_bankcard_tv:
				Intent bankcardIntent = new Intent(OrderPayActivity.this,
						BankcardAddActivity1.class);
				startActivity(bankcardIntent);
				break;
			case R.id.llpay_ll:
				checkPay(cbLlpay);
				break;
			case R.id.wxpay_ll:
				checkPay(cbWxpay);
				break;
			case R.id.alipay_ll:
				checkPay(cbAlipay);
				break;
			case R.id.question_btn:
				showQuestionDialog();
				break;
			case R.id.wallet_ll:
				checkPay(cbWallet);
				break;
			case R.id.pay_tv:
				// Paying needs a loaded order with goods; otherwise the user sees disable_order
				// and nothing is sent.
				if (order != null
						&& !MyTextUtils.isEmpty(order.getGoods_list())) {
					String number = order.getOrder_number();
					double amount = order.getOrder_price();
					// getCheckPayId returns at most one id because checkPay keeps the boxes
					// exclusive; -1 means none is checked and falls through to the please_pay_way
					// toast.
					if (getCheckPayId() == R.id.alipay_cb) {
						pDialog.show();
						submitPayInfo(WAY_ALIPAY, number, amount);
					} else if (getCheckPayId() == R.id.wxpay_cb) {
						pDialog.show();
						submitPayInfo(WAY_WXPAY, number, amount);
					} else if (getCheckPayId() == R.id.llpay_cb) {
						pDialog.show();
						submitPayInfo(WAY_LLPAY, number, amount);
					} else if (getCheckPayId() == R.id.wallet_cb) {
						pDialog.show();
						submitPayInfo(WAY_WALLETPAY, number, amount);
					} else {
						Toast.makeText(OrderPayActivity.this,
								R.string.please_pay_way, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(OrderPayActivity.this,
							R.string.disable_order, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.cancel_tv:
				// Without a loaded order the cancel tap is silently ignored.
				if (order != null
						&& !MyTextUtils.isEmpty(order.getGoods_list())) {
					showCancelDialog();
				}
				break;
			default:
				break;
			}
		}
	};

	private void initWidget() {
		layoutAddress = (LinearLayout) findViewById(R.id.address_layout);
		tvName = (TextView) findViewById(R.id.name_tv);
		tvPhone = (TextView) findViewById(R.id.phone_tv);
		tvAddress = (TextView) findViewById(R.id.address_tv);
		// Hides the row arrow in the address block; the address here only displays and cannot be
		// changed.
		findViewById(R.id.row_iv).setVisibility(View.GONE);
		tvNumber = (TextView) findViewById(R.id.number_tv);
		tvGoodsPrice = (TextView) findViewById(R.id.goods_price_tv);
		tvDiscount = (TextView) findViewById(R.id.discount_price_tv);
		tvFreight = (TextView) findViewById(R.id.freight_tv);
		tvRealPrice = (TextView) findViewById(R.id.real_price_tv);
		tvAmount = (TextView) findViewById(R.id.amount_tv);
		tvCancel = (TextView) findViewById(R.id.cancel_tv);
		tvCancel.setOnClickListener(mClickListener);
		tvPay = (TextView) findViewById(R.id.pay_tv);
		tvPay.setOnClickListener(mClickListener);
		layoutWallet = (LinearLayout) findViewById(R.id.wallet_ll);
		layoutWallet.setOnClickListener(mClickListener);
		// The wallet row starts disabled so its click listener does not fire; getBalance enables
		// it only when the balance covers the price.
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
		wallet_no_money_tip = (TextView) findViewById(R.id.wallet_no_money_tip);
		listView = (UnrollListView) findViewById(R.id.listview);
		adapter = new OrderGoodsAdapter(this, mData);
		listView.setAdapter(adapter);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.loading));
		pDialog.setCancelable(false);
		// Shown here and dismissed by getOrder's callback, so the screen stays blocked until the
		// order request ends.
		pDialog.show();
	}

	private void setData() {
		// Runs only after getOrder's reply; the balance fetch is placed here because getBalance
		// reads order's price.
		if (order != null && !MyTextUtils.isEmpty(order.getGoods_list())) {
			mData.addAll(order.getGoods_list());
			adapter.notifyDataSetChanged();

			tvNumber.setText(order.getOrder_number());
			tvGoodsPrice.setText("￥" + DecimalTool.round(order.getReal_price()));
			tvDiscount.setText("-￥" + DecimalTool.round(order.getDis_price()));
			tvFreight.setText("￥" + DecimalTool.round(order.getFreight()));
			// Payable sum computed with DecimalTool as goods price minus discount plus freight,
			// e.g. 100 - 10 + 8 = 98; it is shown next to the server's own order_price in
			// tvAmount.
			tvRealPrice.setText("￥"
					+ DecimalTool.round(DecimalTool.addition(DecimalTool
							.subtract(order.getReal_price(),
									order.getDis_price()), order.getFreight())));
			tvAmount.setText("￥" + DecimalTool.round(order.getOrder_price()));

			// 是否有地址,设置地址信息
			if (!MyTextUtils.isEmpty(order.getAddress())) {
				layoutAddress.setVisibility(View.VISIBLE);
				tvName.setText(order.getAddress_username());
				tvPhone.setText(order.getAddress_phone());
				tvAddress.setText(order.getAddress());
			}
			// Balance is fetched only once the order exists, since the comparison in getBalance
			// needs it.
			getBalance(BaseApplication.getApp().mUser.getUserinfoid());
		}
	}

	private void getOrder(String order_number) {
		String message = JsonUtils.getOrderPayMsg(this, order_number);
		HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				try {
					// A parse failure is swallowed, leaving order null and the screen empty; the
					// later pay and cancel taps then report or ignore it.
					order = ParseJsonUtils.parseJsonObject(OrderPay.class,
							data);
					setData();
				} catch (Exception e) {
				}
			}

			@Override
			public void onFail(String error) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		});
	}

	private void cancelOrder(String userid, String order_number) {
		String message = JsonUtils.getOrderCancelMsg(this, userid, order_number);
		HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				Toast.makeText(OrderPayActivity.this,
						R.string.order_already_cancel, Toast.LENGTH_SHORT)
						.show();
				// Callers that passed pay_detail_tag 1 receive result code 2, the same code
				// success() sets, so they can refresh.
				if (getIntent().getIntExtra("pay_detail_tag", 0) == 1) {
					setResult(2);
				}
				finish();
			}

			@Override
			public void onFail(String error) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Registers the chosen way and amount with the server first; payWay is final so the callback
	 * can read it to start the matching payment.
	 */
	private void submitPayInfo(final String payWay, String order_number,
			double amount) {
		String message = JsonUtils.getPaymentMsg(this, payWay, order_number,
				amount);
		HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				try {
					if (WAY_ALIPAY.equals(payWay)) {
						callAlipay();
					} else if (WAY_WXPAY.equals(payWay)) {
						callWxpay();
					} else if (WAY_LLPAY.equals(payWay)) {
						callLlpay();
					} else if (WAY_WALLETPAY.equals(payWay)) {
						callWalletPay();
					}
				} catch (Exception e) {
					Toast.makeText(OrderPayActivity.this, R.string.network_fail,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFail(String error) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		});
	}

	private void callAlipay() {
		String number = order.getOrder_number();
		// The first goods item supplies the name and spec passed to the payment helper, even for
		// orders with several items.
		String name = order.getGoods_list().get(0).getGoods_name();
		String type = order.getGoods_list().get(0).getGoods_spec_name();
		String amount = DecimalTool.round(order.getOrder_price());
		AlipayHelper.alipay(this, number, name, type, amount,
				"http://pay.example/payment/appCallback.action",
				new AlipayHelper.AlipayListener() {

					@Override
					public void result(int code, String msg) {
						Toast.makeText(OrderPayActivity.this, msg,
								Toast.LENGTH_SHORT).show();
						// Only code 1 counts as paid; every other code shows the helper's message
						// and then fail().
						if (code == 1) {
							success();
						} else {
							fail();
						}
					}
				});
	}

	private void callWxpay() {
		GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
		getPrepayId.execute();
	}

	/**
	 * Fetches a prepay id on a worker thread and hands it to WXPayHelper on the UI thread; it
	 * reads order, so it runs only after the order loaded.
	 */
	private class GetPrepayIdTask extends
			AsyncTask<Void, Void, Map<String, String>> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(OrderPayActivity.this);
			dialog.setMessage(getString(R.string.getting_prepayid));
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The reply map's result_code must be SUCCESS to continue; any other value shows
			// err_code_des.
			if ("SUCCESS".equals(result.get("result_code"))) {
				String prepayId = result.get("prepay_id");
				WXPayHelper.wxpay(OrderPayActivity.this, prepayId);
			} else {
				String errDes = result.get("err_code_des");
				// A reply without its reason (or no reply) says the payment failed.
				Toast.makeText(OrderPayActivity.this, errDes != null ? errDes : getString(R.string.pay_fail),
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
			String number = order.getOrder_number();
			String name = order.getGoods_list().get(0).getGoods_name();
			double amount = order.getOrder_price();
			// Amount is sent in cents and rounded rather than cast: 19.9 * 100 is
			// 1989.9999999999998, which Math.round makes 1990 while an int cast would give 1989.
			int amountOfCent = (int) Math.round(amount * 100);
			String entity = WXPayHelper.getXmlString(OrderPayActivity.this,
					name, number, amountOfCent,
					"http://pay.example/payment/appCallback.action");
			byte[] buf = Util.httpPost(url, entity);
			// Decodes the reply bytes with the platform default charset before XML parsing.
			String content = new String(buf);
			return WXPayHelper.decodeXml(content);
		}
	}

	private void showCancelDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dialog_title);
		dialog.setMessage(R.string.ask_cancel_order);
		dialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Shows the shared dialog, which cancelOrder's callback dismisses whether
						// the request succeeds or fails.
						pDialog.show();
						cancelOrder(BaseApplication.getApp().mUser
								.getUserinfoid(), order.getOrder_number());
					}
				});
		dialog.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.show();
	}

	private void callLlpay() {
		// Needs a bank card from getBankcard; the card's id number, holder name and agreement
		// number go to LlpayHelper, which reports back through mHanlder.
		if (bankcard != null) {
			String userid = BaseApplication.getApp().mUser.getUserinfoid();
			String indentity = bankcard.getIdCard();
			String name = bankcard.getUserName();
			String price = DecimalTool.round(order.getOrder_price());
			String agreeno = bankcard.getAgreNum();
			String order_num = order.getOrder_number();
			String goods_name = order.getGoods_list().get(0).getGoods_name();

			// Goods type 1 also passes the delivery province, city and phone; any other type uses
			// the shorter call.
			if (order.getOrder_goods_type() == 1) {
				String province_no = order.getPost_province_code();
				String city_no = order.getPost_city_code();
				String phone = order.getAddress_phone();
				LlpayHelper.pay(OrderPayActivity.this, mHanlder, userid,
						indentity, name, price, "", agreeno, order_num,
						goods_name,
						"http://pay.example/payment/appCallback.action",
						province_no, city_no, phone);
			} else {
				LlpayHelper.pay(OrderPayActivity.this, mHanlder, userid,
						indentity, name, price, "", agreeno, order_num,
						goods_name,
						"http://pay.example/payment/appCallback.action");
			}
		}
	}

	private void callWalletPay() {
		// The dialog that submitPayInfo's callback just dismissed is shown again for the wallet
		// request.
		pDialog.show();
		String userid = BaseApplication.getApp().mUser.getUserinfoid();
		String number = order.getOrder_number();
		double amount = order.getOrder_price();
		String message = JsonUtils.getWalletPayMsg(this, userid, number, amount);
		// Any successful reply counts as paid, and the reply data is not read.
		HttpHelper.start(this, message, false, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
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

	/**
	 * Receives LlpayHelper results; only what == 1 is handled, with msg.obj carrying a JSON
	 * string.
	 */
	private Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result;
			switch (msg.what) {

			case 1:
				result = (String) msg.obj;
				JSONObject objContent = BaseHelper.string2JSON(result);
				String retCode = objContent.optString("ret_code");
				// ret_code "0000" leads to success(); "2008" leads on only when result_pay is
				// PROCESSING, which shows that text and closes without success(); any other
				// ret_code calls fail().
				if ("0000".equals(retCode)) {
					success();
				} else if ("2008".equals(retCode)) {
					String resulPay = objContent.optString("result_pay");
					if ("PROCESSING".equalsIgnoreCase(resulPay)) {
						Toast.makeText(OrderPayActivity.this, resulPay,
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {
					fail();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * greenrobot EventBus calls this on the main thread because of its name, so UI work and
	 * finish() inside success() need no thread switch.
	 */
	public void onEventMainThread(BaseResp resp) {
		// 5: WeChat pay response
		if (resp.getType() == 5) {
			if (resp.errCode == 0) {// 成功
				success();
			} else {
				fail();
			}
		}
	}

	/**
	 * Refetches the card from the server instead of using the posted bean, and refetches the
	 * balance only if the order is already loaded, since getBalance reads its price.
	 */
	public void onEvent(BankcardBean bankcard) {
		getBankcard(BaseApplication.getApp().mUser.getUserinfoid());
		if (order != null) {
			getBalance(BaseApplication.getApp().mUser.getUserinfoid());
		}
	}

	/**
	 * Result code 2 tells the caller the order changed; MainActivity is opened with from = 11
	 * before this screen finishes.
	 */
	private void success() {
		Toast.makeText(this, R.string.pay_success, Toast.LENGTH_SHORT).show();
		setResult(2);
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("from", 11);
		startActivity(intent);
		finish();
	}

	private void fail() {
		Toast.makeText(this, R.string.pay_fail, Toast.LENGTH_SHORT).show();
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
					if (!MyTextUtils.isEmpty(list)) {
						// Only the first card in the list is used, and it also shows the row for
						// that payment way and hides the add-card link.
						bankcard = list.get(0);
						layoutLlpay.setVisibility(View.VISIBLE);
						tvAddBankcard.setVisibility(View.GONE);
						tvBankName.setText(getString(R.string.bank_name,
								bankcard.getBankName(),
								bankcard.getBankCardEndFour()));
						// attr 2 shows deposit_card, 3 shows credit_card and any other value
						// leaves the type blank.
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

	private void getBalance(String userid) {
		String message = JsonUtils.getBalanceMsg(this, userid);
		HttpHelper.start(this, message, false, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {
				try {
					JSONObject jObject = new JSONObject(data);
					balance = jObject.getDouble("money");
					tvBalance.setText("￥" + DecimalTool.round(balance));
					// Equal amounts count as enough: with a balance of 49.9 and a price of 49.9
					// the wallet is chosen, while a price of 50 selects the way behind cbAlipay
					// and shows the shortfall tip.
					if (balance >= order.getOrder_price()) {
						tvWalletPay.setTextColor(getResources().getColor(
								R.color.common_text_color_black_6));
						tvBalance.setTextColor(getResources().getColor(
								R.color.main_red));

						// Once enabled here the wallet row is never disabled again, even if a
						// later balance fetch finds too little.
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

	private void showQuestionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.wallet_intro);
		builder.show();
	}

	/**
	 * Checks only the given box and clears the other three, keeping at most one way selected.
	 */
	private void checkPay(CheckBox cb) {
		cbWallet.setChecked(cbWallet == cb);
		cbAlipay.setChecked(cbAlipay == cb);
		cbWxpay.setChecked(cbWxpay == cb);
		cbLlpay.setChecked(cbLlpay == cb);
	}

	/**
	 * Checks in the order wallet, alipay, wxpay, llpay and returns the first checked box's id, or
	 * -1 if none.
	 */
	private int getCheckPayId() {
		return cbWallet.isChecked() ? cbWallet.getId() : cbAlipay.isChecked() ? cbAlipay
				.getId() : cbWxpay.isChecked() ? cbWxpay.getId() : cbLlpay
				.isChecked() ? cbLlpay.getId() : -1;
	}
}
