/*
 * Lists locally stored push messages and lets the user filter them by read state. On start,
 * FindThread loads every PushBean from the database, sorted by id descending, into allData. A
 * radio button starts a FilterThread that copies the matching entries out of allData. Both threads
 * pass their list to mHandler with what 0. The handler refills mMessages, the list the adapter
 * shares, refreshes the view, hides the progress dialog and shows or hides the empty-state text.
 * Tapping an item marks it read in memory and in the database.
 */
package com.nordetix.ticketbay.more;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.MessageListViewAdapter;
import com.nordetix.utils.DbHelper;
import com.nordetix.utils.PushBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 * 
 */
public class NotifyActivity extends BaseActivity {
	/**展示所有消息的列表*/
	private ListView listView;
	/**对应的适配器*/
	private MessageListViewAdapter mAdapter;
	/**获取到的所有数据*/
	private List<PushBean> allData = new ArrayList<PushBean>();
	/**当前界面列表展示的数据*/
	private List<PushBean> mMessages = new ArrayList<PushBean>();
	/**提示加载中界面*/
	private ProgressDialog pDialog;
	/**选项选择*/
	private RadioGroup radioGroup;
	
	/**消息为空时提示*/
	private TextView tvNone;

	/**
	 * Created on the main thread, so handleMessage runs there; the worker threads post results
	 * here instead of touching views themselves.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// mMessages is the same list instance the adapter holds, so it is cleared and
				// refilled rather than replaced. A null result leaves it empty, which makes tvNone
				// visible below.
				mMessages.clear();
				if (msg.obj != null) mMessages.addAll((List<PushBean>) msg.obj);
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				
				mAdapter.notifyDataSetChanged();
				if(mMessages.size()>0){
					tvNone.setVisibility(View.GONE);
				}else {
					tvNone.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify);
		initWidget();
	}

	private void initWidget() {
		tvNone=(TextView) findViewById(R.id.none_tv);
		
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(mCheckedListener);
		
		listView = (ListView) findViewById(R.id.listview);
		mAdapter = new MessageListViewAdapter(this, mMessages);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(mItemClickListener);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.please_wait));
		// Shown before loading starts and dismissed by the handler when the first result arrives.
		pDialog.show();

		new FindThread().start();
	}

	
	private RadioGroup.OnCheckedChangeListener mCheckedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.unread_rb:
				// 0 keeps unread messages, 1 keeps read ones and 2 keeps all of them, matching the
				// read values compared in FilterThread.
				new FilterThread(0).start();
				break;
			case R.id.read_rb:
				new FilterThread(1).start();
				break;
			case R.id.all_rb:
				new FilterThread(2).start();
				break;
			}
		}
	};

	//item的点击事件监听器
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes mMessages, the filtered list the adapter shows, not allData.
			PushBean msg = mMessages.get(position);
			//点击事件，将消息设为已读
			msg.setRead(1);
			try {
				// Only the read column is written. The row stays in the current filtered list
				// until another filter runs.
				DbHelper.getInstance(getApplicationContext()).getDb().update(msg, "read");
			} catch (DbException e) {
			}
			mAdapter.notifyDataSetChanged();
			
			goWhere();
		}
	};
	
	/**按已读状态筛选消息，2表示全部*/
	private class FilterThread extends Thread{
		/**
		 * The read value to keep; 2 turns filtering off.
		 */
		private int read;
		public FilterThread(int read) {
			this.read=read;
		}
		
		@Override
		public void run() {
			List<PushBean> messages = new ArrayList<PushBean>();
			
			if(allData!=null){
				for (int i = 0; i < allData.size(); i++) {
					// Example: with read=0 and stored read values 0, 1, 0, the result holds the
					// first and third messages in their original order.
					if(read==2){
						messages.add(allData.get(i));
					}else{
						if(allData.get(i).getRead()==read)messages.add(allData.get(i));
					}
				}
			}
			
			mHandler.obtainMessage(0, messages).sendToTarget();
		}
	}
	
	private class FindThread extends Thread{
		@Override
		public void run() {
			try {
				// If the query throws, allData keeps its earlier value, at start the empty list,
				// and the handler shows the empty-state text.
				allData = DbHelper.getInstance(getApplicationContext()).getDb().findAll(Selector.from(PushBean.class).orderBy("id",true));
			} catch (DbException e) {
			}

			mHandler.obtainMessage(0, allData).sendToTarget();
		}
	}
	
	private void goWhere() {
	}
}
