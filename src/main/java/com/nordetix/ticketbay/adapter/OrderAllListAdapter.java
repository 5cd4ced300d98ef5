/*
 * Binds OrderBean entries to summary rows for an order list. Each row shows the order number, a
 * payable amount computed from three prices, the date, a status message colored by status code,
 * the total quantity of goods and up to three goods images. Rows are recycled through a ViewHolder
 * kept in the view tag.
 */
package com.nordetix.ticketbay.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.OrderBean;
import com.nordetix.ticketbay.bean.OrderGoods;
import com.nordetix.utils.DecimalTool;
import com.nordetix.utils.MyTextUtils;

import java.util.List;

public class OrderAllListAdapter extends BaseAdapter {
	/**
	 * Kept as an Activity so getView can load colors and format strings from its resources.
	 */
	private Activity mContext;
	private LayoutInflater mInflater;
	private List<OrderBean> mOrders;
	private int mType;

	public OrderAllListAdapter (Activity context, List<OrderBean> orders) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		mOrders = orders;
	}
	
	@Override
	public int getCount() {
		return mOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrders.get(position);
	}

	public void setType (int type) {
		mType = type;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        if (convertView == null) {
        	holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_order_all_list_item, null);
            holder.tvOrderNum = (TextView) convertView.findViewById(R.id.order_number_tv);
            holder.tvOrderAmount = (TextView) convertView.findViewById(R.id.order_amount_tv);
            holder.tvGoodsCount = (TextView) convertView.findViewById(R.id.goods_count_tv);
            holder.tvOrderStatus = (TextView) convertView.findViewById(R.id.order_status_tv);
            holder.tvOrderTime = (TextView) convertView.findViewById(R.id.order_time_tv);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
            holder.iv3 = (ImageView) convertView.findViewById(R.id.iv3);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        OrderBean order = mOrders.get(position);
        
        holder.tvOrderNum.setText(order.getOrder_num());
        // The amount is real price minus discount plus postage, rounded by DecimalTool.round and
        // followed by "元". For example, real 100, discount 10 and postage 5 give 95 before
        // rounding.
        holder.tvOrderAmount.setText(DecimalTool.round(DecimalTool.addition(DecimalTool.subtract(
        		order.getReal_price(), order.getDis_price()), order.getPost_price())) + "元");
        holder.tvOrderTime.setText(order.getOrder_date());
        holder.tvOrderStatus.setText(order.getStatus_msg());
        
        // Codes 0 and 2 color the status red, and codes 1 and 3 color it blue. Any other code sets
        // no color.
        switch (order.getOrder_status()) {
        case 0:
        	holder.tvOrderStatus.setTextColor(mContext.getResources().getColor(R.color.main_red));
        	break;
        case 1:
        	holder.tvOrderStatus.setTextColor(mContext.getResources().getColor(R.color.main_blue));
        	break;
        case 2:
        	holder.tvOrderStatus.setTextColor(mContext.getResources().getColor(R.color.main_red));
        	break;
        case 3:
        	holder.tvOrderStatus.setTextColor(mContext.getResources().getColor(R.color.main_blue));
        	break;
        default: break;
        }
        
        if (!MyTextUtils.isEmpty(order.getGoods_list())) {
        	// The count shown is the sum of each item's goods_count, not the number of list
        	// entries. For example, two items with counts 2 and 3 show 5.
        	holder.tvGoodsCount.setText(mContext.getString(R.string.goods_count, getGoodsCount(order.getGoods_list())));
        	ImageLoader.getInstance().displayImage(order.getGoods_list().get(0).getGoods_url(), holder.iv, BaseApplication.getApp().options);
        	int size = order.getGoods_list().size();
        	// The first image is always loaded. The second and third slots are shown when there
        	// are enough items and set INVISIBLE otherwise, so they keep their space and a
        	// recycled row hides its old images. Size 1 shows one image, 2 shows two, and 5 shows
        	// the first three.
        	if (size == 2) {
        		ImageLoader.getInstance().displayImage(order.getGoods_list().get(1).getGoods_url(), holder.iv2, BaseApplication.getApp().options);
        		holder.iv2.setVisibility(View.VISIBLE);
        		holder.iv3.setVisibility(View.INVISIBLE);
        	} else if (size > 2) {
        		ImageLoader.getInstance().displayImage(order.getGoods_list().get(1).getGoods_url(), holder.iv2, BaseApplication.getApp().options);
        		holder.iv2.setVisibility(View.VISIBLE);
        		ImageLoader.getInstance().displayImage(order.getGoods_list().get(2).getGoods_url(), holder.iv3, BaseApplication.getApp().options);
        		holder.iv3.setVisibility(View.VISIBLE);
        	} else {
        		holder.iv2.setVisibility(View.INVISIBLE);
        		holder.iv3.setVisibility(View.INVISIBLE);
        	}
        } else {
        	// With no goods the count reads 0, and the first slot gets the placeholder drawable
        	// instead of an image left from a recycled row.
        	holder.tvGoodsCount.setText(mContext.getString(R.string.goods_count, 0));
        	holder.iv.setImageResource(R.drawable.common_image_bg);
        	holder.iv2.setVisibility(View.INVISIBLE);
    		holder.iv3.setVisibility(View.INVISIBLE);
        }
        
        return convertView;
	}
	
	/**
	 * Adds goods_count over the list; an empty list gives 0. The only caller passes lists that
	 * MyTextUtils.isEmpty reports as non-empty.
	 */
	private int getGoodsCount (List<OrderGoods> list) {
		int count = 0;
		for (OrderGoods goods : list) {
			count += goods.getGoods_count();
		}
		return count;
	}

	private class ViewHolder {
		private ImageView iv, iv2, iv3;
		private TextView tvOrderNum, tvOrderAmount, tvGoodsCount, tvOrderStatus, tvOrderTime;
	}
}
