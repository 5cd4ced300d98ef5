/*
 * Binds each SpecialBean's getImg_url to the row's ImageView through the shared ImageLoader. Rows
 * are recycled, but they carry no holder.
 */
package com.nordetix.ticketbay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.SpecialBean;

import java.util.List;

/**
 * Lists the category tab's promotion images, one image per row.
 */
public class SortListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<SpecialBean> mSpecials;

	public SortListViewAdapter(Context context, List<SpecialBean> specials) {
		mInflater = LayoutInflater.from(context);
		mSpecials = specials;
	}

	@Override
	public int getCount() {
		return mSpecials.size();
	}

	@Override
	public Object getItem(int position) {
		return mSpecials.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sort_list_item, null);
		}
		// With no holder tag, the ImageView is looked up on every bind, including for recycled
		// rows.
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
		// Each bind starts a new load for the row's ImageView, so a reused row is pointed at the
		// current entry's image.
		ImageLoader.getInstance().displayImage(mSpecials.get(position).getImg_url(), iv, BaseApplication.getApp().options);
		return convertView;
	}
}
