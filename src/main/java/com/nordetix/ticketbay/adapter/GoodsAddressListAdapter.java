/*
 * Shows each GoodsAddress as one checkable row reading "shopname,address", and enables only rows
 * whose getKc() is above zero. A recycled view is reused when offered, and no holder is needed
 * because the row view itself is the text view.
 */
package com.nordetix.ticketbay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.GoodsAddress;

import java.util.List;

public class GoodsAddressListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<GoodsAddress> mData;

	public GoodsAddressListAdapter (Context context, List<GoodsAddress> data) {
		super();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView checkTv = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_goods_type_item, null);
        }
        // The cast relies on the root of the inflated row layout being a CheckedTextView.
        checkTv = (CheckedTextView) convertView;
		checkTv.setText(mData.get(position).getShopname() + "," + mData.get(position).getAddress());
		// An out-of-stock row is disabled and made clickable so it consumes the click itself
		if (mData.get(position).getKc() > 0) {
			// An in-stock row stays non-clickable so the click reaches the list's own item
			// handling.
			checkTv.setEnabled(true);
			checkTv.setClickable(false);
		} else {
			checkTv.setEnabled(false);
			checkTv.setClickable(true);
		}
        return checkTv;
	}

}
