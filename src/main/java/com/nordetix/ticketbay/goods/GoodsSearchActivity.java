/*
 * Searches goods by keyword and shows the results as a paged list; tapping a row opens the goods
 * detail screen. The first search takes its key, sortid and areaid from the Intent extras, and
 * later searches start from the keyboard's search action or Enter in the text box. Every request
 * goes through loadData, which keeps the HttpHandler so that getFirstPage and the loading dialog's
 * cancel can stop it. Page 1 replaces the list and shows or hides the no-results alert. Later
 * pages append, and mCurrent and hasNext are shared with the scroll listener so the next page is
 * fetched when the list end is reached.
 */
package com.nordetix.ticketbay.goods;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.HttpHandler;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.GoodsSearchListAdapter;
import com.nordetix.ticketbay.bean.GoodsBean;
import com.nordetix.utils.DialogUtils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GoodsSearchActivity extends BaseActivity {

	/**
	 * Page size the server is taken to use: a result page of at least this many items may have
	 * another after it.
	 */
	private static final int AVERAGE = 10;
		
	private EditText etSearch;
	private TextView tvAlert;
	private ListView listView;

	private ProgressDialog pDialog;

	private List<GoodsBean> mGoods = new ArrayList<GoodsBean>();
	private GoodsSearchListAdapter adapter;
	
	/**
	 * Last search text sent. New input is compared with it, so repeating the same search only
	 * hides the keyboard.
	 */
	private String key;
	/**
	 * Sort order sent with the query; it drops to 0 whenever a different key is typed.
	 */
	private int sortid;
	/**
	 * Area filter from the extras, kept across typed searches.
	 */
	private int areaid;
	
	private int mCurrent = 1;
	private boolean hasNext = false;
	
	/**
	 * Handle of the latest request, replaced by each loadData call, so only that request can be
	 * cancelled through it.
	 */
	private HttpHandler<String> httpHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_search);
		
		initWidget();
		setData();
	}

	private void initWidget() {
		etSearch = (EditText) findViewById(R.id.search_et);
		etSearch.setOnEditorActionListener(mActionListener);
		
		tvAlert = (TextView) findViewById(R.id.alert_tv);
		
		listView = (ListView) findViewById(R.id.listview);
		adapter = new GoodsSearchListAdapter(this, mGoods);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(mItemClickListener);
		listView.setOnScrollListener(mScrollListener);
		
		pDialog = DialogUtils.getLoadingDialog(this, R.string.loading, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (httpHandler != null) {
					httpHandler.cancel();
				}
			}
		});
	}

	private TextView.OnEditorActionListener mActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning true tells the editor the action was handled; any other action returns
			// false so the default behaviour runs.
			boolean flag = false;
			// event is null for IME actions, so it is checked before its key code is read; a
			// hardware Enter key also triggers the search.
			if (actionId == EditorInfo.IME_ACTION_SEARCH || 
					(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				flag = true;
				String searchKey = etSearch.getText().toString().trim();
				// 是否和上次搜索一样	
				if (!searchKey.equals(key)) {
					// A new keyword resets the sort order but keeps areaid.
					sortid = 0;
					key = searchKey;
					// 显示加载框，并搜索
					getFirstPage();
				}
				InputMethodManager inputManager =
			               (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden for every search action, including a repeated one.
				inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return flag;
		}
	};
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(GoodsSearchActivity.this, GoodsDetailActivity.class);
			// position indexes mGoods directly, which holds because this list has no header view.
			intent.putExtra("id", mGoods.get(position).getImg_id());
			startActivity(intent);
		}
	};
	
	private void setData() {
		Intent intent = getIntent();
		// key may be null when no extra was given. The search box is filled only when MyTextUtils
		// reports the key non-empty, and page 1 is requested either way.
		key = intent.getStringExtra("key");
		sortid = intent.getIntExtra("sortid", 0);
		areaid = intent.getIntExtra("areaid", 0);
		if (!MyTextUtils.isEmpty(key)) {
			etSearch.setText(key);
			etSearch.setSelection(key.length());
		}
		getFirstPage();
	}

	private void getFirstPage() {
		mCurrent = 1;
		// A page still loading for the earlier search is dropped, and paging starts afresh.
		if (httpHandler != null) {
			httpHandler.cancel();
		}
		// Clearing hasNext stops scrolling from asking for a page of the old search while page 1
		// of the new one loads.
		hasNext = false;
		pDialog.show();
		loadData(mCurrent);
	}
	
	private void getNextPage() {
		// The page number is raised before the request, and hasNext is cleared so repeated scroll
		// events at the end don't ask for the same page twice.
		mCurrent++;
		hasNext = false;
		loadData(mCurrent);
	}
	
	private void loadData(final int page) {
		// The request is built from the key, sortid and areaid current at call time, and each call
		// replaces httpHandler.
		String msg = JsonUtils.getSearchGoodsMsg(GoodsSearchActivity.this, key, sortid, areaid, page);
		httpHandler = HttpHelper.start(this, msg, true, new HttpHelper.HttpCallBack() {
			
			@Override
			public void onSuccess(String jsonString) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				try {
					Type type = new TypeToken<LinkedList<GoodsBean>>() {}.getType();
					// Page 1 clears the old results before adding, so a new search replaces the
					// list. An empty result shows tvAlert and leaves paging off.
					if (page < 2) {
						mGoods.clear();
						List<GoodsBean> dataList = ParseJsonUtils.parseJsonArray(jsonString, type);
						if (!MyTextUtils.isEmpty(dataList)) {
							tvAlert.setVisibility(View.GONE);
							mGoods.addAll(dataList);
							if (dataList.size() >= AVERAGE) { 
								// 有下一页
								hasNext = true;
							}
						} else {
							tvAlert.setVisibility(View.VISIBLE);
						}
					} else {
						// Later pages append. Fewer than 10 items leave hasNext false, which ends
						// paging for this search.
						List<GoodsBean> dataList = ParseJsonUtils.parseJsonArray(jsonString, type);
						mGoods.addAll(dataList);
						if (dataList.size() >= AVERAGE) { 
							// 有下一页
							hasNext = true;
						}
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					// A parse failure leaves the list as it was; hasNext is still false at this
					// point, so no further page is asked for.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFail(String errorMsg) {
				// Failure only closes the dialog. mCurrent stays raised and hasNext stays false,
				// so no more pages load until getFirstPage starts a new search.
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		});
	}
	
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// totalItemCount counts every row, so the sum equals it once the last row is on
			// screen, e.g. rows 3 to 9 of 10 give 3 + 7 = 10.
			int lastItem = firstVisibleItem + visibleItemCount;
			if (lastItem == totalItemCount && hasNext) {
				getNextPage();
			}
		}
	};
}
