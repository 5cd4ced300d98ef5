/*
 * Shows one row per WalletRecordBean from the list handed to the constructor. getCount and getItem
 * index straight into that list. getView inflates a row only when no recycled view is offered,
 * keeps its four TextViews in a ViewHolder stored as the view's tag, and on reuse only rebinds
 * text. The income flag picks the sign of the amount, and both money values pass through
 * DecimalTool.round before display.
 */
package com.nordetix.ticketbay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.WalletRecordBean;
import com.nordetix.utils.DecimalTool;

import java.util.List;

/**
 * Lists wallet records: type, date, signed amount (+ when IS_INCOME is 1) and the running total.
 */
public class WalletRecordListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The caller's own list reference, not a copy; after the caller changes it,
	 * notifyDataSetChanged must run so counts and rows stay in step.
	 */
	private List<WalletRecordBean> mRecords;

	public WalletRecordListAdapter(Context context, List<WalletRecordBean> records) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mRecords = records;
	}

	@Override
	public int getCount() {
		return mRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever records are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder tag, so findViewById runs only for freshly
		// inflated rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.wallet_record_list_item, null);
			holder.tvType = (TextView) convertView.findViewById(R.id.type_tv);
			holder.tvDate = (TextView) convertView.findViewById(R.id.date_tv);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.money_tv);
			holder.tvAllMoney = (TextView) convertView.findViewById(R.id.all_money_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		WalletRecordBean record = mRecords.get(position);
		holder.tvType.setText(record.getRECORD_TYPE_DESC());
		holder.tvDate.setText(record.getRECORD_DATE_FULL());
		// IS_INCOME 1 puts "+" before the rounded MONEY; any other value, 0 included, puts "-"
		// before the same rounded figure.
		holder.tvMoney.setText((record.getIS_INCOME() == 1 ? "+" : "-") + DecimalTool.round(record.getMONEY()));
		// The string resource takes the rounded ALL_MONEY as its one format argument, so the total
		// shown is the one carried by the record, not a sum computed here.
		holder.tvAllMoney.setText(mContext.getString(R.string.adapter_wallet_all_money, DecimalTool.round(record.getALL_MONEY())));

		return convertView;
	}

	private class ViewHolder {
		private TextView tvType, tvDate, tvMoney, tvAllMoney;
	}
}
