/*
 * Binds each GoodsEval in the given list to a reused row. Name, date, rating and comment are set
 * straight from the bean with no formatting. The list is kept by reference and read on every
 * getView call.
 */
package com.nordetix.ticketbay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.GoodsEval;

import java.util.List;

/**
 * Lists the reviews of one goods item: reviewer, date, stars and comment.
 */
public class GoodsEvalListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<GoodsEval> mData;

	public GoodsEvalListAdapter(Context context, List<GoodsEval> data) {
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
		ViewHolder holder = null;
		// A new row gets a holder with its four views looked up once; a recycled row reads that
		// holder back from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.goods_eval_list_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.name_tv);
			holder.tvTime = (TextView) convertView.findViewById(R.id.time_tv);
			holder.rabar = (RatingBar) convertView.findViewById(R.id.rabar);
			holder.tvContent = (TextView) convertView.findViewById(R.id.content_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GoodsEval eval = mData.get(position);
		holder.tvName.setText(eval.getUsername());
		holder.tvTime.setText(eval.getDate());
		// The score is passed to setRating unchanged, so it is the number of stars filled, rounded
		// to the RatingBar's step size.
		holder.rabar.setRating(eval.getScore());
		holder.tvContent.setText(eval.getComment());

		return convertView;
	}

	private class ViewHolder {
		private RatingBar rabar;
		private TextView tvName, tvTime, tvContent;
	}
}
