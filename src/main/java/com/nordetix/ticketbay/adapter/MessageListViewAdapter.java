/*
 * Binds PushBean rows, as saved by PushMessageReceiver, to reusable list items. The caller owns
 * the list, and getView reads the title, read flag, date and content for each position.
 */
package com.nordetix.ticketbay.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordetix.ticketbay.R;
import com.nordetix.utils.PushBean;

import java.util.List;

/**
 * Lists push messages: title, date and content; unread messages (read == 0) have a bold title.
 */
public class MessageListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<PushBean> mMessages;

	public MessageListViewAdapter(Context context, List<PushBean> messages) {
		mInflater = LayoutInflater.from(context);
		mMessages = messages;
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and view lookup happen once per new row; recycled rows read their holder from
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.message_list_item, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.title_tv);
			holder.tvDate = (TextView) convertView.findViewById(R.id.date_tv);
			holder.tvContent = (TextView) convertView.findViewById(R.id.content_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PushBean msg = mMessages.get(position);
		holder.tvTitle.setText(msg.getTitle());
		// The typeface is reset on every bind, not only for unread messages, since a recycled row
		// may still be bold from an earlier message. Any read value other than 0 renders in normal
		// weight.
		holder.tvTitle.setTypeface(null, msg.getRead() == 0 ? Typeface.BOLD : Typeface.NORMAL);
		holder.tvDate.setText(msg.getDate());
		holder.tvContent.setText(msg.getContent());

		return convertView;
	}

	private class ViewHolder {
		private TextView tvTitle, tvDate, tvContent;
	}
}
