/*
 * Gives a ListView one CheckedTextView per GoodsType. isEnabled drives both the ListView's click
 * filtering and each cell's enabled look, so the two agree for every position.
 */
package com.nordetix.ticketbay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.GoodsType;

import java.util.List;

/**
 * Lists the goods types as checkable cells; the layout's root is the CheckedTextView itself.
 * Out-of-stock types are disabled, so they can never be checked.
 */
public class GoodsTypeListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<GoodsType> mData;

	public GoodsTypeListAdapter(Context context, List<GoodsType> data) {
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// A type counts as enabled only while getKc() is above zero; zero or a negative value
		// disables it.
		return mData.get(position).getKc() > 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused as they are; only the text and the enabled state are bound
		// again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_goods_type_item, null);
		}
		CheckedTextView checkTv = (CheckedTextView) convertView;
		checkTv.setText(mData.get(position).getName());
		// This is set on every bind because a recycled cell may still carry the previous type's
		// enabled state.
		checkTv.setEnabled(isEnabled(position));
		return checkTv;
	}
}
