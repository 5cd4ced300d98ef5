/*
 * Shows the signed-in user's cart and turns a selection of its rows into either a deletion or a
 * new order. onCreate builds the widgets, shows a cancellable loading dialog and fetches the cart.
 * The reply fills mData, which the adapter shares, and a separate request then fetches stock and
 * limit for each row. The ListView's checked items hold the selection, and refresh recomputes the
 * total, the select-all box and the submit label from them after each change. The adapter's edit
 * flag sets the mode: the submit view deletes rows in edit mode and builds an order in buy mode.
 */
package com.nordetix.ticketbay.cart;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.MainActivity;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.CartListAdapter;
import com.nordetix.ticketbay.bean.CartBean;
import com.nordetix.ticketbay.bean.OrderCreateEvent;
import com.nordetix.ticketbay.bean.OrderCreateGoods;
import com.nordetix.ticketbay.order.OrderCreateActivity;
import com.nordetix.utils.DecimalTool;
import com.nordetix.utils.DialogUtils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车
 * 
 */
public class CartActivity extends BaseActivity {

	/**
	 * Shown during the first cart fetch and dismissed by either callback.
	 */
	private ProgressDialog pDialog;
	private Button btnEdit, btnGo;
	private CheckBox cbAll;

	private CartListAdapter adapter;
	private ListView listView;
	private TextView tvAmount, tvSubmit;
	private LinearLayout layoutList, layoutEmpty;

	/**
	 * Shared with CartListAdapter: rows are added or removed here and then announced with
	 * notifyDataSetChanged, and list positions index straight into this list.
	 */
	private List<CartBean> mData = new ArrayList<CartBean>();

	/**
	 * Fires both on user taps and on setChecked calls, so refresh detaches it before changing the
	 * box itself.
	 */
	private CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			selectAll(isChecked);
		}
	};

	/**
	 * A row tap may change which rows are checked, so the total and labels are recomputed.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			refresh();
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The same two controls serve both modes, and adapter.getEdit() decides which action
			// runs.
			switch (v.getId()) {
			case R.id.edit_btn:
				if (adapter.getEdit()) {
					buyMode();
				} else {
					editMode();
				}
				break;
			case R.id.submit_tv:
				if (adapter.getEdit()) {
					delete();
				} else {
					submit();
				}
				break;
			case R.id.go_btn:
				Intent homeIntent = new Intent(CartActivity.this, MainActivity.class);
				homeIntent.putExtra("from", 10);
				startActivity(homeIntent);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		initWidget();
		// Requires BaseApplication to hold a user, because mUser is dereferenced here.
		getCarts(BaseApplication.getApp().mUser.getUserinfoid());
	}

	private void initWidget() {

		btnEdit = (Button) findViewById(R.id.edit_btn);
		btnEdit.setOnClickListener(mClickListener);

		cbAll = (CheckBox) findViewById(R.id.all_cb);
		cbAll.setOnCheckedChangeListener(mCheckListener);

		listView = (ListView) findViewById(R.id.listview);
		adapter = new CartListAdapter(CartActivity.this, mData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(mItemClickListener);

		tvAmount = (TextView) findViewById(R.id.amount_tv);

		tvSubmit = (TextView) findViewById(R.id.submit_tv);
		tvSubmit.setOnClickListener(mClickListener);

		layoutList = (LinearLayout) findViewById(R.id.layout_list);

		layoutEmpty = (LinearLayout) findViewById(R.id.layout_empty);
		btnGo = (Button) findViewById(R.id.go_btn);
		btnGo.setOnClickListener(mClickListener);

		// Cancelling the dialog, for example by pressing back while it shows, finishes the
		// activity.
		pDialog = DialogUtils.getLoadingDialog(CartActivity.this,
				R.string.loading, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
		pDialog.show();
	}

	private void getCarts(String userid) {
		String message = JsonUtils.getCartListMsg(CartActivity.this, userid);
		HttpHelper.start(CartActivity.this, message, true,
				new HttpHelper.HttpCallBack() {

					@Override
					public void onSuccess(String data) {
						// The dialog is dismissed before parsing, so a malformed reply still
						// clears it; the empty catch then drops parse errors.
						if (pDialog.isShowing()) {
							pDialog.dismiss();
						}
						try {
							JSONObject jObject = new JSONObject(data);
							Type type = new TypeToken<LinkedList<CartBean>>() {
							}.getType();
							List<CartBean> list = ParseJsonUtils.parseJsonArray(
									jObject.getString("goods_list"), type);
							if (!MyTextUtils.isEmpty(list)) {
								// Appends to mData. onCreate calls getCarts once, while the list
								// is still empty.
								mData.addAll(list);
								adapter.notifyDataSetChanged();
								// With exactly one row, checking the box fires mCheckListener,
								// which checks that row through selectAll. With more rows, nothing
								// starts checked.
								if (list.size() == 1) {
									cbAll.setChecked(true);
								}
								layoutList.setVisibility(View.VISIBLE);
								layoutEmpty.setVisibility(View.GONE);
								// Stock requests start only after the rows exist, because getStock
								// walks mData.
								getStock();
							}
							// Also runs for an empty reply, recording 0 rows; a parse failure
							// skips it.
							BaseApplication.getApp().cartCount = mData.size();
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

	/**
	 * Leaving edit mode clears the adapter flag first, so refresh shows buy-mode labels, and then
	 * sends each changed row to the server.
	 */
	private void buyMode() {
		adapter.setEdit(false);
		btnEdit.setText(R.string.edit);
		refresh();
		editCarts(BaseApplication.getApp().mUser.getUserinfoid());
	}

	private void editMode() {
		adapter.setEdit(true);
		btnEdit.setText(R.string.finish);
		refresh();
		// Stock and limit are fetched again for every row each time edit mode starts.
		getStock();
	}

	private void selectAll(boolean check) {
		int length = mData.size();
		for (int i = 0; i < length; i++) {
			// Rows are checked through the ListView, whose checked items are the selection that
			// refresh, delete and submit read.
			listView.setItemChecked(i, check);
		}
		refresh();
	}

	private void refresh() {
		// Each checked id is used as an index into mData, so this relies on the adapter reporting
		// row positions as ids. Example: two checked rows priced 2.5×2 and 1×3 give 5.0 + 3.0 =
		// 8.0.
		long[] positions = listView.getCheckItemIds();
		int length = positions.length;
		double amount = 0;
		if (length > 0) {
			int position;
			for (int i = 0; i < length; i++) {
				position = (int) positions[i];
				amount += DecimalTool.multiply(mData.get(position).getPrice(), mData.get(position).getGoods_count());
			}
			// All rows checked turns the box on, and fewer turns it off. The listener is removed
			// around setChecked so the change does not run selectAll and re-check or clear every
			// row. Example: 3 rows with 2 checked unticks the box but keeps both rows checked.
			if (length >= mData.size()) {
				if (!cbAll.isChecked()) {
					cbAll.setOnCheckedChangeListener(null);
					cbAll.setChecked(true);
					cbAll.setOnCheckedChangeListener(mCheckListener);
				}
			} else {
				if (cbAll.isChecked()) {
					cbAll.setOnCheckedChangeListener(null);
					cbAll.setChecked(false);
					cbAll.setOnCheckedChangeListener(mCheckListener);
				}
			}
		} else {
			// When nothing is checked, including an empty cart, the box is unticked.
			if (cbAll.isChecked()) {
				cbAll.setOnCheckedChangeListener(null);
				cbAll.setChecked(false);
				cbAll.setOnCheckedChangeListener(mCheckListener);
			}
		}
		// The bracketed count is the number of checked rows, not units, while the amount uses each
		// row's goods_count.
		tvAmount.setText("￥" + DecimalTool.round(amount));
		if (adapter.getEdit()) {
			tvSubmit.setText(getString(R.string.delete) + "(" + length + ")");
			tvSubmit.setBackgroundResource(R.color.main_red);
		} else {
			tvSubmit.setText(getString(R.string.go_pair) + "(" + length + ")");
			tvSubmit.setBackgroundResource(R.color.main_blue);
		}
	}

	private void delete() {
		// Rows are removed locally first; the server is told afterwards, and its reply is not
		// checked.
		long[] positions = listView.getCheckItemIds();
		int length = positions.length;
		if (length > 0) {
			List<Map<String, Integer>> cart_ids = new ArrayList<Map<String, Integer>>();
			int position;
			Map<String, Integer> map;
			// Walking the ids from last to first removes higher positions first, so with ascending
			// ids the lower positions still point at their rows. Example: with 5 rows and 1 and 3
			// checked, index 3 goes and then index 1; forward order would remove 1 and then the
			// row that had been at 4.
			for (int i = length - 1; i >= 0; i--) {
				position = (int) positions[i];
				map = new HashMap<String, Integer>();
				map.put("cart_id", mData.get(position).getCart_id());
				cart_ids.add(map);
				mData.remove(position);
			}
			adapter.notifyDataSetChanged();
			// Checked positions are cleared because the remaining rows have shifted and the old
			// positions no longer match them.
			listView.clearChoices();
			refresh();
			if (mData.size() == 0) {
				layoutList.setVisibility(View.GONE);
				layoutEmpty.setVisibility(View.VISIBLE);
			}
			// cartCount follows the local list even if the server delete fails later.
			BaseApplication.getApp().cartCount = mData.size();
			deleteCarts(BaseApplication.getApp().mUser.getUserinfoid(), cart_ids);
		} else {
			Toast.makeText(CartActivity.this, R.string.please_select_goods, Toast.LENGTH_SHORT).show();
		}
	}

	private void deleteCarts(String userid, List<Map<String, Integer>> cart_ids) {
		// Neither callback acts on the outcome, so the local removal stands either way.
		String message = JsonUtils.getDelCartsMsg(CartActivity.this, userid, cart_ids);
		HttpHelper.start(CartActivity.this, message, false, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {
				
			}

			@Override
			public void onFail(String error) {
				
			}
		});
	}

	private void editCarts(String userid) {
		String message;
		// Only rows whose edit flag is set are sent, with one request per row, all started without
		// waiting for each other.
		for (int i = 0; i < mData.size(); i++) {
			final int position = i;
			if (mData.get(position).isEdit()) {
				// The reply marks the row it was sent for, even if rows were deleted meanwhile.
				final CartBean cart = mData.get(position);
				message = JsonUtils.getEditCartsMsg(CartActivity.this,
						userid, mData.get(position));
				HttpHelper.start(CartActivity.this, message, false, new HttpHelper.HttpCallBack() {

					@Override
					public void onSuccess(String data) {
						cart.setEdit(false);
					}

					@Override
					public void onFail(String error) {
						
					}
				});
			}
		}
	}

	private void submit() {
		long[] positions = listView.getCheckItemIds();
		int length = positions.length;
		// With nothing checked, only a toast is shown and the screen stays open.
		if (length > 0) {
			OrderCreateEvent ocEvent = new OrderCreateEvent();
			CartBean cart;
			OrderCreateGoods goods;
			double amount = 0;
			int gcount = 0, position;
			List<OrderCreateGoods> carts = new ArrayList<OrderCreateGoods>();
			for (int i = 0; i < length; i++) {
				position = (int) positions[i];
				cart = mData.get(position);
				amount += DecimalTool.multiply(cart.getPrice(), cart.getGoods_count());
				// gcount totals units, not rows: counts of 2 and 3 give 5.
				gcount += cart.getGoods_count();
				// Flags combine across the selection. Any row with invoice or post at 1 turns that
				// flag on, and any row with isfreepost 0 turns free post off; otherwise the event
				// keeps its own defaults. Example: rows with isinvoice 0 and 1 give isinvoice 1.
				if (cart.getIsinvoice() == 1) {
					ocEvent.setIsinvoice(1);
				}
				if (cart.getIspost() == 1) {
					ocEvent.setIspost(1);
				}
				if (cart.getIsfreepost() == 0) {
					ocEvent.setIsfreepost(0);
				}
				
				goods = new OrderCreateGoods();
				goods.setCart_id(cart.getCart_id());
				goods.setGoods_id(cart.getGoods_id());
				goods.setGoods_count(cart.getGoods_count());
				goods.setGoods_name(cart.getGoods_name());
				goods.setGoods_spec(cart.getGoods_spec());
				goods.setGoods_spec_name(cart.getGoods_spec_name());
				goods.setGoods_url(cart.getGoods_url());
				goods.setGoods_price(cart.getPrice());
				goods.setGoods_type(cart.getShaptype());
				goods.setGet_addr_id(cart.getGet_addr_id());
				goods.setGet_addr(cart.getGet_addr());
				goods.setGet_date(cart.getGet_date());
				carts.add(goods);
			}
			
			// The unrounded sum is passed on; only refresh rounds it, for display.
			ocEvent.setReal_price(amount);
			ocEvent.setCount(gcount);
			ocEvent.setGoods_list(carts);
			// Posted sticky so OrderCreateActivity can still receive it after it starts; this cart
			// screen then closes.
			EventBus.getDefault().postSticky(ocEvent);
			
			Intent intent = new Intent(this, OrderCreateActivity.class);
			startActivity(intent);
			finish();
		} else {
			Toast.makeText(this, R.string.please_select_goods, Toast.LENGTH_SHORT).show();
		}
	}

	private void getStock() {
		// Starts one request per row at once, each capturing its own CartBean.
		for (int i = 0; i < mData.size(); i++) {
			final int position = i;
			final CartBean cart = mData.get(position);
			String message = JsonUtils.getStockMsg(CartActivity.this, mData.get(position).getGoods_id(),
							mData.get(position).getGet_addr_id(), mData.get(position).getGet_date(),
							mData.get(position).getGoods_spec());
			HttpHelper.start(CartActivity.this, message, false, new HttpHelper.HttpCallBack() {

				@Override
				public void onSuccess(String data) {
					try {
						// A delete may remove the row before the reply arrives; this check skips
						// rows that are gone, and the reply goes to its own row wherever it now is.
						if (mData.contains(cart)) {
							// The reply must be a JSON array whose first object holds integer kc
							// and limit. Anything else throws, and the row keeps its old values.
							JSONArray array = new JSONArray(data);
							JSONObject jObject = array.getJSONObject(0);
							int kc = jObject.getInt("kc");
							int limit = jObject.getInt("limit");
							cart.setKc(kc);
							cart.setLimit(limit);
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						return;
					}
				}

				@Override
				public void onFail(String error) {
					
				}
			});
		}
	}

	@Override
	public void onBack(View v) {
		// In edit mode, back returns to buy mode, which also saves edited rows, instead of
		// leaving. The on-screen back control and the system back key both behave this way.
		if (adapter.getEdit()) {
			buyMode();
		} else {
			super.onBack(v);
		}
	}

	@Override
	public void onBackPressed() {
		if (adapter.getEdit()) {
			buyMode();
		} else {
			super.onBackPressed();
		}
	}
}
