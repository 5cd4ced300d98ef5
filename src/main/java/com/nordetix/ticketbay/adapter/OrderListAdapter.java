/*
 * Binds OrderBean entries to order rows, each with a nested ListView of the order's goods, a total
 * price and one action button. setType chooses both the button label and what a click does: type 1
 * opens payment and closes this activity, type 2 opens shipment tracking in a web view, and type 4
 * opens the order detail. The label is written only when a row view is first inflated, so the type
 * has to be set before rows are created.
 */
package com.nordetix.ticketbay.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.OrderBean;
import com.nordetix.ticketbay.more.WebViewActivity;
import com.nordetix.ticketbay.order.OrderDetailActivity;
import com.nordetix.ticketbay.order.OrderPayActivity;
import com.nordetix.utils.DecimalTool;
import com.nordetix.utils.JsonUtils;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	/**
	 * This is an Activity rather than a plain Context because the pay action calls finish on it.
	 */
	private Activity mContext;
	private LayoutInflater mInflater;
	private List<OrderBean> mOrders;
	private int mType;

	public OrderListAdapter (Activity context, List<OrderBean> orders) {
		this.mContext = context;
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
	
	public void setType (int type) {
		mType = type;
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
            convertView = mInflater.inflate(R.layout.activity_order_list_item, null);
            
            holder.listView = (ListView) convertView.findViewById(R.id.item_listview);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.price_tv);
            holder.btnPay = (Button) convertView.findViewById(R.id.pay_btn);
            
            // The button label follows the list type: 1 pay, 2 shipping info, 4 order detail
            switch (mType) {
            case 1:
            	holder.btnPay.setText(R.string.go_pay);
            	break;
            case 2:
            	holder.btnPay.setText(R.string.see_post_info);
            	break;
            case 4:
            	holder.btnPay.setText(R.string.check_order_detail);
            	break;
            }
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        OrderBean order = mOrders.get(position);
        // The total is real price minus discount plus postage, rounded by DecimalTool.round. For
        // example, 80 − 5 + 10 gives 85 before rounding.
        holder.tvPrice.setText("￥" + DecimalTool.round(DecimalTool.addition(DecimalTool.subtract(
        		order.getReal_price(), order.getDis_price()), order.getPost_price())));
        // A new listener is attached on every bind, so a recycled button acts on the order now at
        // this position.
        holder.btnPay.setOnClickListener(new MyOnClickListener(position));
        
        // A fresh OrderGoodsAdapter is created on each bind over this order's goods list.
        OrderGoodsAdapter adapter = new OrderGoodsAdapter(mContext, order.getGoods_list());
        holder.listView.setAdapter(adapter);
        
        return convertView;
	}

	private class ViewHolder {
		private ListView listView;
		private TextView tvPrice;
		private Button btnPay;
	}
	
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * The position of the row's order; it is looked up in mOrders when the click happens.
		 */
		private int mIndex = 0;
		
		public MyOnClickListener (int index) {
			this.mIndex = index;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent;
			// Types other than 1, 2 and 4 do nothing on click.
			switch (mType) {
			case 1:
				intent = new Intent(mContext, OrderPayActivity.class);
				intent.putExtra("order_number", mOrders.get(mIndex).getOrder_num());
				mContext.startActivity(intent);
				// The current activity is finished once the payment screen has been started.
				mContext.finish();
				break;
			case 2:
				Intent wvIntent = new Intent(mContext, WebViewActivity.class);
				// The URL comes from JsonUtils.getPostUrl, built from the order's post company and
				// post number.
				wvIntent.putExtra("url", JsonUtils.getPostUrl(mOrders.get(mIndex).getPost_comp(), 
						mOrders.get(mIndex).getPost_num()));
				mContext.startActivity(wvIntent);
				break;
			case 4:
				Intent myIntent = new Intent(mContext, OrderDetailActivity.class);
				myIntent.putExtra("order_number", mOrders.get(mIndex).getOrder_num());
				mContext.startActivity(myIntent);
				break;
			}
		}
	}
}
