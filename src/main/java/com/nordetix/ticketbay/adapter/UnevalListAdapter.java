/*
 * Binds each OrderUneval to a reused row and wires the row's button to OrderAddEvalActivity. The
 * adapter needs an Activity, not a plain Context, because startActivityForResult returns the
 * result to that activity under OrderUnevalActivity.REQUEST_ADD_EVAL. The row position travels in
 * the intent so the result handler can use it.
 */
package com.nordetix.ticketbay.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.OrderUneval;
import com.nordetix.ticketbay.order.OrderAddEvalActivity;
import com.nordetix.ticketbay.order.OrderUnevalActivity;
import com.nordetix.utils.MyTextUtils;

import java.util.List;

/**
 * Lists bought goods still awaiting a review; each row's button opens the review screen for a
 * result, which tells OrderUnevalActivity which row to remove.
 */
public class UnevalListAdapter extends BaseAdapter {
	private Activity mActivity;
	private LayoutInflater mInflater;
	private List<OrderUneval> mOrders;

	public UnevalListAdapter(Activity activity, List<OrderUneval> orders) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		mOrders = orders;
	}

	@Override
	public int getCount() {
		return mOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows are inflated and their five views cached in the holder; recycled rows take the
		// holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.uneval_list_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.tvName = (TextView) convertView.findViewById(R.id.name_tv);
			holder.tvInfo = (TextView) convertView.findViewById(R.id.info_tv);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.price_tv);
			holder.btnEval = (Button) convertView.findViewById(R.id.eval_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final OrderUneval order = mOrders.get(position);
		ImageLoader.getInstance().displayImage(order.getTicket_url(), holder.iv, BaseApplication.getApp().options);
		holder.tvName.setText(order.getTicket_name());
		String info = "";
		if (!MyTextUtils.isEmpty(order.getGoods_spec_name()))
			info += order.getGoods_spec_name();
		// Joins the fields the same way as TicketListViewAdapter: the date is appended only when
		// there is an address, and a missing spec leaves the text starting with ";".
		if (!MyTextUtils.isEmpty(order.getGet_addr())) {
			info += ";" + order.getGet_addr();
			if (!MyTextUtils.isEmpty(order.getGet_date()))
				info += ";" + order.getGet_date();
		}
		holder.tvInfo.setText(info);
		// The price is concatenated after ￥ without number formatting.
		holder.tvPrice.setText("￥" + order.getGoods_price());
		// A new listener is set on every bind because the captured order and position must match
		// this row, not the row the recycled view first showed.
		holder.btnEval.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, OrderAddEvalActivity.class);
				// putExtra only accepts the order as a Serializable or Parcelable object, so
				// OrderUneval must implement one of those.
				intent.putExtra("order", order);
				intent.putExtra("position", position);
				mActivity.startActivityForResult(intent, OrderUnevalActivity.REQUEST_ADD_EVAL);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private ImageView iv;
		private TextView tvName, tvInfo, tvPrice;
		private Button btnEval;
	}
}
