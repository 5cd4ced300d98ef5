/*
 * Renders each SortDetailsBean as a row holding a name and a nested grid. That grid's adapter is a
 * new MySortGridViewAdapter over the entry's sub-list. One shared click listener is attached to
 * each grid when its row is first inflated. The listener reads the tapped SortBean back from the
 * grid and starts GoodsSearchActivity with the area id fixed at construction.
 */
package com.nordetix.ticketbay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.SortBean;
import com.nordetix.ticketbay.bean.SortDetailsBean;
import com.nordetix.ticketbay.goods.GoodsSearchActivity;
import com.nordetix.widget.UnrollGridView;

import java.util.List;

/**
 * Lists each category with a grid of its sub-categories; tapping a sub-category searches its
 * goods in the given area.
 */
public class SortDetailsAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<SortDetailsBean> mData;
	/**
	 * The area id is passed unchanged to every search started from this list.
	 */
	private int mAreaid;

	public SortDetailsAdapter(Context context, List<SortDetailsBean> data, int areaid) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
		mAreaid = areaid;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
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
			convertView = mInflater.inflate(R.layout.sort_details_list_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.name_tv);
			holder.gridView = (UnrollGridView) convertView.findViewById(R.id.gridview);
			// The listener keeps no row state, so attaching it once per inflated row stays correct
			// after the row is recycled for another category.
			holder.gridView.setOnItemClickListener(mItemClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvName.setText(mData.get(position).getType());
		// A new grid adapter is set on every bind, so a recycled row shows only the current
		// category's sub-categories.
		holder.gridView.setAdapter(new MySortGridViewAdapter(mContext, mData.get(position).getList()));

		return convertView;
	}

	// Same extras as a category tap on SortFragment.
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SortBean sort = (SortBean) parent.getItemAtPosition(position);
			Intent intent = new Intent(mContext, GoodsSearchActivity.class);
			// key is sent empty; only sortid and areaid carry values from this tap.
			intent.putExtra("key", "");
			intent.putExtra("sortid", sort.getTypeid());
			intent.putExtra("areaid", mAreaid);
			mContext.startActivity(intent);
		}
	};

	private class ViewHolder {
		private TextView tvName;
		private UnrollGridView gridView;
	}
}
