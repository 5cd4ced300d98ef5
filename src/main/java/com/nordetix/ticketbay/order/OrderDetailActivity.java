/*
 * Shows one order, fetched by the order number passed in the starting intent, and lets the user
 * cancel it, pay it or confirm receipt depending on its status. onCreate binds the views and shows
 * a loading dialog; getOrder requests the order and hands the parsed result to setData. setData
 * fills the goods list, prices and address, and when a tracking number is present it starts
 * getLogistics, whose reply fills the tracking text through showLogistics. The shared pDialog is
 * replaced by a non-cancellable dialog before each cancel or confirm request and is dismissed by
 * that request's callbacks. confirm_goods_states is handed back with setResult on back navigation,
 * after a successful cancel and after a payment result of 2.
 */
package com.nordetix.ticketbay.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.OrderGoodsAdapter;
import com.nordetix.ticketbay.bean.OrderGoods;
import com.nordetix.ticketbay.bean.OrderPay;
import com.nordetix.utils.DecimalTool;
import com.nordetix.utils.DialogUtils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;
import com.nordetix.widget.UnrollListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * One field holds every progress dialog: first the loading dialog, whose cancel closes the
	 * screen, and later the non-cancellable ones created for cancel and confirm requests. Each
	 * callback dismisses whichever dialog is current.
	 */
	private ProgressDialog pDialog;
	private String order_number;
	/**
	 * Stays null until the first order reply parses; setData and showCancelDialog read it.
	 */
	private OrderPay order;
	/**
	 * The adapter is built on this very list, so setData clears and refills it in place rather
	 * than replacing it, and then notifies the adapter.
	 */
	private List<OrderGoods> mData = new ArrayList<OrderGoods>();
	private OrderGoodsAdapter adapter;
	private CheckBox cbShowAll;
	private TextView tvGoodsPrice, tvLogComp, tvLogNum, tvLogMsg, tvLogAddr,
			tvLogName, tvLogPhone, tvDiscountPrice, tvFreight, tvRealPrice,
			tvOrderStat, tvOrderNum, tvOrderTime;
	private LinearLayout layoutLog;
	private UnrollListView listView;
	private TextView top_tip, amount_tv, cancel_tv, pay_tv;
	private Button go_sure_accept;
	private LinearLayout wait_pay_bottom, wait_pay_bottom1;
	/**
	 * Result code returned to the caller. It starts at 1 and becomes 2 after a successful cancel,
	 * a payment screen reporting 2, or a confirmed receipt.
	 */
	private int confirm_goods_states = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);

		initWidget();

		// May be null if the extra is absent; the pay and accept paths check for null before using
		// it.
		order_number = getIntent().getStringExtra("order_number");
		getOrder(order_number);
	}

	private void initWidget() {
		tvOrderStat = (TextView) findViewById(R.id.order_status_tv);
		tvOrderNum = (TextView) findViewById(R.id.order_num_tv);
		tvOrderTime = (TextView) findViewById(R.id.order_time_tv);
		layoutLog = (LinearLayout) findViewById(R.id.logistics_layout);
		wait_pay_bottom = (LinearLayout) findViewById(R.id.wait_pay_bottom);
		wait_pay_bottom1 = (LinearLayout) findViewById(R.id.wait_pay_bottom1);

		cbShowAll = (CheckBox) findViewById(R.id.show_all_cb);

		tvGoodsPrice = (TextView) findViewById(R.id.goods_price_tv);
		tvLogComp = (TextView) findViewById(R.id.logistics_company_tv);
		tvLogNum = (TextView) findViewById(R.id.logistics_number_tv);
		tvLogMsg = (TextView) findViewById(R.id.logistics_message_tv);
		tvLogAddr = (TextView) findViewById(R.id.address_tv);
		tvLogName = (TextView) findViewById(R.id.name_tv);
		tvLogPhone = (TextView) findViewById(R.id.phone_tv);
		tvDiscountPrice = (TextView) findViewById(R.id.discount_price_tv);
		tvFreight = (TextView) findViewById(R.id.freight_tv);
		tvRealPrice = (TextView) findViewById(R.id.real_price_tv);

		top_tip = (TextView) findViewById(R.id.top_tip);
		amount_tv = (TextView) findViewById(R.id.amount_tv);
		cancel_tv = (TextView) findViewById(R.id.cancel_tv);
		pay_tv = (TextView) findViewById(R.id.pay_tv);
		go_sure_accept = (Button) findViewById(R.id.go_sure_accept);
		cancel_tv.setOnClickListener(this);
		pay_tv.setOnClickListener(this);
		go_sure_accept.setOnClickListener(this);

		listView = (UnrollListView) findViewById(R.id.listview);
		adapter = new OrderGoodsAdapter(this, mData);
		listView.setAdapter(adapter);

		pDialog = DialogUtils.getLoadingDialog(this, R.string.loading,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
		// Shown before the first request; the getOrder callbacks dismiss it.
		pDialog.show();
	}

	private void setData() {
		// If the order is null or has no goods, nothing is drawn; the loading dialog has already
		// been dismissed, so the screen stays blank.
		if (order != null && !MyTextUtils.isEmpty(order.getGoods_list())) {
			mData.clear();
			mData.addAll(order.getGoods_list());
			adapter.notifyDataSetChanged();

			tvOrderStat.setText(order.getStatus_msg());
			// Status 0 shows the payment bar with the total and a red status, and status 2 shows
			// the receipt bar in red. Statuses 1 and 3 only turn the status blue, and any other
			// value keeps the default colour. The bars are only made visible here;
			// wait_pay_bottom1 is hidden again after a confirmed receipt.
			switch (order.getOrder_status()) {
			case 0:
				top_tip.setVisibility(View.VISIBLE);
				wait_pay_bottom.setVisibility(View.VISIBLE);
				amount_tv.setText("￥" + DecimalTool.round(order.getOrder_price()));
				tvOrderStat.setTextColor(getResources().getColor(
						R.color.main_red));
				break;
			case 1:
				tvOrderStat.setTextColor(getResources().getColor(
						R.color.main_blue));
				break;
			case 2:
				wait_pay_bottom1.setVisibility(View.VISIBLE);
				tvOrderStat.setTextColor(getResources().getColor(
						R.color.main_red));
				break;
			case 3:
				tvOrderStat.setTextColor(getResources().getColor(
						R.color.main_blue));
				break;

			default:
				break;
			}
			tvOrderNum.setText(order.getOrder_number());
			tvOrderTime.setText(order.getOrder_date());

			// The goods line shows real_price, while the total line shows order_price. The
			// discount is prefixed with a minus sign.
			tvGoodsPrice.setText("￥" + DecimalTool.round(order.getReal_price()));
			tvDiscountPrice.setText("-￥" + DecimalTool.round(order.getDis_price()));
			tvFreight.setText("￥" + DecimalTool.round(order.getFreight()));
			tvRealPrice.setText("￥" + DecimalTool.round(order.getOrder_price()));

			// The address block appears only when an address exists. The tracking lookup runs, and
			// the checkbox listener is attached, only when a tracking number also exists; before
			// that, toggling the checkbox changes nothing.
			if (!MyTextUtils.isEmpty(order.getAddress())) {
				layoutLog.setVisibility(View.VISIBLE);
				tvLogName.setText(order.getAddress_username());
				tvLogPhone.setText(order.getAddress_phone());
				tvLogAddr.setText(order.getAddress());

				if (!MyTextUtils.isEmpty(order.getPost_name())) {
					tvLogComp.setText(order.getPost_name());
				}
				if (!MyTextUtils.isEmpty(order.getPost_num())) {
					tvLogNum.setText(order.getPost_num());

					cbShowAll.setOnCheckedChangeListener(mCheckListener);
					// The query uses post_comp, while the screen shows post_name.
					getLogistics(order.getPost_comp(), order.getPost_num());
				}
			}
		}
	}

	private CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			showLogistics(isChecked);
		}
	};

	/**
	 * The request is built from the order number. A reply that fails to parse or draw shows the
	 * network-failure toast, while a transport failure only closes the dialog.
	 */
	private void getOrder(String order_number) {
		String message = JsonUtils.getOrderPayMsg(this, order_number);
		HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				try {
					// A reply that cannot be read or drawn is reported as a failed request.
					order = ParseJsonUtils.parseJsonObject(OrderPay.class,
							data);
					setData();
				} catch (Exception e) {
					Toast.makeText(OrderDetailActivity.this, R.string.network_fail, Toast.LENGTH_SHORT).show();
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

	/**
	 * The reply must be a JSON object whose "list" entry is an array of time/context items. Any
	 * parse error or failure leaves the tracking text as it was, without a message.
	 */
	private void getLogistics(String comp, String number) {
		String message = JsonUtils.getLogisticsMsg(this, comp, number);
		HttpHelper.start(this, message, false, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {
				try {
					JSONObject jObject = new JSONObject(data);
					Type type = new TypeToken<LinkedList<Logistics>>() {
					}.getType();
					logList = ParseJsonUtils.parseJsonArray(
							jObject.getString("list"),
							type);
					// Redraws with the checkbox's current state, so the text appears as soon as
					// the data arrives, even before the box is toggled.
					showLogistics(cbShowAll.isChecked());
				} catch (Exception e) {
				}
			}

			@Override
			public void onFail(String error) {
			}
		});
	}

	/**
	 * An empty list shows the no-tracking placeholder. When expanded, entries are joined from the
	 * last index down to the first, separated by a blank line with none trailing; for entries A,
	 * B, C this gives C, B, A. When collapsed, only the last entry, C, is shown.
	 */
	private void showLogistics(boolean isAll) {
		if (MyTextUtils.isEmpty(logList)) {
			tvLogMsg.setText(R.string.none_logistics_message);
		} else {
			int size = logList.size();
			String msg = "";
			if (isAll) {
				for (int i = size - 1; i >= 0; i--) {
					msg += logList.get(i).getTime() + "\n";
					msg += logList.get(i).getContext();
					if (i > 0) {
						msg += "\n\n";
					}
				}
			} else {
				msg += logList.get(size - 1).getTime() + "\n";
				msg += logList.get(size - 1).getContext();
			}
			tvLogMsg.setText(msg);
		}
	}

	/**
	 * Assigned only by a successful tracking reply; showLogistics reads it.
	 */
	private List<Logistics> logList;

	/**
	 * Element type of the tracking list; the parser fills it by field name, so time and context
	 * must match the reply's keys.
	 */
	public class Logistics {
		private String time;
		private String context;

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getContext() {
			return context;
		}

		public void setContext(String context) {
			this.context = context;
		}
	}

	/**
	 * Choosing yes opens a non-cancellable progress dialog and cancels the order using the
	 * logged-in user's id and the loaded order's number. The cancel button sits in the payment
	 * bar, which is shown only after an order has loaded.
	 */
	private void showCancelDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dialog_title);
		dialog.setMessage(R.string.ask_cancel_order);
		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				pDialog = new ProgressDialog(OrderDetailActivity.this);
				pDialog.setMessage(getString(R.string.loading));
				pDialog.setCancelable(false);
				pDialog.show();
				cancelOrder(BaseApplication.getApp().mUser.getUserinfoid(), order.getOrder_number());
			}

		});
		dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.show();
	}

	/**
	 * On success the result becomes 2 and the screen closes. On failure only the dialog is
	 * dismissed, and the order stays on screen.
	 */
	private void cancelOrder(String userid, String order_number) {
		String message = JsonUtils.getOrderCancelMsg(this, userid, order_number);
		HttpHelper.start(OrderDetailActivity.this, message, true, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				confirm_goods_states = 2;
				Toast.makeText(OrderDetailActivity.this, R.string.order_already_cancel, Toast.LENGTH_SHORT).show();
				setResult(confirm_goods_states);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_tv:
			showCancelDialog();
			break;
		// Opens the payment screen with request code 1 and pay_detail_tag 1; its result is handled
		// in onActivityResult.
		case R.id.pay_tv:
			if (order_number != null) {
				Intent payTvIntent = new Intent(OrderDetailActivity.this,
						OrderPayActivity.class);
				payTvIntent.putExtra("order_number", order_number);
				payTvIntent.putExtra("pay_detail_tag", 1);
				startActivityForResult(payTvIntent, 1);
			}
			break;
		case R.id.go_sure_accept:
			confirmGoodsDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 forwards 2 and closes this screen, and the request code is not
		// checked. Any other result leaves the screen unchanged.
		if (resultCode == 2) {
			confirm_goods_states = 2;
			setResult(confirm_goods_states);
			finish();
		}
	}

	public void confirmGoodsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_title))
				.setMessage(getString(R.string.is_sure_accept))
				.setPositiveButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								pDialog = new ProgressDialog(OrderDetailActivity.this);
								pDialog.setMessage(getString(R.string.loading));
								pDialog.setCancelable(false);
								pDialog.show();
								sureAceeptGoods();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * On success the receipt bar is hidden, the result is set to 2 and the order is reloaded; the
	 * reload's callbacks dismiss the progress dialog opened by confirmGoodsDialog.
	 */
	public void sureAceeptGoods() {
		if (order_number != null) {
			String msg = JsonUtils.getAcceptGoods(this, BaseApplication.getApp().mUser.getUserinfoid(), order_number);
			HttpHelper.start(OrderDetailActivity.this, msg, true, new HttpHelper.HttpCallBack() {
				
				@Override
				public void onSuccess(String data) {
					wait_pay_bottom1.setVisibility(View.GONE);
					confirm_goods_states = 2;
					getOrder(order_number);
				}
				
				@Override
				public void onFail(String error) {
					if (pDialog.isShowing()) {
						pDialog.dismiss();
					}
				}
			});
		}
	}

	@Override
	public void onBack(View v) {
		// Sets the result before finishing, so the caller receives it.
		setResult(confirm_goods_states);
		finish();
	}

	@Override
	public void onBackPressed() {
		// the result must be set before the activity finishes
		setResult(confirm_goods_states);
		super.onBackPressed();
		finish();
	}
}
