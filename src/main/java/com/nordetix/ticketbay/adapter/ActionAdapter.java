/*
 * Adapts the caller's list of ActionDetailBean winners to ListView rows, one row per entry. The
 * list is held by reference, so the caller's later changes appear after notifyDataSetChanged.
 */
package com.nordetix.ticketbay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.ActionDetailBean;

import java.util.List;

/**
 * Lists the winners of a lottery: term, winner and winning code.
 */
public class ActionAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<ActionDetailBean> mData;

	public ActionAdapter(Context context, List<ActionDetailBean> data) {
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

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder as its tag, so the three TextView lookups
		// run only when a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.action_list_item, null);
			holder.tvTerm = (TextView) convertView.findViewById(R.id.term_tv);
			holder.tvName = (TextView) convertView.findViewById(R.id.name_tv);
			holder.tvCode = (TextView) convertView.findViewById(R.id.code_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ActionDetailBean winner = mData.get(position);
		// Term and code are inserted into formatted string resources, so the surrounding wording
		// comes from adapter_winner_term and adapter_winner_code.
		holder.tvTerm.setText(mContext.getString(R.string.adapter_winner_term, winner.getTerm()));
		holder.tvName.setText(winner.getUserName());
		holder.tvCode.setText(mContext.getString(R.string.adapter_winner_code, winner.getExpiryCode()));

		return convertView;
	}

	private class ViewHolder {
		private TextView tvTerm, tvName, tvCode;
	}
}
