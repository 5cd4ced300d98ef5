/*
 * Lists the user's coupons with the amount, name, scope, validity period and a background chosen
 * by status. Each row expands or collapses its description on a tap of its header. The expanded
 * coupons are kept in a set, so a row reused for another coupon is drawn in that coupon's own
 * state.
 */
package com.nordetix.ticketbay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.MyCouponBean;
import com.nordetix.utils.DecimalTool;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CouponAdapter extends BaseAdapter {

	private Context context;
	private List<MyCouponBean> list;
	/**
	 * The coupons whose rows are expanded; each row opens and closes on its own.
	 */
	private Set<MyCouponBean> open = new HashSet<MyCouponBean>();

	public CouponAdapter(Context context, List<MyCouponBean> list) {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_coupons_item, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The child views are looked up again on every bind, not only when the row is inflated.
		holder.iv1 = (RelativeLayout) convertView.findViewById(R.id.iv1);
		holder.layout1 = (RelativeLayout) convertView.findViewById(R.id.layout1);
		holder.price = (TextView) convertView.findViewById(R.id.price);
		holder.title_tv1 = (TextView) convertView.findViewById(R.id.title_tv1);
		holder.attr_tv1 = (TextView) convertView.findViewById(R.id.attr_tv1);
		holder.expiry_date_tv1 = (TextView) convertView.findViewById(R.id.expiry_date_tv1);
		holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
		holder.li_layout = (LinearLayout) convertView.findViewById(R.id.li_layout);
		holder.coupon_text = (TextView) convertView.findViewById(R.id.coupon_text);
		// The amount is rounded to 0 decimal places both in the large price text and in the title.
		holder.price.setText(DecimalTool.round(list.get(position)
				.getCoupon_price(), 0));
		holder.title_tv1.setText("￥"
				+ DecimalTool.round(list.get(position).getCoupon_price(), 0)
				+ "元 " + list.get(position).getCoupon_name());
		holder.attr_tv1.setText(list.get(position).getUse_name());
		holder.expiry_date_tv1.setText(context.getResources().getString(
				R.string.period)
				+ list.get(position).getCreate_time()
				+ "至"
				+ list.get(position).getOverdue_time());
		// Status 0, 1 and 2 pick the used, usable and unusable backgrounds. Any other value leaves
		// whatever background the reused row already had.
		if (list.get(position).getStatus() == 0) {
			holder.iv1.setBackgroundResource(R.drawable.coupon_used_bg);
		} else if (list.get(position).getStatus() == 1) {
			holder.iv1.setBackgroundResource(R.drawable.coupon_enable_bg);
		} else if (list.get(position).getStatus() == 2) {
			holder.iv1.setBackgroundResource(R.drawable.coupon_disable_bg);
		}
		holder.coupon_text.setText(list.get(position).getCoupon_desc());
		// A recycled row is drawn with its own coupon's expansion state.
		holder.li_layout.setVisibility(open.contains(list.get(position)) ? View.VISIBLE : View.GONE);
		holder.image1.setImageResource(open.contains(list.get(position)) ? R.drawable.show_all_up : R.drawable.show_all_down);
		holder.layout1
				.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// add returns true only when the coupon was not yet in the set, so one tap
						// expands and the next tap removes it and collapses the row.
						if (open.add(list.get(position))){
			            	holder.li_layout.setVisibility(View.VISIBLE);
			            	holder.image1.setImageResource(R.drawable.show_all_up);
			            }else{
			            	open.remove(list.get(position));
			            	holder.li_layout.setVisibility(View.GONE);
			            	holder.image1.setImageResource(R.drawable.show_all_down);
			            }
						
					}
				});
		return convertView;
	}

	class ViewHolder {
		RelativeLayout iv1;
		RelativeLayout layout1;
		TextView price;
		TextView title_tv1;
		TextView expiry_date_tv1;
		TextView attr_tv1;
		ImageView image1;
		LinearLayout li_layout;
		TextView coupon_text;

	}
}
