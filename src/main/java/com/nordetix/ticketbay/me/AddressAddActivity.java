/*
 * Form for creating a new address or editing one passed in, with name, phone, street detail and a
 * cascading province, city and area picker. A position extra of -1 means add mode; any other value
 * means edit mode, and the address extra is then loaded into mAddress and prefilled into the
 * fields. Choosing a province loads its cities, and choosing a city loads its areas, each from the
 * local DbHelper cache when present and otherwise from the server, which also fills the cache. In
 * edit mode, setProvince, setCity and setArea select the saved ids as each list arrives, and each
 * runs once per screen. Submit validates the fields, then calls submit for a new address or update
 * for an edited one, and finishes with RESULT_FIRST_USER on success.
 */
package com.nordetix.ticketbay.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.AddressBean;
import com.nordetix.ticketbay.bean.CityBean;
import com.nordetix.utils.DbHelper;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AddressAddActivity extends BaseActivity {

	/**
	 * Spinner data lists; proData always keeps the "please choose" placeholder at index 0, so
	 * loaded provinces start at index 1.
	 */
	private List<CityBean> proData = new ArrayList<CityBean>();
	private List<CityBean> cityData = new ArrayList<CityBean>();
	private List<CityBean> areaData = new ArrayList<CityBean>();

	/**
	 * Stays -1 in add mode; in edit mode it is returned unchanged so the list screen knows which
	 * row to replace.
	 */
	private int position = -1;
	private AddressBean mAddress;

	private ProgressDialog pDialog;
	private TextView tvTitle, tvSubmit;
	private EditText etName, etDetail, etPhone;
	private Spinner spinnerProvince, spinnerCity, spinnerArea;
	private ArrayAdapter<CityBean> proAdapter, cityAdapter, areaAdapter;

	/**
	 * Mark each level's one-time edit-mode preselection as done, so later user changes are not
	 * overridden and a city or area prefill waits until the level above it has been set.
	 */
	private boolean isProSet, isCitySet, isAreaSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_add);
		position = getIntent().getIntExtra("position", -1);
		if (position != -1) {
			mAddress = (AddressBean) getIntent().getSerializableExtra("address");
		}
		initWidget();
		// Starts the cascade with the top-level list; cities and areas load only from spinner
		// selections.
		getProvince(3, 1);
	}

	private void initWidget() {
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvSubmit = (TextView) findViewById(R.id.submit_tv);
		tvSubmit.setOnClickListener(mClickListener);
		etName = (EditText) findViewById(R.id.name_et);
		etDetail = (EditText) findViewById(R.id.detail_et);
		etPhone = (EditText) findViewById(R.id.phone_et);

		spinnerProvince = (Spinner) findViewById(R.id.province_spinner);
		// Placeholder entry; only its name is set.
		CityBean choose = new CityBean();
		choose.setAreaname(getString(R.string.please_choose));
		proData.add(choose);
		proAdapter = new ArrayAdapter<CityBean>(this,
				android.R.layout.simple_spinner_item, proData);
		proAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerProvince.setAdapter(proAdapter);
		spinnerProvince.setOnItemSelectedListener(mSelectedListener);

		spinnerCity = (Spinner) findViewById(R.id.city_spinner);
		cityAdapter = new ArrayAdapter<CityBean>(this,
				android.R.layout.simple_spinner_item, cityData);
		cityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCity.setAdapter(cityAdapter);
		spinnerCity.setOnItemSelectedListener(mSelectedListener);

		spinnerArea = (Spinner) findViewById(R.id.area_spinner);
		areaAdapter = new ArrayAdapter<CityBean>(this,
				android.R.layout.simple_spinner_item, areaData);
		areaAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerArea.setAdapter(areaAdapter);
		spinnerArea.setOnItemSelectedListener(mSelectedListener);

		// Not cancellable, so the form cannot be left while a submit or update request is pending.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.submiting));
		pDialog.setCancelable(false);

		// Each non-empty saved value is prefilled with the cursor placed after its last character;
		// the spinners are set later, once their lists load.
		if (mAddress != null) {
			tvTitle.setText(R.string.edit_address);
			String name = mAddress.getPost_real_name();
			if (!MyTextUtils.isEmpty(name)) {
				etName.setText(name);
				etName.setSelection(name.length());
			}
			String detail = mAddress.getPost_address();
			if (!MyTextUtils.isEmpty(detail)) {
				etDetail.setText(detail);
				etDetail.setSelection(detail.length());
			}
			String phone = mAddress.getPost_mobile();
			if (!MyTextUtils.isEmpty(phone)) {
				etPhone.setText(phone);
				etPhone.setSelection(phone.length());
			}
		} else {
			// A new address starts with the signed-in user's mobile number as its phone.
			String phone = BaseApplication.getApp().mUser.getMobile();
			if (!MyTextUtils.isEmpty(phone)) {
				etPhone.setText(phone);
				etPhone.setSelection(phone.length());
			}
		}
	}

	// areatype 3 = province, 4 = city, 5 = area; loads from the local db first, else from the server
	private void getProvince(final int areatype, final int areaid) {
		// A non-empty cached list is used directly and no network request is made.
		List<CityBean> list = DbHelper.getInstance(getApplicationContext())
				.getCitys(areatype, areaid);
		if (!MyTextUtils.isEmpty(list)) {
			switch (areatype) {
			case 3:
				proData.addAll(list);
				proAdapter.notifyDataSetChanged();
				setProvince();
				break;
			case 4:
				cityData.addAll(list);
				cityAdapter.notifyDataSetChanged();
				// In edit mode, the saved city is selected only after the province prefill, so a
				// city list loaded before then is left unselected.
				if (isProSet) {
					setCity();
				}
				break;
			case 5:
				areaData.addAll(list);
				areaAdapter.notifyDataSetChanged();
				if (isCitySet) {
					setArea();
				}
				break;

			default:
				break;
			}
		} else {
			// Fallback used when the cache has nothing for this level and parent id.
			String message = JsonUtils.getAllAreaMsg(this, areatype, areaid);
			HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {

				@Override
				public void onSuccess(String data) {
					Type type = new TypeToken<LinkedList<CityBean>>() {
					}.getType();
					List<CityBean> list = ParseJsonUtils.parseJsonArray(data,
							type);
					switch (areatype) {
					case 3:
						if (!MyTextUtils.isEmpty(list)) {
							proData.addAll(list);
						}
						proAdapter.notifyDataSetChanged();
						setProvince();
						break;
					case 4:
						// A reply for a province that is no longer chosen is not shown.
						if (!MyTextUtils.isEmpty(list)
								&& ((CityBean) spinnerProvince.getSelectedItem()).getAreaid() == areaid) {
							cityData.addAll(list);
						}
						cityAdapter.notifyDataSetChanged();
						if (isProSet) {
							setCity();
						}
						break;
					case 5:
						// Like the city case, a reply whose parent city is no longer selected is
						// dropped; city can be null here because each province change clears the
						// city list.
						CityBean city = (CityBean) spinnerCity.getSelectedItem();
						if (!MyTextUtils.isEmpty(list) && city != null && city.getAreaid() == areaid) {
							areaData.addAll(list);
						}
						areaAdapter.notifyDataSetChanged();
						if (isCitySet) {
							setArea();
						}
						break;

					default:
						break;
					}
					// The parsed reply is cached even when it was not shown as stale.
					DbHelper.getInstance(getApplicationContext())
							.saveCitys(list);
				}

				@Override
				public void onFail(String error) {

				}
			});
		}
	}

	/**
	 * The list screen reloads everything after an add, so success returns no data; on failure the
	 * dialog closes and the form stays open for another try.
	 */
	private void submit(String userid, AddressBean address) {
		String message = JsonUtils.getAddressAddMsg(this, userid, address);
		HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				Toast.makeText(AddressAddActivity.this, R.string.submit_success,
						Toast.LENGTH_SHORT).show();
				setResult(RESULT_FIRST_USER);
				finish();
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
	 * mAddress was already changed in place by the click handler, so it goes back with its
	 * position for the list screen to swap in.
	 */
	private void update(String userid, AddressBean address) {
		String message = JsonUtils.getAddressUpdateMsg(this, userid, address);
		HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				Toast.makeText(AddressAddActivity.this, R.string.submit_success,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("address", mAddress);
				setResult(RESULT_FIRST_USER, intent);
				finish();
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
	 * The flag is set even when no province id matches, so the saved province is looked for only
	 * in the first list that loads; setSelection then fires the listener, which loads that
	 * province's cities.
	 */
	private void setProvince() {
		if (mAddress != null && !isProSet) {
			for (int i = 0; i < proData.size(); i++) {
				if (mAddress.getPost_province() == proData.get(i).getAreaid()) {
					spinnerProvince.setSelection(i);
					break;
				}
			}
			isProSet = true;
		}
	}

	private void setCity() {
		if (mAddress != null && !isCitySet) {
			for (int i = 0; i < cityData.size(); i++) {
				if (mAddress.getPost_city() == cityData.get(i).getAreaid()) {
					spinnerCity.setSelection(i);
					break;
				}
			}
			isCitySet = true;
		}
	}

	private void setArea() {
		if (mAddress != null && !isAreaSet) {
			for (int i = 0; i < areaData.size(); i++) {
				if (mAddress.getPost_area() == areaData.get(i).getAreaid()) {
					spinnerArea.setSelection(i);
					break;
				}
			}
			isAreaSet = true;
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submit_tv:
				// Checks run in order (name, region, detail, phone), and only the first failure is
				// reported by a toast.
				String name = etName.getText().toString().trim();
				CityBean province = (CityBean) spinnerProvince.getSelectedItem();
				CityBean city = (CityBean) spinnerCity.getSelectedItem();
				CityBean area = (CityBean) spinnerArea.getSelectedItem();
				String detail = etDetail.getText().toString().trim();
				String phone = etPhone.getText().toString().trim();
				if (MyTextUtils.isEmpty(name)) {
					Toast.makeText(AddressAddActivity.this,
							R.string.input_address_name, Toast.LENGTH_SHORT)
							.show();
				} else if (province == null || city == null || area == null) {
					Toast.makeText(AddressAddActivity.this,
							R.string.input_address_city, Toast.LENGTH_SHORT)
							.show();
				} else if (MyTextUtils.isEmpty(detail)) {
					Toast.makeText(AddressAddActivity.this,
							R.string.input_address_detail, Toast.LENGTH_SHORT)
							.show();
				} else if (MyTextUtils.isEmpty(phone)) {
					Toast.makeText(AddressAddActivity.this,
							R.string.input_address_phone, Toast.LENGTH_SHORT)
							.show();
				} else {
					// Both branches copy the same fields; only the target bean and the request
					// differ.
					if (mAddress == null) {
						AddressBean address = new AddressBean();
						address.setPost_real_name(name);
						address.setProvince(province.getAreaname());
						address.setPost_province(province.getAreaid());
						address.setCity(city.getAreaname());
						address.setPost_city(city.getAreaid());
						address.setArea(area.getAreaname());
						address.setPost_area(area.getAreaid());
						address.setPost_address(detail);
						address.setPost_mobile(phone);
						pDialog.show();
						submit(BaseApplication.getApp().mUser.getUserinfoid(), address);
					} else {
						mAddress.setPost_real_name(name);
						mAddress.setProvince(province.getAreaname());
						mAddress.setPost_province(province.getAreaid());
						mAddress.setCity(city.getAreaname());
						mAddress.setPost_city(city.getAreaid());
						mAddress.setArea(area.getAreaname());
						mAddress.setPost_area(area.getAreaid());
						mAddress.setPost_address(detail);
						mAddress.setPost_mobile(phone);
						pDialog.show();
						update(BaseApplication.getApp().mUser.getUserinfoid(),
								mAddress);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	private AdapterView.OnItemSelectedListener mSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			switch (parent.getId()) {
			case R.id.province_spinner:
				// Any province change, including the first automatic selection, empties the cities
				// so no stale city can remain selected.
				cityData.clear();
				cityAdapter.notifyDataSetChanged();
				// Index 0 is the placeholder, so no cities are loaded and the areas are emptied
				// too.
				if (position == 0) {
					areaData.clear();
					areaAdapter.notifyDataSetChanged();
				} else {
					getProvince(4, proData.get(position).getAreaid());
				}
				break;
			case R.id.city_spinner:
				areaData.clear();
				areaAdapter.notifyDataSetChanged();
				// Area selection itself needs no handling, so only province and city changes
				// trigger loads.
				getProvince(5, cityData.get(position).getAreaid());
				break;

			default:
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
}
