/*
 * Shows the current user's orders for one list kind, chosen by the int "type" intent extra, and
 * reloads them when the user swipes down. onCreate reads type, builds the views in initWidget and
 * then starts the first getOrders call; swipe refreshes reuse the same getOrders. The getOrders
 * callback parses the "order_list" field into the orders list held by the adapter, updates the
 * count and empty-list labels, and closes the loading dialog and the refresh spinner.
 */
package com.nordetix.ticketbay.order;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.OrderListAdapter;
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
public class OrderActivity extends BaseActivity {

	private TextView tvTitle,tvCount,tvAlert;
	private int type;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	/**
	 * This is the same list instance handed to the adapter in initWidget; getOrders clears and
	 * refills it in place rather than replacing it, then tells the adapter to redraw.
	 */
	private List<OrderBean> orders = new ArrayList<OrderBean>();
	private OrderListAdapter adapter;

	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		// A missing extra gives 0, which matches no title case and is passed unchanged to the
		// adapter and the order request.
		type = getIntent().getIntExtra("type", 0);
		initWidget();
		// initWidget must run before this call, because the response callback uses pDialog,
		// refreshLayout, tvCount and adapter.
		getOrders(BaseApplication.getApp().mUser.getUserinfoid(), type);
	}

	private void initWidget() {

		tvTitle = (TextView) findViewById(R.id.title_tv);
		// Any type outside 1 to 4, including the default 0, keeps whatever title the layout sets.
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
		adapter = new OrderListAdapter(this, orders);
		adapter.setType(type);
		listView.setAdapter(adapter);

		// Cancelling the first-load dialog, for example with back, closes the whole screen instead
		// of leaving an empty list behind.
		pDialog = DialogUtils.getLoadingDialog(this, R.string.loading,
                new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
		pDialog.show();
	}

	private void refresh() {

		refreshLayout.setRefreshing(true);
        getOrders(BaseApplication.getApp().mUser.getUserinfoid(), type);
	}

	// 下拉刷新的 Listener
	private final SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {

            // The layout shows its own spinner for the swipe gesture; both callbacks below stop
            // it, on success or failure.
            getOrders(BaseApplication.getApp().mUser.getUserinfoid(), type);
		}
	};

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

				// Only the first load shows pDialog, while swipe refreshes do not, so the dialog's
				// state is checked before dismissing.
				if (pDialog.isShowing()) {

					pDialog.dismiss();
				}
				try {
					Type orderType = new TypeToken<LinkedList<OrderBean>>() {}.getType();
					JSONObject obj = new JSONObject(data);
					String orderList = obj.getString("order_list");
					List<OrderBean> list = ParseJsonUtils.parseJsonArray(orderList, orderType);
					// If parsing throws before this clear, the previous rows and labels stay as
					// they were, while the spinner below is still stopped.
					orders.clear();
					if (!MyTextUtils.isEmpty(list)) {

						orders.addAll(list);
						// The count is wrapped in full-width brackets, so 3 orders show as （3）; an
						// empty result clears this label and shows the alert label instead.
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
