/*
 * Shows a paged list of the user's tickets requested with status 1. It first fills the list from
 * the local database cache, then reloads page 1 from the network. The initial load and
 * pull-to-refresh both go through getFirstPage, and scrolling to the last row calls getNextPage
 * while hasNext is set. Both end in loadData, whose callback replaces or extends mData, the list
 * the adapter reads, and keeps the cache in step. mPage, mCurrent and hasNext together track
 * paging. A footer row is shown while more pages exist.
 */
package com.nordetix.ticketbay.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.nordetix.utils.DbHelper;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * @Title: TicketActivity.java
 * @Description: 会员中心--我的交易
 */
public class TicketActivity extends BaseActivity {
	/** 每页记录数 */
	private static final int AVERAGE = 10;

	private TextView tvDisable;
	private TextView tvAlert;
	private TextView tvMore;
	private ProgressBar pbMore;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private View moreFooter;
	private TicketListViewAdapter adapter;
	
	/**
	 * The adapter is built on this same list, so every change to it must be followed by
	 * adapter.notifyDataSetChanged().
	 */
	private List<TicketBean> mData = new ArrayList<TicketBean>();
	/**
	 * Total page count, derived from the "count" field of the page 1 reply.
	 */
	private int mPage = 1; // 页数
	private int mCurrent = 1; // 当前页
	private boolean hasNext = false; // 是否还有下一页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket);
		initWidget();
		
		// Cached tickets are shown at once, before the network reply arrives; a null result means
		// nothing is cached.
		List<TicketBean> list = DbHelper.getInstance(
				getApplicationContext()).getEnableTickets();
		if (list != null) {
			mData.addAll(list);
			adapter.notifyDataSetChanged();
		}
		// The swipe gesture shows the spinner by itself, so mRefreshListener only calls
		// getFirstPage; this path must switch the spinner on first.
		onRefresh(); // 强制刷新，刷新数据
	}

	private void initWidget() {
		tvDisable = (TextView) findViewById(R.id.disable_tv);
		tvDisable.setOnClickListener(mClickListener);
		tvAlert = (TextView) findViewById(R.id.alert_tv);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setColorSchemeResources(R.color.main_blue,
				R.color.main_green, R.color.main_red);
		refreshLayout.setOnRefreshListener(mRefreshListener);

		listView = (ListView) findViewById(R.id.listview);
		adapter = new TicketListViewAdapter(this, mData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(mItemListener);
		listView.setOnScrollListener(mScrollListener);
	}

	/**
	 * The footer is inflated once and reused. Each call resets it to the loading text with a
	 * visible progress bar. It is added as not selectable, so item clicks on it are not delivered
	 * and row positions keep matching mData.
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

	/**
	 * Dropping the reference makes a later addMoreFooter inflate a fresh footer and look up tvMore
	 * and pbMore again.
	 */
	private void removeMoreFooter() {
		if (moreFooter != null) {
			listView.removeFooterView(moreFooter);
			moreFooter = null;
		}
	}

	/** 下拉刷新 */
	private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			getFirstPage();
		}
	};

	private void getFirstPage() {
		mCurrent = 1;
		// Status 1 picks this screen's tickets; the disabled-ticket screen sends 0 for the same
		// request.
		loadData(BaseApplication.getApp().mUser.getMobile(), 1, mCurrent);
	}

	/** 翻页 */
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the footer. With 10 rows plus the footer, firstVisibleItem 4
			// and visibleItemCount 7 give 11, which triggers a load. This also fires on layout
			// passes, not only on scrolling, so hasNext is the only guard.
			int scrollItem = firstVisibleItem + visibleItemCount;
			if (scrollItem == totalItemCount) {
				if (hasNext)
					getNextPage();
			}
		}
	};

	private void getNextPage() {
		mCurrent++;
		// Cleared before the request so further scroll callbacks cannot request the same page
		// again; a successful load, or a failed one for a retry, sets it back.
		hasNext = false;
		loadData(BaseApplication.getApp().mUser.getMobile(), 1, mCurrent);
	}

	/** 刷新调用 */
	private void onRefresh() {
		refreshLayout.setRefreshing(true);
		getFirstPage();
	}

	/** 单击事件处理 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.disable_tv:
				Intent disIntent = new Intent(TicketActivity.this,
						TicketDisableActivity.class);
				startActivity(disIntent);
				break;
			}
		}
	};

	/** 下层条目点击事件 */
	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(TicketActivity.this,
					TicketDetailActivity.class);
			// No header view is added, so the click position indexes mData directly.
			intent.putExtra("card_id", mData.get(position).getCard_id());
			intent.putExtra("orderdetailsid", mData.get(position).getOrderdetailsid());
			startActivity(intent);
		}
	};

	/** 从网络加载数据 */
	private void loadData(String phone, int status, int page) {
		String message = JsonUtils.getMyTicketMsg(this, phone, status, page);
		HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				try {
					JSONObject jObject = new JSONObject(data);
					// Pages 2 and later are appended to the list; page 1 replaces it.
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
						// Later pages are also appended to the cache, so it holds every page
						// loaded since the last page 1 load.
						DbHelper.getInstance(
								getApplicationContext()).saveEnableTickets(
								nextData);

						// Paging continues only if this page returned rows and is not the last.
						// With count 25, mPage is 3: page 2 sets hasNext again, and page 3
						// switches the footer to load_all. The footer exists here because hasNext
						// is only ever set after addMoreFooter has run.
						if (nextData.size() > 0 && page < mPage)
							hasNext = true;
						else {
							pbMore.setVisibility(View.GONE);
							tvMore.setText(R.string.load_all);
						}
					} else {
						int count = jObject.getInt("count");
						mData.clear();

						if (count > 0) {
							tvAlert.setVisibility(View.GONE);
							// Ceiling division: count 25 gives 25 / 10 + 1 = 3 pages, while count
							// 20 gives exactly 2.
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
							// The cache is replaced with only the first page once a page 1 load
							// succeeds; with count 0 it is emptied below.
							DbHelper.getInstance(
									getApplicationContext()).clearEnableTickets();
							DbHelper.getInstance(
									getApplicationContext()).saveEnableTickets(
									mData);
							if (mPage > 1) { // 有分页
								hasNext = true;
								addMoreFooter();
							} else {
								removeMoreFooter();
							}
						} else {
							tvAlert.setVisibility(View.VISIBLE);
							removeMoreFooter();
							DbHelper.getInstance(getApplicationContext()).clearEnableTickets();
						}
					}
				} catch (Exception e) {
					// Any parse failure, such as a missing "count" or "maplist" key, lands here.
					// Changes made before the exception stay in place.
					Toast.makeText(TicketActivity.this, R.string.network_fail,
							Toast.LENGTH_SHORT).show();
				}
				// Notified on a parse error too, as page 1 may have cleared the list already.
				adapter.notifyDataSetChanged();
				if (refreshLayout.isRefreshing())
					refreshLayout.setRefreshing(false);
			}

			@Override
			public void onFail(String error) {
				// A failed request still has to stop the pull-to-refresh spinner.
				if (refreshLayout.isRefreshing())
					refreshLayout.setRefreshing(false);
				// A later page that failed is asked again on the next scroll.
				if (page > 1) {
					mCurrent--;
					hasNext = true;
				}
			}
		});
	}
}
