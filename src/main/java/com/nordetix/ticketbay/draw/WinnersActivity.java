/*
 * Sets up the winners screen: the ContentView annotation supplies the layout, ViewUtils.inject
 * binds the list view and the all_term text, and initWidget then creates an empty ActionDetailBean
 * list and a new ActionBean.
 */
package com.nordetix.ticketbay.draw;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.ActionAdapter;
import com.nordetix.ticketbay.bean.ActionBean;
import com.nordetix.ticketbay.bean.ActionDetailBean;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_winners)
public class WinnersActivity extends BaseActivity {
	private ActionAdapter adapter;
	@ViewInject(R.id.listView1)private ListView listView;
	@ViewInject(R.id.all_term)private TextView all_term;
	private List<ActionDetailBean> list;
	private ActionBean acitonBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come before initWidget so that the annotated views are bound first.
		ViewUtils.inject(this);
		initWidget();
	}
	private void initWidget() {
		list = new ArrayList<ActionDetailBean>();
		acitonBean = new ActionBean();
		for (int i = 0; i < 3; i++) {
		}
	}
}
