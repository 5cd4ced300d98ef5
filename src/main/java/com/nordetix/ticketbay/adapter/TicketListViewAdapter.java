/*
 * Fills reusable rows from the caller's TicketBean list. The middle line is built from up to three
 * optional fields, and each is checked with MyTextUtils.isEmpty before it is added.
 */
package com.nordetix.ticketbay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.TicketBean;
import com.nordetix.utils.MyTextUtils;

import java.util.List;

/**
 * Lists the user's tickets: card name, spec/pickup address/date and status.
 */
public class TicketListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<TicketBean> mTickets;

	public TicketListViewAdapter(Context context, List<TicketBean> tickets) {
		mInflater = LayoutInflater.from(context);
		mTickets = tickets;
	}

	@Override
	public int getCount() {
		return mTickets.size();
	}

	@Override
	public Object getItem(int position) {
		return mTickets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up once per inflated row and reused through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.ticket_list_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.name_tv);
			holder.tvInfo = (TextView) convertView.findViewById(R.id.info_tv);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.status_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TicketBean ticket = mTickets.get(position);
		holder.tvName.setText(ticket.getCard_name());
		// Spec, pickup address and date joined with ";" as in the order rows.
		String info = "";
		if (!MyTextUtils.isEmpty(ticket.getGoods_spec_name()))
			info += ticket.getGoods_spec_name();
		// The date is added only inside the address branch, so a date with no address never shows.
		if (!MyTextUtils.isEmpty(ticket.getGet_addr())) {
			// Separators go before the address and the date, so without a spec the text starts
			// with ";". For example, an empty spec with address A and date D gives ";A;D", while
			// spec S alone gives "S".
			info += ";" + ticket.getGet_addr();
			if (!MyTextUtils.isEmpty(ticket.getGet_date()))
				info += ";" + ticket.getGet_date();
		}
		holder.tvInfo.setText(info);
		// The status is shown exactly as returned, with no mapping.
		holder.tvStatus.setText(ticket.getStatus());

		return convertView;
	}

	private class ViewHolder {
		private TextView tvName, tvInfo, tvStatus;
	}
}
