/*
 * Shows the user's saved postal addresses as checkable rows and handles their delete and edit
 * buttons. The hosting ListView's checked item marks the default address: getView checks the row
 * flagged as default when nothing is checked yet, and records whichever row is checked in
 * defAddress. Deleting asks for confirmation, moves the default to another address if needed,
 * sends a delete request, then removes the row locally. Editing opens the add/edit screen for a
 * result the host activity handles.
 */
package com.nordetix.ticketbay.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.AddressBean;
import com.nordetix.ticketbay.me.AddressActivity;
import com.nordetix.ticketbay.me.AddressAddActivity;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.widget.CheckableRelativeLayout;

import java.io.Serializable;
import java.util.List;

public class AddressListAdapter extends BaseAdapter {

    /**
     * The host activity is typed concretely because the adapter calls its setDefault method, shows
     * its tvAlert view and starts activities for a result from it.
     */
    private AddressActivity mContext;
    private LayoutInflater mInflater;
    private List<AddressBean> mData;

    /**
     * The address whose row is currently checked; getView sets it, and it is cleared or moved when
     * the default address is deleted.
     */
    private AddressBean defAddress;

    public AddressListAdapter(AddressActivity context, List<AddressBean> data) {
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
        return position;
    }
    
    public AddressBean getDefAddress() {
        return defAddress;
    }
    
    public void setDefAddress(AddressBean addr) {
        defAddress = addr;
    }

    /**
     * The parent is cast to ListView, so the adapter must back a ListView whose choice state
     * drives the checkmarks. The row text is the province, city, area and street joined with no
     * separator.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_address_list_item, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.name_tv);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.phone_tv);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.address_tv);
            holder.tvDel = (TextView) convertView.findViewById(R.id.del_tv);
            holder.tvEdit = (TextView) convertView.findViewById(R.id.edit_tv);
            holder.layout = (CheckableRelativeLayout) convertView.findViewById(R.id.layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(mData.get(position).getPost_real_name());
        holder.tvPhone.setText(mData.get(position).getPost_mobile());
        String address = mData.get(position).getProvince() + mData.get(position).getCity()
                + mData.get(position).getArea() + mData.get(position).getPost_address();
        holder.tvAddress.setText(address);
        ListView lv = (ListView) parent;
        // A new listener is made on each bind, so the position it holds always matches the row's
        // current data, even for a recycled view.
        MyOnClickListener mClickListener = new MyOnClickListener(position, lv);
        holder.tvDel.setOnClickListener(mClickListener);
        holder.tvEdit.setOnClickListener(mClickListener);
        // The server's default flag only wins while no row is checked, so a choice the user makes
        // later is not undone on the next redraw.
        if (mData.get(position).getIsdefault() == 1 && lv.getCheckedItemCount() == 0) {
            lv.setItemChecked(position, true);
        }
        holder.layout.setChecked(lv.isItemChecked(position));
        // Whichever row shows as checked becomes defAddress as it is drawn, keeping the field in
        // line with the list's choice.
        if (lv.isItemChecked(position)) {
            defAddress = mData.get(position);
        }
        return convertView;
    }
    
    /**
     * Sends the delete request for one address of the given user. The callbacks do nothing, so the
     * row is removed locally whatever the server replies.
     */
    private void delAddress(String userid, int addrid) {
        String message = JsonUtils.getAddressDeleteMsg(mContext, userid, addrid);
        HttpHelper.start(mContext, message, false, new HttpHelper.HttpCallBack() {

            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onFail(String error) {
            }
        });
    }

    private void showDeleteDialog(final int index, final ListView lv) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(R.string.ask_del_address);
        dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the choices lets the next redraw re-check a row from its default flag,
                // including an address promoted just below.
                lv.clearChoices();
                // Compares object identity, so this is true only when the deleted bean is the very
                // instance recorded as default.
                if (defAddress == mData.get(index)) {
                    if (mData.size() > 1) {
                        // The first remaining address is promoted: deleting index 0 promotes index
                        // 1, and any other index promotes index 0. It is flagged as default
                        // locally and on the server.
                        defAddress = mData.get(index == 0 ? 1 : 0);
                        defAddress.setIsdefault(1);
                        mContext.setDefault(BaseApplication.getApp().mUser.getUserinfoid(), defAddress.getPost_addr_id());
                    } else {
                        defAddress = null;
                    }
                }
                // The delete request reads the address id before the bean is removed from the
                // list, so the order of these two lines matters.
                delAddress(BaseApplication.getApp().mUser.getUserinfoid(), mData.get(index).getPost_addr_id());
                mData.remove(index);
                notifyDataSetChanged();
                // When the last address is gone, the host's empty-list notice is shown.
                if (mData.size() == 0) {
                    mContext.tvAlert.setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * Handles both the delete and the edit button of one row, choosing the action by the clicked
     * view's id.
     */
    private class MyOnClickListener implements View.OnClickListener {

        private int mIndex;
        private ListView mLv;

        public MyOnClickListener(int index, ListView lv) {
            mIndex = index;
            mLv = lv;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.del_tv:
                showDeleteDialog(mIndex, mLv);
                break;
            case R.id.edit_tv:
                // Passes the row index and the address bean, cast to Serializable, so the edit
                // screen can return its changes under REQUEST_EDIT.
                Intent intent = new Intent(mContext, AddressAddActivity.class);
                intent.putExtra("position", mIndex);
                intent.putExtra("address", (Serializable) mData.get(mIndex));
                mContext.startActivityForResult(intent, AddressActivity.REQUEST_EDIT);
                break;
            }
        }
    }

    private class ViewHolder {
        public TextView tvName, tvPhone, tvAddress, tvEdit, tvDel;
        public CheckableRelativeLayout layout;
    }
}
