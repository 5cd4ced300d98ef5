/*
 * Binds each BankcardBean to a recycled row. The bank logo loads through the shared ImageLoader
 * with the application's display options. The name line is formatted from the bank_name resource,
 * and the type label is chosen from the card's attribute code.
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
import com.nordetix.ticketbay.bean.BankcardBean;

import java.util.List;

/**
 * Lists the user's bound bank cards: bank logo, bank name with the last four digits, card type.
 */
public class BankcardListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<BankcardBean> mCards;

	public BankcardListAdapter(Context context, List<BankcardBean> cards) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mCards = cards;
	}

	@Override
	public int getCount() {
		return mCards.size();
	}

	@Override
	public Object getItem(int position) {
		return mCards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and the three findViewById calls happen only for a new row; recycled rows
		// reuse the holder stored as their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.bankcard_list_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.tvName = (TextView) convertView.findViewById(R.id.bank_name_tv);
			holder.tvType = (TextView) convertView.findViewById(R.id.bank_type_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BankcardBean card = mCards.get(position);
		// Loads asynchronously with the display options held by BaseApplication, the same options
		// the other image adapters here pass.
		ImageLoader.getInstance().displayImage(card.getBankImg(), holder.iv, BaseApplication.getApp().options);
		// bank_name takes two arguments in this order: the bank name, then the last four digits.
		holder.tvName.setText(mContext.getString(R.string.bank_name, card.getBankName(), card.getBankCardEndFour()));
		// Attribute 2 is a debit card and 3 a credit card, as on the pay screens.
		switch (card.getAttr()) {
		case 2:
			holder.tvType.setText(R.string.deposit_card);
			break;
		case 3:
			holder.tvType.setText(R.string.credit_card);
			break;
		// Any other attribute clears the label; without this, a recycled row could still show the
		// previous card's type.
		default:
			holder.tvType.setText("");
			break;
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView iv;
		private TextView tvName, tvType;
	}
}
