/*
 * Adapts a list of SortBean to grid cells of an icon and a name, recycling each cell's
 * image-and-name holder. SortDetailsAdapter creates one of these for every category row.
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
import com.nordetix.ticketbay.bean.SortBean;

import java.util.List;

/**
 * Grid of categories: icon (typelog, a URL or "drawable://<id>") and name.
 */
public class MySortGridViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<SortBean> mSorts;

	public MySortGridViewAdapter(Context context, List<SortBean> sorts) {
		mInflater = LayoutInflater.from(context);
		mSorts = sorts;
	}

	@Override
	public int getCount() {
		return mSorts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the SortBean itself; SortDetailsAdapter's click listener casts it back through
		// getItemAtPosition.
		return mSorts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new cell is inflated and its two views are looked up once; later binds on a recycled
		// cell use the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sort_grid_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.tvName = (TextView) convertView.findViewById(R.id.name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(mSorts.get(position).getTypelog(), holder.iv, BaseApplication.getApp().options);
		holder.tvName.setText(mSorts.get(position).getType());

		return convertView;
	}

	private class ViewHolder {
		private ImageView iv;
		private TextView tvName;
	}
}
