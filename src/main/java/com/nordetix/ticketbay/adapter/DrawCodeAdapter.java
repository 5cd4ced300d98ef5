/*
 * Shows one row per DrawGoods from the caller's list and reuses rows through a ViewHolder tag.
 * Each goods image loads with the shared ImageLoader options. The code and the draw date are shown
 * through formatted string resources.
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
import com.nordetix.ticketbay.bean.DrawGoods;

import java.util.List;

/**
 * Lists the user's lottery codes: goods image and name, the code and the draw date.
 */
public class DrawCodeAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<DrawGoods> mData;

	public DrawCodeAdapter(Context context, List<DrawGoods> data) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	/**
	 * The position doubles as the row id.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row is inflated and searched for its four views. A recycled row brings its
		// holder as its tag, and the binding below overwrites every field it shows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.draw_code_list_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.tvName = (TextView) convertView.findViewById(R.id.name_tv);
			holder.tvCode = (TextView) convertView.findViewById(R.id.code_tv);
			holder.tvDate = (TextView) convertView.findViewById(R.id.date_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DrawGoods goods = mData.get(position);
		ImageLoader.getInstance().displayImage(goods.getImg_url(), holder.iv, BaseApplication.getApp().options);
		holder.tvName.setText(goods.getGoodsName());
		// your_cash_code takes the expiry code as its single argument, and cash_date below takes
		// the publish date, so the text around each value lives in the resources.
		holder.tvCode.setText(mContext.getString(R.string.your_cash_code, goods.getExpiryCode()));
		holder.tvDate.setText(mContext.getString(R.string.cash_date, goods.getPubDate()));

		return convertView;
	}

	private class ViewHolder {
		private ImageView iv;
		private TextView tvName, tvCode, tvDate;
	}
}
