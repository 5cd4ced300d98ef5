/*
 * Binds OrderGoods items to the same goods row layout used when creating an order, showing image,
 * name, a spec/pickup line, a "￥" price and an "x" quantity. OrderListAdapter builds one for each
 * order row, so this adapter feeds the ListView nested inside that row. Rows are recycled through
 * a ViewHolder held in the view tag.
 */
package com.nordetix.ticketbay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.OrderGoods;
import com.nordetix.utils.MyTextUtils;

import java.util.List;

public class OrderGoodsAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<OrderGoods> mGoods;

	public OrderGoodsAdapter (Context context, List<OrderGoods> goods) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		mGoods = goods;
	}
	
	@Override
	public int getCount() {
		return mGoods.size();
	}

	@Override
	public Object getItem(int position) {
		return mGoods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        // New views and a holder are built only when convertView is null. A recycled view brings
        // its holder in the tag, so lookups happen once per row view.
        if (convertView == null) {
        	holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_order_goods_list_item, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.tvName = (TextView) convertView.findViewById(R.id.name_tv);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.info_tv);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.price_tv);
            holder.tvCount = (TextView) convertView.findViewById(R.id.count_tv);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // The image load uses the application's shared display options.
        ImageLoader.getInstance().displayImage(mGoods.get(position).getGoods_url(), holder.iv, BaseApplication.getApp().options);
        holder.tvName.setText(mGoods.get(position).getGoods_name());
        
        // The info line joins spec, address and date with ";", and the date appears only after an
        // address. For example, spec "A", address "B" and no date give "A;B".
        String info = "";
		if (!MyTextUtils.isEmpty(mGoods.get(position).getGoods_spec_name()))
			info += mGoods.get(position).getGoods_spec_name();
		if (!MyTextUtils.isEmpty(mGoods.get(position).getGet_addr())) {
			info += ";" + mGoods.get(position).getGet_addr();
			if (!MyTextUtils.isEmpty(mGoods.get(position).getGet_date()))
				info += ";" + mGoods.get(position).getGet_date();
		}
		holder.tvInfo.setText(info);
        holder.tvPrice.setText("￥" + mGoods.get(position).getGoods_price());
        holder.tvCount.setText("x" + mGoods.get(position).getGoods_count());
        
        return convertView;
	}

	private class ViewHolder {
		private ImageView iv;
		private TextView tvName, tvInfo, tvPrice, tvCount;
	}
}
