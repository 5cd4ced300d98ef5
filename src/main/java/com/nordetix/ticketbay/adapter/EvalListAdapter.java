/*
 * Binds a list of OrderEval entries to review rows in a ListView. getView inflates a row only when
 * no recycled view is offered, caches its child views in a ViewHolder stored as the row's tag, and
 * then fills each field from the entry at that position. The adapter keeps the list it was given,
 * so count, items and rows follow that list's current contents.
 */
package com.nordetix.ticketbay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.OrderEval;
import com.nordetix.utils.MyTextUtils;

import java.util.List;

public class EvalListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<OrderEval> mOrders;
	
	public EvalListAdapter (Context context, List<OrderEval> orders) {
		this.mInflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        // Rows are recycled. A new layout and holder are built only when convertView is null;
        // otherwise the holder saved in the tag is reused, so findViewById runs once per row view.
        if (convertView == null) {
        	holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_order_eval_list_item, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.tvName = (TextView) convertView.findViewById(R.id.name_tv);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.info_tv);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.price_tv);
            holder.tvTime = (TextView) convertView.findViewById(R.id.time_tv);
            holder.tvContent = (TextView) convertView.findViewById(R.id.content_tv);
            holder.rabar = (RatingBar) convertView.findViewById(R.id.rabar);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        OrderEval eval = mOrders.get(position);
        
        // The image load uses the shared display options held by the application object.
        ImageLoader.getInstance().displayImage(eval.getTicket_url(), holder.iv, BaseApplication.getApp().options);
        holder.tvName.setText(eval.getTicket_name());
        
        // Spec, area and time are joined with ";", and the time is added only when an area is
        // present. For example, spec "S", area "A" and time "T" give "S;A;T", while spec "S" with
        // no area gives "S".
        String info = "";
		if (!MyTextUtils.isEmpty(eval.getGoodsSpec()))
			info += eval.getGoodsSpec();
		if (!MyTextUtils.isEmpty(eval.getTakeArae())) {
			info += ";" + eval.getTakeArae();
			if (!MyTextUtils.isEmpty(eval.getTakeTime()))
				info += ";" + eval.getTakeTime();
		}
		holder.tvInfo.setText(info);
		
        holder.tvPrice.setText("￥" + eval.getPrice());
        holder.tvTime.setText(eval.getDate());
        holder.tvContent.setText(eval.getComtent());
        holder.rabar.setRating(eval.getScore());
        
        return convertView;
	}

	private class ViewHolder {
		private ImageView iv;
		private RatingBar rabar;
		private TextView tvName, tvInfo, tvPrice, tvTime, tvContent;
	}
}
