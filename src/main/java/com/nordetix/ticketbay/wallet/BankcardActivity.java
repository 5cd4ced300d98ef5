/*
 * Lists the user's bound bank cards in a swipe-to-reveal list and lets the user delete or add one.
 * getBankcard loads the cards into mData, which backs the adapter, and toggles an empty-state
 * alert and an add footer: both are hidden while any card exists and shown when there is none.
 * Swiping a row reveals a delete item that asks for confirmation and then calls cancelBind, which
 * removes the row once the server replies. The footer opens BankcardAddActivity1; after a
 * successful bind that screen posts a BankcardBean on EventBus, and onEvent reloads the list.
 */
package com.nordetix.ticketbay.wallet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.reflect.TypeToken;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.BankcardListAdapter;
import com.nordetix.ticketbay.bean.BankcardBean;
import com.nordetix.utils.DialogUtils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BankcardActivity extends BaseActivity {

	private SwipeMenuListView listView;

	private View footer;
	private TextView tvAlert;

	private BankcardListAdapter adapter;
	/**
	 * Handed to the adapter at construction, so it is changed in place and each change is followed
	 * by notifyDataSetChanged instead of being replaced.
	 */
	private List<BankcardBean> mData = new ArrayList<BankcardBean>();

	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcard);
		// Registered here and unregistered in onDestroy, so onEvent only fires while this screen
		// exists.
		EventBus.getDefault().register(this); // 订阅对象
		initWidget();
		getBankcard(BaseApplication.getApp().mUser.getUserinfoid());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this); // 取消订阅对象
	}

	// 订阅方法，当接收到事件的时候，会调用该方法
	public void onEvent(BankcardBean bankcard) {
		getBankcard(BaseApplication.getApp().mUser.getUserinfoid());
	}

	private void initWidget() {

		tvAlert = (TextView) findViewById(R.id.alert_tv);

		listView = (SwipeMenuListView) findViewById(R.id.listview);

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle(getResources().getString(R.string.delete));
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);

		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// The menu built above holds one item, so index 0 is the delete button.
				switch (index) {
				case 0:
					deleteBankCard(position);
					break;
				}
				// Returning false lets the swipe list close the menu after the click.
				return false;
			}
		});

		// 添加adapter
		adapter = new BankcardListAdapter(this, mData);

		// 添加footer
		footer = getLayoutInflater().inflate(R.layout.activity_bankcard_list_footer,
				null);
		LinearLayout layoutAdd = (LinearLayout) footer.findViewById(R.id.add_layout);

		// Added before setAdapter, which older Android versions require for footers; passing false
		// makes the footer row unselectable.
		listView.addFooterView(footer, null, false);
		listView.setAdapter(adapter);

		layoutAdd.setOnClickListener(mClickListener);

		// 加载框
		pDialog = DialogUtils.getLoadingDialog(this, R.string.loading,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
		pDialog.show();
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_layout:

				Intent intent = new Intent(BankcardActivity.this,
						BankcardAddActivity1.class);
				startActivity(intent);
				break;
			}
		}
	};

	// 得到银行卡信息
	private void getBankcard(String userid) {
		String message = JsonUtils.getBankcardMsg(this, userid);

		HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				if (pDialog.isShowing())
					pDialog.dismiss();
				try {
					// 解析json对象
					Type clazz = new TypeToken<LinkedList<BankcardBean>>() {
					}.getType();
					List<BankcardBean> list = ParseJsonUtils.parseJsonArray(
							data, clazz);

					// The footer is visible only while the list is empty, so adding a card is
					// reachable only when none is bound.
					if (!MyTextUtils.isEmpty(list)) {
						// 如果有数据
						if (footer != null) {
							footer.setVisibility(View.GONE);
						}

						tvAlert.setVisibility(View.GONE);

						// Clearing first means a reload triggered by onEvent replaces the rows
						// instead of appending duplicates.
						mData.clear();
						mData.addAll(list);
						adapter.notifyDataSetChanged();
					} else {
						// 如果没有bankcard，显示提示
						tvAlert.setVisibility(View.VISIBLE);
						// Rows of an earlier reply go with it.
						mData.clear();
						adapter.notifyDataSetChanged();
						footer.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					// Any parse failure is reported to the user with the network failure message.
					Toast.makeText(BankcardActivity.this, R.string.network_fail, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFail(String error) {
				if (pDialog.isShowing())
					pDialog.dismiss();
			}
		});
	}

	/**
	 * Converts density-independent pixels to pixels for the current screen; for example 90dp at
	 * density 2.0 gives 180px, and any fraction is dropped by the int cast.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	// 删除银行卡
	private void deleteBankCard(final int position) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(getString(R.string.delete_bankcard))
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The footer sits after all rows, so a swiped position indexes
								// straight into mData; the card id is turned into a string for the
								// request.
								cancelBind(position, mData.get(position).getId()+"", BaseApplication
												.getApp().mUser.getUserinfoid());

							}
						}).show();
	}

	// 取消绑定，进行网络请求返回状态
	public void cancelBind(final int position, String user_bank_id,
			String user_id) {

		String message = JsonUtils.cancelBindBankcard(this, user_bank_id,
				user_id);

		// A fresh dialog replaces the field for this request; cancelling it closes the screen just
		// like the first one.
		pDialog = DialogUtils.getLoadingDialog(this, R.string.loading,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
		pDialog.show();

		HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				if (pDialog.isShowing())
					pDialog.dismiss();

				// 从list中移除该元素
				mData.remove(position);
				adapter.notifyDataSetChanged();

				// The empty-state alert and the add footer come back once the last card is gone.
				if (mData.isEmpty()) {
					tvAlert.setVisibility(View.VISIBLE);
					footer.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFail(String error) {
				if (pDialog.isShowing())
					pDialog.dismiss();
			}
		});
	}
}
