/*
 * Shows the signed-in user's coupons, fetched once from the server and then filtered on the device
 * by status and by use name. getCoupon stores the raw list, and refreshAdapter rebuilds
 * coupon_list from it. coupon_list is the same list object the CouponAdapter displays, so it is
 * cleared and refilled rather than replaced. The two header layouts open drop-down popups whose
 * row clicks change coupon_state, use_type and attr, then call refreshAdapter. The first refresh
 * that has data also adds the distinct use names to the second popup's options.
 */
package com.nordetix.ticketbay.coupon;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.CouponAdapter;
import com.nordetix.ticketbay.bean.MyCouponBean;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@ContentView(R.layout.activity_coupon)
public class CouponActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.use_coupon_layout)
	private RelativeLayout use_coupon_layout;
	@ViewInject(R.id.all_layout)
	private RelativeLayout all_layout;
	@ViewInject(R.id.text1)
	private TextView text1;
	@ViewInject(R.id.text2)
	private TextView text2;
	@ViewInject(R.id.image1)
	private ImageView image1;
	@ViewInject(R.id.image2)
	private ImageView image2;
	@ViewInject(R.id.view1)
	private View view1;
	@ViewInject(R.id.listView1)
	private ListView listView1;
	
	/**
	 * Raw server result. It stays null until a fetch succeeds, and refreshAdapter does nothing
	 * while it is null or empty.
	 */
	private List<MyCouponBean> list_my_coupon;
	/**
	 * CouponAdapter holds this same instance, so it must never be reassigned, only cleared and
	 * refilled.
	 */
	private List<MyCouponBean> coupon_list = new ArrayList<MyCouponBean>();
	private CouponAdapter adapter;
	private PopupWindow popup;
	private ListView popupListView;
	
	private int coupon_state = 1; // 0 已使用  , 1 未使用 , 2 已过期
	/**
	 * 0 shows coupons of every use name; 1 keeps only those whose use name equals attr.
	 */
	private int use_type = 0;
	/**
	 * Stops goods_list_type from getting the use names appended again on later refreshes.
	 */
	private boolean isFirst = true;
	/**
	 * Index 0 is always the "all" row; every later index is a use name, so a popup row i > 0 maps
	 * straight to goods_list_type.get(i).
	 */
	private List<String> goods_list_type;
	private String attr = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initWidget();
	}

	private void initWidget() {
		goods_list_type = new ArrayList<String>();
		goods_list_type.add(getString(R.string.all));
		
		use_coupon_layout.setOnClickListener(this);
		all_layout.setOnClickListener(this);
		
		adapter = new CouponAdapter(this,coupon_list);
		listView1.setAdapter(adapter);
		
		getCoupon();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.use_coupon_layout:
			popup(1);
			break;
		case R.id.all_layout:
			popup(2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * state 1 builds the status chooser and state 2 builds the use-name chooser. Each call creates
	 * a new PopupWindow in the popup field, and the row listener dismisses that window before
	 * applying the choice.
	 */
	public void popup(final int state){
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_list_coupon, null);
		popupListView = (ListView) popupWindow.findViewById(R.id.listView1);
		popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int i, long arg3) {
				popup.dismiss();
				if(state == 1){
					// Row order differs from the status codes: row 0 (unused) gives 1, row 1
					// (used) gives 0, row 2 (expired) gives 2.
					switch (i) {
					case 0:
						coupon_state = 1;
						text1.setText(getString(R.string.no_use_coupon));
						break;
					case 1:
						coupon_state = 0;
						text1.setText(getString(R.string.had_use_coupon));
						break;
					case 2:
						coupon_state = 2;
						text1.setText(getString(R.string.had_no_use));
						break;
					default:
						break;
					}
				}else if(state == 2){
					switch(i){
						case 0:
							use_type = 0;
							text2.setText(getString(R.string.all));
							break;
						default:
							use_type = 1;
							// i is in range because this popup's adapter was built from
							// goods_list_type itself.
							attr = goods_list_type.get(i);
							text2.setText(goods_list_type.get(i));
							break;
					}
				}
				
				// Re-filters the already fetched list with the new selection; the server is not
				// called again.
				refreshAdapter();
			}
		});
		
		
		final PopupAdapter pAdapter;
		
		// 获取屏幕的宽度和高度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if(state == 1){
			List<String> use_list_type = new ArrayList<String>();
			use_list_type.add(getString(R.string.no_use_coupon));
			use_list_type.add(getString(R.string.had_use_coupon));
			use_list_type.add(getString(R.string.had_no_use));
		
			image1.setImageResource(R.drawable.show_all_up);
			pAdapter = new PopupAdapter(use_list_type);
			popupListView.setAdapter(pAdapter);
			
			// Both popups are half the screen wide. This one sits under the left half of view1,
			// while the use-name popup is offset by the same half width so it drops under the
			// right half.
			popup = new PopupWindow(popupWindow, dm.widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setOutsideTouchable(true);// 设置点击屏幕其他区域时，使popupWindow消失
			popup.setFocusable(true);// 设置PopupWindow获得焦点
			// The literal is an octal zero, which gives a fully transparent colour.
			ColorDrawable dw = new ColorDrawable(0000000000);
			popup.setBackgroundDrawable(dw);
			popup.showAsDropDown(view1);
		}else if(state == 2){
			image2.setImageResource(R.drawable.show_all_up);
			pAdapter = new PopupAdapter(goods_list_type);
			popupListView.setAdapter(pAdapter);
			
			popup = new PopupWindow(popupWindow, dm.widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
			ColorDrawable dw = new ColorDrawable(0000000000);
			popup.setBackgroundDrawable(dw);
			popup.setOutsideTouchable(true);// 设置点击屏幕其他区域时，使popupWindow消失
			popup.setFocusable(true);// 设置PopupWindow获得焦点
			popup.showAsDropDown(view1,dm.widthPixels / 2, 0);
		}
		popup.update();
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Resets window alpha to fully opaque and turns the arrow of whichever header
				// opened the popup back down.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
				if(state == 1){
					image1.setImageResource(R.drawable.show_all_down);
				}else if(state == 2){
					image2.setImageResource(R.drawable.show_all_down);
				}
				
			}
		});

	}
	
	/**
	 * Passes the current user's id to the request. A failure is ignored, so the previously loaded
	 * list and the screen stay as they were.
	 */
	public void getCoupon(){
		String userId = BaseApplication.getApp().mUser.getUserinfoid();
		String msg = JsonUtils.getMyCoupon(CouponActivity.this, userId, "0");
		HttpHelper.start(this,msg,true,new HttpHelper.HttpCallBack() {
			@Override
			public void onSuccess(String result) {
				// Gson needs the full generic type here, because a plain class literal would lose
				// the MyCouponBean element type.
				Type listType = new TypeToken<LinkedList<MyCouponBean>>() { }.getType();
				list_my_coupon = ParseJsonUtils.parseJsonArray(result, listType);
				refreshAdapter();
			}
			@Override
			public void onFail(String msg) {}
		});
 	}
	
	public void refreshAdapter(){
		if(MyTextUtils.isEmpty(list_my_coupon)){
			return;
		}
		coupon_list.clear();
		Map<String,Integer> map = new HashMap<String,Integer>();
		for(MyCouponBean bean : list_my_coupon){
			// Collects use names from all coupons, whatever their status, so the filter offers
			// every name. Duplicate names overwrite one key and appear once.
			map.put(bean.getUse_name(), bean.getUse_type());
			if(bean.getStatus() == coupon_state){
				if(use_type == 0){ // 全部
					coupon_list.add(bean);
				}else{ 			   // 指定
					// attr starts as "" and is only set from goods_list_type, so normally this is
					// an equals match. If attr were null, coupons with a null or empty use name
					// would match instead.
					if(attr != null){
						if(attr.equals(bean.getUse_name())){
							coupon_list.add(bean);
						}
					}else{
						if(bean.getUse_name() == null){
							coupon_list.add(bean);
						}
						
						if("".equals(bean.getUse_name())){
							coupon_list.add(bean);
						}
					}
				}
			}
		}
		
				
		// Runs on the first refresh that has data, not on the first call. Options follow HashMap
		// iteration order, so their order is unspecified, and names from later fetches are never
		// added.
		if(isFirst){
			isFirst = false;
			Set<Map.Entry<String, Integer>> set = map.entrySet();
			for(Map.Entry<String, Integer> entry : set){
				goods_list_type.add(entry.getKey());
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	class PopupAdapter extends BaseAdapter{
		private List<String> list;
		
		public PopupAdapter(List<String> list){
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is reused, but the TextView is still looked up on every call before the
			// row text is set.
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CouponActivity.this).inflate(R.layout.list_one_text, null);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text1 = (TextView) convertView.findViewById(R.id.textView1);
			holder.text1.setText(list.get(position));
			return convertView;
		}
		
		class ViewHolder{
			TextView text1;
		}
		
	}
}
