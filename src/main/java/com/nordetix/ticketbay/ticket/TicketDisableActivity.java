/*
 * Shows a paged list of the user's tickets requested with status 0, loaded from the network only.
 * initWidget shows a loading dialog and requests page 1. Scrolling to the end requests the
 * following pages while hasNext is set. Both paths go through loadData, whose callback adds parsed
 * tickets to mData, the list the adapter reads. mPage, mCurrent and hasNext track paging, and a
 * footer shows loading or load_all. Tapping a row opens the detail screen with that ticket's ids.
 * Cancelling the dialog closes the screen.
 */
package com.nordetix.ticketbay.ticket;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.TicketListViewAdapter;
import com.nordetix.ticketbay.bean.TicketBean;
import com.nordetix.utils.DialogUtils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * @Title: TicketDisableActivity.java
 * @Description: 会员中心--我的交易--失效票券
 */
public class TicketDisableActivity extends BaseActivity {
	/** 每页记录数 */
	private static final int AVERAGE = 10;

	private ProgressDialog pDialog;
	private TextView tvAlert;
	private View moreFooter;
	private TextView tvMore;
	private ProgressBar pbMore;
	private ListView listView;
	private TicketListViewAdapter adapter;
	
	/**
	 * The adapter reads this same list, so changes must be followed by
	 * adapter.notifyDataSetChanged().
	 */
	private List<TicketBean> mData = new ArrayList<TicketBean>();
	/**
	 * Total page count, computed from the page 1 "count" field.
	 */
	private int mPage = 1; // 页数
	private int mCurrent = 1; // 当前页
	private boolean hasNext = false; // 是否还有下一页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_disable);
		initWidget();
	}

	private void initWidget() {
		tvAlert = (TextView) findViewById(R.id.alert_tv);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new TicketListViewAdapter(this, mData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(mItemListener);
		listView.setOnScrollListener(mScrollListener);
		pDialog = DialogUtils.getLoadingDialog(this, R.string.loading, 
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
		// The first request starts here, so onCreate needs no further load call.
		pDialog.show();
		getFirstPage();
	}

	/**
	 * Inflated once and reset to the loading state on each call. It is added as not selectable, so
	 * row positions match mData.
	 */
	private void addMoreFooter() {
		if (moreFooter == null) {
			moreFooter = LayoutInflater.from(this).inflate(
					R.layout.moredata, null);
			tvMore = (TextView) moreFooter.findViewById(R.id.more_tv);
			pbMore = (ProgressBar) moreFooter.findViewById(R.id.more_pb);
			listView.addFooterView(moreFooter, null, false);
		}
		tvMore.setText(R.string.loading);
		pbMore.setVisibility(View.VISIBLE);
	}

	/** 翻页 */
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the footer, so the last row plus the footer must be in view.
			// The check also runs on layout passes, which is why hasNext gates the request.
			int scrollItem = firstVisibleItem + visibleItemCount;
			if (scrollItem == totalItemCount) {
				if (hasNext)
					getNextPage();
			}
		}
	};

	/** 下层条目点击事件 */
	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(TicketDisableActivity.this,
					TicketDetailActivity.class);
			// No header view is added, so position indexes mData directly.
			intent.putExtra("card_id", mData.get(position).getCard_id());
			intent.putExtra("orderdetailsid", mData.get(position).getOrderdetailsid());
			startActivity(intent);
		}
	};

	private void getFirstPage() {
		mCurrent = 1;
		// Status 0 selects this screen's tickets; the main ticket list sends 1.
		loadData(BaseApplication.getApp().mUser.getMobile(), 0, mCurrent);
	}

	private void getNextPage() {
		mCurrent++;
		// Reset before the request so repeated scroll callbacks cannot fetch the same page twice at
		// once; a failed load sets it back for a retry.
		hasNext = false;
		loadData(BaseApplication.getApp().mUser.getMobile(), 0, mCurrent);
	}

	/** 从网络加载数据 */
	private void loadData(String phone, int status, int page) {
		String message = JsonUtils.getMyTicketMsg(this, phone, status, page);
		HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				// The dialog is closed on both success and failure, so later pages close it too
				// even when it is no longer showing.
				if (pDialog.isShowing())
					pDialog.dismiss();
				try {
					JSONObject jObject = new JSONObject(data);
					if (page >= 2) {
						Type listType = new TypeToken<LinkedList<TicketBean>>() {
						}.getType();
						Gson gson = new Gson();
						LinkedList<TicketBean> lickedLists = gson.fromJson(
								jObject.getString("maplist"), listType);
						List<TicketBean> nextData = new ArrayList<TicketBean>();
						Iterator<TicketBean> iterator = lickedLists.iterator();
						while (iterator.hasNext()) {
							TicketBean ticket = iterator.next();
							nextData.add(ticket);
						}
						mData.addAll(nextData);

						// Paging continues only for a non-empty page below mPage. With count 15,
						// mPage is 2: page 2 is not below 2, so the footer shows load_all. tvMore
						// and pbMore exist here because hasNext is only set after addMoreFooter
						// has run.
						if (nextData.size() > 0 && page < mPage)
							hasNext = true;
						else {
							pbMore.setVisibility(View.GONE);
							tvMore.setText(R.string.load_all);
						}
					} else {
						int count = jObject.getInt("count");
						if (count > 0) {
							// Ceiling division: count 15 gives 15 / 10 + 1 = 2 pages, while count
							// 10 gives 1.
							mPage = count % AVERAGE == 0 ? count / AVERAGE
									: count / AVERAGE + 1;
							Type listType = new TypeToken<LinkedList<TicketBean>>() {
							}.getType();
							Gson gson = new Gson();
							LinkedList<TicketBean> lickedLists = gson
									.fromJson(jObject.getString("maplist"),
											listType);
							Iterator<TicketBean> iterator = lickedLists
									.iterator();
							while (iterator.hasNext()) {
								TicketBean ticket = iterator.next();
								mData.add(ticket);
							}
							// A single page adds no footer and leaves hasNext false, so scrolling
							// never requests more.
							if (mPage > 1) {
								hasNext = true;
								addMoreFooter();
							}
						} else {
							// With no tickets, only the empty-state text is shown.
							tvAlert.setVisibility(View.VISIBLE);
						}
					}
					// This sits inside the try block, so a parse error skips the adapter refresh
					// and shows the toast instead.
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					Toast.makeText(TicketDisableActivity.this,
							R.string.network_fail, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFail(String error) {
				// The dialog must close even on failure, since cancelling it would otherwise be
				// the only way out.
				if (pDialog.isShowing())
					pDialog.dismiss();
				// A later page that failed is asked again on the next scroll.
				if (page > 1) {
					mCurrent--;
					hasNext = true;
				}
			}
		});
	}
}
