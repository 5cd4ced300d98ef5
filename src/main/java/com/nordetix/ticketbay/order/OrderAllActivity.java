/*
 * Shows the current user's orders for the list kind given by the int "type" intent extra, with
 * pull-down refresh and a tap through to order details. onCreate reads type, builds the views in
 * initWidget, then runs the first getOrders call. Its callback parses "order_list" into the orders
 * list held by the adapter and updates the count and empty-list labels. Tapping a row opens
 * OrderDetailActivity with that row's order number and a request code chosen by type. A detail
 * screen that finishes with result code 2 triggers a fresh getOrders.
 */
package com.nordetix.ticketbay.order;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.OrderAllListAdapter;
import com.nordetix.ticketbay.bean.OrderBean;
import com.nordetix.utils.DialogUtils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 展示订单列表activity。
 *
 */
public class OrderAllActivity extends BaseActivity {

	private TextView tvTitle,tvCount,tvAlert;
	private int type;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	/**
	 * Refilled in place by getOrders; the click listener indexes it by the tapped row's position,
	 * so its order must match what the adapter shows.
	 */
	private List<OrderBean> orders = new ArrayList<OrderBean>();
	private OrderAllListAdapter adapter;

	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		type = getIntent().getIntExtra("type", 0);
		initWidget();
		// initWidget runs first, because the callback touches pDialog, refreshLayout, the labels
		// and the adapter.
		getOrders(BaseApplication.getApp().mUser.getUserinfoid(), type);
	}

	private void initWidget() {

		tvTitle = (TextView) findViewById(R.id.title_tv);
		// Any type outside 1 to 4, including the default 0, keeps the title from the layout.
		switch (type) {

		case 1://待付款列表
			tvTitle.setText(R.string.uppay);
			break;
		case 2://待使用列表
			tvTitle.setText(R.string.unreceive);
			break;
		case 3://已完成游玩列表
			tvTitle.setText(R.string.already_finish);
			break;
		case 4://我的订单列表
			tvTitle.setText(R.string.my_order);
			break;
		}
		tvCount = (TextView) findViewById(R.id.count_tv);
		tvAlert = (TextView) findViewById(R.id.alert_tv);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setColorSchemeResources(R.color.main_blue,
				R.color.main_green, R.color.main_red);
		refreshLayout.setOnRefreshListener(mRefreshListener);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new OrderAllListAdapter(this, orders);
		adapter.setType(type);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(mItemClickListener);

		// Cancelling the first-load dialog finishes this screen.
		pDialog = DialogUtils.getLoadingDialog(this, R.string.loading,
                new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
		pDialog.show();
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Types 1, 2 and 4 open the detail screen with request codes 0, 1 and 2 respectively;
			// rows of type 3, or of any other type, do nothing when tapped.
			switch(type){

			case 1: //待付款
				Intent waitPayIntent = new Intent(OrderAllActivity.this, OrderDetailActivity.class);
				waitPayIntent.putExtra("order_number", orders.get(position).getOrder_num());
				startActivityForResult(waitPayIntent, 0);
				break;
			case 2: //待使用
				Intent waitAccpetIntent = new Intent(OrderAllActivity.this, OrderDetailActivity.class);
				waitAccpetIntent.putExtra("order_number", orders.get(position).getOrder_num());
				startActivityForResult(waitAccpetIntent, 1);
				break;
			case 3: //已完成

				break;
			case 4: //我的订单
				Intent myIntent = new Intent(OrderAllActivity.this, OrderDetailActivity.class);
				myIntent.putExtra("order_number", orders.get(position).getOrder_num());
				startActivityForResult(myIntent, 2);
				break;
			}
		}

	};

	private void refresh() {

		refreshLayout.setRefreshing(true);
        getOrders(BaseApplication.getApp().mUser.getUserinfoid(), type);
	}

	// 下拉刷新的 Listener
	private final SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {

            // The spinner comes from the swipe itself; both callbacks below stop it.
            getOrders(BaseApplication.getApp().mUser.getUserinfoid(), type);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only on result code 2, whatever the request code, so a detail screen closed with
		// RESULT_OK (-1) or RESULT_CANCELED (0) leaves the list as it was.
		if(resultCode == 2){

            getOrders(BaseApplication.getApp().mUser.getUserinfoid(), type);
		}
	}

	/**
	 * 获取订单列表
	 *
	 * @param userid
	 *            :userid
	 */
	private void getOrders(String userid, int type) {

		String message = JsonUtils.getOrderListMsg(this, userid, type);
		HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {

				// Only the first load shows pDialog, so for refreshes this check skips the
				// dismiss.
				if (pDialog.isShowing()) {

					pDialog.dismiss();
				}
				try {
					Type orderType = new TypeToken<LinkedList<OrderBean>>() {}.getType();
					JSONObject obj = new JSONObject(data);
					String orderList = obj.getString("order_list");
					List<OrderBean> list = ParseJsonUtils.parseJsonArray(orderList, orderType);
					// If parsing throws before this clear, the rows and labels keep their previous
					// state; the spinner is still stopped after the catch.
					orders.clear();
					if (!MyTextUtils.isEmpty(list)) {

						orders.addAll(list);
						// The count is wrapped in full-width brackets, so 3 orders show as （3）.
						tvCount.setText("（" + list.size() + "）");
						tvAlert.setVisibility(View.GONE);
					} else {

						tvCount.setText("");
						tvAlert.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
				if (refreshLayout.isRefreshing()) {

					refreshLayout.setRefreshing(false);
				}
			}

			@Override
			public void onFail(String error) {

				// Failure leaves the current rows unchanged and only closes the dialog and the
				// spinner.
				if (pDialog.isShowing()) {

					pDialog.dismiss();
				}
				if (refreshLayout.isRefreshing()) {

					refreshLayout.setRefreshing(false);
				}
			}
		});
	}

}
