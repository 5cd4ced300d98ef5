/*
 * Shows a paged list of goods found for the key, sortid and areaid passed in the Intent, with a
 * cart button and a cart-count badge. onResume reads the user and cart count from BaseApplication
 * each time the screen comes back, so the badge follows changes made on other screens. An overlay
 * is shown while a SharedUtils flag is unset, and it is hidden by tapping it or the cart button.
 * Results load through loadData: page 1 replaces the list and later pages append. The callbacks
 * and the scroll listener share mCurrent and hasNext to fetch more when the list end is reached.
 */
package com.nordetix.ticketbay.goods;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.HttpHandler;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.GoodsSearchListAdapter;
import com.nordetix.ticketbay.bean.GoodsBean;
import com.nordetix.ticketbay.cart.CartActivity;
import com.nordetix.ticketbay.me.LoginActivity;
import com.nordetix.utils.DialogUtils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;
import com.nordetix.utils.SharedUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GoodsSearchActivity2 extends BaseActivity {

	/**
	 * Page size the server is taken to use: a page with at least this many items means another may
	 * follow.
	 */
	private static final int AVERAGE = 10;
	
	private ImageButton btnCart;
	private TextView tvCartCount;
	
	private TextView tvAlert;
	private ListView listView;
	private RelativeLayout layoutShade;

	private ProgressDialog pDialog;	

	private List<GoodsBean> mGoods = new ArrayList<GoodsBean>();
	private GoodsSearchListAdapter adapter;
	
	/**
	 * Query values come only from the extras; nothing on this screen changes them, so only the
	 * page number varies between requests.
	 */
	private String key;
	private int sortid;
	private int areaid;
	
	private int mCurrent = 1;
	private boolean hasNext = false;
	
	/**
	 * Handle of the latest request, replaced by each loadData call; the dialog's cancel stops only
	 * that request.
	 */
	private HttpHandler<String> httpHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_search2);
		
		initWidget();
		setData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The badge shows a number only for a logged-in user with a count above 0. A count of 0,
		// or no user, blanks it; a count of 3 shows "3".
		if (BaseApplication.getApp().mUser != null && BaseApplication.getApp().cartCount > 0) {
			tvCartCount.setText(BaseApplication.getApp().cartCount + "");
		} else {
			tvCartCount.setText("");
		}
	}

	private void initWidget() {
		btnCart = (ImageButton) findViewById(R.id.cart_btn);
		btnCart.setOnClickListener(mClickListener);
		
		tvCartCount = (TextView) findViewById(R.id.cart_count_tv);
		
		tvAlert = (TextView) findViewById(R.id.alert_tv);
		
		listView = (ListView) findViewById(R.id.listview);
		adapter = new GoodsSearchListAdapter(this, mGoods);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(mItemClickListener);
		listView.setOnScrollListener(mScrollListener);
		
		layoutShade = (RelativeLayout) findViewById(R.id.shade_layout);
		layoutShade.setOnClickListener(mClickListener);
		// The flag is set as soon as the overlay is shown, so it appears on this visit only, even
		// if it is never tapped.
		if (!SharedUtils.isChristmasOpen(this)) {
			layoutShade.setVisibility(View.VISIBLE);
			SharedUtils.setChristmasOpen(this);
		}
		
		pDialog = DialogUtils.getLoadingDialog(this, R.string.loading, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (httpHandler != null) {
					httpHandler.cancel();
				}
			}
		});
	}
	
	/**
	 * One listener serves both the cart button and the overlay, told apart by view id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cart_btn:
				// Without a logged-in user the cart button opens the login screen instead of the
				// cart.
				if (BaseApplication.getApp().mUser != null) {
					Intent intent = new Intent(GoodsSearchActivity2.this, CartActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(GoodsSearchActivity2.this, LoginActivity.class);
					startActivity(intent);
				}
				// Tapping the cart also hides the overlay, so it is gone when the user comes back.
				if (layoutShade.isShown()) {
					layoutShade.setVisibility(View.GONE);
				}
				break;
			case R.id.shade_layout:
				layoutShade.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(GoodsSearchActivity2.this, GoodsDetailActivity.class);
			// position indexes mGoods directly, which holds because this list has no header view.
			intent.putExtra("id", mGoods.get(position).getImg_id());
			startActivity(intent);
		}
	};
	
	private void setData() {
		Intent intent = getIntent();
		key = intent.getStringExtra("key");
		sortid = intent.getIntExtra("sortid", 0);
		areaid = intent.getIntExtra("areaid", 0);
		getFirstPage();
	}

	/**
	 * Called once, from setData. The dialog stays up until either callback dismisses it or the
	 * user cancels the request.
	 */
	private void getFirstPage() {
		mCurrent = 1;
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
		String msg = JsonUtils.getSearchGoodsMsg(GoodsSearchActivity2.this, key, sortid, areaid, page);
		httpHandler = HttpHelper.start(this, msg, true, new HttpHelper.HttpCallBack() {
			
			@Override
			public void onSuccess(String jsonString) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				try {
					Type type = new TypeToken<LinkedList<GoodsBean>>() {}.getType();
					// Page 1 clears the list before adding. An empty result shows tvAlert, and
					// fewer than 10 items leave paging off.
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
						// Later pages append. A page with fewer than 10 items leaves hasNext false
						// and ends paging.
						List<GoodsBean> dataList = ParseJsonUtils.parseJsonArray(jsonString, type);
						mGoods.addAll(dataList);
						if (dataList.size() >= AVERAGE) { 
							// 有下一页
							hasNext = true;
						}
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					// A parse failure leaves the list unchanged and hasNext false, so no further
					// page is requested.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFail(String errorMsg) {
				// Failure only closes the dialog. mCurrent stays raised and hasNext stays false,
				// so scrolling asks for no more pages.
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
			// The sum equals totalItemCount once the last row is on screen, e.g. rows 4 to 9 of 10
			// give 4 + 6 = 10, which triggers the next page when hasNext is set.
			int lastItem = firstVisibleItem + visibleItemCount;
			if (lastItem == totalItemCount && hasNext) {
				getNextPage();
			}
		}
	};
}
