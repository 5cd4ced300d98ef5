/*
 * Fills reusable rows from a list of GoodsBean. The getTicketurl image goes through the shared
 * ImageLoader, getTicketname is the name, and getTicketpic is shown after a ￥ sign.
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
import com.nordetix.ticketbay.bean.GoodsBean;

import java.util.List;

/**
 * Lists found goods: image, name and price (the price is carried in ticketpic).
 */
public class GoodsSearchListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<GoodsBean> mGoods;

	public GoodsSearchListAdapter(Context context, List<GoodsBean> goods) {
		mInflater = LayoutInflater.from(context);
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
		// Views are looked up once per inflated row and kept in its tag; recycled rows skip
		// inflation.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.goods_search_list_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.tvName = (TextView) convertView.findViewById(R.id.name_tv);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.price_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GoodsBean goods = mGoods.get(position);
		// Load options come from BaseApplication, so the list images share one configuration.
		ImageLoader.getInstance().displayImage(goods.getTicketurl(), holder.iv, BaseApplication.getApp().options);
		holder.tvName.setText(goods.getTicketname());
		// This is plain string concatenation with no number formatting, so the value appears in
		// its own text form right after ￥.
		holder.tvPrice.setText("￥" + goods.getTicketpic());

		return convertView;
	}

	private class ViewHolder {
		private ImageView iv;
		private TextView tvName, tvPrice;
	}
}
