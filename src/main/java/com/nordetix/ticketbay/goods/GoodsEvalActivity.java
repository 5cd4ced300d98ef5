/*
 * Shows the reviews of one ticket as a paged list. The ticket id, review count and average score
 * arrive as Intent extras; the count and a rating header are set once, and getEvals asks the
 * server for pages through HttpHelper. onCreate shows a loading dialog and asks for page 1, and
 * each successful reply appends the parsed "list" array to mData and refreshes the adapter. The
 * page callbacks and the scroll listener share mCurrent and hasNext: a full page of AVERAGE items
 * sets hasNext, and reaching the end of the list while it is set asks for the next page.
 * Cancelling the loading dialog closes the screen.
 */
package com.nordetix.ticketbay.goods;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.GoodsEvalListAdapter;
import com.nordetix.ticketbay.bean.GoodsEval;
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

public class GoodsEvalActivity extends BaseActivity {

	/**
	 * Page size the server is taken to use: a page with at least this many items may have another
	 * after it, so a 10-item page turns paging on and a 7-item page ends it.
	 */
	private static final int AVERAGE = 10;
		
	private TextView tvEvalCount;
	private ListView listView;
	private View moreFooter;
	private TextView tvMore;
	private ProgressBar pbMore;

	private ProgressDialog pDialog;

	/**
	 * Backing list shared with the adapter. Pages are only ever appended to it, so
	 * notifyDataSetChanged must follow each change.
	 */
	private List<GoodsEval> mData = new ArrayList<GoodsEval>();
	private GoodsEvalListAdapter adapter;
	
	private int ticket_id;
	private int count;
	private float avgscore;
	
	/**
	 * Number of the page last asked for, starting at 1. It is raised before each next-page request
	 * and lowered again when that request fails.
	 */
	private int mCurrent = 1;
	/**
	 * Set only after a full page arrives and cleared before a next page is asked for, so scrolling
	 * starts at most one next-page request at a time.
	 */
	private boolean hasNext = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_eval);
		
		Intent intent = getIntent();
		ticket_id = intent.getIntExtra("ticket_id", 0);
		count = intent.getIntExtra("count", 0);
		avgscore = intent.getFloatExtra("avgscore", 0);
		
		initWidget();
		getFirstPage();
	}

	private void initWidget() {
		tvEvalCount = (TextView) findViewById(R.id.eval_count_tv);
		// Adding an empty string turns the int into text, so setText(CharSequence) runs instead of
		// setText(int), which would read the count as a string resource id.
		tvEvalCount.setText(count + "");
		
		listView = (ListView) findViewById(R.id.listview);
		
		View header = getLayoutInflater().inflate(R.layout.activity_goods_eval_list_header, null);
		RatingBar rabar = (RatingBar) header.findViewById(R.id.rabar);
		rabar.setRating(avgscore);
		listView.addHeaderView(header);
		
		adapter = new GoodsEvalListAdapter(this, mData);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(mScrollListener);
		
		// Shown before page 1 loads and dismissed by either callback. Backing out of it finishes
		// the activity instead of waiting for the reply.
		pDialog = DialogUtils.getLoadingDialog(this, R.string.loading, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		pDialog.show();
	}

	/**
	 * Inflates and adds the footer on the first call only; later calls just reset its text and
	 * spinner. Passing false makes the footer row not selectable.
	 */
	private void addMoreFooter() {
		if (moreFooter == null) {
			moreFooter = LayoutInflater.from(this).inflate(R.layout.moredata, null);
			tvMore = (TextView) moreFooter.findViewById(R.id.more_tv);
			pbMore = (ProgressBar) moreFooter.findViewById(R.id.more_pb);
			listView.addFooterView(moreFooter, null, false);
		}
		tvMore.setText(R.string.loading);
		pbMore.setVisibility(View.VISIBLE);
	}

	private void getFirstPage() {
		mCurrent = 1;
		getEvals(ticket_id, mCurrent);
	}

	/**
	 * The page number is raised before the request, and hasNext is cleared so that further scroll
	 * events at the list end don't ask for this page again while it loads.
	 */
	private void getNextPage() {
		mCurrent++;
		hasNext = false;
		getEvals(ticket_id, mCurrent);
	}
	
	/**
	 * page is final so both callbacks can tell the first page from later ones.
	 */
	private void getEvals(int id, final int page) {
		String msg = JsonUtils.getGoodsEvalsMsg(GoodsEvalActivity.this, id, page);
		HttpHelper.start(this, msg, true, new HttpHelper.HttpCallBack() {
			
			@Override
			public void onSuccess(String jsonString) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				try {
					JSONObject jo = new JSONObject(jsonString);
					// The reviews sit under the "list" key of the reply. A missing key throws
					// JSONException, which lands in the catch and shows the network-failure toast.
					String jaString = jo.getString("list");
					// TypeToken keeps the generic element type, so Gson builds GoodsEval objects
					// rather than untyped maps.
					Type type = new TypeToken<LinkedList<GoodsEval>>() {}.getType();
					
					// Only the first page decides whether the footer appears. With 10 or more
					// reviews the footer is added and paging starts; with fewer, or none, there is
					// no footer and paging stays off.
					if (page < 2) {
						List<GoodsEval> dataList = ParseJsonUtils.parseJsonArray(jaString, type);
						if (!MyTextUtils.isEmpty(dataList)) {
							mData.addAll(dataList);
							if (dataList.size() >= AVERAGE) { 
								// 可能有下一页
								hasNext = true;
								addMoreFooter();
							}
						}
					} else {
						List<GoodsEval> dataList = ParseJsonUtils.parseJsonArray(jaString, type);
						mData.addAll(dataList);
						if (dataList.size() >= AVERAGE) { 
							// 有下一页
							hasNext = true;
						} else {
							// A short later page ends paging: the spinner hides and the footer
							// shows the all-loaded text.
							pbMore.setVisibility(View.GONE);
							tvMore.setText(R.string.load_all);
						}
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					Toast.makeText(GoodsEvalActivity.this, R.string.network_fail, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFail(String errorMsg) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				// A later page that failed is asked again on the next scroll.
				if (page > 1) {
					// Undoing the increment makes the retry ask for the same page. For example, a
					// failed page 3 sets mCurrent back to 2, and the next getNextPage asks for 3
					// again.
					mCurrent--;
					hasNext = true;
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
			// totalItemCount counts the header and footer too. The sum equals it once the last row
			// is on screen, e.g. rows 5 to 11 of 12 give 5 + 7 = 12.
			int lastItem = firstVisibleItem + visibleItemCount;
			if (lastItem == totalItemCount && hasNext) {
				getNextPage();
			}
		}
	};
}
