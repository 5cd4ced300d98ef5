/*
 * Lists the shopping cart's goods as checkable rows that show the image, name, a detail line,
 * price and quantity. setEdit switches every row between a plain quantity label and a plus/minus
 * stepper. The stepper writes the new count straight into the cart bean, flags that bean as
 * edited, and updates only the clicked row's views. The checkmark of each row mirrors the hosting
 * ListView's checked state.
 */
package com.nordetix.ticketbay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.CartBean;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.widget.CheckableRelativeLayout;

import java.util.List;

public class CartListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<CartBean> mOrders;

    /**
     * True while the rows show quantity steppers instead of the read-only "x" count.
     */
    private boolean isEdit;

    public CartListAdapter(Context context, List<CartBean> orders) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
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

    /**
     * Redraws every row so each switches between the count label and the stepper.
     */
    public void setEdit(boolean flag) {
        isEdit = flag;
        notifyDataSetChanged();
    }

    public boolean getEdit() {
        return isEdit;
    }

    /**
     * The parent is cast to ListView, so this adapter must back a ListView, whose checked items
     * decide each row's checkmark.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_cart_list_item, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.tvName = (TextView) convertView.findViewById(R.id.name_tv);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.info_tv);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.price_tv);
            holder.tvCount = (TextView) convertView.findViewById(R.id.count_tv);
            holder.layout = (CheckableRelativeLayout) convertView.findViewById(R.id.layout);
            holder.layoutEdit = (LinearLayout) convertView.findViewById(R.id.edit_layout);
            holder.btnAdd = (ImageButton) convertView.findViewById(R.id.add_btn);
            holder.btnCut = (ImageButton) convertView.findViewById(R.id.cut_btn);
            holder.tvNum = (TextView) convertView.findViewById(R.id.num_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CartBean order = mOrders.get(position);
        ImageLoader.getInstance().displayImage(order.getGoods_url(), holder.iv, BaseApplication.getApp().options);
        holder.tvName.setText(order.getGoods_name());
        // Joins spec, pick-up place and date with semicolons. With spec "S", place "A" and date
        // "D" the line is "S;A;D". The date is left out whenever the place is empty.
        String info = "";
        if (!MyTextUtils.isEmpty(order.getGoods_spec_name())) {
            info += order.getGoods_spec_name();
        }
        if (!MyTextUtils.isEmpty(order.getGet_addr())) {
            info += (";" + order.getGet_addr());
            if (!MyTextUtils.isEmpty(order.getGet_date())) {
                info += (";" + order.getGet_date());
            }
        }
        holder.tvInfo.setText(info);
        holder.tvPrice.setText("￥" + order.getPrice());
        holder.tvCount.setText("x" + order.getGoods_count());
        holder.tvNum.setText("" + order.getGoods_count());
        // The listener keeps this holder, which is reassigned on each bind, so stepper clicks
        // update the views now showing this position.
        MyOnClickListener mClickListener = new MyOnClickListener(position, holder);
        holder.btnAdd.setOnClickListener(mClickListener);
        holder.btnCut.setOnClickListener(mClickListener);
        if (isEdit) {
            holder.tvCount.setVisibility(View.GONE);
            holder.layoutEdit.setVisibility(View.VISIBLE);
            refreshButton(order, holder);
        } else {
            holder.tvCount.setVisibility(View.VISIBLE);
            holder.layoutEdit.setVisibility(View.GONE);
        }
        ListView lv = (ListView) parent;
        holder.layout.setChecked(lv.isItemChecked(position));
        return convertView;
    }

    /**
     * Minus is enabled only above a count of 1, so the count cannot drop below 1. Plus needs the
     * count under the stock figure kc and, when the limit is positive, under the limit too. With
     * kc 5 and limit 3, a count of 3 disables plus. A limit of zero or less means only stock
     * applies.
     */
    private void refreshButton(CartBean order, ViewHolder holder) {
        int count = order.getGoods_count();
        if (count > 1) {
            holder.btnCut.setEnabled(true);
        } else {
            holder.btnCut.setEnabled(false);
        }
        if (order.getLimit() > 0) {
            if (count < order.getKc() && count < order.getLimit()) {
                holder.btnAdd.setEnabled(true);
            } else {
                holder.btnAdd.setEnabled(false);
            }
        } else {
            if (count < order.getKc()) {
                holder.btnAdd.setEnabled(true);
            } else {
                holder.btnAdd.setEnabled(false);
            }
        }
    }

    private class MyOnClickListener implements View.OnClickListener {

        private int mIndex;
        private ViewHolder mHolder;

        public MyOnClickListener(int index, ViewHolder holder) {
            mIndex = index;
            mHolder = holder;
        }

        /**
         * The count is read from the bean on each click, so repeated taps build on the last stored
         * value. The button states set by refreshButton are what keep it within range.
         */
        @Override
        public void onClick(View v) {
            int count = mOrders.get(mIndex).getGoods_count();
            switch (v.getId()) {
            case R.id.cut_btn:
                count--;
                break;
            case R.id.add_btn:
                count++;
                break;
            }
            // The bean is changed in place and flagged as edited. The "x" count label is not
            // refreshed here, but it is on the next full redraw.
            mOrders.get(mIndex).setGoods_count(count);
            mOrders.get(mIndex).setEdit(true);
            mHolder.tvNum.setText("" + count);
            refreshButton(mOrders.get(mIndex), mHolder);
        }

    }

    private class ViewHolder {
        public ImageView iv;
        public TextView tvName, tvInfo, tvPrice, tvNum, tvCount;
        public ImageButton btnCut, btnAdd;
        public LinearLayout layoutEdit;
        public CheckableRelativeLayout layout;
    }

}
