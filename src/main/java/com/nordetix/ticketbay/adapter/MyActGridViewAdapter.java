/*
 * Adapts a list of MyActBean for a GridView: each cell shows the getActImg image, loaded by the
 * shared ImageLoader, and getActName as text. Cells are recycled through a holder tag.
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
import com.nordetix.ticketbay.bean.MyActBean;

import java.util.List;

/**
 * Grid of the activities the user joined: image and name.
 */
public class MyActGridViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MyActBean> mActs;

	public MyActGridViewAdapter(Context context, List<MyActBean> acts) {
		mInflater = LayoutInflater.from(context);
		mActs = acts;
	}

	@Override
	public int getCount() {
		return mActs.size();
	}

	@Override
	public Object getItem(int position) {
		return mActs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only new cells are inflated and have their image and name views looked up; recycled
		// cells reuse the holder kept in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_act_grid_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.tvName = (TextView) convertView.findViewById(R.id.name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The bean is fetched by position twice, and both calls read the same entry. The load
		// options come from BaseApplication, as in the other image lists.
		ImageLoader.getInstance().displayImage(mActs.get(position).getActImg(), holder.iv, BaseApplication.getApp().options);
		holder.tvName.setText(mActs.get(position).getActName());

		return convertView;
	}

	private class ViewHolder {
		private ImageView iv;
		private TextView tvName;
	}
}
