/*
 * Lists coupons that can be applied to an order, each row showing the amount with the coupon name
 * and the validity period. The row's checkmark comes only from the hosting ListView's checked
 * state, so selection is kept by the list's choice mode and not by the adapter.
 */
package com.nordetix.ticketbay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.CouponUseOrder;
import com.nordetix.widget.CheckableRelativeLayout;
import com.nordetix.widget.InertCheckBox;

import java.util.List;

public class CouponUseAdapter extends BaseAdapter {

	private Context context;
	private List<CouponUseOrder> list;

	public static String user_coupon_ids = "";

	public CouponUseAdapter(Context context, List<CouponUseOrder> list) {
		this.context = context;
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

	/**
	 * Child views are looked up again on every bind. The parent is cast to ListView, so the
	 * adapter must back a ListView.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHodler holder;
		if (convertView == null) {
			holder = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.coupon_use, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		holder.coupon_price = (TextView) convertView
				.findViewById(R.id.coupon_price);
		holder.overdue_time = (TextView) convertView
				.findViewById(R.id.overdue_time);
		holder.layout = (CheckableRelativeLayout) convertView
				.findViewById(R.id.layout);
		holder.coupon_select = (InertCheckBox) convertView
				.findViewById(R.id.coupon_select);

		// The amount is shown as stored, without rounding, followed by a space and the coupon
		// name.
		holder.coupon_price.setText("￥" + list.get(position).getCoupon_price()
				+ " " + list.get(position).getCoupon_name());

		holder.overdue_time.setText(context.getResources().getString(
				R.string.period)
				+ list.get(position).getCreate_time()
				+ "至"
				+ list.get(position).getOverdue_time());

		ListView lv = (ListView) parent;
		// Only the wrapping layout is set checked. The check box is found but never set here.
		holder.layout.setChecked(lv.isItemChecked(position));

		return convertView;
	}

	class ViewHodler {
		TextView coupon_price;
		TextView overdue_time;
		InertCheckBox coupon_select;
		CheckableRelativeLayout layout;
	}
}
