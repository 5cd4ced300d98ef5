/*
 * Shows the signed-in user's saved postal addresses and lets them pick a default, add one, or
 * return the default to the caller. On creation, and again after any return from the add screen,
 * getAddress fetches the list from the server and refills mData, which AddressListAdapter
 * displays. A tap on a row marks that address as default, both in the bean flags and through
 * setDefault on the server. When an edit comes back, its address replaces the one at the returned
 * position. Back, by key or view, always finishes with RESULT_FIRST_USER, attaching the adapter's
 * default address when one is set.
 */
package com.nordetix.ticketbay.me;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.AddressListAdapter;
import com.nordetix.ticketbay.bean.AddressBean;
import com.nordetix.utils.DialogUtils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AddressActivity extends BaseActivity {

	/**
	 * REQUEST_ADD and REQUEST_EDIT are the codes onActivityResult checks to decide how to refresh
	 * the list.
	 */
	public static final int REQUEST_ADD = 31;
	public static final int REQUEST_EDIT = 32;
	public static final int REQUEST_CHOOSE = 33;

	/**
	 * Backing list given to AddressListAdapter; each change to it is followed by
	 * notifyDataSetChanged so the rows match.
	 */
	private List<AddressBean> mData = new ArrayList<AddressBean>();

	private TextView tvAdd;
	public TextView tvAlert;
	private ListView listView;
	private AddressListAdapter adapter;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		initWidget();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The add screen returns no address, so any return from it, whether it saved or not,
		// reloads the whole list from the server.
		if (requestCode == REQUEST_ADD) {
			pDialog.show();
			getAddress(BaseApplication.getApp().mUser.getUserinfoid());
		} else if (requestCode == REQUEST_EDIT && data != null) {
			int position = data.getIntExtra("position", -1);
			AddressBean address = (AddressBean) data.getSerializableExtra("address");
			mData.set(position, address);
			adapter.notifyDataSetChanged();
		}
	}

	private void initWidget() {
		tvAdd = (TextView) findViewById(R.id.add_tv);
		tvAdd.setOnClickListener(mClickListener);
		tvAlert = (TextView) findViewById(R.id.alert_tv);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new AddressListAdapter(this, mData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(mItemClickListener);
		
		// Cancelling the initial loading dialog leaves the screen.
		pDialog = DialogUtils.getLoadingDialog(this, R.string.loading, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		pDialog.show();

		getAddress(BaseApplication.getApp().mUser.getUserinfoid());
	}

	/**
	 * On success the list is rebuilt from the parsed reply; on failure only the dialog is closed
	 * and the current rows stay.
	 */
	private void getAddress(String userid) {
		String message = JsonUtils.getAddressMsg(this, userid, 0);
		HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				mData.clear();
				Type type = new TypeToken<LinkedList<AddressBean>>() {
				}.getType();
				List<AddressBean> list = ParseJsonUtils.parseJsonArray(data, type);
				if (!MyTextUtils.isEmpty(list)) {
					mData.addAll(list);
					// default address
					if (mData.size() == 1) {
						mData.get(0).setIsdefault(1);
						adapter.setDefAddress(mData.get(0));
						// set default
						setDefault(BaseApplication.getApp().mUser.getUserinfoid(), mData.get(0)
								.getPost_addr_id());
					}
					// The alert text shows only when the reply parsed to an empty or missing list.
					tvAlert.setVisibility(View.GONE);
				} else {
					tvAlert.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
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
	 * The default request runs without a loading dialog and its result is ignored, so the local
	 * default flag stays set even if the server call fails.
	 */
	public void setDefault(String userid, int addrid) {
		String message = JsonUtils.getAddressDefaultMsg(this, userid, addrid);
		HttpHelper.start(this, message, false, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {

			}

			@Override
			public void onFail(String error) {

			}
		});
	}

	@Override
	public void onBackPressed() {
		callBack();
	}

	@Override
	public void onBack(View v) {
		callBack();
	}

	/**
	 * The caller receives whichever address the adapter holds as default, or no data if none is
	 * set.
	 */
	private void callBack() {
		AddressBean address = adapter.getDefAddress();
		if (address != null) {
			Intent intent = new Intent();
			intent.putExtra("address", address);
			setResult(RESULT_FIRST_USER, intent);
		} else {
			setResult(RESULT_FIRST_USER);
		}
		finish();
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_tv:
				Intent intent = new Intent(AddressActivity.this, AddressAddActivity.class);
				intent.putExtra("position", -1);
				startActivityForResult(intent, REQUEST_ADD);
				break;

			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Compares by object identity, so tapping the current default does nothing and sends
			// no request; otherwise the old default's flag is cleared first, so that no more than
			// one bean carries isdefault 1.
			if (adapter.getDefAddress() != mData.get(position)) {
				if (adapter.getDefAddress() != null) {
					adapter.getDefAddress().setIsdefault(0);
				}
				mData.get(position).setIsdefault(1);
				adapter.setDefAddress(mData.get(position));
				// set default
				setDefault(BaseApplication.getApp().mUser.getUserinfoid(), mData.get(position)
						.getPost_addr_id());
			}
		}
	};
}
